package com.quatetia.baby.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/** Decodes each local image once and keeps it by path. */
public class ImageCache {
	private static ImageCache shareImageCache;
	/**
	 * Entries are never removed, so every decoded image stays in memory.
	 */
	private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static synchronized ImageCache getShareImageCache() {
		if (shareImageCache == null)
			shareImageCache = new ImageCache();
		return shareImageCache;
	}

	/** The image at path, or null when it can't be decoded; reload decodes it again. */
	public synchronized Bitmap showCacheBitmap(String path, boolean reload) {
		Bitmap bitmap = reload ? null : bitmaps.get(path);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(path);
			// A failed decode is not cached and is tried again next time.
			if (bitmap != null)
				bitmaps.put(path, bitmap);
		}
		return bitmap;
	}
}
