package com.ixvazo.mpossdk.command;

import com.ixvazo.mpossdk.OnUpdateCallback;
import com.ixvazo.mpossdk.bluetooth.BluetoothController;
import com.ixvazo.mpossdk.exception.SDKException;
import com.ixvazo.mpossdk.model.CalMacResponse;
import com.ixvazo.mpossdk.model.DeviceInfo;
import com.ixvazo.mpossdk.model.InputPinResponse;
import com.ixvazo.mpossdk.model.SwipeCardResponse;
import com.ixvazo.mpossdk.util.EncryptUtil;
import com.ixvazo.mpossdk.util.StringUtil;
import com.ixvazo.mpossdk.util.TlvUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

/**
 * Stand-in for the mPOS SDK's command set and the reader behind it (a device these machines lack):
 * one simulated reader over the link of BluetoothController. Its identity (sdk.*), the card and the
 * PIN come from ${stubs.dir}/reader/mpos-reader.properties (card=chip, or -Dmpos.reader.card=chip,
 * inserts the chip card of the emv.* tags). Its key slots, records, EMV parameters and clock live while
 * the process runs: the KEK is made on the reader and leaves it under the host's RSA key, the master
 * key arrives under the KEK, the work keys under the master key; PIN blocks (format 0), MACs (X9.9)
 * and encrypted tracks are computed with them.
 */
public class Command {

	private static final Command INSTANCE = new Command();
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Properties card = new Properties();
	private final Map<Integer, byte[]> keys = new HashMap<Integer, byte[]>();
	private byte[] kek;
	private PublicKey hostKey;
	private final Map<String, List<byte[]>> stores = new HashMap<String, List<byte[]>>();
	private final Map<String, Integer> storeLimits = new HashMap<String, Integer>();
	private final Map<String, String> aids = new LinkedHashMap<String, String>();
	private final Map<String, String> capks = new LinkedHashMap<String, String>();
	private long clockOffset;
	private int atc;

	private Command() {
		File file = new File(System.getProperty("stubs.dir", "stubs"), "reader/mpos-reader.properties");
		try (InputStream in = new FileInputStream(file)) {
			card.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("no reader settings in " + file, e);
		}
	}

	public static Command instance() {
		return INSTANCE;
	}

	private void link() throws SDKException {
		if (!BluetoothController.getInstance().isConnected()) {
			throw new SDKException("06");
		}
	}

	private String get(String key) {
		return card.getProperty(key, "");
	}

	private boolean chip() {
		return "chip".equals(System.getProperty("mpos.reader.card", get("card")));
	}

	private byte[] key(int index) throws SDKException {
		byte[] key = keys.get(index);
		if (key == null) {
			throw new SDKException("04");
		}
		return key;
	}

	private static byte[] kcv(byte[] key) {
		return EncryptUtil.TDES_DOUBLE(new byte[8], key);
	}

	private static String text(byte[] b) {
		return b == null ? "" : StringUtil.byteToStrGBK(b);
	}

	private String track2() {
		return get("track2").replace('=', 'D');
	}

	private String pan() {
		String t = track2();
		return t.substring(0, t.indexOf('D'));
	}

	/** Digits packed two to a byte, padded with F to whole 8-byte blocks, under the key of the slot (clear without one). */
	private byte[] encryptTrack(String track, int slot) {
		StringBuilder digits = new StringBuilder(track);
		while (digits.length() % 16 != 0) {
			digits.append('F');
		}
		byte[] data = StringUtil.hexStr2Bytes(digits.toString());
		byte[] key = keys.get(slot);
		return key == null ? data : EncryptUtil.TDES_DOUBLE(data, key);
	}

	/** ANSI X9.9: DES CBC over the data padded with zeros, with the left half of the key. */
	private static byte[] x99(byte[] key, byte[] data) {
		byte[] block = new byte[8];
		byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
		for (int i = 0; i < padded.length; i += 8) {
			for (int j = 0; j < 8; j++) {
				block[j] ^= padded[i + j];
			}
			block = EncryptUtil.tdes(Cipher.ENCRYPT_MODE, block, Arrays.copyOf(key, 8));
		}
		return block;
	}

