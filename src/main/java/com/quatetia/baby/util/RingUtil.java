package com.quatetia.baby.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Storage folders of the app, the network check and the parsing of the server's index pages.
 */
public class RingUtil {
	/**
	 * Empty until setSubFolder is called; the folders below hang off it.
	 */
	private static String subFolder = "";

	/** The app folder is named after the package, e.g. /sdcard/com.quatetia.baby. */
	public static void setSubFolder(String name) {
		subFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name;
	}

	public static String getSubFolder() {
		return subFolder;
	}

	public static String getTempFolder() {
		File temp = new File(subFolder, "temp");
		// The folder is created on every call.
		temp.mkdirs();
		return temp.getAbsolutePath();
	}

	/** 0 when no network is connected, otherwise the connected network's type + 1. */
	public static int checkNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return 0;
		// Adding 1 keeps 0 for no network: TYPE_MOBILE (0) gives 1 and TYPE_WIFI (1) gives 2.
		return info.getType() + 1;
	}

	/** One map per match, group i + 1 under keys[i]; null when nothing matched. */
	private static List<Map<String, String>> collect(Matcher matcher, String... keys) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		while (matcher.find()) {
			Map<String, String> map = new HashMap<String, String>();
			// The regex needs at least keys.length groups, or group throws.
			for (int i = 0; i < keys.length; i++)
				map.put(keys[i], matcher.group(i + 1));
			list.add(map);
		}
		// Callers get null, not an empty list, when nothing matched.
		return list.isEmpty() ? null : list;
	}

	/** One map per category: name (group 1), count (group 2) and the category folder, which is its name. */
	public static List<Map<String, String>> getRingPageInfos(Matcher matcher) {
		List<Map<String, String>> list = collect(matcher, "RingClassBaseNameMarker", "RingClassNumberMarker");
		if (list != null)
			for (Map<String, String> map : list)
				map.put("RingClassBaseUrlMarker", map.get("RingClassBaseNameMarker"));
		return list;
	}

	/** One map per ring: file name, size in KB and duration in seconds. */
	public static List<Map<String, String>> getRingInfos(Matcher matcher) {
		return collect(matcher, "RingNameMarker", "RingFileSizeMarker", "RingDurationMarker");
	}

	/** The formats the cut editor can cut: mp3 and amr. */
	public static boolean isSupportFormat(String fileName) {
		String name = fileName.toLowerCase();
		// Case is ignored, e.g. RING.MP3 passes.
		return name.endsWith(".mp3") || name.endsWith(".amr");
	}

	/** Reads the whole stream and closes it. */
	public static byte[] encodeStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			// Stops at the end of the stream; the stream is closed even on failure.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
