package com.ixvazo.mpossdk.util;

import java.nio.charset.Charset;

/** Stand-in for the mPOS SDK's byte and text helpers. */
public class StringUtil {

	private static final Charset GBK = Charset.forName("GBK");
	private static final Charset ISO = Charset.forName("ISO-8859-1");

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String byte2HexStr(byte[] b) {
		StringBuilder sb = new StringBuilder();
		if (b != null) {
			for (byte x : b) {
				sb.append(String.format("%02X", x & 0xff));
			}
		}
		return sb.toString();
	}

	public static byte[] hexStr2Bytes(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	public static String hexStr2Str(String hex) {
		return new String(hexStr2Bytes(hex), GBK);
	}

	public static String byteToStr(byte[] b) {
		return new String(b, ISO);
	}

	public static String byteToStrGBK(byte[] b) {
		return new String(b, GBK);
	}

	public static byte[] str2bytesGBK(String s) {
		return s.getBytes(GBK);
	}

	public static byte[] str2bytesISO88591(String s) {
		return s.getBytes(ISO);
	}

	/** Big-endian integer of up to four bytes from off. */
	public static int bytesToInt2(byte[] b, int off) {
		int v = 0;
		for (int i = off; i < b.length && i < off + 4; i++) {
			v = v << 8 | (b[i] & 0xff);
		}
		return v;
	}

	public static byte[] shortToByteArray(short s) {
		return new byte[] { (byte) (s >> 8), (byte) s };
	}

	public static byte[] shortToByteArrayTwo(short s) {
		return shortToByteArray(s);
	}
}
