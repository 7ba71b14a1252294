/*
 * Serializable bean describing an install package's version as four Strings with plain accessors.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * 服务器上的安装包版本信息
 */
public class ApkInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileSize;
	private String packageX;
	/**
	 * Stored as a String, so versions must be compared numerically: as text "9" sorts after "10",
	 * which would make an older build look newer.
	 */
	private String versionCode;
	private String versionName;

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getPackageX() {
		return packageX;
	}

	public void setPackageX(String packageX) {
		this.packageX = packageX;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
