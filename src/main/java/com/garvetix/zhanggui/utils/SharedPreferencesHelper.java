/*
 * Holds one shared handle to the private "business" preferences file, which is separate from the
 * "zhanggui" file used by PreferencesUtil.
 */
package com.garvetix.zhanggui.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 商户系统的配置（商户号等）
 */
public class SharedPreferencesHelper {

	private static final SharedPreferencesHelper instance = new SharedPreferencesHelper();
	private SharedPreferences prefs;

	public static SharedPreferencesHelper getInstance() {
		return instance;
	}

	public SharedPreferencesHelper init(Context context) {
		// init must run before any get or put, because prefs is null until then. Using the
		// application context keeps the long-lived instance from holding an Activity.
		prefs = context.getApplicationContext().getSharedPreferences("business", Context.MODE_PRIVATE);
		return this;
	}

	public String getStringValue(String key) {
		// Missing keys read as "".
		return prefs.getString(key, "");
	}

	public void putStringValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
