/*
 * Builds a message type on Iso8583 with a per-class table of field definitions, a default TPDU
 * string, and a lookup from two-character response codes to Chinese messages. The constructor
 * passes the shared static definition vector to the superclass. It then fills that vector once
 * through InitUnipayIsoStruct, which calls AddIso in field order. A static flag stops later
 * instances from adding the entries again. setTPDU replaces the default TPDU after construction.
 */
package com.melvodor.pay.posp;

import java.util.Vector;

public class UnipayMsg extends Iso8583 {

	/**
	 * Distinct negative codes that together cover every value from -2 through -8.
	 */
	public static final int amount_err = -7;
	public static final int mac_err = -6;
	public static final int msgid_err = -2;
	public static final int pos_id_err = -4;
	public static final int proc_code_err = -8;
	public static final int shop_id_err = -5;
	public static final int trace_err = -3;
	
	/**
	 * Shared by every instance. Entry order stands for field order, so index 0 describes field 1.
	 */
	private static Vector<IsoFieldDef> _isodef = new Vector<IsoFieldDef>();
	
	/**
	 * Becomes true after the first fill and stays true while the class is loaded, so the table is
	 * built only once.
	 */
	private static boolean bIniIsoStruct = false;

	/**
	 * Appends one definition to the end of the shared vector. The field it describes depends only
	 * on how many entries came before it, so calling this after initialisation adds entries past
	 * the table's end.
	 */
	public void AddIso(int length, int type, int attribute){
		IsoFieldDef d = new IsoFieldDef();
		d.length = length;
		d.type = type;
		d.inttype = attribute;
		_isodef.addElement(d);
	}
	
