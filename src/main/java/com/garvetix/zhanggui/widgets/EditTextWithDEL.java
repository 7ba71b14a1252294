/*
 * Adds a clear button to EditText. The right compound drawable shows only while the field has both
 * text and focus, and is updated after each text change and each focus change; an up touch over it
 * clears the text.
 */
package com.garvetix.zhanggui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 有内容时在右侧显示删除图标，点击清空
 */
public class EditTextWithDEL extends EditText {

	private final Drawable deleteIcon;

	public EditTextWithDEL(Context context, AttributeSet attrs) {
		super(context, attrs);
		deleteIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// setCompoundDrawables draws with the bounds set here, so they must be set before the icon
		// is shown.
		deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				updateIcon();
			}
		});
	}

	private void updateIcon() {
		setCompoundDrawables(null, null, length() > 0 && isFocused() ? deleteIcon : null, null);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previous) {
		super.onFocusChanged(focused, direction, previous);
		updateIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable. The hit zone is the icon's width, measured inward from
		// the right padding.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - deleteIcon.getIntrinsicWidth()) {
			// Clearing fires afterTextChanged, which hides the icon again. The event still goes to
			// super, so normal cursor handling runs.
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