	// ---- card reading ----

	public RespResult openCardReader(byte mode, byte tmo, byte[] display, byte trackMode) throws SDKException {
		link();
		if (mode == 4) {
			return new RespResult(new byte[] { (byte) (chip() ? 0x04 : 0x00) });
		}
		return new RespResult(new byte[] { (byte) (chip() ? 0x02 : 0x01) });
	}

	public SwipeCardResponse readTrackDataWithUnencrypted(byte mode) throws SDKException {
		link();
		SwipeCardResponse r = new SwipeCardResponse();
		r.setCardType(chip() ? SwipeCardResponse.CardType.IC : SwipeCardResponse.CardType.TRACK);
		r.setPan(pan());
		r.setUnencryptedTrack2Data(get("track2"));
		r.setTwoTrack(get("track2"));
		r.setThreeTrack(get("track3"));
		r.setTrack2Length(get("track2").length());
		r.setTrack3Length(get("track3").length());
		return r;
	}

	/**
	 * Tracks encrypted with the data key of dataKeyIdx; the PAN masked where panMask has 0xFF (two digits
	 * a byte); extras are the first four bytes of random and the MAC over tracks, random and append data.
	 */
	public SwipeCardResponse readTrackDataWithEncrypted(int tmo, byte b1, byte mode, byte[] panMask, byte keyIdx,
			byte dataKeyIdx, byte[] x, byte[] random, byte[] append, byte b3, byte[] y) throws SDKException {
		link();
		SwipeCardResponse r = new SwipeCardResponse();
		r.setCardType(chip() ? SwipeCardResponse.CardType.IC : SwipeCardResponse.CardType.TRACK);
		StringBuilder pan = new StringBuilder(pan());
		for (int i = 0; i < pan.length(); i++) {
			if (panMask != null && i / 2 < panMask.length && panMask[i / 2] == (byte) 0xFF) {
				pan.setCharAt(i, '*');
			}
		}
		r.setPan(pan.toString());
		r.setExpiryDate(track2().substring(pan().length() + 1, pan().length() + 5));
		byte[] two = encryptTrack(track2(), dataKeyIdx);
		byte[] three = encryptTrack(get("track3").replace('=', 'D'), dataKeyIdx);
		r.setOneTrack("");
		r.setTwoTrack(StringUtil.byte2HexStr(two));
		r.setThreeTrack(StringUtil.byte2HexStr(three));
		r.setTrack2Length(track2().length());
		r.setTrack3Length(get("track3").length());
		r.setKSN(get("sdk.ksn"));
		byte[] rnd = Arrays.copyOf(random == null ? new byte[4] : random, 4);
		ByteArrayOutputStream macData = new ByteArrayOutputStream();
		macData.write(two, 0, two.length);
		macData.write(three, 0, three.length);
		macData.write(rnd, 0, 4);
		if (append != null) {
			macData.write(append, 0, append.length);
		}
		byte[] mak = keys.get(3);
		r.setExtras(StringUtil.byte2HexStr(rnd) + (mak == null ? "" : StringUtil.byte2HexStr(x99(mak, macData.toByteArray()))));
		return r;
	}

