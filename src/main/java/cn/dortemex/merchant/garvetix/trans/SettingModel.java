package cn.dortemex.merchant.garvetix.trans;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dortemex.merchant.garvetix.mpos.TOOL;

/**
 * 终端参数：主机地址、终端号和商户号（报文中为ASCII的十六进制）、流水号、批次号。保存在配置文件中。
 */
public class SettingModel {

	/** 刷卡器出厂的传输密钥，主密钥在它之下下发 */
	public static String RANDKEY = "0123456789ABCDEF0123456789ABCDEF";
	private static final String TPDU = "6000030000";
	private static final String OPER_NO = "01";
	private static SettingModel settingModel;
	private SharedPreferences prefs;

	public static void finishSettingModel(Context context) {
		if (settingModel == null) {
			settingModel = new SettingModel();
			settingModel.prefs = context.getApplicationContext().getSharedPreferences("mpos_setting", Context.MODE_PRIVATE);
		}
	}

	public static SettingModel getSettingModel() {
		return settingModel;
	}

	private String get(String key, String def) {
		return prefs.getString(key, def);
	}

	private void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String getIp() {
		return get("ip", "127.0.0.1");
	}

	public void setIp(String ip) {
		put("ip", ip);
	}

	public String getPort() {
		return get("port", "5559");
	}

	public void setPort(String port) {
		put("port", port);
	}

	/** 8位终端号的ASCII十六进制（16位） */
	public String getTermNo() {
		return get("termNo", null);
	}

	public void setTermNo(String termNo) {
		put("termNo", TOOL.hexByte2HexStr(termNo.getBytes()));
	}

	/** 15位商户号的ASCII十六进制（30位） */
	public String getAcceptorNo() {
		return get("acceptorNo", null);
	}

	public void setAcceptorNo(String acceptorNo) {
		put("acceptorNo", TOOL.hexByte2HexStr(acceptorNo.getBytes()));
	}

	public String getTraceNo() {
		return get("traceNo", "000000");
	}

	public void setTraceNo(String traceNo) {
		put("traceNo", traceNo);
	}

	public String getBatchNo() {
		return get("batchNo", "000001");
	}

	public void setBatchNo(String batchNo) {
		put("batchNo", batchNo);
	}

	public String getTpdu() {
		return TPDU;
	}

	public String getOperNo() {
		return OPER_NO;
	}
}
