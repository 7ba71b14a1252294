package com.garvetix.zhanggui.po;

import java.io.Serializable;

public class UnionPayInfo implements Serializable
{
    /**
     * Fixed serial version. Changing it breaks deserialization of previously written instances.
     */
    private static final long serialVersionUID = -7695043619304040738L;
    
    private String status;
    
    private String msg;

    private String qrCode;
    
    /**
     * Starts as "96", paired with the comment "失败" (failure) below, so an instance returned before
     * either is set reads as failed. A success path must overwrite both.
     */
    private String responseCode = "96";
    
    /**
     * Set alongside responseCode. Updating only one of them leaves a code and comment that
     * disagree.
     */
    private String responseComment = "失败";
    
    private String inTradeOrderNo; 
    
    private String webOrderId;
    
    private String unionOrderNo;
    
    /**
     * The field name starts with a capital letter while the accessors use ydPayPosId. Field-based
     * serializers see YdPayPosId, and getter-based ones see ydPayPosId.
     */
    private String YdPayPosId;
    
    private String mobile;
    
    private String unionMerCode;
    
    private String unionTermCode;
    
    /**
     * @return Returns the qrCode.
     */
    public String getQrCode()
    {
        return qrCode;
    }

    /**
     * @param qrCode The qrCode to set.
     */
    public void setQrCode(String qrCode)
    {
        this.qrCode = qrCode;
    }

    /**
     * @return Returns the status.
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * @param status The status to set.
     */
    public void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * @return Returns the msg.
     */
    public String getMsg()
    {
        return msg;
    }

    /**
     * @param msg The msg to set.
     */
    public void setMsg(String msg)
    {
        this.msg = msg;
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
     * @return Returns the unionOrderNo.
     */
    public String getUnionOrderNo()
    {
        return unionOrderNo;
    }

    /**
     * @param unionOrderNo The unionOrderNo to set.
     */
    public void setUnionOrderNo(String unionOrderNo)
    {
        this.unionOrderNo = unionOrderNo;
    }

    /**
     * @return Returns the ydPayPosId.
     */
    public String getYdPayPosId()
    {
        return YdPayPosId;
    }

    /**
     * @param ydPayPosId The ydPayPosId to set.
     */
    public void setYdPayPosId(String ydPayPosId)
    {
        // No "this." is needed because the parameter differs in case from the field. Renaming the
        // parameter to YdPayPosId would turn this into a self-assignment, and the field would stay
        // unset.
        YdPayPosId = ydPayPosId;
    }

    /**
     * @return Returns the mobile.
     */
    public String getMobile()
    {
        return mobile;
    }

    /**
     * @param mobile The mobile to set.
     */
    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    /**
     * @return Returns the unionMerCode.
     */
    public String getUnionMerCode()
    {
        return unionMerCode;
    }

    /**
     * @param unionMerCode The unionMerCode to set.
     */
    public void setUnionMerCode(String unionMerCode)
    {
        this.unionMerCode = unionMerCode;
    }

    /**
     * @return Returns the unionTermCode.
     */
    public String getUnionTermCode()
    {
        return unionTermCode;
    }

    /**
     * @param unionTermCode The unionTermCode to set.
     */
    public void setUnionTermCode(String unionTermCode)
    {
        this.unionTermCode = unionTermCode;
    }
    
    
}
