/*
 * Builds Music lists from external MediaStore audio and RingInfo lists from RingDictProvider
 * cursors. Sorting is a separate step done in place.
 */
package com.quatetia.baby.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.quatetia.baby.RingtoneApp;
import com.quatetia.baby.search.RingDictProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reads audio from MediaStore and rings from the search index. */
public class MusicUtil {
	private static final String[] COLUMNS = { MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE };

	/** The external audio matching the selection; withLabel gives each its A-Z label. */
	public static List<Music> getMusicsForType(Context context, String selection, String[] args, boolean withLabel) {
		List<Music> list = new ArrayList<Music>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS,
				selection, args, null);
		// A null cursor gives an empty list, so callers always get a list.
		if (cursor == null)
			return list;
		try {
			while (cursor.moveToNext()) {
				// Indexes 0 to 3 follow the order of COLUMNS: name, path, duration in ms, size in
				// bytes.
				list.add(new Music(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3),
						withLabel));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public static List<Music> SortMusicList(List<Music> list) {
		// Sorts in place and returns the same list.
		Collections.sort(list, new RingtoneComparator());
		return list;
	}

	/** RingDictProvider rows as rings of the given server. */
	public static List<RingInfo> getRingInfos(Cursor cursor, String serverUrl) {
		List<RingInfo> list = new ArrayList<RingInfo>();
		int category = cursor.getColumnIndex(RingDictProvider.KEY_CATEGORY);
		int name = cursor.getColumnIndex(RingDictProvider.KEY_NAME);
		int size = cursor.getColumnIndex(RingDictProvider.KEY_SIZE);
		int duration = cursor.getColumnIndex(RingDictProvider.KEY_DURATION);
		// Rewinds first, so all rows are read even after the cursor was moved.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			RingInfo ring = new RingInfo();
			ring.strTitle = cursor.getString(name);
			ring.className = cursor.getString(category);
			ring.strDir = RingtoneApp.getDownPath() + ring.strTitle;
			// e.g. category nature and name bird.mp3 give serverUrl + "nature/bird.mp3".
			ring.ringUrl = serverUrl + ring.className + "/" + ring.strTitle;
			ring.lFilesize = cursor.getLong(size);
			ring.iDuration = cursor.getInt(duration);
			ring.bNormal = true;
			list.add(ring);
		}
		return list;
	}
}
