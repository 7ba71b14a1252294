/*
 * Wraps a Bluetooth card terminal in a singleton facade. Connection calls (search, connect, stop,
 * lost-listener, bonded devices) go to the BluetoothController singleton, and every terminal
 * operation goes through the shared static Command instance. A card session is set up by calling
 * setSwiperListener and initM1Device before connectDevice, then swipeCard. swipeCard opens the
 * reader and branches to a magnetic-stripe read or to doPbocProgress, which builds an EMV request
 * as TLV, runs it on the terminal and maps the reply tags into a SwipeCardResponse. Most
 * operations first check isConnected and return null or false when the link is down.
 */
package com.ixvazo.mpossdk.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jf.template.impl.CSwiperStateChangedListener;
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
import com.ixvazo.mpossdk.util.EncryptUtil;
import com.ixvazo.mpossdk.util.Log;
import com.ixvazo.mpossdk.util.StringUtil;
import com.ixvazo.mpossdk.util.TlvUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @explain Mpos基于SE10设备的实现
 */
public class SE10JiFuImp {
    private final byte mKeyIndex = 1; // 固定加密秘钥索引
    private final byte pinKeyIndex = 2;
    private final byte macKeyIndex = 3;
    private final byte dataKeyIndex = 4;
    /**
     * Shared by every instance method; filled by the static initializer before the singleton is
     * built, so it is set before getInstance returns.
     */
    static Command command = null;
    /**
     * Eagerly created singleton; the private constructor keeps callers on getInstance, so mDevice
     * and swiperListener are held once per process.
     */
    private static SE10JiFuImp swpie = null;

    static {
        command = Command.instance();
        swpie = new SE10JiFuImp();
    }

    private MposDevice mDevice;

    private SE10JiFuImp() {
        command = Command.instance();
    }


    public static SE10JiFuImp getInstance() {
        return swpie;
    }

    /**
     * Must be called before swipeCard, which calls this listener without a null check on every
     * connected swipe.
     */
    public void setSwiperListener(
            com.jf.template.impl.CSwiperStateChangedListener swiperListener) {
        this.swiperListener = swiperListener;
    }

    private com.jf.template.impl.CSwiperStateChangedListener swiperListener;

    // 绑定蓝牙设备
    public void initM1Device(MposDevice device) {
        // Only stores the device; connectDevice reads its address later, so this must run first.
        mDevice = device;
    }

    // 连接蓝牙设备
    public void connectDevice(Context context, ConnectListener listener) {
        BluetoothController.getInstance().connect(context, mDevice.getAddress(), listener);
    }

    // 搜索蓝牙设备
    public void searchDevices(Context context, SearchListener listener) {
        // 12 is passed through as the discovery argument; results arrive on the listener
        // asynchronously.
        BluetoothController.getInstance().discovery(context, 12, listener);
    }

    // 停止搜索蓝牙设备
    public void stopSearch() {
        BluetoothController.getInstance().stopDiscovery();
    }

    // 断开与组件的连接
    public void stopDevice() {
        BluetoothController.getInstance().stop();
    }

    // 连接丢失的回调
    public void setLostListener(ConnectLostListener lostListener) {
        BluetoothController.getInstance().setLostListener(lostListener);
    }

    public boolean isConnected() {
        return BluetoothController.getInstance().isConnected();
    }

    // ---------------------- device property
    public DeviceInfo getDeviceInfo() throws SDKException {
        // Unlike most methods here, a missing connection is reported as SDKException "06" instead
        // of a null return.
        if (!isConnected()) {
            throw new SDKException("06");
        }
        return command.getDeviceInfo();
    }

    // ---------------------- swipe card

