/*
 * Turns hex text into bytes, reading two characters per byte.
 */
package com.melvodor.pay.utils;

import java.io.UnsupportedEncodingException;

/**
 * 十六进制文本与字节互转
 */
public class HexCode {

	/** "6000" 得到 {0x60, 0x00} */
	public static byte[] unHex(String hex) throws UnsupportedEncodingException {
		// ISO-8859-1 maps each character to exactly one byte, which keeps the pairs aligned.
		return hex2byte(hex.getBytes("ISO-8859-1"));
	}

	/** 十六进制字符（ASCII码）两两组成一个字节，如 '6','2' 得到 0x62，'D' 也按十六进制取值 */
	public static byte[] hex2byte(byte[] hex) {
		byte[] out = new byte[hex.length / 2];
		for (int i = 0; i < out.length; i++) {
			// Character.digit gives 10 for both 'D' and 'd', and an odd final character is
			// ignored.
			out[i] = (byte) (Character.digit(hex[2 * i], 16) << 4 | Character.digit(hex[2 * i + 1], 16));
		}
		return out;
	}
}
