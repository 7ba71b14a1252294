/*
 * Two blocking calls that send the caller's map through HTTPRequestUtil.requestAES with the same
 * fixed key string, flatten the JSON reply with JSONUtil.jsonToMap and convert it with
 * MapConvertObject.getMobileInfo. Neither checks status, so the caller reads success or failure
 * from the MobileInfo. Parse errors are printed, and the converter then receives an empty map.
 */
package com.garvetix.zhanggui.data;

import com.garvetix.zhanggui.po.MobileInfo;
import com.garvetix.zhanggui.utils.HTTPRequestUtil;
import com.garvetix.zhanggui.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileData {
    @SuppressWarnings({"unchecked"})
    public static MobileInfo sjcz_qj (Map<String,Object> jsonData) {
        Map<String,Object> listMap = new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/sjcz_qj", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap=JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getMobileInfo(listMap);
    }
    
    @SuppressWarnings({"unchecked"})
    public static MobileInfo sjcz_balance (Map<String,Object> jsonData) {
        // Same flow as sjcz_qj, against the balance endpoint.
        Map<String,Object> listMap = new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/sjcz_balance", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap=JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getMobileInfo(listMap);
    }
}
