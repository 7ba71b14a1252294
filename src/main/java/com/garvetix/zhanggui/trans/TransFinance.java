/*
 * Builds one ISO 8583 request from a FieldGroup, has the listener compute its MAC, and sends it
 * through the comm interface. It then checks the reply's message type and echoed fields before
 * copying the results into the response FieldGroup. Each TransCommit opens with PreConnect and
 * always ends with FinishTrans. thead and the public t* fields are side outputs that a commit
 * overwrites, but tRetMessage is set only when the reply code is not 00, so it keeps older text if
 * the object is reused.
 */
package com.garvetix.zhanggui.trans;

import com.melvodor.pay.posp.Iso8583;
import com.melvodor.pay.posp.UnipayMsg;
import com.melvodor.pay.utils.BytesImpl;
import com.garvetix.zhanggui.po.FieldGroup;
import com.garvetix.zhanggui.utils.StringUtil;

/**
 * 联机金融交易（撤销、脱机上送为0200，冲正为0400）：按请求域组包、MAC，收发一次，核对应答。
 * 应答码描述：0 已收到应答（结果看 ResponseCode）；-1 应答MAC错；-2 应答报文不符；-4 接收超时；
 * -9 未能连接或发送，主机未收到；-3 其它错误
 */
public class TransFinance {
	public String tRetMessage = "";
	public String tInOrg = null;
	public String tIssNo = null;
	public Iso8583.PacketHead thead = null;

	private TransCommInterface refTransComm = null;
	private TransPListener transPListener = null;
	private boolean reverse = false;

	public TransFinance(TransCommInterface refTransComm, TransPListener transPListener) {
		this.refTransComm = refTransComm;
		this.transPListener = transPListener;
	}

	/** @param reverse true 为冲正：0400，带原因码（39域），不送磁道和密码 */
	public TransFinance(TransCommInterface refTransComm, TransPListener transPListener, boolean reverse) {
		this(refTransComm, transPListener);
		this.reverse = reverse;
	}

	/**
	 * Skips null or empty values, so optional request fields are simply not set.
	 */
	private static void put(UnipayMsg msg, int field, String value) throws Exception {
		if (value != null && value.length() > 0) {
			msg.SetFieldFromString(field, value);
		}
	}

