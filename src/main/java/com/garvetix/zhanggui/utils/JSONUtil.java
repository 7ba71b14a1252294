/*
 * Builds request bodies in one of two ways: the parameters AES-encrypted into a single code field,
 * or left in clear with an MD5 sign added. Also turns reply JSON into Maps and lists of Maps for
 * callers such as UpdateManager.
 */
package com.garvetix.zhanggui.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口报文：请求报文的封装与应答JSON的解析
 */
public class JSONUtil {

	/** 请求报文字段：加密后的参数 */
	public static final String KEY_CODE = "code";
	/** 请求报文字段：签名 */
	public static final String KEY_SIGN = "sign";

	/** 应答转成Map；嵌套的对象和数组保持JSON，toString即为JSON文本 */
	public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.get(key);
			// JSONObject.NULL becomes Java null, so a field sent as null and a missing field both
			// read as null from the Map.
			map.put(key, value == JSONObject.NULL ? null : value);
		}
		return map;
	}

	public static Map<String, Object> jsonToMap(String json) throws JSONException {
		return jsonToMap(new JSONObject(json));
	}

	/** 取应答中key对应数组里的每个对象；没有该数组时返回空列表 */
	public static List<Map<String, Object>> getJsonData(JSONObject json, String key) throws JSONException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// A null object, an absent key and a key that is not an array all give an empty list,
		// because optJSONArray returns null in each of these cases.
		JSONArray array = json == null ? null : json.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			// Each element must be a JSON object, otherwise getJSONObject throws JSONException.
			list.add(jsonToMap(array.getJSONObject(i)));
		}
		return list;
	}

	/** 参数用key做AES加密后放在code字段中发送 */
	public static JSONObject formatJsonAES(JSONObject json, String key) {
		JSONObject out = new JSONObject();
		try {
			// The returned object holds only code, whose value is the uppercase hex AES ciphertext
			// of the whole parameter text.
			out.put(KEY_CODE, AESEncryptor.encrypt(key, json.toString()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	/** 参数明文发送，附上参数与key的MD5签名 */
	public static JSONObject formatJson(JSONObject json, String key) {
		try {
			// The sign is the lowercase MD5 of the parameter text with the key appended. It is
			// computed before sign itself is added, and the input object is modified and returned.
			json.put(KEY_SIGN, MD5Util.md5Digest(json.toString() + key));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
