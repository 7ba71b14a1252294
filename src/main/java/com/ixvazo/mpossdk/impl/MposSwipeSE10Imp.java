/*
 * Implements the MposSwipe card-reader interface for one reader model by turning each public call
 * into one or more calls on the shared Command singleton, and hands Bluetooth link work to the
 * BluetoothController singleton. A single instance is built when the class loads and is handed out
 * by getInstance; initM1Device must store the device before connectDevice is called, and most
 * device calls check isConnected first and return null or false when the link is down. A card read
 * calls openCardReader, then either reads track data or runs an IC flow that sends a TLV request
 * map and decodes a TLV reply map, from which selected tags are copied into a SwipeCardResponse.
 * Key loading, PIN entry, MAC, AID and public key updates, clock, display, buzzer, record storage
 * and firmware upload are thin wrappers that turn their arguments into bytes.
 */
package com.ixvazo.mpossdk.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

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
import com.ixvazo.mpossdk.util.EncryptUtil;
import com.ixvazo.mpossdk.util.StringUtil;
import com.ixvazo.mpossdk.util.TlvUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * MPOS SE10刷卡器的接口实现
 * </p>
 */
public class MposSwipeSE10Imp implements MposSwipe {

    // 关于工作密钥的定义，具体查看mPOS说明书中的密钥索引
    private final byte mKeyIndex = 1;
    /**
     * Key slot that loadWorkKey uses as the key index for a PIN key.
     */
    private final byte pinKeyIndex = 2;
    /**
     * Key slot that loadWorkKey uses for a MAC key; calMac also passes 3 as its key index.
     */
    private final byte macKeyIndex = 3;
    private final byte dataKeyIndex = 4;

    /**
     * Shared by every method; the constructor assigns it again from Command.instance(), so both
     * paths hold whatever that call returns.
     */
    static Command command = Command.instance();
    /**
     * Built eagerly when the class loads; it is declared after command, so command is already set
     * when the constructor runs.
     */
    private static MposSwipe swpie = new MposSwipeSE10Imp();
    /**
     * Set only by initM1Device; connectDevice reads its address, so calling connectDevice first
     * throws a NullPointerException.
     */
    private MposDevice mDevice;

    /**
     * <p>
     * 获取mpos刷卡器的操作对象
     * </p>
     *
     * @return 刷卡器操作对象
     */
    public static MposSwipe getInstance() {
        // Returns the same object on every call, so mDevice is shared by all callers.
        return swpie;
    }

    private MposSwipeSE10Imp() {
        command = Command.instance();
    }

    @Override
    public void initM1Device(MposDevice device) {
        this.mDevice = device;
    }

    @Override
    public void connectDevice(final Context context,
                              final ConnectListener listener) {

        // The result of the connection reaches the caller only through listener; this method
        // returns without waiting for the link.
        BluetoothController.getInstance().connect(context, mDevice.getAddress(),
                listener);

    }

    /**
     * <p>
     * 搜索mpos刷卡器设备
     * </p>
     *
     * @param context  用户当前的Activity
     * @param listener 搜索设备状态回调接口
     */
    @Override
    public void searchDevices(final Context context,
                              final SearchListener listener) {
        // Discovery is delegated with a fixed argument of 12, and devices that are found are
        // reported through listener.
        BluetoothController.getInstance().discovery(context, 12, listener);
    }

    /**
     * <p>
     * 停止搜索mpos刷卡器设备
     * </p>
     */
    @Override
    public void stopSearch() {
        BluetoothController.getInstance().stopDiscovery();
    }

    @Override
    public void stopDevice() {
        BluetoothController.getInstance().stop();
    }

    /**
     * <p>
     * 监听设备连接丢失事件
     * </p>
     *
     * @param lostListener 设备连接失败监听器
     */
    @Override
    public void setLostListener(ConnectLostListener lostListener) {
        BluetoothController.getInstance().setLostListener(lostListener);
    }

    /**
     * <p>
     * 检测刷卡器是否处于连接状态
     * </p>
     *
     * @return true 刷卡器已连接， false连接已断开
     */
    @Override
    public boolean isConnected() {
        // Guarded methods call this each time, so a link that has dropped is seen on the next
        // call.
        return BluetoothController.getInstance().isConnected();
    }

