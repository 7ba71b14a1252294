/*
 * Serializable bean for an order reply: the status, msg and resno Strings; the order number, name,
 * adate, czMoney and tXCardNo Strings; and a list of PayCardInfo cards.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;
import java.util.List;

/**
 * 利通订单
 */
public class SinoOrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status;
	private String msg;
	private String resno;
	private String orderNo;
	private String name;
	private String adate;
	private String czMoney;
	/**
	 * The lower-case t followed by capital X gives the accessors getTXCardNo/setTXCardNo, so
	 * anything binding by property name sees the property as TXCardNo.
	 */
	private String tXCardNo;
	/**
	 * Null until set, not empty. The getter returns the stored list itself, and the setter keeps
	 * the caller's reference without copying.
	 */
	private List<PayCardInfo> cardList;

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

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdate() {
		return adate;
	}

	public void setAdate(String adate) {
		this.adate = adate;
	}

	public String getCzMoney() {
		return czMoney;
	}

	public void setCzMoney(String czMoney) {
		this.czMoney = czMoney;
	}

	public String getTXCardNo() {
		return tXCardNo;
	}

	public void setTXCardNo(String tXCardNo) {
		this.tXCardNo = tXCardNo;
	}

	public List<PayCardInfo> getCardList() {
		return cardList;
	}

	public void setCardList(List<PayCardInfo> cardList) {
		this.cardList = cardList;
	}

}
