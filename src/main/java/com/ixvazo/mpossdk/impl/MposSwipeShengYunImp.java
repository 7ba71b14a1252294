/*
 * Implements the MposSwipe interface for a Bluetooth card reader by turning each call into one or
 * more requests on the shared Command instance. BluetoothController handles discovery, connection
 * and loss notification. Card reading first opens the reader, then either reads magnetic track
 * data or runs the chip process; the chip process sends a TLV request map built here and reduces
 * the TLV reply to a SwipeCardResponse. Key loading, MAC, PIN entry, second authorization and
 * AID/public key updates are thin wrappers that fix key slot indexes from the constants. A stored
 * record set under one name keeps merchant, terminal, batch and serial values, each addressed by a
 * four-byte index; initM1Device must run before connectDevice, which reads the stored device
 * address.
 */
package com.ixvazo.mpossdk.impl;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixvazo.mpossdk.MposSwipe;
import com.ixvazo.mpossdk.OnUpdateCallback;
import com.ixvazo.mpossdk.bluetooth.BluetoothController;
import com.ixvazo.mpossdk.bluetooth.ConnectListener;
import com.ixvazo.mpossdk.bluetooth.ConnectLostListener;
import com.ixvazo.mpossdk.bluetooth.MposDevice;
import com.ixvazo.mpossdk.bluetooth.SearchListener;
import com.ixvazo.mpossdk.command.Command;
import com.ixvazo.mpossdk.command.RespResult;
import com.ixvazo.mpossdk.exception.SDKException;
import com.ixvazo.mpossdk.model.CalMacResponse;
import com.ixvazo.mpossdk.model.DeviceInfo;
import com.ixvazo.mpossdk.model.InputPinResponse;
import com.ixvazo.mpossdk.model.SwipeCardResponse;
import com.ixvazo.mpossdk.model.TwiceAuthorResponse;
import com.ixvazo.mpossdk.util.Log;
import com.ixvazo.mpossdk.util.StringUtil;
import com.ixvazo.mpossdk.util.TlvUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class MposSwipeShengYunImp implements MposSwipe {
	/**
	 * Shared Command used by every device call; it is set in the static block and set again by the
	 * constructor, both times from Command.instance().
	 */
	static Command command = null;
	private MposDevice mDevice;
	
	/**
	 * Eager singleton created in the static block; getInstance hands back this one object, so
	 * mDevice is shared by all callers.
	 */
	private static MposSwipe swpie = null;
	/**
	 * Key slot indexes on the device: loadWorkKey loads into these slots and the PIN, MAC and
	 * track calls read from them, so changing one here moves both the load and the use.
	 */
	private final byte mKeyIndex = 0x01;
	private final byte pinKeyIndex = 0x02;
	private final byte macKeyIndex = 0x03;
	private final byte dataKeyIndex = 0x04;
	
	/**
	 * Name of the record set that holds the four merchant values; every record method converts it
	 * with ISO-8859-1 before calling Command.
	 */
	private String recordName = "aabbcc";
	/**
	 * Last byte of the four-byte record index for each stored value.
	 */
	private final byte MER_NO = 0x01;
	private final byte TER_NO = 0x02;
	private final byte BAT_NO = 0x03;
	private final byte SER_NO = 0x04;
	
	static {
		command = Command.instance();
		swpie = new MposSwipeShengYunImp();
	}

	private MposSwipeShengYunImp() {
		command = Command.instance();
	}

	public static MposSwipe getInstance() {
		return swpie;
	}

	@Override
	public void initM1Device(MposDevice mDevice) {
		// Stores the device whose address connectDevice uses; calling connectDevice before this
		// throws NullPointerException on mDevice.
		this.mDevice = mDevice;
	}

	@Override
	public void connectDevice(Context context, ConnectListener connectListener) {
		BluetoothController.getInstance().connect(context,
				mDevice.getAddress(), connectListener);
	}

	@Override
	public void searchDevices(Context context, SearchListener searchListener) {
		BluetoothController.getInstance().discovery(context,
				12, searchListener);
	}
	
	@Override
	public void stopSearch() {
		BluetoothController.getInstance().stopDiscovery();
	}

	@Override
	public void stopDevice() {
		BluetoothController.getInstance().stop();
	}

	@Override
	public void setLostListener(ConnectLostListener lostListener) {
		BluetoothController.getInstance().setLostListener(lostListener);
	}
	
	@Override
	public boolean isConnected() {
		return BluetoothController.getInstance().isConnected();
	}

	@Override
	public DeviceInfo getDeviceInfo() throws SDKException {
		// Returns null rather than throwing when no link is up; the swipe, PIN, MAC, key and reset
		// calls follow the same rule, returning null or false.
		if (!isConnected()) {
			return null;
		}
		
		return command.getDeviceInfo();
	}

	@Override
	public SwipeCardResponse swipeCard(int timeout, String amt, String display)
			throws SDKException {
		if(!isConnected()){
			return null;
		}
		SwipeCardResponse data = null;
		// Opens the reader with mode byte 3 and the display text in ISO-8859-1; the reply params
		// say which kind of card was presented.
		RespResult result = command.openCardReader(
				(byte) 3, (byte) timeout,
				StringUtil.str2bytesISO88591(display),
				(byte) 1);	
		// Params become a hex string that is parsed as a decimal integer, so reply byte 0x02 gives
		// "02" and then 2, matching case 0x02; hex containing letters throws
		// NumberFormatException.
		int type = Integer.valueOf(StringUtil.byte2HexStr(result.getParams()));
		switch (type) {
		case 0x01:	
			// Track read uses the master and track key slots; if the result still reports an IC
			// card, the chip process runs and its result replaces the track result.
			data = Command.instance().readTrackDataWithEncrypted(
					timeout,
					(byte) -1,
					(byte) 6,
					new byte[10], (byte) mKeyIndex, (byte) dataKeyIndex, null,
					new byte[8], new byte[12], (byte) 0x00, null);
			if (SwipeCardResponse.CardType.IC == data.getCardType()) {
				data = doPbocProgress(timeout, amt);
			}
			break;
		case 0x02:
			// Chip card reported directly: run the chip process with the same timeout and amount.
			data = doPbocProgress(timeout, amt);
			break;
		// Any other reported type gives the caller null.
		default:
			data = null;
			break;
		}
		return data;
	}
	
	private SwipeCardResponse doPbocProgress(int timeout, String amt) throws SDKException{
		// Request TLV for the chip process: amount tag 9F02 and transaction type 9C, then fixed
		// values in the DF tags, with DF35 listing the tags the device should return.
		Map<String, String> map = new HashMap<>();
		
		// With no amount, a twelve-digit zero amount is sent with type 31; otherwise amt goes into
		// 9F02 as given, so it must already be in the device's amount format.
		if(amt == null){
			map.put("9F02", "000000000000");
			map.put("9C", "31");
		}else{
			map.put("9C", "00");
			map.put("9F02", amt);
		}
		
		map.put("DF7C", "01");
		map.put("DF35", "9F418A9F4082849A9B9C91959F5D9F63DF75DF76DF779F749F77DF7C9F789F79DF799F069F039F024F9F09579F12509F109F1E9F1A5A9F275F2A9F269F215F249F349F35DF31DF329F36DF339F37DF3472DF36719F335F349F39");
		map.put("DF71", "06");
		map.put("DF72", "01");
		map.put("DF73", "00");
		map.put("DF70", "00");
		
		byte[] tlv = Command.instance().executeStandardProcess(timeout, TlvUtil.mapToTlv(map));
		SwipeCardResponse data = new SwipeCardResponse();
		
		Map<String, String> dataMap = TlvUtil.tlvToMap(tlv);
		for (String k : dataMap.keySet()) {
			String s = dataMap.get(k);
		}
		
		// DF75 holds the device's result code; only 03 produces a response, and a reply without
		// DF75 throws NullPointerException here.
		String executeResult = dataMap.get("DF75");
		String pan = dataMap.get("5A");
		
		if (executeResult.equalsIgnoreCase("03")) {
			String calSeq = dataMap.get("5F34");
			String twoTD = null;
			// Tag 57 comes back as hex and is converted to a string for setTwoTrack.
			if (dataMap.get("57") != null) {
				twoTD = StringUtil.byteToStr(StringUtil.hexStr2Bytes(dataMap.get("57")));
			}
			
			// Copies a fixed list of EMV tags from the reply into a new map, which is re-encoded
			// as TLV hex for setIcParams; tags absent from the reply are put as null entries.
			Map<String, String> map2 = new HashMap<>();
			map2.put("9F26", dataMap.get("9F26"));
			map2.put("9F27", dataMap.get("9F27"));
			map2.put("9F10", dataMap.get("9F10"));
			map2.put("9F37", dataMap.get("9F37"));
			map2.put("9F36", dataMap.get("9F36"));
			map2.put("95", dataMap.get("95"));
			map2.put("9A", dataMap.get("9A"));
			map2.put("9C", dataMap.get("9C"));
			map2.put("9F02", dataMap.get("9F02"));
			map2.put("5F2A", dataMap.get("5F2A"));
			map2.put("82", dataMap.get("82"));
			map2.put("9F1A", dataMap.get("9F1A"));
			map2.put("9F03", dataMap.get("9F03"));
			map2.put("9F33", dataMap.get("9F33"));
			map2.put("9F34", dataMap.get("9F34"));
			map2.put("9F35", dataMap.get("9F35"));
			map2.put("9F1E", dataMap.get("9F1E"));
			map2.put("84", dataMap.get("84"));
			map2.put("9F09", dataMap.get("9F09"));
			map2.put("9F41", dataMap.get("9F41"));
			
			String expireDT = null;
			String unEncTrack2Data = null;
			
			// The unencrypted track 2 is read from a TLV nested inside the DF35 value of the
			// reply.
			Map<String, String> df35Map = TlvUtil.tlvToMap(dataMap.get("DF35"));
			unEncTrack2Data = df35Map.get("57");
			
			// Expiry is the four characters after the D separator: for 1234567890123456D2512101
			// the index is 16 and the expiry is 2512; fewer than four characters after D throws.
			if (unEncTrack2Data != null) {
				int index = unEncTrack2Data.indexOf("D");
				if (index != -1) {
					expireDT = unEncTrack2Data.substring(index + 1, index + 5);
				}
			}
			
			data.setEncryptedIcParams(dataMap.get("DF78"));
			data.setUnencryptedTrack2Data(unEncTrack2Data);
			data.setTwoTrack(twoTD);
			// Card sequence number is padded to four digits, so 01 becomes 0001; a non-numeric
			// value throws NumberFormatException.
			if(calSeq != null){
				int f = Integer.valueOf(calSeq);
				calSeq = String.format("%04d", f);
			}
			data.setCarSeq(calSeq);
			data.setCardType(SwipeCardResponse.CardType.IC);
			data.setExpiryDate(expireDT);
			
			// Padding F characters are dropped from the PAN before it is returned.
			if(pan != null)
				pan = pan.replace("F", "");
			
			data.setPan(pan);
			data.setIcParams(StringUtil.byte2HexStr(TlvUtil.mapToTlv(map2)));
			
			
			
		} else {
			// Any DF75 value other than 03 returns null, discarding the reply.
			data = null;
		}
		
		return data;
	}
	
	/**
	 * Contactless path: opens the reader with mode byte 4 and runs the device's contactless
	 * process only when the first params byte is 0x04, otherwise it returns null. Unlike swipeCard
	 * it does not check the connection, and it encodes display as GBK.
	 */
	public SwipeCardResponse doQpbocProgress(EcashTransType ecashTransType, String amt,
			int timeout, String display) throws SDKException, UnsupportedEncodingException {
		RespResult result = command.openCardReader((byte) 4, (byte) timeout,
				display.getBytes("GBK"), (byte) 1);	
		int type = result.getParams()[0];
		if (type == 0x04) {
			Map<String, String> map = new HashMap<>();
			map.put("9F02", amt);
			// amt must be a decimal string: it is parsed to choose type 31 for zero and 00
			// otherwise, so 000000000000 gives 0 and type 31. A null amt, a non-numeric amt, or
			// one above Integer.MAX_VALUE throws.
			if (Integer.valueOf(amt)==0) {
				map.put("9C", "31");
			} else {
				map.put("9C", "00");
			}
			// DF7C depends on the transaction kind; any other EcashTransType sends no DF7C.
			switch (ecashTransType) {
			case SALE:
				map.put("DF7C", "0b");
				break;
			case BALANCE:
				map.put("DF7C", "25");
				break;	
			default:
				break;
			}
			
			map.put("DF35", "9F418A9F4082849A9B9C91959F5D9F63DF75DF76DF779F749F77DF7C9F789F79DF799F069F039F024F9F09579F12509F109F1E9F1A5A9F275F2A9F269F215F249F349F35DF31DF329F36DF339F37DF3472DF36719F335F349F39");
			map.put("DF71", "06");
			map.put("DF72", "00");
			map.put("DF73", "00");
			map.put("DF70", "00");
			
			byte[] tlv = Command.instance().executeQPBOCStandardProcess(TlvUtil.mapToTlv(map));
			SwipeCardResponse data = new SwipeCardResponse();
			
			Map<String, String> dataMap = TlvUtil.tlvToMap(tlv);
			for (String k : dataMap.keySet()) {
				String s = dataMap.get(k);
			}
			
			// The result code in DF75 is not checked here; a response is built whatever its value,
			// and the code is passed to the caller through setExecuteResult.
			String executeResult = dataMap.get("DF75");
			String unEncTrack2Data = null;
			String expireDT = null;
			String pan = dataMap.get("5A");
			String calSeq = dataMap.get("5F34");
			String twoTD = null;
			if (dataMap.get("57") != null) {
				twoTD = StringUtil.byteToStr(StringUtil.hexStr2Bytes(dataMap.get("57")));
			}
			
			Map<String, String> map2 = new HashMap<>();
			map2.put("9F26", dataMap.get("9F26"));
			map2.put("9F27", dataMap.get("9F27"));
			map2.put("9F10", dataMap.get("9F10"));
			map2.put("9F37", dataMap.get("9F37"));
			map2.put("9F36", dataMap.get("9F36"));
			map2.put("95", dataMap.get("95"));
			map2.put("9A", dataMap.get("9A"));
			map2.put("9C", dataMap.get("9C"));
			map2.put("9F02", dataMap.get("9F02"));
			map2.put("5F2A", dataMap.get("5F2A"));
			map2.put("82", dataMap.get("82"));
			map2.put("9F1A", dataMap.get("9F1A"));
			map2.put("9F03", dataMap.get("9F03"));
			map2.put("9F33", dataMap.get("9F33"));
			map2.put("9F34", dataMap.get("9F34"));
			map2.put("9F35", dataMap.get("9F35"));
			map2.put("9F1E", dataMap.get("9F1E"));
			map2.put("84", dataMap.get("84"));
			map2.put("9F09", dataMap.get("9F09"));
			map2.put("9F41", dataMap.get("9F41"));
			// The second put replaces the 8A value read from the reply with a fixed value.
			map2.put("8A", dataMap.get("8A"));
			map2.put("8A", "3030");
			map2.put("9F74", dataMap.get("9F74"));
			
			// DF35 is parsed only when present; a reply without it leaves track 2 and expiry null
			// and keeps the PAN from 5A.
			if(!StringUtil.isEmpty(dataMap.get("DF35"))){
				Map<String, String> df35Map = TlvUtil.tlvToMap(dataMap.get("DF35"));
				unEncTrack2Data = df35Map.get("57");
			}
			// When track 2 has a D separator, the PAN is taken from the characters before it,
			// replacing the 5A value, and the expiry from the four characters after it.
			if (unEncTrack2Data != null) {
				int index = unEncTrack2Data.indexOf("D");
				if (index != -1) {
					expireDT = unEncTrack2Data.substring(index + 1, index + 5);
					pan = unEncTrack2Data.substring(0, index);
				}
			}
			
			data.setExtras(dataMap.get("9F5D"));
			data.setTwoTrack(twoTD);
			// The sequence number is set only when present, padded to four digits as in the chip
			// path.
			if(calSeq != null){
				int f = Integer.valueOf(calSeq);
				calSeq = String.format("%04d", f);
				data.setCarSeq(calSeq);	
			}
			data.setCardType(SwipeCardResponse.CardType.IC);
			data.setExpiryDate(expireDT);
			
			data.setPan(pan);
			data.setIcParams(StringUtil.byte2HexStr(TlvUtil.mapToTlv(map2)));
			data.setExecuteResult(executeResult);
			return data;
		} 
		return null;
	}
	
	/**
	 * Sends panHash, as hex-decoded bytes, to the PIN command using the PIN key slot, with a
	 * ten-byte buffer filled with 0x46 and fixed mode bytes; it returns null without a connection.
	 */
	public InputPinResponse inputPinWithPanHash(int timeout, String panHash,
			String display) throws SDKException,
			UnsupportedEncodingException {
		InputPinResponse respond = null;
		if(isConnected()){
			byte[] pan = new byte[10];
			Arrays.fill(pan, (byte) 0x46);
			respond = Command.instance().inputPin((byte) pinKeyIndex,(byte) 0x00,
					(byte)0x01,	StringUtil.hexStr2Bytes(panHash), null, (byte) 6,
					pan, (byte) 0x01, (byte) timeout, display.getBytes("GBK"));		
		}
		return respond;
	}

	@Override
	public InputPinResponse inputPinWithPan(int timeout, String panStr,
			String display) throws SDKException {
		if (!isConnected()) {
			return null;
		}
		// The PAN is stripped of F, turned into ISO-8859-1 bytes, hex-encoded and decoded back,
		// then copied to the front of a 20-byte buffer padded with 0xff; a PAN longer than 20
		// characters makes arraycopy throw.
		panStr = panStr.replace("F", "");
		String strPan = StringUtil.byte2HexStr(StringUtil.str2bytesISO88591(panStr));
		byte[] pan = new byte[10];
		Arrays.fill(pan, (byte) 0x46);
		
		byte[] allPan = new byte[20];
		Arrays.fill(allPan, (byte) 0xff);
		System.arraycopy(StringUtil.hexStr2Bytes(strPan), 0, allPan, 0, StringUtil.hexStr2Bytes(strPan).length);
		InputPinResponse inputPinResponse = Command.instance().inputPin(
				(byte) pinKeyIndex, (byte) 0x00, (byte) 0x00,
				allPan, null,
				(byte) 6, pan, (byte) 0x01,
				(byte) timeout, StringUtil.str2bytesISO88591(display));

		return inputPinResponse;
	}

	@Override
	public CalMacResponse calMac(String data) throws SDKException {
		if (!isConnected()) {
			return null;
		}
		// MAC over the hex-decoded data with the MAC key slot; the three mode bytes are fixed.
		CalMacResponse calMacResponse = command.calMAC((byte) macKeyIndex,
				(byte) 0,
				(byte) 2,
				(byte) 3,
				StringUtil.hexStr2Bytes(data), null);
		return calMacResponse;
	}

	@Override
	public boolean loadWorkKey(WorkType keyType, byte[] secretKey, byte[] kcv)
			throws SDKException {
		if (!isConnected()) 
			return false;
		// A keyType matching none of the three cases leaves both scenario and slot at 0x00.
		byte keyIndex = 0x00;
		byte scenario = 0x00;
		switch (keyType) {
		case PIN:
			scenario = 2;
			keyIndex = pinKeyIndex;
			break;
		case MAC:
			scenario = 3;
			keyIndex = macKeyIndex;
			break;
        case TRACK:
            scenario = 1;
            keyIndex = dataKeyIndex;
            break;
		}

		// The first four bytes of the device reply are compared with the caller's kcv. A reply
		// shorter than four bytes throws, and a kcv of any length other than four never matches.
		byte[] key = command.loadWorkKey(scenario,
				(byte) 1, keyIndex, secretKey);
		byte[] generatedKcv = new byte[4];
		System.arraycopy(key, 0, generatedKcv, 0, generatedKcv.length);
		if (Arrays.equals(generatedKcv, kcv)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean reset() throws SDKException {
		if (!isConnected()) {
			return false;
		}

		return command.reset();
	}

	@Override
	public TwiceAuthorResponse twiceAuthorization(String respCodeStr, String tlv)
			throws SDKException {
		if (!isConnected()) {
			return null;
		}
		
		// When the host TLV lacks 8A, the response code string is added as GBK bytes in hex; an
		// encoding failure is only printed, and the request goes on without 8A.
		Map<String, String> hs = TlvUtil.tlvToMap(tlv);
		if (!hs.containsKey("8A")) {
			try {
				hs.put("8A", StringUtil.byte2HexStr(respCodeStr.getBytes("GBK")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		byte[] data = command.twiceAuthorization(TlvUtil.mapToTlv(hs));
		TwiceAuthorResponse response = new TwiceAuthorResponse();
		
		// Status comes from DF75, and a fixed set of tags is copied from the reply into the
		// returned TLV string.
		Map<String, String> map = TlvUtil.tlvToMap(data);
		String status = map.get("DF75");
		
		Map<String, String> ret = new HashMap<>();
		ret.put("9B", map.get("9B"));
		ret.put("DF31", map.get("DF31"));
		ret.put("50", map.get("50"));
		ret.put("9F26", map.get("9F26"));
		ret.put("9F36", map.get("9F36"));
		ret.put("9F37", map.get("9F37"));
		ret.put("95", map.get("95"));
		
		response.setStatus(status);
		response.setTlv(TlvUtil.mapToTlvStr(ret));
		
		return response;
	}

	@Override
	public boolean updateAID(int type, String data) throws SDKException {
		byte[] tlvData = null;
		
		// only operation type 2 carries AID data
		if (type == 2) {
			tlvData = StringUtil.hexStr2Bytes(data);
		}
		
		return command.operateAID((byte) type, tlvData);
	}

	@Override
	public boolean updateRID(int type, String data) throws SDKException {
		byte[] tlvData = null;
		
		// only operation type 2 carries public key data
		if (type == 2) {
			tlvData = StringUtil.hexStr2Bytes(data);
		}
		
		return command.operatePubicKey((byte) type, tlvData);
	}

	@Override
	public String getTime() throws SDKException {
		// There is no connection check here; the device's reply bytes are returned as a string.
		byte[] pre = command.getTime();
		return StringUtil.byteToStr(pre);
	}

	@Override
	public boolean setTime(String time) throws SDKException,
			UnsupportedEncodingException {
		// A null time, or one that is not exactly 14 characters, fails with error code 02 before
		// anything is sent.
		if (null == time || 14 != time.length()) {
			throw new SDKException("02");
		}
		
		boolean pre = command.setTime(time.getBytes("GBK"));
		return pre;
	}

	@Override
	public boolean displayString(int timeout, int x, int y, String content)
			throws SDKException {
		// Short-circuits: if clearing fails the cursor is not moved, and if moving fails nothing
		// is shown; any false step gives false.
		if (command.clearScreen() && command.setCursorPosition(x, y) && command.displayString(timeout, content)) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Logs the screen property reply as hex and returns true whatever the reply was.
     */
    public boolean getScreenProperty() throws SDKException {
        Log.d("", ""+ StringUtil.byte2HexStr(command.getScreenProperty()));
        return true;
    }

	@Override
	public void updateApp(InputStream inputStream, OnUpdateCallback callback) {
		// The transfer is left entirely to Command, which reports progress through callback.
		command.updateApp(inputStream, callback);
	}

	@Override
	public void updateAppFile(InputStream inputStream, byte fileType, OnUpdateCallback callback) {
        command.updateAppFile(inputStream, fileType, callback);
	}

    @Override
	public boolean useBuzzer(short buzzerNumber, short buzzerHz,
			short buzzerTimer, short intervalTimer) throws SDKException {
		// Each short is converted to two bytes before sending.
		return command.useBuzzer(StringUtil.shortToByteArrayTwo(buzzerNumber),
				StringUtil.shortToByteArrayTwo(buzzerHz),
				StringUtil.shortToByteArrayTwo(buzzerTimer),
				StringUtil.shortToByteArrayTwo(intervalTimer));
	}

	@Override
	public boolean endPBOC() throws SDKException {
		return command.endStandardProcess();
	}

	/**
	 * Reply layout: two status bytes read as text, then two length bytes, then the key. Only
	 * status 00 with a positive length yields the key as hex; otherwise the result is null.
	 */
	public String getEncryptedKEK() throws SDKException {
		String keyStrW = null;
		byte[] Result = command.getKEK((byte)1,
								(byte)0);

		if (Result != null ) {
			byte[] resultStatu = new byte[2];
			int top = 0;
			System.arraycopy(Result, top, resultStatu, 0, 2);
			top += 2;
			if ("00".equals(StringUtil.byteToStr(resultStatu))) {
				
				/**
				 * 去报文长度
				 */
				byte lenBig = Result[top++];
				byte lenLittle = Result[top++];
				// Length bytes are read as decimal digits, so 0x01 0x28 gives 128 bytes; a reply
				// shorter than the stated length throws on copy.
				int len = llvarToLen(lenBig, lenLittle);
				if (len > 0) {
					/* 读取加密的主密钥 */
					byte[] v_key = new byte[len];
					System.arraycopy(Result, top, v_key, 0, v_key.length);
					top += v_key.length;
					keyStrW = StringUtil.byte2HexStr(v_key);
				}
			}
		}

		return keyStrW;
	}
	
	private int llvarToLen(byte top, byte bottom) {
		// Makes a hex string of the two bytes and parses it as decimal; bytes with A–F digits
		// throw NumberFormatException.
		return Integer.valueOf(StringUtil.byte2HexStr(new byte[] { top, bottom }));
	}
	
	public boolean loadPublicKey(String pk_exp, String pk_module)
			throws SDKException {
		// An empty exponent or modulus fails with error code 02 before anything is sent.
		if (StringUtil.isEmpty(pk_exp)) {
			throw new SDKException("02");
		}
		if (StringUtil.isEmpty(pk_module)) {
			throw new SDKException("02");
		}

		byte[] _pk_exp = StringUtil.hexStr2Bytes(pk_exp);
		byte[] _pk_module = StringUtil.hexStr2Bytes(pk_module);
		boolean pre = command.loadPublicKey((byte) 0x01, (byte) 0x00, _pk_exp,
				_pk_module);
		return pre;
	}

	public boolean loadTMK(String masterKey, String kcv) throws SDKException {
		byte[] tmk = StringUtil.hexStr2Bytes(masterKey);
		// Loads the master key, then checks the first four bytes of the reply against the
		// hex-decoded kcv, as loadWorkKey does.
		byte[] key = command.loadMasterKey((byte) 2,
				(byte) 0, tmk, (byte) 0);
		byte[] generatedKcv = new byte[4];
		System.arraycopy(key, 0, generatedKcv, 0, generatedKcv.length);
		if (Arrays.equals(generatedKcv, StringUtil.hexStr2Bytes(kcv)))
			return true;
		return false;
	}
	
	/* 商户信息收集相关 */
	public boolean initRecords(String initMerchantNo, String initTerminalNumber,
			String initBatchNumber, String initSerialNumber) throws SDKException {
		// Each record gets a two-byte size whose second byte is 32; the other header fields are
		// left zeroed.
		byte[] recordDataName = StringUtil.str2bytesISO88591(recordName);
		byte[] recordSize = new byte[2];
		recordSize[1] = 32;
		byte[] merchantNo = StringUtil.str2bytesISO88591(initMerchantNo);
		byte[] terminalNumber = StringUtil.str2bytesISO88591(initTerminalNumber);
		byte[] batchNumber = StringUtil.str2bytesISO88591(initBatchNumber);
		byte[] serialNumber = StringUtil.str2bytesISO88591(initSerialNumber);

		// getMerchantNo serves as the probe: if it succeeds the records already exist and false is
		// returned, and an error code other than 06 also gives false.
		try {
			getMerchantNo();
		} catch (SDKException e) {
			// records are only created when none exist yet
			if ("06".equals(e.getErrCode())) {
				byte[] recordFormat = new byte[2];
				byte[] iv = new byte[2];
				byte[] tail = new byte[2];
				byte[] sign = new byte[2];

				// The chain stops at the first false, so a failure can leave the set created with
				// only some values; values are added in the same order as the index constants
				// MER_NO to SER_NO.
				return command.initStoreRecords(recordDataName, recordSize,
						recordFormat, iv, tail, sign)
						&& command.addStoreRecord(recordDataName, merchantNo)
						&& command.addStoreRecord(recordDataName, terminalNumber)
						&& command.addStoreRecord(recordDataName, batchNumber)
						&& command.addStoreRecord(recordDataName, serialNumber);
			}
		}
		return false;
	}

	public String getMerchantNo() throws SDKException {
		byte[] recordDataName = StringUtil.str2bytesISO88591(recordName);
		// Reads record index 0,0,0,MER_NO; a null reply gives null.
		byte[] merchantNo = command.getStroeRecord(recordDataName, new byte[] {
				0, 0, 0, MER_NO },
				new byte[1], new byte[1]);
		return merchantNo != null ? StringUtil.byteToStr(merchantNo) : null;
	}
	
	public int getStoreRecordsNumber() throws SDKException{
		byte[] recordDataName = StringUtil.str2bytesISO88591(recordName);
		byte[] num = command.getStoreRecordsNumber(recordDataName);
		// The count is read from the reply bytes starting at offset 0.
		return StringUtil.bytesToInt2(num, 0);
	}

	public String getTerminalNumber() throws SDKException {
		byte[] recordDataName = StringUtil.str2bytesISO88591(recordName);
		byte[] terminalNumber = command.getStroeRecord(recordDataName,
				new byte[] { 0, 0, 0, TER_NO },
				new byte[1], new byte[1]);
		return terminalNumber != null ? StringUtil.byteToStr(terminalNumber)
				: null;
	}

	public String getBatchNumber() throws SDKException {
		byte[] recordDataName = StringUtil.str2bytesISO88591(recordName);
		byte[] batchNumber = command.getStroeRecord(recordDataName,
				new byte[] { 0, 0, 0, BAT_NO },
				new byte[1], new byte[1]);
		return batchNumber != null ? StringUtil.byteToStr(batchNumber) : null;
	}

	/**
	 * Reads the batch number, adds one and writes it back as six digits, wrapping 999999 to 1, so
	 * 000041 becomes 000042 and 999999 becomes 000001. It returns the new value only when the
	 * update returns 0x00.
	 */
	public String updateBatchNumber() throws SDKException {
		byte[] recordDataName = StringUtil.str2bytesISO88591(recordName);
		byte[] batchNumber = command.getStroeRecord(recordDataName,
				new byte[] { 0, 0, 0, BAT_NO },
				new byte[1], new byte[1]);
		if (batchNumber != null) {
			String batchNumberStr = StringUtil.byteToStr(batchNumber);
			// A stored value that is not all digits throws NumberFormatException.
			int tmp = Integer.parseInt(batchNumberStr);
			if (tmp == 999999) {
				tmp = 1;
			} else {
				tmp += 1;
			}
			String tmpStr = String.format("%06d", tmp);
			
			int ret = command.updateStoreRecord(recordDataName, new byte[]{0, 0, 0, BAT_NO}, new byte[1], new byte[1], StringUtil.str2bytesISO88591(tmpStr));
			return ret == 0x00 ? tmpStr : null;
		}
		return null;
	}

	/**
	 * Each call also advances the stored serial number, in the same way as updateBatchNumber, and
	 * returns the new value, or null if the read or the update fails.
	 */
	public String getSerialNumber() throws SDKException {
		byte[] recordDataName = StringUtil.str2bytesISO88591(recordName);
		byte[] serialNumber = command.getStroeRecord(recordDataName,
				new byte[] { 0, 0, 0, SER_NO },
				new byte[1], new byte[1]);
		if (serialNumber != null) {
			String serialNumberStr = StringUtil.byteToStr(serialNumber);
			int tmp = Integer.parseInt(serialNumberStr);
			if (tmp == 999999) {
				tmp = 1;
			} else {
				tmp += 1;
			}

			String tmpStr = String.format("%06d", tmp);
			
			int ret = command.updateStoreRecord(recordDataName, new byte[]{0, 0, 0, SER_NO}, new byte[1], new byte[1], StringUtil.str2bytesISO88591(tmpStr));
			return ret == 0x00 ? tmpStr : null;
		}
		return null;
	}
	
	/**
	 * Writes the value as ISO-8859-1 to record MER_NO and is true only when the update result is
	 * 0x00; the setters below follow the same pattern for their own index.
	 */
	public boolean setMerchantNo(String merchantNo) throws SDKException {
		byte[] recordDataName = StringUtil.str2bytesISO88591(recordName);
		
		int ret = command.updateStoreRecord(recordDataName, new byte[]{0, 0, 0, MER_NO}, new byte[1], new byte[1], StringUtil.str2bytesISO88591(merchantNo));
		return ret == 0x00;
	}
	
	public boolean setTerminalNumber(String terminalNumber) throws SDKException {
		byte[] recordDataName = StringUtil.str2bytesISO88591(recordName);
		
		int ret = command.updateStoreRecord(recordDataName, new byte[]{0, 0, 0, TER_NO}, new byte[1], new byte[1], StringUtil.str2bytesISO88591(terminalNumber));
		return ret == 0x00;
	}
	
	public boolean setBatchNumber(String batchNumber) throws SDKException {
		byte[] recordDataName = StringUtil.str2bytesISO88591(recordName);
		
		int ret = command.updateStoreRecord(recordDataName, new byte[]{0, 0, 0, BAT_NO}, new byte[1], new byte[1], StringUtil.str2bytesISO88591(batchNumber));
		return ret == 0x00;
	}

	public boolean setSerialNumber(String serialNumber) throws SDKException {
		byte[] recordDataName = StringUtil.str2bytesISO88591(recordName);
		
		int ret = command.updateStoreRecord(recordDataName, new byte[]{0, 0, 0, SER_NO}, new byte[1], new byte[1], StringUtil.str2bytesISO88591(serialNumber));
		return ret == 0x00;
	}
}