    /**
     * <p>
     * 获取刷卡器设备信息，具体查看Command中的接口说明
     * </p>
     *
     * @return 刷卡器设备的基本信息
     * @throws SDKException 传递设备返回的错误码
     */
    @Override
    public DeviceInfo getDeviceInfo() throws SDKException {
        // Stays null when the reader is not connected, so callers must check for null.
        DeviceInfo deviceInfo = null;
        if (isConnected()) {
            // The reply is a packed buffer read front to back, with pos as the cursor: a 12-byte
            // serial at offsets 0-11, one flag byte at 12, a 16-byte app version at 13-28, 10
            // reserved bytes at 29-38, the status at 39 and a 16-byte firmware version at 40-55. A
            // buffer that ends before a field does throws ArrayIndexOutOfBoundsException.
            byte[] result = command.getDeviceInfoBuff();
            int pos = 0;

            //termSN 12
            deviceInfo = new DeviceInfo();
            byte[] termSN = new byte[12];
            System.arraycopy(result, pos, termSN, 0, termSN.length);
            pos += termSN.length;
            // Text fields are cut at the first zero byte, so zero padding after the text is
            // dropped.
            deviceInfo.setTermSN(StringUtil.byteToStr(formatWithZero(termSN)));
            //privatize 1
            byte[] privatize = new byte[1];
            privatize[0] = result[pos++];
            deviceInfo.setPrivatize(StringUtil.byte2HexStr(privatize));
            //appVersion 16
            byte[] appVersion = new byte[16];
            System.arraycopy(result, pos, appVersion, 0, appVersion.length);
            pos += appVersion.length;
            deviceInfo.setAppVersion(StringUtil.byteToStr(formatWithZero(appVersion)));
            //retain 10
            byte[] retain = new byte[10];
            System.arraycopy(result, pos, retain, 0, retain.length);
            pos += retain.length;
            deviceInfo.setRetain(StringUtil.byte2HexStr(retain));

            //deviceStatus 1
            deviceInfo.setDeviceStatus(result[pos++]);
            //firmwareVersion 16
            byte[] firmwareVersion = new byte[16];
            System.arraycopy(result, pos, firmwareVersion, 0, firmwareVersion.length);
            pos += firmwareVersion.length;
            deviceInfo.setFirmwareVersion(StringUtil.byteToStr(formatWithZero(firmwareVersion)));
            //CSNLen 2
            byte[] CSNLenByte = new byte[2];
            CSNLenByte[0] = result[pos++];
            CSNLenByte[1] = result[pos++];
            // The two length bytes are written as hex text and that text is parsed as decimal, so
            // bytes 0x00 0x12 give 12, not 18; a length byte with an A-F digit makes
            // Integer.valueOf throw NumberFormatException.
            int CSNLen = Integer.valueOf(StringUtil.byte2HexStr(CSNLenByte));
            // A zero length skips the field and leaves CSN unset on the result; the cursor then
            // points straight at the next length.
            if (CSNLen > 0) {
                //CSN data, CSNLen bytes
                byte[] CSN = new byte[CSNLen];
                System.arraycopy(result, pos, CSN, 0, CSN.length);
                pos += CSN.length;
                deviceInfo.setCSN(StringUtil.byte2HexStr(CSN));
            }
            //KSNLen 2
            byte[] KSNLenBuff = new byte[2];
            KSNLenBuff[0] = result[pos++];
            KSNLenBuff[1] = result[pos++];
            // Same length decoding as for CSN: the hex text of the two bytes is read as a decimal
            // number.
            int KSNLen = Integer.valueOf(StringUtil.byte2HexStr(KSNLenBuff));
            if (KSNLen > 0) {
                //KSN, KSNLen bytes
                byte[] KSN = new byte[KSNLen];
                System.arraycopy(result, pos, KSN, 0, KSN.length);
                pos += KSN.length;
                deviceInfo.setKSN(StringUtil.byte2HexStr(KSN));
            }

            //productID  2
            byte[] productID = new byte[2];
            // Product and manufacturer IDs are two bytes wide with no length prefix, and both are
            // kept as hex text.
            System.arraycopy(result, pos, productID, 0, productID.length);
            pos += productID.length;
            deviceInfo.setProductID(StringUtil.byte2HexStr(productID));

            //manufacturerID 2
            byte[] menufactery = new byte[2];
            System.arraycopy(result, pos, menufactery, 0, menufactery.length);
            pos += menufactery.length;
            deviceInfo.setManufacturerID(StringUtil.byte2HexStr(menufactery));

            //produceSNLen 2
            byte[] produceSNLen = new byte[2];
            produceSNLen[0] = result[pos++];
            produceSNLen[1] = result[pos++];
            int produceLen = Integer.valueOf(StringUtil.byte2HexStr(produceSNLen));
            if (produceLen > 0) {
                //produceSN, produceLen bytes
                byte[] produceSN = new byte[produceLen];
                System.arraycopy(result, pos, produceSN, 0, produceSN.length);
                pos += produceSN.length;
                // Unlike CSN and KSN, the production serial is decoded as text rather than hex.
                deviceInfo.setProduceSN(StringUtil.byteToStr(produceSN));
            }
            //BootLen 2
            byte[] BootLen = new byte[2];
            BootLen[0] = result[pos++];
            BootLen[1] = result[pos++];
            int bootLen = Integer.valueOf(StringUtil.byte2HexStr(BootLen));
            if (bootLen > 0) {
                //bootVersion, bootLen bytes
                byte[] bootVersion = new byte[bootLen];
                System.arraycopy(result, pos, bootVersion, 0, bootVersion.length);
                deviceInfo.setBootVersion(StringUtil.byte2HexStr(bootVersion));
                pos += bootVersion.length;
            }
        }

        return deviceInfo;
    }


