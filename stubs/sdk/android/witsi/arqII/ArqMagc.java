package android.witsi.arqII;

import android.content.Context;

/** Stand-in for the reader's stripe head: the card of the reader settings is swiped; a chip card answers -9. */
public class ArqMagc {

	private final Reader reader = Reader.INSTANCE;

	public ArqMagc(Context context, ArqService service) {
	}

	public int magcRead(MagcCard card) {
		if (reader.chip()) {
			return -9;
		}
		String track2 = reader.get("track2");
		String pan = track2.substring(0, track2.indexOf('='));
		StringBuilder account = new StringBuilder(pan);
		while (account.length() < 20) {
			account.append('F');
		}
		card.track2 = track2.getBytes();
		card.track3 = Reader.hex(reader.get("track3"));
		card.mainAccount = Reader.hex(account.toString());
		card.expireDate = track2.substring(pan.length() + 1, pan.length() + 5).getBytes();
		card.svr = track2.substring(pan.length() + 5, pan.length() + 8).getBytes();
		return 0;
	}
}
