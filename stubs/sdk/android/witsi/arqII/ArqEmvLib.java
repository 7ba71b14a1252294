package android.witsi.arqII;

import android.content.Context;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the reader's EMV kernel on the chip card of the reader settings: the transaction
 * goes online with the PIN block, and the card's data objects ("emv.TAG" settings) come back as TLV.
 */
public class ArqEmvLib {

	public enum TransRes { TRAN_OTHER, TRAN_ACCEPT }

	/** 9C for each transaction type, as the app names them (TOOL.convertTransType): 消费, 余额查询, 预授权, 转账. */
	private static final String[] TYPE_CODES = { "00", "31", "03", "40" };

	private final Reader reader = Reader.INSTANCE;
	private EmvParam transaction;

	public ArqEmvLib(Context context, ArqService service) {
	}

	public int startEmv(EmvParam param, EmvReturn ret) {
		if (param.onlineResult != null) {
			return 0;
		}
		if (!reader.chip() || reader.pik == null) {
			return -1;
		}
		transaction = param;
		ret.transRet = 0;
		ret.pin = reader.pinBlock(reader.get("emv.5A").replace("F", ""));
		return 0;
	}

	/** The tags as TLV: tag bytes, one length byte, value; amount (9F02) and type (9C) are the transaction's. */
	public int getEmvData(int count, int[] tags, byte[] out, int timeout) {
		ByteArrayOutputStream tlv = new ByteArrayOutputStream();
		for (int i = 0; i < count; i++) {
			String value = tags[i] == 0x9F02 ? String.format("%012d", Math.round(transaction.cash * 100))
					: tags[i] == 0x9C ? TYPE_CODES[transaction.transType.ordinal()]
					: reader.get("emv." + Integer.toHexString(tags[i]).toUpperCase());
			if (value.length() == 0) {
				return -1;
			}
			if (tags[i] > 0xFF) {
				tlv.write(tags[i] >> 8);
			}
			tlv.write(tags[i] & 0xFF);
			tlv.write(value.length() / 2);
			tlv.write(Reader.hex(value), 0, value.length() / 2);
		}
		System.arraycopy(tlv.toByteArray(), 0, out, 0, tlv.size());
		return tlv.size();
	}

	public int stopEmv(EmvParam.TransMode mode, TransRes result) {
		return 0;
	}
}