    @Override
    public SwipeCardResponse swipeCard(int cardMode, String amt, String showString) throws UnsupportedEncodingException, SDKException {
        // Only the low four bits of trackMode are sent, so the value 1 goes out unchanged.
        byte trackMode = 1;
        SwipeCardResponse data = null;
        if (!isConnected()) {
            return null;
        }
        // The prompt is encoded as GBK for the reader's screen; a null showString throws
        // NullPointerException before any command is sent.
        RespResult result = command.openCardReader((byte) 3, (byte) (cardMode), showString.getBytes("GBK"), (byte) (trackMode & 0X0F));
        Log.d("", "result: " + result.toString());
        int bitmap = 0;
        // The first reply parameter chooses the path: 0x01 reads track data, 0x02 goes straight to
        // the IC flow, and any other value returns null.
        bitmap = Integer.valueOf(result.getParams()[0]);
        switch (bitmap) {
            case 0x01:
                data = Command.instance().readTrackDataWithEncrypted(cardMode, (byte) (0xff), (byte) 0x06, new byte[10], (byte) 0x01, (byte) 0x04, null, new byte[8], new byte[12], (byte) 0x00, null);
                // If the track read reports an IC card, the track result is thrown away and the IC
                // flow runs instead, so the caller gets the IC response.
                if (SwipeCardResponse.CardType.IC == data.getCardType()) {
                    data = doPbocProgress(cardMode, amt);
                }
                break;
            case 0x02:
                data = doPbocProgress(cardMode, amt);
                break;
            default:
                data = null;
                break;
        }
        return data;
    }

