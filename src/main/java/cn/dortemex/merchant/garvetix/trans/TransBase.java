package cn.dortemex.merchant.garvetix.trans;

/**
 * 交易结果
 */
public class TransBase {

	public enum EnumTransResult {
		TRANS_RESULT_SUCCESS,
		TRANS_RESULT_CONNECT_TIMEOUT,
		TRANS_RESULT_RECV_TIMEOUT,
		TRANS_RESULT_MAC_DES_ERROR,
		TRANS_RESULT_MAX,
		TRANS_RESULT_OTHER,
		TRANS_RESULT_MERCH
	}
}
