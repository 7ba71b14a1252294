/*
 * Serializable bean for one advertisement picture entry, kept together with the status, msg and
 * resno strings that came with it. Every field is a String behind a plain getter and setter with
 * no validation or defaults, so anything never set reads as null.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * 广告图片
 */
public class ADPictureInfo implements Serializable {

	/**
	 * Explicit version id; changing it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String status;
	private String msg;
	private String resno;
	private String id;
	private String picture;
	private String url;
	private String jump;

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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getJump() {
		return jump;
	}

	public void setJump(String jump) {
		this.jump = jump;
	}

}
