package com.ixvazo.mpossdk.model;

/** Stand-in for the mPOS SDK's card read result: what the simulated reader read from the card. */
public class SwipeCardResponse {

	private CardType cardType;
	private String pan;
	private String expiryDate;
	private String unencryptedTrack2Data;
	private String oneTrack;
	private String twoTrack;
	private String threeTrack;
	private int track1Length;
	private int track2Length;
	private int track3Length;
	private String kSN;
	private String carSeq;
	private String icParams;
	private String encryptedIcParams;
	private String extras;
	private String executeResult;

	public enum CardType {
		TRACK, IC
	}

	public CardType getCardType() {
		return cardType;
	}

	public void setCardType(CardType cardType) {
		this.cardType = cardType;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getUnencryptedTrack2Data() {
		return unencryptedTrack2Data;
	}

	public void setUnencryptedTrack2Data(String unencryptedTrack2Data) {
		this.unencryptedTrack2Data = unencryptedTrack2Data;
	}

	public String getOneTrack() {
		return oneTrack;
	}

	public void setOneTrack(String oneTrack) {
		this.oneTrack = oneTrack;
	}

	public String getTwoTrack() {
		return twoTrack;
	}

	public void setTwoTrack(String twoTrack) {
		this.twoTrack = twoTrack;
	}

	public String getThreeTrack() {
		return threeTrack;
	}

	public void setThreeTrack(String threeTrack) {
		this.threeTrack = threeTrack;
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

	public String getKSN() {
		return kSN;
	}

	public void setKSN(String kSN) {
		this.kSN = kSN;
	}

	public String getCarSeq() {
		return carSeq;
	}

	public void setCarSeq(String carSeq) {
		this.carSeq = carSeq;
	}

	public String getIcParams() {
		return icParams;
	}

	public void setIcParams(String icParams) {
		this.icParams = icParams;
	}

	public String getEncryptedIcParams() {
		return encryptedIcParams;
	}

	public void setEncryptedIcParams(String encryptedIcParams) {
		this.encryptedIcParams = encryptedIcParams;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public String getExecuteResult() {
		return executeResult;
	}

	public void setExecuteResult(String executeResult) {
		this.executeResult = executeResult;
	}
}
