/*
 * Encrypts and decrypts UTF-8 text with AES, turning the password into a key by MD5 and carrying
 * the ciphertext as hex through CryptoUtils.
 */
package com.garvetix.zhanggui.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，密钥为口令的MD5，密文为大写十六进制
 */
public class AESEncryptor {

	public static String encrypt(String key, String clear) throws Exception {
		return CryptoUtils.byte2hex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(clear.getBytes("UTF-8")));
	}

	public static String decrypt(String key, String encrypted) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(CryptoUtils.hex2byte(encrypted)), "UTF-8");
	}

	/**
	 * A new Cipher is built on every call, so the methods share no state. MD5 always yields 16
	 * bytes, which selects AES-128.
	 */
	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(raw, "AES"));
		return cipher;
	}
}
