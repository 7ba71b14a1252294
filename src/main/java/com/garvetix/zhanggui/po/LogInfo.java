/*
 * Describes one card transaction record, turns it into JSON request bodies, and keeps the parsed
 * reply. Callers fill the public fields, directly or through a constructor, and set type and
 * base64Image. They then call getPostData or toImageJSONObject for the image body, or toJSONObject
 * for the transaction body; each call builds a new JSONObject from the current fields. A reply
 * passed to setResponseData is parsed into an inner SignatureResponseData, read back through
 * getResponseData. debugLogInfo and toString print the core fields for logging.
 */
package com.garvetix.zhanggui.po;

import android.util.Log;

import com.garvetix.zhanggui.utils.SystemUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯数据
 */
public class LogInfo implements Serializable {

    /**
     * Log tag shared by debugLogInfo and the reply parser in SignatureResponseData.
     */
    private static final String TAG = "LOGINFO";

    /**
     * TRANSCODE value that toJSONObject sends; toImageJSONObject sends SIGNATURE_POST_TRANSCODE
     * instead.
     */
    private static final String SIGNATURE_POST_TRANSCODE_DEAL = "SYS004";

    private static final String SIGNATURE_POST_TRANSCODE = "SYS003";

    /**
     * Selects which transaction fields toImageJSONObject adds, so it must be set before that body
     * is built.
     */
    private String type;


    /**
     * Each constant's value spells the name of the matching public field below; for example,
     * SIGE_TOKEN is "sign_token".
     */
    public static final String ID = "_id";
    public static final String TRANSDATE = "transdate";
    public static final String TRANSTIME = "transtime";
    public static final String TRACENO = "traceno";
    public static final String BATCHNO = "batchno";
    public static final String TERMSN = "termsn";
    public static final String TERMID = "termid";
    public static final String MERCHID = "merchid";
    public static final String PHONENO = "phoneno";
    public static final String TRANSTYPE = "transtype";
    public static final String AMOUNT = "amount";
    public static final String ACCOUNT1 = "account1";
    public static final String ACCOUNT2 = "account2";
    public static final String OLDREFNO = "oldrefno";
    public static final String OLDTRACENO = "oldtraceno";
    public static final String OLDBATCHNO = "oldbatchno";
    public static final String HOSTDATE = "hostdate";
    public static final String HOSTTIME = "hosttime";
    public static final String REFNO = "refno";
    public static final String AUTHNO = "authno";
    public static final String RETCODE = "retcode";
    public static final String STATUS = "status";
    public static final String REFLAG = "reflag";
    public static final String SIGE_TOKEN = "sign_token";
    public static final String REMARK = "remark";
    public static final String ICPARAM = "icParam";
    public static final String CARDSER = "cardSer";
    public static final String EXPIRYDATE = "expiryDate";

    public String _id;
    public String transdate;
    public String transtime;
    public String traceno;
    public String batchno;
    public String termsn;
    public String termid;
    public String merchid;
    public String phoneno;
    public String transtype;
    /**
     * amount is the only int field. Both JSON bodies send it as its decimal text passed through
     * SystemUtil.fomartAmount, so 1500 is handed over as "1500".
     */
    public int amount;
    public String account1;
    public String account2;
    public String oldrefno;
    public String oldtraceno;
    public String oldbatchno;
    public String hostdate;
    public String hosttime;
    public String refno;
    public String authno;
    public String retcode;
    public String status;
    public String reflag;
    public String sign_token;
    public String remark;
    public String icParam;
    public String cardSer;
    public String expiryDate;

    public String tInOrg = null;
    public String tIssNo = null;

    /**
     * Filled only by setResponseData and null until a server reply has been parsed. It is not
     * serialized, so a deserialized copy has no response.
     */
    private transient SignatureResponseData signatureResponseData;

