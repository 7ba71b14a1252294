/*
 * Splits the query after the first '?' into a map keyed by lowercase names.
 */
package com.garvetix.zhanggui.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析链接中的参数
 */
public class RequestParse {

	/** 问号后的参数，参数名转小写；没有参数时返回空Map */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> params = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start < 0) {
			return params;
		}
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			// Pairs with no '=' or an empty name are skipped: "x?A=1&b=&=2&c" gives {a=1, b=}.
			// Values are not URL-decoded, and a repeated name keeps its last value.
			if (eq > 0) {
				params.put(pair.substring(0, eq).toLowerCase(), pair.substring(eq + 1));
			}
		}
		return params;
	}
}
