/*
 * Null and empty checks plus hex conversion, where text passes through GBK bytes and then
 * CryptoUtils' uppercase hex.
 */
package com.garvetix.zhanggui.utils;

import java.io.UnsupportedEncodingException;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String byte2HexStr(byte[] b) {
		// Null gives "" instead of throwing.
		return b == null ? "" : CryptoUtils.byte2hex(b);
	}

	public static byte[] hexStr2Bytes(String hex) {
		return CryptoUtils.hex2byte(hex);
	}

	public static String str2HexStr(String str) {
		try {
			// "A" gives "41". Each Chinese character takes two GBK bytes and so four hex
			// characters.
			return byte2HexStr(str.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String hexStr2Str(String hex) {
		try {
			// Reverses str2HexStr by decoding the bytes back as GBK.
			return new String(hexStr2Bytes(hex), "GBK");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
