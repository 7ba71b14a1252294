package com.ixvazo.mpossdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Stand-in for the mPOS SDK's cipher helper: 3DES ECB with a double-length key. */
public class EncryptUtil {

	public static byte[] TDES_DOUBLE(byte[] data, byte[] key) {
		return tdes(Cipher.ENCRYPT_MODE, data, key);
	}

	/** 3DES (or DES for an 8-byte key) ECB without padding. */
	public static byte[] tdes(int mode, byte[] data, byte[] key) {
		try {
			byte[] k = key;
			String alg = "DES";
			if (key.length == 16) {
				k = new byte[24];
				System.arraycopy(key, 0, k, 0, 16);
				System.arraycopy(key, 0, k, 16, 8);
				alg = "DESede";
			}
			Cipher cipher = Cipher.getInstance(alg + "/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(k, alg));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
