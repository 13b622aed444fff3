/*
 * Draws the 27 index letters in equal-height cells and maps a touch's y position to one of them.
 * While the finger is down, the letter is shown in the attached TextView and the attached ListView
 * jumps to that letter's section; on release or cancel, the TextView is hidden.
 */
package com.quatetia.baby;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/** The letter index beside the A-Z list: a touch on a letter jumps to its section. */
public class SideBar extends View {
	private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;
	private TextView textView;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(20);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	/** The size each letter is drawn at. */
	public void setBarHeight(int height) {
		paint.setTextSize(height);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// e.g. on a 540 px bar each cell is 20 px, so y = 45 gives 45 * 27 / 540 = 2, 'B'. The
		// max(…, 1) avoids dividing by zero before layout, and the clamp keeps touches outside the
		// bar on the end letters.
		int index = (int) (event.getY() * LETTERS.length / Math.max(getHeight(), 1));
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (textView != null)
				textView.setVisibility(View.INVISIBLE);
			return true;
		}
		if (textView != null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(String.valueOf(LETTERS[index]));
		}
		if (listView != null && listView.getAdapter() instanceof SectionIndexer) {
			// The letter's char code is passed as the section, e.g. 'B' as 66; a negative position
			// leaves the list where it is.
			int position = ((SectionIndexer) listView.getAdapter()).getPositionForSection(LETTERS[index]);
			if (position >= 0)
				listView.setSelection(position);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// Each baseline sits three quarters down its cell, e.g. at 15 px in the first 20 px
			// cell.
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, cell * (i + 1) - cell / 4, paint);
		}
	}
}
