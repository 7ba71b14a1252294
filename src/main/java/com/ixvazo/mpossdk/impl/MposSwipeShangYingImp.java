/*
 * Drives a card reader over Bluetooth through one shared instance: connection calls go to
 * BluetoothController, while card reading, PIN entry, MAC, key loading, EMV parameters and record
 * storage go through the shared Command instance. A card read opens the reader and then either
 * reads magnetic track data or runs a contact or contactless EMV flow. That flow packs request
 * tags into TLV, sends them, and unpacks the reply TLV into a SwipeCardResponse. Merchant,
 * terminal, batch and serial values live as four numbered records in one store on the reader;
 * initRecords creates them once, when reading the merchant record fails with error "06". The
 * TransPListener methods at the end let PayService reach the same operations with its own timeout
 * and argument forms.
 */
package com.ixvazo.mpossdk.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.garvetix.zhanggui.trans.PayService;
import com.garvetix.zhanggui.trans.TransComm;
import com.garvetix.zhanggui.trans.TransPListener;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * mpos 接口的具体实现
 */
@SuppressLint("DefaultLocale") public class MposSwipeShangYingImp implements MposSwipe, TransPListener {
    /**
     * Set by the private constructor; it must be declared above swpie, because static initializers
     * run in text order and putting it after swpie would reset it to null once the instance had
     * been built.
     */
    static Command command = null;

    /**
     * Built eagerly when the class loads, so getInstance never returns null and every caller
     * shares one device, one Command and one record store name.
     */
    private static MposSwipe swpie = new MposSwipeShangYingImp();
    private MposDevice mDevice;

    private MposSwipeShangYingImp() {
        command = Command.instance();
    }


    /**
     * Key slots on the reader; loadWorkKey picks the PIN, MAC or track slot from the work key
     * type.
     */
    private final byte mKeyIndex   = (byte) 0x01;
    private final byte pinKeyIndex = (byte) 0x02;
    private final byte macKeyIndex = (byte) 0x03;

    private final byte dataKeyIndex = (byte) 0x04;
    /**
     * Name of the record store that holds the four fixed records; saveRecord and getRecord take
     * their own store name instead.
     */
    private String recordName  = "aabbcc";

    /**
     * Record numbers inside that store, matching the order in which initRecords adds merchant,
     * terminal, batch and serial.
     */
    private final byte MER_NO = (byte) 0x01;//商户号
    private final byte TER_NO = (byte) 0x02;//终端号
    private final byte BAT_NO = (byte) 0x03;//批次号
    private final byte SER_NO = (byte) 0x04;//流水号

    public static MposSwipe getInstance() {
        return swpie;
    }

    /**
     * Stores the device whose address connectDevice uses; it must be called before connectDevice,
     * which reads mDevice without a null check.
     */
    @Override
    public void initM1Device(MposDevice device) {
        this.mDevice = device;
    }

    @Override
    public void connectDevice(final Context context, final ConnectListener listener) {
        BluetoothController.getInstance().connect(context,this.mDevice.getAddress(),listener);
    }