    /**
     * Runs the IC transaction with a fixed request map and builds a response only when the reply
     * tag DF75 equals 03. Any other value returns null, and a reply without DF75 throws
     * NullPointerException at the comparison.
     */
    private SwipeCardResponse doPbocProgress(int cardMode, String amt) throws SDKException {
        SwipeCardResponse data;
        Map<String, String> map = new HashMap<String, String>();
        // With no amount, the request carries twelve zero digits in 9F02 and 31 in 9C; with an
        // amount, the caller's string goes into 9F02 unchanged, so it must already be in the digit
        // format the reader expects.
        if (amt == null) {
            map.put("9F02", "000000000000");
            map.put("9C", "31");
        } else {
            map.put("9C", "00");
            map.put("9F02", amt);
        }
        map.put("DF7C", "01");
        map.put("DF35", "9F418A9F4082849A9B9C91959F5D9F63DF75DF76DF779F749F77DF7C9F789F79DF799F069F039F024F9F09579F12509F109F1E9F1A5A9F275F2A9F269F215F249F349F35DF31DF329F36DF339F37DF3472DF36719F335F349F39");
        map.put("DF71", "06");
        map.put("DF72", "01");
        map.put("DF73", "00");
        map.put("DF70", "00");
        SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");
        Date d = new Date();
        String dateTime = date.format(d);
        // The reader clock is set from the phone clock before the transaction; setTime accepts
        // only 14 characters, which this date pattern produces.
        setTime(dateTime);
        // The map is encoded to TLV bytes, and the reply TLV is decoded back into a map keyed by
        // tag.
        byte[] tlv = Command.instance().executeStandardProcess( cardMode, TlvUtil.mapToTlv(map));

        data = new SwipeCardResponse();
        Map<String, String> dataMap = TlvUtil.tlvToMap(tlv);

        for (String key :
                dataMap.keySet()) {
            String value = dataMap.get(key);
        }
        String executeResult = dataMap.get("DF75");
        String pan = dataMap.get("5A");
        String twoTD = null;
        String unEncTrack2Data = null;
        String expireDT = null;
        if (executeResult.equalsIgnoreCase("03")) {
            String cardNo = dataMap.get("5F34");
            if (dataMap.get("57") != null) {
                // Tag 57 is kept here as the raw hex string, whereas doQpbocProgress decodes it
                // into text.
                twoTD = dataMap.get("57");
            }
            // nMap collects a fixed subset of reply tags; a tag missing from the reply is stored
            // with a null value, and TlvUtil.mapToTlv decides how that is encoded.
            Map<String, String> nMap = new HashMap<>();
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

            com.ixvazo.mpossdk.util.Log.i("dataMap.get DF35:" + dataMap.get("DF35"));
            if (dataMap.get("DF35") != null) {
                // DF35 holds nested TLV, and its 57 entry is the plain track-2 text used to find
                // the expiry date.
                Map<String, String> df35 = TlvUtil.tlvToMap(dataMap.get("DF35"));
                unEncTrack2Data = df35.get("57");
                if (unEncTrack2Data != null) {
                    int i = unEncTrack2Data.indexOf("D");
                    if (i != -1) {
                        // The expiry date is the four characters after the first D separator, so
                        // 6222...D2512... gives 2512; a D with fewer than four characters after it
                        // throws StringIndexOutOfBoundsException.
                        expireDT = unEncTrack2Data.substring(i + 1, i + 5);
                    }
                }
            }
            data.setEncryptedIcParams(dataMap.get("DF78"));
            data.setUnencryptedTrack2Data(unEncTrack2Data);
            data.setTwoTrack(twoTD);
            if (cardNo != null) {
                // The sequence number is parsed as decimal and left-padded to four digits, so 01
                // becomes 0001; a value containing letters throws NumberFormatException.
                int i = Integer.valueOf(cardNo);
                cardNo = String.format("%04d", i);
            }
            data.setCarSeq(cardNo);
            data.setCardType(SwipeCardResponse.CardType.IC);
            data.setExpiryDate(expireDT);
            if (pan != null) {
                // Removes every F character from the PAN hex text, including any trailing padding.
                pan = pan.replace("F", "");
            }
            data.setPan(pan);
            // The subset map is encoded to TLV and then to hex text for the caller.
            data.setIcParams(StringUtil.byte2HexStr(TlvUtil.mapToTlv(nMap)));
        } else {
            data = null;
        }
        return data;
    }

