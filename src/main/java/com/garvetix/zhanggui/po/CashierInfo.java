/*
 * Carries the data of one payment transaction and its host reply as a serializable bean. Each of
 * its 31 fields is a String with a plain getter and setter, and no method checks, converts or
 * relates the values. An instance is filled field by field through the setters and read back the
 * same way. So the format of every value (amounts, rates, dates, flags, the hex host message) is
 * fixed only by the code that sets it, and an unset field stays null.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

public class CashierInfo implements Serializable {

    /**
     * Fixed stream version id. Keeping it unchanged lets instances serialized before a field
     * change still be read, while changing it makes reading older streams fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4535197842368304797L;

    /**
     * status, msg, success and tradeStatus are independent String fields. Setting one never
     * updates another, so a caller that reports an outcome has to keep them consistent itself.
     */
    private String status;
    private String msg;
    private String logonId;
    private String webOrderId;
    private String orderNumber;
    private String appId;
    private String weChatOrderNo;
    private String alipayOrderNo;
    private String inTradeOrderNo;
    /**
     * Rates are kept as text, so no rounding happens here. Parse them before arithmetic, for
     * example with new BigDecimal(fee), since a double would hold a rate like 0.55 only as a
     * binary approximation.
     */
    private String fee;// 标准费率 example:0.68
    private String percentage; // 特殊费率 example:0.55
    private String resno;
    private String name;
    /**
     * The underscore names carry into the accessors (getSystem_seq_id, getBatch_id,
     * getTerm_seq_id), so bean tools that derive property names from getters see system_seq_id
     * rather than a camel-case name.
     */
    private String system_seq_id;
    private String batch_id;
    private String time;
    private String date;
    private String cleardate;

    private String ydPayPosId;
    private String responseCode;
    private String responseComment;
    private String tradeName;

    private  String adate;
    /**
     * An amount held as a String with no fixed unit or scale in this class. Whatever the setter
     * receives, including null or an empty string, is returned unchanged.
     */
    private String czMoney;
    private String tradeStatus;
    private String success;

    private String remark;
    private String term_seq_id;
    private String recordId;// 撤销交易要使用的流水号
    /**
     * The flag is text, so compare it with "1", "2" or "3" as strings. equals(1) would always be
     * false, because an Integer never equals a String.
     */
    private String transMoneyFlag;// 交易标志，1是刷卡(芯片，磁条，pass） 2是ic卡入账，3是扫码入账
    /**
     * As hex text each byte takes two characters, so a 40-byte reply is stored as an 80-character
     * string. Decode it back to bytes before reading any message fields.
     */
    private String j8583;// 主机应答的8583报文（十六进制）

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getLogonId() {
        return logonId;
    }

    public void setLogonId(String logonId) {
        this.logonId = logonId;
    }

    public String getInTradeOrderNo() {
        return inTradeOrderNo;
    }

    public void setInTradeOrderNo(String inTradeOrderNo) {
        this.inTradeOrderNo = inTradeOrderNo;
    }

    public String getYdPayPosId() {
        return ydPayPosId;
    }

    public void setYdPayPosId(String ydPayPosId) {
        this.ydPayPosId = ydPayPosId;
    }

    public String getAlipayOrderNo() {
        return alipayOrderNo;
    }

    public void setAlipayOrderNo(String alipayOrderNo) {
        this.alipayOrderNo = alipayOrderNo;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseComment() {
        return responseComment;
    }

    public void setResponseComment(String responseComment) {
        this.responseComment = responseComment;
    }

    public String getTradeName() {
        return tradeName;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public String getAdate() {
        return adate;
    }

    public void setAdate(String adate) {
        this.adate = adate;
    }

    public String getCzMoney() {
        return czMoney;
    }

    public void setCzMoney(String czMoney) {
        this.czMoney = czMoney;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getResno() {
        return resno;
    }

    public void setResno(String resno) {
        this.resno = resno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSystem_seq_id() {
        return system_seq_id;
    }

    public void setSystem_seq_id(String system_seq_id) {
        this.system_seq_id = system_seq_id;
    }

    public String getTerm_seq_id() {
        return term_seq_id;
    }

    public void setTerm_seq_id(String term_seq_id) {
        this.term_seq_id = term_seq_id;
    }

    public String getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCleardate() {
        return cleardate;
    }

    public void setCleardate(String cleardate) {
        this.cleardate = cleardate;
    }

    public String getWebOrderId() {
        return webOrderId;
    }

    public void setWebOrderId(String webOrderId) {
        this.webOrderId = webOrderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getWeChatOrderNo() {
        return weChatOrderNo;
    }

    public void setWeChatOrderNo(String weChatOrderNo) {
        this.weChatOrderNo = weChatOrderNo;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getTransMoneyFlag() {
        return transMoneyFlag;
    }

    public void setTransMoneyFlag(String transMoneyFlag) {
        this.transMoneyFlag = transMoneyFlag;
    }

    public String getJ8583() {
        return j8583;
    }

    public void setJ8583(String j8583) {
        this.j8583 = j8583;
    }
}
