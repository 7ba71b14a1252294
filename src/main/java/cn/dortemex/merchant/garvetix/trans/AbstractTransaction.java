package cn.dortemex.merchant.garvetix.trans;

/**
 * HTTP交易：开始后通过TransferPayResponse回报结果
 */
public abstract class AbstractTransaction {

	public interface TransferPayResponse {
		void transFailed(String httpCode, String error);

		void transComplete();
	}

	protected TransferPayResponse transferPayResponse;

	public void setTransferPayResponse(TransferPayResponse transferPayResponse) {
		this.transferPayResponse = transferPayResponse;
	}

	public abstract void transStart();
}
