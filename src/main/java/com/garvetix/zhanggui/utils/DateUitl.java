/*
 * Expands month-day dates to full dates and joins them with HHmmss times into display text.
 */
package com.garvetix.zhanggui.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 主机返回的日期（MMdd）和时间（HHmmss）格式化
 */
public class DateUitl {

	/** "1217" 补上当年得到 "20261217"，已是8位的原样返回 */
	public static String formatDateYYYYMMDD(String date) {
		// Only a 4-character value gets the current year prepended. Null and any other length come
		// back unchanged.
		if (date != null && date.length() == 4) {
			return new SimpleDateFormat("yyyy").format(new Date()) + date;
		}
		return date;
	}

	/** "20261217"、"155501" 得到 "2026-12-17 15:55:01" */
	public static String formatDateTime(String date, String time) {
		String d = formatDateYYYYMMDD(date);
		// Needs at least 8 date characters and 6 time characters, otherwise substring throws.
		return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + " "
				+ time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
	}
}
