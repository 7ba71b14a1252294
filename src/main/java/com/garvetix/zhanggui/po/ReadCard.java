/*
 * Serializable bean holding card data: format id, ksn, encrypted track data with per-track
 * lengths, masked card number, expiry date, holder name, terminal serial number, PIN data and MAC.
 * Only macValue is volatile, so only its writes become visible to other threads without locking.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * 音频刷卡器读到的卡信息，以及PIN密文和MAC
 */
public class ReadCard implements Serializable {

	private static final long serialVersionUID = 1L;

	private String formatID;
	private String ksn;
	private String encTracks;
	/**
	 * Track lengths are primitive ints, so a track that was never set reads 0, not null.
	 */
	private int track1Length;
	private int track2Length;
	private int track3Length;
	private String maskedPAN;
	private String expiryDate;
	private String cardHolderName;
	private String cardTerSerialNo;
	private String pinValue;
	/** 另一线程轮询等待此值 */
	private volatile String macValue;

	public String getFormatID() {
		return formatID;
	}

	public void setFormatID(String formatID) {
		this.formatID = formatID;
	}

	public String getKsn() {
		return ksn;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public String getEncTracks() {
		return encTracks;
	}

	public void setEncTracks(String encTracks) {
		this.encTracks = encTracks;
	}

	public int getTrack1Length() {
		return track1Length;
	}

	public void setTrack1Length(int track1Length) {
		this.track1Length = track1Length;
	}

	public int getTrack2Length() {
		return track2Length;
	}

	public void setTrack2Length(int track2Length) {
		this.track2Length = track2Length;
	}

	public int getTrack3Length() {
		return track3Length;
	}

	public void setTrack3Length(int track3Length) {
		this.track3Length = track3Length;
	}

	public String getMaskedPAN() {
		return maskedPAN;
	}

	public void setMaskedPAN(String maskedPAN) {
		this.maskedPAN = maskedPAN;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getCardTerSerialNo() {
		return cardTerSerialNo;
	}

	public void setCardTerSerialNo(String cardTerSerialNo) {
		this.cardTerSerialNo = cardTerSerialNo;
	}

	public String getPinValue() {
		return pinValue;
	}

	public void setPinValue(String pinValue) {
		this.pinValue = pinValue;
	}

	public String getMacValue() {
		return macValue;
	}

	public void setMacValue(String macValue) {
		this.macValue = macValue;
	}

}
