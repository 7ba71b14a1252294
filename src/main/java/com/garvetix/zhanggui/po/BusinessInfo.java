/*
 * Serializable bean with four Strings, retcode, errMsg, result and amount, each behind a plain
 * accessor with no checks.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * 商户系统返回信息
 */
public class BusinessInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String retcode;
	private String errMsg;
	private String result;
	/**
	 * Amount stays as text; an unset value is null rather than zero, so callers must test for null
	 * before parsing.
	 */
	private String amount;

	public String getRetcode() {
		return retcode;
	}

	public void setRetcode(String retcode) {
		this.retcode = retcode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

}
