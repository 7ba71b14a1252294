/*
 * Performs the sign-in exchange. A 0800 request with trace number, condition mode, terminal,
 * merchant, field 60 and optional field 63 is sent, and the 0810 reply must echo the request's
 * terminal and merchant. The reply is then unpacked into the public t* fields and Field63: trace,
 * batch number, response code, date, time, acquiring institution and reference number. Only when
 * the code is "00" are the raw bytes of field 62 stored in tKeyInfo.
 */
package com.garvetix.zhanggui.trans;

import android.util.Log;

import com.melvodor.pay.posp.UnipayMsg;
import com.garvetix.zhanggui.po.FieldGroup;
import com.garvetix.zhanggui.utils.StringUtil;

public class TransLogin {
	public String          TraceNo = "";
	public String          TermId = "";
	public String          MerchId = "";
	public String          Field60 = "";
	public String          Field63 = "";

	public String          tBatchNo = "";
	public String          tData = "";
	public String          tTime = "";
	public String          tPOSPCenter = "";
	public String          tRefNo = "";
	public String          tRetCode = "";
	public String          tRetMessage = "";
	public String          tTraceNo = "";
	/**
	 * Raw bytes of reply field 62, set only when the response code is "00". A rejected sign-in
	 * leaves any earlier value in place.
	 */
	public byte[]          tKeyInfo = null;
	
	private TransCommInterface  refTransComm = null;
	private TransPListener       transPListener = null;

 public TransLogin(TransCommInterface refTransComm,  TransPListener transPListener){
	this.refTransComm = refTransComm;
	this.transPListener = transPListener;
	
}

 /**
  * 
  * @param serverIP
  * @param serverPort
  * @param requestFieldGroup
  * @return int
  */
	public int TransCommit(String serverIP, String serverPort, 
			               FieldGroup requestFieldGroup)
		 {
		UnipayMsg refTrans = new UnipayMsg();
		UnipayMsg refTransRsp = new UnipayMsg();

		try {
			String portstr = serverPort.trim();
			int     port = Integer.parseInt(portstr);
			refTransComm.PreConnect(serverIP,port);
		
			/// 打包8583
			refTrans.setTPDU("6000020000613100310100");
			refTrans.InitBitmap();
		    /// 这是消息类型
			refTrans.setMsgId("0800");
			refTrans.SetFieldFromString(11, requestFieldGroup.SystemTraceAuditNumber);
			refTrans.SetFieldFromString(25, requestFieldGroup.PointOfServiceConditionMode);

			/// 终端号／商户号
			refTrans.SetFieldFromString(41,requestFieldGroup.CardAcceptorTerminalIdentification);
			refTrans.SetFieldFromString(42,requestFieldGroup.CardAcceptorIdentificationCode);
			refTrans.SetFieldFromString(60, requestFieldGroup.ReservedPrivate60);
			if ( requestFieldGroup.ReservedPrivate63 != null )
			{
				refTrans.SetFieldFromString(63, requestFieldGroup.ReservedPrivate63);
			}

			byte[] isoInput = refTrans.Pack8583();
			byte[] isoOutput = refTransComm.CommitTrans(isoInput);
			System.out.println("isoOutput:"+StringUtil.byte2HexStr(isoOutput));
		             refTransRsp.UnPack8583(isoOutput);

			/// 检查应答报文类型
			if ( !refTransRsp.getMsgId().equals("0810") )
			{
				return -2;
			}
			/// 检查终端和商户
			if ( !refTransRsp.getFieldByString(41).equals(requestFieldGroup.CardAcceptorTerminalIdentification) )
			{
				return -4;
			}
			if ( !refTransRsp.getFieldByString(42).equals(requestFieldGroup.CardAcceptorIdentificationCode) )
			{
				return -5;
			}
			// Trace number and batch are read before the response code is checked, so they are set
			// even on a rejected sign-in.
			tTraceNo = refTransRsp.getFieldByString(11);

		    /// 批次号取自60域
			tBatchNo = refTransRsp.getFieldByString(60).substring(2, 8); 
			System.out.println("tBatchNo:"+tBatchNo);
			tRetCode = refTransRsp.getFieldByString(39);///应答响应码
			if ( tRetCode.equals("00") )
			{

				tKeyInfo = refTransRsp.getFieldByBytes(62);
				
			}else{
				tRetMessage = refTransRsp.getFieldByString(56);
				if(tRetMessage == null)
					tRetMessage = UnipayMsg.getErroInfoFromRetCode(tRetCode);
			}

		
			// Date (13), time (12), acquiring institution (32) and reference number (37) are
			// copied for any response code.
			tData = refTransRsp.getFieldByString(13);
			tTime = refTransRsp.getFieldByString(12);
			tPOSPCenter = refTransRsp.getFieldByString(32);
			tRefNo = refTransRsp.getFieldByString(37);
			Log.d("TransLogin", "63:"+ refTransRsp.getFieldByString(63));
			Field63 = refTransRsp.getFieldByString(63);

		} catch (TransException e) {
			if (e.faildType == TransException.FAILD_COMM ) {
				return -1;
			}
			else {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			refTransComm.FinishTrans();
		}
		// Returns 0 when the exchange completed, -2 for a wrong message type, -4 or -5 for a
		// terminal or merchant mismatch, and -1 for any exception.
		return 0;
	}
	
}
