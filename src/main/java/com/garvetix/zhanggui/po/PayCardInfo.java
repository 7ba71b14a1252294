/*
 * Serializable bean pairing a card number with a type String; SinoOrderInfo keeps a list of these
 * in cardList.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * 利通卡号
 */
public class PayCardInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cardNo;
	private String type;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