	/**
	 * Each later call does nothing because the flag is already set.
	 */
	public void InitUnipayIsoStruct() {
		if (!bIniIsoStruct) {
			// one entry per field, starting at field 1: length, type, attribute
			AddIso(8, 1, 0);
			AddIso(19, 4, 1);
			AddIso(6, 6, 0);
			AddIso(12, 6, 0);
			AddIso(12, 6, 0);
			
			AddIso(12, 6, 0);
			AddIso(10, 6, 0);
			AddIso(8, 6, 0);
			AddIso(8, 6, 0);
			AddIso(8, 6, 0);
			
			AddIso(6, 6, 0);
			AddIso(6, 6, 0);
			AddIso(4, 6, 0);
			AddIso(4, 6, 0);
			AddIso(4, 6, 0);
			
			AddIso(3, 2, 0);
			AddIso(4, 6, 0);
			AddIso(4, 6, 0);
			AddIso(3, 6, 0);
			AddIso(3, 6, 0);
			
			AddIso(32, 1, 1);
			AddIso(3, 4, 0);
			AddIso(3, 4, 0);
			AddIso(3, 6, 0);
			AddIso(2, 6, 0);
			
			AddIso(2, 6, 0);
			AddIso(1, 6, 0);
			AddIso(8, 3, 0);
			AddIso(8, 3, 0);
			AddIso(8, 3, 0);
			
			AddIso(8, 3, 0);
			AddIso(11, 4, 1);
			AddIso(11, 6, 1);
			AddIso(28, 1, 1);
			AddIso(37, 4, 1);
			
			AddIso(104, 4, 2);
			AddIso(12, 1, 0);
			AddIso(6, 1, 0);
			AddIso(2, 1, 0);
			AddIso(3, 1, 0);
			
			AddIso(8, 1, 0);
			AddIso(15, 1, 0);
			AddIso(40, 1, 0);
			AddIso(25, 1, 1);
			AddIso(76, 1, 1);
			
			AddIso(999, 1, 2);
			AddIso(999, 1, 2);
			AddIso(999, 4, 2);
			AddIso(3, 1, 0);
			AddIso(3, 1, 0);
			
			AddIso(3, 1, 0);
			AddIso(8, 8, 0);
			AddIso(16, 6, 0);
			AddIso(250, 1, 2);
			AddIso(255, 4, 3);
			
			AddIso(999, 1, 2);
			AddIso(999, 1, 2);
			AddIso(999, 1, 2);
			AddIso(999, 1, 2);
			AddIso(17, 4, 2);
			
			AddIso(29, 4, 2);
			AddIso(999, 1, 2);
			AddIso(63, 1, 2);
			AddIso(8, 8, 0);
			// A (0, 0, 0) entry still takes a slot, so every later entry keeps its field position.
			AddIso(0, 0, 0);
			
			AddIso(1, 4, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(3, 4, 0);
			
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(10, 6, 0);
			AddIso(10, 6, 0);
			
			AddIso(10, 6, 0);
			AddIso(10, 6, 0);
			AddIso(10, 6, 0);
			AddIso(10, 6, 0);
			AddIso(0, 0, 0);
			
			AddIso(10, 6, 0);
			AddIso(12, 6, 0);
			AddIso(0, 0, 0);
			AddIso(12, 6, 0);
			AddIso(0, 0, 0);
			
			AddIso(16, 6, 0);
			AddIso(16, 6, 0);
			AddIso(16, 6, 0);
			AddIso(16, 6, 0);
			AddIso(0, 0, 0);
			
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			
			AddIso(0, 0, 0);
			AddIso(17, 1, 0);
			AddIso(25, 0, 0);
			AddIso(11, 4, 1);
			AddIso(0, 0, 0);
			
			AddIso(0, 0, 0);
			AddIso(99, 0, 1);
			AddIso(99, 0, 1);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(0, 0, 0);
			AddIso(8, 8, 0);
			// Set only after the last entry is appended, marking the table complete.
			bIniIsoStruct = true;
		}
	}
	
	public UnipayMsg() {
		// On the first construction, super receives the static vector while it is still empty.
		// InitUnipayIsoStruct then fills that same vector object in place.
		super(_isodef);
		
		InitUnipayIsoStruct();
		
		// FeatureFlags.isEnabled returns false, so the else branch supplies tpdu.
		if (FeatureFlags.isEnabled()) {
			tpdu = "6004500000603100310100";
		} else {
			tpdu = "6004500000603100310100";
		}
	}
	
	/**
	 * Overwrites the tpdu set by the constructor; val is not checked.
	 */
	public void setTPDU(String val){
		tpdu = val;
	}
	
	/**
	 * Maps a response code to a Chinese message by exact, case-sensitive string match. For
	 * example, "51" yields the insufficient-balance text. Some codes share one message: A2, A4, A5
	 * and A6 share one, and 96 and A7 share another. A null code throws NullPointerException at
	 * the first equals call.
	 */
	public static String getErroInfoFromRetCode(String code){
		String ret = "";
		if (code.equals("01"))
			ret = "请持卡人与发卡银行联系";
		else if (code.equals("03"))
			ret = "无效商户";
		else if (code.equals("04"))
			ret = "此卡被没收";
		else if (code.equals("05"))
			ret = "持卡人认证失败";
		else if(code.equals("10"))
			ret = "交易成功，但为部分承兑";
		else if(code.equals("11"))
			ret = "成功，VIP客户";
		else if(code.equals("12"))
			ret = "无效交易";
		else if(code.equals("13"))
			ret = "无效金额";
		else if(code.equals("14"))
			ret = "无效卡号";
		else if(code.equals("15"))
			ret = "此卡无对应发卡方";
		else if(code.equals("21"))
			ret = "该卡未初始化或睡眠卡";
		else if(code.equals("22"))
			ret = "操作有误，或超出交易允许天数";
		else if(code.equals("25"))
			ret = "没有原始交易，请联系发卡方";
		else if(code.equals("30"))
			ret = "请重试";
		else if(code.equals("34"))
			ret = "作弊卡,吞卡";
		else if(code.equals("38"))
			ret = "密码错误次数超限，请与发卡方联系";
		else if(code.equals("40"))
			ret = "发卡方不支持的交易类型";
		else if(code.equals("41"))
			ret = "挂失卡，请没收（POS）";
		else if(code.equals("43"))
			ret = "被窃卡，请没收";
		else if(code.equals("51"))
			ret = "可用余额不足";
		else if(code.equals("54"))
			ret = "该卡已过期";
		else if(code.equals("55"))
			ret = "密码错";
		else if(code.equals("57"))
			ret = "不允许此卡交易";
		else if(code.equals("58"))
			ret = "发卡方不允许该卡在本终端进行此交易";
		else if(code.equals("59"))
			ret = "卡片校验错";
		else if(code.equals("61"))
			ret = "交易金额超限";
		else if(code.equals("62"))
			ret = "受限制的卡";
		else if(code.equals("64"))
			ret = "交易金额与原交易不匹配";
		else if(code.equals("65"))
			ret = "超出消费次数限制";
		else if(code.equals("68"))
			ret = "交易超时，请重试";
		else if(code.equals("75"))
			ret = "密码错误次数超限";
		else if(code.equals("90"))
			ret = "系统日切，请稍后重试";
		else if(code.equals("91"))
			ret = "发卡方状态不正常，请稍后重试";
		else if(code.equals("92"))
			ret = "发卡方线路异常，请稍后重试";
		else if(code.equals("94"))
			ret = "拒绝，重复交易，请稍后重试";
		else if(code.equals("96"))
			ret = "拒绝，交换中心异常，请稍后重试";
		else if(code.equals("97"))
			ret = "终端未登记";
		else if(code.equals("98"))
			ret = "发卡方超时";
		else if(code.equals("99"))
			ret = "PIN格式错，请重新签到";
		else if(code.equals("A0"))
			ret = "MAC校验错，请重新签到";
		else if(code.equals("A1"))
			ret = "转账货币不一致";
		else if(code.equals("A2"))
			ret = "交易成功，请向发卡行确认";
		else if(code.equals("A3"))
			ret = "账户不正确";
		else if(code.equals("A4"))
			ret = "交易成功，请向发卡行确认";
		else if(code.equals("A5"))
			ret = "交易成功，请向发卡行确认";
		else if(code.equals("A6"))
			ret = "交易成功，请向发卡行确认";
		else if(code.equals("A7"))
			ret = "拒绝，交换中心异常，请稍后重试";
		
		else
			ret = "交易失败";
		// Any code not listed, including lowercase forms such as "a0", reaches the generic failure
		// message.
		return ret;
	}
}
