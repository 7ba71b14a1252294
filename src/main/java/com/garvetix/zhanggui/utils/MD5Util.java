/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters, wrapping any failure
 * in IllegalStateException.
 */
package com.garvetix.zhanggui.utils;

import java.security.MessageDigest;

/**
 * MD5摘要，小写十六进制
 */
public class MD5Util {

	public static String md5Digest(String src) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
			return CryptoUtils.byte2hex(digest).toLowerCase();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
