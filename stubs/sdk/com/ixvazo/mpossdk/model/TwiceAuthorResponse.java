package com.ixvazo.mpossdk.model;

/** Stand-in for the mPOS SDK's second authorisation result: DF75 status and the card's TLV. */
public class TwiceAuthorResponse {

	private String status;
	private String tlv;


	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTlv() {
		return tlv;
	}

	public void setTlv(String tlv) {
		this.tlv = tlv;
	}
}
