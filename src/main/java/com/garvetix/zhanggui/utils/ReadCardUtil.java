/*
 * Builds an 8-byte format 0 PIN block from a PIN and a card number.
 */
package com.garvetix.zhanggui.utils;

/**
 * 刷卡工具
 */
public class ReadCardUtil {

	/**
	 * ANSI X9.8（格式0）PIN block：PIN域与卡号域异或。卡号域取卡号去掉校验位后的右12位，
	 * 掩码字符按0计。
	 */
	public static byte[] pinBlock(String pin, String pan) {
		// The field is the length as two decimal digits, then the PIN, then F padding to 16
		// nibbles: "1234" gives "041234FFFFFFFFFF".
		StringBuilder pinField = new StringBuilder(String.format("%02d", pin.length())).append(pin);
		while (pinField.length() < 16) {
			pinField.append('F');
		}
		String digits = pan.substring(0, pan.length() - 1).replaceAll("[^0-9]", "0");
		while (digits.length() < 12) {
			digits = "0" + digits;
		}
		// For "1234567890123456" the check digit is dropped and the right 12 digits give
		// "0000456789012345". XOR with the PIN field above yields 04 12 71 98 76 FE DC BA.
		String panField = "0000" + digits.substring(digits.length() - 12);
		byte[] a = CryptoUtils.hex2byte(pinField.toString());
		byte[] b = CryptoUtils.hex2byte(panField);
		byte[] out = new byte[8];
		for (int i = 0; i < 8; i++) {
			out[i] = (byte) (a[i] ^ b[i]);
		}
		return out;
	}
}
