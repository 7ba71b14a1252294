/*
 * Drives one card read on a payment terminal service, from waiting for a card to handing card
 * data, PIN and chip data to a listener. startFlogCard sets the shared flag and starts a ThreadMag
 * worker, which loops for as long as that flag stays set. Each pass tries a magnetic stripe read
 * with a short timeout, then a contact or contactless chip read through the EMV kernel. A
 * successful path ends in onFlotFinish. Failures go through backOnError, and a user cancel goes
 * through stopFlogCard, both of which clear the flag so the worker leaves its loop. After the host
 * replies, senPayResult returns the online result to the kernel and closes it.
 */
package cn.dortemex.merchant.garvetix.mpos;

import android.witsi.arqII.ArqEmvCommon;
import android.witsi.arqII.ArqEmvLib;
import android.witsi.arqII.ArqEncryption;
import android.witsi.arqII.ArqIcc;
import android.witsi.arqII.ArqInput;
import android.witsi.arqII.ArqKey;
import android.witsi.arqII.ArqMagc;
import android.witsi.arqII.EmvParam;
import android.witsi.arqII.EmvReturn;
import android.witsi.arqII.MagcCard;
import android.witsi.arqII.PinInput_II;

import java.util.Arrays;

public class YLFlogCardImpl {
    /**
     * Timeout in milliseconds for one stripe read, so the worker loop wakes about every three
     * seconds to check the flag and the chip slot.
     */
    private static final int TIME_OUT = 3000;
    /**
     * Single shared instance; getInstance only swaps its collaborators while no read is running.
     */
    private static       YLFlogCardImpl flogCardImpl;
    private static String TAG        = "FlogCardImpl";
    private ThreadMag treadMag;
    /**
     * True while a read session is active; set by startFlogCard, cleared by stopFlogCard, and read
     * by the worker loop as its run condition.
     */
    private boolean   flag           = false;
    /**
     * Eight-byte PIN block taken from the EMV result, or all zeros when the kernel reports no PIN.
     */
    private byte[]    pinData        = new byte[8];
    private double cash;
    private EmvParam.TransType transType;
    /**
     * Set to false as soon as a card is detected and set back to true only by stopFlogCard(false),
     * so a user cancel is refused once card processing has begun.
     */
    private boolean            canCancel    = true;//是否可以取消
    /**
     * Set only when stopFlogCard(true) accepts a cancel; the worker reads it after its loop ends
     * to report onBackCancelFlot once.
     */
    private boolean            selfStopFlot = false;//是否由用户自己取消刷卡
    private boolean            readCardNo;
    private MposMain           mposMain;
    private YLFlotCardListener listener;
    /**
     * Result object shared by every startEmv call, including the final call in senPayResult.
     */
    private EmvReturn mEmvReturn;

    private ArqMagc         mArqMagc;
    private ArqEmvLib       mArqEmvLib;
    private ArqIcc          mArqIcc;
    private ArqEmvCommon    arqEmvCommon;
    private ArqKey          mArqKey;
    ArqEncryption maArqEncryption;

    private YLFlogCardImpl(MposMain mposMain, YLFlotCardListener flotListener) {
        this.mposMain = mposMain;
        this.listener = flotListener;
        this.mEmvReturn = new EmvReturn();
    }

    /**
     * The first call makes the instance; a later call hands on the current mposMain and listener
     * when no read is running.
     */
    public static YLFlogCardImpl getInstance(MposMain mposMain, YLFlotCardListener flotListener) {
        // While flag is set, the current listener and mposMain are kept, so a second caller cannot
        // redirect the callbacks of a read in progress.
        if (flogCardImpl == null)
            flogCardImpl = new YLFlogCardImpl(mposMain, flotListener);
        else if (!flogCardImpl.flag) {
            flogCardImpl.mposMain = mposMain;
            flogCardImpl.listener = flotListener;
        }
        return flogCardImpl;
    }