    /**
     * Contactless variant: it opens the reader in mode 0x04 and goes on only if the reply bitmap
     * is 0x04, returning null otherwise. Unlike the contact flow, it has no isConnected check and
     * does not set the clock, and it returns a response whatever DF75 holds, storing DF75 in
     * executeResult for the caller to judge.
     */
    public SwipeCardResponse doQpbocProgress(EcashTransType ecashTransType, String amt, int cardMode, String showString) throws SDKException, UnsupportedEncodingException {
        byte trackMode = 0x01;
        SwipeCardResponse data = null;
        RespResult rsp = command.openCardReader((byte) (0x04), (byte) (cardMode), showString.getBytes("GBK"), (byte) (trackMode & 0X0F));
        int bitmap = rsp.getParams()[0];

        if (bitmap == 0x04) {
            Map<String, String> map = new HashMap<>();
            map.put("9F02", amt);
            // amt is parsed as an int only to choose 9C: 0 gives 31 and anything else gives 00. A
            // null or non-numeric amount, or a 12-digit value above 2147483647, throws
            // NumberFormatException.
            if (Integer.valueOf(amt) == 0) {
                map.put("9C", "31");
            } else {
                map.put("9C", "00");
            }
            // Only SALE and BALANCE set DF7C; any other type sends the request without it.
            switch (ecashTransType) {
                case SALE:
                    map.put("DF7C", "0b");
                    break;
                case BALANCE:
                    map.put("DF7C", "25");
                    break;
            }
            map.put("DF35", "9F418A9F4082849A9B9C91959F5D9F63DF75DF76DF779F749F77DF7C9F789F79DF799F069F039F024F9F09579F12509F109F1E9F1A5A9F275F2A9F269F215F249F349F35DF31DF329F36DF339F37DF3472DF36719F335F349F39");
            map.put("DF71", "06");
            map.put("DF72", "00");
            map.put("DF73", "00");
            map.put("DF70", "00");

            byte[] tlv = Command.instance().executeQPBOCStandardProcess(TlvUtil.mapToTlv(map));
            data = new SwipeCardResponse();
            Map<String, String> dataMap = TlvUtil.tlvToMap(tlv);
            for (String key :
                    dataMap.keySet()) {
                String value = dataMap.get(key);
            }
            String executeResult = dataMap.get("DF75");
            String pan = dataMap.get("5A");
            String cardNo = dataMap.get("5F34");
            String twoTD = null;
            if (dataMap.get("57") != null) {
                // Tag 57 is turned from hex into bytes and then into text, unlike the contact
                // flow, which keeps it as hex.
                twoTD = StringUtil.byteToStr(StringUtil.hexStr2Bytes(dataMap.get("57")));
            }
            String unEncTrack2Data = null;
            String expireDT = null;
            Map<String, String> nMap = new HashMap<>();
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

            // This later put replaces whatever the card returned for 8A, so the subset that is
            // sent carries 3030 in that tag.
            nMap.put("8A", "3030");
            nMap.put("9F74", dataMap.get("9F74"));

            if (!StringUtil.isEmpty(dataMap.get("DF35"))) {
                Map<String, String> map1 = TlvUtil.tlvToMap(dataMap.get("DF35"));
                unEncTrack2Data = map1.get("57");
            }
            if (unEncTrack2Data != null) {
                int i = unEncTrack2Data.indexOf("D");
                if (i != -1) {
                    expireDT = unEncTrack2Data.substring(i + 1, i + 5);
                    // When the plain track-2 text has a D separator, the PAN becomes the digits
                    // before it and overrides tag 5A; for example, 6222...D2512... gives PAN
                    // 6222... and expiry 2512.
                    pan = unEncTrack2Data.substring(0, i);
                }
            }
            data.setExtras(dataMap.get("9F5D"));
            data.setTwoTrack(twoTD);
            if (cardNo != null) {
                int i = Integer.valueOf(cardNo);
                cardNo = String.format("%04d", i);
                // The sequence number is set only when 5F34 is present, and it is padded to four
                // digits as in the contact flow.
                data.setCarSeq(cardNo);
            }
            data.setCardType(SwipeCardResponse.CardType.IC);
            data.setExpiryDate(expireDT);
            data.setPan(pan);
            data.setIcParams(StringUtil.byte2HexStr(TlvUtil.mapToTlv(nMap)));
            data.setExecuteResult(executeResult);
        } else {
            data = null;
        }
        return data;
    }

    @Override
    public InputPinResponse inputPinWithPan(int inputType, String pan, String showString) throws SDKException, UnsupportedEncodingException {
        return null;
    }

    public InputPinResponse inputPinWithPanHash(int inputType, String panHash, String showSting) throws SDKException, UnsupportedEncodingException {
        InputPinResponse respond = null;
        if (isConnected()) {
            // A 10-byte buffer filled with 0x46 is passed as the PIN argument, and panHash must be
            // hex text for hexStr2Bytes.
            byte[] pin = new byte[10];
            Arrays.fill(pin, (byte) 0x46);
            // Passes key slot 2, which loadWorkKey fills for a PIN key, along with the decoded
            // panHash and the GBK prompt; a disconnected reader gives null.
            respond = Command.instance().inputPin((byte) 2, (byte) 0, (byte) 1, StringUtil.hexStr2Bytes(panHash), null, (byte) 6, pin, (byte) 0x01, (byte) inputType, showSting.getBytes("GBK"));
        }
        return respond;
    }


