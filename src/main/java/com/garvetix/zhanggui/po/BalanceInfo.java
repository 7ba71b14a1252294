/*
 * Serializable bean for an account balance reply: status and msg plus balance and holdbalance, all
 * as Strings.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * 账户余额
 */
public class BalanceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status;
	private String msg;
	/**
	 * Amounts stay as the received text and must be parsed before any arithmetic or numeric
	 * comparison; an unset amount is null, not zero.
	 */
	private String balance;
	private String holdbalance;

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

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getHoldbalance() {
		return holdbalance;
	}

	public void setHoldbalance(String holdbalance) {
		this.holdbalance = holdbalance;
	}

}
