/*
 * Serves the tab-separated ring index file as read-only cursors: a word search, a single ring by
 * id, and search suggestions. query routes each URI through sURIMatcher to search, which rereads
 * the whole file on every call. A ring's id is its 1-based line number, skipped lines included, so
 * list rows and later lookups by id agree. Insert, update and delete always throw.
 */
package com.quatetia.baby.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.quatetia.baby.RingtoneApp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The ring index (RingInfo.tif: one ring a line, tab-separated category, file name, size KB,
 * duration s) as searchable rows; a ring's id is its line number.
 */
public class RingDictProvider extends ContentProvider {
	public static final String AUTHORITY = "com.quatetia.baby.search.RingDictProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/rings");

	public static final String KEY_CATEGORY = "category";
	public static final String KEY_NAME = "name";
	public static final String KEY_SIZE = "size";
	public static final String KEY_DURATION = "duration";

	private static final String[] RING_COLUMNS = { BaseColumns._ID, KEY_CATEGORY, KEY_NAME, KEY_SIZE, KEY_DURATION };
	private static final String[] SUGGEST_COLUMNS = { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };

	private static final int SEARCH_WORDS = 0;
	private static final int GET_RING = 1;
	private static final int SEARCH_SUGGEST = 2;
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, "rings", SEARCH_WORDS);
		sURIMatcher.addURI(AUTHORITY, "rings/#", GET_RING);
		sURIMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		sURIMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (sURIMatcher.match(uri)) {
		case SEARCH_WORDS:
			// Word search takes its words from the first selection argument.
			return search(selectionArgs[0], false, -1);
		case GET_RING:
			return search(null, false, Long.parseLong(uri.getLastPathSegment()));
		case SEARCH_SUGGEST:
			String words = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0]
					: uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : "";
			return search(words, true, -1);
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
	}

	/** The rings whose name holds words (ignoring case), or the ring with the given id; null when none. */
	private Cursor search(String words, boolean suggest, long id) {
		MatrixCursor cursor = new MatrixCursor(suggest ? SUGGEST_COLUMNS : RING_COLUMNS);
		String needle = words == null ? null : words.toLowerCase();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(RingtoneApp.getRingInfoCfgPath()), "UTF-8"));
			try {
				String line;
				long row = 0;
				while ((line = reader.readLine()) != null) {
					// Counted before the field check, so malformed lines still use up an id.
					row++;
					String[] fields = line.split("\t");
					if (fields.length < 4)
						continue;
					boolean match = needle == null ? row == id : fields[1].toLowerCase().contains(needle);
					if (!match)
						continue;
					if (suggest)
						cursor.addRow(new Object[] { row, fields[1], String.valueOf(row) });
					else
						cursor.addRow(new Object[] { row, fields[0], fields[1], Long.parseLong(fields[2].trim()),
								Integer.parseInt(fields[3].trim()) });
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Callers must handle null for no matches; after a read error, the rows read so far are
		// still returned.
		return cursor.getCount() == 0 ? null : cursor;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case SEARCH_WORDS:
			return "vnd.android.cursor.dir/vnd.quatetia.ring";
		case GET_RING:
			return "vnd.android.cursor.item/vnd.quatetia.ring";
		case SEARCH_SUGGEST:
			return SearchManager.SUGGEST_MIME_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The index is read-only.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
