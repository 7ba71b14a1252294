/*
 * Converts between bytes and uppercase hex text, two characters per byte.
 */
package com.garvetix.zhanggui.utils;

/**
 * 十六进制与字节转换
 */
public class CryptoUtils {

	public static byte[] hex2byte(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// "0A1F" gives {0x0A, 0x1F}. An odd trailing character is dropped, and a non-hex pair
			// throws NumberFormatException.
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	public static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Masking with 0xff stops negative bytes from sign-extending, so -1 prints as "FF".
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}
}
