package android.witsi.arqII;

/** Stand-in for the reader SDK's EMV transaction parameters. */
public class EmvParam {

	public enum TransType { EMV_TRANS_CASH, EMV_TRANS_INQUIRY, EMV_TRANS_GOODS, EMV_TRANS_TRANFER }

	public enum TransMode { TRAN_MODE_ICC, TRAN_MODE_RF }

	public enum RfTransId { ONLY_PBOC }

	public enum TransReqAmt { EMV_TRANS_REQAMT_BFTRANS }

	public enum TransEmvSeq { EMV_PROC_TO_READAPPDATA, EMV_PROC_CONTINUE }

	public enum TransOnlineResult { EMV_TRANS_ONLINEFAIL, EMV_TRANS_ONLINESUCC_ACCEPT }

	TransMode transMode;
	TransType transType;
	TransOnlineResult onlineResult;
	double cash;

	public void setTransMode(TransMode mode) {
		transMode = mode;
	}

	public void setRfTransId(RfTransId id) {
	}

	public void setCash(double cash) {
		this.cash = cash;
	}

	public void setTransReqAmt(TransReqAmt reqAmt) {
	}

	public void setTransType(TransType type) {
		transType = type;
	}

	public void setPinAlgorithm(int algorithm) {
	}

	public void setForceOnline(boolean force) {
	}

	public void setTransEmvSeq(TransEmvSeq seq) {
	}

	public void setAccounSel(boolean select) {
	}

	public void setAuthRespCode(byte[] code, int offset) {
	}

	public void setTransOnlineResult(TransOnlineResult result) {
		onlineResult = result;
	}

	public void setRecvField55(byte[] data, int offset, int length) {
	}
}
