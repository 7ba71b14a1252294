/*
 * Runs one parameter-download exchange with a host and reports whether the reply can be trusted.
 * TransCommit connects through the shared TransCommInterface and builds a "0820" message from the
 * request FieldGroup. It packs and sends that message, unpacks the reply and checks its message
 * id, terminal field and merchant field. It then copies the response code and field 62 into the
 * result group. Every path, including early returns and exceptions, ends with FinishTrans on the
 * communicator.
 */
package com.garvetix.zhanggui.trans;

import com.melvodor.pay.posp.UnipayMsg;
import com.garvetix.zhanggui.po.FieldGroup;

public class TransQueryParams {
	private TransCommInterface refTransComm = null;
	private TransPListener transPListener = null;// 没有用到
	/**
	 * Set only when the host response code is not "00". It is never cleared on success, so text
	 * from an earlier failed call stays readable after a later successful one.
	 */
	public String tRetMessage;// 交易返回失败原因

	public TransQueryParams(TransCommInterface obj, TransPListener objplistener) {
		refTransComm = obj;
		transPListener = objplistener;
	}

	/**
	 * 返回码描述：<br>
	 * 0 交易执行成功<br>
	 * -1 与EDC通讯出错<br>
	 * -2 返回异常的数据<br>
	 * -4 终端号校验出错<br>
	 * -5 商户号校验出错<br>
	 * 
	 * @param serverIP
	 *            [in]:服务器IP地址<br>
	 * @param serverPort
	 *            [in]:服务器端口<br>
	 * @param requestFieldGroup
	 *            [in]:请求交易数据域，参考请求交易数据域定义<br>
	 * @param resultGroup
	 *            [out]:交易结果，参考交易结果定义<br>
	 * @return 返回交易结果，0 交易执行成功，非 0 失败<br>
	 */
	public int TransCommit(String serverIP, String serverPort,
			FieldGroup requestFieldGroup, FieldGroup resultGroup) {
		int transResult = 0;
		UnipayMsg refTrans = new UnipayMsg();
		UnipayMsg refTransRsp = new UnipayMsg();

		try {
			// A null port throws here, and a non-numeric port makes parseInt throw. Both land in
			// the generic catch and return -1, and FinishTrans still runs even though PreConnect
			// was never reached.
			serverPort = serverPort.trim();

			// 获取端口，转换成整型
			int port = Integer.parseInt(serverPort);
			// 连接服务器
			refTransComm.PreConnect(serverIP, port);

			String tpdu = "6000020000613100310100";
			// 交易头
			refTrans.setTPDU(tpdu);
			// 初始化Bitmap
			refTrans.InitBitmap();
			// 交易类型
			refTrans.setMsgId("0820");
			// 服务点条件
			if (requestFieldGroup.PointOfServiceConditionMode != null)
				refTrans.SetFieldFromString(25,
						requestFieldGroup.PointOfServiceConditionMode);
			// 终端号
			refTrans.SetFieldFromString(41,
					requestFieldGroup.CardAcceptorTerminalIdentification);
			// 商户
			refTrans.SetFieldFromString(42,
					requestFieldGroup.CardAcceptorIdentificationCode);
			// 预留字段
			refTrans.SetFieldFromString(60,
					requestFieldGroup.ReservedPrivate60);
			// 预留字段
			if( requestFieldGroup.ReservedPrivate62!=null)
			refTrans.SetFieldFromString(62,
					requestFieldGroup.ReservedPrivate62);

			// 打包参数下载报文
			byte[] senddat = refTrans.Pack8583();

			// 发送信息
			byte[] rspBuf = refTransComm.CommitTrans(senddat);

			// 解析返回信息
			refTransRsp.UnPack8583(rspBuf);

			// 参数下载返回信息
			if (!refTransRsp.getMsgId().equals("0830"))// 判断信息ID，避免接收错误
				return -2;

			// 商户号，终端号两个值必须相等，避免接收错误
			if (!refTransRsp.getFieldByString(41).equals(
					requestFieldGroup.CardAcceptorTerminalIdentification))
				return -4;
			if (!refTransRsp.getFieldByString(42).equals(
					requestFieldGroup.CardAcceptorIdentificationCode))
				return -5;

			resultGroup.ResponseCode = refTransRsp.getFieldByString(39);
			if (!resultGroup.ResponseCode.equals("00")) {
				tRetMessage = refTransRsp.getFieldByString(56);// 获取返回信息
				if (tRetMessage == null)
					tRetMessage = UnipayMsg
							.getErroInfoFromRetCode(resultGroup.ResponseCode);// 根据错误码在描述
			}

			resultGroup.ReservedPrivate62 = refTransRsp.getFieldByHexString(62);
			// Returns 0 once the reply passes the message id, terminal and merchant checks, even
			// when ResponseCode is not "00". Callers must inspect resultGroup.ResponseCode and
			// tRetMessage themselves.
			transResult = 0;
		} catch (TransException te) {
			if (te.faildType == 1) {
				transResult = -1;
			} else {
				// 操作错误
				transResult = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			transResult = -1;
		} finally {
			this.refTransComm.FinishTrans();
		}
		return transResult;
	}
}
