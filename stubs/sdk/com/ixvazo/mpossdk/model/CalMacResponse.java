package com.ixvazo.mpossdk.model;

/** Stand-in for the mPOS SDK's MAC result. */
public class CalMacResponse {

	private byte[] mac;


	public byte[] getMac() {
		return mac;
	}

	public void setMac(byte[] mac) {
		this.mac = mac;
	}
}
