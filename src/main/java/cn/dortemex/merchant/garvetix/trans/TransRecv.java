package cn.dortemex.merchant.garvetix.trans;

/**
 * 应答报文的数据
 */
public class TransRecv {
	public String rspCode;
	public String balance;
	public String date;
	public String time;
	public String rnn;
	public String authCode;
	public String settleDate;
	public String bankInfo;
	public String zipCode;
	public String merchName;
	public String text;
	public String expDate;
	public String track2;
	public String track3;

	public String getText() {
		return text;
	}
}
