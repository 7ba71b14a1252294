/*
 * Serializable bean reused at several nesting levels. One class carries status and msg; project,
 * area, company, charge-way and input-field descriptions; bill results; and sign and code values,
 * all as Strings. The three List<GGSYF> fields hold nested instances of this same type, so one
 * object can be the root of a tree of instances. Nothing here parses, validates or links fields;
 * each accessor reads or writes a single value.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;
import java.util.List;

/**
 * 公共事业费
 */
public class GGSYF implements Serializable {

	/**
	 * Explicit version id. Serializing an instance also walks every nested instance in the three
	 * lists, so the List implementations placed in them must be serializable too.
	 */
	private static final long serialVersionUID = 1L;

	private String status;
	private String msg;
	private String projectName;
	/**
	 * chargeAreas is a String while chargeAreasList is a List, and the two are independent:
	 * setting one never fills or clears the other. The same holds for cities/citiesList and
	 * companies/companiesList.
	 */
	private String chargeAreas;
	private String projectId;
	private String projectAlias;
	private String areaName;
	private String cities;
	private String areaId;
	private String companies;
	private String companyId;
	private String companyName;
	private String companyAlias;
	private String chargeWaies;
	private String fields;
	private String wayName;
	private String wayId;
	private String fieldName;
	private String fieldLabel;
	private String fieldType;
	/**
	 * minLen and maxLen are Strings and must be parsed before comparing. As text, "9" is greater
	 * than "10", so a text comparison would report min above max for the limits 9 and 10.
	 */
	private String minLen;
	private String maxLen;
	private String sign;
	private String username;
	/**
	 * Amount kept as the received text; null means not set, not zero, and any sum must parse it
	 * first.
	 */
	private String arrearsMoney;
	private String desc;
	private String rcode;
	private String addr;
	private String arrearId;
	/**
	 * success, code, rcode and status are separate Strings; nothing here keeps them consistent
	 * with each other or with msg.
	 */
	private String success;
	private String code;
	/**
	 * The lists start as null, not empty, so iterating one that was never set throws
	 * NullPointerException. The getter returns the stored list itself, so changes made through it
	 * alter this object.
	 */
	private List<GGSYF> chargeAreasList;
	private List<GGSYF> citiesList;
	private List<GGSYF> companiesList;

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

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getChargeAreas() {
		return chargeAreas;
	}

	public void setChargeAreas(String chargeAreas) {
		this.chargeAreas = chargeAreas;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectAlias() {
		return projectAlias;
	}

	public void setProjectAlias(String projectAlias) {
		this.projectAlias = projectAlias;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getCities() {
		return cities;
	}

	public void setCities(String cities) {
		this.cities = cities;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getCompanies() {
		return companies;
	}

	public void setCompanies(String companies) {
		this.companies = companies;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyAlias() {
		return companyAlias;
	}

	public void setCompanyAlias(String companyAlias) {
		this.companyAlias = companyAlias;
	}

	public String getChargeWaies() {
		return chargeWaies;
	}

	public void setChargeWaies(String chargeWaies) {
		this.chargeWaies = chargeWaies;
	}

	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	public String getWayName() {
		return wayName;
	}

	public void setWayName(String wayName) {
		this.wayName = wayName;
	}

	public String getWayId() {
		return wayId;
	}

	public void setWayId(String wayId) {
		this.wayId = wayId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldLabel() {
		return fieldLabel;
	}

	public void setFieldLabel(String fieldLabel) {
		this.fieldLabel = fieldLabel;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getMinLen() {
		return minLen;
	}

	public void setMinLen(String minLen) {
		this.minLen = minLen;
	}

	public String getMaxLen() {
		return maxLen;
	}

	public void setMaxLen(String maxLen) {
		this.maxLen = maxLen;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getArrearsMoney() {
		return arrearsMoney;
	}

	public void setArrearsMoney(String arrearsMoney) {
		this.arrearsMoney = arrearsMoney;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getArrearId() {
		return arrearId;
	}

	public void setArrearId(String arrearId) {
		this.arrearId = arrearId;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<GGSYF> getChargeAreasList() {
		return chargeAreasList;
	}

	/**
	 * Stores the caller's list reference without copying, so later changes to that list show up
	 * here.
	 */
	public void setChargeAreasList(List<GGSYF> chargeAreasList) {
		this.chargeAreasList = chargeAreasList;
	}

	public List<GGSYF> getCitiesList() {
		return citiesList;
	}

	public void setCitiesList(List<GGSYF> citiesList) {
		this.citiesList = citiesList;
	}

	public List<GGSYF> getCompaniesList() {
		return companiesList;
	}

	public void setCompaniesList(List<GGSYF> companiesList) {
		this.companiesList = companiesList;
	}

}
