package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * Holds a transaction number, a response code and comment, and coupon information, all as text.
 * Every field starts null, and couponInfo is stored without parsing.
 */
public class UnionMarket implements Serializable
{
    /**
     * Fixed serial version. Changing it breaks deserialization of previously written instances.
     */
    private static final long serialVersionUID = -3904908554118300189L;

    private String txnNo;
    
    private String responseCode; 
    
    private String responseComment; 
    
    private String couponInfo;

    /**
     * @return Returns the txnNo.
     */
    public String getTxnNo()
    {
        return txnNo;
    }

    /**
     * @param txnNo The txnNo to set.
     */
    public void setTxnNo(String txnNo)
    {
        this.txnNo = txnNo;
    }

    /**
     * @return Returns the responseCode.
     */
    public String getResponseCode()
    {
        return responseCode;
    }

    /**
     * @param responseCode The responseCode to set.
     */
    public void setResponseCode(String responseCode)
    {
        this.responseCode = responseCode;
    }

    /**
     * @return Returns the responseComment.
     */
    public String getResponseComment()
    {
        return responseComment;
    }

    /**
     * @param responseComment The responseComment to set.
     */
    public void setResponseComment(String responseComment)
    {
        this.responseComment = responseComment;
    }

    /**
     * @return Returns the couponInfo.
     */
    public String getCouponInfo()
    {
        return couponInfo;
    }

    /**
     * @param couponInfo The couponInfo to set.
     */
    public void setCouponInfo(String couponInfo)
    {
        this.couponInfo = couponInfo;
    }
    
    
}
