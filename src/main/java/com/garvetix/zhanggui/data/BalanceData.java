/*
 * Fetches the account balance by sending the caller's map to one fixed endpoint, parsing the reply
 * into a map and converting it with MapConvertObject.getBalanceInfo. If parsing throws, the error
 * is printed and the converter gets an empty map instead.
 */
package com.garvetix.zhanggui.data;

import com.garvetix.zhanggui.po.BalanceInfo;
import com.garvetix.zhanggui.utils.HTTPRequestUtil;
import com.garvetix.zhanggui.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查询账户余额相关接口
 * 
 */
public class BalanceData {
	
	public static BalanceInfo getBalanceData(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();

		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/qrybalance", jsonData,
				"YOUR_AES_KEY");

		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new MapConvertObject().getBalanceInfo(listMap);
	}
}
