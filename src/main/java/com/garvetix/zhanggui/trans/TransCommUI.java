/*
 * Callbacks from the transaction layer to the screen. TransCommTCP uses only changeTransDisp,
 * passing PROGRESS with a null sixInfo and a null listener.
 */
package com.garvetix.zhanggui.trans;

import android.view.View;

public interface TransCommUI {
	/**
	 * The kind of status that changeTransDisp shows.
	 */
	public enum InfoType {
		INFO, SUCC, FAIL, PROGRESS, ALERT
	}
	
	int onTransBack(PayService.TransType transType, boolean success, Object obj, String msg);

	void onTransStatusChange(int status);

	void onTransError(int errorCode, String errorMsg);

	void onFlotCardCancer();

	void onBackCardNo(String cardno);

	int onShowResult(PayService.TransType transType, String title, String msg);


	public void changeTransDisp(InfoType type, String sixInfo, String info,
			View.OnClickListener onCancelClick);
}
