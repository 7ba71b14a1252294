/*
 * Builds a MAC-signed "0820" electronic-signature upload and returns it as a hex string without
 * sending it. SendSignature fills the caller's UnipayMsg from the FieldGroup and packs it with a
 * zeroed MAC placeholder in field 64. It has the given listener MAC the bytes between offset 11
 * and the placeholder, then overwrites the placeholder. Finally it adds a two-byte length prefix
 * and hex-encodes everything. Every field is set without null checks, and field 62 is hex-decoded
 * into bytes first.
 */
package com.garvetix.zhanggui.trans;

import com.melvodor.pay.posp.Iso8583Exception;
import com.melvodor.pay.posp.UnipayMsg;
import com.ixvazo.mpossdk.exception.SDKException;
import com.garvetix.zhanggui.po.FieldGroup;
import com.melvodor.pay.utils.BytesImpl;
import com.garvetix.zhanggui.utils.StringUtil;

import java.io.UnsupportedEncodingException;

public class TransSendSignature {
	private final String TAG = "TransSendSignature";

	public TransSendSignature() {

	}

	/**
	 * 电子签名上送<br>
	 * 
	 * @param fieldGroup
	 *            [in]:请求交易数据域，参考请求交易数据域定义<br>
	 * @return 返回交易报文字符串<br>
	 */
	public String SendSignature(FieldGroup fieldGroup,
			TransPListener transPListener, UnipayMsg refTrans)
			throws UnsupportedEncodingException, TransException,
			Iso8583Exception, SDKException {

		refTrans.setTPDU("6000020000603100311003");// 交易头
		refTrans.InitBitmap();// 初始化Bitmap

		refTrans.setMsgId("0820");// 交易类型
		refTrans.SetFieldFromString(2, fieldGroup.PrimaryAccountNumber);// 主账号
		refTrans.SetFieldFromString(4, fieldGroup.AmountOfTransactions);// 交易金额
		refTrans.SetFieldFromString(11, fieldGroup.SystemTraceAuditNumber);// 系统跟踪号
		refTrans.SetFieldFromString(15, fieldGroup.DateOfSettlement);// 清算日期
		refTrans.SetFieldFromString(25, fieldGroup.PointOfServiceConditionMode);// 服务点条件码

		refTrans.SetFieldFromString(37, fieldGroup.RetrievalReferenceNumber);// 检索参考号

		refTrans.SetFieldFromString(41, fieldGroup.CardAcceptorTerminalIdentification);// 商户终端号
		refTrans.SetFieldFromString(42, fieldGroup.CardAcceptorIdentificationCode);// 商户号;
		refTrans.SetFieldFromString(55, fieldGroup.IntergratedCircuitCardSystemRelatedData);// IC卡数据域
		refTrans.SetFieldFromString(60, fieldGroup.ReservedPrivate60);

		refTrans.SetFieldFromBytes(62,
				StringUtil.hexStr2Bytes(fieldGroup.ReservedPrivate62));// 自定义域

		refTrans.SetFieldFromString(64, "00000000");// MAC校验值

		byte[] isoInput = refTrans.Pack8583();

		// The MAC covers offsets 11 through length minus 9. For a 100-byte packet that is 81
		// bytes, and the computed MAC then fills offsets 92 to 99.
		byte[] Macdat = new byte[isoInput.length - 11 - 8];
		System.arraycopy(isoInput, 11, Macdat, 0, Macdat.length);
		// 计算MAC
		byte[] macval = transPListener.onCalcMac(Macdat, 0, Macdat.length);

		System.arraycopy(macval, 0, isoInput, isoInput.length - 8, 8);

		// Logs the packed message after the MAC has been written, so the dump matches the returned
		// bytes minus the length prefix.
		BytesImpl.DebugHex("Trans Data:", isoInput);
		// 组合成完整的报文(包括2个长度字节)
		byte[] transPack = new byte[isoInput.length + 2];
		int totleLen = isoInput.length;
		// 发送数据，先发数据长度
		transPack[0] = (byte) (totleLen / 256);// 第一个字节为长度除于256获得的值
		transPack[1] = (byte) ((totleLen % 256) & 0xFF);// 第二个字节为长度除于256获得的余数
		System.arraycopy(isoInput, 0, transPack, 2, isoInput.length);// 从第三位开始放数据
		// 把8583包体内容转换成格式(字符串)
		String retstr = StringUtil.byte2HexStr(transPack);
		return retstr;
	}
}