	/** The EMV kernel on the chip card: asks to go online (DF75 03) with the card's data and a fresh ATC and unpredictable number. */
	public byte[] executeStandardProcess(int tmo, byte[] tlv) throws SDKException {
		link();
		Map<String, String> req = TlvUtil.tlvToMap(tlv);
		Map<String, String> out = new LinkedHashMap<String, String>();
		for (Object k : card.keySet()) {
			String name = (String) k;
			if (name.startsWith("emv.")) {
				out.put(name.substring(4), get(name));
			}
		}
		out.put("9F02", req.get("9F02") == null ? "000000000000" : req.get("9F02"));
		out.put("9C", req.get("9C") == null ? "00" : req.get("9C"));
		out.put("9A", new SimpleDateFormat("yyMMdd").format(now()));
		out.put("9F36", String.format("%04X", ++atc));
		byte[] un = new byte[4];
		RANDOM.nextBytes(un);
		out.put("9F37", StringUtil.byte2HexStr(un));
		String pan = out.get("5A");
		String track = out.get("57");
		Map<String, String> clear = new HashMap<String, String>();
		clear.put("57", track);
		out.put("DF35", TlvUtil.mapToTlvStr(clear));
		out.put("5A", pan.length() % 2 == 0 ? pan : pan + "F");
		Map<String, String> icc = new LinkedHashMap<String, String>(out);
		icc.remove("DF35");
		String iccData = TlvUtil.mapToTlvStr(icc);
		byte[] tracks = Arrays.copyOf(encryptTrack(track.replace("F", ""), 4), 24);
		byte[] mak = keys.get(3);
		String mac = mak == null ? "0000000000000000" : StringUtil.byte2HexStr(x99(mak, tracks));
		String ksn = StringUtil.byte2HexStr(StringUtil.str2bytesGBK(get("sdk.ksn"))) + "FFFFFFFFFFFFFFFFFFFF";
		out.put("DF78", (pan + "FFFFFFFFFFFFFFFFFFFF").substring(0, 20) + StringUtil.byte2HexStr(tracks) + StringUtil.byte2HexStr(un) + mac
				+ StringUtil.byte2HexStr(StringUtil.str2bytesGBK(track.substring(track.indexOf('D') + 1, track.indexOf('D') + 5)))
				+ "000000" + ksn.substring(0, 20) + iccData);
		out.put("DF75", "03");
		return TlvUtil.mapToTlv(out);
	}

	/** The contactless (qPBOC) path of the same card, with its e-cash balance in 9F5D. */
	public byte[] executeQPBOCStandardProcess(byte[] tlv) throws SDKException {
		Map<String, String> out = TlvUtil.tlvToMap(executeStandardProcess(0, tlv));
		out.put("9F5D", get("emv.9F5D").length() > 0 ? get("emv.9F5D") : "000000000000");
		return TlvUtil.mapToTlv(out);
	}

	/** Second authorisation: the card accepts (DF75 01, a TC in 9F26) when the host answered 00 (8A 3030). */
	public byte[] twiceAuthorization(byte[] tlv) throws SDKException {
		link();
		Map<String, String> req = TlvUtil.tlvToMap(tlv);
		boolean approved = "3030".equals(req.get("8A")) || "00".equals(req.get("8A"));
		Map<String, String> out = new LinkedHashMap<String, String>();
		out.put("DF75", approved ? "01" : "02");
		out.put("9B", "E800");
		out.put("DF31", req.containsKey("72") || req.containsKey("71") ? "2000000000" : null);
		out.put("50", StringUtil.byte2HexStr(StringUtil.str2bytesGBK("PBOC DEBIT")));
		byte[] tc = new byte[8];
		RANDOM.nextBytes(tc);
		out.put("9F26", StringUtil.byte2HexStr(tc));
		out.put("9F36", String.format("%04X", atc));
		out.put("9F37", StringUtil.byte2HexStr(Arrays.copyOf(tc, 4)));
		out.put("95", approved ? "0000000000" : "0000008000");
		return TlvUtil.mapToTlv(out);
	}

	public boolean endStandardProcess() throws SDKException {
		link();
		return true;
	}

	public boolean reset() throws SDKException {
		link();
		return true;
	}

	// ---- PIN and MAC ----

	private InputPinResponse pinBlock(byte keyIdx, String pin, byte[] panBytes) throws SDKException {
		InputPinResponse r = new InputPinResponse();
		r.setPinLen(pin.length());
		if (pin.length() == 0) {
			return r;
		}
		StringBuilder field = new StringBuilder(String.format("%02d", pin.length())).append(pin);
		while (field.length() < 16) {
			field.append('F');
		}
		String pan = StringUtil.byteToStr(panBytes).replaceAll("[^0-9]", "");
		byte[] a = StringUtil.hexStr2Bytes(field.toString());
		byte[] b = StringUtil.hexStr2Bytes("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		for (int i = 0; i < 8; i++) {
			a[i] ^= b[i];
		}
		r.setEncryptedData(StringUtil.byte2HexStr(EncryptUtil.TDES_DOUBLE(a, key(keyIdx))));
		return r;
	}