    @Override
    public void searchDevices(final Context context, final SearchListener listener) {
        BluetoothController.getInstance().discovery(context,12,listener);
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
    public DeviceInfo getDeviceInfo () throws SDKException {

        return isConnected()?command.getDeviceInfo():null;
    }

    /**
     * Returns null when not connected or when the reader reports a card type other than 1 or 2;
     * tmo is cast to a byte, so only its low 8 bits reach the reader.
     */
    @Override
    public SwipeCardResponse swipeCard(int tmo, final String amt,String display)throws SDKException {
        if (!isConnected()) {
            return null;
        }

        SwipeCardResponse data = null;
        RespResult result = command.openCardReader((byte) 3,(byte) tmo,StringUtil.str2bytesGBK(display),(byte) 1);
        // The reply bytes are turned into hex text and parsed as a decimal number, so a reply of
        // 0x01 gives 1 (magnetic stripe) and 0x02 gives 2 (chip); a hex digit A–F in the reply
        // would make the parse throw.
        final int type = Integer.valueOf(StringUtil.byte2HexStr(result.getParams()));
        switch (type){
            case 0X01:
                data = command.readTrackDataWithUnencrypted((byte)0x07);
                String track2Data = data.getUnencryptedTrack2Data();
                if(track2Data != null){
                    // Normalises the track 2 separator to D, so the four characters after it are
                    // taken as the expiry; for example "1234=2512101" becomes "1234D2512101" and
                    // the expiry is "2512".
                    track2Data = track2Data.replace("=", "D");
                    int index = track2Data.indexOf("D");
                    if(index != -1){
                        String expireDT = track2Data.substring(index+1, index+5);
                        data.setExpiryDate(expireDT);
                    }
                }

                break;
            case 0X02:
                data= doPbocProgress(tmo,amt);
                break;
            default:
                break;
        }

        return data;
    }

    /**
     * Runs the contact EMV flow and returns null unless the reader's DF75 result is "03"; a null
     * amt is sent as twelve zeros with transaction type 31, while any other amount is sent as
     * given with transaction type 00.
     */
    private SwipeCardResponse doPbocProgress(int tmo,String amt) throws SDKException {
        Map<String, String> map = new HashMap<String, String>();
        if(amt == null){
            map.put("9F02","000000000000");
            map.put("9C", "31");
        }else{
            map.put("9C", "00");
            map.put("9F02",amt);
        }

        map.put("DF7C", "01");
        // DF35 carries a fixed string to the reader; the reply's own DF35 is parsed again as TLV
        // further down to find the plain track 2 data.
        map.put("DF35", "9F418A9F4082849A9B9C91959F5D9F63DF75DF76DF779F749F77DF7C9F789F79DF799F069F039F024F9F09579F12509F109F1E9F1A5A9F275F2A9F269F215F249F349F35DF31DF329F36DF339F37DF3472DF36719F335F349F39");
        map.put("DF71", "06");
        map.put("DF72", "01");
        map.put("DF73", "00");
        map.put("DF70", "00");
        byte[] tlv = Command.instance().executeStandardProcess(tmo, TlvUtil.mapToTlv(map));
        Log.d("tlv", "reply length: " + (tlv != null ? tlv.length : 0));
        SwipeCardResponse data = new SwipeCardResponse();
        Map<String, String> dataMap = TlvUtil.tlvToMap(tlv);
        Iterator<String> iterator = dataMap.keySet().iterator();
        // Debug output only: each reply tag with the length of its value, never the value itself.
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = dataMap.get(key);
            System.out.println(key + ":" + (value != null ? value.length() : 0));
        }

        //执行结果
        String executeResult = dataMap.get("DF75");

        String twoTD = null;
        String expireDT = null;
        String pan = dataMap.get("5A");
        String cardSeq = null;
        // DF75 must be present in the reply: only "03" carries on, and any other value ends the
        // flow with null.
        if(executeResult.equalsIgnoreCase("03")){
            cardSeq = dataMap.get("5F34");
            if(dataMap.get("57") != null){
                twoTD =  StringUtil.byteToStr(StringUtil.hexStr2Bytes(dataMap
                        .get("57")));
            }

        } else {
            return null;
        }

        // Copies a fixed set of 20 chip data tags from the reply into a new TLV, which becomes the
        // IC parameter hex string; tags the reply lacks are put in with null values.
        Map<String ,String > nMap = new HashMap<>();
        nMap.put("9F26",dataMap.get("9F26"));
        nMap.put("9F27",dataMap.get("9F27"));
        nMap.put("9F10",dataMap.get("9F10"));
        nMap.put("9F37",dataMap.get("9F37"));
        nMap.put("9F36",dataMap.get("9F36"));
        nMap.put("95",dataMap.get("95"));
        nMap.put("9A",dataMap.get("9A"));
        nMap.put("9C",dataMap.get("9C"));
        nMap.put("9F02",dataMap.get("9F02"));
        nMap.put("5F2A",dataMap.get("5F2A"));
        nMap.put("82",dataMap.get("82"));
        nMap.put("9F1A",dataMap.get("9F1A"));
        nMap.put("9F03",dataMap.get("9F03"));
        nMap.put("9F33",dataMap.get("9F33"));
        nMap.put("9F34",dataMap.get("9F34"));
        nMap.put("9F35",dataMap.get("9F35"));
        nMap.put("9F1E",dataMap.get("9F1E"));
        nMap.put("84",dataMap.get("84"));
        nMap.put("9F09",dataMap.get("9F09"));
        nMap.put("9F41",dataMap.get("9F41"));

        Map<String, String> df35 = TlvUtil.tlvToMap(dataMap.get("DF35"));
        String unEncTrack2Data = df35.get("57");
        if(unEncTrack2Data != null){
            // Same expiry rule as the magnetic path: the four characters after the first D, e.g.
            // "1234D2512..." gives "2512".
            int index = unEncTrack2Data.indexOf("D");
            if(index != -1){
                expireDT = unEncTrack2Data.substring(index+1, index+5);
            }
        }

        data.setEncryptedIcParams(dataMap.get("DF78"));


        data.setUnencryptedTrack2Data(unEncTrack2Data);
        data.setTwoTrack(twoTD);
        // The card sequence number is parsed as decimal and zero-padded to four digits, so "01"
        // becomes "0001".
        if(cardSeq != null){
            System.out.println("cardSeq:"+cardSeq);
            int seq = Integer.valueOf(cardSeq);
            cardSeq = String.format("%04d",seq);
        }
        data.setCarSeq(cardSeq);
        data.setCardType(SwipeCardResponse.CardType.IC);
        data.setExpiryDate(expireDT);
        data.setPan(pan);
        data.setIcParams(StringUtil.byte2HexStr(TlvUtil.mapToTlv(nMap)));

        return data;

    }


