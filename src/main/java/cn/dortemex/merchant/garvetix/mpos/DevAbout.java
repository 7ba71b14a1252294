package cn.dortemex.merchant.garvetix.mpos;

import android.witsi.arqII.ArqEmvFile;

/**
 * 写入刷卡器EMV内核的终端参数、银联AID和CA公钥索引（TLV）
 */
public class DevAbout {

	/** 终端国家代码、交易货币、终端性能、终端类型、终端号、商户号 */
	public static int initEmvConfigSet(ArqEmvFile file, String terminalId, String merchant, String merchantName) {
		String tlv = "9F1A020156" + "5F2A020156" + "9F3303E0E9C8" + "9F350122";
		if (terminalId != null) {
			tlv += "9F1C08" + TOOL.hexByte2HexStr(terminalId.getBytes());
		}
		if (merchant != null) {
			tlv += "9F160F" + TOOL.hexByte2HexStr(merchant.getBytes());
		}
		return file.writeRecord(ArqEmvFile.TERMINAL, tlv);
	}

	/** 银联借记、贷记、准贷记AID */
	public static int setEmvAid(ArqEmvFile file) {
		return file.writeRecord(ArqEmvFile.AID, "9F0608A000000333010101" + "9F0608A000000333010102" + "9F0608A000000333010103");
	}

	/** 银联RID下的公钥索引 */
	public static int setEmvCapk(ArqEmvFile file) {
		return file.writeRecord(ArqEmvFile.CAPK, "9F0605A000000333" + "9F220101" + "DF040103");
	}
}
