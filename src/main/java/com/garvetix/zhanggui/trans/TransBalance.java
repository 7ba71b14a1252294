/*
 * Builds a signed ISO 8583 sale request with message type 0200 and returns it as a hex string
 * ready to send. Sale fills refTrans field by field from the FieldGroup and skips optional fields
 * that are null. It then packs the message, asks the TransPListener for a MAC over the packed
 * body, writes that MAC into field 64 and puts a two-byte length in front.
 */
package com.garvetix.zhanggui.trans;

import com.melvodor.pay.posp.Iso8583Exception;
import com.melvodor.pay.posp.UnipayMsg;
import com.ixvazo.mpossdk.exception.SDKException;
import com.garvetix.zhanggui.po.FieldGroup;
import com.garvetix.zhanggui.utils.StringUtil;

import java.io.UnsupportedEncodingException;

public class TransBalance {
	/**
	 * Supplies onCalcMac, so it must not be null when Sale reaches the MAC step.
	 */
	private TransPListener transPListener = null;

	/**
	 * 构造方法，将 SDK 接口实现应用具体实现传入。
	 * @param transPListener
	 */
	public TransBalance(TransPListener transPListener) {
		this.transPListener = transPListener;
	}
	/**
	 * 消费交易
	 * 
	 * @param requestfieldGroup
	 * @param refTrans
	 * @param refTransRsp
	 * @return String
	 * @throws UnsupportedEncodingException
	 * @throws TransException
	 * @throws Iso8583Exception
	 * @throws SDKException 
	 */
	public String Sale(FieldGroup requestfieldGroup, UnipayMsg refTrans,
			UnipayMsg refTransRsp) throws UnsupportedEncodingException,
			TransException, Iso8583Exception, SDKException {

		refTrans.setTPDU("6000020000603100311003");
		refTrans.InitBitmap();
		// Fields 2, 14, 23, 35, 36, 55 and 63 are set only when present, and field 2 also needs a
		// non-empty string. Fields 26, 52 and 53 all depend on PINData, so a sale without a PIN
		// carries none of them.
		refTrans.setMsgId("0200");
		// 设置报文域
		// 主账号
		if (requestfieldGroup.PrimaryAccountNumber != null
				&& requestfieldGroup.PrimaryAccountNumber.length() > 0)
			refTrans.SetFieldFromString(2,
					requestfieldGroup.PrimaryAccountNumber);

		// 设置交易处理码
		refTrans.SetFieldFromString(3, requestfieldGroup.TransactionProcessingCode);

		// 系统跟踪号
		refTrans.SetFieldFromString(11,
				requestfieldGroup.SystemTraceAuditNumber);

		// 有效期(以YYMM的时间表达式来表达卡片有效期)
		if (requestfieldGroup.DateOfExpired != null)
			refTrans.SetFieldFromString(14, requestfieldGroup.DateOfExpired);

		// 服务点输入方式(以3位数字表示)
		refTrans.SetFieldFromString(22,
				requestfieldGroup.PointOfServiceEntryMode);

		// 持卡人卡序列号

		if (requestfieldGroup.CardSequenceNumber != null)
			refTrans.SetFieldFromString(23,
					requestfieldGroup.CardSequenceNumber);

		// 服务点条件码
		refTrans.SetFieldFromString(25,
				requestfieldGroup.PointOfServiceConditionMode);

		// 密码获取码
		if (requestfieldGroup.PINData != null)
			refTrans.SetFieldFromString(26, "06");

		// 第二磁道数据
		if (requestfieldGroup.Track2Data != null)
			refTrans.SetFieldFromString(35, requestfieldGroup.Track2Data);

		// 第三磁道数据
		if (requestfieldGroup.Track3Data != null)
			refTrans.SetFieldFromString(36, requestfieldGroup.Track3Data);

		// 个人标识码数据
		if (requestfieldGroup.PINData != null)
			refTrans.SetFieldFromBytes(52,
					StringUtil.hexStr2Bytes(requestfieldGroup.PINData));

		// 受卡方终端标识码
		refTrans.SetFieldFromString(41,
				requestfieldGroup.CardAcceptorTerminalIdentification);

		// 受卡方标识码
		refTrans.SetFieldFromString(42,
				requestfieldGroup.CardAcceptorIdentificationCode);

		// 交易货币代码
		refTrans.SetFieldFromString(49, "156");
		// 安全控制信息
		if (requestfieldGroup.PINData != null)
			refTrans.SetFieldFromString(53, "2600000000000000");

		// IC卡数据域
		if (requestfieldGroup.IntergratedCircuitCardSystemRelatedData != null)
			refTrans.SetFieldFromString(55,
					requestfieldGroup.IntergratedCircuitCardSystemRelatedData);

		// 自定义域
		refTrans.SetFieldFromString(60, requestfieldGroup.ReservedPrivate60);

		// 自定义域
		if (requestfieldGroup.ReservedPrivate63 != null)
			refTrans.SetFieldFromString(63, requestfieldGroup.ReservedPrivate63);

		// 报文鉴别码
		refTrans.SetFieldFromString(64, "00000000");

		// 计算MAC值
		// 先打包
		byte[] isoInput = refTrans.Pack8583();
		// 准备待计算MAC值的数据
		byte[] Macdat = new byte[isoInput.length - 11 - 8];
		// Macdat leaves out the first 11 packed bytes and the last 8, where the MAC is written
		// next. For example, a 120-byte packed message gives 101 bytes, indices 11 through 111.
		System.arraycopy(isoInput, 11, Macdat, 0, Macdat.length);
		// 生成MAC
		byte[] macval = transPListener.onCalcMac(Macdat, 0, Macdat.length);
		// Overwrites the eight-zero field 64 placeholder with the first 8 bytes returned by
		// onCalcMac, so the listener must return at least 8 bytes.
		System.arraycopy(macval, 0, isoInput, isoInput.length - 8, 8);
		
        byte[] transPack=new byte[isoInput.length+2];
        int totleLen = isoInput.length;
        // Big-endian length of the packed message, not counting these two bytes: 300 bytes gives
        // 0x01 then 0x2C, and the prefix can hold lengths up to 65535.
        transPack[0]=(byte) (totleLen/256);
        transPack[1]=(byte) (totleLen%256&0xFF);
		System.arraycopy(isoInput, 0, transPack, 2, isoInput.length);
		
		// Each byte becomes two hex digits, so a 300-byte message plus its prefix gives 604
		// characters.
		return StringUtil.byte2HexStr(transPack);
	}

	
}
