/*
 * Returns true for null, empty or whitespace-only text; for example, "  " becomes empty after
 * trim().
 */
package com.garvetix.zhanggui.service;

/**
 * 推送消息工具
 */
public class ExampleUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
