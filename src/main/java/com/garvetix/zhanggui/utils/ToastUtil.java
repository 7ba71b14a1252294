/*
 * Shows short toasts through a held Context, either plain text or text under an icon. makeText
 * only creates a Toast and leaves showing it to the caller.
 */
package com.garvetix.zhanggui.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastUtil {

	private final Context context;

	public ToastUtil(Context context) {
		this.context = context;
	}

	public static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public void showShortToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 带图标的提示 */
	public void showTipsToast(int iconResId, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// The custom view replaces Toast's default layout, so the icon sits above the text and
		// both are centred on screen.
		android.widget.TextView view = new android.widget.TextView(context);
		view.setText(text);
		// The zeros mean no drawable on the left, right and bottom sides.
		view.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
		view.setGravity(Gravity.CENTER);
		toast.setView(view);
		toast.show();
	}
}
