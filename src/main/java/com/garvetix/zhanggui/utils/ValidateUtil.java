package com.garvetix.zhanggui.utils;

/**
 * 输入校验
 */
public class ValidateUtil {

	/** 2到15个汉字，可含间隔号 */
	public static boolean checkChineseName(String name) {
		// The whole string must match: "张三" passes, while "张" and null fail.
		return name != null && name.matches("[\\u4e00-\\u9fa5·]{2,15}");
	}
}
