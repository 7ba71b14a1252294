package cn.dortemex.merchant.garvetix.trans;

/**
 * 发送报文的数据
 */
public class TransSend extends TransDataBase {
	public String track2 = "";
	public String track3 = "";
	public String authCode;
	public String batchNo;
	public String orgTraceNo;
	public String orgDatetime;

	public void dataCopy(TransDataBase data) {
		amount = data.amount;
		entryMode = data.entryMode;
		expDate = data.expDate;
		pan = data.pan;
		status = data.status;
		traceNo = data.traceNo;
		tip = data.tip;
		transType = data.transType;
	}
}
