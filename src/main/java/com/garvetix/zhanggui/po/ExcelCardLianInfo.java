/*
 * Serializable bean for one bank branch row: an Integer id plus str, no, province, city and bank
 * Strings, each with a plain accessor.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * 联行号：支行名称、联行号及所在省市和银行
 */
public class ExcelCardLianInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Integer, so it stays null until set; unboxing it into an int before then throws
	 * NullPointerException.
	 */
	private Integer id;
	private String str;
	private String no;
	private String province;
	private String city;
	private String bank;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

}
