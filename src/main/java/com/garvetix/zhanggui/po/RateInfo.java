package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * Holds one rate result as text only. Every field, including payFee and payMoney, is a String, so
 * no numeric parsing or rounding happens here, and an unset field stays null.
 */
public class RateInfo implements Serializable
{
    /**
     * Fixed serial version. Changing it makes previously serialized RateInfo objects fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -7695043777777740969L;
    
    private String status;
    
    private String msg;
    
    private String resno;

    private String payFee;
    
    private String payMoney;
    
    private String inOutType;
    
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
     * @return Returns the resno.
     */
    public String getResno()
    {
        return resno;
    }

    /**
     * @param resno The resno to set.
     */
    public void setResno(String resno)
    {
        this.resno = resno;
    }

    /**
     * @return Returns the payFee.
     */
    public String getPayFee()
    {
        return payFee;
    }

    /**
     * @param payFee The payFee to set.
     */
    public void setPayFee(String payFee)
    {
        this.payFee = payFee;
    }

    /**
     * @return Returns the payMoney.
     */
    public String getPayMoney()
    {
        return payMoney;
    }

    /**
     * @param payMoney The payMoney to set.
     */
    public void setPayMoney(String payMoney)
    {
        this.payMoney = payMoney;
    }

    /**
     * @return Returns the inOutType.
     */
    public String getInOutType()
    {
        return inOutType;
    }

    /**
     * @param inOutType The inOutType to set.
     */
    public void setInOutType(String inOutType)
    {
        this.inOutType = inOutType;
    }

    @Override
    public String toString()
    {
        // Lists all six fields in declaration order, and unset fields print as "null".
        return "RateInfo [status=" + status + ", msg=" + msg + ", resno="
                + resno + ", payFee=" + payFee + ", payMoney=" + payMoney
                + ", inOutType=" + inOutType + "]";
    }

    

}
