/*
 * Encrypts raw bytes with DES in ECB mode with PKCS5 padding and returns the ciphertext bytes, not
 * hex.
 */
package com.garvetix.zhanggui.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB加密，密钥取口令的前8个字节
 */
public class Des {

	public static byte[] desCrypto(byte[] data, String password) throws Exception {
		// The UTF-8 password must give at least 8 bytes, and only the first 8 form the key.
		DESKeySpec spec = new DESKeySpec(password.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return cipher.doFinal(data);
	}
}
