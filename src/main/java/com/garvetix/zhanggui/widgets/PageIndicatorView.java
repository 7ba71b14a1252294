/*
 * Draws one dot per page, white for currentPage and grey for the rest, centred horizontally. Each
 * setter invalidates so that changes repaint.
 */
package com.garvetix.zhanggui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图页码指示点，当前页为实心亮点
 */
public class PageIndicatorView extends View {

	private int totalPage;
	private int currentPage;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getHeight() / 3f;
		// Dots of radius r sit 4r apart, so the row spans (4n - 2)r. With height 30, width 200 and
		// 3 pages, r is 10, start is 50, and the centres fall at 60, 100 and 140.
		float start = (getWidth() - (totalPage * 4 - 2) * r) / 2;
		for (int i = 0; i < totalPage; i++) {
			paint.setColor(i == currentPage ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(start + r + i * 4 * r, getHeight() / 2f, r, paint);
		}
	}
}
