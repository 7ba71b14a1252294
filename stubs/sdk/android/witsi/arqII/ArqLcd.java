package android.witsi.arqII;

import android.content.Context;

/** Stand-in for the reader's screen: keeps the last dialog it showed. */
public class ArqLcd {

	private final Reader reader = Reader.INSTANCE;

	public ArqLcd(Context context, ArqService service) {
	}

	public int lcdReverse(int gray) {
		return 0;
	}

	public void lcdShowDialog(MposDialogContent content) {
		reader.lcd = content.toString();
	}

	public void lcdShowDesk() {
	}

	/** The last dialog the reader showed. */
	public static String shown() {
		return Reader.INSTANCE.lcd;
	}
}
