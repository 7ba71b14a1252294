package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * Card and order result carried as text. Amounts, balances and both CNY figures are Strings, so no
 * currency conversion or rounding is done here.
 */
public class SinocardInfo implements Serializable
{
    /**
     * Fixed serial version. Changing it breaks deserialization of instances written with the
     * current value.
     */
    private static final long serialVersionUID = -7695043619304040969L;
    
    private String status;
    
    private String msg;
    
    private String bankCard;
    
    private String lastNo;
    
    private String resno;
    
    private String realName;
    
    private String amount;
    
    private String cnyamount;
    
    private String curramount;
    
    private String currbalance;
    
    private String currcnyamount;
    
    private String currcnybalance;
    
    private String orderno;
    
    private String transType;
    
    private String time;

    private String tamount;
    
    private String tcurrency;
    
    private String appId;
    
    private String payName;
    
    /**
     * This field is serialized with the rest of the object. A non-null orderInfo therefore
     * requires SinoOrderInfo to be Serializable, or writeObject throws NotSerializableException.
     */
    private SinoOrderInfo orderInfo;
    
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
     * @return Returns the bankCard.
     */
    public String getBankCard()
    {
        // Returns whatever was set, full or partial. This class neither masks nor checks the card
        // number, and lastNo is kept separately with no link enforced between the two.
        return bankCard;
    }

    /**
     * @param bankCard The bankCard to set.
     */
    public void setBankCard(String bankCard)
    {
        this.bankCard = bankCard;
    }

    /**
     * @return Returns the lastNo.
     */
    public String getLastNo()
    {
        return lastNo;
    }

    /**
     * @param lastNo The lastNo to set.
     */
    public void setLastNo(String lastNo)
    {
        this.lastNo = lastNo;
    }

    /**
     * @return Returns the realName.
     */
    public String getRealName()
    {
        return realName;
    }

    /**
     * @param realName The realName to set.
     */
    public void setRealName(String realName)
    {
        this.realName = realName;
    }

    /**
     * @return Returns the amount.
     */
    public String getAmount()
    {
        return amount;
    }

    /**
     * @param amount The amount to set.
     */
    public void setAmount(String amount)
    {
        this.amount = amount;
    }

    /**
     * @return Returns the cnyamount.
     */
    public String getCnyamount()
    {
        return cnyamount;
    }

    /**
     * @param cnyamount The cnyamount to set.
     */
    public void setCnyamount(String cnyamount)
    {
        this.cnyamount = cnyamount;
    }

    /**
     * @return Returns the curramount.
     */
    public String getCurramount()
    {
        return curramount;
    }

    /**
     * @param curramount The curramount to set.
     */
    public void setCurramount(String curramount)
    {
        this.curramount = curramount;
    }

    /**
     * @return Returns the currbalance.
     */
    public String getCurrbalance()
    {
        return currbalance;
    }

    /**
     * @param currbalance The currbalance to set.
     */
    public void setCurrbalance(String currbalance)
    {
        this.currbalance = currbalance;
    }

    /**
     * @return Returns the currcnyamount.
     */
    public String getCurrcnyamount()
    {
        return currcnyamount;
    }

    /**
     * @param currcnyamount The currcnyamount to set.
     */
    public void setCurrcnyamount(String currcnyamount)
    {
        this.currcnyamount = currcnyamount;
    }

    /**
     * @return Returns the currcnybalance.
     */
    public String getCurrcnybalance()
    {
        return currcnybalance;
    }

    /**
     * @param currcnybalance The currcnybalance to set.
     */
    public void setCurrcnybalance(String currcnybalance)
    {
        this.currcnybalance = currcnybalance;
    }

    /**
     * @return Returns the orderno.
     */
    public String getOrderno()
    {
        return orderno;
    }

    /**
     * @param orderno The orderno to set.
     */
    public void setOrderno(String orderno)
    {
        this.orderno = orderno;
    }
    
    /**
     * @return Returns the time.
     */
    public String getTime()
    {
        return time;
    }

    /**
     * @param time The time to set.
     */
    public void setTime(String time)
    {
        // time is stored unparsed, and no format is checked.
        this.time = time;
    }

    /**
     * @return Returns the transType.
     */
    public String getTransType()
    {
        return transType;
    }

    /**
     * @param transType The transType to set.
     */
    public void setTransType(String transType)
    {
        this.transType = transType;
    }

    /**
     * @return Returns the tamount.
     */
    public String getTamount()
    {
        return tamount;
    }

    /**
     * @param tamount The tamount to set.
     */
    public void setTamount(String tamount)
    {
        this.tamount = tamount;
    }

    /**
     * @return Returns the tcurrency.
     */
    public String getTcurrency()
    {
        // tamount and tcurrency are set independently. Nothing here keeps the currency matched to
        // the amount.
        return tcurrency;
    }

    /**
     * @param tcurrency The tcurrency to set.
     */
    public void setTcurrency(String tcurrency)
    {
        this.tcurrency = tcurrency;
    }

    /**
     * @return Returns the appId.
     */
    public String getAppId()
    {
        return appId;
    }

    /**
     * @param appId The appId to set.
     */
    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    /**
     * @return Returns the payName.
     */
    public String getPayName()
    {
        return payName;
    }

    /**
     * @param payName The payName to set.
     */
    public void setPayName(String payName)
    {
        this.payName = payName;
    }

    /**
     * @return Returns the orderInfo.
     */
    public SinoOrderInfo getOrderInfo()
    {
        // Returns the held reference itself, not a copy. Changes made through it are visible to
        // every holder of this SinocardInfo.
        return orderInfo;
    }

    /**
     * @param orderInfo The orderInfo to set.
     */
    public void setOrderInfo(SinoOrderInfo orderInfo)
    {
        // Stores the reference as given. Null is accepted and clears the order info.
        this.orderInfo = orderInfo;
    }

    /**
     * @return Returns the resno.
     */
    public String getResno()
    {
        // Independent of orderno. Nothing here keeps the two in step.
        return resno;
    }

    /**
     * @param resno The resno to set.
     */
    public void setResno(String resno)
    {
        this.resno = resno;
    }
    
    
}
