/*
 * Shows three stacked buttons built in code and reports the chosen one to the subclass's
 * doGetValue: 1 for album, 2 for camera, 3 for cancel.
 */
package com.garvetix.zhanggui.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 选择图片来源：1 相册，2 拍照，3 取消；选择结果交给doGetValue
 */
public abstract class ChooseDialog extends Dialog {

	private static final String[] ITEMS = { "相册", "拍照", "取消" };

	public ChooseDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < ITEMS.length; i++) {
			// The value is copied into a final local so that each anonymous listener captures its
			// own number. Index 0 maps to 1.
			final int value = i + 1;
			Button button = new Button(getContext());
			button.setText(ITEMS[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is not dismissed here and the returned int is ignored, so closing
					// the dialog is up to doGetValue.
					doGetValue(value);
				}
			});
			root.addView(button);
		}
		setContentView(root);
	}

	public abstract int doGetValue(int value);
}