    /**
     * Prints the core fields only; icParam, cardSer, expiryDate, tInOrg, tIssNo, type and the
     * image are left out.
     */
    @Override
    public String toString() {
        return "LogInfo [_id=" + _id + ", transdate=" + transdate
                + ", transtime=" + transtime + ", traceno=" + traceno
                + ", batchno=" + batchno + ", termsn=" + termsn + ", termid="
                + termid + ", merchid=" + merchid + ", phoneno=" + phoneno
                + ", transtype=" + transtype + ", amount=" + amount
                + ", account1=" + account1 + ", account2=" + account2
                + ", oldrefno=" + oldrefno + ", oldtraceno=" + oldtraceno
                + ", oldbatchno=" + oldbatchno + ", hostdate=" + hostdate
                + ", hosttime=" + hosttime + ", refno=" + refno + ", authno="
                + authno + ", retcode=" + retcode + ", status=" + status
                + ", reflag=" + reflag + ", sign_token=" + sign_token
                + ", remark=" + remark + "]";
    }

    public LogInfo() {
        super();
    }

    /**
     * Fills only identity and time fields; amount stays 0 and the rest stay null until set.
     */
    public LogInfo(String phoneno, String termsn, String merchid, String termid, String transdate, String transtime) {
        this.phoneno = phoneno;
        this.termsn = termsn;
        this.merchid = merchid;
        this.termid = termid;
        this.transdate = transdate;
        this.transtime = transtime;
    }

    public LogInfo(String ophoneNum, String termsn, String merchid,
                   String termid, String account, String traceno,
                   String amount, String batchno, String refNo) {
        super();
        this.phoneno = ophoneNum;
        this.termsn = termsn;
        this.merchid = merchid;
        this.termid = termid;
        this.account1 = account;
        this.traceno = traceno;
        // Integer.valueOf parses the amount text, so "1500" gives 1500. A null, "" or "15.00"
        // throws NumberFormatException, and no LogInfo is created.
        this.amount = Integer.valueOf(amount);
        this.batchno = batchno;
        this.refno = refNo;
    }

    /**
     * Writes each core field at info level under TAG, with the account numbers and sign_token
     * masked. The opening and closing lines carry _id so
     * that one record's dump can be picked out of the log.
     */
    public void debugLogInfo() {
        Log.i(TAG, "=============<debug:" + _id + ">================");
        Log.i(TAG, "transdate:" + transdate);
        Log.i(TAG, "transtime:" + transtime);
        Log.i(TAG, "traceno:" + traceno);
        Log.i(TAG, "batchno:" + batchno);
        Log.i(TAG, "termsn:" + termsn);
        Log.i(TAG, "termid:" + termid);
        Log.i(TAG, "merchid:" + merchid);
        Log.i(TAG, "phoneno:" + phoneno);
        Log.i(TAG, "transtype:" + transtype);
        Log.i(TAG, "amount:" + amount);
        Log.i(TAG, "account1:" + maskForLog(account1));
        Log.i(TAG, "account2:" + maskForLog(account2));
        Log.i(TAG, "oldrefno:" + oldrefno);
        Log.i(TAG, "oldtraceno:" + oldtraceno);
        Log.i(TAG, "oldbatchno:" + oldbatchno);
        Log.i(TAG, "hostdate:" + hostdate);
        Log.i(TAG, "hosttime:" + hosttime);
        Log.i(TAG, "refno:" + refno);
        Log.i(TAG, "authno:" + authno);
        Log.i(TAG, "retcode:" + retcode);
        Log.i(TAG, "status:" + status);
        Log.i(TAG, "reflag:" + reflag);
        Log.i(TAG, "sign_token:" + maskForLog(sign_token));
        Log.i(TAG, "remark:" + remark);
        Log.i(TAG, "=============<" + _id + ">================");
    }

    /**
     * Any non-null value, even an empty string, becomes four asterisks, so neither its content nor
     * its length reaches the log. null prints as "null", so a missing value still shows.
     */
    private static String maskForLog(String value) {
        return value == null ? "null" : "****";
    }

