package com.ixvazo.mpossdk.exception;

/** Stand-in for the mPOS SDK's error: a two-digit code ("02" bad parameter, "04" no data, "06" not connected or no record). */
public class SDKException extends Exception {

	private final String errCode;

	public SDKException(String errCode) {
		super("SDK error " + errCode);
		this.errCode = errCode;
	}

	public String getErrCode() {
		return errCode;
	}
}
