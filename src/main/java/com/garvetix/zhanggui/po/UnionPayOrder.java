package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * All fields start null. Unlike UnionPayInfo, responseCode has no default, so an unset order
 * reports null rather than a failure comment.
 */
public class UnionPayOrder implements Serializable
{
    /**
     * Fixed serial version. Changing it breaks deserialization of previously written instances.
     */
    private static final long serialVersionUID = -6054775645742366942L;

    private String inTradeOrderNo; 
    
    private String webOrderId;
    
    private String unionOrderNo;
    
    private String payeeInfo;
    
    private String responseCode;
    
    private String responseComment; 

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
     * @return Returns the payeeInfo.
     */
    public String getPayeeInfo()
    {
        // Stored as one opaque string, with no structure parsed or checked here.
        return payeeInfo;
    }

    /**
     * @param payeeInfo The payeeInfo to set.
     */
    public void setPayeeInfo(String payeeInfo)
    {
        this.payeeInfo = payeeInfo;
    }

    /**
     * @return Returns the inTradeOrderNo.
     */
    public String getInTradeOrderNo()
    {
        // inTradeOrderNo, webOrderId and unionOrderNo are independent fields. Nothing here checks
        // that they refer to the same order.
        return inTradeOrderNo;
    }

    /**
     * @param inTradeOrderNo The inTradeOrderNo to set.
     */
    public void setInTradeOrderNo(String inTradeOrderNo)
    {
        this.inTradeOrderNo = inTradeOrderNo;
    }
    
}
