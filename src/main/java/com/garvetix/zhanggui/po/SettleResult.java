package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * 结算成功返回的实体bean
 *
 */
public class SettleResult implements Serializable
{
    /**
     * The field initializers run here, so every new instance starts with the placeholder mname and
     * all other fields null. mname is the only field with a non-null default.
     */
    public SettleResult()
    {
        
    }

    /**
     * 商户名称
     */
    private String mname = "示例商户";
    /**
     * 商户号
     */
    private String mid = null;
    /**
     * 终端号
     */
    private String tid = null;
    /**
     * 批次号
     */
    private String pici = null;
    /**
     * 交易时间
     */
    private String datetime = null;
    /**
     * 状态码
     */
    private String status = null;
    /**
     * 入账本金
     */
    private String inCardAmountIn = null;
    /**
     * 入账笔数
     */
    private String inCardCountIn = null;
    /**
     * 出账本金
     */
    private String inCardAmountOut = null;
    /**
     * 出账笔数
     */
    private String inCardCountOut = null;

    /**
     * The transaction time is held as unparsed text. No format is checked here, so whatever the
     * caller sets is returned unchanged.
     */
    public String getDatetime()
    {
        return datetime;
    }

    public void setDatetime(String datetime)
    {
        this.datetime = datetime;
    }    
    
    /**
     * @return Returns the mname.
     */
    public String getMname()
    {
        // Returns the placeholder name until setMname is called. Passing null to setMname replaces
        // it with null.
        return mname;
    }

    /**
     * @param mname The mname to set.
     */
    public void setMname(String mname)
    {
        this.mname = mname;
    }

    /**
     * @return Returns the mid.
     */
    public String getMid()
    {
        return mid;
    }

    /**
     * @param mid The mid to set.
     */
    public void setMid(String mid)
    {
        this.mid = mid;
    }

    /**
     * @return Returns the tid.
     */
    public String getTid()
    {
        return tid;
    }

    /**
     * @param tid The tid to set.
     */
    public void setTid(String tid)
    {
        this.tid = tid;
    }

    /**
     * @return Returns the pici.
     */
    public String getPici()
    {
        return pici;
    }

    /**
     * @param pici The pici to set.
     */
    public void setPici(String pici)
    {
        this.pici = pici;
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
     * @return Returns the inCardAmountIn.
     */
    public String getInCardAmountIn()
    {
        // The amounts and counts for incoming and outgoing entries are all Strings. Callers must
        // parse them before adding up totals, and null means never set.
        return inCardAmountIn;
    }

    /**
     * @param inCardAmountIn The inCardAmountIn to set.
     */
    public void setInCardAmountIn(String inCardAmountIn)
    {
        this.inCardAmountIn = inCardAmountIn;
    }

    /**
     * @return Returns the inCardCountIn.
     */
    public String getInCardCountIn()
    {
        return inCardCountIn;
    }

    /**
     * @param inCardCountIn The inCardCountIn to set.
     */
    public void setInCardCountIn(String inCardCountIn)
    {
        this.inCardCountIn = inCardCountIn;
    }

    /**
     * @return Returns the inCardAmountOut.
     */
    public String getInCardAmountOut()
    {
        return inCardAmountOut;
    }

    /**
     * @param inCardAmountOut The inCardAmountOut to set.
     */
    public void setInCardAmountOut(String inCardAmountOut)
    {
        this.inCardAmountOut = inCardAmountOut;
    }

    /**
     * @return Returns the inCardCountOut.
     */
    public String getInCardCountOut()
    {
        return inCardCountOut;
    }

    /**
     * @param inCardCountOut The inCardCountOut to set.
     */
    public void setInCardCountOut(String inCardCountOut)
    {
        this.inCardCountOut = inCardCountOut;
    }
    
}
