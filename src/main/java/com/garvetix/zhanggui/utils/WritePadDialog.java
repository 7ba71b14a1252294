/*
 * Provides a signature pad dialog. Touches on PadView build a Path, drawn as a black 6-pixel
 * stroke; 重写 resets the path, and doGetBitmap renders the view over white into a new bitmap.
 * padView exists only after onCreate, so doGetBitmap needs the dialog to have been created.
 */
package com.garvetix.zhanggui.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 电子签名板：手写签名，点确定时取得签名图片（doGetBitmap），点重写清空
 */
public class WritePadDialog extends Dialog {

	private PadView padView;

	public WritePadDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("请持卡人签名");
		padView = new PadView(getContext());
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		// The pad is fixed at 600 by 300 pixels, which is also the size of the bitmap doGetBitmap
		// returns once the pad is laid out.
		root.addView(padView, new LinearLayout.LayoutParams(600, 300));
		LinearLayout buttons = new LinearLayout(getContext());
		Button clear = new Button(getContext());
		clear.setText("重写");
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				padView.clear();
			}
		});
		Button ok = new Button(getContext());
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doGetBitmap();
			}
		});
		buttons.addView(clear);
		buttons.addView(ok);
		root.addView(buttons);
		setContentView(root);
	}

	/** 当前签名的图片，白底黑字 */
	public Bitmap doGetBitmap() {
		// Before layout the view reports 0x0, and createBitmap throws for a zero size, so each
		// side is raised to at least 1 pixel.
		int w = Math.max(padView.getWidth(), 1), h = Math.max(padView.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		// draw runs the view's onDraw on this canvas, so the strokes land on the white fill.
		padView.draw(canvas);
		return bitmap;
	}

	private static class PadView extends View {
		private final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		PadView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
		}

		void clear() {
			// invalidate makes onDraw run again and show the empty path.
			path.reset();
			invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// ACTION_DOWN starts a new stroke without joining it to the last one. Every later
			// event in the gesture, including ACTION_UP, extends the line to the touch point.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else {
				path.lineTo(event.getX(), event.getY());
			}
			invalidate();
			// Returning true claims the gesture, so the view keeps receiving its move and up
			// events.
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}
	}
}
