/*
 * Holds the code strings used for payType and tradePayFlag, plus one lookup call, seachRate. The
 * call sends the caller's map through HTTPRequestUtil.requestAES, flattens the JSON reply with
 * JSONUtil.jsonToMap and converts it with MapConvertObject.getRateInfo. Parse errors are caught
 * and printed, so an object built from an empty map comes back instead of an exception.
 */
package com.garvetix.zhanggui.data;

import com.garvetix.zhanggui.po.RateInfo;
import com.garvetix.zhanggui.utils.HTTPRequestUtil;
import com.garvetix.zhanggui.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RateData {
    
    /*
     * payType 取值
     */
    public static final String kPayTypeUtility = "10000001";
    /**
     * The codes are strings, not numbers, so they travel exactly as written. Callers should
     * compare them with equals, not ==.
     */
    public static final String kPayTypeMobileRecharge = "10000002";
    public static final String kPayTypeTransfer = "10000003";
    public static final String kPayTypeRealTransfer = "10000004";
    public static final String kPayTypeGathering = "10000005";
    public static final String kPayTypeWithdrawals = "10000007";
    public static final String kPayTypeCreditCardRepayment = "10000009";
    public static final String kPayTypeRealWithdrawals = "10000008";
    public static final String kPayTypeRealCreditCardRepayment = "10000010";
    public static final String kPayTypeSinoCardGathering = "10000011";
    public static final String kPayTypeSinoCardPay = "10000012";

    /*
     * tradePayFlag 取值
     */
    public static final String kPayFlagAlipay = "18";
    /**
     * The tradePayFlag codes follow. kPayFlagSwipeCard is "00", whose leading zero would be lost
     * if it were ever handled as a number.
     */
    public static final String kPayFlagWechatPay = "19";
    public static final String kPayFlagBalance = "10";
    public static final String kPayFlagSinoCard = "73";
    public static final String kPayFlagSwipeCard = "00";

    /**
     * No status check here; the caller reads success or failure from the returned RateInfo.
     */
    @SuppressWarnings({"unchecked"})
    public static RateInfo seachRate(Map<String, Object> jsonData) {
        Map<String,Object> listMap = new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/seachRate", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap=JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getRateInfo(listMap);
    }
}