    /**
     * @param readCardNo   true 只刷卡获取卡号，不输入密码
     */
    public synchronized int startFlogCard(EmvParam.TransType transactType, double cash, boolean readCardNo) {
        // Because the method is synchronized and tests flag first, a second start during an active
        // read returns -1 and changes nothing.
        if (!flag) {
            flag = true;
        } else {
            return -1;
        }
        selfStopFlot = false;
        this.cash = cash;
        this.transType = transactType;
        this.readCardNo = readCardNo;
        // The service wrappers are built again on every start, which restores mArqEmvLib after
        // stopEmv has set it to null.
        mArqMagc = new ArqMagc(mposMain.context, MposMain.mArqService);
        mArqEmvLib = new ArqEmvLib(mposMain.context, MposMain.mArqService);
        arqEmvCommon = new ArqEmvCommon(mposMain.context, MposMain.mArqService);
        mArqKey = new ArqKey(mposMain.context, MposMain.mArqService);
        maArqEncryption = new ArqEncryption(mposMain.context, MposMain.mArqService);
        LogUtil.d("startFlogCard", "startFlogCard...." + MposMain.mArqService);
        // A negative init result is reported through backOnError, which also clears flag, and is
        // then returned to the caller; otherwise the worker thread starts and 1 is returned.
        int ret = arqEmvCommon.emvInit(0);
        if (ret >= 0) {
            mArqIcc = new ArqIcc(mposMain.context, MposMain.mArqService);
            treadMag = new ThreadMag(false);
            treadMag.start();
            return 1;
        }
        backOnError(ret, "emvInit ERROR..." + ret);
        return ret;
    }

    /**
     * Waits up to 60 s for one key after the card asks for chip use. Only key value 0x0d lets the
     * loop go on to the chip read. Any other key or a failed wait reports an error and returns
     * false, which breaks the worker loop.
     */
    private boolean processDownTrans() {
        byte[] data = new byte[1];
        int tmp = mArqKey.getKey(data, 60000);
        if (tmp == 0) {
            if (data[0] != 0x0d) {
                backOnError(-10004, "用户取消刷卡");
                return false;
            }
        } else {
            backOnError(-10003, "降权交易限制，请插入ic卡");
            return false;
        }
        return true;
    }

    /**
     * 刷IC卡
     */
    private int processIccFlot(EmvParam.TransType transType, double cash) {
        byte[] data = new byte[5];
        int ret = mArqIcc.iccPresent(data);
        if (ret < 0) {
            LogUtil.i(TAG, "processIccFlot ...ret : " + ret);
            return ret;
        }
        // Bit 0 of data[0] means a card is present. Bit 0 of data[4] chooses the mode: clear
        // starts a contact EMV read, set starts a contactless one. Any other state returns -1, and
        // the loop tries again.
        if (((data[0] & 0x01) == 0x01) && ((data[4] & 0x01) != 0x01)) {
            canCancel = false;
            ret = startEmv(EmvParam.TransMode.TRAN_MODE_ICC, transType, cash);
            if (ret == 0) {
                return retEmvDeal(mEmvReturn);
            } else {
                backOnError(ret);
                return ret;
            }
        } else if (((data[0] & 0x01) == 0x01) && ((data[4] & 0x01) == 0x01)) {
            canCancel = false;
            ret = startEmv(EmvParam.TransMode.TRAN_MODE_RF, transType, cash);
            if (ret == 0) {
                return retEmvDeal(mEmvReturn);
            } else {
                backOnError(ret);
                return ret;
            }

        }
        return -1;
    }

