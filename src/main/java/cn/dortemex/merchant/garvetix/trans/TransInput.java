package cn.dortemex.merchant.garvetix.trans;

/**
 * 刷卡器读到的输入数据
 */
public class TransInput extends TransDataBase {
	public String orgRnn;
	public String psam;
	public String panSer;
	public String pin;
	public String IccData;
	public boolean pinFlag;
}
