/*
 * Reads the app's own PackageInfo and its version name.
 */
package com.garvetix.zhanggui.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AndroidUtils {

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The checked NameNotFoundException is wrapped as IllegalStateException, so callers
			// such as UpdateManager.show need no try block.
			throw new IllegalStateException(e);
		}
	}

	public static String getAppVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}
}
