/*
 * Flattens a finished Trans8583 exchange into one result bean that takes fields from both the
 * response data and the request input. Response fields are copied as they are, except the auth
 * code and reference number, which are decoded from hex strings into text. The batch number comes
 * from the shared SettingModel when the call runs, and the amount is formatted for payment
 * display.
 */
package cn.dortemex.merchant.garvetix.bean;

import cn.dortemex.merchant.garvetix.mpos.TOOL;
import cn.dortemex.merchant.garvetix.trans.SettingModel;
import cn.dortemex.merchant.garvetix.trans.Trans8583;

public class TransResult {
	public String panSer = null;
	public String respCode = null;
	public String balance = null;
	public String date = null;
	public String time = null;
	public String rnn = null;
	public String authCode = null;
	public String settleDate = null;
	public String bankInfo = null;
	public String zipCode = null;
	public String merchName = null;
	public String text = null;

	public String bacthNo;
	public String traceNo;
	public Trans8583.MyTransType transType;
	public String pan;
	public String expDate;
	public String amount;
	public double tip;
	protected String psam = null;

	public static TransResult convertFrom(Trans8583 t) {
		TransResult result = new TransResult();
		result.respCode = t.rspData.rspCode;
		result.balance = t.rspData.balance;
		result.date = t.rspData.date;
		result.time = t.rspData.time;
		result.rnn = t.rspData.rnn;
		// auth code and reference number arrive hex-encoded
		if (t.rspData.authCode != null)
			result.authCode = new String(TOOL.hexStr2HexByte(t.rspData.authCode));
		// Overwrites the raw rnn copied above with its decoded form; a null rnn stays null from
		// that first copy.
		if (t.rspData.rnn != null)
			result.rnn = new String(TOOL.hexStr2HexByte(t.rspData.rnn));
		result.settleDate = t.rspData.settleDate;
		result.bankInfo = t.rspData.bankInfo;
		result.zipCode = t.rspData.zipCode;
		result.merchName = t.rspData.merchName;
		result.text = t.rspData.text;

		result.psam = t.inputData.psam;
		result.transType = t.inputData.transType;
		result.traceNo = t.inputData.traceNo;
		// Read from current settings rather than the transaction, so it reflects the batch at
		// conversion time.
		result.bacthNo = SettingModel.getSettingModel().getBatchNo();
		result.pan = t.inputData.pan;

		result.expDate = t.inputData.expDate;
		result.tip = t.inputData.tip;

		// A null amount stays null instead of going to formatPayMoney.
		if (t.inputData.amount != null)
			result.amount = TOOL.formatPayMoney(t.inputData.amount);
		result.panSer = t.inputData.panSer;
		return result;
	}

}
