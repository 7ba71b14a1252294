/*
 * Holds one card BIN row with 25 fields: issuer and card names, ATM and POS flags, lower and upper
 * bounds for track data, main account and card number positions, an account type and a flag. A row
 * is built either with the 25-argument constructor or with the no-argument one followed by
 * setters. Every getter returns the stored value unchanged. Apart from id, which is an Integer,
 * every value is kept as a String, so range checks, number parsing and the pairing of each _lower
 * field with its _upper field are left to callers.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * 上传银行卡bin信息
 *
 */
public class ExcelCardBinInfo implements Serializable {
    /**
     * 对象序列化号
     */
    private static final long serialVersionUID = 508403420552885343L;

    /**
     * id is the only non-String field. As an Integer it can be null, and unboxing a null id to int
     * throws NullPointerException.
     */
    private Integer id;

    private String bankName;// 发卡行
    private String cardName;// 卡名称
    private String atm;// ATM转出标志
    private String pos;// POS转出标志

    /**
     * Each _lower and _upper pair is two independent Strings, and the class does not check that
     * lower is at most upper. Compare them as numbers: as strings "10" sorts before "9", so a
     * String compare would place a bound of 10 below a bound of 9.
     */
    private String track_lower;// 二磁道起始码
    private String track_upper;// 二磁道结束码
    private String trackStartClass_lower;// 二磁道起始类
    private String trackStartClass_upper;// 二磁道结束类
    private String trackLength_lower;// 二磁道长度下限
    private String trackLength_upper;// 二磁道长度上限

    private String hostStartClass_lower;// 主帐号起始类下限
    private String hostStartClass_upper;// 主帐号起始类上限
    /**
     * Single lengths such as hostLength and cardLength are text too. Integer.parseInt throws
     * NumberFormatException on an empty or non-numeric value, so expect that when converting them.
     */
    private String hostLength;// 主帐号长度
    private String hostUsername;// 主帐号用户名
    private String hostReadTrack_lower;// 计算主帐号读取位置下限
    private String hostReadTrack_upper;// 计算主帐号读取位置上限

    private String cardStartClass_lower;// 卡号起始类下限
    private String cardStartClass_upper;// 卡号起始类上限
    private String cardLength;// 卡号长度
    private String cardNumber;// 卡号
    private String cardReadTrack_lower;// 计算卡号读取位置下限
    private String cardReadTrack_upper;// 计算卡号读取位置上限

    /**
     * type is text, so compare it with equals; == on Strings compares references, not contents.
     */
    private String type;// 账号标识
    private String periodChange;// 无密改有密

    /**
     * Leaves every field null, for code that creates an empty row and fills it through the
     * setters.
     */
    public ExcelCardBinInfo() {
    }

