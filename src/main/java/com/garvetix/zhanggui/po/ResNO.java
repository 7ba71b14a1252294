/*
 * Serializable bean for one response-code entry: code, reason, category, explain, error info and
 * remark as Strings. The two constructors fill different subsets, and there is no no-argument
 * constructor, so every instance starts with resno and reason as given.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * 交易应答码及其提示信息
 */
public class ResNO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resno;
	private String reason;
	private String category;
	private String explain;
	private String errorInfo;
	private String remark;

	/** 应答码、含义、提示信息、处理说明 */
	public ResNO(String resno, String reason, String errorInfo, String remark) {
		// This form leaves category and explain null.
		this.resno = resno;
		this.reason = reason;
		this.errorInfo = errorInfo;
		this.remark = remark;
	}

	/** 应答码、含义、类别、说明、提示信息 */
	public ResNO(String resno, String reason, String category, String explain, String errorInfo) {
		// This form leaves remark null, so code reading remark or category must handle both
		// shapes.
		this.resno = resno;
		this.reason = reason;
		this.category = category;
		this.explain = explain;
		this.errorInfo = errorInfo;
	}

	public String getResno() {
		return resno;
	}

	public void setResno(String resno) {
		this.resno = resno;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
