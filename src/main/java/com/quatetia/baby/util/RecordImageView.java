/*
 * Defines a RelativeLayout for a recording entry that, once built, only sets a fixed background
 * drawable; it holds fields for an image, a progress bar and the context.
 */
package com.quatetia.baby.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quatetia.baby.R;

public class RecordImageView extends RelativeLayout{
	protected Context mContext;
	protected ImageView mImageView;
	int res_id=-1;
	protected ProgressBar mProgressBar;
	public RecordImageView(Context ctx) 
	{
		super(ctx);
		mContext = ctx; 
		init();
	}
	public RecordImageView(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs);
		mContext = ctx;
		init();
	}
	protected void init()
	{
		// Both constructors store the context before calling this, so subclasses overriding init
		// can use mContext.
		this.setBackgroundResource(R.drawable.mic_bg_nom);
	}
	public void setUrl(String downUrl, String savePath, int resId, boolean isEncode)
	{
		
	}
}
