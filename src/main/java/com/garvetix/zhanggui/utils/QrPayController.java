/*
 * Builds two-key triple DES on hex strings out of single DES/ECB/NoPadding steps. KEY's 32 hex
 * characters split into two 8-byte DES keys. Encryption runs encrypt-decrypt-encrypt, and
 * decryption undoes it with decrypt-encrypt-decrypt using the same key order. CryptoUtils converts
 * between hex and bytes at each step.
 */
package com.garvetix.zhanggui.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class QrPayController {

	private static final String KEY = "00000000000000000000000000000000";

	/**
	 * 3DES解密
	 * 
	 * @param src
	 * @return
	 * @throws Exception
	 */
	public static String deccrypt3DES(String src) throws Exception {
		// First and second 16-hex-character halves, each 8 bytes once decoded.
		String key1 = KEY.substring(0, 16);
		String key2 = KEY.substring(16, 32);
		String tmp = decryptDES(src, key1);
		tmp = encryptDES(tmp, key2);
		tmp = decryptDES(tmp, key1);
		return tmp;
	}

	/**
	 * 3DES加密
	 * 
	 * @param src
	 * @return
	 * @throws Exception
	 */
	public static String encrypt3DES(String src) throws Exception {
		String key1 = KEY.substring(0, 16);
		String key2 = KEY.substring(16, 32);
		String result = encryptDES(src, key1);
		// Prints each intermediate stage to standard output.
		System.out.println("result:" + result);
		result = decryptDES(result, key2);
		System.out.println("result:" + result);
		result = encryptDES(result, key1);
		System.out.println("result:" + result);
		return result;
	}

	/**
	 * DES加密
	 * 
	 * @param src 原文
	 * @param key 密钥
	 * @return
	 * @throws Exception
	 */
	public static String encryptDES(String src, String key) throws Exception {
		SecretKeySpec securekey = new SecretKeySpec(CryptoUtils.hex2byte(key), "DES");
		// With NoPadding, doFinal throws IllegalBlockSizeException unless the decoded input is a
		// whole number of 8-byte blocks.
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, securekey);
		byte[] plaintext = cipher.doFinal((CryptoUtils.hex2byte(src)));
		return CryptoUtils.byte2hex(plaintext);
	}

	/**
	 * DES解密
	 * 
	 * @param dest
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String decryptDES(String dest, String key) throws Exception {
		SecretKeySpec securekey = new SecretKeySpec(CryptoUtils.hex2byte(key), "DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, securekey);
		byte[] pl = cipher.doFinal(CryptoUtils.hex2byte(dest));
		return CryptoUtils.byte2hex(pl);
	}

	/**
	 * Round trip: encrypts a sample hex string, then decrypts it and prints both results.
	 */
	public static void main(String[] args) throws Exception {
		QrPayController qr = new QrPayController();
		String motosn = "99029008699000177700023111111111";
		String decStr = qr.encrypt3DES(motosn);
		System.out.println(decStr);
		System.out.println(qr.deccrypt3DES(decStr));
	}
}
