package android.witsi.arqII;

import android.content.Context;

import java.util.Arrays;

import javax.crypto.Cipher;

/** Stand-in for the reader's key slots (group 0): master key under the transport key, work keys under the master key. */
public class ArqKeyRel {

	private final Reader reader = Reader.INSTANCE;

	public ArqKeyRel(Context context, ArqService service) {
	}

	public int setCurKeyGroup(int group, int index) {
		return 0;
	}

	public int importMainKeyGroup(int group, int index, byte[] cipher, int keyLen, byte[] iv, int ivLen, byte[] check) {
		byte[] tmk = Reader.des(Cipher.DECRYPT_MODE, Reader.hex(reader.get("transportKey")), Arrays.copyOf(cipher, keyLen));
		if (!Reader.checks(tmk, check, 4)) {
			return -2;
		}
		reader.tmk = tmk;
		return 0;
	}

	/** Type 1 PIN key, 2 MAC key, 3 track key. */
	public int importWorkKeyGroup(int group, int index, int type, byte[] cipher, int keyLen, byte[] iv, int ivLen, byte[] check) {
		if (reader.tmk == null) {
			return -3;
		}
		byte[] key = Reader.des(Cipher.DECRYPT_MODE, reader.tmk, Arrays.copyOf(cipher, keyLen));
		if (!Reader.checks(key, check, 4)) {
			return -2;
		}
		if (type == 1) {
			reader.pik = key;
		} else if (type == 2) {
			reader.mak = key;
		}
		return 0;
	}
}
