/*
 * Wraps account endpoints of a remote service as static calls. Each method sends the caller's
 * request map to one fixed endpoint URL through HTTPRequestUtil.requestAES, parses the returned
 * text as a JSON object, flattens it with JSONUtil.jsonToMap and passes the map to a fresh
 * MapConvertObject to build an AccountInfo. The class keeps no state, so calls are independent and
 * can come in any order. When the response cannot be parsed, the exception is only printed and the
 * converter gets an empty map, so callers receive a converted AccountInfo rather than an
 * exception.
 */
package com.garvetix.zhanggui.data;

import android.util.Log;

import com.garvetix.zhanggui.po.AccountInfo;
import com.garvetix.zhanggui.utils.HTTPRequestUtil;
import com.garvetix.zhanggui.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账户相关接口
 * 
 */
public class AccountData {
	
	/**
	 * Sends a request to the SMS code endpoint and returns nothing; the response is only written
	 * to standard output with a fixed suffix, so callers cannot tell from this method whether the
	 * request succeeded.
	 */
	public static void smscode(Map<String, Object> jsonData) {
		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/smscode", jsonData,
				"YOUR_AES_KEY");
		
		System.out.println(jsondata+"xxxx");
	}
	
	/**
	 * Same request pattern for the e-mail code endpoint, but the response is discarded without
	 * being read or printed.
	 */
	public static void emailcode(Map<String, Object> jsonData) {
		HTTPRequestUtil.requestAES("https://api.example/newSWApp/emailcodeSW", jsonData,
				"YOUR_AES_KEY");
	}

	public static AccountInfo userregistersanwingemail(Map<String, Object> jsonData) {
		// Starts as an empty map so that a failed parse below still leaves a non-null map for the
		// converter.
		Map<String, Object> listMap = new HashMap<String, Object>();

		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/userregistersanwingemail", jsonData,
				"YOUR_AES_KEY");
		// Any exception thrown while parsing the response is caught here and printed, and listMap
		// keeps its empty starting value.
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A new converter is created on every call; for an empty map, what the returned
		// AccountInfo holds is decided entirely by getAccountInfo.
		return new MapConvertObject().getAccountInfo(listMap);
	}

	/**
	 * Same send, parse and convert steps as userregistersanwingemail, but for a different
	 * registration endpoint.
	 */
	public static AccountInfo userregistersanwing(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();

		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/userregistersanwing", jsonData,
				"YOUR_AES_KEY");
		// Logs the raw response at debug level before it is parsed, so an unparsable reply still
		// shows up in the log.
		Log.d("jsondata", "jsondata:"+jsondata);
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new MapConvertObject().getAccountInfo(listMap);
	}

	/**
	 * Registration against a third endpoint, with the same debug logging and the same empty-map
	 * result when parsing fails.
	 */
	public static AccountInfo userregisterZFZG(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();

		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/userregisterZFZG", jsonData,
				"YOUR_AES_KEY");
		Log.d("jsondata", "jsondata:"+jsondata);
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new MapConvertObject().getAccountInfo(listMap);
	}


	/**
	 * Login call; the response goes straight to parsing without being logged.
	 */
	public static AccountInfo userlogin(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();

		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/userlogin", jsonData,
				"YOUR_AES_KEY");
		
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new MapConvertObject().getAccountInfo(listMap);
	}

	/**
	 * Queries the payment account info; the raw reply is logged at error level without a prefix
	 * before parsing.
	 */
	public static AccountInfo getAccountData(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();
		
		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/querypayaccountinfo", jsonData,
				"YOUR_AES_KEY");
		Log.e("jsondata", jsondata);
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new MapConvertObject().getAccountInfo(listMap);
	}

	/**
	 * Adds payment account info; on a parse failure the caller gets an AccountInfo built from an
	 * empty map.
	 */
	public static AccountInfo addAccountData(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();
		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/addpayaccountinfo", jsonData,
				"YOUR_AES_KEY");
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new MapConvertObject().getAccountInfo(listMap);
	}
	
	/**
	 * Updates payment account info using the same parse-and-convert sequence as addAccountData.
	 */
	public static AccountInfo updateAccountData(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();
		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/updatepayaccountinfo", jsonData,
				"YOUR_AES_KEY");
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new MapConvertObject().getAccountInfo(listMap);
	}
	
	/**
	 * Follows the same parse-and-convert steps as the other methods; only the third argument to
	 * requestAES differs.
	 */
	public static AccountInfo doAuthorData(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();
		// 此接口请求不带加密密钥
		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/doauthor", jsonData,
				"");

		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new MapConvertObject().getAccountInfo(listMap);
	}
	/**
	 * Changes the login password; the request map is forwarded as given, and the reply is
	 * converted like every other account call.
	 */
	public static AccountInfo updatepwd(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();

		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/updatepwd", jsonData,
				"YOUR_AES_KEY");

		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new MapConvertObject().getAccountInfo(listMap);
	}

	/**
	 * Changes the payment password through its own endpoint, with the same result handling.
	 */
	public static AccountInfo updatePaypwd(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();

		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/updatePaypwd", jsonData,
				"YOUR_AES_KEY");

		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new MapConvertObject().getAccountInfo(listMap);
	}

	/**
	 * Resets the login password; a reply that cannot be parsed still produces an AccountInfo from
	 * an empty map.
	 */
	public static AccountInfo resetPassword(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();

		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/resetpassword", jsonData,
				"YOUR_AES_KEY");

		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new MapConvertObject().getAccountInfo(listMap);
	}

	/**
	 * Resets the payment password, with the same result handling as resetPassword.
	 */
	public static AccountInfo resetpaypassword(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();

		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/resetpaypassword", jsonData,
				"YOUR_AES_KEY");

		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new MapConvertObject().getAccountInfo(listMap);
	}
	
	/**
	 * Calls the termcheck endpoint and converts its reply into an AccountInfo like the other
	 * methods.
	 */
	public static AccountInfo termcheck(Map<String, Object> jsonData) {
		Map<String, Object> listMap = new HashMap<String, Object>();

		String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/termcheck", jsonData,
				"YOUR_AES_KEY");

		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new MapConvertObject().getAccountInfo(listMap);
	}

}