    /**
     * @param tmo        会话超时
     * @param random     自定义加密后磁道之后补8 Byte随机数
     * @param appendData 自定义加密的批次号追加至加密数据后
     * @param amt        寻卡时PBOC交易金额
     * @param display    显示字符集
     * @return 刷卡返回的数据
     * @throws SDKException
     */
    public SwipeCardResponse swipeCard(int tmo, byte[] random, byte[] appendData, String amt, String display)
            throws SDKException {
        // A disconnected terminal yields null without notifying the listener, so callers cannot
        // tell it apart from an unrecognised card type.
        if (!isConnected()) {
            return null;
        }
        swiperListener.onWaitingForCardSwipe();
        SwipeCardResponse data = null;
        // Reader mode 0x03 is used here, while doQpbocProgress uses 0x04. The display text is sent
        // GBK-encoded, and the tmo is cast to a byte, so only its low 8 bits reach the device.
        RespResult result = command.openCardReader(
                (byte) 0x03, (byte) tmo, StringUtil.str2bytesGBK(display),
                (byte) 0x01);
        // The first reply parameter selects the branch: 1 is a magnetic card, 2 a chip card, and
        // any other value leaves data null.
        int type = Integer.valueOf(result.getParams()[0]);
        switch (type) {
            case 0x01: // 磁条卡
                swiperListener.onDetectTrack();
                byte[] curRandom = new byte[8];
                // The random value is zero-padded to 8 bytes. An array longer than 8 is not
                // truncated; it is ignored and all 8 bytes stay zero.
                if (random != null && random.length <= 8)
                    System.arraycopy(random, 0, curRandom, 0, random.length);
                byte[] curBatNo = new byte[12];
                // The batch number is handled the same way with a 12-byte buffer; for example a
                // 6-byte value fills bytes 0 to 5 and leaves 6 to 11 zero.
                if (appendData != null && appendData.length <= 12)
                    System.arraycopy(appendData, 0, curBatNo, 0, appendData.length);
                data = Command.instance().readTrackDataWithEncrypted(tmo,
                        (byte) 0xFF, (byte) 0x07, new byte[10],
                        (byte) 0x12, (byte) 0x04, null,
                        curRandom, curBatNo, (byte) 0x00, null);

                // A swiped chip card is redirected to the EMV chip process. That process receives
                // the caller's original random and appendData, not the padded copies.
                if (SwipeCardResponse.CardType.IC == data.getCardType()) {
                    swiperListener.onDetectIC();
                    data = doPbocProgress(tmo, amt, random, appendData);
                }
                break;

            case 0x02: // IC卡
                swiperListener.onDetectIC();
                data = doPbocProgress(tmo, amt,  random, appendData);
                break;

            default:
                break;
        }
        return data;
    }

    /**
     * Runs the standard EMV chip process in one terminal call. Output fields are filled only when
     * DF75 reports 00 or 03; any other result code returns an empty SwipeCardResponse.
     */
    private SwipeCardResponse doPbocProgress(int tmo, String amt,
                                             byte[] random, byte[] bathNo) throws SDKException {
        Map<String, String> map = new HashMap<String, String>();
        // A null amount becomes a zero-amount request with transaction type 31. Otherwise the
        // amount string is sent as given with type 00, so it must already be in the 12-digit form
        // shown.
        if (amt == null) {
            map.put("9F02", "000000000000");// 授权金额
            map.put("9C", "31");// 交易类型
        } else {
            map.put("9C", "00");// 交易类型
            map.put("9F02", amt);// 授权金额
        }

        map.put("DF7C", "01");// QPboc交易类型
        map.put("DF35", "9f269f279f109f379f36959a9c9f025f2a829f1a9f039f339f349f359f1e849f099f41");// 需要返回的标签
        map.put("DF71", "06");// 执行standard过程
        map.put("DF72", "01");// 是否支持联机PIn
        map.put("DF73", "00");// 指定终端类型
        map.put("DF70", "00");// PSE流程
        // DF74 is added only when both arrays are present, as their hex forms joined; for example
        // 8 random bytes and 12 batch bytes give a 40-character value.
        if (random != null && bathNo != null)
            map.put("DF74", StringUtil.byte2HexStr(random)
                    + StringUtil.byte2HexStr(bathNo));// 自定义磁道加密方式

        // The terminal clock is set to the phone's local time just before the transaction. setTime
        // throws if the device rejects the request.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String temp = formatDate.format(date);
        setTime(temp);
        byte[] probResult = Command.instance().executeStandardProcess(
                tmo,
                TlvUtil.mapToTlv(map));

        SwipeCardResponse data = new SwipeCardResponse();
        // The terminal reply is a flat TLV byte string; tags are read from this map by their hex
        // names.
        Map<String, String> dataMap = TlvUtil.tlvToMap(probResult);
        Iterator<String> it = dataMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            String value = dataMap.get(key);
        }

