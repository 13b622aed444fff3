package com.quatetia.baby.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.File;

/** Makes a file the default call, notification or alarm sound, or a contact's ringtone. */
public class RingtoneSetting {
	/** The type that starts the contact picker instead of setting a default. */
	public static final int TYPE_CONTACT = 333;
	/** The request code every onActivityResult waits for. */
	public static final int REQUEST_CONTACT = 119;

	/**
	 * For TYPE_CONTACT this returns true as soon as the picker starts, before any ringtone is set.
	 * The context must then be an Activity, and the result arrives in onActivityResult with
	 * REQUEST_CONTACT.
	 */
	public static boolean setRingtone(Context context, int type, String path) {
		if (type == TYPE_CONTACT) {
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			((Activity) context).startActivityForResult(intent, REQUEST_CONTACT);
			return true;
		}
		try {
			// A missing path or a directory returns false before MediaStore is touched.
			if (path == null || !new File(path).isFile())
				return false;
			Uri uri = insertDatabase(context, type, path);
			if (uri == null)
				return false;
			// The type goes straight to RingtoneManager, so it must be one of its TYPE_ constants.
			RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The file's MediaStore entry, found or inserted, with the flag of the given type set. */
	public static Uri insertDatabase(Context context, int type, String path) {
		File file = new File(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		// A contact's ringtone is marked as a ringtone too.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE || type == TYPE_CONTACT);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		// This applies only to a new row; an existing row keeps its IS_MUSIC, because only true
		// flags are copied below.
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// The lookup by absolute path keeps the same file from being inserted twice.
		Cursor cursor = context.getContentResolver().query(table, new String[] { MediaStore.MediaColumns._ID },
				MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				Uri uri = ContentUris.withAppendedId(table, cursor.getLong(0));
				// A row that exists gets only the chosen use's flag; its other flags keep their values.
				ContentValues flag = new ContentValues();
				// DATA, TITLE and SIZE are never Boolean.TRUE, so an existing row keeps them. With
				// TYPE_ALARM, only IS_ALARM is copied.
				for (String key : values.keySet())
					if (Boolean.TRUE.equals(values.get(key)))
						flag.put(key, true);
				context.getContentResolver().update(uri, flag, null, null);
				return uri;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// insert can return null, which setRingtone reports as false.
		return context.getContentResolver().insert(table, values);
	}

	/**
	 * Stores the URI's string as the contact's custom ringtone; ringtoneUri must not be null, and
	 * an unknown contactId updates no row.
	 */
	public static void handleRingtonePicked(Context context, Uri ringtoneUri, long contactId) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
		context.getContentResolver().update(
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), values, null, null);
	}
}
