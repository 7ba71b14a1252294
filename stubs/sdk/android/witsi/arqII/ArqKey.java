package android.witsi.arqII;

import android.content.Context;

/** Stand-in for the reader's keypad: the cardholder presses the key of the reader settings (0D confirm, 1B cancel). */
public class ArqKey {

	public ArqKey(Context context, ArqService service) {
	}

	public int getKey(byte[] key, int timeoutMs) {
		key[0] = (byte) Integer.parseInt(Reader.INSTANCE.get("key"), 16);
		return 0;
	}
}
