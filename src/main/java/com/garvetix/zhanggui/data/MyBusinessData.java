/*
 * Four calls to the merchant business system, all with the same shape: the caller's map goes
 * through HTTPRequestUtil.requestAES, the JSON reply is flattened with JSONUtil.jsonToMap, and
 * MapConvertObject.getBusinessInfo builds a BusinessInfo from it. No status is checked here, so
 * success and error replies alike reach the converter, and callers must read the status from the
 * result. When the reply isn't valid JSON, the exception is printed and the converter gets an
 * empty map instead of the exception reaching the caller.
 */
package com.garvetix.zhanggui.data;

import com.garvetix.zhanggui.po.BusinessInfo;
import com.garvetix.zhanggui.utils.HTTPRequestUtil;
import com.garvetix.zhanggui.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyBusinessData {
    
    /**
     * 登录业务系统
     * @param jsonData
     * @return
     */
    @SuppressWarnings({"unchecked"})
    public static BusinessInfo loginBusinessSystem (Map<String,Object> jsonData) {
        // Initialised empty so the converter still has a map when parsing fails.
        Map<String,Object> listMap = new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/zflogin", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap=JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getBusinessInfo(listMap);
    }
    
    // 获取D+6交易明细
    @SuppressWarnings("unchecked")
    public static BusinessInfo getD6TransDetails (Map<String,Object> jsonData) {
        Map<String,Object> listMap = new HashMap<String,Object>();
        // The reply is passed through unchanged, so any list of trades inside it is left for
        // getBusinessInfo to read.
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/zfGetLastWeekTrade", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap=JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getBusinessInfo(listMap);
    }
    
    // 获取30天交易金额
    @SuppressWarnings("unchecked")
    public static BusinessInfo get30DayTransAmount (Map<String,Object> jsonData) {
        Map<String,Object> listMap = new HashMap<String,Object>();
        // Same flow, against zfGetLastMonthAmt.
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/zfGetLastMonthAmt", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap=JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getBusinessInfo(listMap);
    }
    
    // 获取商户结算消息
    @SuppressWarnings("unchecked")
    public static BusinessInfo getMerchantSettleMessage (Map<String,Object> jsonData) {
        Map<String,Object> listMap = new HashMap<String,Object>();
        // Same flow, against zfGetMerOutInfo.
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/zfGetMerOutInfo", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap=JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getBusinessInfo(listMap);
    }
}
