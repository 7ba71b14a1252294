/*
 * Runs a parameter-download exchange. TransCommit connects through the shared TransCommInterface,
 * builds a 0800 ISO 8583 request from the caller's FieldGroup and sends it. It then checks that
 * the reply is a 0810 for the same terminal and merchant. The response code and the hex of reply
 * field 62 are written into the caller's result group, and any rejection text goes into
 * tRetMessage.
 */
package com.garvetix.zhanggui.trans;

import com.melvodor.pay.posp.UnipayMsg;
import com.garvetix.zhanggui.po.FieldGroup;

/**
 * 参数下载
**/
public class TransDownParams {
	
	/**
	 * Set only when the response code is not "00": the text of field 56 if the reply carries it,
	 * otherwise the text UnipayMsg.getErroInfoFromRetCode gives for the code.
	 */
	public String          tRetMessage = "";
	
	private TransCommInterface  refTransComm = null;
	private TransPListener       transPListener = null;
	
 public TransDownParams(TransCommInterface refTransComm,  TransPListener transPListener){
	this.refTransComm = refTransComm;
	this.transPListener = transPListener;
	
}
	/**
	 * 
	 * @param serverIP
	 * @param serverPort
	 * @param requestFieldGroup
	 * @param resultGroup
	 * @return int
	 */
	public int TransCommit(String serverIP, String serverPort, 
			          FieldGroup requestFieldGroup, FieldGroup resultGroup) 
		    {
		UnipayMsg refTrans = new UnipayMsg();
		UnipayMsg refTransRsp = new UnipayMsg();

		try {
			String portstr = serverPort.trim();
			// A null, blank or non-numeric port throws here, before any connection, and the
			// generic catch turns that into -1.
			int     port = Integer.parseInt(portstr);
			refTransComm.PreConnect(serverIP,port);
		
			/// 打包8583
			refTrans.setTPDU("6000020000613100310100");
			refTrans.InitBitmap();
		    /// 这是消息类型
			refTrans.setMsgId("0800");
			
		
			/// 这是交易信息
			if ( requestFieldGroup.PointOfServiceConditionMode != null )
			{
				refTrans.SetFieldFromString(25, requestFieldGroup.PointOfServiceConditionMode);
			}
		
			/// 终端号／商户号等
			refTrans.SetFieldFromString(41,requestFieldGroup.CardAcceptorTerminalIdentification);///终端号
			refTrans.SetFieldFromString(42,requestFieldGroup.CardAcceptorIdentificationCode);///商户号 
			refTrans.SetFieldFromString(60, requestFieldGroup.ReservedPrivate60);
			if ( requestFieldGroup.ReservedPrivate62 != null )
			{
				refTrans.SetFieldFromHexString(62, requestFieldGroup.ReservedPrivate62);
			}
			byte[] isoInput = refTrans.Pack8583();
			
			// 发送交易并接收应答
			byte[] isoOutput = refTransComm.CommitTrans(isoInput);
		
			/// 解包8583
			refTransRsp.UnPack8583(isoOutput);

			/// 检查应答报文类型
			if ( !refTransRsp.getMsgId().equals("0810") )
			{
				return -2;
			}
			/// 检查终端号和商户号，确认是做应答给当前终端
			if ( !refTransRsp.getFieldByString(41).equals(requestFieldGroup.CardAcceptorTerminalIdentification) )
			{
				return -4;
			}
			if ( !refTransRsp.getFieldByString(42).equals(requestFieldGroup.CardAcceptorIdentificationCode) )
			{
				return -5;
			}
			 
			resultGroup.ResponseCode = refTransRsp.getFieldByString(39);///应答响应码
			
			// A non-"00" code still ends with return 0, so callers must read
			// resultGroup.ResponseCode to tell acceptance from rejection.
			if ( !resultGroup.ResponseCode.equals("00") ){
				tRetMessage = refTransRsp.getFieldByString(56);
				if(tRetMessage == null)
					tRetMessage = UnipayMsg.getErroInfoFromRetCode(resultGroup.ResponseCode);
				}
		
	
		    // Field 62 is copied for every response code, not only on "00".
		    resultGroup.ReservedPrivate62 = refTransRsp.getFieldByHexString(62);
		
			
				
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
			// Runs on every exit, including the early -2, -4 and -5 returns and both catch paths,
			// so FinishTrans is called whether or not PreConnect succeeded.
			refTransComm.FinishTrans();
		}
		return 0;
	}
}
