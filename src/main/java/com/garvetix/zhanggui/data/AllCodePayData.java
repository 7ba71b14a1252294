/*
 * Wraps two payment endpoints in the same send, parse, flatten and convert sequence used for
 * account calls, but each result is built by MapConvertObject.getSinocardInfo. A response that
 * fails to parse is printed and replaced by an empty map, so the caller still receives a converted
 * object rather than an exception.
 */
package com.garvetix.zhanggui.data;

import com.garvetix.zhanggui.po.SinocardInfo;
import com.garvetix.zhanggui.utils.HTTPRequestUtil;
import com.garvetix.zhanggui.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付相关接口
 * 
 */
public class AllCodePayData {
	
	public static SinocardInfo AccountPay(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();
		
		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/QMFAccountPay", jsonData,
				"YOUR_AES_KEY");
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new MapConvertObject().getSinocardInfo(listMap);
	}
	
	/**
	 * Same handling as AccountPay; only the endpoint differs.
	 */
	public static SinocardInfo QMFSinoCardPay(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();
		
		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/QMFSinoCardPay", jsonData,
				"YOUR_AES_KEY");
		
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new MapConvertObject().getSinocardInfo(listMap);
	}
	

}
