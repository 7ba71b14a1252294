/*
 * Wraps each payment-server endpoint in a static call that sends the caller's parameter map
 * through HTTPRequestUtil.requestAES to a fixed URL, parses the reply string into a JSONObject,
 * flattens it with JSONUtil.jsonToMap and passes the map to a MapConvertObject converter. Most
 * methods return one CashierInfo. history and nowSearch return a list, with one CashierInfo per
 * element of a successful reply's "list" array. No state is shared between calls. A parse failure
 * is printed and, except in dmpay, swallowed, so the converter still runs on an empty map.
 */
package com.garvetix.zhanggui.data;

import android.util.Log;

import com.garvetix.zhanggui.po.CashierInfo;
import com.garvetix.zhanggui.utils.HTTPRequestUtil;
import com.garvetix.zhanggui.utils.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 调接口相关数据
 *
 */
public class CashierData {

    /**
     * Reads the reply with getCashierAlipayInfo, as zfWeChatpay also does, while most other
     * single-result methods use getCashierInfo; changing the converter changes which fields
     * callers find filled.
     */
    public static CashierInfo zfpay(Map<String, Object> jsonData) {
        // Starts as an empty map so that, when parsing below throws, the converter still gets a
        // non-null map rather than the method failing.
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/zfpayG";
        // The third argument differs between endpoints; keep the constant each method already
        // passes when editing or copying one.
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_1");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            // listMap is reassigned only after jsonToMap returns, so an exception in either the
            // JSONObject constructor or the conversion leaves the empty map from above in place.
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new converter is created per call; nothing is kept between requests.
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierAlipayInfo(listMap);
    }

    /**
     * 微信支付
     *
     */
    public static CashierInfo zfWeChatpay(Map<String, Object> jsonData) {
        // Same request, parse and convert steps as zfpay against the weChatPay URL, and also read
        // through getCashierAlipayInfo.
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/weChatPay";
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_1");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierAlipayInfo(listMap);
    }


    /**
     * Same steps as zfpay but the reply is read with getCashierInfo.
     */
    public static CashierInfo czfpay(Map<String, Object> jsonData){
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/czfpay";
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_1");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierInfo(listMap);
    }

    /**
     * Same steps as czfpay; the reply map goes to getCashierInfo, or an empty map if it did not
     * parse.
     */
    public static CashierInfo qryBookOrder(Map<String, Object> jsonData) {
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/qryBookOrder";
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_1");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierInfo(listMap);
    }

    /**
     * Same steps as qryBookOrder against its own URL and with the same key argument.
     */
    public static CashierInfo IndividualqryBookOrder(Map<String, Object> jsonData) {
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/IndividualqryBookOrder";


        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_1");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierInfo(listMap);
    }

    /**
     * Same steps as qryBookOrder; only the URL differs.
     */
    public static CashierInfo cutBookOrder(Map<String, Object> jsonData) {
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/cutBookOrder";
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_1");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierInfo(listMap);
    }

    /**
     * Returns a list that is empty when the reply does not parse, holds one entry per "list"
     * element on success, or holds a single entry carrying status and msg on failure.
     */
    public static List<CashierInfo> history(Map<String, Object> jsonData) {
        List<CashierInfo> cashierList = new ArrayList<CashierInfo>();
        String url = "https://payapp.example/newSWApp/history";

        // Uses the other key constant, unlike the order and pay calls above.
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_2");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            Map<String, Object> jsonMap = JSONUtil.jsonToMap(jsonObject);
            // A missing status becomes "", which falls into the failure branch below.
            String status = (jsonMap.get("status") != null) ? jsonMap.get("status").toString() : "";


            String msg = (jsonMap.get("msg") != null) ? jsonMap.get("msg").toString() : "";


            // Success is decided by status alone; for example {"status":"0","list":[{…},{…}]}
            // yields two CashierInfo entries.
            if ("0".equals(status)) {
                // Reads the array from the original JSONObject, not from jsonMap, so each element
                // is converted from its own map.
                List<Map<String, Object>> listMap = JSONUtil.getJsonData(jsonObject, "list");
                // A success reply with a missing or empty "list" returns an empty list, the same
                // result as a parse failure.
                if ((listMap != null) && (listMap.size() > 0)) {
                    for (Map<String, Object> map2 : listMap) {
                        MapConvertObject convert = new MapConvertObject();
                        CashierInfo convertCashierInfo = convert.getCashierInfo(map2);
                        cashierList.add(convertCashierInfo);
                    }
                }
            } else {
                // Writes the normalised strings back so a missing status or msg reaches the
                // converter as "" instead of being absent; for example {"status":"1","msg":"x"}
                // yields one entry built from the whole reply.
                jsonMap.put("status", status);
                jsonMap.put("msg", msg);

                MapConvertObject convert = new MapConvertObject();
                CashierInfo convertCashierInfo = convert.getCashierInfo(jsonMap);
                cashierList.add(convertCashierInfo);
            }
        } catch (Exception e) {
            // If the loop throws partway, the entries already added are still returned.
            e.printStackTrace();
        }

