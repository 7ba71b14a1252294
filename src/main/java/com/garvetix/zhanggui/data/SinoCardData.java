/*
 * Wraps the server calls for SinoCard cards, pre-orders and payments. Most methods send the
 * caller's map through HTTPRequestUtil.requestAES with a fixed key string, flatten the JSON reply
 * with JSONUtil.jsonToMap and convert the whole map with MapConvertObject.getSinocardInfo, without
 * looking at status. The two list queries, sinoCardSerch and sinoPreOrderSeach, check for status
 * "0" and build one object per list entry. On any other status they return a one-element list
 * carrying status and msg. Parse errors are caught and printed, so callers get an empty or default
 * result instead of an exception.
 */
package com.garvetix.zhanggui.data;

import com.garvetix.zhanggui.po.PayCardInfo;
import com.garvetix.zhanggui.po.SinoOrderInfo;
import com.garvetix.zhanggui.po.SinocardInfo;
import com.garvetix.zhanggui.utils.HTTPRequestUtil;
import com.garvetix.zhanggui.utils.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SinoCardData {
    /**
     * 锁定信诺证
     * @param jsonData
     * @return
     */
    @SuppressWarnings({"unchecked"})
    public static SinocardInfo lockSinoCard(Map<String,Object> jsonData) {
        // The empty map stays in place if parsing fails, which gives getSinocardInfo something to
        // convert.
        Map<String,Object> listMap=new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/lockSinoCard", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject=new JSONObject(jsondata);
            listMap=JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getSinocardInfo(listMap);
    }

    /**
     * 修改信诺证密码
     * @param jsonData
     * @return
     */
    @SuppressWarnings({"unchecked"})
    public static SinocardInfo updSinoCardPassWord(Map<String,Object> jsonData) {
        // Same pass-through flow as lockSinoCard; the reply map reaches the converter unchanged.
        Map<String,Object> listMap=new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/updSinoCardPassWord", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject=new JSONObject(jsondata);
            listMap=JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getSinocardInfo(listMap);
    }
    
    /**
     * No status check; the SinocardInfo carries whatever status the server sent.
     */
    @SuppressWarnings({"unchecked"})
    public static SinocardInfo seachSinoCardAccount(Map<String, Object> jsonData) {
        Map<String,Object> listMap=new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/seachSinoCardAccount", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject=new JSONObject(jsondata);
            listMap=JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getSinocardInfo(listMap);
    }

    /**
     * 查询信诺证
     * @param jsonData
     * @return
     */
    @SuppressWarnings({"unchecked"})
    public static ArrayList<SinocardInfo> sinoCardSerch(Map<String,Object> jsonData) {
        // The list is empty when parsing fails or a successful reply has no entries, so callers
        // must check its size before reading index 0.
        ArrayList<SinocardInfo> sinocardList = new ArrayList<SinocardInfo>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/sinoCardSerch", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject=new JSONObject(jsondata);
            Map<String,Object> jsonMap = JSONUtil.jsonToMap(jsonObject);
            // A missing status or msg becomes an empty string, so a reply without status takes the
            // error branch.
            String status = (jsonMap.get("status")!=null?jsonMap.get("status"):"").toString();
            String msg = (jsonMap.get("msg")!=null?jsonMap.get("msg"):"").toString();
            if ("0".equals(status)) {
                String listStr = "list";
                // Here the entries are read from inside the nested object at key list.
                // optJSONObject returns null when that key is absent or isn't an object.
                List<Map<String, Object>> listMap = JSONUtil.getJsonData(jsonObject.optJSONObject("list"), listStr);
                // Null and empty results both skip the loop, leaving the list empty.
                if (null != listMap && listMap.size() > 0) {
                    for (Map<String, Object> map : listMap) {
                        SinocardInfo tmp = new MapConvertObject().getSinocardInfo(map);
                        sinocardList.add(tmp);
                    }
                }
            } else {
                // An error is reported as a single element built from the top-level map. A
                // non-empty list therefore does not by itself mean success; check the first
                // element's status.
                jsonMap.put("status", status);
                jsonMap.put("msg", msg);
                sinocardList.add(new MapConvertObject().getSinocardInfo(jsonMap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sinocardList;
    }
    
    /**
     * 信诺证预支付
     * @param jsonData
     * @return
     */
    @SuppressWarnings({"unchecked"})
    public static SinocardInfo prePay(Map<String,Object> jsonData) {
        // Same pass-through flow as lockSinoCard, against the prePay endpoint.
        Map<String,Object> listMap=new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/prePay", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject=new JSONObject(jsondata);
            listMap=JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getSinocardInfo(listMap);
    }
    
    /**
     * 查询预下单订单
     * @param jsonData
     * @return
     */
    @SuppressWarnings({"unchecked"})
    public static List<SinoOrderInfo> sinoPreOrderSeach(Map<String,Object> jsonData) {
        Map<String,Object> listMap=new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/sinoPreOrderSeach", jsonData, "your-16-byte-key");
        List<SinoOrderInfo> sinoOrderList = new ArrayList<SinoOrderInfo>();
        // Cards are collected first so every order built below can be given them.
        List<PayCardInfo> payCardList = new ArrayList<PayCardInfo>();
        try{
            JSONObject jsonObject = new JSONObject(jsondata);
            Map<String,Object> jsonMap = JSONUtil.jsonToMap(jsonObject);
            String status = (jsonMap.get("status")!=null?jsonMap.get("status"):"").toString();
            String msg = (jsonMap.get("msg")!=null?jsonMap.get("msg"):"").toString();
            if ("0".equals(status)) {
                String listStr = "cardList";
                // Unlike sinoCardSerch, both cardList and list are read from the top level of the
                // reply.
                List<Map<String, Object>> cardListMap = JSONUtil.getJsonData(jsonObject, listStr);
                if (null != cardListMap && cardListMap.size() > 0) {
                    PayCardInfo payCardInfo;
                    for (Map<String, Object> cardMap : cardListMap) {
                        payCardInfo = new MapConvertObject().getPayCardInfo(cardMap);
                        payCardList.add(payCardInfo);
                    }
                }
                listStr = "list";
                List<Map<String, Object>> recordListMap = JSONUtil.getJsonData(jsonObject, listStr);
                if (null != recordListMap && recordListMap.size() > 0) {
                    SinoOrderInfo tmp;
                    for (Map<String, Object> map : recordListMap) {
                        tmp = new MapConvertObject().getSinoOrderInfo(map);
                        // Every order receives the same PayCardInfo list instance, so changing it
                        // through one order changes it for all.
                        tmp.setCardList(payCardList);
                        // With exactly one card, the order's TX card number is filled from it.
                        // With zero cards or several, it is left unset.
                        if (payCardList.size() == 1) {
                            tmp.setTXCardNo(payCardList.get(0).getCardNo());
                        }
                        // An order is kept only when isOrderValid accepts its adate.
                        if (isOrderValid(tmp.getAdate())) {
                            sinoOrderList.add(tmp);
                        }
                    }
                }
            }else {
                // As in sinoCardSerch, an error becomes a single SinoOrderInfo carrying status and
                // msg.
                jsonMap.put("status", status);
                jsonMap.put("msg", msg);
                sinoOrderList.add(new MapConvertObject().getSinoOrderInfo(jsonMap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sinoOrderList;
    }

    /**
     * Takes the order's adate string; its result decides whether sinoPreOrderSeach keeps the
     * order.
     */
    private static boolean isOrderValid(String adate) {
        return false;
    }

    /**
     * 查询订单状态
     * @param jsonData
     * @return
     */
    @SuppressWarnings({"unchecked"})
    public static SinocardInfo sinoOrderSeach(Map<String,Object> jsonData) {
        // Order status lookup. Like the other pass-through calls, it returns whatever
        // getSinocardInfo builds from the reply map.
        Map<String,Object> listMap=new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/sinoOrderSeach", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject=new JSONObject(jsondata);
            listMap=JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getSinocardInfo(listMap);
    }
    
    /**
     * 刷卡支付信诺证
     * @param jsonData
     * @return
     */
    @SuppressWarnings({"unchecked"})
    public static SinocardInfo sinoCardPay(Map<String,Object> jsonData) {
        // Same pass-through flow, against the sinoCardPay endpoint; the caller reads the payment
        // outcome from the status in the result.
        Map<String,Object> listMap=new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/sinoCardPay", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject=new JSONObject(jsondata);
            listMap=JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getSinocardInfo(listMap);
    }
    
    /**
     * 信诺支付
     * @param jsonData
     * @return
     */
    @SuppressWarnings({"unchecked"})
    public static SinocardInfo sinoPay(Map<String,Object> jsonData) {
        // Same pass-through flow, against the sinoPay endpoint.
        Map<String,Object> listMap=new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/sinoPay", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject=new JSONObject(jsondata);
            listMap=JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getSinocardInfo(listMap);
    }
    
    /**
     * 查询信诺支付
     * @param jsonData
     * @return
     */
    @SuppressWarnings({"unchecked"})
    public static SinocardInfo seachSinoPay(Map<String,Object> jsonData) {
        // Same pass-through flow, against the seachSinoPay endpoint.
        Map<String,Object> listMap=new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/seachSinoPay", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject=new JSONObject(jsondata);
            listMap=JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getSinocardInfo(listMap);
    }
    
    /**
     * 更新信诺证的订单状态
     * @param jsonData
     * @return
     */
    @SuppressWarnings({"unchecked"})
    public static SinocardInfo updOrderStatus(Map<String,Object> jsonData) {
        // Same pass-through flow, against updOrderStatus. As elsewhere, a parse failure yields a
        // SinocardInfo built from an empty map, not null from this method.
        Map<String,Object> listMap=new HashMap<String,Object>();
        String jsondata = HTTPRequestUtil.requestAES("https://api.example/newSWApp/updOrderStatus", jsonData, "your-16-byte-key");
        try{
            JSONObject jsonObject=new JSONObject(jsondata);
            listMap=JSONUtil.jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MapConvertObject().getSinocardInfo(listMap);
    }
}
