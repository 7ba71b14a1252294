/*
 * Wraps a set of bank-card requests to a remote service, plus one fixed list of banks for display.
 * The four request methods share one path: the caller's parameter map and an endpoint go to
 * HTTPRequestUtil.requestAES, the returned text is parsed into a JSONObject, JSONUtil turns it
 * into a Map, and MapConvertObject builds BankCardInfo objects from that map. Exceptions thrown
 * after the request returns are printed and swallowed, so callers get an object built from an
 * empty map, or an empty list, rather than an exception. The bank list makes no request and is
 * rebuilt on every call, and no state is kept between calls.
 */
package com.garvetix.zhanggui.data;

import android.util.Log;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.utils.HTTPRequestUtil;
import com.garvetix.zhanggui.utils.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every member is static, so the class holds no fields and needs no instance.
 */
public class BankCardData{
	
	/***
	 * 银行卡余额查询
	 */
	public static BankCardInfo dmsearch(Map<String,Object> jsonData) {
		// Starts as an empty map so that, if parsing below fails, the result is still built from
		// an empty map rather than from null.
		Map<String,Object> listMap = new HashMap<String,Object>();
		// This call sits outside the try block, so anything it throws reaches the caller instead
		// of being caught below.
		String jsondata = HTTPRequestUtil.requestAES("https://payapp.example/newSWApp/dmsearch",jsonData,"YOUR_AES_KEY");
		// String concatenation turns a null response into the text "null" here instead of failing
		// on the log call.
		Log.d("", "银行卡余额查询:"+jsondata);
		try {
			// A null body, or text that is not a JSON object, throws here, and the catch leaves
			// listMap as the empty map from above.
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The whole response map becomes a single BankCardInfo whatever its status, so telling
		// success from failure is left to the caller.
		return new MapConvertObject().getBankCardInfo(listMap);
	}
	
	
	/**
	 * 查询银行卡信息
	 */
	public static List<BankCardInfo> getBankCardData(Map<String,Object> jsonData){
		// Stays empty on any exception below and also on a successful reply with no cards, so an
		// empty result alone does not say which case happened.
		List<BankCardInfo> bankCardList = new ArrayList<BankCardInfo>();
		// As in the balance query, this request is outside the try block, so its exceptions
		// propagate to the caller.
		String jsondata = HTTPRequestUtil.requestAES("https://payapp.example/newSWApp/qrybankinfo", jsonData, "YOUR_AES_KEY");
		Log.e("jsondata1", jsondata);
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			Map<String, Object> jsonMap = JSONUtil.jsonToMap(jsonObject);
			// Missing keys become empty strings; a present value is compared by its toString text,
			// so only a status whose text is exactly "0" counts as success.
			String status = jsonMap.get("status") != null ? jsonMap.get("status") .toString() : "";
			String msg = jsonMap.get("msg") != null ? jsonMap.get("msg").toString() : "";
			if ("0".equals(status)) {
				Log.e("info", "成功");
				// The card array is read from the original JSONObject under the key "list", not
				// from jsonMap.
				List<Map<String, Object>> listMap = JSONUtil.getJsonData(jsonObject, "list");
				// A null or empty list adds nothing, so the method returns an empty list; a list
				// of two card objects gives two BankCardInfo entries in the same order.
				if (listMap != null && listMap.size() > 0) {
					for (Map<String, Object> map : listMap) {
						// A new converter is created for each element, and each element map
						// becomes exactly one card.
						bankCardList.add(new MapConvertObject().getBankCardInfo(map));
					}
				}
			} else {
				Log.e("info", "失败");
				
				// On failure the list carries one entry built from the whole response, so the
				// caller can read status and msg from it; writing them back makes both keys hold
				// strings, so a reply of {"status":"1"} with no msg yields an entry whose msg is
				// "".
				jsonMap.put("status",status);
				jsonMap.put("msg",msg);
				bankCardList.add(new MapConvertObject().getBankCardInfo(jsonMap));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outcomes by case: status "0" with three cards gives three entries, any other status
		// gives one entry, and an exception before conversion gives none.
		return bankCardList;
	}
	
	/**
	 * 银行卡锁定
	 * */
	public static BankCardInfo lockbankcard(Map<String,Object> jsonData){
		// Same flow as the balance query: this empty map is what gets converted if parsing fails.
		Map<String,Object> listMap = new HashMap<String,Object>();
		// Outside the try block, so a failure of the request itself is not caught here.
		String jsondata = HTTPRequestUtil.requestAES("https://payapp.example/newSWApp/lockbankcard", jsonData, "YOUR_AES_KEY");
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
				listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The response map, or the empty map after a parse failure, becomes one BankCardInfo;
		// success must be read from its fields by the caller.
		return new MapConvertObject().getBankCardInfo(listMap);
	}

	/**
	 * 银行卡删除
	 * */
	public static BankCardInfo deletebankcard(Map<String,Object> jsonData){
		// Same flow as the lock request: the empty map survives a parse failure and is still
		// converted.
		Map<String,Object> listMap = new HashMap<String,Object>();
		// Outside the try block, so exceptions from the request reach the caller.
		String jsondata = HTTPRequestUtil.requestAES("https://payapp.example/newSWApp/deletebankcard", jsonData, "YOUR_AES_KEY");
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			listMap = JSONUtil.jsonToMap(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns one BankCardInfo built from the whole response, with no status check in this
		// method.
		return new MapConvertObject().getBankCardInfo(listMap);
	}
	
	/**
	 * 获取银行列表
	 * */
	public static List<Map<String, Object>> getBankListData() {
		// Built fresh on each call, so a caller may change the returned list or its maps without
		// affecting later calls.
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		// Each entry is its own map with two keys: bankLogo, an int drawable resource id from R,
		// and bankName, the display name as a Chinese string.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_cmbcn_l);
		map.put("bankName", "中国工商银行");
		listItem.add(map);
		
		// A new map is required before each entry; putting into the previous one would overwrite
		// it, and every slot in the list would point at one map showing only the last bank.
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_boc_l);
		map.put("bankName", "中国银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_ccb_l);
		map.put("bankName", "中国建设银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_gdb_l);
		map.put("bankName", "广发银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_citic_l);
		map.put("bankName", "中信银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_cmb_l);
		map.put("bankName", "招商银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_abc_l);
		map.put("bankName", "中国农业银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_bcm_l);
		map.put("bankName", "交通银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_cib_l);
		map.put("bankName", "兴业银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_bos_l);
		map.put("bankName", "上海银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_pab_l);
		map.put("bankName", "平安银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_hxb_l);
		map.put("bankName", "华夏银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_csb_l);
		map.put("bankName", "长沙银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		// Entries with no dedicated image use R.drawable.ic_launcher as their logo, as several
		// entries further down also do.
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "东亚银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_sdb_l);
		map.put("bankName", "深圳发展银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "恒生银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "汇丰银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "花旗银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_srcb_l);
		map.put("bankName", "上海农村商业银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_nbcb_l);
		map.put("bankName", "宁波银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_bob_l);
		map.put("bankName", "北京银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_psbc_l);
		map.put("bankName", "中国邮政储蓄银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "南洋商业银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "龙江银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "集友银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_hkb_l);
		map.put("bankName", "汉口银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "永隆银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "永亨银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_njcb_l);
		map.put("bankName", "南京银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "渣打银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "台州银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_wzb_l);
		map.put("bankName", "温州银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_qhb_l);
		map.put("bankName", "青海银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_nxb_l);
		map.put("bankName", "宁夏银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_jsbc_l);
		map.put("bankName", "江苏银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_bodl_l);
		map.put("bankName", "大连银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_cqb_l);
		map.put("bankName", "重庆银行");
		listItem.add(map);

		// Names are not checked for repeats, so consumers that look a bank up by bankName should
		// expect the first matching entry by list order.
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_ljb_l);
		map.put("bankName", "龙江银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "金华银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_sccb_l);
		map.put("bankName", "河北银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_gzb_l);
		map.put("bankName", "广州银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_zjtlcb_l);
		map.put("bankName", "浙江泰隆商业银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "浙江民泰商业银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "大华银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "日本三井住友卡");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_sjb_l);
		map.put("bankName", "盛京银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_tccb_l);
		map.put("bankName", "天津银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "吉林市商业银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_bsb_l);
		map.put("bankName", "包商银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "莱商银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "浙江稠州商业银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "三菱信用卡");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_qlb_l);
		map.put("bankName", "齐鲁银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "杭州市商业银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "临商银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "齐商银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_jzb_l);
		map.put("bankName", "锦州银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "徽商银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "贵阳银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_lzb_l);
		map.put("bankName", "兰州银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_qdb_l);
		map.put("bankName", "青岛银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_ncb_l);
		map.put("bankName", "南昌银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.bk_jjb_l);
		map.put("bankName", "九江银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "日照银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "潍坊银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "赣州银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "富滇银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "内蒙古银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "湖州银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "威海市商业银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "承德银行");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "上饶银行");
		listItem.add(map);
		
		map = new HashMap<String, Object>();
		// The last entry added; new banks appended after it keep the indexes of all earlier
		// entries unchanged.
		map.put("bankLogo", R.drawable.ic_launcher);
		map.put("bankName", "东营银行");
		listItem.add(map);
		
		// Entries stay in insertion order, so an index into this list refers to the same bank on
		// every call.
		return listItem;
	}

}