	/** The cardholder types the PIN of the reader settings; mode 0 takes the PAN (ASCII), mode 1 a PAN hash. */
	public InputPinResponse inputPin(byte keyIdx, byte b1, byte mode, byte[] pan, byte[] x, byte maxLen, byte[] fill,
			byte b2, byte tmo, byte[] display) throws SDKException {
		link();
		if (mode == 1) {
			InputPinResponse r = pinBlock(keyIdx, get("pin"), "0000000000000".getBytes());
			byte[] block = EncryptUtil.tdes(Cipher.DECRYPT_MODE, StringUtil.hexStr2Bytes(r.getEncryptedData()), key(keyIdx));
			for (int i = 0; i < 8 && i < pan.length; i++) {
				block[i] ^= pan[i];
			}
			r.setEncryptedData(StringUtil.byte2HexStr(EncryptUtil.TDES_DOUBLE(block, key(keyIdx))));
			return r;
		}
		return pinBlock(keyIdx, get("pin"), pan);
	}

	/** A PIN typed on the phone, under the fixed transfer key 1122334455667788 (twice). */
	public InputPinResponse inputPinForNoKeyboard(byte keyIdx, byte b1, byte b2, byte[] pan, byte[] encPin) throws SDKException {
		link();
		byte[] clear = EncryptUtil.tdes(Cipher.DECRYPT_MODE, encPin, StringUtil.hexStr2Bytes("11223344556677881122334455667788"));
		return pinBlock(keyIdx, StringUtil.byteToStr(clear).trim().replace("\0", ""), pan);
	}

	public CalMacResponse calMAC(byte keyIdx, byte b1, byte type, byte b2, byte[] data, byte[] x) throws SDKException {
		link();
		CalMacResponse r = new CalMacResponse();
		r.setMac(x99(key(keyIdx), data));
		return r;
	}

	// ---- keys ----

