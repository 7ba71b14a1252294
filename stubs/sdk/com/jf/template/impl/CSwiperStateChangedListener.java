package com.jf.template.impl;

/** Stand-in for the swiper SDK's callbacks, which the app's caller implements. */
public interface CSwiperStateChangedListener {

	void onWaitingForCardSwipe();

	void onDetectTrack();

	void onDetectIC();

	void onGetKsnCompleted(String ksn);

	void onError(String errCode, String message);

	void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName,
			String cardType, String cardMAC, String iccData, boolean isIccCard, String pinBlock, String lastData);

	void onBluetoothBounded();

	void onBluetoothConnectFail();
}