    /**
     * 刷磁条卡
     */
    private int processMagcFlot() {
        MagcCard mMagc = new MagcCard();
        mMagc.setTimeout(TIME_OUT);
        // The read flag and TIME_OUT are passed through as given; a timed-out read returns -9,
        // which the loop takes as a cue to check the chip slot.
        mMagc.setReadFlag(7);
        int ret = mArqMagc.magcRead(mMagc);
        LogUtil.d(TAG, "return mArqMagc.magcRead ret = " + ret);
        if (ret == 0) {//刷卡成功
            canCancel = false;
            String cardNo;
            byte[] track2_data = mMagc.getTrack2Data();
            // An empty track 2 counts as no read, and the loop goes on.
            if (track2_data.length == 0) {
                return -1;
            }
            // Takes 10 bytes of the main account as hex and drops every F. For example, a 19-digit
            // number padded with one F gives 20 hex characters and then 19 digits.
            cardNo = TOOL.hexByte2HexStr(mMagc.getMainAccount(), 0, 10).replace("F", "");
            listener.backCandNo(cardNo);
            // In card-number-only mode the session ends here with no PIN, and 1 is returned.
            if (readCardNo) {
                mposMain.transBeginShow(transType, 0, "卡号:\n\n" + cardNo, true);
                stopFlogCard(false);
                return 1;
            } else if (mMagc.getSvr()[0] == 0x32 || mMagc.getSvr()[0] == 0x36) {
                mposMain.transBeginShow(transType, 0, "提示信息:请使用IC卡进行交易,按确认键后插入IC卡", false);
                return 0;
            } else {
                mposMain.transBeginShow(transType, 0, "请按确认键确认卡号:\n\n" + cardNo, false);
            }
            byte[] track3_data = mMagc.getTrack3Data();
            byte[] expDate = mMagc.getExpireDate();
            desMagcData(cardNo, expDate, track2_data, track3_data);
            ret = 1;
        } else if (ret == -5) {
            backOnError(-10004, "用户取消刷卡");
            return 1;
        } else if (ret == -9) {
            return ret;
        } else if (ret >= 0) {
            return -1;
        }
        return ret;
    }

    /**
     * 开始emv交易
     */
    private int startEmv(EmvParam.TransMode TransMode, EmvParam.TransType transType, double cash) {
        EmvParam mEmvParam = new EmvParam();
        if (EmvParam.TransMode.TRAN_MODE_ICC == TransMode) {
            mEmvParam.setTransMode(EmvParam.TransMode.TRAN_MODE_ICC);
        } else {
            mEmvParam.setTransMode(EmvParam.TransMode.TRAN_MODE_RF);
            mEmvParam.setRfTransId(EmvParam.RfTransId.ONLY_PBOC);
        }
        mEmvParam.setCash(cash);
        mEmvParam.setTransReqAmt(EmvParam.TransReqAmt.EMV_TRANS_REQAMT_BFTRANS);
        mEmvParam.setTransType(transType);
        mEmvParam.setPinAlgorithm(0);
        mEmvParam.setForceOnline(true);
        // In card-number-only mode the kernel stops after reading the application data, so no PIN
        // or online step follows.
        if (readCardNo) {
            mEmvParam.setTransEmvSeq(EmvParam.TransEmvSeq.EMV_PROC_TO_READAPPDATA);
        } else {
            mEmvParam.setTransEmvSeq(EmvParam.TransEmvSeq.EMV_PROC_CONTINUE);
        }
        mEmvParam.setAccounSel(false);
        // Signals the listener that chip processing has started before the blocking kernel call.
        listener.backStatus(YLFlotCardListener.ICC_READ_TYPE);
        return mArqEmvLib.startEmv(mEmvParam, mEmvReturn);
    }