	public int TransCommit(String serverIP, String serverPort, FieldGroup request, FieldGroup response) {
		UnipayMsg refTrans = new UnipayMsg();
		UnipayMsg refTransRsp = new UnipayMsg();
		try {
			try {
				refTransComm.PreConnect(serverIP, Integer.parseInt(serverPort.trim()));
			} catch (Exception e) {
				// Returns -9 here, but the outer finally still calls FinishTrans.
				return -9;
			}
			refTrans.setTPDU("6000020000603100311003");
			refTrans.InitBitmap();
			refTrans.setMsgId(reverse ? "0400" : "0200");
			put(refTrans, 2, request.PrimaryAccountNumber);
			put(refTrans, 3, request.TransactionProcessingCode);
			put(refTrans, 4, request.AmountOfTransactions);
			put(refTrans, 11, request.SystemTraceAuditNumber);
			put(refTrans, 14, request.DateOfExpired);
			put(refTrans, 22, request.PointOfServiceEntryMode);
			put(refTrans, 23, request.CardSequenceNumber);
			refTrans.SetFieldFromString(25, "00");
			// A PIN block is sent only for non-reversals. Field 26 and fields 52/53 are added
			// together, keyed on PINData being non-null.
			if (!reverse && request.PINData != null) {
				refTrans.SetFieldFromString(26, "12");
			}
			if (!reverse) {
				put(refTrans, 35, request.Track2Data);
				put(refTrans, 36, request.Track3Data);
			}
			put(refTrans, 37, request.RetrievalReferenceNumber);
			put(refTrans, 38, request.AuthorizationIdentificationResponseCode);
			if (reverse) {
				put(refTrans, 39, request.ResponseCode);
			}
			put(refTrans, 41, request.CardAcceptorTerminalIdentification);
			put(refTrans, 42, request.CardAcceptorIdentificationCode);
			refTrans.SetFieldFromString(49, "156");
			if (!reverse && request.PINData != null) {
				refTrans.SetFieldFromBytes(52, StringUtil.hexStr2Bytes(request.PINData));
				refTrans.SetFieldFromString(53, "2600000000000000");
			}
			put(refTrans, 55, request.IntergratedCircuitCardSystemRelatedData);
			put(refTrans, 60, request.ReservedPrivate60);
			put(refTrans, 61, request.OriginalMessage);
			put(refTrans, 63, request.ReservedPrivate63);
			// Placeholder so the packed message ends with the MAC slot, which is overwritten
			// below.
			refTrans.SetFieldFromString(64, "00000000");

			byte[] isoInput = refTrans.Pack8583();
			// The MAC covers everything after the first 11 bytes except the last 8. For a 100-byte
			// packet it covers bytes 11 to 91 (length 81), and the first 8 bytes of the result are
			// copied into bytes 92 to 99.
			byte[] macval = transPListener.onCalcMac(isoInput, 11, isoInput.length - 11 - 8);
			System.arraycopy(macval, 0, isoInput, isoInput.length - 8, 8);
			byte[] isoOutput = refTransComm.CommitTrans(isoInput);
			refTransRsp.UnPack8583(isoOutput);
			thead = refTransRsp.getPacketHead();

			// The reply must be 0210 (0410 for a reversal) and must echo the request's fields 11,
			// 41 and 42. Those request values must be non-null, because a null one throws here and
			// ends as -3.
			if (!refTransRsp.getMsgId().equals(reverse ? "0410" : "0210")
					|| !request.SystemTraceAuditNumber.equals(refTransRsp.getFieldByString(11))
					|| !request.CardAcceptorTerminalIdentification.equals(refTransRsp.getFieldByString(41))
					|| !request.CardAcceptorIdentificationCode.equals(refTransRsp.getFieldByString(42))) {
				return -2;
			}
			response.ResponseCode = refTransRsp.getFieldByString(39);
			if (response.ResponseCode.equals("00")) {
				// The reply MAC is checked only on approval, over the same byte range as the
				// request. Field 64 must start with the hex of the first 8 computed bytes.
				byte[] mac = transPListener.onCalcMac(isoOutput, 11, isoOutput.length - 11 - 8);
				String macRsp = refTransRsp.getFieldByHexString(64);
				if (macRsp == null || !macRsp.startsWith(BytesImpl.Byte2HexString(mac, 0, 8))) {
					return -1;
				}
			} else {
				// Declined replies take their text from field 56, falling back to the library's
				// lookup by response code.
				tRetMessage = refTransRsp.getFieldByString(56);
				if (tRetMessage == null)
					tRetMessage = UnipayMsg.getErroInfoFromRetCode(response.ResponseCode);
			}
			response.LocalTimeOfTransaction = refTransRsp.getFieldByString(12);
			response.LocalDateOfTransaction = refTransRsp.getFieldByString(13);
			response.AcquiringInstitutionIdentificationCode = refTransRsp.getFieldByString(32);
			response.RetrievalReferenceNumber = refTransRsp.getFieldByString(37);
			response.AuthorizationIdentificationResponseCode = refTransRsp.getFieldByString(38);
			tInOrg = response.AcquiringInstitutionIdentificationCode;
			tIssNo = refTransRsp.getFieldByString(44);
		} catch (TransException e) {
			// Only a receive timeout maps to -4; every other TransException is treated as not sent
			// (-9).
			return e.faildType == TransException.RECV_TIMEOUT ? -4 : -9;
		} catch (Exception e) {
			e.printStackTrace();
			return -3;
		} finally {
			refTransComm.FinishTrans();
		}
		return 0;
	}
}
