package android.witsi.arqII;

import android.content.Context;

/** Stand-in for the reader's EMV kernel start: -3 until the kernel has its configuration. */
public class ArqEmvCommon {

	public ArqEmvCommon(Context context, ArqService service) {
	}

	public int emvInit(int mode) {
		return Reader.INSTANCE.emvConfigured ? 0 : -3;
	}
}
