/*
 * Animates a view's layout height between 0 and its unconstrained measured height, making the view
 * visible at the start. On the last frame it restores WRAP_CONTENT and leaves the view VISIBLE
 * when opening or GONE when closing.
 */
package com.quatetia.baby.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Opens (ends VISIBLE) or closes (ends GONE) a row's tools footer by growing or shrinking its height. */
public class ViewExpandAnimation extends Animation {
	private final View view;
	private final boolean expand;
	private int height;

	public ViewExpandAnimation(View view, int duration, boolean expand) {
		this.view = view;
		this.expand = expand;
		setDuration(duration);
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		height = view.getMeasuredHeight();
		view.getLayoutParams().height = expand ? 0 : height;
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: closing a 120 px view at interpolatedTime 0.25 gives fraction 0.75, so the
		// height is 90.
		float fraction = expand ? interpolatedTime : 1 - interpolatedTime;
		view.getLayoutParams().height = (int) (height * fraction);
		if (interpolatedTime >= 1) {
			view.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			view.setVisibility(expand ? View.VISIBLE : View.GONE);
		}
		view.requestLayout();
	}
}