    /**
     * Contactless EMV flow: opens the reader in mode 4 and returns null unless the first reply
     * byte is 0x04; unlike the contact flow it returns a response whatever DF75 says and leaves
     * that result in executeResult.
     */
    public SwipeCardResponse doQpbocProgress(EcashTransType ecashTransType,String amt,int tmo,String display) throws SDKException, UnsupportedEncodingException {
        RespResult result = command.openCardReader((byte) 4,(byte) tmo, display.getBytes("GBK"),(byte) 1);
        byte type = result.getParams()[0];
        if(type ==0x04) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("9F02", amt);
            // amt must parse as an int; an amount of zero selects transaction type 31 and any
            // other amount type 00, e.g. "000000000100" gives 100 and type 00.
            if (Integer.valueOf(amt) == 0) {
                map.put("9C", "31");
            } else {
                map.put("9C", "00");
            }
            // SALE and BALANCE each set their own DF7C value; any other type sends no DF7C tag at
            // all.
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
            SwipeCardResponse response = new SwipeCardResponse();
            Map<String, String> dataMap = TlvUtil.tlvToMap(tlv);
            Iterator<String> iterator = dataMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = dataMap.get(key);
            }
            //执行结果
            String executeResult = dataMap.get("DF75");

            String twoTD = null;
            String expireDT = null;
            String pan = dataMap.get("5A");
            String cardSeq = dataMap.get("5F34");
            if (dataMap.get("57") != null) {
                twoTD = StringUtil.byteToStr(StringUtil.hexStr2Bytes(dataMap
                        .get("57")));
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
            // The second put replaces the reply's 8A, so the IC parameters always carry "3030" for
            // tag 8A.
            nMap.put("8A", dataMap.get("8A"));
            nMap.put("8A", "3030");
            nMap.put("9F74", dataMap.get("9F74"));

            String unEncTrack2Data = null;
            // The nested DF35 is only parsed when it is non-empty, so an absent DF35 leaves track
            // 2, expiry and the PAN from 5A as they are.
            if (!StringUtil.isEmpty(dataMap.get("DF35"))) {
                Map<String, String> df35 = TlvUtil.tlvToMap(dataMap.get("DF35"));
                unEncTrack2Data = df35.get("57");
            }
            if (unEncTrack2Data != null) {
                int index = unEncTrack2Data.indexOf("D");
                if (index != -1) {
                    expireDT = unEncTrack2Data.substring(index + 1, index + 5);
                    // When track 2 has a separator, the PAN is taken from the digits before it and
                    // overrides the 5A value read earlier.
                    pan = unEncTrack2Data.substring(0,index);
                }
            }

            response.setExtras(dataMap.get("9F5D"));
            response.setTwoTrack(twoTD);
            // Unlike the contact flow, the sequence number is set only when the reply has one,
            // e.g. "01" becomes "0001".
            if (cardSeq != null) {
                int seq = Integer.valueOf(cardSeq);
                cardSeq = String.format("%04d", seq);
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

    /**
     * Asks the reader for PIN entry using a hex PAN hash instead of the PAN; it differs from
     * inputPinWithPan in the third flag (0x01 instead of 0x00) and in passing the hash bytes as
     * given, not padded.
     */
    public InputPinResponse inputPinWithPanHash(int tmo,String panHash,String display) throws SDKException, UnsupportedEncodingException {
        InputPinResponse respond = null;
        if (!isConnected()) {
            return respond;
        }

        byte[] xx=new byte[10];

        Arrays.fill(xx, (byte)0x46);

        respond = Command.instance().inputPin((byte)0x02,(byte)0x00,(byte)0x01,StringUtil.hexStr2Bytes(panHash),null,(byte)0x06,xx,(byte)0x01,(byte)tmo, display.getBytes("GBK"));
        return respond;
    }

    @Override
    public InputPinResponse inputPinWithPan(int tmo,String pan, String display)throws SDKException {
        InputPinResponse respond = null;
        if (!isConnected()) {
            return respond;
        }

        // Drops every F padding digit, then turns the digits into their GBK bytes; the hex round
        // trip gives back those same bytes, e.g. "1234F" becomes 0x31 0x32 0x33 0x34.
        pan = pan.replace("F","");
        String fmtPan = StringUtil.byte2HexStr(StringUtil.str2bytesGBK(pan));


        byte[] xx=new byte[10];

        Arrays.fill(xx, (byte)0x46);

        // The PAN bytes go into a 20-byte buffer filled with 0xFF, so after the F's are removed
        // the PAN must be at most 20 digits or arraycopy throws.
        byte[] allPan = new byte[20];
        Arrays.fill(allPan,(byte)0xFF);
        System.arraycopy(StringUtil.hexStr2Bytes(fmtPan), 0, allPan, 0, StringUtil.hexStr2Bytes(fmtPan).length);

        respond = Command.instance().inputPin((byte)0x02,(byte)0x00,(byte)0x00,allPan,null,(byte)0x06,xx,(byte)0x01,(byte)tmo, StringUtil.str2bytesGBK(display));
        return respond;
    }


    @Override
    public CalMacResponse  calMac(String data) throws SDKException{

        // data must be a hex string; returns null without touching the reader when not connected.
        return isConnected()? command.calMAC((byte)0x03,(byte)0x00,(byte)0x02,(byte)0x03, StringUtil.hexStr2Bytes(data),null):null;
    }



    /**
     * Loads a work key into the slot for its type and returns true only when the first 4 bytes the
     * reader returns equal kcv, so kcv must be exactly 4 bytes long.
     */
    @Override
    public boolean loadWorkKey(WorkType keyType, byte[] key, byte[] kcv) throws SDKException {
        if (!isConnected()) {
            return false;
        }
        byte wKeyIndex = 0x00;
        byte workType =0x00;
        // A type outside PIN, MAC and TRACK leaves both work type and key index at 0x00.
        switch (keyType) {
            case PIN:

                workType = (byte)0x02;
                wKeyIndex = pinKeyIndex;
                break;
            case MAC:
                workType = (byte)0x03;
                wKeyIndex = macKeyIndex;
                break;
            case TRACK:
                workType = (byte)0x01;
                wKeyIndex = dataKeyIndex;
                break;
            default:
                break;
        }

        byte[] rslt = command.loadWorkKey(workType,(byte)0x01,wKeyIndex,key);

        byte[] expectedKcv = new byte[4];
        System.arraycopy(rslt, 0, expectedKcv, 0, expectedKcv.length);

        return Arrays.equals(expectedKcv, kcv);
    }


    @Override
    public boolean reset () throws SDKException{
        return  !isConnected()?false:command.reset();
    }

    @Override
    public TwiceAuthorResponse twiceAuthorization(String respCode,String tlv) throws SDKException {
        if (!isConnected()) {
            return null;
        }
        Map<String, String> reqMap = TlvUtil.tlvToMap(tlv);
        // A caller-supplied 8A wins; otherwise the response code's GBK bytes are hex-encoded, so
        // "00" becomes "3030".
        if(!reqMap.containsKey("8A")){

            try {
                reqMap.put("8A", StringUtil.byte2HexStr(respCode.getBytes("GBK")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        byte[] result = command.twiceAuthorization(TlvUtil.mapToTlv(reqMap));
        TwiceAuthorResponse authorResponse = new TwiceAuthorResponse();
        Map<String, String> secondMap = TlvUtil.tlvToMap(result);
        String executeResult = secondMap.get("DF75");
        // Only seven tags of the second authorization reply are passed back as TLV text, and the
        // DF75 result is passed back as the status.
        Map<String,String> elements = new HashMap<>();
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

    /**
     * @param type operation code passed to the device; the AID data is only sent for type 2
     */
    @Override
    public boolean updateAID(int type,String AIDData) throws SDKException {
        // Any type other than 2, such as the 0 that clearParams uses, sends no data and only the
        // operation code.
        byte[]tlv = null;
        switch (type) {
            case 1:
                break;
            case 2:
                tlv = StringUtil.hexStr2Bytes(AIDData);
        }

        return command.operateAID((byte)type,tlv);
    }

    /**
     * @param type operation code passed to the device; the key data is only sent for type 2
     */
    @Override
    public boolean updateRID(int type, String pkData) throws SDKException {
        byte[]tlv = null;
        switch (type) {
            case 1:
                break;
            case 2:
                tlv = StringUtil.hexStr2Bytes(pkData);
        }
        return command.operatePubicKey((byte)type,tlv);
    }

    @Override public String getTime() throws SDKException {
        byte[] time = command.getTime();
        return StringUtil.byteToStr(time);
    }

    @Override public boolean setTime(String time) throws SDKException,UnsupportedEncodingException{
        // The time must be exactly 14 characters; null or any other length fails with error "02",
        // the code used here for bad arguments.
        if(time == null || time.length() != 14){

            throw new SDKException("02");
        }
        return  command.setTime(time.getBytes("GBK"));
    }


    @Override public boolean displayString(int tmo,int x, int y,
                                           String display) throws SDKException {


        // The calls short-circuit in order: if clearing fails, the cursor is not moved, and if
        // moving fails, nothing is displayed.
        return command.clearScreen()&&
               command.setCursorPosition(x,y)&&
               command.displayString(tmo,display);
    }

    /**
     * Only logs the reader's screen property bytes as hex; it returns true whatever the reader
     * answers.
     */
    public boolean getScreenProperty() throws SDKException {
        Log.d("",""+ StringUtil.byte2HexStr(command.getScreenProperty()));

        return true;
    }


    @Override
    public void updateApp(InputStream in, OnUpdateCallback updateCallback) {

        command.updateApp(in,updateCallback);
    }

    @Override
    public void updateAppFile(InputStream in,byte type,OnUpdateCallback updateCallback) {

        command.updateAppFile(in,type,updateCallback);
    }

    @Override
    public boolean useBuzzer(short number,short Hz,short time,short intervalTimer)throws SDKException {
        // Each short is packed into two bytes before being sent.
        return command.useBuzzer(StringUtil.shortToByteArrayTwo(number),StringUtil.shortToByteArrayTwo(Hz),StringUtil.shortToByteArrayTwo(time),StringUtil.shortToByteArrayTwo(intervalTimer));
    }

    @Override
    public boolean endPBOC() throws SDKException {

        return command.endStandardProcess();
    }

    /**
     * Returns the KEK and its check value as two hex strings, or null when the reader returns
     * nothing, the status is not "00", or the length is zero.
     */
    public String[] getEncryptedKEK() throws SDKException {

        byte[] result = command.getKEK((byte)0x01,(byte)0x00);
        String[] res = new String[2];

        if (result != null) {
            int p = 0;
            byte[] src_response = new byte[2];
            // The first two bytes, read as text, are the status and must equal "00".
            System.arraycopy(result, p, src_response, 0, 2);
            p = p + 2;
            if(!"00".equals(StringUtil.byteToStr(src_response))){
                return null;
            }

            // two length bytes, then the KEK, then a 4-byte check value
            byte up = result[p++];
            byte low = result[p++];
            // The length bytes hold decimal digits in hex form, so 0x00 0x16 means 16 bytes of
            // KEK, followed by the 4-byte check value.
            int llvarLen = llvarToLen(up,low);
            if(llvarLen > 0){

                byte[] kek = new byte[llvarLen];
                System.arraycopy(result, p, kek, 0, kek.length);
                p = p+kek.length;
                res[0] = StringUtil.byte2HexStr(kek);

                byte[] cv = new byte[4];
                System.arraycopy(result, p, cv, 0, cv.length);
                res[1] = StringUtil.byte2HexStr(cv);
            }else {
                return null;
            }
        } else {

            return null;
        }
        return res;
    }

    /**
     * Reads two bytes as a decimal number written in hex digits: {0x01, 0x28} gives "0128" and so
     * 128; a byte with a digit A–F makes the parse throw.
     */
    private int llvarToLen(byte up,byte low){

        byte[] lenHex = new byte[]{up,low};
        return Integer.valueOf(StringUtil.byte2HexStr(lenHex));
    }

    /**
     * Both parts must be non-empty hex strings; an empty exponent or modulus fails with "02"
     * before anything is sent.
     */
    public boolean loadPublicKey(String pk_exp, String pk_module) throws SDKException {
        if(StringUtil.isEmpty(pk_exp) ){
            throw  new SDKException("02");
        }
        if(StringUtil.isEmpty(pk_module) ){
            throw  new SDKException("02");
        }
        byte[] _pk_exp = StringUtil.hexStr2Bytes(pk_exp);
        byte[] _pk_module = StringUtil.hexStr2Bytes(pk_module);

        return  command.loadPublicKey((byte) 0x01,(byte) 0x00,_pk_exp,_pk_module);
    }

    /**
     * Loads the master key and returns true only when the first 4 bytes of the reply equal the hex
     * kcv; unlike loadWorkKey it does not check the connection.
     */
    public boolean loadTMK(String masterKey, String kcv) throws SDKException {
        byte[] tmk = StringUtil.hexStr2Bytes(masterKey);
        byte[] result = command.loadMasterKey((byte)0x02, (byte)0x00, tmk, (byte)0x00);

        byte[] expectedKcv = new byte[4];
        System.arraycopy(result, 0, expectedKcv, 0, expectedKcv.length);

        return  Arrays.equals(expectedKcv, StringUtil.hexStr2Bytes(kcv));
    }

    public boolean initRecords(String merchantNo,String terminalNumber,String batchNumber,String serialNumber) throws SDKException {

        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);

        byte[] recordLen = new byte[2];
        // The two bytes 0x00 0x50 fill the slot that saveRecord fills from maxRecordLen, giving
        // 80.
        recordLen[1] = (byte)0x50;

        byte[] mercNo = StringUtil.str2bytesGBK(merchantNo);
        byte[] termNo = StringUtil.str2bytesGBK(terminalNumber);
        byte[] batchNo = StringUtil.str2bytesGBK(batchNumber);
        byte[] serialNo = StringUtil.str2bytesGBK(serialNumber);

        // records are only created when reading them fails with error "06"
        try {
            getMerchantNo();
        } catch (SDKException e) {
            if("06".equals(e.getErrCode())){

                // Records are added in the same order as the MER_NO to SER_NO numbers, and the
                // chain stops at the first step that fails.
                return command.initStoreRecords(recordNameBytes,recordLen,new byte[2],new byte[2],new byte[2],new byte[2])&&
                        command.addStoreRecord(recordNameBytes,mercNo)&&
                        command.addStoreRecord(recordNameBytes,termNo)&&
                        command.addStoreRecord(recordNameBytes,batchNo)&&
                        command.addStoreRecord(recordNameBytes,serialNo);
            }
        }
        return false;
    }

    /**
     * Creates a store under the given name and adds the content as its only record; the name,
     * content and a positive length are all required, otherwise it fails with "02".
     */
    public boolean saveRecord(String recordName, String recordContent,short maxRecordLen) throws SDKException {
        if(recordName == null || recordContent == null || maxRecordLen <= 0){
            throw  new SDKException("02");
        }
        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);
        byte[] recordLen = StringUtil.shortToByteArray(maxRecordLen);
        byte[] record = StringUtil.str2bytesGBK(recordContent);
        byte[] zero = new byte[2];
        return command.initStoreRecords(recordNameBytes,recordLen,zero,zero,zero,zero)&&
                command.addStoreRecord(recordNameBytes,record);

    }

    /**
     * Reads record 1 with zero offsets from the named store and decodes it as GBK text, or returns
     * null when the reader returns nothing.
     */
    public String getRecord(String recordName) throws SDKException {
        if(recordName == null){
            throw new SDKException("02");
        }
        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);
        byte[] recordNo = new byte[4];
        recordNo[3] = 0x01;
        byte[] off = new byte[2];
        byte[] result = command.getStroeRecord(recordNameBytes,recordNo,off,off);
        return result != null?StringUtil.byteToStrGBK(result):null;
    }

    /**
     * Reads record 1 of the fixed store; initRecords relies on this throwing "06" when the store
     * does not exist yet.
     */
    public String getMerchantNo() throws SDKException {
        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);

        byte result[] =
                command.getStroeRecord(recordNameBytes,new byte[]{0,0,0,MER_NO},new byte[1],new byte[1]);
        return result != null?StringUtil.byteToStrGBK(result):null;
    }

    public String getTerminalNumber() throws SDKException {
        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);

        byte result[] = command.getStroeRecord(recordNameBytes,new byte[]{0,0,0,TER_NO},new byte[1],new byte[1]);
        return result != null?StringUtil.byteToStrGBK(result):null;
    }

    public String getBatchNumber() throws SDKException {
        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);

        byte result[] = command.getStroeRecord(recordNameBytes,new byte[]{0,0,0,BAT_NO},new byte[1],new byte[1]);
        return result != null?StringUtil.byteToStrGBK(result):null;
    }

    /**
     * Reads the batch number, adds one (999999 wraps to 1) and writes it back as six digits, e.g.
     * "000123" becomes "000124"; it returns the new value only when the write returns 0.
     */
    public String updateBatchNumber() throws SDKException {
        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);
        byte result[] =
                command.getStroeRecord(recordNameBytes,new byte[]{0,0,0,BAT_NO},new byte[1],new byte[1]);
        if(result != null){
            String batchNo = StringUtil.byteToStrGBK(result);
            int i = Integer.parseInt(batchNo);
            if(i == 999999){
                i = 1;
            }else {
                i++;
            }
            String newBatchNo = String.format("%06d",i);
            int res = command.updateStoreRecord(recordNameBytes,new byte[]{0,0,0,BAT_NO},new byte[1],new byte[1],StringUtil.str2bytesGBK(newBatchNo));
            return res == 0?newBatchNo:null;
        }
        return null;
    }

