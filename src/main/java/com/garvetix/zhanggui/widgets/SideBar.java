/*
 * Draws A to Z down the bar and maps each touch to a letter. While touched, it shows that letter
 * in the linked TextView and scrolls the linked ListView; on release or cancel it hides the
 * TextView. Both links are optional and are set by setListView and setTextView.
 */
package com.garvetix.zhanggui.widgets;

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

/**
 * 字母索引条：按下某个字母时列表滚动到该字母开头的位置，并在浮层中显示该字母
 */
public class SideBar extends View {

	private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private ListView listView;
	private TextView textView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The y position maps to one of 26 equal bands: with height 520, y 130 gives 6.5, which
		// truncates to 6, the letter G.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Clamping keeps drags above or below the bar on A or Z.
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		if (textView != null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(String.valueOf(LETTERS[index]));
		}
		if (listView != null && listView.getAdapter() instanceof SectionIndexer) {
			// The letter's char code is passed as the section, so 'G' is 71, and the adapter must
			// index its sections that way. A negative position leaves the list where it is.
			int position = ((SectionIndexer) listView.getAdapter()).getPositionForSection(LETTERS[index]);
			if (position >= 0) {
				listView.setSelection(position);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / (float) LETTERS.length;
		paint.setColor(Color.GRAY);
		paint.setTextSize(h * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			// The text baseline sits at the bottom of each band of height h.
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, h * (i + 1), paint);
		}
	}
}
