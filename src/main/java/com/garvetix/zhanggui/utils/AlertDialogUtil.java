/*
 * Builds a result dialog whose message gains the detail on a second line only when the detail is
 * non-empty, so message "A" with detail "B" shows "A\nB".
 */
package com.garvetix.zhanggui.utils;

import android.app.AlertDialog;
import android.content.Context;

import org.apache.commons.lang.StringUtils;

/**
 * 结果提示框：图标、信息和补充说明，点确定关闭
 */
public class AlertDialogUtil extends AlertDialog {

	public AlertDialogUtil(Context context, int iconResId, String message, String detail) {
		super(context);
		setIcon(iconResId);
		setMessage(StringUtils.isNotEmpty(detail) ? message + "\n" + detail : message);
		// A null listener still closes the dialog, because AlertDialog buttons dismiss it after a
		// click.
		setButton(BUTTON_POSITIVE, "确定", (OnClickListener) null);
	}
}
