/*
 * Serializable bean for one stored bank card record: the owner's mobile, the type and shishi
 * values, card and holder details, and the bank's province, city and district. Every field is a
 * String with a plain accessor and no validation, so unset values read as null.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * 收款银行卡历史记录
 */
public class BankCardHistoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as a String, so ids compare as text and no numeric order is implied.
	 */
	private String id;
	private String mobile;
	private String type;
	private String shishi;
	private String bankName;
	/**
	 * Full card number kept as given; nothing here derives a masked or last-digits form from it.
	 */
	private String bankCard;
	private String realName;
	private String bankProvince;
	private String bankCity;
	private String bankDistrict;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getShishi() {
		return shishi;
	}

	public void setShishi(String shishi) {
		this.shishi = shishi;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCard() {
		return bankCard;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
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

}