    /**
     * Despite its name this advances the stored serial number the same way as updateBatchNumber,
     * e.g. "000000" becomes "000001", so each call uses up one number.
     */
    public String getSerialNumber() throws SDKException {
        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);
        byte result[] =
                command.getStroeRecord(recordNameBytes,new byte[]{0,0,0,SER_NO},new byte[1],new byte[1]);
        if(result != null){
            String serialNo = StringUtil.byteToStrGBK(result);
            // The stored value must be decimal digits; anything else makes parseInt throw before
            // the store is changed.
            int i = Integer.parseInt(serialNo);
            if(i == 999999){
                i = 1;
            }else {
                i++;
            }
            String newSerialNo = String.format("%06d",i);
            int res = command.updateStoreRecord(recordNameBytes,new byte[]{0,0,0,SER_NO},new byte[1],new byte[1],StringUtil.str2bytesGBK(newSerialNo));
            return res == 0?newSerialNo:null;
        }
        return null;
    }

    /**
     * Each setter overwrites one fixed record and reports success only when the reader returns 0.
     */
    public boolean setMerchantNo(String merchantNo)  throws SDKException{
        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);
        int res = command.updateStoreRecord(recordNameBytes,new byte[]{0,0,0,MER_NO},new byte[1],new byte[1],StringUtil.str2bytesGBK(merchantNo));
        return res == 0;
    }

    public boolean setTerminalNumber(String terminalNumber)  throws SDKException{
        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);
        int res = command.updateStoreRecord(recordNameBytes,new byte[]{0,0,0,TER_NO},new byte[1],new byte[1],StringUtil.str2bytesGBK(terminalNumber));
        return res == 0;
    }

    public boolean setBatchNumber(String batchNumber)  throws SDKException{
        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);
        int res = command.updateStoreRecord(recordNameBytes,new byte[]{0,0,0,BAT_NO},new byte[1],new byte[1],StringUtil.str2bytesGBK(batchNumber));
        return res == 0;
    }

    public boolean setSerialNumber(String serialNumber)  throws SDKException{
        byte[] recordNameBytes = StringUtil.str2bytesGBK(recordName);
        int res = command.updateStoreRecord(recordNameBytes,new byte[]{0,0,0,SER_NO},new byte[1],new byte[1],StringUtil.str2bytesGBK(serialNumber));
        return res == 0;
    }

    public Set<BluetoothDevice> getBondedDevices() {

        return BluetoothController.getInstance().getBondedDevices();
    }

    // ---- TransPListener: PayService reaches the reader through these ----

    @Override
    public void onDevConnect(ConnectListener lis) {
        // PayService supplies no Context, so null is passed on to the Bluetooth connect call.
        connectDevice(null, lis);
    }

    @Override
    public byte[] onCalcMac(byte[] Macdat, int offset, int len) throws SDKException {
        // Only the len bytes starting at offset are hex-encoded and MACed, e.g. offset 2 and len 8
        // take bytes 2 to 9; null comes back when not connected.
        CalMacResponse mac = calMac(StringUtil.byte2HexStr(Arrays.copyOfRange(Macdat, offset, offset + len)));
        return mac == null ? null : mac.getMac();
    }

    @Override
    public void disconnect() {
        stopDevice();
    }

    @Override
    public boolean onUpdateWKey(WorkType mwt, byte[] wKey, byte[] kcv) throws SDKException {
        return loadWorkKey(mwt, wKey, kcv);
    }

    @Override
    public DeviceInfo onGetDeviceInfo() throws SDKException {
        return getDeviceInfo();
    }

    @Override
    public SwipeCardResponse onSwipeCard(String display, String amount) throws SDKException {
        // PayService passes display and amount in the opposite order and leaves the timeout to
        // TransComm.timeout_s.
        return swipeCard(TransComm.timeout_s, amount, display);
    }

    @Override
    public InputPinResponse onPinInput(String display, String pan) throws SDKException {
        return inputPinWithPan(TransComm.timeout_s, pan, display);
    }

    /** PayService hands the answer code as hex text ("3030"); twiceAuthorization encodes it itself. */
    @Override
    public TwiceAuthorResponse onTwiceAuthorization(String respCode, String tlv) throws SDKException {
        return twiceAuthorization(StringUtil.hexStr2Str(respCode), tlv);
    }

    @Override
    public void onResetMpos() throws SDKException {
        reset();
    }

    /** Creates the records on first use: the reader's merchant and terminal numbers, batch 000001, serial 000000. */
    @Override
    public boolean initMposData() throws SDKException {
        DeviceInfo info = getDeviceInfo();
        // Returns false when not connected; the CSN is turned from hex into text for the merchant
        // number, and the KSN is used as given for the terminal number.
        return info != null && initRecords(StringUtil.hexStr2Str(info.getCSN()), info.getKSN(), "000001", "000000");
    }

    @Override
    public SwipeCardResponse doQpbocProgress(EcashTransType ecashTransType, String amount) throws SDKException {
        try {
            // Uses the shared timeout and a fixed Chinese tap-card prompt; a missing GBK charset
            // is reported as SDKException "02".
            return doQpbocProgress(ecashTransType, amount, TransComm.timeout_s, "请挥卡");
        } catch (UnsupportedEncodingException e) {
            throw new SDKException("02");
        }
    }

    /** Adds a CA public key or an AID (operation 2, with its data). */
    @Override
    public boolean updataParams(PayService.params_type type, String value) throws SDKException {
        return type == PayService.params_type.pk ? updateRID(2, value) : updateAID(2, value);
    }

    /** Clears the CA public keys or the AIDs (operation 0). */
    @Override
    public boolean clearParams(PayService.params_type type) throws SDKException {
        return type == PayService.params_type.pk ? updateRID(0, null) : updateAID(0, null);
    }
}
