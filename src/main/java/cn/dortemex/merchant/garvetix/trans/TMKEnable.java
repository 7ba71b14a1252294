package cn.dortemex.merchant.garvetix.trans;

/**
 * 主密钥启用
 */
public class TMKEnable extends Trans8583 {
	public TMKEnable() {
		super(Trans8583.MyTransType.TRANS_TMK_ENABLE);
	}
}
