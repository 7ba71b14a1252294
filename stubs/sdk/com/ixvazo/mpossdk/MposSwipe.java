package com.ixvazo.mpossdk;

import android.content.Context;

import com.ixvazo.mpossdk.bluetooth.ConnectListener;
import com.ixvazo.mpossdk.bluetooth.ConnectLostListener;
import com.ixvazo.mpossdk.bluetooth.MposDevice;
import com.ixvazo.mpossdk.bluetooth.SearchListener;
import com.ixvazo.mpossdk.exception.SDKException;
import com.ixvazo.mpossdk.model.CalMacResponse;
import com.ixvazo.mpossdk.model.DeviceInfo;
import com.ixvazo.mpossdk.model.InputPinResponse;
import com.ixvazo.mpossdk.model.SwipeCardResponse;
import com.ixvazo.mpossdk.model.TwiceAuthorResponse;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/** Stand-in for the mPOS SDK's reader interface, which the app's adapters implement. */
public interface MposSwipe {

	enum WorkType {
		PIN, MAC, TRACK
	}

	enum EcashTransType {
		SALE, BALANCE
	}

	void initM1Device(MposDevice device);

	void connectDevice(Context context, ConnectListener listener);

	void searchDevices(Context context, SearchListener listener);

	void stopSearch();

	void stopDevice();

	void setLostListener(ConnectLostListener lostListener);

	boolean isConnected();

	DeviceInfo getDeviceInfo() throws SDKException;

	SwipeCardResponse swipeCard(int tmo, String amt, String display) throws SDKException, UnsupportedEncodingException;

	InputPinResponse inputPinWithPan(int tmo, String pan, String display) throws SDKException, UnsupportedEncodingException;

	CalMacResponse calMac(String data) throws SDKException;

	boolean loadWorkKey(WorkType keyType, byte[] key, byte[] kcv) throws SDKException;

	boolean reset() throws SDKException;

	TwiceAuthorResponse twiceAuthorization(String respCode, String tlv) throws SDKException;

	boolean updateAID(int type, String data) throws SDKException;

	boolean updateRID(int type, String data) throws SDKException;

	String getTime() throws SDKException;

	boolean setTime(String time) throws SDKException, UnsupportedEncodingException;

	boolean displayString(int tmo, int x, int y, String display) throws SDKException;

	void updateApp(InputStream in, OnUpdateCallback updateCallback);

	void updateAppFile(InputStream in, byte type, OnUpdateCallback updateCallback);

	boolean useBuzzer(short number, short hz, short time, short intervalTimer) throws SDKException;

	boolean endPBOC() throws SDKException;
}
