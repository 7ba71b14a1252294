package android.witsi.arqII;

import android.content.Context;

/** Stand-in for PIN entry on the reader's keypad: the PIN of the reader settings, as a format-0 block under the PIN key. */
public class ArqInput {

	public ArqInput(Context context, ArqService service) {
	}

	public int pinInput(PinInput_II request, byte[] out) {
		Reader reader = Reader.INSTANCE;
		if (reader.pik == null) {
			return -1;
		}
		System.arraycopy(reader.pinBlock(request.pan), 0, out, 0, 8);
		return 0;
	}
}