    /**
     * 处理emv结果
     */
    private int retEmvDeal(EmvReturn emvReturn) {
        LogUtil.d(TAG, "emvReturn.getTransRet() = " + emvReturn.getTransRet());
        if (emvReturn.isPinExist()) {
            // Copies the first 8 bytes of the kernel's PIN block when one exists; a read without
            // one sends no PIN.
            System.arraycopy(emvReturn.getPin(), 0, pinData, 0, 8);
        } else {
            pinData = new byte[8];
        }
        // Transaction results 0 and 3 both go on to read card data, 1 and 2 end quietly, 13 and 14
        // show accept or reject, and -14 turns the worker to chip-only reads.
        switch (emvReturn.getTransRet()) {
            case 0:
            case 3:
                byte[] tmpbuff = new byte[1024];
                // Each getEmvData call reuses the 1024-byte buffer and returns the number of bytes
                // written, or a negative code that ends the session through showTransResult.
                int ret = mArqEmvLib.getEmvData(1, new int[]{0x5A}, tmpbuff, 1000);
                if (ret < 0) {
                    LogUtil.d("getEmvData", "getEmvData 卡号。。。。" + ret);
                    showTransResult(-1, ret);
                    return 1;
                }
                // The first 2 bytes are skipped for the one-byte tags 0x5A and 0x57, and 3 for the
                // two-byte tags 0x5F34 and 0x5F24. For example, ret = 10 for 0x5A leaves 8 PAN
                // bytes, 16 hex digits.
                byte[] pan_branch = new byte[ret - 2];
                System.arraycopy(tmpbuff, 2, pan_branch, 0, pan_branch.length);
                String panTxt = TOOL.hexByte2HexStr(pan_branch);
                listener.backCandNo(panTxt.replace("F", ""));
                // Card-number-only mode shows the number, ends the session and closes the kernel
                // with an accept result.
                if (readCardNo) {
                    mposMain.transBeginShow(transType, 0, "卡号:\n\n" + panTxt, true);
                    stopFlogCard(false);
                    stopEmv(1);
                    return 1;
                }
                ret = mArqEmvLib.getEmvData(1, new int[]{0x5F34}, tmpbuff, 1000);
                if (ret < 0) {
                    LogUtil.d("getEmvData", "getEmvData  获取卡序列号。。。。" + ret);
                    showTransResult(-1, ret);
                    return 1;
                } else {
                    byte[] panSer = new byte[ret - 3];
                    System.arraycopy(tmpbuff, 3, panSer, 0, panSer.length);
                    ret = mArqEmvLib.getEmvData(1, new int[]{0x5F24}, tmpbuff, 1000);
                    if (ret < 0) {
                        LogUtil.d("getEmvData", "getEmvData  获取卡有效期。。。。" + ret);
                        showTransResult(-1, 0);
                        return 1;
                    }
                    byte[] expdateByte = new byte[ret - 3];
                    System.arraycopy(tmpbuff, 3, expdateByte, 0, expdateByte.length);
                    byte[] track2 = null;
                    ret = mArqEmvLib.getEmvData(1, new int[]{0x57}, tmpbuff, 1000);
                    if (ret < 0) {
                        showTransResult(-1, 0);
                        return 1;
                    } else {
                        track2 = new byte[ret - 2];
                        System.arraycopy(tmpbuff, 2, track2, 0, track2.length);
                    }
                    // Every = is replaced by D in the track 2 hex text before it is passed on.
                    String track2tmp = TOOL.hexByte2HexStr(track2).replace("=", "D");
                    // Requests all tags from packetTag in one call; the whole returned block is
                    // kept as hex without stripping any header.
                    ret = mArqEmvLib.getEmvData(packetTag().length, packetTag(), tmpbuff, 1000);
                    LogUtil.d(TAG, "getEmvData ret = " + ret);
                    if (ret < 0) {
                        showTransResult(-1, 0);
                        return 1;
                    }
                    byte[] tmp1 = new byte[ret];
                    System.arraycopy(tmpbuff, 0, tmp1, 0, tmp1.length);
                    String iccData = TOOL.hexByte2HexStr(tmp1);
                    desIccData(track2tmp, iccData, TOOL.hexByte2HexStr(pan_branch), panSer, expdateByte);
                }
                break;
            // Both codes return 1 without any message or stop.
            case 1:
            case 2:
                return 1;
            case 13:
                showTransResult(1, 0);
                return 1;
            case 14:
                showTransResult(2, 0);
                return 1;
            // Returns -1 after telling the worker to try chip reads on later passes, and the
            // session stays open.
            case -14:
                if (treadMag != null)
                    treadMag.setIccCan(true);
                return -1;
            // Any other code is shown through showTransResult, which reports an error and stops
            // the session.
            default:
                showTransResult(emvReturn.getTransRet(), emvReturn.getResult());
                return 1;
        }
        return 1;
    }

