/*
 * Holds the strings of one apply result: three identifiers plus two status and message pairs. Code
 * fills it through setters and reads it through getters. Each accessor reads or writes one field
 * directly with no checks, so fields may be set in any order, null is accepted, and any field not
 * set stays null.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

public class UnionPayApply implements Serializable
{
    /**
     * A fixed value stops Java serialization from deriving an ID from the class shape; changing it
     * makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = -1167681216318087731L;

    private String inTradeOrderNo; 
    
    private String webOrderId;
    
    private String qrNo;
    
    /**
     * status and msg are kept apart from responseCode and responseComment; setting one pair never
     * updates the other.
     */
    private String status;
    
    private String msg;
    
    private String responseComment; 
    
    private String responseCode;
    
    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public String getResponseComment()
    {
        return responseComment;
    }

    public void setResponseComment(String responseComment)
    {
        this.responseComment = responseComment;
    }

    public String getResponseCode()
    {
        return responseCode;
    }

    public void setResponseCode(String responseCode)
    {
        this.responseCode = responseCode;
    }

    /**
     * @return Returns the inTradeOrderNo.
     */
    public String getInTradeOrderNo()
    {
        return inTradeOrderNo;
    }

    /**
     * @param inTradeOrderNo The inTradeOrderNo to set.
     */
    public void setInTradeOrderNo(String inTradeOrderNo)
    {
        this.inTradeOrderNo = inTradeOrderNo;
    }

    /**
     * @return Returns the webOrderId.
     */
    public String getWebOrderId()
    {
        return webOrderId;
    }

    /**
     * @param webOrderId The webOrderId to set.
     */
    public void setWebOrderId(String webOrderId)
    {
        this.webOrderId = webOrderId;
    }

    /**
     * @return Returns the qrNo.
     */
    public String getQrNo()
    {
        return qrNo;
    }

    /**
     * @param qrNo The qrNo to set.
     */
    public void setQrNo(String qrNo)
    {
        this.qrNo = qrNo;
    }
    
    
}
