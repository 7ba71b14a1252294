package cn.dortemex.merchant.garvetix.trans;

/**
 * 交易数据：金额为12位数字，日期为YYMM
 */
public class TransDataBase {
	public String amount;
	public String entryMode;
	public String expDate;
	public String pan;
	public String status;
	public String traceNo;
	public double tip;
	public Trans8583.MyTransType transType;
}