    public InputPinResponse inputPin(String pan, String key) throws SDKException, UnsupportedEncodingException {
        InputPinResponse respond;
        if (!isConnected()) {
            return null;
        }
        //在软件层组包，然后用固定密钥进行双倍长加密处理
        // PIN分组
        // step1:PAN格式化
        pan = pan.replace("F", "");
        // The PAN characters are turned into their GBK byte values, written as hex and decoded
        // back, so bytePan ends up holding the character codes of the digits, with the F
        // characters already removed.
        String fmtPan = StringUtil.byte2HexStr(pan.getBytes("GBK"));
        // step2:不足部分补0xFF
        byte[] allPan = new byte[20];
        // The block is 20 bytes padded with 0xFF; a PAN longer than 20 characters overruns it and
        // throws ArrayIndexOutOfBoundsException.
        Arrays.fill(allPan, (byte) 0xff);
        byte[] bytePan = StringUtil.hexStr2Bytes(fmtPan);
        System.arraycopy(bytePan, 0, allPan, 0, bytePan.length);

        byte[] keys = new byte[16];
        byte[] source_key = StringUtil.str2bytesGBK(key);
        // The key text is copied into a zero-filled 16-byte buffer: shorter keys are padded with
        // zeros, and a key over 16 GBK bytes throws ArrayIndexOutOfBoundsException.
        System.arraycopy(source_key, 0, keys, 0, source_key.length);

        byte[] en_key = StringUtil.hexStr2Bytes("11223344556677881122334455667788");
        // The padded key is encrypted under the fixed 16-byte hex key, so the reader receives
        // res_key rather than the key text.
        byte[] res_key = EncryptUtil.TDES_DOUBLE(keys, en_key);

        // Sends key slot 2 with the PAN block and the encrypted key to the PIN command for devices
        // without a keypad.
        respond = Command.instance().inputPinForNoKeyboard((byte) 2, (byte) 0, (byte) 0, allPan, res_key);
        return respond;
    }

    public boolean SE10Produce(String key) throws SDKException {
        // A null key is rejected with error code 04 before any bytes are built.
        if (key == null) {
            throw new SDKException("04");
        }
        byte[] keyBytes = StringUtil.str2bytesGBK(key);
        return command.SE10Produce(keyBytes);
    }

    @Override
    public CalMacResponse calMac(String macContent) throws SDKException {
        if (!isConnected()) {
            return null;
        }
        byte desKeyType = 0;

        byte MACCalType = 0x02;

        // Uses key slot 3 with MAC type 0x02 and DES type 0; macContent must be hex text, and a
        // disconnected reader gives null.
        CalMacResponse response = command.calMAC((byte) 3, desKeyType,
                MACCalType, (byte) 3, StringUtil.hexStr2Bytes(macContent), null);
        return response;
    }

    @Override
    public boolean loadWorkKey(WorkType type, byte[] wKey, byte[] checkValue) throws SDKException {
        boolean isSuccess = false;
        if (!isConnected()) {
            return isSuccess;
        }
        byte keyInde = 0x00;
        byte wKeyIndex = 0x00;

        // TRACK uses 1 as the key index and 4 as the work key index; a type that matches no case
        // leaves both at 0, and the command is still sent.
        switch (type) {
            case PIN:
                keyInde = pinKeyIndex;
                wKeyIndex = 2;
                break;
            case MAC:
                keyInde = macKeyIndex;
                wKeyIndex = 3;
                break;
            case TRACK:
                keyInde = 1;
                wKeyIndex = 4;
                break;
            default:
                break;
        }
        byte isPressDown = 0x01;
        // The reply starts with the check value the reader computed for the loaded key.
        byte[] rslt = command.loadWorkKey(keyInde, isPressDown, wKeyIndex, wKey);

        // checkValue factor
        byte[] factor = new byte[4];
        System.arraycopy(rslt, 0, factor, 0, factor.length);

        // Success means the first four returned bytes equal checkValue exactly, so checkValue must
        // be exactly four bytes long; a reply shorter than four bytes throws
        // ArrayIndexOutOfBoundsException.
        isSuccess = Arrays.equals(factor, checkValue);
        return isSuccess;
    }

