package com.ixvazo.mpossdk.model;

/** Stand-in for the mPOS SDK's terminal records kept on the reader. */
public class TerminalParams {

	private String merchantName;
	private String merchantNO;
	private String terminalNO;
	private String serialNO;
	private String bathcNO;
	private String customParam;


	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMerchantNO() {
		return merchantNO;
	}

	public void setMerchantNO(String merchantNO) {
		this.merchantNO = merchantNO;
	}

	public String getTerminalNO() {
		return terminalNO;
	}

	public void setTerminalNO(String terminalNO) {
		this.terminalNO = terminalNO;
	}

	public String getSerialNO() {
		return serialNO;
	}

	public void setSerialNO(String serialNO) {
		this.serialNO = serialNO;
	}

	public String getBathcNO() {
		return bathcNO;
	}

	public void setBathcNO(String bathcNO) {
		this.bathcNO = bathcNO;
	}

	public String getCustomParam() {
		return customParam;
	}

	public void setCustomParam(String customParam) {
		this.customParam = customParam;
	}
}
