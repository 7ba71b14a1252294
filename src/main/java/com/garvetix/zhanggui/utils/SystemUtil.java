/*
 * Formats amounts to two decimals, and gives the current date and time as yyyyMMdd and HHmmss in
 * the device's default time zone.
 */
package com.garvetix.zhanggui.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 金额与交易日期时间
 */
public class SystemUtil {

	/**
	 * 金额保留两位小数："12.3" 得到 "12.30"；不带小数点的数字串按分计，"1250" 和 "000000001250" 都得到 "12.50"
	 */
	public static String fomartAmount(String amount) {
		BigDecimal value = new BigDecimal(amount.trim());
		// A value with a point is taken as already in yuan and only rounded half-up, so "12.345"
		// gives "12.35".
		if (amount.indexOf('.') < 0) {
			value = value.movePointLeft(2);
		}
		// toPlainString avoids the exponent notation that toString can produce.
		return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static String getTransDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static String getTransTime() {
		return new SimpleDateFormat("HHmmss").format(new Date());
	}
}
