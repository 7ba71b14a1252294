/*
 * Drives one payment-terminal transaction at a time. startTrans records the type and amount, pads
 * the amount into a FieldGroup, and on a new thread reads the card reader's identity into that
 * same request before dispatching by type. Sales, sale revocations and balance enquiries first
 * read a card and a PIN through transPListener and then reach enterTrans; sign-in, settlement, key
 * download and parameter download go straight to host exchanges run by the Trans* classes against
 * the stored server IP and port. requestFieldGroup and responseFieldGroup are shared by every step
 * of a run, transData holds a pending reversal written by setReverse and read back by getReverse,
 * and the log database records each revocation and offline sale. Outcomes go to tCommUI;
 * transPListener must be set before startTrans, and setOldItem before a revocation.
 */
package com.garvetix.zhanggui.trans;

import android.content.Context;
import android.util.Log;

import com.melvodor.pay.posp.UnipayMsg;
import com.ixvazo.mpossdk.MposSwipe;
import com.ixvazo.mpossdk.exception.SDKException;
import com.ixvazo.mpossdk.model.DeviceInfo;
import com.ixvazo.mpossdk.model.InputPinResponse;
import com.ixvazo.mpossdk.model.SwipeCardResponse;
import com.ixvazo.mpossdk.model.TwiceAuthorResponse;
import com.ixvazo.mpossdk.util.TlvUtil;
import com.garvetix.zhanggui.config.Constant;
import com.garvetix.zhanggui.db.DataHelper;
import com.garvetix.zhanggui.po.FieldGroup;
import com.garvetix.zhanggui.po.LogInfo;
import com.garvetix.zhanggui.po.SettleResult;
import com.garvetix.zhanggui.utils.DateUitl;
import com.garvetix.zhanggui.utils.PreferencesUtil;
import com.garvetix.zhanggui.utils.StringUtil;
import com.garvetix.zhanggui.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PayService {
    /**
     * Chooses which host parameter set a download round handles; queryParams, downParams and
     * updateParams branch on it for the ReservedPrivate60 code and, in queryParams, for the layout
     * of the field 62 records.
     */
    public enum params_type {
        pk, aid
    }

    /**
     * getDeviceInfo dispatches SALE, SALE_REVOCATION, BALANCE, SIGNIN, DOWN_TMK, SETTLE and
     * DOWN_PARAMS, and enterTrans handles only the first three of these; SALE_REVERSE is assigned
     * internally by btReverseThreadProcess rather than passed in by a caller.
     */
    public enum TransType {
        SIGNIN, BALANCE, SALE, SALE_REVOCATION, SALE_REVERSE, SETTLE,
        OFFLINE_SALE, OFFLINE_BALANCE,
        DOWN_PARAMS,
        DOWN_TMK
    }
    private static final String TAG = "PayActivity";
    private static final String POSP = "POSP";
    /**
     * Receives every result callback; notifyShowText skips it when null, but most other paths call
     * it directly, so it must be non-null for a run.
     */
    public TransCommUI tCommUI;
    protected Context mContext;
    /**
     * Set by startTrans and replaced with SALE_REVERSE by btReverseThreadProcess, so any callback
     * sent after a reversal attempt carries that type instead of the one the run started with.
     */
    private TransType transType;
    /**
     * The amount text exactly as passed to startTrans; it is used for the on-screen heading and,
     * as swipeCardAndInputPin's argument, to mark that the card read carries an amount.
     */
    private String amt;
    /**
     * Formatted amount with its decimal point removed; the twelve-digit AmountOfTransactions value
     * is built from it.
     */
    private String amount;
    /**
     * Log row of the transaction being reversed, looked up by getReverse; transSaleReverse marks
     * it status "3" after a successful reversal and then drops it.
     */
    protected LogInfo logReverse = null;
    /**
     * 冲正记录
     */
    protected TransData transData = new TransData();

    /**
     * IP，取自设置 Constant.KEY_IP
     */
    private String serverIp;
    /**
     * 端口，取自设置 Constant.KEY_PORT
     */
    private String serverPort;

    /**
     * Field 62 of the last reply that loadTMK(LoadType, String) accepted with response code "00";
     * the no-argument loadTMK reads it after each exchange.
     */
    String ReservedPrivate62 = "";
    /**
     * The original sale that a SALE_REVOCATION cancels; transSaleRevocation reads it before
     * anything else, so setOldItem must be called first.
     */
    private LogInfo oldItem;

    /**
     * Card kind reported by the reader in swipeCardAndInputPin; transSale picks the ending of
     * ReservedPrivate60 from it.
     */
    private SwipeCardResponse.CardType cardType;
    /**
     * Replaced by each startTrans and filled in stages: terminal and merchant ids by
     * getDeviceInfo, card and PIN data by swipeCardAndInputPin, then codes by the transaction
     * method. Sign-in, key and parameter downloads reuse it and overwrite ReservedPrivate60,
     * ReservedPrivate62 and the condition mode on every exchange.
     */
    public FieldGroup requestFieldGroup = null;
    /**
     * Host reply for settlement, sale revocation and reversal; replaced on each startTrans, and a
     * reversal attempt after a failed revocation writes over the revocation's reply.
     */
    public FieldGroup responseFieldGroup = null;
    private boolean btaysnret = false;
    /**
     * Log row of the last successful sale revocation or saved offline sale, returned by
     * getLogItem; startTrans does not reset it.
     */
    private LogInfo logInfo;
    private boolean bOverAutoReverse = false;
    /**
     * Bridge to the card reader and the terminal's batch and trace counters; the worker thread
     * started by startTrans calls isConnected on it first, so it must be assigned before that
     * call.
     */
    public TransPListener transPListener = null;

    /**
     * Server address and port are read from preferences only here, so a later change to those
     * settings reaches only a newly built PayService.
     */
    public PayService(Context context, TransCommUI tCommUI) {
        this.tCommUI = tCommUI;
        this.mContext = context;
        PreferencesUtil setting = new PreferencesUtil(context);
        serverIp = setting.readPrefs(Constant.KEY_IP);
        serverPort = setting.readPrefs(Constant.KEY_PORT);
    }

    /**
     * 开始交易
     *
     * @param type
     * @param amt
     */
    public void startTrans(TransType type, String amt) {
        // The method returns as soon as the worker thread is started; every result of the run
        // arrives later through tCommUI.
        this.transType = type;
        this.amt = amt;
        requestFieldGroup = new FieldGroup();
        responseFieldGroup = new FieldGroup();
        // Example: if fomartAmount turns the input into "12.50", amount becomes "1250".
        amount = SystemUtil.fomartAmount(amt).replace(".", "");
        if (amount != null)
            requestFieldGroup.AmountOfTransactions = "00000000000".substring(0, 12 - amount.length()) + amount;
        // Card reading and host exchanges block, so they run on this thread; callbacks to tCommUI
        // therefore come from it, not from the thread that called startTrans.
        new Thread() {
            @Override
            public void run() {
                // Without a connection the run ends with only the connect-first failure callback.
                if (transPListener.isConnected()) {
                    getDeviceInfo();
                } else {
                    notifyShowText("提示", "请先连接mPOS！");
                }
            }
        }.start();
    }

    /**
     * Reads the reader's identity, calls initMposData whatever the result, fills the ids every
     * request needs, then starts the flow for transType. An SDKException raised anywhere in that
     * flow ends the run with a failure callback carrying the exception message.
     */
    private void getDeviceInfo() {
        try {
            DeviceInfo deviceInfo = transPListener.onGetDeviceInfo();
            transPListener.initMposData();
            if (deviceInfo == null) {
                notifyShowText("提示", "获取Mpos设备信息失败！");
            } else {
                // The terminal id comes from the KSN and the merchant id from the CSN decoded from
                // hex; transSaleReverse compares a stored reversal against these same two values.
                requestFieldGroup.CardAcceptorTerminalIdentification = deviceInfo.getKSN();//终端号
                requestFieldGroup.CardAcceptorIdentificationCode = StringUtil.hexStr2Str(deviceInfo.getCSN());//商户号
                // Prefixes the serial with its decimal length: a serial "ABC123" yields "6ABC123",
                // and a twelve-character serial gets the two-digit prefix "12".
                requestFieldGroup.MachineSerialNumber = deviceInfo.getProduceSN().length() + deviceInfo.getProduceSN();//终端序列号
                requestFieldGroup.mposSN = deviceInfo.getProduceSN();
                Log.d(TAG, "sn:" + deviceInfo.getProduceSN());
                Log.d(TAG, "termID：" + requestFieldGroup.CardAcceptorTerminalIdentification);
                Log.d(TAG, "mID：" + requestFieldGroup.CardAcceptorIdentificationCode);
                // A void reads the card as a sale does. SALE_REVERSE and the offline types get no
                // callback after the device info is read.
                switch (transType) {
                    case SALE_REVOCATION:
                    case SALE:
                        String jine = "";
                        // Adds ceil((14 - length) / 4) tabs, and none once the amount text reaches
                        // 14 characters: "12.50" (5 characters) gives 9 / 4.0 = 2.25, so i runs 0,
                        // 1, 2 and three tabs are added.
                        for (int i = 0; i < (14 - amt.length()) / 4.0; i++) {
                            jine += "\t";
                        }
                        Log.d(TAG, "amt_len = " + amt.length());
                        Log.d(TAG, "fmt_len = " + jine.length());
                        Log.d(TAG, "jine_len = " + "金额:".length());
                        // This heading is shown on the card prompt and repeated above the masked
                        // card number on the PIN prompt.
                        String temp = "         收款      \n" + jine + "金额:" + amt + "元";
                        swipeCardAndInputPin(temp, amt);
                        break;
                    case BALANCE:
                        String temp1 = "       余额查询";
                        swipeCardAndInputPin(temp1, null);
                        break;
                    case SIGNIN:
                        // transLoginYL may already have sent a failure onTransBack through
                        // notifyShowText, so a failed sign-in can reach the UI twice, the second
                        // time here as onShowResult.
                        if (transLoginYL()) {
                            tCommUI.onShowResult(TransType.SIGNIN, "签到", "签到成功");
                        } else {
                            tCommUI.onShowResult(TransType.SIGNIN, "签到", "签到失败");
                        }
                        break;
                    case DOWN_TMK:
                        loadTMK();
                        break;
                    case SETTLE:
                        // transSettle uploads stored offline sales before settling; only its true
                        // or false reaches the UI here.
                        tCommUI.onShowResult(TransType.SETTLE, "结算", transSettle() ? "结算成功" : "结算失败");
                        break;
                    case DOWN_PARAMS:
                        // Public keys are downloaded before AID records, the AID round is skipped
                        // when the key round fails, and success is reported only after both.
                        if (updateParams(params_type.pk)) {
                            if (updateParams(params_type.aid)) {
                                if (tCommUI != null)
                                    tCommUI.onTransBack(transType, true, null, "下载成功");
                            } else {
                                notifyShowText("参数下载", "下载失败");
                            }
                        } else {
                            notifyShowText("参数下载", "下载失败");
                        }
                        break;
                }

            }
        } catch (SDKException e) {
            notifyShowText("交易失败", e.getMessage());
        }

    }

    /**
     * Reads a card with the given display text, copies PAN, expiry, tracks, chip data and card
     * sequence into the request, then asks for the PIN and hands over to enterTrans. Status 0 is
     * reported before the card prompt and 1 before the PIN prompt; a missing card or PIN reply
     * ends the run with a failure callback.
     */
    private void swipeCardAndInputPin(String temp, String amt) throws SDKException {
        tCommUI.onTransStatusChange(0);
        String display = temp + "\n     请插卡或刷卡";
        // A null amt (a balance) has the reader send a zero amount with type 31; else field 4's amount.
        SwipeCardResponse trackData = transPListener.onSwipeCard(display, amt == null ? null : requestFieldGroup.AmountOfTransactions);

        if (trackData == null) {
            notifyShowText("提示", "刷卡或读卡失败!");
        } else {
            // Every "F" is removed from the PAN, so the later cut in getSafeCardNo finds none
            // here.
            requestFieldGroup.PrimaryAccountNumber = trackData.getPan().replace("F", "");
            tCommUI.onBackCardNo(getSafeCardNo(requestFieldGroup.PrimaryAccountNumber));
            cardType = trackData.getCardType();
            requestFieldGroup.DateOfExpired = trackData.getExpiryDate();
            if (trackData.getUnencryptedTrack2Data() != null) {
                // Track 2's "=" separator becomes "D" and its "F" padding is dropped, so
                // "...=2512..." is sent as "...D2512..."; track 3 keeps its "F" characters.
                requestFieldGroup.Track2Data = trackData.getUnencryptedTrack2Data().replace("=", "D").replace("F", "");
            }
            if (trackData.getThreeTrack() != null) {
                requestFieldGroup.Track3Data = trackData.getThreeTrack().replace("=", "D");
            }
            Log.d(TAG, "requestFieldGroup.Track3Data present:" + (requestFieldGroup.Track3Data != null));
            // Chip data is stored only when non-empty, so the entry-mode choice later tells a chip
            // read from a stripe read by testing this field for null.
            if ((trackData.getIcParams() != null) && (trackData.getIcParams().length() > 0)) {//IC卡
                requestFieldGroup.IntergratedCircuitCardSystemRelatedData = trackData.getIcParams();
            }
            if (trackData.getCarSeq() != null) {//IC卡序列号
                requestFieldGroup.CardSequenceNumber = trackData.getCarSeq();
            }
            tCommUI.onTransStatusChange(1);
            InputPinResponse inputEvent = null;
            if (transPListener != null) {
                // The prompt shows the masked number, while the reader receives the PAN as it came
                // from the card.
                inputEvent = transPListener.onPinInput(temp + "\n卡号:" + getSafeCardNo(requestFieldGroup.PrimaryAccountNumber) + "\n      请输入密码", trackData.getPan());
            }
            // A reply with no encrypted block fails even for an empty PIN; with a PIN length of 0,
            // PINData stays null, which makes the transaction methods choose an entry mode ending
            // in 2.
            if ((inputEvent == null) || (inputEvent.getEncryptedData() == null)) {
                notifyShowText("提示", "输入密码失败!");
            } else {

                if (inputEvent.getPinLen() > 0) {
                    requestFieldGroup.PINData = inputEvent.getEncryptedData();
                }
                enterTrans();

            }
        }
    }

    /**
     * Sends the prepared request for the three card-reading types; no other type reaches here. For
     * a failed sale revocation it runs up to four reversal attempts when a reversal record is
     * still pending, and otherwise resets the reader, ignoring any SDKException from that reset.
     */
    private void enterTrans() {
        switch (transType) {
            case SALE:
                transSale();
                break;
            case BALANCE:
                transBalanceYL();
                break;
            case SALE_REVOCATION:
                if (!transSaleRevocation()) {
                    if (transData.NeedReverse()) {
                        boolean isSuc = btReverseThreadProcess();
                        if (isSuc) {
                            notifyShowText("交易失败", "冲正成功");
                        } else
                            notifyShowText("交易失败", "冲正失败");
                    } else {
                        if (transPListener != null) {
                            try {
                                transPListener.onResetMpos();
                            } catch (SDKException e) {
                            }
                        }
                    }
                } else {
                    // A successful revocation reports empty strings; the stored row is then
                    // available from getLogItem.
                    if (transPListener != null) {
                        tCommUI.onShowResult(TransType.SALE_REVOCATION, "", "");
                    }
                }
                break;
        }
    }
    /**
     * Downloads the terminal master key in two host exchanges. The first reply's field 62 TLV
     * gives DF04 and DF02 to loadPublicKey; the reader then returns an encrypted KEK and check
     * value, which go back in the second request together with 9F06 and 9F22 copied from the first
     * reply. The second reply's DF21 and DF22 are loaded into the reader as the key and its check
     * value, and any failed step falls through to one failure result.
     */
    private void loadTMK() throws SDKException{
        // Cleared so a value left by an earlier run cannot satisfy the null check after the first
        // exchange.
        ReservedPrivate62 = null;
        if (loadTMK(TransLoadTMK.LoadType.LoadRSA, null) && ReservedPrivate62 != null) {
            Map<String, String> tlv = TlvUtil.tlvToMap(ReservedPrivate62);
            // Cleared again right after parsing, so the check after the second exchange sees only
            // that exchange's reply.
            ReservedPrivate62 = null;
            if (tlv != null && tlv.get("DF04") != null && tlv.get("DF02") != null && transPListener.loadPublicKey(tlv.get("DF04"), tlv.get("DF02"))) {
                String[] kekAndCV = transPListener.getEncryptedKEK();
                if (kekAndCV != null) {
                    Map<String, String> req = new HashMap<>();
                    req.put("9F06", tlv.get("9F06"));
                    req.put("9F22", tlv.get("9F22"));
                    req.put("DF23", kekAndCV[0]);
                    req.put("Df24", kekAndCV[1]);
                    String params = TlvUtil.mapToTlvStr(req);
                    if (loadTMK(TransLoadTMK.LoadType.LoadTMK, params) && ReservedPrivate62 != null) {
                        Map<String, String> tlv2 = TlvUtil.tlvToMap(ReservedPrivate62);
                        ReservedPrivate62 = null;
                        if (tlv2 != null && tlv2.get("DF21") != null && tlv2.get("DF22") != null) {
                            String tmk = tlv2.get("DF21");
                            // Only the first eight characters of DF22 are passed on as the check
                            // value.
                            String tmkKcv = tlv2.get("DF22").substring(0,8);
                            if (transPListener.loadTMK(tmk, tmkKcv)) {
                                tCommUI.onShowResult(TransType.DOWN_TMK, "联机下载密钥", "联机下载密钥成功");
                                System.out.println("联机下载密钥成功");
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Every failed step above ends here, so the UI gets a single failure result whichever step
        // failed.
        tCommUI.onShowResult(TransType.DOWN_TMK, "联机下载密钥", "联机下载密钥失败");
        System.out.println("联机下载密钥失败");

    }

    /**
     * Masks a PAN as its first six characters, six asterisks and its last four, after cutting at
     * the first "F" when that is not the first character: "6222021234567890123" becomes
     * "622202******0123". Input shorter than six characters makes substring throw, and between six
     * and nine characters the kept ends overlap.
     */
    public static String getSafeCardNo(String panStr) {
        int index = panStr.indexOf("F");
        String cardNo;
        if (index > 0) {
            cardNo = panStr.substring(0, index);
        } else {
            cardNo = panStr;
        }
        String cardNoRet = cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4);
        return cardNoRet;
    }

    /**
     * 余额查询交易
     *
     * @return
     */
    private boolean transBalanceYL() {
        // Balance enquiry: sets the trace number, ReservedPrivate60 "01" + batch + "000500", entry
        // mode, condition mode "00" and processing code "310000", then hands the request to
        // TransBalance.Sale and passes the string it returns to onTransBack as a success. Any
        // exception gives a failure callback with its message and false; otherwise the result is
        // true.
        boolean result = true;
        Log.v(POSP, "余额查询");

        try {
            requestFieldGroup.SystemTraceAuditNumber = transPListener.getSerialNumber(); //流水号
            if (cardType == SwipeCardResponse.CardType.IC) {
                requestFieldGroup.ReservedPrivate60 = "01" + transPListener.getBatchNumber() + "000500";//批次号
            } else {
                requestFieldGroup.ReservedPrivate60 = "01" + transPListener.getBatchNumber() + "000500";//批次号
            }

            // Entry mode table: the first two digits are 02 without chip data and 05 with it, and
            // the last digit is 1 when a PIN was captured and 2 when not; a chip card with a PIN,
            // for example, gives "051".
            if (requestFieldGroup.PINData == null) {
                if (requestFieldGroup.IntergratedCircuitCardSystemRelatedData == null) {
                    requestFieldGroup.PointOfServiceEntryMode = "022";//服务点输入方式码
                } else {
                    requestFieldGroup.PointOfServiceEntryMode = "052";
                }
            } else {
                if (requestFieldGroup.IntergratedCircuitCardSystemRelatedData == null) {
                    requestFieldGroup.PointOfServiceEntryMode = "021";//服务点输入方式码
                } else {
                    requestFieldGroup.PointOfServiceEntryMode = "051";
                }
            }

            requestFieldGroup.PointOfServiceConditionMode = "00";
            requestFieldGroup.TransactionProcessingCode = "310000";
            TransBalance transBalance = new TransBalance(this.transPListener);
            UnipayMsg refTrans = new UnipayMsg();
            UnipayMsg refTransRsp = new UnipayMsg();

            String isoInput = transBalance.Sale(requestFieldGroup, refTrans, refTransRsp);
            tCommUI.onTransBack(transType, true, requestFieldGroup, isoInput);
        } catch (Exception e) {
            e.printStackTrace();
            tCommUI.onTransBack(transType, false, null, e.getMessage());
            return false;
        }
        return result;
    }

    private boolean doSecondAutu() throws SDKException {
        if (cardType == SwipeCardResponse.CardType.IC && responseFieldGroup.IntergratedCircuitCardSystemRelatedData != null) {
            TwiceAuthorResponse response = transPListener.onTwiceAuthorization(StringUtil.str2HexStr(responseFieldGroup.ResponseCode),
                    responseFieldGroup.IntergratedCircuitCardSystemRelatedData);
            if (response != null) {

                HashMap<String, String> elements = new HashMap<>();

                Map<String, String> secondMap = TlvUtil.tlvToMap(response.getTlv());
                if (secondMap != null) {
                    elements.put("9B", secondMap.get("9B"));
                    elements.put("DF31", secondMap.get("DF31"));
                    elements.put("50", secondMap.get("50"));
                    elements.put("9F26", secondMap.get("9F26"));
                    elements.put("9F36", secondMap.get("9F36"));
                    elements.put("9F37", secondMap.get("9F37"));
                    elements.put("95", secondMap.get("95"));

                }
                Map<String, String> pbocMap = TlvUtil.tlvToMap(requestFieldGroup.IntergratedCircuitCardSystemRelatedData);

                if (pbocMap != null) {
                    elements.put("9F06", pbocMap.get("9F06"));
                    elements.put("9F36", pbocMap.get("9F36"));
                    elements.put("9F10", pbocMap.get("9F10"));
                    elements.put("9F33", pbocMap.get("9F33"));
                    elements.put("9F37", pbocMap.get("9F37"));
                    elements.put("9F1E", pbocMap.get("9F1E"));
                    elements.put("82", pbocMap.get("82"));
                    elements.put("9F1A", pbocMap.get("9F1A"));
                    elements.put("9A", pbocMap.get("9A"));

                }
                Set<String> keys = elements.keySet();
                for (String key : keys) {
                    String value = elements.get(key);
                    System.out.println(key + ":" + value);
                }
                noticeResult(TlvUtil.mapToTlvStr(elements));
                if ("1".equals(response.getStatus())) {

                }
            }
        }
        return false;
    }

    /**
     * Only errorText is forwarded, as a failed onTransBack for the current transType; the title
     * argument is not sent, and nothing is sent when tCommUI is null.
     */
    private void notifyShowText(String s, String errorText) {
        if (tCommUI != null) {
            tCommUI.onTransBack(transType, false, null, errorText);
        }
    }

    /**
     * 设置冲正数据
     *
     * @param fieldGroup
     * @param Reason
     * @return
     */
    public boolean setReverse(FieldGroup fieldGroup, String Reason) {
        // Serialises what a reversal needs into 15 pipe-terminated values in a fixed order
        // (processing code, PAN, track 2 marker, PIN marker, card sequence, expiry, chip tags,
        // amount, trace, entry mode, merchant id, terminal id, field 60, original message, reason)
        // and stores them through transData. getReverse reads them back by position, so the two
        // orders must change together. Returns false only when storing fails.
        boolean result = true;
        StringBuilder reverseText = new StringBuilder();

        reverseText.append(fieldGroup.TransactionProcessingCode + "|");//(3域)
        reverseText.append(fieldGroup.PrimaryAccountNumber + "|");//2域

        // Track 2 and the PIN block themselves are not stored; a fixed marker records that they
        // were present, and an empty slot that they were not.
        if (fieldGroup.Track2Data != null && fieldGroup.Track2Data.length() > 0) {
            reverseText.append("FFFFFFFF|");
        } else {
            reverseText.append("|");
        }
        if (fieldGroup.PINData != null) {
            reverseText.append("FFFFFFFF|");
        } else {
            reverseText.append("|");
        }

        if (fieldGroup.CardSequenceNumber != null) {//(23域卡序列号)
            reverseText.append(fieldGroup.CardSequenceNumber + "|");
        } else {
            reverseText.append("|");

        }
        if (fieldGroup.DateOfExpired != null) {//(14域有效期)
            reverseText.append(fieldGroup.DateOfExpired + "|");
        } else {
            reverseText.append("|");

        }
        // Only the eight listed tags of the chip data are kept for the reversal.
        if (fieldGroup.IntergratedCircuitCardSystemRelatedData != null) {//55域

            Map<String, String> map = TlvUtil.tlvToMap(fieldGroup.IntergratedCircuitCardSystemRelatedData);
            Map<String, String> selectMap = new HashMap<>();
            selectMap.put("95", map.get("95"));
            selectMap.put("9F1E", map.get("9F1E"));
            selectMap.put("9F10", map.get("9F10"));
            selectMap.put("9F36", map.get("9F36"));
            selectMap.put("DF31", map.get("DF31"));
            selectMap.put("DF32", map.get("DF32"));
            selectMap.put("DF33", map.get("DF33"));
            selectMap.put("DF34", map.get("DF34"));
            String tlv = TlvUtil.mapToTlvStr(selectMap);
            reverseText.append(tlv + "|");//(55域IC卡数据域)
        } else {
            reverseText.append("|");
        }
        // These fields have no null check, so an unset one is stored as the text "null".
        reverseText.append(fieldGroup.AmountOfTransactions + "|");//EL, N12(4域)
        reverseText.append(fieldGroup.SystemTraceAuditNumber + "|");//(11域)N6
        reverseText.append(fieldGroup.PointOfServiceEntryMode + "|");//(22域)N3
        reverseText.append(fieldGroup.CardAcceptorIdentificationCode + "|");//(42域)商户号
        reverseText.append(fieldGroup.CardAcceptorTerminalIdentification + "|");//(41域)终端号
        reverseText.append(fieldGroup.ReservedPrivate60 + "|");
        if (fieldGroup.OriginalMessage != null) {
            reverseText.append(fieldGroup.OriginalMessage + "|");
        } else {
            reverseText.append("|");
        }
        // The reason must be non-empty: the split in getReverse drops trailing empty strings, so
        // an empty last value would leave fewer than 15 parts and the record would be ignored.
        reverseText.append(Reason + "|");//(39域应答码)冲正原因
        if (!transData.setReverseTransData(reverseText.toString(), true)) {
            Log.v(POSP, "写冲正数据错");
            return (result = false);
        }
        return result;
    }

    /**
     * 获取上次冲正交易并解析
     *
     * @param group
     * @return
     */
    private boolean getReverse(FieldGroup group) {
        // Rebuilds a FieldGroup from the stored reversal record and looks up the matching log row
        // into logReverse. Returns true only when a reversal is pending and its record splits into
        // exactly 15 parts; a missing log row is only logged and still gives true.
        boolean result = false;
        if (transData.NeedReverse()) {//上次交易是否需要冲正
            String reverseString = transData.GetReverseData();//获取冲正数据包
            int index = 0;
            String[] t = reverseString.split("\\|");

            if (t.length == 15) {
                group.TransactionProcessingCode = t[index++];//(3域)
                group.PrimaryAccountNumber = t[index++];//2域

                group.Track2Data = t[index++];

                // The fourth stored value is the PIN marker written by setReverse, so it lands in
                // Track3Data here; when it is non-empty PINData is set to sixteen zeros.
                group.Track3Data = t[index++];
                if (group.Track3Data.length() > 0)
                    group.PINData = "0000000000000000";
                group.CardSequenceNumber = t[index++];

                group.DateOfExpired = t[index++];

                // This is the reduced tag set setReverse kept, not the full chip block of the
                // original request.
                group.IntergratedCircuitCardSystemRelatedData = t[index++];

                group.AmountOfTransactions = t[index++];//EL, N12(4域)

                group.SystemTraceAuditNumber = t[index++];//(11域)N6

                group.PointOfServiceEntryMode = t[index++];//(22域)N3

                group.CardAcceptorIdentificationCode = t[index++];//(42域)商户号

                group.CardAcceptorTerminalIdentification = t[index++];//(41域)终端号

                group.ReservedPrivate60 = t[index++];
                group.OriginalMessage = t[index++];
                // The stored reason code is sent in the response code field of the reversal.
                group.ResponseCode = t[index++];

                //获取交易流水数据
                DataHelper helperData = new DataHelper(mContext);

                // Characters 2 to 7 of field 60, after the two-character type code, are taken as
                // the batch number: "23" + "000123" + "000600" gives "000123".
                String batchNo = group.ReservedPrivate60.substring(2, 8);

                logReverse = helperData.GetReverseLog(group.SystemTraceAuditNumber, batchNo, group.CardAcceptorIdentificationCode, group.CardAcceptorTerminalIdentification);
                if (logReverse == null) {
                    Log.v("冲正", "读取交易流水错");
                }
                helperData.Close();
                result = true;
            }
        }
        return result;
    }

    /**
     * Sums log rows of types "01" and "08" whose status is "4", "1" or "7" into a twelve-digit
     * amount and a three-digit count: rows of 1250 and 300 give "000000001550002", and no rows
     * give fifteen zeros. Status "4" is what a successful revocation writes on its original sale
     * and "1" what sendOfflineSale writes after an upload. String.format only pads, so a count
     * above 999 or a longer total widens the result past fifteen characters.
     */
    private String getInCartSettleIn() {
        DataHelper dbhelper = new DataHelper(mContext);
        List<LogInfo> infos1 = dbhelper.GetLogListByTranstype("01");
        List<LogInfo> infos2 = dbhelper.GetLogListByTranstype("08");
        infos1.addAll(infos2);
        dbhelper.Close();
        String settle;
        if (infos1 != null && infos1.size() > 0) {
            int totalAmount = 0;
            int totalCount = 0;
            for (int i = 0; i < infos1.size(); i++) {
                if ("4".equals(infos1.get(i).status) || "1".equals(infos1.get(i).status) || "7".equals(infos1.get(i).status)) {
                    totalAmount += infos1.get(i).amount;
                    totalCount++;
                }
            }
            String amountStr = String.format("%012d", totalAmount);
            String countStr = String.format("%03d", totalCount);
            settle = amountStr + countStr;
        } else {
            settle = "000000000000000";
        }
        return settle;
    }

    /**
     * Same sum and layout for type "07" rows, which transSaleRevocation writes, counting status
     * "1" or "7"; a successful revocation leaves its row at status "7".
     */
    private String getInCardSettleOut() {
        DataHelper dbhelper = new DataHelper(mContext);
        List<LogInfo> infos1 = dbhelper.GetLogListByTranstype("07");
        dbhelper.Close();
        String settle;
        if (infos1 != null && infos1.size() > 0) {
            int totalAmount = 0;
            int totalCount = 0;
            for (int i = 0; i < infos1.size(); i++) {
                if ("1".equals(infos1.get(i).status) || "7".equals(infos1.get(i).status)) {
                    totalAmount += infos1.get(i).amount;
                    totalCount++;
                }
            }
            String amountStr = String.format("%012d", totalAmount);
            String countStr = String.format("%03d", totalCount);
            settle = amountStr + countStr;
        } else {
            settle = "000000000000000";
        }
        return settle;
    }

    /**
     * Fixed at fifteen zeros, the same layout as the two sums above with nothing counted; the next
     * method returns the same.
     */
    private String getWildCardSettleIn() {
        return "000000000000000";
    }

    private String getWildCardSettleOut() {
        return "000000000000000";
    }

    /**
     * 交易结算
     */
    private boolean transSettle() {
        // Uploads pending offline sales, then sends the settlement with ReservedPrivate60 "00" +
        // batch + "201" and ReservedPrivate63 "01 ". Returns true only when TransCommit returns 0
        // and the log moves below finish without an exception.
        boolean result = false;
        sendOfflineSale();

        TransSettle tTrans = new TransSettle(TransComm.getCommSession(tCommUI), this.transPListener);
        try {
            requestFieldGroup.SystemTraceAuditNumber = transPListener.getSerialNumber(); //流水号
            // AdditionalDataPrivate is in-card in, in-card out, "0", the two zero blocks and "0":
            // 15 + 15 + 1 + 15 + 15 + 1 = 62 characters.
            requestFieldGroup.AdditionalDataPrivate = getInCartSettleIn() + getInCardSettleOut() + "0" + getWildCardSettleIn() + getWildCardSettleOut() + "0";
            requestFieldGroup.ReservedPrivate60 = "00" + transPListener.getBatchNumber() + "201";
            requestFieldGroup.ReservedPrivate63 = "01 ";
            System.out.println("开始通讯");
            int ret = tTrans.TransCommit(serverIp, serverPort, requestFieldGroup, responseFieldGroup);
            System.out.println("tTrans.TransCommit:" + ret);
            if (ret == 0) {
                // updateBatchNumber is called only after the host has accepted the settlement.
                transPListener.updateBatchNumber();
                System.out.println("结算成功");
                SettleResult settleResult = new SettleResult();
                settleResult.setMid(requestFieldGroup.CardAcceptorIdentificationCode);
                settleResult.setTid(requestFieldGroup.CardAcceptorTerminalIdentification);
                settleResult.setPici(tTrans.tBatchNo);
                settleResult.setDatetime(DateUitl.formatDateTime(responseFieldGroup.LocalDateOfTransaction, responseFieldGroup.LocalTimeOfTransaction));
                String additionalData = responseFieldGroup.AdditionalDataPrivate;
                String inCardStatus = additionalData.substring(30, 31);
                System.out.println("inCardStatus" + inCardStatus);
                if ("1".equals(inCardStatus)) {
                    settleResult.setStatus("平");
                } else {
                    settleResult.setStatus("否");

                }
                settleResult.setInCardAmountIn(SystemUtil.fomartAmount(additionalData.substring(0, 12)));
                settleResult.setInCardCountIn("" + Integer.valueOf(additionalData.substring(12, 15)));
                settleResult.setInCardAmountOut(SystemUtil.fomartAmount(additionalData.substring(15, 27)));
                settleResult.setInCardCountOut("" + Integer.valueOf(additionalData.substring(27, 30)));

                // The settlement table is emptied, then every current log row is copied into it
                // and the current log is emptied, so the archive holds only the batch just settled
                // and the next batch starts with no rows.
                DataHelper dataHelper = new DataHelper(mContext);
                dataHelper.DelSettleAllLogInfo();
                List<LogInfo> curInfos = dataHelper.GetLogList();
                for (LogInfo info : curInfos) {
                    dataHelper.NewSettleLogInfo(info);
                }
                dataHelper.DelAllLogInfo();
                dataHelper.Close();


                result = true;
            } else {

                System.out.println("交易错误:" + ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("交易异常");
        }
        return result;
    }

    /**
     * 消费交易
     */
    private boolean transSale() {
        // Same steps as transBalanceYL with processing code "000000" and ReservedPrivate60 "22" +
        // batch + "000501" for chip cards or "000500" otherwise; TransSale.Sale does the exchange
        // and its returned string goes to onTransBack.
        boolean result = true;
        Log.v(POSP, "消费交易");

        try {
            requestFieldGroup.SystemTraceAuditNumber = transPListener.getSerialNumber(); //流水号
            if (cardType == SwipeCardResponse.CardType.IC) {
                requestFieldGroup.ReservedPrivate60 = "22" + transPListener.getBatchNumber() + "000501";//批次号
            } else {
                requestFieldGroup.ReservedPrivate60 = "22" + transPListener.getBatchNumber() + "000500";//批次号
            }

            // Same entry mode table as in transBalanceYL.
            if (requestFieldGroup.PINData == null) {
                if (requestFieldGroup.IntergratedCircuitCardSystemRelatedData == null) {
                    requestFieldGroup.PointOfServiceEntryMode = "022";//服务点输入方式码
                } else {
                    requestFieldGroup.PointOfServiceEntryMode = "052";
                }
            } else {
                if (requestFieldGroup.IntergratedCircuitCardSystemRelatedData == null) {
                    requestFieldGroup.PointOfServiceEntryMode = "021";//服务点输入方式码
                } else {
                    requestFieldGroup.PointOfServiceEntryMode = "051";
                }
            }

            requestFieldGroup.PointOfServiceConditionMode = "00";
            requestFieldGroup.TransactionProcessingCode = "000000";
            TransSale transSale = new TransSale(this.transPListener);
            UnipayMsg refTrans = new UnipayMsg();
            UnipayMsg refTransRsp = new UnipayMsg();

            String isoInput = transSale.Sale(requestFieldGroup, refTrans, refTransRsp);
            tCommUI.onTransBack(transType, true, requestFieldGroup, isoInput);
        } catch (Exception e) {
            e.printStackTrace();
            tCommUI.onTransBack(transType, false, null, e.getMessage());
            return false;
        }
        return result;
    }

    public void setOldItem(LogInfo oldItem) {
        this.oldItem = oldItem;
    }

    /**
     * Null until a revocation succeeds in this instance.
     */
    public LogInfo getLogItem() {
        return logInfo;
    }

    /**
     * Cancels oldItem: checks that the card matches it, builds the request from the original's
     * batch, trace, authorisation and reference numbers, writes a type "07" log row and a reversal
     * record before sending, then sets the row's status from the result. Returns true only for
     * response code "00"; every other path returns false, and enterTrans then reverses only if the
     * reversal record is still pending.
     */
    private boolean transSaleRevocation() {
        Log.v(POSP, "消费撤销交易");

        TransFinance tTrans = new TransFinance(TransComm.getCommSession(tCommUI), this.transPListener);
        LogInfo logitem = new LogInfo();
        DataHelper dbhelper = new DataHelper(mContext);
        try {
            // The card read now must equal the original sale's account, ignoring case, before
            // anything is logged or sent.
            if (!oldItem.account1.equalsIgnoreCase(requestFieldGroup.PrimaryAccountNumber)) {
                notifyShowText("撤销失败", "卡号错误");
                return false;
            }
            requestFieldGroup.SystemTraceAuditNumber = transPListener.getSerialNumber(); //流水号
            requestFieldGroup.ReservedPrivate60 = "23" + transPListener.getBatchNumber() + "000600";
            // The original message is the original batch number followed by its trace number.
            requestFieldGroup.OriginalMessage = oldItem.batchno + oldItem.traceno;
            requestFieldGroup.AuthorizationIdentificationResponseCode = oldItem.authno;
            requestFieldGroup.RetrievalReferenceNumber = oldItem.refno;

            if (requestFieldGroup.PINData == null) {
                if (requestFieldGroup.IntergratedCircuitCardSystemRelatedData == null) {
                    requestFieldGroup.PointOfServiceEntryMode = "022";//服务点输入方式码
                } else {
                    requestFieldGroup.PointOfServiceEntryMode = "052";
                }
            } else {
                if (requestFieldGroup.IntergratedCircuitCardSystemRelatedData == null) {
                    requestFieldGroup.PointOfServiceEntryMode = "021";//服务点输入方式码
                } else {
                    requestFieldGroup.PointOfServiceEntryMode = "051";
                }
            }

            requestFieldGroup.TransactionProcessingCode = "200000";

            System.out.println("oldItem.amount:" + oldItem.amount);
            // The row starts with status "0" and is updated in place below once the outcome is
            // known.
            logitem.transtype = "07";
            logitem.traceno = requestFieldGroup.SystemTraceAuditNumber;
            logitem.batchno = transPListener.getBatchNumber();
            logitem.merchid = requestFieldGroup.CardAcceptorIdentificationCode;
            logitem.termid = requestFieldGroup.CardAcceptorTerminalIdentification;
            logitem.amount = Integer.parseInt(requestFieldGroup.AmountOfTransactions);
            logitem.account1 = requestFieldGroup.PrimaryAccountNumber;
            logitem.account2 = "";
            logitem.oldtraceno = "";
            logitem.oldbatchno = "";
            logitem.oldrefno = "";
            logitem.status = "0";
            logitem.hostdate = "";
            logitem.hosttime = "";
            logitem.refno = "";
            logitem.authno = "";
            logitem.retcode = "";
            logitem.reflag = "06";
            logitem.sign_token = "";
            logitem.remark = "";

            Log.v(POSP, "开始通讯");
            // The row must be written before the reversal record and the send; a write count of
            // zero or less stops the revocation.
            if (dbhelper.NewLogInfo(logitem) <= 0) {
                Log.v(POSP, "记录交易流水错！");
                tCommUI.onShowResult(null, null, "记录交易流水错！");
                notifyShowText("撤销失败", "记录流水失败");
                return false;
            }
            // The reversal record (reason "06") is stored before sending, so it stays pending
            // unless a host reply clears it.
            if (!setReverse(requestFieldGroup, "06")) {
                notifyShowText("撤销失败", "记录冲正失败");
                return false;
            }

            int ret = tTrans.TransCommit(serverIp, serverPort, requestFieldGroup, responseFieldGroup);
            if (ret == 0) {
                transPListener.updateBatchNumber();
                if (tTrans.thead.nprocess.equals("3")) {

                }
                logitem.retcode = responseFieldGroup.ResponseCode;
                // Response code "00" clears the reversal, sets status "7", copies host date, time,
                // reference and authorisation numbers, and marks oldItem status "4" so both rows
                // are counted by the settlement sums.
                if (responseFieldGroup.ResponseCode.equals("00")) {
                    Log.v(POSP, "交易成功");
                    // The host answered, so nothing needs reversing.
                    transData.clrReverseTransData();
                    logitem.status = "7";
                    logitem.hostdate = DateUitl.formatDateYYYYMMDD(responseFieldGroup.LocalDateOfTransaction);
                    logitem.hosttime = responseFieldGroup.LocalTimeOfTransaction;
                    logitem.refno = responseFieldGroup.RetrievalReferenceNumber;
                    logitem.authno = responseFieldGroup.AuthorizationIdentificationResponseCode;
                    logitem.reflag = "00";
                    logitem.sign_token = "";
                    logitem.remark = "";
                    logitem.expiryDate = requestFieldGroup.DateOfExpired;
                    logitem.tInOrg = tTrans.tInOrg;
                    logitem.tIssNo = tTrans.tIssNo;
                    if (oldItem != null) {
                        oldItem.status = "4";
                        if (dbhelper.UpdateLogInfo(oldItem) < 1) {
                            Log.v(TAG, "流水跟新错误@11");
                        }
                    }
                    if (dbhelper.UpdateLogInfo(logitem) < 1) {
                        Log.v(TAG, "流水跟新错误@1");
                    }
                    logInfo = logitem;
                    return true;
                } else {
                    // A decline is still a host answer, so the reversal is cleared and the row
                    // gets status "2".
                    transData.clrReverseTransData();
                    //状态+响应码
                    logitem.status = "2";
                    if (responseFieldGroup.LocalDateOfTransaction != null && responseFieldGroup.LocalDateOfTransaction.length() > 0)
                        logitem.hostdate = DateUitl.formatDateYYYYMMDD(responseFieldGroup.LocalDateOfTransaction);
                    logitem.hosttime = responseFieldGroup.LocalTimeOfTransaction;
                    logitem.refno = responseFieldGroup.RetrievalReferenceNumber;
                    logitem.authno = responseFieldGroup.AuthorizationIdentificationResponseCode;
                    logitem.reflag = "00";
                    logitem.sign_token = "";
                    logitem.remark = "";
                    if (dbhelper.UpdateLogInfo(logitem) < 1) {
                        Log.v(TAG, "流水跟新错误@2");
                    }
                    String errorText = "应答码:" + responseFieldGroup.ResponseCode + "\r\n" + tTrans.tRetMessage;
                    notifyShowText("撤销失败", errorText);
                    Log.v(POSP, errorText);
                }

            } else {
                // -9 is handled like a decline: reversal cleared, status "2", local date and time,
                // and a failure shown through both onTransBack and onShowResult.
                if (ret == -9) {
                    transPListener.updateBatchNumber();
                    Log.v(TAG, "通讯错误:" + ret);
                    transData.clrReverseTransData();
                    //状态+响应码
                    logitem.status = "2";
                    logitem.hostdate = SystemUtil.getTransDate();
                    logitem.hosttime = SystemUtil.getTransTime();
                    logitem.refno = "";
                    logitem.authno = "";
                    logitem.reflag = "00";
                    logitem.sign_token = "";
                    logitem.remark = "";
                    if (dbhelper.UpdateLogInfo(logitem) < 1) {
                        Log.v(TAG, "流水跟新错误@2");
                    }
                    String errorText = "应答码:-9" + "\r\n" + "通讯错误:" + ret;
                    notifyShowText("撤销失败", errorText);
                    Log.v(POSP, errorText);
                    tCommUI.onShowResult(null, "", errorText);

                } else {
                    // For -1, -4 and any other non-zero result the reversal record is rewritten
                    // with reason "A0", "98" or "96" and the row gets status "5", so enterTrans
                    // goes on to the reversal attempts.
                    if (ret == -1) {
                        //记录冲正订单
                        setReverse(requestFieldGroup, "A0");

                        //状态+响应码
                        logitem.status = "5";
                        logitem.hostdate = SystemUtil.getTransDate();
                        logitem.hosttime = SystemUtil.getTransTime();
                        logitem.reflag = "A0";
                        logitem.remark = "验证MAC错";
                        if (dbhelper.UpdateLogInfo(logitem) < 1) {
                            Log.v(TAG, "流水跟新错误@3");
                        }
                    } else if (ret == -4) {
                        //记录冲正订单
                        setReverse(requestFieldGroup, "98");
                        //状态+响应码
                        logitem.status = "5";
                        logitem.hostdate = SystemUtil.getTransDate();
                        logitem.hosttime = SystemUtil.getTransTime();
                        logitem.reflag = "98";
                        logitem.remark = "接收超时";
                        if (dbhelper.UpdateLogInfo(logitem) != 1) {
                            Log.v(TAG, "流水跟新错误@3");
                        }
                    } else {
                        //记录冲正订单
                        setReverse(requestFieldGroup, "96");

                        //状态+响应码
                        logitem.status = "5";
                        logitem.hostdate = SystemUtil.getTransDate();
                        logitem.hosttime = SystemUtil.getTransTime();
                        logitem.reflag = "96";
                        logitem.remark = "POS故障冲正";
                        if (dbhelper.UpdateLogInfo(logitem) < 1) {
                            Log.v(TAG, "流水跟新错误@3");
                        }
                        notifyShowText("撤销失败", "POS故障冲正");
                    }
                }
            }


        } catch (Exception e) {
            // On an exception the row gets status "5" with reason "96", and any reversal record
            // already stored stays pending.
            e.printStackTrace();

            //状态+响应码
            logitem.status = "5";
            logitem.hostdate = SystemUtil.getTransDate();
            logitem.hosttime = SystemUtil.getTransTime();
            logitem.reflag = "96";
            logitem.remark = "交易异常";
            if (dbhelper.UpdateLogInfo(logitem) < 1) {
                Log.v(TAG, "流水跟新错误@4");
            }

            return false;
        } finally {
            // The database helper is closed on every exit, including the early returns.
            if (dbhelper != null) {
                dbhelper.Close();
            }
        }
        return false;
    }

    /**
     * 交易冲正
     *
     * @return
     */
    private boolean transSaleReverse() {
        // Sends the pending reversal, if there is one, through a TransFinance built with its extra
        // flag set; with nothing pending it returns true without sending. The stored fields go
        // into a local FieldGroup that hides the field of the same name, while the reply still
        // goes into the shared responseFieldGroup.
        boolean result = true;
        Log.v(POSP, "交易冲正");

        TransFinance tTrans = new TransFinance(TransComm.getCommSession(tCommUI), this.transPListener, true);
        try {
            FieldGroup requestFieldGroup = new FieldGroup();
            if (getReverse(requestFieldGroup)) {
                DeviceInfo deviceInfo = transPListener.onGetDeviceInfo();
                // The reversal is sent only if the stored merchant and terminal numbers equal the
                // device's current merchant number (the decoded CSN) and KSN.
                if (requestFieldGroup.CardAcceptorIdentificationCode.equals(StringUtil.hexStr2Str(deviceInfo.getCSN())) && requestFieldGroup.CardAcceptorTerminalIdentification.equals(deviceInfo.getKSN())) {//使用旧用户登录
                    Log.v(POSP, "开始通讯");

                    int ret = tTrans.TransCommit(serverIp, serverPort, requestFieldGroup, responseFieldGroup);
                    Log.v(POSP, "交易冲正返回:" + ret);
                    if (ret == 0) {//通讯成功
                        transPListener.updateBatchNumber();
                        // Response codes "00", "12" and "25" all count as a finished reversal: the
                        // record is cleared and the log row marked status "3".
                        if (responseFieldGroup.ResponseCode.equals("00") || responseFieldGroup.ResponseCode.equals("12") || responseFieldGroup.ResponseCode.equals("25")) {
                            Log.v(POSP, "冲正成功");
                            transData.clrReverseTransData();
                            if (logReverse != null) {
                                logReverse.status = "3";
                                DataHelper helperData = new DataHelper(mContext);
                                if (helperData.UpdateLogInfo(logReverse) < 1)
                                    Log.v(TAG, "更新冲正标记错误!");
                                helperData.Close();
                                logReverse = null;
                            }
                        } else {
                            String errorText = "应答码:" + responseFieldGroup.ResponseCode + "\r\n" + tTrans.tRetMessage;
                            Log.v(POSP, errorText);
                            tCommUI.onShowResult(transType, "", errorText);
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                } else {
                    // A record from another merchant or terminal is not sent; false is returned,
                    // so btReverseThreadProcess tries again and reports this each time.
                    Log.v(POSP, "冲正错误, 请使用旧用户登录");
                    notifyShowText(null, "冲正错误, 请使用旧用户登录");
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 签到交易
     *
     * @return
     */
    private boolean transLoginYL() {
        // Sign-in: sends the request with ReservedPrivate60 "00" + batch + "003" and condition
        // mode "80". On a "00" reply it stores the host's batch and trace numbers, passes field 63
        // to the reader when present, and loads the PIN and MAC working keys from tKeyInfo.
        // Returns true only when both keys load; a non-"00" reply or a refused counter update is
        // only logged, while communication errors, exceptions and key-load failures also send a
        // failure callback.
        boolean result = false;
        TransLogin tTrans = new TransLogin(TransComm.getCommSession(tCommUI), this.transPListener);
        try {
            requestFieldGroup.SystemTraceAuditNumber = transPListener.getSerialNumber();//流水号
            requestFieldGroup.ReservedPrivate60 = "00" + transPListener.getBatchNumber() + "003";//批次号
            requestFieldGroup.PointOfServiceConditionMode = "80";//服务点条件输入方式码

            int ret = tTrans.TransCommit(serverIp, serverPort, requestFieldGroup);
            System.out.println("tTrans.TransCommit:" + ret);
            if (ret == 0) {
                if (tTrans.tRetCode.equals("00")) {
                    Log.d(TAG, "批次号:" + tTrans.tBatchNo);
                    Log.d(TAG, "流水号:" + tTrans.tTraceNo);
                    if (!transPListener.setBatchNumber(tTrans.tBatchNo)) {
                        return false;
                    }
                    if (!transPListener.setSerialNumber(tTrans.tTraceNo)) {
                        return false;
                    }
                    if (tTrans.Field63 != null) {
                        Log.d(TAG, "field63:" + tTrans.Field63);
                        transPListener.initMposData();
                        transPListener.setMerchantNo(tTrans.Field63);
                    }
                    // tKeyInfo must hold at least 40 bytes: bytes 0-15 are the PIN key, 16-19 its
                    // check value, 20-27 the MAC key and 36-39 its check value; bytes 28-35 are
                    // not read.
                    byte[] keyTmp = new byte[tTrans.tKeyInfo.length];
                    System.arraycopy(tTrans.tKeyInfo, 0, keyTmp, 0, tTrans.tKeyInfo.length);

                    byte[] pinKey = new byte[16];
                    byte[] macKey = new byte[16];

                    byte[] pinCheck = new byte[4];
                    byte[] macCheck = new byte[4];
                    System.arraycopy(keyTmp, 0, pinKey, 0, 16);
                    System.arraycopy(keyTmp, 16, pinCheck, 0, 4);
                    System.arraycopy(keyTmp, 20, macKey, 0, 8);
                    // The eight MAC key bytes are copied into the second half of the same array,
                    // so the 16-byte key is those bytes twice.
                    System.arraycopy(macKey, 0, macKey, 8, 8);
                    System.arraycopy(keyTmp, 36, macCheck, 0, 4);
                    // The PIN key is loaded first; the MAC key is tried only if that succeeds.
                    if (transPListener.onUpdateWKey(MposSwipe.WorkType.PIN, pinKey, pinCheck)) {
                        if (transPListener.onUpdateWKey(MposSwipe.WorkType.MAC, macKey, macCheck)) {
                            System.out.println("工作密钥设置正确");
                            return true;
                        } else {
                            notifyShowText("签到失败", "工作MAC密钥设置错误");
                        }
                    } else {
                        notifyShowText("签到失败", "工作PIN密钥设置错误");
                    }
                } else {
                    String errorText = "应答码:" + tTrans.tRetCode + "\r\n" + tTrans.tRetMessage;
                    Log.v(POSP, errorText);
                }
            } else {
                result = false;
                notifyShowText("签到失败", "通讯错误:" + ret);
            }

        } catch (Exception e) {
            e.printStackTrace();
            notifyShowText("签到失败", "通讯错误, 交易异常！");
        }
        return result;
    }

    /**
     * 更新参数
     *
     * @param paramsType params_type
     * @return boolean
     */
    private boolean updateParams(params_type paramsType) throws SDKException{
        // Fetches the record list for one parameter type, clears that type from the reader, then
        // downloads each record in order. A null list returns false with the reader untouched; an
        // empty list clears it and returns true; the first failed record returns false with the
        // earlier records already loaded and the rest not sent.
        boolean result = false;
        ArrayList<String> tlvs = queryParams(paramsType);
        if (tlvs != null) {
            transPListener.clearParams(paramsType);
            int count = 0;
            for (String tlv : tlvs){
                count ++;
                if (paramsType == params_type.pk) {
                }
                if (downParams(paramsType, tlv) == false) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 查询参数
     *
     * @param paramsType params_type
     * @return ArrayList<String>
     */
    private ArrayList<String> queryParams(params_type paramsType) {
        if (paramsType == params_type.pk) {
        }
        // Pages through the host's record list, asking with field 62 set to "1" plus a two-digit
        // count of records already received. Each reply's field 62 starts with a two-character
        // mark: "32" adds its records and asks again, "31" and "33" add theirs and return the
        // list, while "30", any other mark, a non-"00" reply, a failed exchange or an exception
        // all end with null.
        TransQueryParams tTrans = new TransQueryParams(TransComm.getCommSession(tCommUI), this.transPListener);
        ArrayList<String> list = new ArrayList<>();
        try {
            requestFieldGroup.PointOfServiceConditionMode = "81";//服务点条件输入方式码
            if (paramsType == params_type.pk) {
                requestFieldGroup.ReservedPrivate60 = "00" + transPListener.getBatchNumber() + "372";
            } else if (paramsType == params_type.aid) {
                requestFieldGroup.ReservedPrivate60 = "00" + transPListener.getBatchNumber() + "382";
            }
            int status = 0;//可能存在不止一次交易，故该变量用于判断还可继续向下一次交易
            int num = 0;
            while (status == 0) {
                // Example: after a first page of three records num is 3 and the next request sends
                // "103"; String.format widens past two digits once num reaches 100.
                requestFieldGroup.ReservedPrivate62 = "1" + String.format("%02d", num);
                System.out.println("num:" + num);
                FieldGroup resultGroup = new FieldGroup();
                int ret = tTrans.TransCommit(serverIp, serverPort, requestFieldGroup, resultGroup);
                System.out.println("tTrans.TransCommit:" + ret);
                if (ret == 0) {
                    if (resultGroup.ResponseCode.equals("00")) {
                        System.out.println("ReservedPrivate62:" + resultGroup.ReservedPrivate62);
                        String mark = resultGroup.ReservedPrivate62.substring(0, 2);
                        if (paramsType == params_type.pk) {
                            System.out.println("mark:" + mark);
                            if ("30".equals(mark)) {
                                status = -1;
                            } else if ("31".equals(mark)) {
                                // Public key records are 46 characters each after the mark; while
                                // there are fewer than 23 records the two mark characters add less
                                // than one record, so 2 + 3 × 46 = 140 gives 140 / 46 = 3. Each
                                // record is cut down to its 9F06 and 9F22 tags.
                                num += resultGroup.ReservedPrivate62.length() / 46;
                                for (int i = 0; i < resultGroup.ReservedPrivate62.length() / 46; i++) {
                                    String tlv = resultGroup.ReservedPrivate62.substring(2 + i * 46, 2 + (i + 1) * 46);
                                    Log.d(TAG, tlv);
                                    Map<String, String> map = TlvUtil.tlvToMap(tlv);
                                    Map<String, String> needMap = new HashMap<>();
                                    needMap.put("9F06", map.get("9F06"));
                                    needMap.put("9F22", map.get("9F22"));
                                    list.add(TlvUtil.mapToTlvStr(needMap));
                                }
                                return list;
                            } else if ("32".equals(mark)) {//后续还有参数
                                num += resultGroup.ReservedPrivate62.length() / 46;
                                for (int i = 0; i < resultGroup.ReservedPrivate62.length() / 46; i++) {
                                    String tlv = resultGroup.ReservedPrivate62.substring(2 + i * 46, 2 + (i + 1) * 46);
                                    Log.d(TAG, tlv);
                                    Map<String, String> map = TlvUtil.tlvToMap(tlv);
                                    Map<String, String> needMap = new HashMap<>();
                                    needMap.put("9F06", map.get("9F06"));
                                    needMap.put("9F22", map.get("9F22"));
                                    list.add(TlvUtil.mapToTlvStr(needMap));
                                }
                            } else if ("33".equals(mark)) {
                                num += resultGroup.ReservedPrivate62.length() / 46;
                                for (int j = 0; j < resultGroup.ReservedPrivate62.length() / 46; j++) {
                                    String tlv = resultGroup.ReservedPrivate62.substring(2 + j * 46, 2 + (j + 1) * 46);
                                    Log.d(TAG, tlv);
                                    Map<String, String> map = TlvUtil.tlvToMap(tlv);
                                    Map<String, String> needMap = new HashMap<>();
                                    needMap.put("9F06", map.get("9F06"));
                                    needMap.put("9F22", map.get("9F22"));
                                    list.add(TlvUtil.mapToTlvStr(needMap));
                                }
                                Log.d(TAG, "list size:" + list.size());
                                return list;
                            } else {
                                status = 2;
                            }
                        } else if (paramsType == params_type.aid) {
                            System.out.println("mark:" + mark);
                            if ("30".equals(mark)) {
                                status = -1;
                            } else if ("31".equals(mark)) {
                                // Here field 62 is parsed as bytes: the first byte is the mark,
                                // then each entry is a two-byte tag, a one-byte length and that
                                // many value bytes, rebuilt into one hex TLV string per entry. The
                                // length byte is signed, so a length over 127 reads as negative
                                // and the resulting exception ends the method with null.
                                byte[] res = StringUtil.hexStr2Bytes(resultGroup.ReservedPrivate62);
                                int index = 1;
                                while (index < res.length) {
                                    byte[] tagByte = new byte[2];
                                    System.arraycopy(res, index, tagByte, 0, 2);
                                    index += 2;
                                    int length = res[index++];
                                    byte[] value = new byte[length];
                                    System.arraycopy(res, index, value, 0, length);
                                    index += length;
                                    byte[] tlv = new byte[length + 3];
                                    int tlvPo = 0;
                                    System.arraycopy(tagByte, 0, tlv, tlvPo, 2);
                                    tlvPo += 2;
                                    tlv[tlvPo++] = (byte) length;
                                    System.arraycopy(value, 0, tlv, tlvPo, length);
                                    list.add(StringUtil.byte2HexStr(tlv));
                                    num++;
                                    Log.d(TAG, "index:" + index);
                                }
                                return list;
                            } else if ("32".equals(mark)) {//后续还有
                                // AID records on these pages are fixed width, counted by
                                // aidRecordCount: the first six take 20 characters and any later
                                // ones 22.
                                int count = aidRecordCount(resultGroup.ReservedPrivate62);
                                num += count;
                                for (int i = 0; i < count; i++) {
                                    if (i < 6) {
                                        String tlv = resultGroup.ReservedPrivate62.substring(2 + i * 20, 2 + (i + 1) * 20);
                                        list.add(tlv);
                                    } else {
                                        String tlv = resultGroup.ReservedPrivate62.substring(2 + (i-6) * 22+6*20, 2 + ((i-6) + 1) * 22+6*20);
                                        list.add(tlv);
                                    }
                                }
                            } else if ("33".equals(mark)) {
                                int count = aidRecordCount(resultGroup.ReservedPrivate62);
                                num += count;
                                for (int j = 0; j < count; j++) {
                                    if (j < 6) {
                                        String tlv = resultGroup.ReservedPrivate62.substring(2 + j * 20, 2 + (j + 1) * 20);
                                        list.add(tlv);
                                    } else {
                                        String tlv = resultGroup.ReservedPrivate62.substring(2 + (j-6) * 22+6*20, 2 + ((j-6) + 1) * 22+6*20);
                                        list.add(tlv);
                                    }
                                }
                                Log.d(TAG, "list size:" + list.size());
                                return list;
                            } else {
                                status = 2;
                            }
                        }
                    } else {
                        status = 2;
                        String errorText = "应答码:" + resultGroup.ResponseCode + "\r\n" + tTrans.tRetMessage;
                        Log.d(TAG, errorText);
                    }

                } else {
                    status = 2;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts fixed-width AID records after the two-character mark: up to six of 20 characters,
     * then 22 each. Example: a field of 2 + 120 + 44 = 166 characters gives 6 + 44 / 22 = 8, and
     * one of 82 characters gives 80 / 20 = 4; integer division drops any partial trailing record.
     */
    private static int aidRecordCount(String field62) {
        int len = field62.length() - 2;
        return len <= 6 * 20 ? len / 20 : 6 + (len - 6 * 20) / 22;
    }

    /**
     * 联机下载密钥
     *
     * @param loadType LoadType
     * @return boolean
     */
    private boolean loadTMK(TransLoadTMK.LoadType loadType,String ReservedPrivate62) {
        // One key-download exchange: LoadRSA sends no field 62 and ReservedPrivate60 code 352,
        // LoadTMK sends the given field 62 with code 350, and both use condition mode "81". A "00"
        // reply stores its field 62 in the field of the same name, which the parameter hides,
        // hence the explicit this. Only SDKException is caught here.
        boolean result = false;
        TransLoadTMK tTrans = new TransLoadTMK(loadType, TransComm.getCommSession(tCommUI), this.transPListener);
        try {
            FieldGroup resultgGroup = new FieldGroup();
            if(loadType == TransLoadTMK.LoadType.LoadRSA){
                requestFieldGroup.ReservedPrivate62 = null;
                requestFieldGroup.ReservedPrivate60 = "00" + transPListener.getBatchNumber() + "352";//批次号
            }else if(loadType == TransLoadTMK.LoadType.LoadTMK){
                requestFieldGroup.ReservedPrivate62 = ReservedPrivate62;
                requestFieldGroup.ReservedPrivate60 = "00" + transPListener.getBatchNumber() + "350";//批次号
            }
            requestFieldGroup.PointOfServiceConditionMode = "81";//服务点条件输入方式码

            int ret = tTrans.TransCommit(serverIp, serverPort, requestFieldGroup, resultgGroup);
            System.out.println("tTrans.TransCommit:" + ret);
            if (ret == 0) {
                if (resultgGroup.ResponseCode.equals("00")) {
                    this.ReservedPrivate62 = resultgGroup.ReservedPrivate62;
                    result = true;
                } else {
                    String errorText = "应答码:" + resultgGroup.ResponseCode + "\r\n" + tTrans.tRetMessage;
                    Log.v(POSP, errorText);
                }
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 下载参数
     *
     * @param tlv String
     * @return boolean
     */
    private boolean downParams(params_type paramsType, String tlv) {
        // Downloads one record: ReservedPrivate60 code 370 for public keys or 380 for AIDs, the
        // record itself as field 62, condition mode "81". Succeeds only when the reply code is
        // "00", its field 62 starts with "31" and the reader accepts the rest of that field
        // through updataParams.
        boolean result = false;
        Log.d(TAG, "downParams tlv:" + tlv);
        TransDownParams tTrans = new TransDownParams(TransComm.getCommSession(tCommUI), transPListener);
        try {
            if (paramsType == params_type.pk) {
                requestFieldGroup.ReservedPrivate60 = "00" + transPListener.getBatchNumber() + "370";
            } else if (paramsType == params_type.aid) {
                requestFieldGroup.ReservedPrivate60 = "00" + transPListener.getBatchNumber() + "380";
            }
            String num = String.format("%02d", tlv.length() / 2);
            requestFieldGroup.PointOfServiceConditionMode = "81";//服务点条件输入方式码
            requestFieldGroup.ReservedPrivate62 = tlv;
            FieldGroup resultgGroup = new FieldGroup();
            int ret = tTrans.TransCommit(serverIp, serverPort, requestFieldGroup, resultgGroup);
            System.out.println("tTrans.TransCommit:" + ret);
            if (ret == 0) {
                if (resultgGroup.ResponseCode.equals("00")) {
                    String status = resultgGroup.ReservedPrivate62.substring(0, 2);
                    if ("31".equals(status)) {
                        if (transPListener.updataParams(paramsType, resultgGroup.ReservedPrivate62.substring(2, resultgGroup.ReservedPrivate62.length()))) {
                            result = true;
                        }
                    }
                } else {
                    String errorText = "应答码:" + resultgGroup.ResponseCode + "\r\n" + tTrans.tRetMessage;
                    Log.v(POSP, errorText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    private boolean noticeResult(String icParams) {
        TransNoticeResult tTrans = new TransNoticeResult(TransComm.getCommSession(tCommUI), transPListener);
        try {
            FieldGroup request = new FieldGroup();
            FieldGroup response = new FieldGroup();
            request.TransactionProcessingCode = requestFieldGroup.TransactionProcessingCode;
            request.PrimaryAccountNumber = requestFieldGroup.PrimaryAccountNumber;
            request.AmountOfTransactions = requestFieldGroup.AmountOfTransactions;
            request.SystemTraceAuditNumber = transPListener.getSerialNumber();//流水号
            request.PointOfServiceEntryMode = requestFieldGroup.PointOfServiceEntryMode;
            request.CardSequenceNumber = requestFieldGroup.CardSequenceNumber;
            request.AcquiringInstitutionIdentificationCode = responseFieldGroup.AcquiringInstitutionIdentificationCode;
            request.RetrievalReferenceNumber = responseFieldGroup.RetrievalReferenceNumber;
            request.AuthorizationIdentificationResponseCode = responseFieldGroup.AuthorizationIdentificationResponseCode;
            request.CardAcceptorTerminalIdentification = requestFieldGroup.CardAcceptorTerminalIdentification;
            request.CardAcceptorIdentificationCode = requestFieldGroup.CardAcceptorIdentificationCode;
            request.IntergratedCircuitCardSystemRelatedData = icParams;

            request.ReservedPrivate60 = "00" + transPListener.getBatchNumber() + "95161";//批次号
            request.OriginalMessage = transPListener.getBatchNumber()
                    + requestFieldGroup.SystemTraceAuditNumber + responseFieldGroup.LocalDateOfTransaction;
            int ret = tTrans.TransCommit(serverIp, serverPort, request, response);
            System.out.println("tTrans.TransCommit:" + ret);
            if (ret == 0) {
                if (response.ResponseCode.equals("00")) {
                    return true;
                } else {
                    String errorText = "应答码:" + response.ResponseCode + "\r\n" + tTrans.tMessage;
                    Log.v(POSP, errorText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean saveOfflineSale(SwipeCardResponse response) {
        Log.v(POSP, "脱机消费交易");

        LogInfo logitem = new LogInfo();
        DataHelper dbhelper = new DataHelper(mContext);
        try {
            //不上送交易磁道信息和密码
            logitem.transtype = "08";
            logitem.traceno = transPListener.getSerialNumber();
            logitem.batchno = transPListener.getBatchNumber();
            logitem.merchid = requestFieldGroup.CardAcceptorIdentificationCode;
            logitem.termid = requestFieldGroup.CardAcceptorTerminalIdentification;
            logitem.amount = Integer.parseInt(requestFieldGroup.AmountOfTransactions);
            logitem.cardSer = response.getCarSeq();//IC卡序列号
            logitem.expiryDate = response.getExpiryDate();//卡有效期
            logitem.account1 = response.getPan();
            logitem.icParam = response.getIcParams();
            logitem.account2 = "";
            logitem.oldtraceno = "";
            logitem.oldbatchno = "";
            logitem.oldrefno = "";
            logitem.status = "8";
            logitem.reflag = "3";
            logInfo = logitem;
            dbhelper.NewLogInfo(logitem);
            transPListener.updateBatchNumber();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            dbhelper.Close();
        }
    }

    /**
     * 所有脱机消费订单上送
     */
    private void sendOfflineSale() {
        // Uploads stored offline sales (type "08"), using reflag as a count of remaining tries: a
        // non-zero count triggers an upload, success sets it to "0" and status "1" so settlement
        // counts the sale, and failure lowers it by one, so a row starting at "3" gets up to three
        // tries across settlements. A non-numeric reflag throws and ends the loop for the
        // remaining rows.
        DataHelper dbhelper = new DataHelper(mContext);
        List<LogInfo> list = dbhelper.GetLogListByTranstype("08");

        try {
            for (LogInfo logitem : list) {
                int flag = Integer.valueOf(logitem.reflag);
                if (flag != 0) {
                    if (transOfflineSale(logitem)) {
                        logitem.reflag = "0";
                        logitem.status = "1";//交易成功
                    } else {
                        flag--;
                        logitem.reflag = "" + flag;
                    }
                    if (dbhelper.UpdateLogInfo(logitem) < 1) {
                        Log.v(TAG, "流水跟新错误@1");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbhelper.Close();
        }
    }

    /**
     * 未上送的脱机消费交易上送
     *
     * @return
     */
    private boolean transOfflineSale(LogInfo logInfo) {
        // Uploads one offline sale from its log row into local request and reply groups, leaving
        // the shared fields untouched: ReservedPrivate60 "36" + batch + "000610", entry mode
        // "072", processing code "000000", ReservedPrivate63 "CUP", and the amount padded to
        // twelve digits as in startTrans. True only for a "00" reply; a -9 result also sends a
        // failure callback.
        boolean result = false;
        Log.v(POSP, "脱机消费交易上送");

        TransFinance tTrans = new TransFinance(TransComm.getCommSession(tCommUI), this.transPListener);
        FieldGroup requestFieldGroup = new FieldGroup();
        FieldGroup responseFieldGroup = new FieldGroup();
        try {
            requestFieldGroup.SystemTraceAuditNumber = logInfo.traceno; //流水号
            requestFieldGroup.ReservedPrivate60 = "36" + transPListener.getBatchNumber() + "000610";//批次号
            requestFieldGroup.PointOfServiceEntryMode = "072";//服务点输入方式码
            requestFieldGroup.AmountOfTransactions = "00000000000".substring(0, 12 - String.valueOf(logInfo.amount).length()) + logInfo.amount;//EL, N12(4域)
            requestFieldGroup.TransactionProcessingCode = "000000";
            requestFieldGroup.CardSequenceNumber = logInfo.cardSer;
            requestFieldGroup.IntergratedCircuitCardSystemRelatedData = logInfo.icParam;
            requestFieldGroup.CardAcceptorTerminalIdentification = logInfo.termid;
            requestFieldGroup.CardAcceptorIdentificationCode = logInfo.merchid;
            requestFieldGroup.DateOfExpired = logInfo.expiryDate;
            requestFieldGroup.PrimaryAccountNumber = logInfo.account1;
            requestFieldGroup.ReservedPrivate63 = "CUP";

            int ret = tTrans.TransCommit(serverIp, serverPort, requestFieldGroup, responseFieldGroup);
            if (ret == 0) {
                if (responseFieldGroup.ResponseCode.equals("00")) {
                    Log.v(POSP, "交易成功");
                    result = true;
                } else {
                    String errorText = "应答码:" + responseFieldGroup.ResponseCode + "\r\n" + tTrans.tRetMessage;
                    Log.v(POSP, errorText);
                }

            } else {
                if (ret == -9) {
                    String errorText = "应答码:-9" + "\r\n" + "通讯错误:" + ret;
                    notifyShowText("消费失败", errorText);
                    Log.v(POSP, errorText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs transSaleReverse up to four times, stopping at the first success. The reversal record
     * is cleared afterwards whatever the outcome, so after four failures it is no longer pending.
     */
    private boolean btReverseThreadProcess() {
        transType = TransType.SALE_REVERSE;
        boolean isSuc = false;
        int trytime = 4;
        while (trytime > 0) {
            isSuc = transSaleReverse();
            if (isSuc)
                break;
            trytime--;
        }
        transData.clrReverseTransData();
        return isSuc;
    }
}