    /**
     * Only type 1 closes the kernel with an accept result; any other value, such as the 0 from
     * backOnError or the 5 from senPayResult, uses TRAN_OTHER. Setting the field to null makes
     * later stop and senPayResult kernel calls skip.
     */
    private void stopEmv(int type) {
        ArqEmvLib.TransRes res = ArqEmvLib.TransRes.TRAN_OTHER;
        int ret = 0;
        if (type == 1) {
            res = ArqEmvLib.TransRes.TRAN_ACCEPT;
        }
        if (null != mArqEmvLib) {
            ret = mArqEmvLib.stopEmv(EmvParam.TransMode.TRAN_MODE_ICC, res);
        }
        mArqEmvLib = null;
        LogUtil.d(TAG, "stopEmv ret = " + ret);
    }

    /**
     * 显示交易结果
     */
    private void showTransResult(int trans_ret, int result) {
        // Codes 1 and 13 show an accept without stopping. Codes 2 and 14 report the given result
        // with a reject message. Anything else is mapped through Constants.ErrorCode and reported
        // as -10001.
        switch (trans_ret) {
            case 1:
            case 13:
                mposMain.transBeginShow(transType, 0, "交易接受 \n", readCardNo);
                break;
            case 14:
            case 2:
                backOnError(result, "交易拒绝 \n");
                break;
            default:
                backOnError(result);
                break;
        }
    }

    private int[] packetTag() {
        return new int[]{0x9F26, 0x9F27, 0x9F10, 0x9F37, 0x9F36, 0x95, 0x9A, 0x9C, 0x9F02, 0x5F2A, 0x82, 0x9F1A, 0x9F03, 0x9F33, 0x9F34, 0x9F35, 0x9F1E, 0x84, 0x9F09, 0x9F41};
    }

    public int stopFlogCard(boolean isActive) {
        // The flag is cleared on every path except the -1 return. The read loop therefore
        // stops after its current step unless the cancel is refused.
        if (!isActive || canCancel) {
            flag = false;
        }

        listener.backStatus(YLFlotCardListener.MAG_READ_TYPE);
        LogUtil.d("stopFlogCard", "stopFlogCard.......");
        // A user cancel (isActive true) that is accepted drops the worker reference and returns 1,
        // and a refused one returns -1. An internal stop also sets canCancel back to true and
        // returns 0.
        if (isActive) {
            if (canCancel) {//可以取消
                this.selfStopFlot = true;
                this.cash = 0;
                treadMag = null;
            } else {//保持等待
                return -1;
            }
        } else {
            this.cash = 0;
            treadMag = null;
            canCancel = true;
            return 0;
        }
        return 1;
    }

    /**
     * Messages go to the screen and the listener only while flag is set, so a second error after
     * the session has stopped is only logged. Both the session and the kernel are stopped on every
     * call.
     */
    private void backOnError(int ret, String... remark) {
        LogUtil.d("backOnError...", "backOnError...." + ret + Arrays.toString(remark));
        if (flag) {
            if (remark != null && remark.length > 0) {
                mposMain.transBeginShow(transType, 0, remark[0], readCardNo);
                listener.onError(ret, remark[0]);
            } else {
                String msg = Constants.ErrorCode.getErrorDesc(ret);
                listener.onError(-10001, msg);
                mposMain.transBeginShow(transType, 0, msg, readCardNo);
            }
        }
        stopFlogCard(false);
        stopEmv(0);
    }

    /**
     * Waits 6 s for a key. Only key value 0x1b cancels, and any other key or a timeout goes on to
     * PIN entry.
     */
    private void desMagcData(String cardNo, byte[] expdateByte, byte[] track2_data, byte[] track3_data) {
        byte[] data = new byte[1];
        int tmp = mArqKey.getKey(data, 6000);
        if (tmp == 0 && data[0] == 0x1b) {
            backOnError(-10001, "用户取消交易...");
            return;
        }
        listener.backStatus(YLFlotCardListener.ICC_READ_TYPE);
        String expdate = TOOL.processExpDate(expdateByte);
        startInputPin(cardNo, expdate, track2_data, track3_data);
    }

