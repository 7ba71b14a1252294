/*
 * Serializable bean for a user's account profile, carried together with the status, msg and flag
 * strings of the reply that delivered it. All values, including identity, card, merchant and
 * terminal numbers, are stored as Strings through plain getters and setters. Nothing here parses,
 * trims or checks a value, and any field never set stays null.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * 用户账户信息
 */
public class AccountInfo implements Serializable {

	/**
	 * Explicit version id: adding fields keeps older serialized copies readable, but changing a
	 * field's type does not.
	 */
	private static final long serialVersionUID = 1L;

	private String status;
	private String msg;
	private String flag;
	private String userId;
	private String mobile;
	private String username;
	private String nickname;
	/**
	 * Kept as a String, so leading zeros and non-digit characters survive exactly as received; no
	 * length or checksum test is made.
	 */
	private String idcard;
	private String company;
	private String job;
	private String school;
	/**
	 * sex and authstatus are free Strings; no set of allowed values is enforced here.
	 */
	private String sex;
	private String area;
	private String address;
	private String memo;
	private String authstatus;
	private String remark;
	/**
	 * Two merchant/terminal pairs live side by side: merchantNo/terminalNo and
	 * userMerchantNo/userTerminalNo. They are independent fields, and setting one pair never
	 * changes the other.
	 */
	private String merchantNo;
	private String terminalNo;
	private String userMerchantNo;
	private String userTerminalNo;
	/**
	 * Holds the card number exactly as given, unmasked and unformatted; nothing in this class
	 * masks it.
	 */
	private String bankCardNo;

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

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getAuthstatus() {
		return authstatus;
	}

	public void setAuthstatus(String authstatus) {
		this.authstatus = authstatus;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMerchantNo() {
		return merchantNo;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getUserMerchantNo() {
		return userMerchantNo;
	}

	public void setUserMerchantNo(String userMerchantNo) {
		this.userMerchantNo = userMerchantNo;
	}

	public String getUserTerminalNo() {
		return userTerminalNo;
	}

	public void setUserTerminalNo(String userTerminalNo) {
		this.userTerminalNo = userTerminalNo;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

}