	public boolean loadPublicKey(byte b1, byte b2, byte[] exp, byte[] mod) throws SDKException {
		link();
		try {
			hostKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, mod), new BigInteger(1, exp)));
			return true;
		} catch (Exception e) {
			throw new SDKException("02");
		}
	}

	/** A new KEK under the host's RSA key: "00", its length (BCD), the cipher and the KEK's check value. */
	public byte[] getKEK(byte b1, byte b2) throws SDKException {
		link();
		if (hostKey == null) {
			throw new SDKException("04");
		}
		kek = new byte[16];
		RANDOM.nextBytes(kek);
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, hostKey);
			byte[] cipher = rsa.doFinal(kek);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write('0');
			out.write('0');
			out.write(StringUtil.hexStr2Bytes(String.format("%04d", cipher.length)), 0, 2);
			out.write(cipher, 0, cipher.length);
			out.write(kcv(kek), 0, 4);
			return out.toByteArray();
		} catch (Exception e) {
			throw new SDKException("04");
		}
	}

	/** The master key; mode 2 means it comes under the KEK. Returns its check value. */
	public byte[] loadMasterKey(byte mode, byte index, byte[] key, byte b2) throws SDKException {
		link();
		if (mode == 2 && kek == null) {
			throw new SDKException("04");
		}
		byte[] tmk = mode == 2 ? EncryptUtil.tdes(Cipher.DECRYPT_MODE, key, kek) : key;
		keys.put(1, tmk);
		return kcv(tmk);
	}

	/** A work key under the master key into slot wKeyIdx. Returns its check value. */
	public byte[] loadWorkKey(byte type, byte mKeyIdx, byte wKeyIdx, byte[] key) throws SDKException {
		link();
		byte[] clear = EncryptUtil.tdes(Cipher.DECRYPT_MODE, key, key(mKeyIdx));
		keys.put((int) wKeyIdx, clear);
		return kcv(clear);
	}

	public boolean SE10Produce(byte[] key) throws SDKException {
		link();
		keys.put(1, Arrays.copyOf(key, 16));
		return true;
	}

	public byte[] verifyDevice(byte[] data) throws SDKException {
		link();
		return EncryptUtil.TDES_DOUBLE(Arrays.copyOf(data, (data.length + 7) / 8 * 8), key(1));
	}

	public byte[] encryptData(byte[] userKey, byte[] track2, byte[] track3, byte[] validDate, byte[] pin) throws SDKException {
		link();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : new byte[][] { track2, track3, validDate, pin }) {
			if (part != null) {
				out.write(part, 0, part.length);
			}
		}
		byte[] data = out.toByteArray();
		return EncryptUtil.TDES_DOUBLE(Arrays.copyOf(data, (data.length + 7) / 8 * 8), userKey);
	}

	// ---- EMV parameters ----

	private static boolean operate(Map<String, String> table, byte type, byte[] tlv) {
		if (type == 0) {
			table.clear();
			return true;
		}
		if (tlv == null) {
			return false;
		}
		Map<String, String> entry = TlvUtil.tlvToMap(tlv);
		String id = entry.get("9F06") + (entry.containsKey("9F22") ? entry.get("9F22") : "");
		table.put(id, StringUtil.byte2HexStr(tlv));
		return true;
	}

	/** Type 0 clears the AIDs; with data an AID is added or replaced (by 9F06). */
	public boolean operateAID(byte type, byte[] tlv) throws SDKException {
		link();
		return operate(aids, type, tlv);
	}

	/** Type 0 clears the CA public keys; with data a key is added or replaced (by 9F06 and 9F22). */
	public boolean operatePubicKey(byte type, byte[] tlv) throws SDKException {
		link();
		return operate(capks, type, tlv);
	}

	/** The EMV parameters loaded so far: AIDs by 9F06, CA keys by 9F06 and 9F22. */
	public Map<String, String> parameters(boolean publicKeys) {
		return new LinkedHashMap<String, String>(publicKeys ? capks : aids);
	}

	// ---- identity, clock, screen ----

	public DeviceInfo getDeviceInfo() throws SDKException {
		link();
		DeviceInfo info = new DeviceInfo();
		info.setKSN(get("sdk.ksn"));
		info.setCSN(StringUtil.byte2HexStr(StringUtil.str2bytesGBK(get("sdk.csn"))));
		info.setProduceSN(get("sdk.produceSN"));
		info.setTermSN(get("sdk.produceSN"));
		info.setAppVersion(get("softVersion"));
		info.setFirmwareVersion(get("hardVersion"));
		return info;
	}

	/** The identity as the SE10 reader sends it: fixed fields padded with 0x00 and BCD-counted ones. */
	public byte[] getDeviceInfoBuff() throws SDKException {
		link();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[][] fixed = { Arrays.copyOf(StringUtil.str2bytesGBK(get("sdk.produceSN")), 12), { 0 },
				Arrays.copyOf(StringUtil.str2bytesGBK(get("softVersion")), 16), new byte[10], { 0 },
				Arrays.copyOf(StringUtil.str2bytesGBK(get("hardVersion")), 16) };
		for (byte[] f : fixed) {
			out.write(f, 0, f.length);
		}
		byte[][] counted = { StringUtil.str2bytesGBK(get("sdk.csn")), StringUtil.str2bytesGBK(get("sdk.ksn")) };
		for (byte[] f : counted) {
			out.write(StringUtil.hexStr2Bytes(String.format("%04d", f.length)), 0, 2);
			out.write(f, 0, f.length);
		}
		out.write(new byte[] { 0x00, 0x01, 0x00, 0x01 }, 0, 4);
		byte[] sn = StringUtil.str2bytesGBK(get("sdk.produceSN"));
		out.write(StringUtil.hexStr2Bytes(String.format("%04d", sn.length)), 0, 2);
		out.write(sn, 0, sn.length);
		out.write(new byte[] { 0x00, 0x02, 0x01, 0x00 }, 0, 4);
		return out.toByteArray();
	}

	private Date now() {
		return new Date(System.currentTimeMillis() + clockOffset);
	}

	public byte[] getTime() throws SDKException {
		link();
		return StringUtil.str2bytesGBK(new SimpleDateFormat("yyyyMMddHHmmss").format(now()));
	}

	public boolean setTime(byte[] time) throws SDKException {
		link();
		try {
			clockOffset = new SimpleDateFormat("yyyyMMddHHmmss").parse(StringUtil.byteToStr(time)).getTime() - System.currentTimeMillis();
			return true;
		} catch (java.text.ParseException e) {
			throw new SDKException("02");
		}
	}

	public boolean clearScreen() throws SDKException {
		link();
		return true;
	}

	public boolean setCursorPosition(int x, int y) throws SDKException {
		link();
		return x >= 0 && y >= 0;
	}

	public boolean displayString(int tmo, String text) throws SDKException {
		link();
		return text != null;
	}

	public boolean showWelcomeScreen(byte[] msg) throws SDKException {
		return displayString(0, text(msg));
	}

	/** Width and height of the screen, two bytes each. */
	public byte[] getScreenProperty() throws SDKException {
		link();
		return new byte[] { 0x00, (byte) 0x80, 0x00, 0x40 };
	}

	public boolean useBuzzer(byte[] number, byte[] hz, byte[] time, byte[] interval) throws SDKException {
		link();
		return true;
	}

	/** Firmware: the reader takes the whole image. */
	public void updateApp(InputStream in, OnUpdateCallback callback) {
		updateAppFile(in, (byte) 0, callback);
	}

	public void updateAppFile(InputStream in, byte type, OnUpdateCallback callback) {
		try {
			byte[] buf = new byte[1024];
			while (in.read(buf) > 0) {
			}
		} catch (IOException e) {
			// the image ended early
		}
	}

	// ---- records ----

	public boolean initStoreRecords(byte[] name, byte[] recordLen, byte[] a, byte[] b, byte[] c, byte[] d) throws SDKException {
		link();
		stores.put(text(name), new ArrayList<byte[]>());
		storeLimits.put(text(name), (recordLen[0] & 0xff) << 8 | (recordLen[1] & 0xff));
		return true;
	}

	public boolean addStoreRecord(byte[] name, byte[] record) throws SDKException {
		link();
		List<byte[]> store = stores.get(text(name));
		if (store == null || record.length > storeLimits.get(text(name))) {
			return false;
		}
		store.add(record.clone());
		return true;
	}

	private int record(byte[] name, byte[] recordNo) throws SDKException {
		List<byte[]> store = stores.get(text(name));
		int n = StringUtil.bytesToInt2(recordNo, 0);
		if (store == null || n < 1 || n > store.size()) {
			throw new SDKException("06");
		}
		return n - 1;
	}

	public byte[] getStroeRecord(byte[] name, byte[] recordNo, byte[] a, byte[] b) throws SDKException {
		link();
		return stores.get(text(name)).get(record(name, recordNo)).clone();
	}

	public int updateStoreRecord(byte[] name, byte[] recordNo, byte[] a, byte[] b, byte[] data) throws SDKException {
		link();
		if (data.length > storeLimits.get(text(name))) {
			return 1;
		}
		stores.get(text(name)).set(record(name, recordNo), data.clone());
		return 0;
	}

	public byte[] getStoreRecordsNumber(byte[] name) throws SDKException {
		link();
		List<byte[]> store = stores.get(text(name));
		return StringUtil.shortToByteArray((short) (store == null ? 0 : store.size()));
	}

	// ---- printer ----

	public boolean initPrinter() throws SDKException {
		link();
		return true;
	}

	/** 0: ready. */
	public byte getPrinterStatus() throws SDKException {
		link();
		return 0;
	}

	public boolean takePaper(byte mode, byte lines) throws SDKException {
		link();
		return true;
	}

	public boolean setFontLibrary(byte a, byte model) throws SDKException {
		link();
		return true;
	}

	public boolean setLineSpacing(byte[] p) throws SDKException {
		link();
		return true;
	}

	public boolean setPrintConcentration(byte[] p) throws SDKException {
		link();
		return true;
	}

	public boolean setFont(byte a, byte b, byte c) throws SDKException {
		link();
		return true;
	}

	public boolean print(byte type, byte b1, byte b2, byte[] x, byte[] mac, byte[] data) throws SDKException {
		link();
		return data != null;
	}
}