    /**
     * Asks for a PIN of at most 8 digits, bound to the card number, with a 40 s timeout. A
     * negative result ends the session as an error.
     */
    private void startInputPin(String cardNo, String expdate, byte[] track2_data, byte[] track3_data) {
        ArqInput mArqInput = new ArqInput(mposMain.context, MposMain.mArqService);
        PinInput_II pi = new PinInput_II();
        pi.setLimitLen((byte) 8);
        pi.setPan(cardNo);
        pi.setType(1);
        pi.setTimeOutS(40);
        pi.setX(50);
        pi.setY(45);
        mposMain.transBeginShow(transType, cash, "密码:", false);
        byte[] pin = new byte[8];
        int ret = mArqInput.pinInput(pi, pin);
        if (ret >= 0) {
            mposMain.transBeginShow(transType, 0, "交易组装报文结束.....", false);
            // The 8 PIN bytes become 16 hex characters. Track 2 is turned into text from its bytes
            // as they are, while track 3, when present, is hex-encoded.
            String pinStr = TOOL.hexByte2HexStr(pin, 0, 8);
            String track2tmp = new String(track2_data);
            String track3Tmp = null;
            if (track3_data != null) {
                track3Tmp = TOOL.hexByte2HexStr(track3_data);
            }
            listener.onFlotFinish(YLFlotCardListener.MAG_READ_TYPE, cardNo, pinStr, null, expdate, track2tmp, track3Tmp, null, transType, cash);
            stopFlogCard(false);
        } else {
            backOnError(ret, "加密密码错误" + ret);
        }
    }

    /**
     * Completes a chip read: the PIN block, expiry date and chip data go to the listener as hex
     * text. The session then stops, but the kernel stays open for senPayResult.
     */
    private void desIccData(String track2tmp, String iccData, String cardNo, byte[] panSer, byte[] expdateByte) {
        String pinStr = TOOL.hexByte2HexStr(pinData);
        String expdate = TOOL.hexByte2HexStr(expdateByte);
        String panSerStr = cratePanSer(panSer);
        mposMain.transBeginShow(transType, 0, "交易组装报文完成.....", false);
        listener.onFlotFinish(YLFlotCardListener.ICC_READ_TYPE, cardNo, pinStr, panSerStr, expdate, track2tmp, null, iccData, transType, cash);
        stopFlogCard(false);
    }

    /**
     * Appends bytes as decimal numbers, not hex. For example, {1} gives "001", {0, 1} gives "001",
     * and a longer array gives only its first byte.
     */
    static String cratePanSer(byte[] panSer) {
        StringBuffer buffer = new StringBuffer();
        if (panSer.length == 1) {
            buffer.append("00").append(panSer[0]);
        } else if (panSer.length == 2) {
            buffer.append("0").append(panSer[0]).append(panSer[1]);
        } else
            buffer.append(panSer[0]);
        System.out.println(buffer.toString());
        return buffer.toString();
    }

