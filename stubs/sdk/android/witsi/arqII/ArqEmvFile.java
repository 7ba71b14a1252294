package android.witsi.arqII;

import android.content.Context;

/** Stand-in for the reader's EMV kernel files: terminal parameters, AIDs and CA public keys as TLV records. */
public class ArqEmvFile {

	public static final int TERMINAL = 0;
	public static final int AID = 1;
	public static final int CAPK = 2;

	public ArqEmvFile(Context context, ArqService service) {
	}

	/** Keeps a TLV record; the kernel is ready once it has all three kinds. */
	public int writeRecord(int kind, String tlvHex) {
		if (tlvHex == null || tlvHex.length() % 2 != 0) {
			return -1;
		}
		Reader reader = Reader.INSTANCE;
		reader.card.setProperty("emvfile." + kind, tlvHex);
		reader.emvConfigured = reader.card.containsKey("emvfile." + TERMINAL) && reader.card.containsKey("emvfile." + AID)
				&& reader.card.containsKey("emvfile." + CAPK);
		return 0;
	}
}
