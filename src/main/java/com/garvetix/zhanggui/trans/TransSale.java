/*
 * Builds a MAC-signed "0200" sale request and returns it as a hex string without sending it. Sale
 * fills the caller's UnipayMsg from the request FieldGroup and packs it with a zeroed field 64. It
 * asks the listener for a MAC over the packed bytes and writes that MAC over the placeholder. It
 * then adds a two-byte big-endian length and hex-encodes the result. The listener given to the
 * constructor supplies the MAC, so a null listener fails with a NullPointerException at that step.
 */
package com.garvetix.zhanggui.trans;

import com.melvodor.pay.posp.Iso8583Exception;
import com.melvodor.pay.posp.UnipayMsg;
import com.ixvazo.mpossdk.exception.SDKException;
import com.garvetix.zhanggui.po.FieldGroup;
import com.garvetix.zhanggui.utils.StringUtil;

import java.io.UnsupportedEncodingException;

public class TransSale {

	private TransPListener transPListener = null;

	public TransSale(TransPListener objplistener) {
		transPListener = objplistener;
	}

	/**
	 * 消费<br>
	 * 
	 * @param requestfieldGroup
	 *            [in]:请求交易数据域，参考请求交易数据域定义<br>
	 * @return 返回交易报文字符串<br>
	 */
	public String Sale(FieldGroup requestfieldGroup, UnipayMsg refTrans, UnipayMsg refTransRsp)
			throws UnsupportedEncodingException, TransException,
			Iso8583Exception, SDKException {
		refTrans.setTPDU("6000020000603100311003");// 交易头
		refTrans.InitBitmap();// 初始化Bitmap

		refTrans.setMsgId("0200");// 交易类型
		if (requestfieldGroup.PrimaryAccountNumber != null
				&& requestfieldGroup.PrimaryAccountNumber.length() > 0)
			refTrans.SetFieldFromString(2,
					requestfieldGroup.PrimaryAccountNumber);// 主账号
		refTrans.SetFieldFromString(3,
				requestfieldGroup.TransactionProcessingCode);// 处理码
		refTrans.SetFieldFromString(4,
				requestfieldGroup.AmountOfTransactions);// 交易金额
		refTrans.SetFieldFromString(11,
				requestfieldGroup.SystemTraceAuditNumber);// 系统跟踪号
		if (requestfieldGroup.DateOfExpired != null)
			refTrans.SetFieldFromString(14, requestfieldGroup.DateOfExpired);// 卡有效日期
		refTrans.SetFieldFromString(22,
				requestfieldGroup.PointOfServiceEntryMode);// 服务点输入方式
		if (requestfieldGroup.CardSequenceNumber != null)
			refTrans.SetFieldFromString(23,
					requestfieldGroup.CardSequenceNumber);// 卡片序列号
		refTrans.SetFieldFromString(25, "00");// 服务点条件码

		// PINData controls three fields together: the PIN capture code here, the PIN block in
		// field 52 and the security control data in field 53. All three are left out when PINData
		// is null.
		if (requestfieldGroup.PINData != null)
			refTrans.SetFieldFromString(26, "12");// 服务点PIN获取码

		if (requestfieldGroup.Track2Data != null)
			refTrans.SetFieldFromString(35, requestfieldGroup.Track2Data);// 2磁道
		if (requestfieldGroup.Track3Data != null)
			refTrans.SetFieldFromString(36, requestfieldGroup.Track3Data);// 3磁道
		if (requestfieldGroup.PINData != null)
			refTrans.SetFieldFromBytes(52,
					StringUtil.hexStr2Bytes(requestfieldGroup.PINData));// PIN数据

		refTrans.SetFieldFromString(41,
				requestfieldGroup.CardAcceptorTerminalIdentification);// 商户终端号
		refTrans.SetFieldFromString(42,
				requestfieldGroup.CardAcceptorIdentificationCode);// 商户号;
		refTrans.SetFieldFromString(49, "156");// 交易货币代码
		if (requestfieldGroup.PINData != null)
			refTrans.SetFieldFromString(53, "2600000000000000");// 安全控制信息

		if (requestfieldGroup.IntergratedCircuitCardSystemRelatedData != null)
			refTrans.SetFieldFromString(55,
					requestfieldGroup.IntergratedCircuitCardSystemRelatedData);// IC卡数据域
		refTrans.SetFieldFromString(60,
				requestfieldGroup.ReservedPrivate60);// 自定义域
		if (requestfieldGroup.ReservedPrivate63 != null)
			refTrans.SetFieldFromString(63,
					requestfieldGroup.ReservedPrivate63);// 自定义域
		// The placeholder reserves the final 8 packed bytes, so the real MAC can be written over
		// them later without repacking. The copy below writes at length minus 8, which relies on
		// field 64 being packed last.
		refTrans.SetFieldFromString(64, "00000000");// MAC校验值

		// 打包报文
		byte[] isoInput = refTrans.Pack8583();
		

		// The MAC input skips the first 11 bytes and the trailing 8-byte placeholder. For a
		// 100-byte packet it covers offsets 11 to 91, which is 81 bytes. A packet shorter than 19
		// bytes gives a negative size and throws.
		byte[] Macdat = new byte[isoInput.length - 11 - 8];
		System.arraycopy(isoInput, 11, Macdat, 0, Macdat.length);

		// 计算MAC
		byte[] macval = transPListener.onCalcMac(Macdat, 0, Macdat.length);
		System.arraycopy(macval, 0, isoInput, isoInput.length - 8, 8);

		// 组合成完整的报文(包括2个长度字节)
		byte[] transPack = new byte[isoInput.length + 2];
		// The big-endian length prefix for a 300-byte packet is 0x01 then 0x2C. Two bytes can
		// express lengths only up to 65535.
		int totleLen = isoInput.length;
		// 发送数据，先发数据长度
		transPack[0] = (byte) (totleLen / 256);// 第一个字节为长度除于256获得的值
		transPack[1] = (byte) ((totleLen % 256) & 0xFF);// 第二个字节为长度除于256获得的余数
		System.arraycopy(isoInput, 0, transPack, 2, isoInput.length);// 从第三位开始放数据
		// 把8583包体内容转换成格式(字符串)
		return StringUtil.byte2HexStr(transPack);
	}
}
