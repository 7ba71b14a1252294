/*
 * Each static method posts the caller's map to one fixed HTTPS endpoint through
 * HTTPRequestUtil.requestAES with the same key string, logs the raw reply, parses it into a
 * JSONObject, and flattens that into a map with JSONUtil.jsonToMap. A new MapConvertObject then
 * builds the typed result from that map. The methods share no state and need no call order. Some
 * calls pass two extra int arguments (30000 or 8000) to requestAES, others use its three-argument
 * form.
 */
package com.garvetix.zhanggui.data;

import android.util.Log;

import com.garvetix.zhanggui.po.UnionMarket;
import com.garvetix.zhanggui.po.UnionPayApply;
import com.garvetix.zhanggui.po.UnionPayInfo;
import com.garvetix.zhanggui.po.UnionPayOrder;
import com.garvetix.zhanggui.utils.HTTPRequestUtil;
import com.garvetix.zhanggui.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnionQrPayData {

	/**
	 * Sends an order query and converts the reply into a UnionPayInfo; it passes 30000 for both
	 * extra request arguments, where unionPayPay passes 8000.
	 */
	public static UnionPayInfo unionPayPayOrderQuery(Map<String, Object> jsonData){
		// Starts as an empty map so the converter still receives a non-null map when the reply
		// cannot be parsed.
		Map<String, Object> listMap = new HashMap<String, Object>();
		String jsondata = HTTPRequestUtil.requestAES(
				"https://pay.example/newSWApp/unionPayPayOrderQuery", jsonData,
				"YOUR_AES_KEY_XXX",30000,30000);
		Log.e("unionPayPayOrderQuery", jsondata);
		JSONObject jsonObject;
		try {
			// A reply that is not a JSON object makes this throw; the catch below only prints the
			// trace, so listMap stays empty.
			jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A fresh converter is created per call; the result reflects only the fields present in
		// listMap.
		return  new MapConvertObject().getUnionPayInfo(listMap);
	}
	/**
	 * Same request-parse-convert path as unionPayPayOrderQuery, with 8000 for both extra request
	 * arguments.
	 */
	public static UnionPayInfo unionPayPay(Map<String, Object> jsonData){
		Map<String, Object> listMap = new HashMap<String, Object>();
		String jsondata = HTTPRequestUtil.requestAES(
				"https://pay.example/newSWApp/unionPayPay", jsonData,
				"YOUR_AES_KEY_XXX",8000,8000);
		Log.e("unionPayPay", jsondata);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return  new MapConvertObject().getUnionPayInfo(listMap);
	}
	
	/**
	 * Uses the same request path but returns a UnionMarket built by getUnionMarketing instead of a
	 * UnionPayInfo.
	 */
	public static UnionMarket UnionMarketing(Map<String, Object> jsonData){
		Map<String, Object> listMap = new HashMap<String, Object>();
		String jsondata = HTTPRequestUtil.requestAES(
				"https://pay.example/newSWApp/UnionMarketing", jsonData,
				"YOUR_AES_KEY_XXX",8000,8000);
		Log.e("UnionMarketing", jsondata);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return  new MapConvertObject().getUnionMarketing(listMap);
	}
	
	/**
	 * Returns a UnionPayOrder built by getUnionOrderQuery from the parsed reply.
	 */
	public static UnionPayOrder unionOrderQuery(Map<String, Object> jsonData){
		Map<String, Object> listMap = new HashMap<String, Object>();
		String jsondata = HTTPRequestUtil.requestAES(
				"https://pay.example/newSWApp/unionOrderQuery", jsonData,
				"YOUR_AES_KEY_XXX",8000,8000);
		Log.e("unionOrderQuery", jsondata);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return  new MapConvertObject().getUnionOrderQuery(listMap);
	}
	/**
	 * C2b支付查询函数,银联C2B
	 */
	public static UnionPayApply queryC2BOrder(Map<String,Object> jsonData){
		Map<String,Object> listMap=new HashMap<String, Object>();
		// Shares getUnionPayApply with unionPayApply, so querying a C2B order and creating one
		// both yield a UnionPayApply.
		String jsondata=HTTPRequestUtil.requestAES("https://pay.example/newSWApp/queryC2BOrder", jsonData, "YOUR_AES_KEY_XXX",30000,30000);
		Log.e("queryC2BOrder",jsondata);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return  new MapConvertObject().getUnionPayApply(listMap);
	}
	/**
	 * 生成C2B支付订单
	 */
	public static UnionPayApply unionPayApply(Map<String,Object> jsonData){
		Map<String,Object> listMap=new HashMap<String, Object>();
		// Uses the three-argument requestAES overload, unlike queryC2BOrder, which passes 30000
		// twice.
		String jsondata=HTTPRequestUtil.requestAES("https://pay.example/newSWApp/UnionPayC2BApply", jsonData, "YOUR_AES_KEY_XXX");
		Log.e("unionPayApply",jsondata);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return  new MapConvertObject().getUnionPayApply(listMap);
	}
	/**
	 * 生成二维码,银联二维码
	 */
	public static UnionPayInfo unionPayQR(Map<String,Object> jsonData){
		Map<String,Object> listMap=new HashMap<String, Object>();
		// Reply is converted with getUnionPayInfo, the same converter used by the payment and
		// query calls.
		String jsondata=HTTPRequestUtil.requestAES("https://pay.example/newSWApp/unionPayQR", jsonData, "YOUR_AES_KEY_XXX");
		Log.e("unionPayQR",jsondata);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return  new MapConvertObject().getUnionPayInfo(listMap);
	}
	
	/**
	 * 支付查询
	 */
	public static UnionPayInfo queryOrder(Map<String,Object> jsonData){
		Map<String,Object> listMap=new HashMap<String, Object>();
		// Passes 30000 for both extra arguments, matching unionPayPayOrderQuery and queryC2BOrder.
		String jsondata=HTTPRequestUtil.requestAES("https://pay.example/newSWApp/queryOrder", jsonData, "YOUR_AES_KEY_XXX",30000,30000);
		Log.e("queryOrder",jsondata);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return  new MapConvertObject().getUnionPayInfo(listMap);
	}
	
	/**
	 * 支付,条形码
	 */
	public static UnionPayInfo unionPayBarCode(Map<String,Object> jsonData){
		Map<String,Object> listMap=new HashMap<String, Object>();
		// Posts to the unionPayTM endpoint; the method name does not match the path, so search by
		// the path when tracing server calls.
		String jsondata=HTTPRequestUtil.requestAES("https://pay.example/newSWApp/unionPayTM", jsonData, "YOUR_AES_KEY_XXX");
		Log.e("unionPayBarCode",jsondata);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return  new MapConvertObject().getUnionPayInfo(listMap);
	}
	/**
	 * 查询易联商户是否开通
	 */
	public static UnionPayInfo querMerchant(Map<String,Object> jsonData){
		Map<String,Object> listMap=new HashMap<String, Object>();
		// Unlike the other methods, this one does not log the raw reply before parsing.
		String jsondata=HTTPRequestUtil.requestAES("https://pay.example/newSWApp/querMerchant", jsonData, "YOUR_AES_KEY_XXX");
		try {
			JSONObject jsonObject=new JSONObject(jsondata);
			listMap=JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new MapConvertObject().getUnionPayInfo(listMap);
	}
	/**
	 * 申请易联收款
	 */
	public static UnionPayInfo register(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();
		String jsondata = HTTPRequestUtil.requestAES(
				"https://pay.example/newSWApp/YLregister", jsonData,
				"YOUR_AES_KEY_XXX");
		// Logged under the tag "jsondata", which qrCodeCheck and qrCodeoldCheck also use, so their
		// log lines share one tag.
		Log.e("jsondata", jsondata);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return  new MapConvertObject().getUnionPayInfo(listMap);
	}
	/** 易联扫码检查 **/
	public static UnionPayInfo qrCodeCheck(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();
		String jsondata = HTTPRequestUtil.requestAES(
				"https://pay.example/newSWApp/YLQrcodeCheck", jsonData,
				"YOUR_AES_KEY_XXX");
		Log.e("jsondata", jsondata);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return  new MapConvertObject().getUnionPayInfo(listMap);
	}
	/**
	 * 易联扫码 新检查 
	 **/
	public static UnionPayInfo qrCodeoldCheck(Map<String, Object> jsonData){
		// Same request and conversion as qrCodeCheck, differing only in the endpoint path.
		Map<String, Object> listMap = new HashMap<String, Object>();
		String jsondata = HTTPRequestUtil.requestAES(
				"https://pay.example/newSWApp/NewYLQrcodeCheck", jsonData,
				"YOUR_AES_KEY_XXX");
		Log.e("jsondata", jsondata);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return  new MapConvertObject().getUnionPayInfo(listMap);
	}

}
