/*
 * Builds the three bill-payment menu entries and wraps four blocking server calls whose JSON
 * replies become GGSYF objects. Each call sends the caller's map through
 * HTTPRequestUtil.requestAES and flattens the reply with JSONUtil.jsonToMap. ggsyf_charge and
 * ggsyf_detail pass that whole map to MapConvertObject.getGGSYF. ggsyf and ggsyf_query first check
 * status and, on "0", work on the payload held in info: ggsyf parses it with Gson into a tree of
 * areas, cities and companies, and ggsyf_query converts its fields. Parse errors are caught and
 * printed, so callers get a default or partly filled GGSYF instead of an exception.
 */
package com.garvetix.zhanggui.data;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.GGSYFPaymentActivity;
import com.garvetix.zhanggui.po.GGSYF;
import com.garvetix.zhanggui.po.ItemInfo;
import com.garvetix.zhanggui.utils.HTTPRequestUtil;
import com.garvetix.zhanggui.utils.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GGSYFData {
    /**
     * Returns a new list holding three entries in a fixed order: water, electricity, then gas. All
     * three open GGSYFPaymentActivity; only the image, title resource and name differ between
     * them.
     */
    public static List<ItemInfo> getMenuData() {
        List<ItemInfo> itemList = new ArrayList<ItemInfo>();
        ItemInfo item = new ItemInfo();
        item.setImage(R.drawable.lifepay_icon_water);
        item.setTitle(R.string.ggsyf_shuifei);
        item.setName("水费");
        item.setActivity(GGSYFPaymentActivity.class);
        itemList.add(item);
        
        // item is pointed at a fresh ItemInfo before each entry is filled. Reusing the old object
        // would put one instance in the list three times, and every entry would show the last
        // values set.
        item = new ItemInfo();
        item.setImage(R.drawable.lifepay_icon_electric);
        item.setTitle(R.string.ggsyf_dianfei);
        item.setName("电费");
        item.setActivity(GGSYFPaymentActivity.class);
        itemList.add(item);
        
        item = new ItemInfo();
        item.setImage(R.drawable.lifepay_icon_gas);
        item.setTitle(R.string.ggsyf_ranqifei);
        item.setName("燃气费");
        item.setActivity(GGSYFPaymentActivity.class);
        itemList.add(item);
        return itemList;
    }

    /**
     * Starts from an empty GGSYF. If an exception occurs before either branch assigns a result,
     * that unfilled object is what the caller receives.
     */
    @SuppressWarnings("unchecked")
    public static GGSYF ggsyf(Map<String,Object> jsonData){
        GGSYF ggsyf = new GGSYF();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/ggsyf", jsonData, "");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            Map<String,Object>listMap = JSONUtil.jsonToMap(jsonObject);
            // Missing keys become empty strings. A reply with no status therefore falls into the
            // error branch instead of throwing.
            String status = "";
            if (listMap.get("status") != null) {
                status =  listMap.get("status").toString();
            }
            String info = "";
            if (listMap.get("info") != null) {
                info = listMap.get("info").toString();
            }
            String msg = "";
            if (listMap.get("msg") != null) {
                msg = listMap.get("msg").toString();
            }
            // Only the exact string "0" counts as success; any other value, including an absent
            // one, is returned as status plus msg.
            if ("0".equals(status)) {
                Gson mGson = new Gson();
                // info must be a list of maps from area name to a list of maps from city name to a
                // list of company maps with string fields. For example,
                // [{"A":[{"C":[{"companyName":"X","companyNum":"1"}]}]}] yields area A holding
                // city C holding company X with id 1. A shape mismatch throws, the catch below
                // handles it, and the empty GGSYF is returned.
                List<Map<String,List<Map<String,List<Map<String,String>>>>>> cityList = mGson.fromJson(info, 
                        new TypeToken<List<Map<String,List<Map<String,List<Map<String,String>>>>>>>() {}.getType());
                List<GGSYF> chargeAreasList = new ArrayList<GGSYF>();
                for (Map<String, List<Map<String, List<Map<String, String>>>>> area : cityList) {
                    for (Map.Entry<String, List<Map<String, List<Map<String, String>>>>> areas : area.entrySet()) {
                        // Each key of each map becomes its own area, so a map with two keys
                        // produces two areas.
                        GGSYF areaItem = new GGSYF();
                        areaItem.setAreaName(areas.getKey());
                        List<GGSYF> citiesList = new ArrayList<GGSYF>();
                        List<Map<String, List<Map<String, String>>>> as = areas.getValue();
                        for (Map<String, List<Map<String, String>>> ass : as) {
                            for (Map.Entry<String, List<Map<String, String>>> city : ass.entrySet()) {
                                // City nodes reuse the GGSYF type, with the city name stored
                                // through setAreaName.
                                GGSYF cityItem = new GGSYF();
                                cityItem.setAreaName(city.getKey());
                                List<GGSYF> companiesList = new ArrayList<GGSYF>();
                                List<Map<String, String>> cab = city.getValue();
                                for (Map<String, String> cc : cab) {
                                    GGSYF tmp = new GGSYF();
                                    tmp.setCompanyName(cc.get("companyName"));
                                    // The server's companyNum is stored as the company id, and
                                    // customerType is stored as the charge ways.
                                    tmp.setCompanyId(cc.get("companyNum"));
                                    tmp.setChargeWaies(cc.get("customerType"));
                                    Log.d("","name:" + tmp.getCompanyName() + " id:" + tmp.getCompanyId());
                                    companiesList.add(tmp);
                                }
                                cityItem.setCompaniesList(companiesList);
                                citiesList.add(cityItem);
                            }
                            // This runs once per map, always with the same citiesList, so the area
                            // ends up holding the cities from all of its maps. If the area's list
                            // is empty, it never runs and the area's city list is left unset.
                            areaItem.setCitiesList(citiesList);
                        }
                        chargeAreasList.add(areaItem);
                    }
                }        
                ggsyf.setStatus(status);
                // The raw info text is kept in msg alongside the parsed tree.
                ggsyf.setMsg(info);
                ggsyf.setChargeAreasList(chargeAreasList);
            } else {
                // The top-level map is given status and msg (empty strings when absent) before
                // conversion.
                listMap.put("status",status);
                listMap.put("msg",msg);
                ggsyf = new MapConvertObject().getGGSYF(listMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ggsyf;
    }
    
    /**
     * Uses the same status check as ggsyf. On success, the info string is itself parsed as a JSON
     * object, so its fields are what getGGSYF reads.
     */
    @SuppressWarnings({"unchecked"})
    public static GGSYF ggsyf_query (Map<String,Object> jsonData) {
        // Starting with an empty map lets the catch block still build a result. That result is
        // empty if the reply was unparseable, or built from the top-level reply map if only the
        // parse of info failed.
        Map<String,Object>listMap=new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/ggsyf_query", jsonData, "");
        GGSYF ggsyf;
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
            String status = "";
            if (listMap.get("status") != null) {
                status =  listMap.get("status").toString();
            }
            String info = "";
            if (listMap.get("info") != null) {
                info = listMap.get("info").toString();
            }
            String msg = "";
            if (listMap.get("msg") != null) {
                msg = listMap.get("msg").toString();
            }
            if ("0".equals(status)) {
                listMap = JSONUtil.jsonToMap(info);
                listMap.put("status",status);
                // As in ggsyf, msg receives the raw info text rather than the server's msg.
                listMap.put("msg",info);
                ggsyf = new MapConvertObject().getGGSYF(listMap);
            } else {
                listMap.put("status",status);
                listMap.put("msg",msg);
                ggsyf = new MapConvertObject().getGGSYF(listMap);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            ggsyf = new MapConvertObject().getGGSYF(listMap);
        }
        
        return ggsyf;
    }
    
    /**
     * Converts the whole reply map without checking status, so the status and msg keys from the
     * server reach getGGSYF unchanged.
     */
    @SuppressWarnings({"unchecked"})
    public static GGSYF ggsyf_charge (Map<String,Object> jsonData) {
        // If the reply can't be parsed, the map stays empty and getGGSYF is called on it instead
        // of an exception reaching the caller.
        Map<String,Object>listMap=new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/ggsyf_charge", jsonData, "");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getGGSYF(listMap);
    }
    
    /**
     * Same flow as ggsyf_charge, against the detail endpoint.
     */
    @SuppressWarnings({"unchecked"})
    public static GGSYF ggsyf_detail (Map<String,Object> jsonData) {
        Map<String,Object>listMap=new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/ggsyf_detail", jsonData, "");
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            listMap = JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getGGSYF(listMap);
    }
}
