/*
 * Exposes AlertDialog.Builder under the name CustomerDialog.Builder and adds no behaviour.
 */
package com.garvetix.zhanggui.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 确认对话框
 */
public class CustomerDialog {

	public static class Builder extends AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