        String df40 = dataMap.get("DF75");

        String pan = dataMap.get("5A");
        String cardSeq = null;
        String unEncTrack2Data = null;
        String expireDT = null;
        String twoTD = null;
        // df40 is compared without a null check, so a reply lacking DF75 raises a
        // NullPointerException here.
        if (df40.equalsIgnoreCase("03") || df40.equalsIgnoreCase("00")) {
            cardSeq = dataMap.get("5F34");
            if (dataMap.get("57") != null)
                twoTD = dataMap.get("57");

            // Copies twenty EMV tags into a new map, which is serialized into the IC parameter
            // string below. Absent tags are stored as null values.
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

            Log.i("dataMap.get DF35 present:" + (dataMap.get("DF35") != null));
            if (dataMap.get("DF35") != null) {
                // DF35 holds a nested TLV block; its tag 57 is the unencrypted track 2 equivalent
                // data.
                Map<String, String> df35 = TlvUtil.tlvToMap(dataMap
                        .get("DF35"));
                unEncTrack2Data = df35.get("57");

                if (unEncTrack2Data != null) {
                    // Track 2 data separates the PAN from the expiry with a D, and the next four
                    // digits are YYMM; for example 1234D2512101 yields 2512.
                    int index = unEncTrack2Data.indexOf("D");
                    if (index != -1)
                        expireDT = unEncTrack2Data.substring(index + 1,
                                index + 5);
                }
            }
            data.setEncryptedIcParams(dataMap.get("DF78"));
            data.setUnencryptedTrack2Data(unEncTrack2Data);
            data.setTwoTrack(twoTD);
            if (cardSeq != null) {
                // The sequence number is zero-padded to four digits; for example 01 becomes 0001.
                // A non-numeric value throws NumberFormatException.
                int seq = Integer.valueOf(cardSeq);
                cardSeq = String.format("%04d", seq);
            }
            data.setCarSeq(cardSeq);
            data.setCardType(SwipeCardResponse.CardType.IC);
            data.setExpiryDate(expireDT);
            if (pan != null) {
                // Removes F padding nibbles; for example 6212345678901234F becomes
                // 6212345678901234.
                pan = pan.replace("F", "");
            }
            data.setPan(pan);
            data.setIcParams(StringUtil.byte2HexStr(TlvUtil.mapToTlv(nMap)));
        }

