/*
 * Serializable bean for a mobile-number reply: status, msg and the mobile number, each a String
 * with a plain getter and setter and no checks.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * 手机充值结果
 */
public class MobileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status;
	private String msg;
	private String mobile;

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
