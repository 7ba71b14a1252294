/*
 * Converts a reversal record between this transaction data bean and the Reversed transaction
 * object, in both directions.
 */
package cn.dortemex.merchant.garvetix.bean;

import cn.dortemex.merchant.garvetix.trans.Reversed;
import cn.dortemex.merchant.garvetix.trans.TransDataBase;
import cn.dortemex.merchant.garvetix.trans.TransInput;
import cn.dortemex.merchant.garvetix.trans.TransSend;

public class ReversedMode extends TransDataBase {

	public String transeDate = null;
	public String batchNo = null;
	public String authCode = null;
	public String rnn = null;
	int recordId;

	/**
	 * Builds a Reversed of this bean's transaction type and gives it a TransSend that dataCopy
	 * fills from this bean.
	 */
	public Reversed convertToReversed() {
		Reversed r = new Reversed(transType);
		TransSend s = new TransSend();
		s.dataCopy(this);
		r.sendData = s;
		return r;
	}

	public void saveXml() {
	}

	public void deleteXml() {
	}

	public static ReversedMode loadXml() {
		return null;
	}

	public static ReversedMode convertFrom(Reversed r) {
		ReversedMode rm = new ReversedMode();
		TransInput si = r.inputData;
		rm.amount = si.amount;
		rm.entryMode = si.entryMode;
		rm.expDate = si.expDate;
		rm.pan = si.pan;
		rm.status = si.status;
		rm.tip = si.tip;
		rm.traceNo = si.traceNo;
		rm.transType = si.transType;
		// The reference number comes from the input's orgRnn; transeDate, batchNo and authCode are
		// not set.
		rm.rnn = si.orgRnn;
		return rm;
	}
}
