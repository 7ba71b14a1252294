package com.ixvazo.mpossdk.model;

/** Stand-in for the mPOS SDK's reader identity. */
public class DeviceInfo {

	private String termSN;
	private String privatize;
	private String appVersion;
	private String retain;
	private byte deviceStatus;
	private String firmwareVersion;
	private String cSN;
	private String kSN;
	private String productID;
	private String manufacturerID;
	private String produceSN;
	private String bootVersion;


	public String getTermSN() {
		return termSN;
	}

	public void setTermSN(String termSN) {
		this.termSN = termSN;
	}

	public String getPrivatize() {
		return privatize;
	}

	public void setPrivatize(String privatize) {
		this.privatize = privatize;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getRetain() {
		return retain;
	}

	public void setRetain(String retain) {
		this.retain = retain;
	}

	public byte getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(byte deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getCSN() {
		return cSN;
	}

	public void setCSN(String cSN) {
		this.cSN = cSN;
	}

	public String getKSN() {
		return kSN;
	}

	public void setKSN(String kSN) {
		this.kSN = kSN;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getManufacturerID() {
		return manufacturerID;
	}

	public void setManufacturerID(String manufacturerID) {
		this.manufacturerID = manufacturerID;
	}

	public String getProduceSN() {
		return produceSN;
	}

	public void setProduceSN(String produceSN) {
		this.produceSN = produceSN;
	}

	public String getBootVersion() {
		return bootVersion;
	}

	public void setBootVersion(String bootVersion) {
		this.bootVersion = bootVersion;
	}
}
