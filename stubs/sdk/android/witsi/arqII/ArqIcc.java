package android.witsi.arqII;

import android.content.Context;

/** Stand-in for the reader's chip slot: status byte 0 bit 1 when a contact card is in. */
public class ArqIcc {

	public ArqIcc(Context context, ArqService service) {
	}

	public int iccPresent(byte[] status) {
		status[0] = (byte) (Reader.INSTANCE.chip() ? 1 : 0);
		status[4] = 0;
		return 0;
	}
}