        return data;
    }

    /**
     * @param ecashTransType 电子现金交易类型
     * @param amt            寻卡时PBOC交易金额
     * @param tmo            会话超时
     * @param display        显示字符集
     * @return 电子现金寻卡返回结果
     * @throws SDKException
     * @throws UnsupportedEncodingException
     */
    public SwipeCardResponse doQpbocProgress(int ecashTransType, String amt,
                                              int tmo, String display) throws SDKException,
            UnsupportedEncodingException {

        RespResult result = command.openCardReader(
                (byte) 0x04, (byte) tmo, display.getBytes("GBK"),
                (byte) 0x01);
        int type = result.getParams()[0];
        if (type == 4) // ECASH_TYPE
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put("9F02", amt);// 授权金额

            // amt must be a decimal integer string; null or non-digits throw
            // NumberFormatException. A value of 0 selects type 31 and anything else 00.
            if (Integer.valueOf(amt) == 0)
                map.put("9C", "31");
            else
                map.put("9C", "00");// 交易类型

            // Type 0 sends DF7C 0b and type 1 sends 25; any other value omits DF7C, leaving the
            // terminal default.
            switch (ecashTransType) {
                case 0: // QPbocTransType.ECASH_CASH_RECHAREGE:
                    map.put("DF7C", "0b");
                    break;
                case 1: // QPbocTransType.ECASH_CASH_CASH_WITHDRAWAL:
                    map.put("DF7C", "25");
                    break;
                default:
                    break;
            }
            map.put("DF35", "9F418A9F4082849A9B9C91959F5D9F63DF75DF76DF779F749F77DF7C9F789F79DF799F069F039F024F9F09579F12509F109F1E9F1A5A9F275F2A9F269F215F249F349F35DF31DF329F36DF339F37DF3472DF36719F335F349F39");// 需要返回的标签
            map.put("DF71", "06");// 执行standard过程
            map.put("DF72", "00");// 是否支持联机PIn
            map.put("DF73", "00");// 指定终端类型
            map.put("DF70", "00");// PSE流程

            byte[] probResult = Command.instance().executeQPBOCStandardProcess(
                    TlvUtil.mapToTlv(map));

            SwipeCardResponse response = new SwipeCardResponse();
            Map<String, String> dataMap = TlvUtil.tlvToMap(probResult);
            Iterator<String> it = dataMap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = dataMap.get(key);
            }

            String df40 = dataMap.get("DF75");
            String pan = dataMap.get("5A");
            String cardSeq = dataMap.get("5F34");
            String unEncTrack2Data = null;
            String expireDT = null;
            String twoTD = null;

            // Here tag 57 is decoded from hex to bytes and then to a string, unlike
            // doPbocProgress, which keeps the raw hex.
            if (dataMap.get("57") != null)
                twoTD = StringUtil.byteToStr(StringUtil.hexStr2Bytes(dataMap
                        .get("57")));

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
            nMap.put("8A", "3030");
            nMap.put("9F74", dataMap.get("9F74"));

            if (!StringUtil.isEmpty(dataMap.get("DF35"))) {
                Map<String, String> df35 = TlvUtil.tlvToMap(dataMap.get("DF35"));
                unEncTrack2Data = df35.get("57");
            }

            if (unEncTrack2Data != null) {
                int index = unEncTrack2Data.indexOf("D");
                if (index != -1) {
                    expireDT = unEncTrack2Data.substring(index + 1, index + 5);
                    // When unencrypted track 2 is available, the PAN is taken from the digits
                    // before the separator and replaces the tag 5A value read above.
                    pan = unEncTrack2Data.substring(0, index);
                }
            }

            response.setExtras(dataMap.get("9F5D"));
            response.setTwoTrack(twoTD);
            // The sequence number is set only when 5F34 is present; otherwise carSeq stays unset
            // on the response.
            if (cardSeq != null) {
                int seq = Integer.valueOf(cardSeq);
                cardSeq = String.format("%04d", seq);
                response.setCarSeq(cardSeq);
            }
            response.setCardType(SwipeCardResponse.CardType.IC);
            response.setExpiryDate(expireDT);
            response.setPan(pan);
            response.setIcParams(StringUtil.byte2HexStr(TlvUtil
                    .mapToTlv(nMap)));
            response.setExecuteResult(df40);
            return response;

        }
        return null;

    }

    public InputPinResponse inputPinWithPan(int tmo, String pan, String display) throws SDKException, UnsupportedEncodingException {
       return null;
    }
    /**
     * @param panHash 卡号Hash
     * @param tmo     超时
     * @param display 对页面的描述
     * @return 输入密码返回值结果
     * @throws SDKException
     * @throws UnsupportedEncodingException
     */
    public InputPinResponse inputPinWithPanHash(int tmo, String panHash, String display) throws SDKException, UnsupportedEncodingException {
        // Returns null when disconnected. Otherwise the PAN hash is sent as raw bytes alongside a
        // 10-byte block of ASCII F characters and a length value of 6.
        InputPinResponse respond = null;
        if (isConnected()) {
            byte[] xx = new byte[10];
            Arrays.fill(xx, (byte) 'F');
            respond = Command.instance().inputPin((byte) 0x02, (byte) 0x00, (byte) 0x01, StringUtil.hexStr2Bytes(panHash), null, (byte) 0x06, xx, (byte) 1, (byte) tmo, display.getBytes("GBK"));
        }
        return respond;
    }

    /**
     * @param pan 带验密码卡号
     * @param key 输入的密码
     * @return
     * @throws SDKException
     * @throws UnsupportedEncodingException
     */
    public InputPinResponse inputPin(String pan, String key) throws SDKException, UnsupportedEncodingException {
        if (!isConnected()) {
            return null;
        }
        // Strips F padding, then converts the PAN to its GBK bytes through a hex round trip. The
        // result is copied into a 20-byte 0xFF-filled block, so a PAN over 20 characters throws
        // ArrayIndexOutOfBoundsException.
        pan = pan.replace("F", "");
        String fmtPan = StringUtil.byte2HexStr(pan.getBytes("GBK"));
        byte allPan[] = new byte[20];
        Arrays.fill(allPan, (byte) 0xff);
        byte[] bytePan = StringUtil.hexStr2Bytes(fmtPan);
        System.arraycopy(bytePan, 0, allPan, 0, bytePan.length);

        // The PIN text is zero-padded to a 16-byte block before the triple-DES step; more than 16
        // GBK bytes throws ArrayIndexOutOfBoundsException.
        byte[] keys = new byte[16];
        byte[] source_key = StringUtil.str2bytesGBK(key);
        System.arraycopy(source_key, 0, keys, 0, source_key.length);
        byte[] en_key = StringUtil.hexStr2Bytes("11223344556677881122334455667788");
        byte[] res_key = EncryptUtil.TDES_DOUBLE(keys, en_key);

        return command.inputPinForNoKeyboard((byte) 2, (byte) 0,
                (byte) 0, allPan, res_key);
    }

    public boolean SE10Produce(String key) throws SDKException {
        // A null key is rejected with code 04 before any GBK conversion; no connection check is
        // made.
        if (key == null) {
            throw new SDKException("04");
        }
        byte[] keyBytes = StringUtil.str2bytesGBK(key);
        return command.SE10Produce(keyBytes);
    }

    public CalMacResponse calMac(String data) throws SDKException {
        // data must be a hex string. MAC slot 3 is the same index that loadWorkKey writes for
        // WorkType.MAC, so the MAC key must be loaded first.
        if (isConnected()) {
           byte MACCalType=0x02;
            return command.calMAC((byte) 0x03,(byte)0x00, MACCalType,(byte)0x03,StringUtil.hexStr2Bytes(data),null);
        }
        return null;
    }

    public static enum WorkType {PIN, MAC, TRACK}

    /**
     * Loads a work key and reports whether the terminal's check value matches. PIN goes to slot 2,
     * MAC to slot 3 and TRACK to slot 4, the same values as pinKeyIndex, macKeyIndex and
     * dataKeyIndex.
     */
    public boolean loadWorkKey(WorkType keyType, byte[] key, byte[] kcv) throws SDKException {
        if (isConnected()) {
            byte workType = 0;
            byte wKeyIndex = 0;
            switch (keyType) {
                case PIN:
                    workType = 0x02;
                    wKeyIndex = 0x02;
                    break;
                case MAC:
                    workType = 0x03;
                    wKeyIndex = 0x03;
                    break;
                case TRACK:
                    workType = 0x01;
                    wKeyIndex = 0x04;
                    break;
                default:
            }
            byte[] rslt = command.loadWorkKey(workType, (byte) 0x01, wKeyIndex, key);
            // Only the first 4 bytes of the device reply are compared, so kcv must be exactly 4
            // bytes to ever match. A reply shorter than 4 bytes throws.
            byte[] expectedKcv = new byte[4];
            System.arraycopy(rslt, 0, expectedKcv, 0, expectedKcv.length);
            return Arrays.equals(expectedKcv, kcv);
        }
        return false;
    }

    public boolean reset() throws SDKException, SDKException {
        if (!isConnected()) {
            return false;
        }
        return command.reset();
    }

    public TwiceAuthorResponse twiceAuthorization(String respCode, String tlv)
            throws SDKException {
        if (!isConnected()) {
            return null;
        }
        Map<String, String> reqMap = TlvUtil.tlvToMap(tlv);
        // A response code already inside the TLV wins; otherwise respCode is added as GBK hex, so
        // 00 becomes 3030.
        if (!reqMap.containsKey("8A")) {
            try {
                reqMap.put("8A", StringUtil.byte2HexStr(respCode
                        .getBytes("GBK")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        byte[] result = command.twiceAuthorization(TlvUtil
                .mapToTlv(reqMap));
        TwiceAuthorResponse authorResponse = new TwiceAuthorResponse();
        Map<String, String> secondMap = TlvUtil.tlvToMap(result);
        // DF75 carries the terminal's result for the second authorization and becomes the status.
        // Seven tags are repackaged as a TLV string for the caller.
        String df40 = secondMap.get("DF75");

        Map<String, String> elements = new HashMap<String, String>();
        elements.put("9B", secondMap.get("9B"));
        elements.put("DF31", secondMap.get("DF31"));
        elements.put("50", secondMap.get("50"));
        elements.put("9F26", secondMap.get("9F26"));
        elements.put("9F36", secondMap.get("9F36"));
        elements.put("9F37", secondMap.get("9F37"));
        elements.put("95", secondMap.get("95"));

        authorResponse.setStatus(df40);
        authorResponse.setTlv(TlvUtil.mapToTlvStr(elements));
        return authorResponse;
    }

    public boolean updateAID(int type, String AIDData) throws SDKException {
        byte[] tlv = null;
        // 只有编辑操作需要传入数据
        if (type == 2) {
            tlv = StringUtil.hexStr2Bytes(AIDData);
        }
        return command.operateAID((byte) type, tlv);
    }

    public boolean updateRID(int type, String pkData) throws SDKException {
        byte[] tlv = null;
        // 只有编辑操作需要传入数据
        if (type == 2) {
            tlv = StringUtil.hexStr2Bytes(pkData);
        }
        return command.operatePubicKey((byte) type, tlv);
    }

    public String getTime() throws SDKException {
        byte[] time = command.getTime();
        return StringUtil.byteToStr(time);
    }

    public boolean setTime(String time) throws SDKException {
        // Exactly 14 characters are required, matching the yyyyMMddHHmmss text built in
        // doPbocProgress; anything else throws code 02.
        if (time == null || time.length() != 14) {
            throw new SDKException("02");
        }
        return command.setTime(StringUtil.str2bytesGBK(time));
    }



    public boolean displayString(int tmo, int x, int y, String display) throws SDKException {
        // Short-circuit order: the cursor is set only if clearing succeeds, and text is shown only
        // if both earlier steps succeed.
        return command.clearScreen() && command.setCursorPosition(x, y)
                && command.displayString(tmo, display);
    }

    public boolean getScreenProperty() throws SDKException {
        // Only logs the raw property bytes; the result is always true regardless of the device
        // reply.
        Log.d("", "" + StringUtil.byte2HexStr(command.getScreenProperty()));
        return true;
    }

    public void updateApp(InputStream in, OnUpdateCallback updateCallback) {
        command.updateApp(in, updateCallback);
    }

    public void updateAppFile(InputStream in, byte type,
                              OnUpdateCallback updateCallback) {
        command.updateAppFile(in, type, updateCallback);
    }

    public boolean useBuzzer(short number, short Hz, short time, short intervalTimer) throws SDKException {
        // Each short is converted into a two-byte array before sending.
        return command.useBuzzer(StringUtil.shortToByteArrayTwo(number), StringUtil.shortToByteArrayTwo(Hz),
                StringUtil.shortToByteArrayTwo(time), StringUtil.shortToByteArrayTwo(intervalTimer));
    }

    public boolean endPBOC() throws SDKException {
        return command.endStandardProcess();
    }

    public boolean saveRecord(String recordName, String recordContent, short maxRecordLen) throws SDKException {
        // A null name or content, or a length of zero or below, throws code 02 before anything is
        // sent.
        if (recordName == null || recordContent == null || maxRecordLen <= 0) {
            throw new SDKException("02");
        }
        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);
        byte[] recordLen = StringUtil.shortToByteArray(maxRecordLen);
        byte[] record = StringUtil.str2bytesGBK(recordContent);
        byte[] zero = new byte[2];
        // Initializes the named record store with the given maximum length and zeroed 2-byte
        // parameters, then appends the content. The append is skipped if initialization returns
        // false.
        return command.initStoreRecords(recordNameBytes, recordLen, zero, zero, zero, zero) && command.addStoreRecord(recordNameBytes, record);
    }

    public String getRecord(String recordName) throws SDKException {
        if (recordName == null) {
            throw new SDKException("02");
        }
        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);
        byte[] zero = new byte[2];
        // The 4-byte record number has its last byte set to 1 and the rest zero; the reply bytes
        // are decoded as GBK.
        byte[] recordNo = new byte[4];
        recordNo[3] = 0x01;
        byte[] result = command.getStroeRecord(recordNameBytes, recordNo, zero, zero);
        return result != null ? StringUtil.byteToStrGBK(result) : null;
    }

    /**
     * Delegates to the controller's bonded-device list without any connection check.
     */
    public Set<BluetoothDevice> getBondedDevices() {
        return BluetoothController.getInstance().getBondedDevices();
    }
}
