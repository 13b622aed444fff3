/*
 * Shows a cached image file at once, or shows a default resource while a background thread
 * downloads the URL into that file, after which the UI thread decodes and shows it.
 */
package com.quatetia.baby.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quatetia.baby.recommended.NewReObjectList;

import java.io.File;

/** An ImageView that shows an image cached at a local path, downloading it from a URL first when needed. */
public class UrlImageView extends ImageView {
	public UrlImageView(Context context) {
		super(context);
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUrl(final String url, final String savePath, int defaultRes, boolean isEncode) {
		Bitmap cached = new File(savePath).exists() ? BitmapFactory.decodeFile(savePath) : null;
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		setImageResource(defaultRes);
		new Thread(new Runnable() {
			public void run() {
				if (!NewReObjectList.downFromUrl(url, savePath))
					return;
				post(new Runnable() {
					public void run() {
						// The image is shown only if the view's tag still equals savePath, so a
						// view that is retagged by a later setUrl, or was never tagged with
						// savePath, keeps what it shows.
						Bitmap bitmap = savePath.equals(getTag()) ? BitmapFactory.decodeFile(savePath) : null;
						if (bitmap != null)
							setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}
}
