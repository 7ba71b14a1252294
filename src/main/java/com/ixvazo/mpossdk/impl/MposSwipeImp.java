/*
 * A single shared object that drives a Bluetooth card terminal. Connection calls (search, connect,
 * stop, the lost-link listener) go to BluetoothController, and every device command goes through
 * the shared static Command. Call initM1Device before connectDevice, because connecting reads the
 * stored device's address. Most transaction methods return null or false when no link is up
 * instead of throwing. Card reading builds TLV request maps with TlvUtil and copies a fixed set of
 * reply tags into the response's icParams hex. The same class also handles PIN entry, MAC, work
 * keys, AID and public-key parameters, device time and printing.
 */
package com.ixvazo.mpossdk.impl;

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
import com.ixvazo.mpossdk.util.StringUtil;
import com.ixvazo.mpossdk.util.TlvUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MposSwipeImp implements MposSwipe {

	/**
	 * 主密钥索引号
	 */
	private final byte mKeyIndex = 1; // 当前密钥索引号
	/**
	 * PIN KEY索引号
	 */
	private final byte pinKeyIndex = 2; // 当前密钥索引号
	/**
	 * MAC KEY索引号
	 */
	private final byte macKeyIndex = 3; // 当前密钥索引号
	/**
	 * 数据 KEY索引号
	 */
	private final byte dataKeyIndex = 4; // 当前密钥索引号

	/**
	 * Shared by every call in this class, and set to Command.instance() in both the static block
	 * and the constructor, so it is ready before the single instance is handed out.
	 */
	static Command command = null;

	/**
	 * Stays null until initM1Device runs, so connectDevice dereferences it and must come after
	 * that call.
	 */
	private MposDevice mDevice;

	private static MposSwipe swpie = null;

	public static MposSwipe getInstance() {
		return swpie;
	}

	private MposSwipeImp() {
		command = Command.instance();
	}

	static {
		// The single instance is built when the class loads and getInstance only returns it, so
		// the constructor runs once per class loader.
		command = Command.instance();
		swpie = new MposSwipeImp();
	}

	@Override
	public void initM1Device(MposDevice device) {
		this.mDevice = device;
	}

	@Override
	public void connectDevice(Context context, ConnectListener connectListener) {
		BluetoothController.getInstance().connect(context, mDevice.getAddress(), connectListener);
	}

	@Override
	public void searchDevices(Context context, SearchListener discoveryListener) {
		BluetoothController.getInstance().discovery(context, 12, discoveryListener);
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

	/**
	 * 获取设备信息
	 * 
	 * @throws SDKException
	 */
	@Override
	public DeviceInfo getDeviceInfo() throws SDKException {
		// A missing link gives null rather than an SDKException, so callers must check for null as
		// well as catch.
		if (!isConnected()) {
			return null;
		}
		return command.getDeviceInfo();
	}

	@Override
	public SwipeCardResponse swipeCard(int tmo, String amt, String display) throws UnsupportedEncodingException,
			SDKException {
		if (!isConnected()) {
			return null;
		}
		SwipeCardResponse data = null;
		// The timeout is cast to a byte, so only its low 8 bits reach the device; for example, 300
		// is sent as 44.
		RespResult result = command.openCardReader((byte) 3, (byte) tmo, display.getBytes("GBK"), (byte) 1);
		// The reader's reply parameters are rendered by StringUtil.byte2HexStr and that text is
		// parsed as a decimal number. A reply rendered as "01" selects case 1 and "02" selects
		// case 2. Text holding hex letters makes Integer.valueOf throw NumberFormatException.
		int type = Integer.valueOf(StringUtil.byte2HexStr(result.getParams()));
		switch (type) {
		case 1:
			// Case 1 reads the magnetic track first. If the card reports itself as IC, that result
			// is discarded and the chip flow runs instead.
			data = Command.instance().readTrackDataWithEncrypted(tmo, (byte) 255, (byte) 0x06, new byte[10], (byte) 0x01,
					(byte) 0x04, null, new byte[8], new byte[12], (byte) 0, null);

			if (SwipeCardResponse.CardType.IC == data.getCardType()) {
				data = doPbocProgress(tmo, amt);
			}
			break;
		case 2:
			// Case 2 goes straight to the chip flow, and any other value gives null.
			data = doPbocProgress(tmo, amt);
			break;
		default:
			data = null;
		}
		return data;
	}

	/**
	 * 处理IC卡流程
	 * 
	 * @param tmo
	 *            超时时间
	 * @param amt
	 *            金额
	 * @return 无法处理IC卡流程，返回null
	 * @throws SDKException
	 */
	private SwipeCardResponse doPbocProgress(int tmo, String amt) throws SDKException {
		SwipeCardResponse data = null;
		Map<String, String> info = new HashMap<String, String>();
		// With no amount, the request carries twelve zeros in 9F02 and "31" in 9C. Otherwise 9C is
		// "00" and the caller's text goes into 9F02 unchanged, so it must already be in the form
		// the device expects.
		if (amt == null) {
			info.put("9F02", "000000000000");
			info.put("9C", "31");
		} else {
			info.put("9C", "00");
			info.put("9F02", amt);
		}
		info.put("DF7C", "01");
		info.put("DF35", "9F418A9F4082849A9B9C91959F5D9F63DF75DF76DF779F749F77DF7C9F789F79DF799F069F039F024F9F09579F12509F109F1E9F1A5A9F275F2A9F269F215F249F349F35DF31DF329F36DF339F37DF3472DF36719F335F349F39");
		info.put("DF71", "06");
		info.put("DF72", "01");
		info.put("DF73", "00");
		info.put("DF70", "00");

		// The request map is encoded as TLV bytes and sent with the caller's timeout. The reply
		// bytes are parsed back into a tag-to-hex map.
		byte[] tlv = Command.instance().executeStandardProcess(tmo, TlvUtil.mapToTlv(info));
		Map<String, String> dataMap = null;
		data = new SwipeCardResponse();
		dataMap = TlvUtil.tlvToMap(tlv);
		Iterator<String> iterator = dataMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = dataMap.get(key);
		}
		String executeResult = dataMap.get("DF75"); // 执行结果
		// Only a DF75 of "03" (case-insensitive) builds a response; any other value returns null.
		// The reply must contain DF75, because equalsIgnoreCase is called on it directly.
		if (executeResult.equalsIgnoreCase("03")) { // 成功执行
			String cardSeq = dataMap.get("5F34");
			String unEncTrack2Data = null; // 磁道信息
			String expireDT = null; // 卡内失效期
			String pan = dataMap.get("5A"); // 主账号
			String twoTD = null;
			if (dataMap.get("57") != null) {
				// Tag 57's hex is turned into bytes and then into a string, and that string is
				// stored as the second track.
				twoTD = StringUtil.byteToStr(StringUtil.hexStr2Bytes(dataMap.get("57")));
			}
			// These tags are copied from the reply, keeping whatever value each had, and later
			// encoded together as the icParams hex string.
			Map<String, String> nMap = new HashMap<String, String>();

			nMap.put("9F26", dataMap.get("9F26"));
			nMap.put("9F27", dataMap.get("9F27"));
			nMap.put("9F10", dataMap.get("9F10"));
			nMap.put("9F37", dataMap.get("9F37"));
			nMap.put("9F36", dataMap.get("9F36"));
			nMap.put("95", dataMap.get("95"));
			nMap.put("9A", dataMap.get("9A"));
			nMap.put("9C", dataMap.get("9C"));
			nMap.put("9F02", dataMap.get("9F02"));
			nMap.put("5F2A", dataMap.get("5F2A"));
			nMap.put("82", dataMap.get("82"));
			nMap.put("9F1A", dataMap.get("9F1A"));
			nMap.put("9F03", dataMap.get("9F03"));
			nMap.put("9F33", dataMap.get("9F33"));
			nMap.put("9F34", dataMap.get("9F34"));
			nMap.put("9F35", dataMap.get("9F35"));
			nMap.put("9F1E", dataMap.get("9F1E"));
			nMap.put("84", dataMap.get("84"));
			nMap.put("9F09", dataMap.get("9F09"));
			nMap.put("9F41", dataMap.get("9F41"));

			// Here DF35 in the reply is parsed as nested TLV, and its tag 57 supplies the
			// unencrypted track-2 text. This flow does not check DF35 for emptiness first.
			Map<String, String> df35 = TlvUtil.tlvToMap(dataMap.get("DF35"));
			unEncTrack2Data = df35.get("57");

			if (unEncTrack2Data != null) {
				int index = unEncTrack2Data.indexOf("D");
				if (index != -1) {
					// The four characters after the first "D" become the expiry. For example,
					// "1234567890123456D2512..." gives "2512". This relies on at least four
					// characters following the D.
					expireDT = unEncTrack2Data.substring(index + 1, index + 5);
				}
			}
			data.setUnencryptedTrack2Data(unEncTrack2Data);
			data.setTwoTrack(twoTD);
			if (cardSeq != null) {
				// The card sequence is parsed as decimal and zero-padded to four digits; for
				// example, "01" becomes 1 and then "0001".
				int seq = Integer.valueOf(cardSeq);
				cardSeq = String.format("%04d", seq);
			}

			data.setCarSeq(cardSeq);
			data.setCardType(SwipeCardResponse.CardType.IC);
			data.setExpiryDate(expireDT);
			data.setPan(pan);
			data.setIcParams(StringUtil.byte2HexStr(TlvUtil.mapToTlv(nMap)));
		} else {
			data = null;
		}
		return data;
	}

	/**
	 * 处理QPOBC流程
	 * 
	 * @param ecashTransType
	 *            交易类型 消费、查询余额
	 * @param amt
	 *            金额
	 * @param tmo
	 *            超时时间
	 * @param display
	 *            刷卡提示语
	 * @return 无法处理QPOBC卡流程，返回null
	 * @throws SDKException
	 * @throws UnsupportedEncodingException
	 */
	public SwipeCardResponse doQpbocProgress(EcashTransType ecashTransType, String amt, int tmo, String display)
			throws SDKException, UnsupportedEncodingException {
		RespResult result = command.openCardReader((byte) 4, (byte) tmo, display.getBytes("GBK"), (byte) 1);
		// Only the first reply byte is checked here, compared as a signed byte with 0x04. Any
		// other value skips the whole flow and returns null.
		int type = result.getParams()[0];
		if (type == 0x04) {
			Map<String, String> info = new HashMap<String, String>();
			info.put("9F02", amt);
			// The amount is parsed as an int, so "000000000000" gives "31" and "000000000100"
			// gives "00". A value above Integer.MAX_VALUE or a null amount makes Integer.valueOf
			// throw NumberFormatException.
			if (Integer.valueOf(amt) == 0) {
				info.put("9C", "31");
			} else {
				info.put("9C", "00");
			}
			// SALE and BALANCE each set their own DF7C value. Any other type sends the request
			// without DF7C.
			switch (ecashTransType) {
			case SALE:
				// 消费
				info.put("DF7C", "0b");
				break;
			case BALANCE:
				// 查询余额
				info.put("DF7C", "25");
				break;
			default:
				break;
			}

			info.put("DF35",
					"9F418A9F4082849A9B9C91959F5D9F63DF75DF76DF779F749F77DF7C9F789F79DF799F069F039F024F9F09579F12509F109F1E9F1A5A9F275F2A9F269F215F249F349F35DF31DF329F36DF339F37DF3472DF36719F335F349F39");
			info.put("DF71", "06");
			// DF72 is "00" here but "01" in the contact chip flow. This call also passes no
			// timeout, unlike executeStandardProcess.
			info.put("DF72", "00");
			info.put("DF73", "00");
			info.put("DF70", "00");
			byte[] tlv = Command.instance().executeQPBOCStandardProcess(TlvUtil.mapToTlv(info));
			SwipeCardResponse response = new SwipeCardResponse();
			Map<String, String> dataMap = TlvUtil.tlvToMap(tlv);
			Iterator<String> iterator = dataMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = dataMap.get(key);

			}
			// Unlike the contact flow, the result is not checked. It is stored with
			// setExecuteResult so the caller can inspect it, and a response is always returned
			// once the reader reports 0x04.
			String executeResult = dataMap.get("DF75"); // 执行结果
			String cardSeq = dataMap.get("5F34");
			String unEncTrack2Data = null; // 磁道信息
			String expireDT = null; // 卡内失效期
			String pan = dataMap.get("5A"); // 主账号
			String twoTD = null;
			if (dataMap.get("57") != null) {
				twoTD = StringUtil.byteToStr(StringUtil.hexStr2Bytes(dataMap.get("57")));
			}
			Map<String, String> nMap = new HashMap<String, String>();

			nMap.put("9F26", dataMap.get("9F26"));
			nMap.put("9F27", dataMap.get("9F27"));
			nMap.put("9F10", dataMap.get("9F10"));
			nMap.put("9F37", dataMap.get("9F37"));
			nMap.put("9F36", dataMap.get("9F36"));
			nMap.put("95", dataMap.get("95"));
			nMap.put("9A", dataMap.get("9A"));
			nMap.put("9C", dataMap.get("9C"));
			nMap.put("9F02", dataMap.get("9F02"));
			nMap.put("5F2A", dataMap.get("5F2A"));
			nMap.put("82", dataMap.get("82"));
			nMap.put("9F1A", dataMap.get("9F1A"));
			nMap.put("9F03", dataMap.get("9F03"));
			nMap.put("9F33", dataMap.get("9F33"));
			nMap.put("9F34", dataMap.get("9F34"));
			nMap.put("9F35", dataMap.get("9F35"));
			nMap.put("9F1E", dataMap.get("9F1E"));
			nMap.put("84", dataMap.get("84"));
			nMap.put("9F09", dataMap.get("9F09"));
			nMap.put("9F41", dataMap.get("9F41"));
			nMap.put("8A", dataMap.get("8A"));

			// 授权响应码固定为成功
			nMap.put("8A", "3030");

			nMap.put("9F74", dataMap.get("9F74"));
			Map<String, String> df35 = null;
			// DF35 is parsed only when StringUtil.isEmpty says it has content, so a reply without
			// it leaves the track, expiry and track-derived PAN unset.
			if (!StringUtil.isEmpty(dataMap.get("DF35"))) {
				df35 = TlvUtil.tlvToMap(dataMap.get("DF35"));
				unEncTrack2Data = df35.get("57");
			}

			if (unEncTrack2Data != null) {
				int index = unEncTrack2Data.indexOf("D");
				if (index != -1) {
					expireDT = unEncTrack2Data.substring(index + 1, index + 5);
					// Whenever track 2 holds a D, the PAN is replaced by the digits before it,
					// overriding tag 5A. For example, "1234567890123456D2512..." gives PAN
					// "1234567890123456".
					pan = unEncTrack2Data.substring(0, index);
				}
			}
			response.setExtras(dataMap.get("9F5D")); // 电子现金余额
			response.setTwoTrack(twoTD);
			if (cardSeq != null) {
				int seq = Integer.valueOf(cardSeq);
				cardSeq = String.format("%04d", seq);
				// The sequence number is set only when tag 5F34 is present, so the response
				// otherwise keeps whatever default it has.
				response.setCarSeq(cardSeq);
			}
			response.setCardType(SwipeCardResponse.CardType.IC);
			response.setExpiryDate(expireDT);
			response.setPan(pan);
			response.setIcParams(StringUtil.byte2HexStr(TlvUtil.mapToTlv(nMap)));
			response.setExecuteResult(executeResult);

			return response;
		}
		return null;
	}

	public InputPinResponse inputPinWithPanHash(int tmo, String panHash, String display) throws SDKException,
			UnsupportedEncodingException {
		if (!isConnected()) {
			return null;
		}
		InputPinResponse respond = null;

		byte[] fillPin = new byte[10];
		Arrays.fill(fillPin, (byte) 0x46);
		// The PAN hash arrives as hex text and is sent as raw bytes. The third byte argument is
		// 0x01 here and 0x00 in inputPinWithPan, which sends a padded PAN instead; all other
		// arguments match.
		respond = Command.instance().inputPin((byte) 2, (byte) 0, (byte) 0x01,
				StringUtil.hexStr2Bytes(panHash), null, (byte) 6, fillPin, (byte) 0x01, (byte) tmo,
				display.getBytes("GBK"));
		return respond;

	}

	/**
	 * 用户输入密码，密码密钥，密码加密模式
	 * 
	 * @param tmo
	 *            超时时间
	 * @param pan
	 *            PAN字段
	 * @param displayLanguage
	 *            输入PIN时的显示内容
	 * @return
	 * @throws SDKException
	 * @throws UnsupportedEncodingException
	 */
	@Override
	public InputPinResponse inputPinWithPan(int tmo, String pan, String displayLanguage) throws SDKException,
			UnsupportedEncodingException {
		if (!isConnected()) {
			return null;
		}
		// Every "F" is removed before encoding; for example, "6222F" becomes "6222".
		pan = pan.replace("F", "");
		String panData = StringUtil.byte2HexStr(pan.getBytes("GBK"));
		InputPinResponse respond = null;

		byte[] fillPin = new byte[10];
		Arrays.fill(fillPin, (byte) 0x46);
		byte[] tempPans = new byte[20];
		Arrays.fill(tempPans, (byte) 0xFF);
		// The PAN's GBK bytes are copied to the front of a 20-byte buffer prefilled with 0xFF.
		// "6222" fills 4 bytes and leaves 16 as 0xFF. A PAN longer than 20 characters makes
		// arraycopy throw.
		System.arraycopy(StringUtil.hexStr2Bytes(panData), 0, tempPans, 0, StringUtil.hexStr2Bytes(panData).length);

		respond = Command.instance().inputPin((byte) 2, (byte) 0, (byte) 0x00, tempPans, null,
				(byte) 6, fillPin, (byte) 0x01, (byte) tmo, displayLanguage.getBytes("GBK"));
		return respond;

	}

	/**
	 * 获取mac
	 * 
	 * @param data
	 * @return
	 * @throws SDKException
	 */
	@Override
	public CalMacResponse calMac(String data) throws SDKException {
		if (!isConnected()) {
			return null;
		}
		// The data argument must be hex text and is converted to bytes before the MAC call.
		return command.calMAC((byte) 3, (byte) 0, (byte) 0x02, (byte) 3,
				StringUtil.hexStr2Bytes(data), null);
	}

	/**
	 * 下载工作密钥
	 * 
	 * @param keyType
	 *            密钥类型 PIN工作密钥、MAC工作密钥、磁道工作密钥
	 * @param key
	 *            密钥
	 * @param kcv
	 *            校验值
	 * @throws SDKException
	 */
	@Override
	public boolean loadWorkKey(WorkType keyType, byte[] key, byte[] kcv) throws SDKException {
		if (!isConnected()) {
			return false;
		}
		byte workType = 0;
		byte wKeyIndex = 0;

		// Each key type maps to its own slot and type byte: PIN uses slot 2 with type 0x02, MAC
		// uses slot 3 with type 0x03, and TRACK uses slot 4 with type 0x01. An unmatched type
		// leaves both at 0.
		switch (keyType) {
		case PIN:
			wKeyIndex = pinKeyIndex;
			workType = (byte) 0x02;
			break;
		case MAC:
			wKeyIndex = macKeyIndex;
			workType = (byte) 0x03;
			break;
		case TRACK:
			wKeyIndex = dataKeyIndex;
			workType = (byte) 0x01;
			break;
		default:
			break;
		}
		boolean ret = false;
		byte[] rslt = command.loadWorkKey(workType, mKeyIndex, wKeyIndex, key);
		byte[] tkcv = new byte[4];
		// The first four bytes of the reply are the computed check value, and they must equal kcv
		// exactly. A kcv of any other length, such as 3 bytes, always gives false. A reply shorter
		// than 4 bytes makes arraycopy throw.
		System.arraycopy(rslt, 0, tkcv, 0, tkcv.length);
		if (Arrays.equals(tkcv, kcv)) {
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean reset() throws SDKException {
		if (!isConnected()) {
			return false;
		}
		return command.reset();
	}

	/**
	 * 二次授权
	 * 
	 * @param respCode
	 *            8A
	 * @param tlv
	 *            返回的数据域
	 * @return
	 * @throws SDKException
	 */
	@Override
	public TwiceAuthorResponse twiceAuthorization(String respCode, String tlv) throws SDKException {
		if (!isConnected()) {
			return null;
		}
		Map<String, String> reqMap = TlvUtil.tlvToMap(tlv);
		// An 8A already present in the caller's TLV takes precedence, and respCode is used only
		// when that tag is absent.
		if (!reqMap.containsKey("8A")) {
			reqMap.put("8A", respCode);
		}
		byte[] result = command.twiceAuthorization(TlvUtil.mapToTlv(reqMap));
		TwiceAuthorResponse authorResponse = new TwiceAuthorResponse();
		Map<String, String> secondMap = TlvUtil.tlvToMap(result);
		String executeResult = secondMap.get("DF75"); // 执行结果
		// Only these reply tags are returned to the caller; the rest of the reply is dropped.
		Map<String, String> elements = new HashMap<String, String>();
		elements.put("9B", secondMap.get("9B"));
		elements.put("DF31", secondMap.get("DF31"));

		elements.put("50", secondMap.get("50"));
		elements.put("9F26", secondMap.get("9F26"));
		elements.put("9F36", secondMap.get("9F36"));
		elements.put("9F37", secondMap.get("9F37"));
		elements.put("95", secondMap.get("95"));

		authorResponse.setStatus(executeResult);
		// The status is DF75 from the reply, and the selected tags are returned as TLV text rather
		// than bytes.
		authorResponse.setTlv(TlvUtil.mapToTlvStr(elements));

		return authorResponse;
	}

	/**
	 * 0:删除所有AID参数 1:添加AID参数 2:删除单一AID参数
	 * 
	 * @param type
	 * @param AIDData
	 *            参数的TLV串，若type为1时则为null
	 * @return
	 * @throws SDKException
	 */
	@Override
	public boolean updateAID(int type, String AIDData) throws SDKException {
		byte[] tlv = null;
		// Only type 2 converts its hex text into bytes; types 0 and 1 send null data. Values
		// outside 0–2 are still cast to a byte and sent.
		switch (type) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			tlv = StringUtil.hexStr2Bytes(AIDData);
			break;
		default:
			break;
		}

		return command.operateAID((byte) type, tlv);
	}

	/**
	 * 0:删除所有参数 1:添加参数 2:删除单个参数
	 * 
	 * @param type
	 * @param pkData
	 *            公钥TLV串，参数add时为null
	 * @return
	 * @throws SDKException
	 */
	@Override
	public boolean updateRID(int type, String pkData) throws SDKException {
		// The type handling here is the same as in updateAID: only type 2 carries converted bytes.
		byte[] tlv = null;
		switch (type) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			tlv = StringUtil.hexStr2Bytes(pkData);
			break;
		default:
			break;
		}
		return command.operatePubicKey((byte) type, tlv);
	}

	/**
	 * 获取设备时间
	 * 
	 * @return
	 * @throws SDKException
	 */
	@Override
	public String getTime() throws SDKException {
		byte[] time = command.getTime();
		// The device's time bytes are turned into text with StringUtil.byteToStr. This method does
		// not check the connection first.
		return StringUtil.byteToStr(time);
	}

	/**
	 * 设置时间
	 * 
	 * @param time
	 *            日期格式为YYYYMMDDHHmmss
	 * @return
	 * @throws SDKException
	 * @throws UnsupportedEncodingException
	 */
	@Override
	public boolean setTime(String time) throws SDKException, UnsupportedEncodingException {
		// A null time or one that is not exactly 14 characters is rejected with code "02" before
		// anything is sent.
		if (time == null || time.length() != 14) {
			throw new SDKException("02");
		}

		return command.setTime(time.getBytes("GBK"));
	}

	/**
	 * 显示字符串
	 * 
	 * @param tmo
	 *            超时时间
	 * @param y
	 *            Y轴坐标
	 * @param x
	 *            X轴坐标
	 * @param display
	 *            显示字符串
	 * @return
	 * @throws SDKException
	 */
	@Override
	public boolean displayString(int tmo, int y, int x, String display) throws SDKException {
		// Only the timeout and the text are forwarded to the device.
		return command.displayString(tmo, display);
	}

	/**
	 * 升级固件
	 * 
	 * @param in
	 * @param updateCallback
	 */
	@Override
	public void updateApp(InputStream in, OnUpdateCallback updateCallback) {
		// The stream and the progress callback are handed to Command, which reports through the
		// callback.
		command.updateApp(in, updateCallback);
	}

	@Override
	public void updateAppFile(InputStream in, byte type, OnUpdateCallback updateCallback) {

	}

	@Override
	public boolean useBuzzer(short number, short Hz, short time, short intervalTimer) throws SDKException {
		return false;
	}

	@Override
	public boolean endPBOC() throws SDKException {
		return false;
	}

	private boolean initPrinter() throws SDKException {
		return command.initPrinter();
	}

	// 获取打印机状态
	public byte getPrinterStatus() throws SDKException {
		return command.getPrinterStatus();
	}

	public boolean takePaperLine(byte lines) throws SDKException {
		// The 'L' and 'S' mode bytes are the only difference between takePaperLine and
		// takePaperStep, which pass the same count.
		return command.takePaper((byte) 'L', lines);
	}

	public boolean takePaperStep(byte lines) throws SDKException {
		return command.takePaper((byte) 'S', lines);
	}

	public boolean setFontLibrary(byte model) throws SDKException {
		return command.setFontLibrary((byte) 'D', model);
	}

	private boolean setLineSpacing(byte model) throws SDKException {
		return command.setLineSpacing(new byte[] { 0x45, model });
	}

	private boolean setPrintConcentration(byte level) throws SDKException {
		return command.setPrintConcentration(new byte[] { 0x42, level });
	}

	public boolean setFont(byte ChineseOrWesternness, byte hightOrWidth, byte fontType) throws SDKException {
		return command.setFont(ChineseOrWesternness, hightOrWidth, fontType);
	}

	public boolean printString(String data) throws SDKException {
		if (data == null) {
			throw new SDKException("02");
		}
		// The text is GBK-encoded and sent with an 8-byte MAC field of 0xFF. The leading 0x5A here
		// versus 0x4D in printBitmap is the only argument that differs between text and image
		// printing.
		byte[] DATA = StringUtil.str2bytesGBK(data);
		byte[] MAC = new byte[8];
		Arrays.fill(MAC, (byte) 0xFF);
		return command.print((byte) 0x5A, (byte) 0xFF, (byte) 0, null, MAC, DATA);
	}

	/**
	 * 
	 * @param data
	 *            图片
	 * @return
	 * @throws SDKException
	 */
	public boolean printBitmap(byte[] data) throws SDKException {
		// A null image is rejected with code "02", the same code printString and setTime use.
		if (data == null) {
			throw new SDKException("02");
		}
		byte[] MAC = new byte[8];
		Arrays.fill(MAC, (byte) 0xFF);
		return command.print((byte) 0x4D, (byte) 0xFF, (byte) 0, null, MAC, data);
	}

}
