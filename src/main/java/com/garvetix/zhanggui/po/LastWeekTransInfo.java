/*
 * Serializable bean for one transaction detail row: card number, amount, time, two status strings
 * and a reference number, all Strings with plain accessors.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * D+6交易明细
 */
public class LastWeekTransInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cardNo;
	/**
	 * Amount and time are kept as the received text and must be parsed before sorting or summing:
	 * as text, "9.00" sorts after "10.00".
	 */
	private String transAmount;
	private String transTime;
	/**
	 * transStatus and transState are two independent fields; setting one never changes the other.
	 */
	private String transStatus;
	private String transState;
	private String referenceNumber;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getTransAmount() {
		return transAmount;
	}

	public void setTransAmount(String transAmount) {
		this.transAmount = transAmount;
	}

	public String getTransTime() {
		return transTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public String getTransStatus() {
		return transStatus;
	}

	public void setTransStatus(String transStatus) {
		this.transStatus = transStatus;
	}

	public String getTransState() {
		return transState;
	}

	public void setTransState(String transState) {
		this.transState = transState;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

}
