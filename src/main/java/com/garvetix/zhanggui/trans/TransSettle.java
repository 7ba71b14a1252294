/*
 * Runs a "0500" settlement exchange with a host and extracts the batch number and reply details.
 * TransCommit connects through the shared TransCommInterface, then packs and sends the request. It
 * checks the reply in a fixed order: message id (-2), terminal (-4), merchant (-5), then response
 * code (-3). Only a reply that passes all four fills the response group and tBatchNo. FinishTrans
 * runs on every exit.
 */
package com.garvetix.zhanggui.trans;

import com.melvodor.pay.posp.UnipayMsg;
import com.garvetix.zhanggui.po.FieldGroup;
import com.garvetix.zhanggui.utils.DateUitl;

public class TransSettle {
	/**
	 * Starts empty and is overwritten only when the host rejects a settlement. It keeps the last
	 * rejection text across later successful calls.
	 */
	public String tRetMessage = "";
	private TransCommInterface refTransComm = null;
	/**
	 * Null until a settlement succeeds. After that it keeps its value when a later call fails
	 * before field 60 is read.
	 */
	public String tBatchNo = null;// 批次号

	private TransPListener transPListener = null;// 没有用到

	public TransSettle(TransCommInterface obj, TransPListener objplistener) {
		refTransComm = obj;
		transPListener = objplistener;
	}

	/**
	 * 结算<br>
	 * 应答码描述：<br>
	 * 0 成功 <br>
	 * -1 通信错误<br>
	 * -2 应答报文格式错误<br>
	 * -3 主机拒绝（应答码非00，原因见 tRetMessage）<br>
	 * -4 终端号错误<br>
	 * -5 商户号错误<br>
	 * 
	 * @param serverIP
	 *            [in]:服务器IP地址<br>
	 * @param serverPort
	 *            [in]:服务器端口<br>
	 * @param request
	 *            [in]:请求交易数据域，参考请求交易数据域定义
	 *            <p>
	 * @param response
	 *            [out]:交易结果，参考交易结果定义
	 * @return 返回交易结果，0 交易执行成功，非 0 失败<br>
	 */
	public int TransCommit(String serverIP, String serverPort,
			FieldGroup request, FieldGroup response) {
		// Success here means the message id, terminal and merchant matched and field 39 is "00".
		int ret = 0;
		UnipayMsg refTrans = new UnipayMsg();
		UnipayMsg refTransRsp = new UnipayMsg();

		try {
			// A null or non-numeric port throws here and ends in the generic catch with -1.
			// FinishTrans still runs.
			serverPort = serverPort.trim();

			// 获取端口，转换成整型
			int port = Integer.parseInt(serverPort);
			// 连接服务器
			refTransComm.PreConnect(serverIP, port);

			String tpdu = "6004500000603100310100";

			refTrans.setTPDU(tpdu);// 交易头
			refTrans.InitBitmap();// 初始化Bitmap

			refTrans.setMsgId("0500");// 交易类型
			refTrans.SetFieldFromString(11, request.SystemTraceAuditNumber);// 系统跟踪号
			refTrans.SetFieldFromString(41,
					request.CardAcceptorTerminalIdentification);// 商户终端号
			refTrans.SetFieldFromString(42,
					request.CardAcceptorIdentificationCode);// 商户号;
			refTrans.SetFieldFromString(48, request.AdditionalDataPrivate);// 自定义域
			refTrans.SetFieldFromString(49, "156");// 交易货币代码

			refTrans.SetFieldFromString(60, request.ReservedPrivate60);// 自定义域
			refTrans.SetFieldFromString(63, request.ReservedPrivate63);// 自定义域

			byte[] senddat = refTrans.Pack8583();
			byte[] rspBuf = refTransComm.CommitTrans(senddat);
			refTransRsp.UnPack8583(rspBuf);

			if (!refTransRsp.getMsgId().equals("0510"))
				return -2;

			if (!refTransRsp.getFieldByString(41).equals(
					request.CardAcceptorTerminalIdentification))
				return -4;
			if (!refTransRsp.getFieldByString(42).equals(
					request.CardAcceptorIdentificationCode))
				return -5;
			if (!"00".equals(refTransRsp.getFieldByString(39))) {
				tRetMessage = UnipayMsg.getErroInfoFromRetCode(refTransRsp.getFieldByString(39));
				return -3;
			}

			response.SystemTraceAuditNumber = refTransRsp.getFieldByString(11);// 系统跟踪号
			// Takes characters 2 to 7 of field 60; for example, "22000123000" yields "000123". A
			// field shorter than 8 characters throws, and the generic catch returns -1 even though
			// response field 11 has already been set.
			tBatchNo = refTransRsp.getFieldByString(60).substring(2, 8);// 批次号
			System.out.println("tBatchNo:" + tBatchNo);
			response.LocalTimeOfTransaction = refTransRsp
					.getFieldByString(12);// 本地交易时间
			response.LocalDateOfTransaction = DateUitl
					.formatDateYYYYMMDD(refTransRsp.getFieldByString(13)); // 本地交易日期
			response.AcquiringInstitutionIdentificationCode = refTransRsp
					.getFieldByString(32); // 受理机构标识码
			response.RetrievalReferenceNumber = refTransRsp.getFieldByString(37);// 检索参考号
			response.AdditionalDataPrivate = refTransRsp.getFieldByString(48);// 附加数据
		} catch (TransException te) {
			if (te.faildType == 1) {
				ret = -1;
			} else {
				// 操作错误
				ret = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		} finally {
			this.refTransComm.FinishTrans();
		}
		return ret;
	}

}