    /**
     * Called after the host replies. The kernel gets the response code "00" with an accepted
     * result on success, or "09" with a failed result otherwise. Field 55 is passed only when it
     * is non-empty.
     */
    public void senPayResult(boolean succ, String msg, byte[] field55) {
        mposMain.transBeginShow(transType, 0, msg, false);
        if (null != mArqEmvLib) {
            byte[] filed = field55 == null ? new byte[]{} : field55;
            EmvParam.TransOnlineResult onlineRet = EmvParam.TransOnlineResult.EMV_TRANS_ONLINEFAIL;
            byte[] sw_exch;
            if (succ) {
                sw_exch = new byte[]{'0', '0'};
                onlineRet = EmvParam.TransOnlineResult.EMV_TRANS_ONLINESUCC_ACCEPT;
            } else {
                sw_exch = new byte[]{'0', '9'};
            }
            EmvParam param = new EmvParam();
            param.setAuthRespCode(sw_exch, 0);
            param.setTransOnlineResult(onlineRet);
            if (filed.length > 0)//IC 卡
                param.setRecvField55(filed, 0, filed.length);
            // The result is delivered by a second startEmv call on the still-open kernel, which is
            // then closed as accepted or as TRAN_OTHER.
            mArqEmvLib.startEmv(param, mEmvReturn); // 给 IC 卡发消息
            if (succ) {
                stopEmv(1);
            } else {
                stopEmv(0x05);
            }
        }
        // Waits up to 5 s for any key, then returns to the main view whether or not a key was
        // pressed.
        byte[] data = new byte[1];
        int tmp = mArqKey.getKey(data, 5000);
        if (tmp == 0) {
            mposMain.showMainView();
        } else {
            mposMain.showMainView();
        }
    }

    public boolean flogCardStatus() {
        return flag;
    }

    /**
     * The worker runs one session. Each pass of its loop tries the stripe reader and then, once
     * chip mode is on or the stripe read timed out, the chip reader.
     */
    private class ThreadMag extends Thread {
        boolean iccTrans;
        boolean showAlertIcc = false;

        public ThreadMag(boolean iccTrans) {
            this.iccTrans = iccTrans;
        }

        /**
         * Called from retEmvDeal on the kernel thread path to switch later passes into chip reads.
         */
        public void setIccCan(boolean iccCan) {
            this.iccTrans = iccCan;
        }

        @Override
        public void run() {
            mposMain.transBeginShow(transType, cash, " 请刷卡或插入IC卡", readCardNo);
            listener.backStatus(0);
            do {
                if (!flag) {
                    break;
                }
                LogUtil.d(TAG, "start mArqMagc.magcRead");
                try {
                    // The chip prompt is shown at most once per session.
                    if (iccTrans && !showAlertIcc) {
                        showAlertIcc = true;
                        mposMain.transBeginShow(transType, cash, " 请插入IC卡", readCardNo);
                    }
                    int result = -1;
                    result = processMagcFlot();
                    // A 0 means the stripe card asked for chip use. The user must confirm with a
                    // key press before every later pass reads the chip.
                    if (result == 0) {
                        boolean downResult = processDownTrans();
                        if (!downResult) {
                            break;
                        } else {
                            iccTrans = true;
                            showAlertIcc = true;
                            mposMain.transBeginShow(transType, cash, " 请插入IC卡", readCardNo);
                        }
                    }

                    if (result == -9 || iccTrans) {
                        result = processIccFlot(transType, cash);
                    }
                    LogUtil.d("ThreadMag.....", "result....." + result + flag);
                } catch (Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                        backOnError(-10005, "交易未知错误" + e.getMessage());
                    }
                    flag = false;
                }
            } while (flag);

            // Runs only after a cancel that stopFlogCard accepted, and resets the mark so the next
            // session starts clean.
            if (selfStopFlot) {
                mposMain.transBeginShow(transType, 0, "用户取消刷卡", readCardNo);
                selfStopFlot = false;
                listener.onBackCancelFlot();
            }
            listener.backStatus(YLFlotCardListener.MAG_READ_TYPE);
        }
    }

    public interface YLFlotCardListener {
        /**
         * These two values mark the read type in onFlotFinish and are also sent through
         * backStatus. The worker sends 0 when it starts waiting for a card.
         */
        int ICC_READ_TYPE = 1;
        int MAG_READ_TYPE = 2;

        void onFlotFinish(int type, String cardNo, String pinStr, String serial, String expdate, String track2tmp, String track3, String iccData, EmvParam.TransType transType, double cost);

        void backCandNo(String cardNo);

        void onBackCancelFlot();

        void onError(int errorCode, String remark);

        void backStatus(int type);
    }
}
