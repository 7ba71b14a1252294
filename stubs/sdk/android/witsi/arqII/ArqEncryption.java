package android.witsi.arqII;

import android.content.Context;

import javax.crypto.Cipher;

/** Stand-in for the reader's MAC: ANSI X9.9 (DES CBC) with the MAC key loaded at sign-in. */
public class ArqEncryption {

	private final Reader reader = Reader.INSTANCE;

	public ArqEncryption(Context context, ArqService service) {
	}

	public int macCalculate(int algorithm, byte[] data, int length, byte[] iv, int ivLen, byte[] out) {
		if (reader.mak == null || length % 8 != 0) {
			return -1;
		}
		byte[] block = new byte[8];
		for (int i = 0; i < length; i += 8) {
			for (int j = 0; j < 8; j++) {
				block[j] ^= data[i + j];
			}
			block = Reader.des(Cipher.ENCRYPT_MODE, reader.mak, block);
		}
		System.arraycopy(block, 0, out, 0, 8);
		return 8;
	}
}
