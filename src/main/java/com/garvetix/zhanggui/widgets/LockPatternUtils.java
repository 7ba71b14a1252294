/*
 * Stores and checks an unlock pattern as the MD5 of its cell numbers, kept through PreferencesUtil
 * under the key lock_pattern.
 */
package com.garvetix.zhanggui.widgets;

import android.content.Context;

import com.garvetix.zhanggui.utils.MD5Util;
import com.garvetix.zhanggui.utils.PreferencesUtil;

import java.util.List;

/**
 * 手势密码：按点的顺序保存其摘要
 */
public class LockPatternUtils {

	private static final String KEY_PATTERN = "lock_pattern";
	private final PreferencesUtil prefs;

	public LockPatternUtils(Context context) {
		prefs = new PreferencesUtil(context);
	}

	/**
	 * Cell numbers are joined with no separator: [0, 3, 6] gives "036".
	 */
	public static String patternToString(List<Integer> pattern) {
		StringBuilder sb = new StringBuilder();
		for (Integer cell : pattern) {
			sb.append(cell);
		}
		return sb.toString();
	}

	public void saveLockPattern(List<Integer> pattern) {
		prefs.writePrefs(KEY_PATTERN, MD5Util.md5Digest(patternToString(pattern)));
	}

	public boolean checkPattern(List<Integer> pattern) {
		// Returns false when nothing is saved, before any digest is compared.
		return savedPatternExists() && MD5Util.md5Digest(patternToString(pattern)).equals(prefs.readPrefs(KEY_PATTERN));
	}

	public boolean savedPatternExists() {
		return prefs.readPrefs(KEY_PATTERN).length() > 0;
	}

	public void clearLock() {
		// Writing "" is enough, without removing the key, because savedPatternExists treats an
		// empty value as no pattern.
		prefs.writePrefs(KEY_PATTERN, "");
	}
}