        return cashierList;
    }

    /**
     * Same result shape as history, from the nowSearch URL.
     */
    public static List<CashierInfo> nowSearch(Map<String, Object> jsonData) {
        List<CashierInfo> cashierList = new ArrayList<CashierInfo>();

        String url = "https://payapp.example/newSWApp/nowSearch";
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_2");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            Map<String, Object> jsonMap = JSONUtil.jsonToMap(jsonObject);
            String status = (jsonMap.get("status") != null) ? jsonMap.get("status").toString() : "";


            String msg = (jsonMap.get("msg") != null) ? jsonMap.get("msg").toString() : "";

            // Unlike history, a reply also counts as success when msg equals this literal, even if
            // status is not "0".
            if ("0".equals(status) || "查询成".equals(msg)) {
                List<Map<String, Object>> listMap = JSONUtil.getJsonData(jsonObject, "list");

                if ((listMap != null) && (listMap.size() > 0)) {
                    for (Map<String, Object> map2 : listMap) {
                        MapConvertObject convert = new MapConvertObject();
                        CashierInfo convertCashierInfo = convert.getCashierInfo(map2);
                        cashierList.add(convertCashierInfo);
                    }
                }
            } else {
                // Failure replies become one entry carrying the normalised status and msg, as in
                // history.
                jsonMap.put("status", status);
                jsonMap.put("msg", msg);

                MapConvertObject convert = new MapConvertObject();
                CashierInfo convertCashierInfo = convert.getCashierInfo(jsonMap);
                cashierList.add(convertCashierInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cashierList;
    }

    /**
     * 响应无法解析时返回 null
     *
     */
    public static CashierInfo dmpay(Map<String, Object> jsonData) {
        // Unlike its siblings, this method returns null on a parse failure, so callers must check
        // for null before reading the result.
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/dmpay";
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_2");
        // Logs the raw response string before parsing, with an empty tag, so it appears even when
        // parsing fails.
        Log.d("", "jsondata:" + jsondata);
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierInfo(listMap);
    }

    /**
     * 银行卡转账
     *
     */
    public static CashierInfo cardTransferAccounts(Map<String, Object> jsonData) {
        // Same steps as czfpay with the other key constant; a parse failure yields the converter's
        // result for an empty map.
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/cardTransferAccounts";
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_2");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierInfo(listMap);
    }

    /**
     * 提现
     *
     */
    public static CashierInfo withdrawdeposit(Map<String, Object> jsonData) {
        // Same steps as cardTransferAccounts against the withdrawdeposit URL.
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/withdrawdeposit";
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_2");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierInfo(listMap);
    }


    /**
     * 实时提现
     *
     */
    public static CashierInfo realtimecashmoney(Map<String, Object> jsonData) {
        // Same steps as withdrawdeposit; only the URL differs.
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/realtimecashmoney";
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_2");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierInfo(listMap);
    }


    /**
     * 实时支付
     *
     */
    public static CashierInfo dmrealtimepay(Map<String, Object> jsonData) {
        // Same steps as cardTransferAccounts against the dmrealtimepay URL.
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/dmrealtimepay";
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_2");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierInfo(listMap);
    }

    /**
     * 图片上传
     *
     */
    public static CashierInfo uploadPIC(Map<String, Object> jsonData) {
        // Same steps as the other single-result calls, except for the third argument to requestAES
        // below.
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/picup";
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierInfo(listMap);
    }

    /**
     * 实时校验
     *
     */
    public static CashierInfo dmrealtimecheck(Map<String, Object> jsonData) {
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/dmrealtimecheck";
        // Same steps as dmrealtimepay against the dmrealtimecheck URL.
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_2");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierInfo(listMap);
    }

    /**
     * Same steps as dmrealtimecheck, with getCashierInfo reading the reply.
     */
    public static CashierInfo dmrealtimecardpaycard(Map<String, Object> jsonData) {
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/dmrealtimecardpaycard";
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_2");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierInfo(listMap);
    }

    /**
     * 微信支付
     *
     */
    public static CashierInfo wechatPay(Map<String, Object> jsonData) {
        // Reads the reply with getCashierWechatPayInfo, which wxBookOrder also uses.
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/weChatPayToZF";
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_1");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierWechatPayInfo(listMap);

    }

    public static CashierInfo wxBookOrder(Map<String, Object> jsonData) {
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/wxBookOrder";
        // Pairs the other key constant with getCashierWechatPayInfo, whereas wxBookOrderZF pairs
        // the first constant with getCashierInfo.
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_2");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierWechatPayInfo(listMap);
    }

    public static CashierInfo wxBookOrderZF(Map<String, Object> jsonData) {
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/wxBookOrderToZF";

        // Uses the first key constant, like the order calls near the top.
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_1");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierInfo(listMap);
    }

    /**
     * 查看扣率
     *
     */
    public static CashierInfo seachPercentage(Map<String, Object> jsonData) {
        Map<String, Object> listMap = new HashMap<String, Object>();
        String url = "https://payapp.example/newSWApp/seachPercentage";
        // Same steps as cardTransferAccounts against the seachPercentage URL.
        String jsondata = HTTPRequestUtil.requestAES(url, jsonData, "KEY_PLACEHOLDER_2");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapConvertObject convert = new MapConvertObject();
        return convert.getCashierInfo(listMap);
    }
}
