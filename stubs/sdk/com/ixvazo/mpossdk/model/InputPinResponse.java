package com.ixvazo.mpossdk.model;

/** Stand-in for the mPOS SDK's PIN entry result: the PIN block (hex) and the PIN length. */
public class InputPinResponse {

	private String encryptedData;
	private int pinLen;


	public String getEncryptedData() {
		return encryptedData;
	}

	public void setEncryptedData(String encryptedData) {
		this.encryptedData = encryptedData;
	}

	public int getPinLen() {
		return pinLen;
	}

	public void setPinLen(int pinLen) {
		this.pinLen = pinLen;
	}
}
