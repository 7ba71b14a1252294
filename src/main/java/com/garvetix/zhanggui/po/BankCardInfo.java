/*
 * Serializable bean for a bank card reply: the status, msg and resno of the exchange; the card
 * number, bank, holder name and location; an account balance; and the raw host reply in j8583.
 * Every field is a String except bankLogo.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * 银行卡信息
 */
public class BankCardInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status;
	private String msg;
	private String resno;
	private String bankCard;
	private String bankName;
	/**
	 * Primitive int, unlike the other fields: it reads 0 when never set, never null, so 0 cannot
	 * be told apart from a logo that was never assigned.
	 */
	private int bankLogo;
	/**
	 * Stored separately and not derived from bankCard, so the two can disagree if only one of them
	 * is set.
	 */
	private String lastNo;
	private String realName;
	private String bankProvince;
	private String bankCity;
	private String bankDistrict;
	/**
	 * Balance kept as the received text and must be parsed before arithmetic. The underscore name
	 * produces the accessors getAcct_balance/setAcct_balance, which anything binding by property
	 * name must match.
	 */
	private String acct_balance;
	/** 主机应答的8583报文（十六进制） */
	private String j8583;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getResno() {
		return resno;
	}

	public void setResno(String resno) {
		this.resno = resno;
	}

	public String getBankCard() {
		return bankCard;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public int getBankLogo() {
		return bankLogo;
	}

	public void setBankLogo(int bankLogo) {
		this.bankLogo = bankLogo;
	}

	public String getLastNo() {
		return lastNo;
	}

	public void setLastNo(String lastNo) {
		this.lastNo = lastNo;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getBankProvince() {
		return bankProvince;
	}

	public void setBankProvince(String bankProvince) {
		this.bankProvince = bankProvince;
	}

	public String getBankCity() {
		return bankCity;
	}

	public void setBankCity(String bankCity) {
		this.bankCity = bankCity;
	}

	public String getBankDistrict() {
		return bankDistrict;
	}

	public void setBankDistrict(String bankDistrict) {
		this.bankDistrict = bankDistrict;
	}

	public String getAcct_balance() {
		return acct_balance;
	}

	public void setAcct_balance(String acct_balance) {
		this.acct_balance = acct_balance;
	}

	public String getJ8583() {
		return j8583;
	}

	public void setJ8583(String j8583) {
		this.j8583 = j8583;
	}

}