    /**
     * Builds the transaction body from hostdate and hosttime. JSONObject.put removes the key when
     * the value is null, so unset fields are absent from the body rather than sent as null.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("TRANSCODE", traceno);
            jsonObject.put("MOBILENO", phoneno);
            jsonObject.put("TERMSN", termsn);
            jsonObject.put("MERCHID", merchid);
            jsonObject.put("TERMID", termid);
            jsonObject.put("TRANSCODE", SIGNATURE_POST_TRANSCODE_DEAL);
            jsonObject.put("ACCOUNT", account1);
            jsonObject.put("TRACENO", traceno);
            jsonObject.put("AMOUNT", SystemUtil.fomartAmount(String.valueOf(amount)));
            jsonObject.put("BATCHNO", batchno);
            jsonObject.put("REFNO", refno);
            jsonObject.put("HOSTDATE", hostdate);
            jsonObject.put("HOSTTIME", hosttime);
            jsonObject.put("STATUS", status);
            jsonObject.put("TRANSTYPE", transtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //获取上传参数
    public JSONObject getPostData() {
        // Returns a fresh image body on each call, so field changes made after one call show up in
        // the next.
        return toImageJSONObject();
    }

    //设置服务器反馈参数
    public void setResponseData(JSONObject jsonObject) {
        // Replaces any earlier reply. A null argument makes parseJSONObject call getString on
        // null, and the resulting NullPointerException is not caught by its JSONException handler.
        signatureResponseData = new SignatureResponseData(jsonObject);
    }

    public SignatureResponseData getResponseData() {
        return signatureResponseData;
    }

    /**
     * Builds the image body. Unlike toJSONObject, HOSTDATE and HOSTTIME here come from transdate
     * and transtime.
     */
    public JSONObject toImageJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("TRANSCODE", SIGNATURE_POST_TRANSCODE);
            jsonObject.put("MOBILENO", phoneno);
            jsonObject.put("TERMSN", termsn);
            jsonObject.put("MERCHID", merchid);
            jsonObject.put("TERMID", termid);
            jsonObject.put("TYPE", getType());
            // The image is sent exactly as the caller set it, with no encoding here. A null image
            // leaves IMAGE out of the body.
            jsonObject.put("IMAGE", getBase64Image());
            jsonObject.put("HOSTDATE", transdate);
            jsonObject.put("HOSTTIME", transtime);
            jsonObject.put("STATUS", status);
            jsonObject.put("TRANSTYPE", transtype);

            // Type "3" adds the account, trace, amount, batch and reference fields, type "2" sends
            // those keys with empty strings, and any other type omits them. A null type throws
            // NullPointerException here, which escapes the JSONException catch.
            if (getType().equals("3")) {
                jsonObject.put("ACCOUNT", account1);
                jsonObject.put("TRACENO", traceno);
                jsonObject.put("AMOUNT", SystemUtil.fomartAmount(""+amount));
                jsonObject.put("BATCHNO", batchno);
                jsonObject.put("REFNO", refno);
            } else if(getType().equals("2")){
                jsonObject.put("ACCOUNT", "");
                jsonObject.put("TRACENO", "");
                jsonObject.put("AMOUNT", "");
                jsonObject.put("BATCHNO", "");
                jsonObject.put("REFNO", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Holds the text that toImageJSONObject sends under IMAGE. Unlike signatureResponseData, it is
     * part of the serialized state.
     */
    private String base64Image;

    public String getBase64Image() {
        return base64Image;
    }

    public void setBase64Image(String base64Image) {
        this.base64Image = base64Image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the LogInfo that created it
     * and uses its TAG.
     */
    public class SignatureResponseData {
        public String RETCODE;
        public String RETMSG;

        public SignatureResponseData(JSONObject jsonObject) {
            parseJSONObject(jsonObject);
        }

        /**
         * getString throws JSONException when a key is missing. A reply without RETCODE leaves
         * both fields null; one without RETMSG keeps RETCODE but leaves RETMSG null. In both cases
         * the log lines are skipped.
         */
        private void parseJSONObject(JSONObject jsonObject) {
            try {
                RETCODE = jsonObject.getString("RETCODE");
                RETMSG = jsonObject.getString("RETMSG");
                Log.v(TAG, "----------response data----------");
                Log.v(TAG, "RETCODE: " + RETCODE);
                Log.v(TAG, "RETMSG: " + RETMSG);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
