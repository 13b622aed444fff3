/*
 * Keeps one table in the public rows list, shared by insert, update and query, with every stored
 * value turned into a string first, so numbers and strings compare alike. find narrows rows by a
 * numeric last path segment against _ID, then by one selection column against args[0]. query turns
 * the matches into a MatrixCursor. update creates a row when an id URI matches nothing, delete
 * removes nothing, and getType answers audio/mpeg for any URI.
 */
package com.quatetia.baby.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Test stand-in for the host's MediaStore and Contacts providers: one in-memory table whose rows
 * are found by id (the Uri's last segment) or by a "COLUMN=?" selection (column names ignoring case, as in SQLite).
 */
public class TableProvider extends ContentProvider {
	/**
	 * Public so tests can seed or inspect rows directly; find scans them in insertion order.
	 */
	public final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Only an all-digit last segment counts as an id, so ".../media" gives null and no id filter,
	 * while ".../12" gives 12.
	 */
	private static Long idOf(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
	}

	/**
	 * Copies the values so later edits by the caller don't reach the table. true and false become
	 * "1" and "0", null stays null, and every other value goes through String.valueOf, so 5 and
	 * "5" compare equal in find.
	 */
	private static ContentValues normalized(ContentValues values) {
		ContentValues copy = new ContentValues();
		for (Map.Entry<String, Object> entry : values.valueSet()) {
			Object value = entry.getValue();
			copy.put(entry.getKey(), value instanceof Boolean ? String.valueOf((Boolean) value ? 1 : 0)
					: value == null ? null : String.valueOf(value));
		}
		return copy;
	}

	/**
	 * Returns the value of the first key equal to column ignoring case, or null when the row lacks
	 * it.
	 */
	private static String valueIgnoringCase(ContentValues row, String column) {
		for (String key : row.keySet())
			if (key.equalsIgnoreCase(column))
				return row.getAsString(key);
		return null;
	}

	private List<ContentValues> find(Uri uri, String selection, String[] args) {
		Long id = idOf(uri);
		// "TITLE=?" becomes the column "TITLE". Only one column is supported, and a non-null
		// selection needs args with at least one element.
		String column = selection == null ? null : selection.replace("=?", "").trim();
		List<ContentValues> found = new ArrayList<ContentValues>();
		for (ContentValues row : rows) {
			if (id != null && !String.valueOf(id).equals(row.getAsString(BaseColumns._ID)))
				continue;
			// The value comparison is exact and case-sensitive, and a row without the column never
			// matches.
			if (column != null && !args[0].equals(valueIgnoringCase(row, column)))
				continue;
			found.add(row);
		}
		return found;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<ContentValues> found = find(uri, selection, args);
		Set<String> columns = new LinkedHashSet<String>();
		// A projection keeps its own order. Without one, the columns are the union of the matched
		// rows' keys in first-seen order, and a row lacking a column gives null there. No matches
		// and no projection gives a cursor with no columns and no rows.
		if (projection != null)
			for (String column : projection)
				columns.add(column);
		else
			for (ContentValues row : found)
				columns.addAll(row.keySet());
		MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
		for (ContentValues row : found) {
			List<Object> values = new ArrayList<Object>();
			for (String column : columns)
				values.add(row.get(column));
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = normalized(values);
		// The id is the size before adding plus one, which equals the size after adding used in
		// the returned URI. On an empty table both are 1. Any _ID passed in values is overwritten.
		row.put(BaseColumns._ID, String.valueOf(rows.size() + 1));
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		List<ContentValues> found = find(uri, selection, args);
		// An id URI that matches nothing creates the row. For example, updating ".../7" on an
		// empty table adds a row with _ID "7" and returns 1.
		if (found.isEmpty() && idOf(uri) != null) {
			ContentValues row = new ContentValues();
			row.put(BaseColumns._ID, String.valueOf(idOf(uri)));
			rows.add(row);
			found.add(row);
		}
		for (ContentValues row : found)
			row.putAll(normalized(values));
		return found.size();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// No row is ever removed, and the count is always 0.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets the same MIME type.
		return "audio/mpeg";
	}
}
