package android.witsi.arqII;

import android.content.Context;

/** Stand-in for the reader SDK's system calls: clock, identity and NV-SRAM of the simulated reader. */
public class ArqMisc {

	private final Reader reader = Reader.INSTANCE;

	public ArqMisc(Context context, ArqService service) {
	}

	public void setDate(String yyyyMMddHHmmss) {
		reader.card.setProperty("date", yyyyMMddHHmmss);
	}

	/** 1 software and 3 hardware version (binary), 2 terminal id, 4 screen light, 6 PSAM (text). */
	public int getSystemInfo(int type, byte[] out) {
		String[] keys = { "", "softVersion", "termId", "hardVersion", "screenLight", "", "psam" };
		String value = type < keys.length ? reader.get(keys[type]) : "";
		byte[] data = type == 2 || type == 6 ? value.getBytes() : Reader.hex(value);
		System.arraycopy(data, 0, out, 0, data.length);
		return data.length == 0 ? -1 : data.length;
	}

	public int readNvSram(int offset, int length, byte[] out) {
		System.arraycopy(reader.nvSram, offset, out, 0, length);
		return length;
	}

	public int writeNvSram(int offset, int length, byte[] data) {
		if (offset + length > reader.nvSram.length) {
			return -1;
		}
		System.arraycopy(data, 0, reader.nvSram, offset, length);
		return length;
	}

	public int echoWithOutPermission(int timeoutMs) {
		return 0;
	}
}