    /**
     * <p>
     * 复位刷卡器
     * </p>
     *
     * @return true 执行成功，false 执行失败。如果没有连接MPOS，调用该接口也返回 false
     * @throws SDKException
     */
    @Override
    public boolean reset() throws SDKException {
        // The && short-circuits, so no reset command is sent when the reader is disconnected.
        return isConnected() && command.reset();
    }

    @Override
    public TwiceAuthorResponse twiceAuthorization(String authCode, String tlv) throws SDKException {
        TwiceAuthorResponse authorResponse = null;
        if (!isConnected())
            return authorResponse;
        //借用8A标签传authCode
        Map<String, String> reqMap = TlvUtil.tlvToMap(tlv);
        // authCode is used only when the supplied TLV lacks 8A; its GBK bytes go in as hex, so 00
        // becomes 3030. An existing 8A is sent unchanged and authCode is ignored.
        if (!reqMap.containsKey("8A")) {
            try {
                reqMap.put("8A", StringUtil.byte2HexStr(authCode.getBytes("GBK")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        byte[] reslult = command.twiceAuthorization(TlvUtil.mapToTlv(reqMap));
        authorResponse = new TwiceAuthorResponse();
        Map<String, String> secondMap = TlvUtil.tlvToMap(reslult);
        // The status is the raw DF75 value, and the returned TLV holds only the seven tags copied
        // below from the reply.
        String executeResult = secondMap.get("DF75");
        Map<String, String> elements = new HashMap<>();
        elements.put("9B", secondMap.get("9B"));
        elements.put("DF31", secondMap.get("DF31"));
        elements.put("50", secondMap.get("50"));
        elements.put("9F26", secondMap.get("9F26"));
        elements.put("9F36", secondMap.get("9F36"));
        elements.put("9F37", secondMap.get("9F37"));
        elements.put("95", secondMap.get("95"));

        authorResponse.setStatus(executeResult);
        authorResponse.setTlv(TlvUtil.mapToTlvStr(elements));
        return authorResponse;
    }

    @Override
    public boolean updateAID(int mode, String aiuTlvData) throws SDKException {
        byte[] tlv = null;
        // Only mode 0x02 sends the AID data; modes 0x00 and 0x01 and any other value send null, so
        // aiuTlvData is ignored and may be null for them.
        switch (mode) {
            case 0x00:
                break;
            case 0x01:
                break;
            case 0x02:
                tlv = StringUtil.hexStr2Bytes(aiuTlvData);
                break;
        }
        return command.operateAID((byte) mode, tlv);
    }

    @Override
    public boolean updateRID(int mode, String pkData) throws SDKException {
        byte[] tlv = null;
        // Same mode handling as updateAID: only mode 0x02 decodes pkData.
        switch (mode) {
            case 0x00:
                break;
            case 0x01:
                break;
            case 0x02:
                tlv = StringUtil.hexStr2Bytes(pkData);
                break;
        }
        return command.operatePubicKey((byte) mode, tlv);
    }

    /**
     * <p>
     * 获取刷卡器时间
     * </p>
     *
     * @throws SDKException
     */
    @Override
    public String getTime() throws SDKException {
        byte[] time = command.getTime();
        // The reply bytes are returned as text, and no connection check is made here.
        return StringUtil.byteToStr(time);
    }

    /**
     * <p>
     * 设置刷卡器时间。
     * </p>
     *
     * @param time 日期和时间 yyyymmddhhmmss格式
     * @throws SDKException
     */
    @Override
    public boolean setTime(String time) throws SDKException {
        // Null, or anything other than exactly 14 characters, fails with error code 02 before the
        // reader is contacted.
        if (time == null || time.length() != 14) {
            throw new SDKException("02");
        }

        return command.setTime(StringUtil.str2bytesGBK(time));
    }

    /**
     * <p>
     * mPOS屏幕显示字符串
     * </p>
     *
     * @param x      显示字符串X坐标，单位像素
     * @param y      显示字符串Y坐标，单位像素
     * @param str    显示的字符串
     * @throws SDKException
     */
    @Override
    public boolean displayString(int mode, int x, int y, String str) throws SDKException {
        // Each step runs only if the one before it succeeded, so a failed clear leaves the cursor
        // and text untouched and returns false.
        boolean bRet = command.clearScreen();
        if (bRet)
            bRet = command.setCursorPosition(x, y);
        if (bRet)
            bRet = command.displayString(mode, str);
        return bRet;
    }

    /*
    获取显示屏参数
     */
    public boolean getScreenProperty() throws SDKException {
        // The property bytes are only logged as hex; the result is true whenever the command
        // returns without throwing.
        byte[] res = command.getScreenProperty();
        com.ixvazo.mpossdk.util.Log.d("", "" + StringUtil.byte2HexStr(res));
        return true;
    }

    @Override
    public void updateApp(InputStream in, OnUpdateCallback updateCallback) {
        // The method returns nothing, so outcomes can reach the caller only through
        // updateCallback.
        command.updateApp(in, updateCallback);
    }

    @Override
    public void updateAppFile(InputStream in, byte objFileType, OnUpdateCallback updateCallback) {
        command.updateAppFile(in, objFileType, updateCallback);
    }

    /*
    响铃,开启蜂鸣器
     */
    @Override
    public boolean useBuzzer(short mode, short period, short playTime, short maxPlayTime) throws SDKException {
        // Each short is packed into a two-byte array before it is sent.
        return command.useBuzzer(StringUtil.shortToByteArrayTwo(mode), StringUtil.shortToByteArrayTwo(period), StringUtil.shortToByteArrayTwo(playTime), StringUtil.shortToByteArrayTwo(maxPlayTime));

    }

    /*
    结束PBOC流程
     */
    @Override
    public boolean endPBOC() throws SDKException {
        return command.endStandardProcess();
    }

    public boolean saveRecord(String recordName, String recordContent, short maxRecordLen) throws SDKException {
        // A null name or content, or a maximum length that is not positive, fails with error code
        // 02.
        if (recordName == null || recordContent == null || maxRecordLen <= 0) {
            throw new SDKException("02");
        }

        //初始化
        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);
        // The maximum record length is packed into bytes for the store set-up call, and the four
        // zeroed two-byte arrays go with it as the other set-up fields.
        byte[] reserveBytes = StringUtil.shortToByteArray(maxRecordLen);
        byte[] record = StringUtil.str2bytesGBK(recordContent);
        byte[] sizePerRecord = new byte[2];
        byte[] firstWriteIndex = new byte[2];
        byte[] lastReadIndex = new byte[2];
        byte[] readedRecords = new byte[2];

        //存储
        boolean isSuccess = command.initStoreRecords(recordNameBytes, reserveBytes, sizePerRecord, firstWriteIndex, lastReadIndex, readedRecords);
        // The record is added only after the store named recordName has been set up; a failed
        // set-up returns false without writing.
        if (isSuccess) {
            isSuccess = command.addStoreRecord(recordNameBytes, record);
        }

        return isSuccess;
    }

    /*
    读取存储事务
     */
    public String getRecord(String recordName) throws SDKException {
        // A null name fails with error code 02.
        if (recordName == null)
            throw new SDKException("02");

        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);
        byte[] readType = new byte[2];
        byte[] srcReadIndex = new byte[4];
        // The four-byte read index has only its last byte set to 0x01, while readType and reserve
        // stay zero.
        srcReadIndex[3] = 0x01;
        byte[] reserve = new byte[2];
        byte[] res = command.getStroeRecord(recordNameBytes, srcReadIndex, readType, reserve);
        if (res != null) {
            // The reply is decoded as GBK, and a null reply yields null.
            return StringUtil.byteToStrGBK(res);
        }

        return null;
    }

    public Set<BluetoothDevice> getBondedDevices() {
        // Lists the phone's paired devices through the controller; no reader needs to be
        // connected.
        return BluetoothController.getInstance().getBondedDevices();
    }

    // 截取到第一个0x00之前的内容
    private byte[] formatWithZero(byte[] data) {

        // Returns the bytes before the first 0x00: {0x41,0x42,0x00,0x43} gives {0x41,0x42}, a
        // leading zero gives an empty array, and no zero gives a full copy.
        int length = data.length;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0x00) {
                length = i;
                break;
            }
        }
        byte[] result = new byte[length];
        System.arraycopy(data, 0, result, 0, length);
        return result;
    }

}
