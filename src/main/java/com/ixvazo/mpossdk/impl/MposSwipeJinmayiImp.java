/*
 * Drives a Bluetooth card reader through a single shared instance of the MposSwipe interface.
 * Connection, discovery and loss notification go to BluetoothController, and every other operation
 * is sent through the shared Command object. Card reads start in swipeCard, which opens the reader
 * and then takes either a magnetic-stripe path or a chip path; the chip paths build a TLV request
 * map, run the device's standard process, and copy chosen tags from the TLV reply into a
 * SwipeCardResponse. PIN entry, MAC calculation, second authorization and key loading follow on
 * the same Command object, and terminal parameters are kept as six numbered records in one device
 * record store. initM1Device must come before connectDevice; several methods return null or false
 * when not connected, while others send their command without checking.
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

/**
 * Singleton reached only through getInstance, because the constructor is private; callers share
 * the one device field set by initM1Device.
 */
public class MposSwipeJinmayiImp implements MposSwipe {
    /**
     * Shared by every method here, so all device traffic goes through one Command object; the
     * constructor assigns it again from Command.instance().
     */
    static Command command = Command.instance();
    /** 设备对象 */
    private MposDevice mDevice;
    /**
     * 唯一实例
     */
    private static MposSwipe instance = new MposSwipeJinmayiImp();
    /**
     * 私有构造
     */
    private MposSwipeJinmayiImp() {
        super();
        command = Command.instance();
    }

    /**
     * 获取M1刷卡头唯一对象
     */
    public static MposSwipe getInstance() {
        return instance;
    }

