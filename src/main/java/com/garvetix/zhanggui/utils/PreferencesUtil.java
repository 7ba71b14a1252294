/*
 * Reads and writes string values in the private preferences file "zhanggui", which
 * LockPatternUtils also uses for the saved pattern.
 */
package com.garvetix.zhanggui.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录用户信息的配置文件
 */
public class PreferencesUtil {

	private static final String PREFS_NAME = "zhanggui";
	private final SharedPreferences prefs;

	public PreferencesUtil(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 未保存的键返回空串 */
	public String readPrefs(String key) {
		return prefs.getString(key, "");
	}

	public void writePrefs(String key, String value) {
		// commit writes synchronously before returning, and its success flag is ignored.
		prefs.edit().putString(key, value).commit();
	}

	public void clearPrefs() {
		// Removes every key in the file, including the saved lock pattern.
		prefs.edit().clear().commit();
	}
}
