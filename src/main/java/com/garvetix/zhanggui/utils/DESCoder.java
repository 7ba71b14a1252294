/*
 * Encrypts UTF-8 text with DES in CBC mode with PKCS5 padding and returns uppercase hex. Every
 * failure becomes an IllegalStateException.
 */
package com.garvetix.zhanggui.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import java.util.Arrays;

/**
 * DES/CBC加密，密钥和向量取前8个字节，结果为十六进制
 */
public class DESCoder {

	public static String encryptMode(String src, String key, String iv) {
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// DESKeySpec takes the first 8 key bytes and throws when there are fewer.
			// Arrays.copyOf cuts the IV to 8 bytes, or pads a short one with zeros.
			cipher.init(Cipher.ENCRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))),
					new IvParameterSpec(Arrays.copyOf(iv.getBytes("UTF-8"), 8)));
			return CryptoUtils.byte2hex(cipher.doFinal(src.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