    @Override
    public void initM1Device(MposDevice device) {
        this.mDevice = device;
    }
    @Override
    public void connectDevice(Context context, ConnectListener connectListener) {
        // Needs initM1Device to have run first, because the address is read from mDevice here.
        BluetoothController.getInstance().connect(context, mDevice.getAddress(), connectListener);
    }
    @Override
    public void searchDevices(Context context, SearchListener searchListener) {
        BluetoothController.getInstance().discovery(context, 12, searchListener);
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
    public void setLostListener(ConnectLostListener l) {
        BluetoothController.getInstance().setLostListener(l);
    }
    @Override
    public boolean isConnected() {
        return BluetoothController.getInstance().isConnected();
    }
    @Override
    public DeviceInfo getDeviceInfo() throws SDKException {
        // Stays null when no link is up, so callers must check for null rather than expect an
        // exception.
        DeviceInfo deviceInfo = null;
        if(isConnected()) {
            deviceInfo = command.getDeviceInfo();
        }
        return deviceInfo;
    }

    @Override
    public SwipeCardResponse swipeCard(int tmo, String amt, String queryName)
            throws UnsupportedEncodingException, SDKException {
        SwipeCardResponse respond = null;
        if(isConnected()) {
            // 0x03: 刷卡
            RespResult result = command.openCardReader((byte) 0x03, (byte)tmo, queryName.getBytes("GBK"), (byte)0x01);
            respond = null;
            // The reply bytes are rendered as text and parsed as a decimal int, so only text that
            // reads as 1 or 2 reaches a case below; any other value leaves respond null.
            int cardType = Integer.valueOf(StringUtil.byte2HexStr(result.getParams()));
            switch (cardType) {
                case 0x01 : // 磁道
                    // Reads the plain track data first, because the encrypted read below does not
                    // carry it and it is copied into the encrypted result afterwards.
                    SwipeCardResponse unencRespond =
                            command.readTrackDataWithUnencrypted((byte) 0x06);
                    respond = Command.instance().readTrackDataWithEncrypted(tmo, (byte) 0xFF, (byte) 0x06,
                            new byte[10], (byte) 1,(byte)4, null,
                            new byte[8], new byte[12], (byte) 0x00, null);
                    respond.setUnencryptedTrack2Data(unencRespond.getUnencryptedTrack2Data());
                    // When the stripe read reports a chip card, the stripe result is discarded and
                    // the chip flow is run, so the caller receives the chip result instead.
                    if (SwipeCardResponse.CardType.IC == respond.getCardType())
                        respond = this.doPbocProgress(tmo, amt);
                    break;
                case 0x02 : // pboc
                    respond = this.doPbocProgress(tmo, amt);
            }
        }

        return respond;
    }
    private SwipeCardResponse doPbocProgress(int tmo, String amt)
            throws SDKException {
        Map<String, String> reqTlvMap = new HashMap<String, String>();
        // A null amount turns the request into a balance query with a zero amount; any other value
        // is passed through as the amount text without change.
        if (amt == null) {
            reqTlvMap.put("9F02", "000000000000");// 授权金额为0
            reqTlvMap.put("9C", "31");// 查询余额
        } else {
            reqTlvMap.put("9C", "00");// 消费
            reqTlvMap.put("9F02", amt);
        }
        reqTlvMap.put("DF7C", "01");// 控制信息
        // 需要传送后台的tag，根据自己的业务规则调整
        reqTlvMap.put("DF35", "9F418A9F4082849A9B9C91959F5D9F63DF75DF76DF779F749F77DF7C9F789F79DF799F069F039F024F9F09579F12509F109F1E9F1A5A9F275F2A9F269F215F249F349F35DF31DF329F36DF339F37DF3472DF36719F335F349F39");// 返回
        reqTlvMap.put("DF71", "06");// 最大支持脚本个数
        // 电子现金相关参数
        reqTlvMap.put("DF72", "01");// 是否强制使用电子现金
        reqTlvMap.put("DF73", "00");// 0--当电子现金交易不能联机时，将交易回退到普通联机
        reqTlvMap.put("DF70", "00");// 0--不允许持卡人切换电子现金交易
        // 调用Command中的标准流程接口
        byte[] reply = Command.instance().executeStandardProcess(tmo,
                TlvUtil.mapToTlv(reqTlvMap));

        SwipeCardResponse respond = new SwipeCardResponse();
        Map<String, String> respMap = TlvUtil.tlvToMap(reply);
        Iterator<String> it = respMap.keySet().iterator();
        String key;
        while (it.hasNext()) {
            key = it.next();
            String value = respMap.get(key);
        }
        String status = respMap.get("DF75");
        String track2 = null;
        String expiredDate = null;
        String pan = respMap.get("5A");
        // Only status 03 yields a result; every other status makes this method return null.
        if(status.equalsIgnoreCase("03")){
            String cardSN = respMap.get("5F34");
            if (respMap.get("57") != null) {
                // Tag 57 arrives as hex, so it is turned into bytes and then into a string for the
                // two-track field.
                track2 = StringUtil.byteToStr(StringUtil.hexStr2Bytes(respMap.get("57")));
            }

            // 组送后台需要的tag
            Map<String, String> rDataMap = new HashMap<String, String>();
            rDataMap.put("9F26", respMap.get("9F26"));
            rDataMap.put("9F27", respMap.get("9F27"));
            rDataMap.put("9F10", respMap.get("9F10"));
            rDataMap.put("9F37", respMap.get("9F37"));
            rDataMap.put("9F36", respMap.get("9F36"));
            rDataMap.put("95", respMap.get("95"));
            rDataMap.put("9A", respMap.get("9A"));
            rDataMap.put("9C", respMap.get("9C"));
            rDataMap.put("9F02", respMap.get("9F02"));
            rDataMap.put("5F2A", respMap.get("5F2A"));
            rDataMap.put("82", respMap.get("82"));
            rDataMap.put("9F1A", respMap.get("9F1A"));
            rDataMap.put("9F03", respMap.get("9F03"));
            rDataMap.put("9F33", respMap.get("9F33"));
            rDataMap.put("9F34", respMap.get("9F34"));
            rDataMap.put("9F35", respMap.get("9F35"));
            rDataMap.put("9F1E", respMap.get("9F1E"));
            rDataMap.put("84", respMap.get("84"));
            rDataMap.put("9F09", respMap.get("9F09"));
            rDataMap.put("9F41", respMap.get("9F41"));


            // The DF35 value is itself TLV, so it is parsed again to reach the plain track 2
            // inside it.
            Map unncryMap = TlvUtil.tlvToMap(respMap.get("DF35"));
            String unencryTrack2M = (String) unncryMap.get("57");
            if (unencryTrack2M != null) {
                // The expiry date is the four characters after the first D separator; for example
                // 1234567890123456D2512 gives 2512.
                int index = unencryTrack2M.indexOf("D");
                if (index != -1) {
                    expiredDate = unencryTrack2M.substring(index+1, index+5);
                }
            }

            respond.setEncryptedIcParams(respMap.get("DF78"));
            respond.setUnencryptedTrack2Data(unencryTrack2M);
            respond.setTwoTrack(track2);
            if (cardSN != null) {
                // The card sequence number is parsed as decimal and padded to three digits, so 01
                // becomes 001.
                int tempSN = Integer.valueOf(cardSN);
                cardSN = String.format("%03d", tempSN);
            }
            respond.setCarSeq(cardSN);
            respond.setCardType(SwipeCardResponse.CardType.IC);
            respond.setExpiryDate(expiredDate);
            if (pan != null) {
                // Removes F padding from the PAN, so 1234567890123F becomes 1234567890123.
                pan = pan.replace("F", "");
            }
            respond.setPan(pan);
            respond.setIcParams(StringUtil.byte2HexStr(TlvUtil.mapToTlv(rDataMap)));

        } else
            respond = null;

        return respond;
    }

    /**
     * Contactless chip flow. Unlike doPbocProgress it does not check the link, sends no timeout to
     * the process, and returns a result whatever the status is, leaving the status in
     * executeResult for the caller.
     */
    public SwipeCardResponse doQpbocProgress(EcashTransType ecashTransType,
                                             String amt, int tmo,String desStr) throws SDKException, UnsupportedEncodingException {
        // 打开刷卡面板，0x04: 只读IC卡
        RespResult result = command.openCardReader((byte) 0x04, (byte)tmo, desStr.getBytes("GBK"), (byte)0x01);
        // Only a first reply byte of 0x04 lets the flow continue; any other value returns null
        // before anything is sent.
        int cardType = result.getParams()[0];

        // 只读IC卡
        if (cardType == 0x04) {
        } else {
            return null;
        }

        Map<String, String> reqTlvMap = new HashMap<String, String>();
        // 授权金额
        reqTlvMap.put("9F02", amt);

        // amt must be decimal digits that fit in an int, or Integer.valueOf throws
        // NumberFormatException; a zero value such as 000000000000 selects the balance query.
        if (Integer.valueOf(amt) == 0)
            reqTlvMap.put("9C", "31");// 查询余额
        else
            reqTlvMap.put("9C", "00");// 消费

        // DF7C is set only for SALE and BALANCE; for any other type the request carries no DF7C
        // tag.
        switch (ecashTransType) {
            case SALE:
                reqTlvMap.put("DF7C", "0b");
                break;
            case BALANCE:
                reqTlvMap.put("DF7C", "25");// 查询余额
                break;
            default:
                break;
        }

        // 需要传送后台的tag，根据自己的业务规则调整
        reqTlvMap.put("DF35", "9F418A9F4082849A9B9C91959F5D9F63DF75DF76DF779F749F77DF7C9F789F79DF799F069F039F024F9F09579F12509F109F1E9F1A5A9F275F2A9F269F215F249F349F35DF31DF329F36DF339F37DF3472DF36719F335F349F39");// 返回
        reqTlvMap.put("DF71", "06");// 最大支持脚本个数
        // 电子现金相关参数
        reqTlvMap.put("DF72", "00");// 0--不允许强制使用电子现金
        reqTlvMap.put("DF73", "00");// 0--当电子现金交易不能联机时，将交易回退到普通联机
        reqTlvMap.put("DF70", "00");// 0--不允许持卡人切换电子现金交易

        byte[] reply = Command.instance().executeQPBOCStandardProcess(TlvUtil.mapToTlv(reqTlvMap));

        SwipeCardResponse respond = new SwipeCardResponse();
        Map<String, String> respMap = TlvUtil.tlvToMap(reply);
        Iterator<String> it = respMap.keySet().iterator();
        String key;
        while (it.hasNext()) {
            key = it.next();
            String value = respMap.get(key);
        }

        String status = respMap.get("DF75");
        String track2 = null;
        String expiredDate = null;
        String pan = respMap.get("5A");
        String cardSN = respMap.get("5F34");
        if (respMap.get("57") != null)
            track2 = StringUtil.byteToStr(StringUtil.hexStr2Bytes(respMap
                    .get("57")));

        // 组送后台需要的tag
        Map<String, String> rDataMap = new HashMap<String, String>();
        rDataMap.put("9F26", respMap.get("9F26"));
        rDataMap.put("9F27", respMap.get("9F27"));
        rDataMap.put("9F10", respMap.get("9F10"));
        rDataMap.put("9F37", respMap.get("9F37"));
        rDataMap.put("9F36", respMap.get("9F36"));
        rDataMap.put("95", respMap.get("95"));
        rDataMap.put("9A", respMap.get("9A"));
        rDataMap.put("9C", respMap.get("9C"));
        rDataMap.put("9F02", respMap.get("9F02"));
        rDataMap.put("5F2A", respMap.get("5F2A"));
        rDataMap.put("82", respMap.get("82"));
        rDataMap.put("9F1A", respMap.get("9F1A"));
        rDataMap.put("9F03", respMap.get("9F03"));
        rDataMap.put("9F33", respMap.get("9F33"));
        rDataMap.put("9F34", respMap.get("9F34"));
        rDataMap.put("9F35", respMap.get("9F35"));
        rDataMap.put("9F1E", respMap.get("9F1E"));
        rDataMap.put("84", respMap.get("84"));
        rDataMap.put("9F09", respMap.get("9F09"));
        rDataMap.put("9F41", respMap.get("9F41"));
        rDataMap.put("8A", respMap.get("8A"));
        // Whatever the reader returned for 8A, the tag sent on is the fixed value 3030.
        rDataMap.put("8A", "3030");
        rDataMap.put("9F74", respMap.get("9F74"));
        Map<String, String> rUnencryMap = null;
        String track2_ = null;
        // An empty DF35 leaves track2_ null, so expiry stays null and the PAN from tag 5A is kept.
        if (StringUtil.isEmpty(respMap.get("DF35"))) {

        } else {
            rUnencryMap = TlvUtil.tlvToMap(respMap.get("DF35"));
            track2_ = (String) rUnencryMap.get("57");
        }
        if (track2_ != null) {
            int index = track2_.indexOf("D");
            if (index != -1) {
                // The PAN is taken from the track 2 digits before the D, which replaces tag 5A;
                // for example 6212345678901234D2512 gives PAN 6212345678901234 and expiry 2512.
                expiredDate = track2_.substring(index + 1, index + 5);
                pan = track2_.substring(0, index);
            }
        }

        respond.setExtras(respMap.get("9F5D"));
        respond.setTwoTrack(track2);
        if (cardSN != null) {
            int tempSN = Integer.valueOf(cardSN);
            // Padded to four digits here, so 01 becomes 0001; the sequence is set only when tag
            // 5F34 is present.
            cardSN = String.format("%04d", tempSN);
            respond.setCarSeq(cardSN);
        }
        respond.setCardType(SwipeCardResponse.CardType.IC);
        respond.setExpiryDate(expiredDate);
        respond.setPan(pan);
        respond.setIcParams(StringUtil.byte2HexStr(TlvUtil.mapToTlv(rDataMap)));
        respond.setExecuteResult(status);

        return respond;
    }

    /**
     * Asks the device for PIN entry using a PAN hash given as hex; returns null when not
     * connected.
     */
    public InputPinResponse inputPinWithPanHash(int tmo, String panHash,
                                                String desStr) throws SDKException, UnsupportedEncodingException {
        InputPinResponse respond = null;

        if(isConnected()) {
            // A ten-byte data block filled with 0x46 is passed to inputPin alongside the key
            // indexes below.
            byte[] data = new byte[10];
            Arrays.fill(data, (byte) 0x46);
            byte mPinKeyIndex = (byte) 0x02;
            byte pinLen = (byte)0x00;
            // Algorithm 0x01 here, while inputPinWithPan uses 0x00 with the same key indexes.
            byte pinAlgrth = (byte)0x01;
            byte pinKeyIndex = (byte)0x06;
            respond = Command.instance().inputPin(mPinKeyIndex, pinLen, pinAlgrth, StringUtil.hexStr2Bytes(panHash), null, pinKeyIndex, data, (byte)0x01, (byte)tmo, desStr.getBytes("GBK"));
        }
        return respond;
    }
    @Override
    public InputPinResponse inputPinWithPan(int tmo, String cardNo, String desStr) throws SDKException, UnsupportedEncodingException {
        InputPinResponse respond = null;

        if(isConnected()) {
            // F padding is removed from the card number before it is copied into the PAN block.
            cardNo = cardNo.replace("F", "");
            // Encoding the GBK bytes as hex and decoding them again below gives back those same
            // bytes, so the block holds the card number characters.
            String fmtPan = StringUtil.byte2HexStr(cardNo.getBytes("GBK"));
            byte[] data = new byte[10];
            Arrays.fill(data, (byte) 0x46);
            byte mPinKeyIndex = (byte) 0x02;
            byte pinLen = (byte)0x00;
            byte pinAlgrth = (byte)0x00;
            byte pinKeyIndex = (byte)0x06;

            // The PAN block is fixed at 20 bytes with the card number at the front and 0xFF after
            // it; a card number longer than 20 bytes makes arraycopy throw.
            byte[] panBlock = new byte[20];
            Arrays.fill(panBlock, (byte) 0xFF);
            System.arraycopy(StringUtil.hexStr2Bytes(fmtPan), 0, panBlock, 0, StringUtil.hexStr2Bytes(fmtPan).length);

            respond = Command.instance().inputPin(mPinKeyIndex, pinLen, pinAlgrth, panBlock, null, pinKeyIndex, data, (byte)0x01, (byte)tmo, desStr.getBytes("GBK"));
            // When the device reports a PIN length of zero, the encrypted data is replaced by
            // sixteen F characters so the caller always receives a value.
            if(respond.getPinLen() == 0){
                respond.setEncryptedData("FFFFFFFFFFFFFFFF");
            }
        }
        return respond;
    }

    @Override
    public CalMacResponse calMac(String mac) throws SDKException {
        CalMacResponse respond = null;
        if(isConnected()) {
            byte keyIndex = (byte) 0x03;
            byte algrth = (byte) 0x02;
            byte calType = (byte)0x03;
            // The MAC input is decoded from hex and sent with key index 3; returns null when not
            // connected.
            respond = command.calMAC(keyIndex, (byte)0, algrth, calType, StringUtil.hexStr2Bytes(mac), null);
        }
        return respond;
    }

    @Override
    public boolean loadWorkKey(WorkType workType, byte[] key, byte[] kcv)
            throws SDKException {
        boolean bResult = false;
        if(isConnected()) {
            byte type = 0x00;
            byte workKeyIndex = 0x00;
            // Maps the key kind to a device key type and key slot; PIN uses 2 and 2, MAC 3 and 3,
            // TRACK type 1 in slot 4, and any other kind leaves both at 0.
            switch (workType) {
                case PIN:
                    type = 0x02;
                    workKeyIndex = 0x02;
                    break;
                case MAC:
                    type = 0x03;
                    workKeyIndex = 0x03;
                    break;
                case TRACK:
                    type = 0x01;
                    workKeyIndex = 0x04;
                    break;
                default:
                    break;
            }
            byte algrth = (byte) 0x01;
            byte[] respond = command.loadWorkKey(type, algrth, workKeyIndex, key);
            byte[] checkCode = new byte[4];//校验码
            // The first four bytes of the device reply are the check value; a reply shorter than
            // four bytes makes arraycopy throw.
            System.arraycopy(respond, 0, checkCode, 0, checkCode.length);
            // 4 字节校验码
            if (Arrays.equals(checkCode, kcv))
                bResult = true;
        }
        return bResult;
    }

    @Override
    public boolean reset() throws SDKException {
        boolean bResult = false;
        if(isConnected()) {
            bResult = command.reset();
        }
        return bResult;
    }

    @Override
    public boolean updateAID(int type, String AIDStr) throws SDKException { // hexStr
        byte[] AID = null;
        // Type 0x01 sends no AID data and type 0x02 sends the decoded hex; any other type also
        // sends null. Unlike most methods here, the link is not checked first.
        switch(type){
            case 0x01 :break;
            case 0x02 :
                AID = StringUtil.hexStr2Bytes(AIDStr);
                break;
        }
        return command.operateAID((byte)type, AID);
    }

    @Override
    public boolean updateRID(int type, String rIDStr) throws SDKException { // hexStr
        byte[] rID = null;
        switch(type){
            case 0x01 :break;
            // Same rule as updateAID: only type 0x02 sends the decoded hex data.
            case 0x02 :
                rID = StringUtil.hexStr2Bytes(rIDStr);
                break;
        }
        return  command.operatePubicKey((byte)type, rID);
    }

    @Override
    public TwiceAuthorResponse twiceAuthorization(String respCode,
                                                  String tlv) throws SDKException {
        TwiceAuthorResponse respond = null;
        if(isConnected()) {
            Map<String, String> reqMap;
            // An empty tlv starts from an empty map, so the request then carries only the response
            // code.
            if(StringUtil.isEmpty(tlv)) {
                reqMap = new HashMap<String, String>();
            } else {
                reqMap = TlvUtil.tlvToMap(tlv);
            }

            // A caller-supplied 8A tag wins; otherwise the response code's GBK bytes, as hex,
            // become the 8A value.
            if (!reqMap.containsKey("8A")) {
                try {
                    reqMap.put("8A", StringUtil.byte2HexStr(respCode.getBytes("GBK")));
                } catch(UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }
            byte[] reqByte = TlvUtil.mapToTlv(reqMap);
            // The device replies with TLV; its DF75 status and a fixed group of result tags are
            // returned as a TLV string.
            byte[] resp = command.twiceAuthorization(reqByte);
            respond = new TwiceAuthorResponse();
            Map retMap = TlvUtil.tlvToMap(resp);
            String status = (String)retMap.get("DF75");
            Map<String, String> mReqMap = new HashMap<String, String>();
            mReqMap.put("9B", (String)retMap.get("9B"));
            mReqMap.put("DF31", (String)retMap.get("DF31"));
            mReqMap.put("50", (String)retMap.get("50"));
            mReqMap.put("9F26", (String)retMap.get("9F26"));
            mReqMap.put("9F36", (String)retMap.get("9F36"));
            mReqMap.put("9F37", (String)retMap.get("9F37"));
            mReqMap.put("95", (String)retMap.get("95"));
            respond.setStatus(status);
            respond.setTlv(TlvUtil.mapToTlvStr(mReqMap));
        }
        return respond;
    }

    @Override
    public boolean useBuzzer(short number, short hz, short time, short intervalTimer)
            throws SDKException {
        // Each short is turned into a two-byte array before it is sent to the buzzer command.
        return command.useBuzzer(StringUtil.shortToByteArrayTwo(number),
                StringUtil.shortToByteArrayTwo(hz),
                StringUtil.shortToByteArrayTwo(time),
                StringUtil.shortToByteArrayTwo(intervalTimer));
    }

    @Override
    public boolean endPBOC() throws SDKException {
        return command.endStandardProcess();
    }

    @Override
    public boolean displayString(int tmo, int x, int y, String str)
            throws SDKException {
        // The calls short-circuit, so if clearing the screen fails no cursor or text command is
        // sent and false is returned.
        return command.clearScreen() && command.setCursorPosition(x, y) && command.displayString(tmo, str);
    }

    public boolean getScreenProperty() throws SDKException {
        // Sends nothing to the device and always returns true.
        return true;
    }

    @Override
    public void updateApp(final InputStream in,
                          final OnUpdateCallback callback) {
        command.updateApp(in, callback);
    }

    @Override
    public void updateAppFile(final InputStream inputStream, byte fileType, final OnUpdateCallback callback) {
        command.updateAppFile(inputStream, fileType, callback);
    }
    @Override
    public String getTime() throws SDKException {
        byte[] time = command.getTime();
        // The device time bytes are returned as a string; setTime sends the same
        // fourteen-character layout.
        return StringUtil.byteToStr(time);
    }
    @Override
    public boolean setTime(String timeStr) throws SDKException, UnsupportedEncodingException {//YYYYMMDDhhmmss
        // Only the length is checked, so any fourteen characters are sent; a null or wrong-length
        // value throws SDKException with code 02.
        if (timeStr == null || timeStr.length() != 14) {
            throw new SDKException("02");
        }
        return command.setTime(timeStr.getBytes("GBK"));
    }

    public boolean setTerminalParams(TerminalParams params)
            throws SDKException {
        if (params == null)
            throw new SDKException("02");
        // All six parameters share one store, named by RECORD_NAME, which is initialised again
        // before the records are written.
        byte[] sDatas = StringUtil.str2bytesGBK(RECORD_NAME);
        byte[] time = {0x00, 0x00};
        byte[] capData = {3, 0}; // 记录长度
        boolean bResult = command.initStoreRecords(sDatas, capData, time, time, time, time);
        if (bResult) {
            // 每条记录都写入，全部成功才返回true
            if (params.getMerchantName() != null) {
                byte[] merchantName = StringUtil.str2bytesGBK((params.getMerchantName()));
                bResult = command.addStoreRecord(sDatas, merchantName);
            } else {
                bResult = command.addStoreRecord(sDatas, StringUtil.str2bytesGBK(""));
            }
            if (params.getMerchantNO() != null) {
                byte[] merchantNO = StringUtil.str2bytesGBK(params.getMerchantNO());
                // The call comes before && bResult, so each record is still written after an
                // earlier failure, and the result is true only if all six succeed.
                bResult = command.addStoreRecord(sDatas, merchantNO) && bResult;
            } else {
                bResult = command.addStoreRecord(sDatas, StringUtil.str2bytesGBK("")) && bResult;
            }
            if (params.getTerminalNO() != null) {
                byte[] terminalNO = StringUtil.str2bytesGBK(params.getTerminalNO());
                bResult = command.addStoreRecord(sDatas, terminalNO) && bResult;
            } else {
                bResult = command.addStoreRecord(sDatas, StringUtil.str2bytesGBK("")) && bResult;
            }
            if (params.getSerialNO() != null) {
                byte[] serialNO = StringUtil.str2bytesGBK(params.getSerialNO());
                bResult = command.addStoreRecord(sDatas, serialNO) && bResult;
            } else {
                bResult = command.addStoreRecord(sDatas, StringUtil.str2bytesGBK("")) && bResult;
            }
            if (params.getBathcNO() != null) {
                byte[] bathcNO = StringUtil.str2bytesGBK(params.getBathcNO());
                bResult = command.addStoreRecord(sDatas, bathcNO) && bResult;
            } else {
                bResult = command.addStoreRecord(sDatas, StringUtil.str2bytesGBK("")) && bResult;
            }
            if (params.getCustomParam() != null) {
                byte[] customParam = StringUtil.str2bytesGBK(params.getCustomParam());
                bResult = command.addStoreRecord(sDatas, customParam) && bResult;
            } else {
                bResult = command.addStoreRecord(sDatas, StringUtil.str2bytesGBK("")) && bResult;
            }

        }
        return bResult;
    }
    /**
     * Reads records 1 to 6 back into a new TerminalParams; since getRecord hides read errors, an
     * unreadable field comes back as an empty string rather than an exception.
     */
    public TerminalParams getTerminalParams() throws SDKException {
        TerminalParams zParams = new TerminalParams();
        zParams.setMerchantName(this.getRecord(MERCHANT_NAME));
        zParams.setMerchantNO(this.getRecord(MERCHANT_NO));
        zParams.setTerminalNO(this.getRecord(TERMINAL_NO));
        zParams.setSerialNO(this.getRecord(SERIAL_NO));
        zParams.setBathcNO(this.getRecord(BATCH_NO));
        zParams.setCustomParam(this.getRecord(CUSTOM_PARAM));
        return zParams;
    }

    /**
     * Record numbers for each terminal parameter; setTerminalParams writes them in this order, so
     * these numbers and that order must change together.
     */
    private int MERCHANT_NAME = 1;
    private int MERCHANT_NO = 2;
    private int TERMINAL_NO = 3;
    private int SERIAL_NO = 4;
    private int BATCH_NO = 5;
    private int CUSTOM_PARAM = 6;
    private String RECORD_NAME = "records";
    //recordNo 1 ~ 6


    public boolean setWelcomeScreen(String welMsg) throws SDKException {
        // A null message throws SDKException with code 04, unlike the 02 used by the other checks
        // here.
        if (welMsg == null)
            throw new SDKException("04");
        byte[] displayData = StringUtil.str2bytesGBK(welMsg);
        return command.showWelcomeScreen(displayData);
    }

    /**
     * Initialises the store named recordName and then adds message as one record; the add is
     * attempted only when the initialisation reports success.
     */
    public boolean saveRecord(String recordName, String message, short maxLen) throws SDKException {
        if (recordName == null || message == null || maxLen <= 0)
            throw new SDKException("02");
        byte[] recordNameTmp = StringUtil.str2bytesGBK(recordName);
        // maxLen is turned into the store's capacity bytes; a zero or negative value throws
        // SDKException with code 02 before anything is sent.
        byte[] capData = StringUtil.shortToByteArray(maxLen);
        byte[] sData = StringUtil.str2bytesGBK(message);
        byte[] time = {0x00, 0x00};
        // Logs the record bytes as hex at error level before they are stored.
        Log.e("xxxxx", StringUtil.byte2HexStr(sData));
        boolean bRet = command.initStoreRecords(recordNameTmp, capData, time, time, time, time);
        if(bRet)
            bRet = command.addStoreRecord(recordNameTmp, sData);
        return bRet;
    }

    public String getRecord(int no) throws SDKException {
        byte[] sDatas = StringUtil.str2bytesGBK(RECORD_NAME);
        byte[] time = {0x00, 0x00};
        // The record number goes in the last byte of a four-byte field, so only numbers 0 to 255
        // are carried as given; getRecord(3) sends 00 00 00 03.
        byte[] nData = {0x00, 0x00, 0x00, (byte) no};
        String sResult = "";
        try {
            // An SDKException from the read is caught and a null reply is ignored, so both give an
            // empty string.
            byte[] res = command.getStroeRecord(sDatas, nData,	time, time);
            if (res != null)
                sResult = StringUtil.byteToStrGBK(res);
        } catch (SDKException e) {
            // 读取失败时返回空字符串
        }
        return sResult;
    }

    /**
     * Both arguments are hex; the master key is loaded with key index 2, and only the first four
     * reply bytes are checked against the decoded kcv.
     */
    public boolean loadTMK(String tmk, String kcv) throws SDKException { // hexstr
        byte mKeyIndex = (byte) 0x02;
        byte mKeyLen = 0x00;
        byte[] sTmk = StringUtil.hexStr2Bytes(tmk);
        byte algrth = (byte) 0x00;
        byte[] respond = command.loadMasterKey(mKeyIndex, mKeyLen, sTmk, algrth);
        byte[] checkCode = new byte[4];//校验码
        System.arraycopy(respond, 0, checkCode, 0, checkCode.length);
        // 4 字节校验码
        return Arrays.equals(checkCode, StringUtil.hexStr2Bytes(kcv));
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return BluetoothController.getInstance().getBondedDevices();
    }

    /**
     * The TLV is sent as decoded hex and the device reply is returned as hex; a null tlv throws
     * SDKException with code 02.
     */
    public String verifyDevice(String tlv) throws SDKException { // hexstr
        if(tlv == null){
            throw new SDKException("02");
        }
        return StringUtil.byte2HexStr(command.verifyDevice(StringUtil.hexStr2Bytes(tlv)));
    }

    public String encryptData(String userData, // hexstr
                              String track2,
                              String track3,
                              String expiredDate, // hexstr
                              String pin // hexstr
    ) throws SDKException {
        // userData and track2 are required and throw SDKException with code 02 when empty; track3,
        // expiry and PIN are optional.
        if(StringUtil.isEmpty(userData) || StringUtil.isEmpty(track2)) {
            throw new SDKException("02");
        }
        byte[] userDataByte = StringUtil.hexStr2Bytes(userData);
        byte[] track2ByteStr = StringUtil.str2bytesGBK(track2);
        byte[] track3ByteStr = null;

        if(!StringUtil.isEmpty(track3)) {
            track3ByteStr = StringUtil.str2bytesGBK(track3);
        }
        byte[] pinByte;
        if(!StringUtil.isEmpty(pin)) {
            // A given PIN has the GBK byte of the | character appended as hex before decoding, so
            // the device receives the PIN bytes followed by that separator.
            pinByte = StringUtil.hexStr2Bytes(pin + StringUtil.byte2HexStr(StringUtil.str2bytesGBK("|")));
        } else {
            // Without a PIN, eight 0xFF bytes are sent in its place.
            pinByte = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1};
        }
        byte[] expiredDateByte = null;
        if(!StringUtil.isEmpty(expiredDate)) {
            expiredDateByte = StringUtil.hexStr2Bytes(expiredDate);
        }
        return StringUtil.byte2HexStr(command.encryptData(userDataByte, track2ByteStr, track3ByteStr, expiredDateByte, pinByte));
    }

    private final byte mKeyIndex = (byte) 0x01;
    private final byte pinKeyIndex = (byte) 0x02;	// PIN密钥索引
    private final byte macKeyIndex = (byte) 0x03;	// MAC密钥索引
    private final byte dataKeyIndex = (byte) 0x04;	// 数据密钥索引
}
