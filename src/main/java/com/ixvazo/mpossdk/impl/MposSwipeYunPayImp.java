/*
 * Implements the MposSwipe interface as a single shared instance that drives a card terminal over
 * Bluetooth. Connection, discovery and loss listening go to BluetoothController, while every
 * terminal operation goes through the static Command object. Most operations first check
 * isConnected and return null or false without touching the device when there is no link. Card
 * reading starts in swipeCard, which opens the reader and branches to a track read or to
 * doPbocProgress, where a TLV request is sent and selected tags of the reply are repacked into a
 * SwipeCardResponse. Keys live at fixed device indexes, and terminal parameters are kept as
 * numbered records in one store.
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
import com.ixvazo.mpossdk.model.TerminalParams;
import com.ixvazo.mpossdk.model.TwiceAuthorResponse;
import com.ixvazo.mpossdk.util.StringUtil;
import com.ixvazo.mpossdk.util.TlvUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MposSwipeYunPayImp implements MposSwipe {

    /**
     * Shared channel to the terminal, used by every device call in this class. It is assigned in
     * the static initializer and assigned again by the constructor.
     */
    static Command command = null;

    /**
     * Created once in the static initializer, so getInstance hands every caller the same object
     * and the same mDevice.
     */
    private static MposSwipe instance = null;

    /**
     * Terminal chosen by initM1Device. connectDevice reads its address, so initM1Device has to be
     * called first or connectDevice fails on a null device.
     */
    private MposDevice mDevice;

    /**
     * Fixed key slots on the terminal. inputPin, calMac and loadWorkKey use the PIN, MAC and data
     * slots, so a key loaded by loadWorkKey is the one those calls use.
     */
    private final byte mKeyIndex = 0x01;
    private final byte pinKeyIndex = 0x02;
    private final byte macKeyIndex = 0x03;
    private final byte dataKeyIndex = 0x04;

    static {
        // Assigned before the instance is built, so command is set even before getInstance is
        // first called.
        command = Command.instance();
        instance = new MposSwipeYunPayImp();
    }

    private MposSwipeYunPayImp() {
        command = Command.instance();
    }

    public static MposSwipe getInstance() {
        return instance;
    }

    @Override
    public void initM1Device(MposDevice device) {
        this.mDevice = device;
    }

    @Override
    public void connectDevice(Context context, ConnectListener listener) {
        // Connects to the address of the device stored by initM1Device. The listener reports the
        // outcome, because this call returns nothing itself.
        BluetoothController.getInstance().connect(context,
                mDevice.getAddress(), listener);
    }

    @Override
    public void searchDevices(Context context, SearchListener listener) {
        // Starts a Bluetooth discovery with a fixed argument of 12, and found devices reach the
        // listener.
        BluetoothController.getInstance().discovery(context, 12, listener);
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
        // Stays null and is returned as null when there is no connection, so callers must check
        // for null.
        DeviceInfo deviceInfo = null;
        if (isConnected()){
            deviceInfo = command.getDeviceInfo();
            String sn = deviceInfo.getProduceSN();
            // A serial number shorter than 9 characters is rejected with code "02" and is never
            // trimmed.
            if (sn == null || sn.length() < 9) {
                throw new SDKException("02");
            } else {
                // Keeps only the last 9 characters. For example, "ABC1234567890" (length 13)
                // becomes substring(4, 13), which is "234567890".
                sn = sn.substring(sn.length() - 9, sn.length());
                deviceInfo.setProduceSN(sn);
            }
        }
        return deviceInfo;
    }

    @Override
    public SwipeCardResponse swipeCard(int tmo, String amt, String display)
            throws UnsupportedEncodingException, SDKException {
        SwipeCardResponse data = null;
        if (isConnected()) {

            // Opens the reader in mode 3 with the timeout cast to one byte and the prompt encoded
            // in GBK. The reply parameters decide which branch reads the card.
            RespResult result = command.openCardReader((byte) 3, (byte) tmo, display.getBytes("GBK"), (byte) 0x01);
            // The reply bytes become a hex string and are then parsed as a decimal integer, so
            // {0x01} gives "01" and then 1. Reply values other than 1 or 2 match no case, and null
            // is returned.
            int type = Integer.valueOf(StringUtil.byte2HexStr(result.getParams()));
            switch (type) {
                case 1:
                    // Reads the unencrypted track first, because the encrypted read below gives a
                    // new response object that gets its track 2 value copied from this one.
                    SwipeCardResponse unencResponse = command.readTrackDataWithUnencrypted((byte) 6);
                    // The 10-byte mask is zero except for bytes 3 to 7, which are 0xff. It is
                    // passed as the PAN shielding mask of the encrypted read.
                    byte[] panShieldMask = new byte[10];
                    panShieldMask[3] = (byte) 0xff;
                    panShieldMask[4] = (byte) 0xff;
                    panShieldMask[5] = (byte) 0xff;
                    panShieldMask[6] = (byte) 0xff;
                    panShieldMask[7] = (byte) 0xff;
                    data = Command.instance().readTrackDataWithEncrypted(tmo, (byte) 0xff, (byte) 6,
                            panShieldMask, (byte) 0x01, (byte) 0x04, null,
                            new byte[8], new byte[12], (byte) 0, null);
                    data.setUnencryptedTrack2Data(unencResponse.getUnencryptedTrack2Data());
                    // When the track read reports an IC card, the track result is thrown away and
                    // the chip process is run in its place.
                    if (SwipeCardResponse.CardType.IC == data.getCardType()) {
                        data = doPbocProgress(tmo, amt);
                    }
                    break;
                case 2:
                    data = doPbocProgress(tmo, amt);
                    break;
            }
        }
        return data;
    }

    /**
     * Runs the terminal's standard chip transaction and turns the TLV reply into a response. It
     * returns null unless the reply's DF75 value is "03". The tmo value is passed straight to
     * executeStandardProcess.
     */
    private SwipeCardResponse doPbocProgress(int tmo, String amt) throws SDKException {
        Map<String, String> map = new HashMap<>();

        // A null amount means a request with a twelve-zero amount and 9C "31". Any other amount is
        // sent unchanged with 9C "00", so the caller must supply it in the form the terminal
        // expects.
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

        // Encodes the map as TLV, runs the process, and blocks until the terminal replies.
        byte[] tlv = Command.instance().executeStandardProcess(tmo, TlvUtil.mapToTlv(map));

        SwipeCardResponse data = new SwipeCardResponse();
        Map<String, String> dataMap = TlvUtil.tlvToMap(tlv);
        Iterator<String> iterator = dataMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String s = dataMap.get(key);
        }

        String executeResult = dataMap.get("DF75");
        String twoTD = null;
        String expireDT = null;
        String pan = dataMap.get("5A");
        // Compared case-insensitively, so "03" is the only value that produces a response.
        if (executeResult.equalsIgnoreCase("03")) {
            String cardSeq = dataMap.get("5F34");
            if (dataMap.get("57") != null) {
                // Tag 57 is hex-decoded to bytes and then turned into a string for the two-track
                // field.
                twoTD = StringUtil.byteToStr(StringUtil.hexStr2Bytes(dataMap.get("57")));
            }
            // Gathers a fixed set of tags from the reply. Tags missing from the reply are stored
            // with null values before the map is encoded as icParams.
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
            // DF35 in the reply is itself TLV, and its tag 57 supplies the unencrypted track 2
            // used for the expiry date.
            Map<String, String> df35 = TlvUtil.tlvToMap(dataMap.get("DF35"));
            String unEncTrack2Data = df35.get("57");
            if (unEncTrack2Data != null) {
                int index = unEncTrack2Data.indexOf("D");
                if (index != -1) {
                    // Takes the four characters after the first 'D' separator. For
                    // "6222021234567890D2512101", the index is 16, so the expiry is substring(17,
                    // 21), which is "2512". The value must have at least four characters after the
                    // 'D'.
                    expireDT = unEncTrack2Data.substring(index + 1, index + 5);
                }
            }
            data.setEncryptedIcParams(dataMap.get("DF78"));
            data.setUnencryptedTrack2Data(unEncTrack2Data);
            data.setTwoTrack(twoTD);
            if(cardSeq!=null){
                // Parsed as a decimal number and padded to three digits, so "01" becomes 1 and
                // then "001".
                int seq=Integer.valueOf(cardSeq);
                cardSeq=String.format("%03d",seq);
            }
            data.setCarSeq(cardSeq);
            data.setCardType(SwipeCardResponse.CardType.IC);
            data.setExpiryDate(expireDT);
            if(pan!=null){
                // Removes every 'F' in the tag 5A value, including trailing padding. For example,
                // "6222021234567890123F" becomes 19 digits.
                pan = pan.replace("F","");
            }
            data.setPan(pan);
            data.setIcParams(StringUtil.byte2HexStr(TlvUtil.mapToTlv(nMap)));
        } else {
            data = null;
        }
        return data;
    }

    /**
     * Runs the contactless chip transaction. It opens the reader in mode 4 and returns null unless
     * the first reply byte is 0x04. Unlike doPbocProgress, the response is returned whatever DF75
     * holds, and DF75 is passed on through setExecuteResult.
     */
    public SwipeCardResponse doQpbocProgress(EcashTransType ecashTransType, String amt, int tmo, String display) throws SDKException, UnsupportedEncodingException {
        RespResult result = command.openCardReader((byte) 0x04, (byte) tmo, display.getBytes("GBK"), (byte) 0x01);
        int type = result.getParams()[0];
        if (type != 0x04)
            return null;
        Map<String, String> map = new HashMap<>();
        map.put("9F02", amt);
        // amt must parse as an int. A value such as "000000000000" parses to 0 and selects 9C
        // "31", and any nonzero amount selects "00".
        if (Integer.valueOf(amt) == 0)
            map.put("9C", "31");
        else
            map.put("9C", "00");
        // Only SALE and BALANCE set DF7C, so any other type sends the request without DF7C.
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

        // Unlike the contact process, no timeout is passed here.
        byte[] tlv = Command.instance().executeQPBOCStandardProcess(TlvUtil.mapToTlv(map));

        SwipeCardResponse data = new SwipeCardResponse();
        Map<String, String> dataMap = TlvUtil.tlvToMap(tlv);
        Iterator<String> iterator = dataMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String s = dataMap.get(key);
        }

        String executeResult = dataMap.get("DF75");
        String twoTD = null;
        String expireDT = null;
        String pan = dataMap.get("5A");
        String cardNo = dataMap.get("5F34");
        if (dataMap.get("57") != null) {
            twoTD = StringUtil.byteToStr(StringUtil.hexStr2Bytes(dataMap.get("57")));
        }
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
        // Replaces the 8A value copied on the line above, so icParams always carries 8A as "3030".
        nMap.put("8A", "3030");
        nMap.put("9F74", dataMap.get("9F74"));

        String unEncTrack2Data = null;
        // DF35 is parsed only when present, so a reply without it leaves the expiry null and keeps
        // the PAN from tag 5A.
        if(!StringUtil.isEmpty(dataMap.get("DF35"))) {
            Map<String, String> df35 = TlvUtil.tlvToMap(dataMap.get("DF35"));
            unEncTrack2Data = df35.get("57");
        }
        if (unEncTrack2Data != null) {
            int index = unEncTrack2Data.indexOf("D");
            if (index != -1) {
                expireDT = unEncTrack2Data.substring(index + 1, index + 5);
                // When track 2 has a 'D', the PAN is taken from the digits before it, and this
                // overrides the tag 5A value. For example, "6222021234567890D2512" gives the PAN
                // "6222021234567890".
                pan = unEncTrack2Data.substring(0, index);
            }
        }
        String extra=dataMap.get("9F5D");
        data.setExtras(extra);
        data.setTwoTrack(twoTD);
        if(cardNo!=null){
            // Padded to four digits here, so "01" becomes "0001". The contact path pads to three.
            // When 5F34 is absent, no sequence is set.
            int seq=Integer.valueOf(cardNo);
            cardNo= String.format("%04d",seq);
            data.setCarSeq(cardNo);
        }
        data.setCardType(SwipeCardResponse.CardType.IC);
        data.setExpiryDate(expireDT);
        data.setPan(pan);
        data.setIcParams(StringUtil.byte2HexStr(TlvUtil.mapToTlv(nMap)));
        data.setExecuteResult(executeResult);
        return data;
    }

    /**
     * inputpin with panHash
     *
     * @param tmo      input password timeout
     * @param panHash  pan hash value as hex string
     * @param msg      text display
     * @return respond result
     * @throws SDKException                 SDKException
     * @throws UnsupportedEncodingException UnsupportedEncodingException
     */
    public InputPinResponse inputPinWithPanHash(int tmo, String panHash, String msg) throws SDKException, UnsupportedEncodingException {
        InputPinResponse respond = null;
        if (isConnected()) {
            byte[] pinMask = new byte[10];
            // All ten mask bytes are 0x46, the same mask inputPinWithPan uses.
            Arrays.fill(pinMask, ((byte) 0x46));
            // Uses the PIN key slot. The panHash hex string is decoded to raw bytes, and the
            // prompt is sent in GBK.
            respond = Command.instance().inputPin((byte) pinKeyIndex, (byte) 0x00, (byte) 0x01,
                    StringUtil.hexStr2Bytes(panHash), null, (byte) 0x06, pinMask, (byte) 1, (byte) tmo,
                    msg.getBytes("GBK"));
        }
        return respond;
    }

    /**
     * inputpin with pan
     *
     * @param tmo timeout (se)
     * @param pan the pan need to be inputpin
     * @param msg text display
     * @return respond result
     * @throws SDKException                 SDKException
     * @throws UnsupportedEncodingException UnsupportedEncodingException
     */
    @Override

    public InputPinResponse inputPinWithPan(int tmo, String pan, String msg) throws SDKException, UnsupportedEncodingException {
        InputPinResponse respond = null;
        if (isConnected()) {
            // Strips every 'F' before the PAN is sent. The PAN must then be at most 20 characters,
            // or the copy into the 20-byte buffer throws.
            pan = pan.replace("F","");
            // The GBK bytes go to hex and are decoded back, which yields the same bytes.
            String panLe = StringUtil.byte2HexStr(pan.getBytes("GBK"));
            byte[] pinMask = new byte[10];
            Arrays.fill(pinMask, ((byte) 0x46));
            byte[] allPan = new byte[20];
            // Unused trailing positions stay 0xff. For example, a 19-digit PAN fills 19 bytes and
            // leaves one 0xff.
            Arrays.fill(allPan, ((byte) 0xff));
            System.arraycopy(StringUtil.hexStr2Bytes(panLe), 0, allPan, 0, StringUtil.hexStr2Bytes(panLe).length);
            respond = Command.instance().inputPin((byte) pinKeyIndex, (byte) 0x00, (byte) 0x00, allPan, null, (byte) 0x06, pinMask, (byte) 1, (byte) tmo,
                    msg.getBytes("GBK"));

            // When the terminal reports a PIN length of 0, the encrypted data is replaced with
            // sixteen 'F' characters.
            if(respond.getPinLen() == 0) {
                respond.setEncryptedData("FFFFFFFFFFFFFFFF");
            }
        }

        return respond;
    }

    /**
     * calmac
     *
     * @param plainMSG String the text need to be calmac
     * @return stand mac data
     */
    @Override
    public CalMacResponse calMac(String plainMSG) throws SDKException {
        CalMacResponse response = null;
        if (isConnected()) {
            byte MACCalType =0x1;
            // plainMSG must be a hex string, and it is decoded to bytes before being MACed with
            // the key in the MAC slot.
            response = command.calMAC((byte) macKeyIndex, (byte) 0x00, MACCalType, (byte) 0x03, StringUtil.hexStr2Bytes(plainMSG), null);
        }
        return response;
    }

    /**
     * load work key
     *
     * @param workType workType(PIN,MAC,TRACK)
     * @param plainKey plain workKey
     * @param checkValue kcv
     * @return  boolean
     */
    @Override
    public boolean loadWorkKey(WorkType workType, byte[] plainKey, byte[] checkValue)
            throws SDKException {
        boolean flag = false;
        if (isConnected()) {
            byte keyType = 0;
            byte keyIndex = 0;
            // Picks the key type and slot: PIN gives 0x02 and slot 2, MAC gives 0x03 and slot 3,
            // and TRACK gives 0x01 and slot 4. Any other value leaves both at 0.
            switch (workType) {
                case PIN:
                    keyType = 0x02;
                    keyIndex = pinKeyIndex;
                    break;
                case MAC:
                    keyType = 0x03;
                    keyIndex = macKeyIndex;
                    break;
                case TRACK:
                    keyType = 0x01;
                    keyIndex = dataKeyIndex;
                    break;
            }

            byte[] rslt = command.loadWorkKey(keyType, (byte) 0x01,
                    keyIndex, plainKey);

            // Only the first 4 bytes of the device's result are compared. The comparison uses
            // Arrays.equals, so the expected checkValue must be exactly 4 bytes long to match.
            byte[] kcv = new byte[4];
            System.arraycopy(rslt, 0, kcv, 0, kcv.length);
            if (Arrays.equals(kcv, checkValue)) {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * reset the mpos terminal
     *
     * @return boolean true or false
     */
    @Override
    public boolean reset() throws SDKException, SDKException {
        boolean flag = false;

        if (isConnected()) {
            // Returns false when no connection exists, without sending a reset.
            flag = command.reset();
        }

        return flag;
    }

    @Override
    public TwiceAuthorResponse twiceAuthorization(String rspCode, String issuerAuth) throws SDKException {
        TwiceAuthorResponse response = null;
        if (isConnected()) {
            Map<String, String> requestMap = null;
            // An empty or null issuerAuth starts an empty request. Otherwise the hex TLV is parsed
            // into tags.
            if (StringUtil.isEmpty(issuerAuth))
                requestMap = new HashMap<>();
            else
                requestMap = TlvUtil.tlvToMap(issuerAuth);

            // The response code is added as tag 8A only when the issuer data lacks one. It is the
            // hex of its GBK bytes, so "00" becomes "3030".
            if (!requestMap.containsKey("8A")) {
                try {
                    requestMap.put("8A", StringUtil.byte2HexStr(rspCode.getBytes("GBK")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // The terminal's TLV reply is reduced to DF75, which becomes the status, and a fixed
            // set of tags, which becomes the TLV string.
            byte[] result = command.twiceAuthorization(TlvUtil.mapToTlv(requestMap));
            response = new TwiceAuthorResponse();
            Map<String, String> secondMap = TlvUtil.tlvToMap(result);
            String executeResult = secondMap.get("DF75");
            Map<String, String> elements = new HashMap<>();
            elements.put("9B", secondMap.get("9B"));
            elements.put("DF31", secondMap.get("DF31"));

            elements.put("50", secondMap.get("50"));
            elements.put("9F26", secondMap.get("9F26"));
            elements.put("9F36", secondMap.get("9F36"));
            elements.put("9F37", secondMap.get("9F37"));
            elements.put("95", secondMap.get("95"));
            response.setStatus(executeResult);
            response.setTlv(TlvUtil.mapToTlvStr(elements));
        }

        return response;
    }

    @Override
    public boolean updateAID(int operateType, String aids) throws SDKException {
        // Type 1 sends no payload and type 2 sends the decoded hex list. Other types also send
        // null, and unlike most methods there is no connection check first.
        byte[] tlv = null;
        switch (operateType) {
            case 1:
                tlv = null;
                break;
            case 2:
                tlv = StringUtil.hexStr2Bytes(aids);
                break;
        }
        return command.operateAID((byte) operateType, tlv);
    }

    @Override
    public boolean updateRID(int operateType, String pk) throws SDKException {
        // Follows the same rule as updateAID: type 1 sends null, type 2 sends the decoded hex pk,
        // and there is no connection check.
        byte[] tlv = null;
        switch (operateType) {
            case 1:
                tlv = null;
                break;
            case 2:
                tlv = StringUtil.hexStr2Bytes(pk);
                break;
        }
        return command.operatePubicKey((byte) operateType, tlv);
    }

    @Override
    public String getTime() throws SDKException {
        byte[] time = command.getTime();
        return StringUtil.byteToStr(time);
    }

    @Override
    public boolean setTime(String time) throws SDKException, UnsupportedEncodingException {
        // Accepts exactly 14 characters, and anything else, including null, throws "02".
        if (time == null || time.length() != 14) {
            throw new SDKException("02");
        }
        return command.setTime(time.getBytes("GBK"));
    }

    @Override
    public boolean displayString(int tmo, int x, int y, String display) throws SDKException {
        // Runs clear, cursor and display in that order. && stops at the first failure, so later
        // steps are skipped and false is returned.
        return command.clearScreen() && command.setCursorPosition(x, y) &&
                command.displayString(tmo, display);
    }

    public boolean getScreenProperty() throws SDKException {
        // Always returns true without sending anything to the terminal.
        return true;
    }

    @Override
    public void updateApp(InputStream in, OnUpdateCallback updateCallback) {
        command.updateApp(in, updateCallback);
    }


    @Override
    public void updateAppFile(InputStream in, byte type, OnUpdateCallback updateCallback) {
        command.updateAppFile(in, type, updateCallback);
    }

    /**
     * 蜂鸣器
     */
    @Override
    public boolean useBuzzer(short count, short toneLen,short toneLen2, short intervalTimer) throws SDKException {
        // Each of the four shorts is turned into a two-byte array by shortToByteArrayTwo before
        // being sent.
        return command.useBuzzer(StringUtil.shortToByteArrayTwo(count), StringUtil.shortToByteArrayTwo(toneLen),StringUtil.shortToByteArrayTwo(toneLen2), StringUtil.shortToByteArrayTwo(intervalTimer));
    }

    @Override
    public boolean endPBOC() throws SDKException {
        return command.endStandardProcess();
    }

    // record numbers of the terminal params in the "records" store
    private int MERCHANT_NAME = 0x01;
    private int MERCHANT_NO = 0x02;
    private int TERMINAL_NO = 0x03;
    private int SERIAL_NO = 0x04;
    private int BATCH_NO = 0x05;
    private int CUSTOM_PARAM = 0x06;

    /**
     * Name of the store that holds the six terminal records. setTerminalParams fills it and
     * getRecord reads from it.
     */
    private String RECORD_NAME = "records";

    /**
     * set TerminalParams
     *
     * @param terminalParams see more details in TerminalParams
     * @return boolean true or false
     * @throws SDKException SDKException
     */
    public boolean setTerminalParams(TerminalParams terminalParams) throws SDKException {
        if (terminalParams == null) {
            throw new SDKException("02");
        }
        // Initialises the records store, with the first length byte set to 0x03 and all other
        // fields set to zero. The six parameters are then appended only if that succeeds.
        byte[] recordNameBytes = StringUtil.str2bytesGBK(RECORD_NAME);
        byte[] zero = new byte[2];
        byte[] recordLen = new byte[2];
        recordLen[0] = 0x03;
        boolean initSuc = command.initStoreRecords(recordNameBytes, recordLen, zero, zero, zero, zero);
        if (initSuc) {
            //MERCHANT_NAME
            boolean setName = false;
            if (terminalParams.getMerchantName() != null) {
                byte[] record = StringUtil.str2bytesGBK(terminalParams.getMerchantName());
                setName = command.addStoreRecord(recordNameBytes, record);
            } else {
                // A null field is stored as an empty string so every later record keeps its
                // position. getTerminalParams reads them by the numbers 1 to 6, which depend on
                // this append order.
                setName = command.addStoreRecord(recordNameBytes, StringUtil.str2bytesGBK(""));
            }
            boolean setNO = false;
            if (terminalParams.getMerchantNO() != null) {
                byte[] record = StringUtil.str2bytesGBK(terminalParams.getMerchantNO());
                setNO = command.addStoreRecord(recordNameBytes, record);
            } else {
                setNO = command.addStoreRecord(recordNameBytes, StringUtil.str2bytesGBK(""));
            }
            //TERMINAL_NO
            boolean setID = false;
            if (terminalParams.getTerminalNO() != null) {
                byte[] record = StringUtil.str2bytesGBK(terminalParams.getTerminalNO());
                setID = command.addStoreRecord(recordNameBytes, record);
            } else {
                setID = command.addStoreRecord(recordNameBytes, StringUtil.str2bytesGBK(""));
            }

            //SERIAL_NO
            boolean setNum = false;
            if (terminalParams.getSerialNO() != null) {
                byte[] record = StringUtil.str2bytesGBK(terminalParams.getSerialNO());
                setNum = command.addStoreRecord(recordNameBytes, record);
            } else {
                setNum = command.addStoreRecord(recordNameBytes, StringUtil.str2bytesGBK(""));
            }

            //BATCH_NO
            boolean setBatchNum = false;
            if (terminalParams.getBathcNO() != null) {
                byte[] record = StringUtil.str2bytesGBK(terminalParams.getBathcNO());
                setBatchNum = command.addStoreRecord(recordNameBytes, record);
            } else {
                setBatchNum = command.addStoreRecord(recordNameBytes, StringUtil.str2bytesGBK(""));
            }

            //CUSTOM_PARAM
            boolean setParams = false;
            if (terminalParams.getCustomParam() != null) {
                byte[] record = StringUtil.str2bytesGBK(terminalParams.getCustomParam());
                setParams = command.addStoreRecord(recordNameBytes, record);
            } else {
                setParams = command.addStoreRecord(recordNameBytes, StringUtil.str2bytesGBK(""));
            }
            // All six appends run even if one fails, and the result is true only if the store was
            // set up and all six appends succeeded.
            if (setName && setNO && setID && setNum && setBatchNum && setParams) {
                initSuc = true;
            } else {
                initSuc = false;
            }
        }

        return initSuc;
    }

    /**
     * get TerminalParams
     *
     * @return terminalParams see more details in TerminalParams
     * @throws SDKException SDKException
     */
    public TerminalParams getTerminalParams() throws SDKException {
        // Each field comes from getRecord, which turns a failed read into "". A missing store
        // therefore gives empty strings, not an exception.
        TerminalParams params = new TerminalParams();
        params.setMerchantName(getRecord(MERCHANT_NAME));
        params.setMerchantNO(getRecord(MERCHANT_NO));
        params.setTerminalNO(getRecord(TERMINAL_NO));
        params.setSerialNO(getRecord(SERIAL_NO));
        params.setBathcNO(getRecord(BATCH_NO));
        params.setCustomParam(getRecord(CUSTOM_PARAM));
        return params;
    }

    public boolean setWelcomeScreen(String msg) throws SDKException {
        if (msg == null) {
            // This method rejects null with "04", while most others in the class use "02".
            throw new SDKException("04");
        }
        byte[] msgs = StringUtil.str2bytesGBK(msg);
        return command.showWelcomeScreen(msgs);
    }

    public boolean saveRecord(String recordName, String record, short maxRecordLen) throws SDKException {
        if (recordName == null || record == null || maxRecordLen <= 0) {
            throw new SDKException("02");
        }
        boolean flag = false;
        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);
        // The store is initialised with the given maximum length, and then the single record is
        // appended. If the init fails, false is returned without any append.
        byte[] recordLen = StringUtil.shortToByteArray(maxRecordLen);
        byte[] records = StringUtil.str2bytesGBK(record);
        byte[] zero = new byte[2];
        Log.e("xxxxx", StringUtil.byte2HexStr(records));
        boolean initSuc = command.initStoreRecords(recordNameBytes, recordLen, zero, zero, zero, zero);

        if (initSuc) {
            flag = command.addStoreRecord(recordNameBytes, records);
        }

        return flag;
    }

    /**
     * get record
     *
     * @return record
     * @throws SDKException SDKException
     */
    public String getRecord(int no) throws SDKException {
        String result = "";

        byte[] recordNameBytes = StringUtil.str2bytesGBK(RECORD_NAME);
        byte[] zero = new byte[2];
        // The record number goes into the last of four bytes. The cast keeps only the low 8 bits,
        // so 257 reads record 1.
        byte[] recordNo = new byte[4];
        recordNo[3] = (byte) no;
        try {
            byte[] data = command.getStroeRecord(recordNameBytes, recordNo, zero, zero);
            // Records are decoded as GBK. A null reply and an SDKException both give "", so a
            // failed read cannot be told apart from an empty record.
            result = data != null ? StringUtil.byteToStrGBK(data) : "";
        } catch (SDKException e) {
            result = "";
        }

        return result;
    }

    /**
     * load the tmk to device
     *
     * @param tmk the masterkey
     * @param kcv the expected check value; only the first 4 bytes returned by the device are compared
     * @return boolean true or false
     */
    public boolean loadTMK(String tmk, String kcv) throws SDKException {
        byte[] masterKeyBytes = StringUtil.hexStr2Bytes(tmk);
        // tmk is decoded from hex and sent as the master key. The first 4 bytes of the device's
        // reply are then compared with kcv.
        byte[] rslt = command.loadMasterKey((byte) 0x02, (byte) 0x00, (byte[]) masterKeyBytes, (byte) 0x00);
        byte[] checkvale = new byte[4];
        System.arraycopy(rslt, 0, checkvale, 0, checkvale.length);
        // kcv must be exactly 8 hex characters (4 bytes) for this comparison to return true.
        return Arrays.equals(checkvale, StringUtil.hexStr2Bytes(kcv));
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return BluetoothController.getInstance().getBondedDevices();
    }

    public String verifyDevice(String pBoc) throws SDKException {
        if (pBoc == null) {
            throw new SDKException("02");
        }

        // Sends the decoded hex of pBoc and returns the device's reply as a hex string.
        return StringUtil.byte2HexStr(command.verifyDevice(StringUtil.hexStr2Bytes(pBoc)));
    }

    public String encryptData(String userKey, String unEnctrackdata2, String track3Data, String validDate, String pin) throws SDKException {
        // userKey and the unencrypted track 2 are required. Track 3, the valid date and the PIN
        // are optional.
        if (StringUtil.isEmpty(userKey)||StringUtil.isEmpty(unEnctrackdata2)) {
            throw new SDKException("02");
        }
        byte[] track3 = null;
        if (!StringUtil.isEmpty(track3Data))
            track3 = StringUtil.str2bytesGBK(track3Data);
        byte[] pinBytes;
        // A separator byte is added after the PIN digits: "1234" becomes the hex "1234" plus the
        // hex of "|", giving the bytes 12 34 7C. An empty PIN becomes eight 0xff bytes instead.
        if (!StringUtil.isEmpty(pin))
            pinBytes = StringUtil.hexStr2Bytes(pin + StringUtil.byte2HexStr(StringUtil.str2bytesGBK("|")));
        else
            pinBytes = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        byte[] validData = null;
        if (!StringUtil.isEmpty(validDate))
            validData = StringUtil.hexStr2Bytes(validDate);
        // userKey and validDate are decoded as hex, while track 2 and track 3 are sent as GBK
        // text. The encrypted reply comes back as a hex string.
        return StringUtil.byte2HexStr(command.encryptData(StringUtil.hexStr2Bytes(userKey), StringUtil.str2bytesGBK(unEnctrackdata2), track3, validData, pinBytes));
    }
}
