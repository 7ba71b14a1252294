/*
 * Sends a 0620 notification that carries a card transaction's details and a MAC, then verifies the
 * reply's MAC and contents. The request MAC and the reply check both come from
 * transPListener.onCalcMac over the same slice of the packed bytes. Unlike the other transactions
 * here, exceptions from parsing, communication and the SDK are not caught but propagate to the
 * caller. Only validation failures come back as negative return codes.
 */
package com.garvetix.zhanggui.trans;

import com.melvodor.pay.posp.Iso8583Exception;
import com.melvodor.pay.posp.UnipayMsg;
import com.ixvazo.mpossdk.exception.SDKException;
import com.garvetix.zhanggui.po.FieldGroup;
import com.melvodor.pay.utils.BytesImpl;

import java.io.UnsupportedEncodingException;

/**
 * 银商后台通知　
 */
public class TransNoticeResult {
	/**
	 * Set only when the response code is not "00": the text of field 56, or the text UnipayMsg
	 * derives from the code when field 56 is absent.
	 */
	public String          tMessage = null;  

	private TransCommInterface  refTransComm = null;
	private TransPListener       transPListener = null;

 public TransNoticeResult(TransCommInterface refTransComm,  TransPListener transPListener){
	this.refTransComm = refTransComm;
	this.transPListener = transPListener;
}
	/**
	 * 
	 * @param serverIP
	 * @param serverPort
	 * @param requestFieldGroup
	 * @param responseFieldGroup
	 * @throws UnsupportedEncodingException
	 * @throws TransException
	 * @throws Iso8583Exception
	 * @throws SDKException
	 * @return int
	 */
	public int TransCommit(String serverIP, String serverPort, 
			          FieldGroup requestFieldGroup, FieldGroup responseFieldGroup) 
			        		  throws UnsupportedEncodingException, TransException, Iso8583Exception, SDKException
	{
		UnipayMsg refTrans = new UnipayMsg();
		UnipayMsg refTransRsp = new UnipayMsg();
		String portstr = serverPort.trim();
		int     port = Integer.parseInt(portstr);
		refTransComm.PreConnect(serverIP,port);
		/// 打包8583
		refTrans.setTPDU("6004500000603100310100");
		refTrans.InitBitmap();
		refTrans.setMsgId("0620");
                
		/// 交易流水等信息
		if ( requestFieldGroup.PrimaryAccountNumber != null )
		{
			refTrans.SetFieldFromString(2, requestFieldGroup.PrimaryAccountNumber);
		}
		refTrans.SetFieldFromString(3,requestFieldGroup.TransactionProcessingCode);
		if ( requestFieldGroup.AmountOfTransactions != null )
		{
			refTrans.SetFieldFromString(4, requestFieldGroup.AmountOfTransactions);
		}
		refTrans.SetFieldFromString(11, requestFieldGroup.SystemTraceAuditNumber);
		refTrans.SetFieldFromString(22, requestFieldGroup.PointOfServiceEntryMode);
		if ( requestFieldGroup.CardSequenceNumber != null )
		{
			refTrans.SetFieldFromString(23, requestFieldGroup.CardSequenceNumber);
		}
		refTrans.SetFieldFromString(32, requestFieldGroup.AcquiringInstitutionIdentificationCode);
		refTrans.SetFieldFromString(37, requestFieldGroup.RetrievalReferenceNumber);
		if ( requestFieldGroup.AuthorizationIdentificationResponseCode != null )
		{
			refTrans.SetFieldFromString(38, requestFieldGroup.AuthorizationIdentificationResponseCode);
		}

		/// 终端号／商户号等
		refTrans.SetFieldFromString(41,requestFieldGroup.CardAcceptorTerminalIdentification);///终端号
		refTrans.SetFieldFromString(42,requestFieldGroup.CardAcceptorIdentificationCode);///商户号 
		/// 交易货币

		refTrans.SetFieldFromString(49, "156");
		if ( requestFieldGroup.IntergratedCircuitCardSystemRelatedData != null )
		{
			refTrans.SetFieldFromString(55, requestFieldGroup.IntergratedCircuitCardSystemRelatedData);
		}
		
		/// 新增域 60  61
		refTrans.SetFieldFromString(60, requestFieldGroup.ReservedPrivate60);
		refTrans.SetFieldFromString(61, requestFieldGroup.OriginalMessage);

		// Eight-character placeholder that makes field 64 part of the packed message. The last 8
		// bytes are overwritten with the real MAC after packing.
		refTrans.SetFieldFromString(64, "00000000");
 
		byte[] isoInput = refTrans.Pack8583();
		// The MAC input leaves out the first 11 bytes and the final 8. For a 120-byte packed
		// message it is bytes 11 through 111, 101 bytes long.
		byte[] Macdat = new byte[isoInput.length-11-8];
		
		System.arraycopy(isoInput, 11, Macdat, 0, Macdat.length); 
		
		byte[] macval = transPListener.onCalcMac(Macdat, 0, Macdat.length);
		// The first 8 bytes of the computed MAC replace the last 8 bytes of the message, the field
		// 64 placeholder, before it is sent.
		System.arraycopy(macval, 0, isoInput, isoInput.length-8, 8);
		BytesImpl.DebugHex("Trans MAC:", macval);
		byte[] isoOutput = refTransComm.CommitTrans(isoInput);
		
		// The reply MAC is recomputed from the raw reply bytes over the same slice, before
		// unpacking.
		Macdat = new byte[isoOutput.length-11-8];
		System.arraycopy(isoOutput, 11, Macdat, 0, Macdat.length); 
		macval = transPListener.onCalcMac(Macdat, 0, Macdat.length);
		BytesImpl.DebugHex("应答MAC", macval);

		/// 解包8583
		refTransRsp.UnPack8583(isoOutput);

		String macRsp = refTransRsp.getFieldByHexString(64);
		String macCheck = BytesImpl.Byte2HexString(macval, 0, macval.length);
		// The hex of the server's field 64 must begin with the hex of the computed MAC. A missing
		// field 64 passes here and is rejected below only when the response code is "00".
		if( macRsp!=null && !macRsp.startsWith(macCheck)){
			System.out.println("MAC错");
			return -9;
		}
		//获取应答码
		responseFieldGroup.ResponseCode = refTransRsp.getFieldByString(39);///应答响应码
		// On "00" the reply must carry a MAC. It must then pass the message type (-21), trace
		// number (-22), terminal (-23) and merchant (-24) checks before its date, time,
		// institution, reference number and field 55 are copied back.
		if(responseFieldGroup.ResponseCode.equals("00")){
		if ( macRsp == null )
		{
			System.out.println("MAC错");
			return -9;
		}
		//报文类型检查
		if ( !refTransRsp.getMsgId().equals("0630") )
		{
			return -21;
		}

		/// 交易序列
		if ( !refTransRsp.getFieldByString(11).equals(requestFieldGroup.SystemTraceAuditNumber) )
		{
			return -22;
		}

		/// 终端号和商户号
		if ( !refTransRsp.getFieldByString(41).equals(requestFieldGroup.CardAcceptorTerminalIdentification) )
		{
			return -23;
		}
		if ( !refTransRsp.getFieldByString(42).equals(requestFieldGroup.CardAcceptorIdentificationCode) )
		{
			return -24;
		}

		
	
		responseFieldGroup.LocalDateOfTransaction = refTransRsp.getFieldByString(13);
		responseFieldGroup.LocalTimeOfTransaction = refTransRsp.getFieldByString(12);
		responseFieldGroup.AcquiringInstitutionIdentificationCode = refTransRsp.getFieldByString(32);
		responseFieldGroup.RetrievalReferenceNumber = refTransRsp.getFieldByString(37);
		responseFieldGroup.IntergratedCircuitCardSystemRelatedData = refTransRsp.getFieldByString(55);
		}
		else {
			tMessage = refTransRsp.getFieldByString(56);
			if(tMessage == null)
				tMessage = UnipayMsg.getErroInfoFromRetCode(responseFieldGroup.ResponseCode);
			}
		// A rejected notice also returns 0. Callers tell it apart by
		// responseFieldGroup.ResponseCode and tMessage.
		return 0 ;
	}

}