    /**
     * Takes the 25 values in the same order as the field declarations. Because 24 of them are
     * Strings, swapping two neighbours, for example track_lower and track_upper, still compiles
     * and silently stores the bounds reversed, so keep call sites in this exact order.
     */
    public ExcelCardBinInfo(Integer id, String bankName, String cardName, String atm, String pos, String track_lower,
                            String track_upper, String trackStartClass_lower, String trackStartClass_upper,
                            String trackLength_lower, String trackLength_upper, String hostStartClass_lower,
                            String hostStartClass_upper, String hostLength, String hostUsername, String hostReadTrack_lower,
                            String hostReadTrack_upper, String cardStartClass_lower, String cardStartClass_upper,
                            String cardLength, String cardNumber, String cardReadTrack_lower, String cardReadTrack_upper,
                            String type, String periodChange) {
        // Only the Object constructor runs; the assignments below copy each argument into the
        // field of the same name.
        super();
        this.id = id;
        this.bankName = bankName;
        this.cardName = cardName;
        this.atm = atm;
        this.pos = pos;
        this.track_lower = track_lower;
        this.track_upper = track_upper;
        this.trackStartClass_lower = trackStartClass_lower;
        this.trackStartClass_upper = trackStartClass_upper;
        this.trackLength_lower = trackLength_lower;
        this.trackLength_upper = trackLength_upper;
        this.hostStartClass_lower = hostStartClass_lower;
        this.hostStartClass_upper = hostStartClass_upper;
        this.hostLength = hostLength;
        this.hostUsername = hostUsername;
        this.hostReadTrack_lower = hostReadTrack_lower;
        this.hostReadTrack_upper = hostReadTrack_upper;
        this.cardStartClass_lower = cardStartClass_lower;
        this.cardStartClass_upper = cardStartClass_upper;
        this.cardLength = cardLength;
        this.cardNumber = cardNumber;
        this.cardReadTrack_lower = cardReadTrack_lower;
        this.cardReadTrack_upper = cardReadTrack_upper;
        this.type = type;
        this.periodChange = periodChange;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getAtm() {
        return atm;
    }

    public void setAtm(String atm) {
        this.atm = atm;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    /**
     * Accessors keep the field's underscore, so bean tools derive the property name track_lower
     * from getTrack_lower. Renaming a field means renaming its getter and setter too, to keep the
     * property names aligned.
     */
    public String getTrack_lower() {
        return track_lower;
    }

    public void setTrack_lower(String track_lower) {
        this.track_lower = track_lower;
    }

    public String getTrack_upper() {
        return track_upper;
    }

    public void setTrack_upper(String track_upper) {
        this.track_upper = track_upper;
    }

    public String getTrackStartClass_lower() {
        return trackStartClass_lower;
    }

    public void setTrackStartClass_lower(String trackStartClass_lower) {
        this.trackStartClass_lower = trackStartClass_lower;
    }

    public String getTrackStartClass_upper() {
        return trackStartClass_upper;
    }

    public void setTrackStartClass_upper(String trackStartClass_upper) {
        this.trackStartClass_upper = trackStartClass_upper;
    }

    public String getTrackLength_lower() {
        return trackLength_lower;
    }

    public void setTrackLength_lower(String trackLength_lower) {
        this.trackLength_lower = trackLength_lower;
    }

    public String getTrackLength_upper() {
        return trackLength_upper;
    }

    public void setTrackLength_upper(String trackLength_upper) {
        this.trackLength_upper = trackLength_upper;
    }

    public String getHostStartClass_lower() {
        return hostStartClass_lower;
    }

    public void setHostStartClass_lower(String hostStartClass_lower) {
        this.hostStartClass_lower = hostStartClass_lower;
    }

    public String getHostStartClass_upper() {
        return hostStartClass_upper;
    }

    public void setHostStartClass_upper(String hostStartClass_upper) {
        this.hostStartClass_upper = hostStartClass_upper;
    }

    public String getHostLength() {
        return hostLength;
    }

    public void setHostLength(String hostLength) {
        this.hostLength = hostLength;
    }

    public String getHostUsername() {
        return hostUsername;
    }

    public void setHostUsername(String hostUsername) {
        this.hostUsername = hostUsername;
    }

    public String getHostReadTrack_lower() {
        return hostReadTrack_lower;
    }

    public void setHostReadTrack_lower(String hostReadTrack_lower) {
        this.hostReadTrack_lower = hostReadTrack_lower;
    }

    public String getHostReadTrack_upper() {
        return hostReadTrack_upper;
    }

    public void setHostReadTrack_upper(String hostReadTrack_upper) {
        this.hostReadTrack_upper = hostReadTrack_upper;
    }

    public String getCardStartClass_lower() {
        return cardStartClass_lower;
    }

    public void setCardStartClass_lower(String cardStartClass_lower) {
        this.cardStartClass_lower = cardStartClass_lower;
    }

    public String getCardStartClass_upper() {
        return cardStartClass_upper;
    }

    public void setCardStartClass_upper(String cardStartClass_upper) {
        this.cardStartClass_upper = cardStartClass_upper;
    }

    public String getCardLength() {
        return cardLength;
    }

    public void setCardLength(String cardLength) {
        this.cardLength = cardLength;
    }

    /**
     * cardNumber is stored and returned as given; no masking and no length check against
     * cardLength happens here.
     */
    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardReadTrack_lower() {
        return cardReadTrack_lower;
    }

    public void setCardReadTrack_lower(String cardReadTrack_lower) {
        this.cardReadTrack_lower = cardReadTrack_lower;
    }

    public String getCardReadTrack_upper() {
        return cardReadTrack_upper;
    }

    public void setCardReadTrack_upper(String cardReadTrack_upper) {
        this.cardReadTrack_upper = cardReadTrack_upper;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * periodChange is returned exactly as set, and it stays null after the no-argument constructor
     * until setPeriodChange is called.
     */
    public String getPeriodChange() {
        return periodChange;
    }

    public void setPeriodChange(String periodChange) {
        this.periodChange = periodChange;
    }

}
