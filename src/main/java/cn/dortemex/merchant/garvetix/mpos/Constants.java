/*
 * Defines the integer codes and string keys shared by the mPOS code, and converts two kinds of
 * code into Chinese text for display. The message codes, key codes and string keys are plain
 * constants with no logic. Two nested classes map codes to text. TransStatus turns a
 * transaction-progress step into a prompt, and ErrorCode turns a negative card or transaction
 * error code into a message. Neither lookup keeps any state, so both can be called from any thread
 * and in any order.
 */
package cn.dortemex.merchant.garvetix.mpos;

/**
 * Holds only static members, so nothing here depends on an instance.
 */
public class Constants {
    /**
     * Every MSG_ value in this class is different (0, 1 and 3 to 16, with 2 not taken), so a
     * receiver can switch on them without ambiguity; keep new message codes distinct from these.
     */
    public static final int MSG_START_SEARCH = 13;
    public static final int MSG_START_CONNECT = 14;
    public static final int MSG_SALE_TRANS_RESULT = 15;
    public static final int MSG_BACK_SALE_TRANS = 16;
    public static final int MSG_SEND_TOSERVER = 4;
    public static final int MSG_TRANS_ERROR = 12;
    public static final int MSG_BACK_STATUS = 11;
    public static final int MSG_BACK_CARD_NO = 5;
    public static final int MSG_ERROR = 3;
    /*** 取消刷卡 **/
    public static final int MSG_CANCEL_FLOT = 6;
    public static final int MSG_BLOOTH_NO_OPEN = 7;


    /**
     * Key codes form their own numbering. OK_KEY has the same value, 13, as MSG_START_SEARCH, so
     * whoever reads an int must already know which of the two sets it came from.
     */
    public static final int OK_KEY = 13;
    public static final int CANCEL_KEY = 27;
    /**
     * Protected rather than public, so these five message codes can be read only from this package
     * and from subclasses of Constants.
     */
    protected static final int MSG_CONNECTED = 0x00;
    protected static final int MSG_DISCONNECTED = 0x01;
    protected static final int MSG_TRANS_RESULT = 10; // 推送交易结果
    protected static final int MSG_FIND_DEVICE = 8; // 发现设备
    protected static final int MSG_BLOOTH_FINISH = 9;


    /**
     * Unlike the int constants, these three String keys are not final, so any code that can see
     * them can reassign them at run time.
     */
    public static String RESULT = "result";
    public static String RESD_CODE = "respCode";
    public static String RESD_DESC = "respDesc";

    /**
     * Fields declared in an interface are implicitly public, static and final, so these keys
     * cannot be reassigned, unlike RESULT, RESD_CODE and RESD_DESC above.
     */
    public static interface TransParam {
        public static String TYPE_SETTLED = "type_settled"; // 结算状态

        public static String AMOUNT = "amount"; // 金额
        /**
         * The key string does not always repeat the constant name: TRANS_NO holds "trace_no" and
         * REPAY_CARDNO holds "recard_no". Callers must use the constant, not a string built from
         * its name.
         */
        public static String TRANS_NO = "trace_no"; // 流水号
        public static String RNN = "rnn"; // 交易参考号
        public static String BACTH_NO = "bacth_no";// 批次号
        public static String AUTH_CODE = "authCode"; // 授权码
        public static String PHONE = "phone"; // 手机号
        public static String ORDERINFO = "order_info"; // 交易附加域
        public static String SETTLE_TEXT = "settle";// 结算文本
        public static String REPAY_CARDNO = "recard_no";
        public static String REPAY_ACCOUNT = "reaccount";
    }

    /**
     * The progress steps are numbered 0 to 5 in order. getTransStatus below is the only place that
     * turns them into text.
     */
    public static class TransStatus {
        public static final int FLOT_PAN = 0; // 请刷卡
        public static final int PIN_INPUT = 1; // 请输入密码
        public static final int STOP_PAN = 2; // 刷卡结束
        public static final int HTTP_UPLOAD = 3; // 交易报文上传交易中
        public static final int HTTP_FINISH = 4; // 交易报文交易完成
        /**
         * TRANS_FINISH is a separate code, but getTransStatus gives it the same text as
         * HTTP_FINISH, so the two steps look the same on screen.
         */
        public static final int TRANS_FINISH = 5; // 交易报文交易完成

        /**
         * Looks up the prompt for a progress step. For example, 1 (PIN_INPUT) returns "请输入密码". A
         * value outside 0 to 5, such as 6 or -1, matches no case and keeps the default text.
         */
        public static String getTransStatus(int transStatus) {
            // Default for any code the switch does not list, so the method never returns null.
            String msg = "交易中";
            switch (transStatus) {
                case FLOT_PAN:
                    msg = "请刷卡";
                    break;
                case PIN_INPUT:
                    msg = "请输入密码";
                    break;
                case STOP_PAN:
                    msg = "刷卡结束";
                    break;
                case HTTP_UPLOAD:
                    msg = "交易报文上传交易中";
                    break;
                case HTTP_FINISH:
                    msg = "交易报文交易完成";
                    break;
                case TRANS_FINISH:
                    msg = "交易报文交易完成";
                    break;
            }
            return msg;
        }
    }

    /**
     * The negative codes are grouped by their digits: -13xx for application selection, -14xx for
     * GPO and initialization, -16xx for certificates and offline data, -17xx for cardholder
     * verification, and -21xx for card data. The -99x and -1 codes cover communication and device
     * state, and the -1000x codes cover locally detected conditions.
     */
    public static class ErrorCode {
        /**
         * Has the same value as TRANS_ERORR_1 (-1), so getErrorDesc returns the
         * Bluetooth-communication text for it and the two codes cannot be told apart.
         */
        public static final int UPDATE_TMK_ERROR = -1; // 更新密钥失败

        /**
         * getErrorDesc gives these two codes, and TRANS_ERORR_1, the same Bluetooth-communication
         * text.
         */
        public static final int TRANS_ERORR_999 = -999;
        public static final int TRANS_ERORR_998 = -998;
        public static final int TRANS_ERORR_1201 = -1201;
        public static final int TRANS_ERORR_1202 = -1202; // 交易重复稍后再做交易

        public static final int TRANS_ERORR_1301 = -1301; // AID列表选择失败
        public static final int TRANS_ERORR_1302 = -1302; // AID交易退出
        public static final int TRANS_ERORR_1303 = -1303; // AID选择失败，请重试
        public static final int TRANS_ERORR_1304 = -1304; // AID返回数据不存在FCI模板
        public static final int TRANS_ERORR_1305 = -1305; // AID返回数据不存在DF
        public static final int TRANS_ERORR_1306 = -1306; // AID返回数据不存在FCI
        public static final int TRANS_ERORR_1307 = -1307; // AID返回数据不存在FDOL
        public static final int TRANS_ERORR_1309 = -1309; // ICC降级交易，请换ic卡插入消费
        public static final int TRANS_ERORR_1310 = -1310; // 获取的应用标签重定义
        public static final int TRANS_ERORR_1311 = -1311; // 获取的应用首选名称重定义
        public static final int TRANS_ERORR_1312 = -1312;//ICC数据格式错误
        public static final int TRANS_ERORR_1313 = -1313;// PPSE返回数据不存在FCI模板
        public static final int TRANS_ERORR_1314 = -1314;// PPSE返回数据不存在DF
        public static final int TRANS_ERORR_1315 = -1315;// PPSE返回数据不存在FCI
        public static final int TRANS_ERORR_1316 = -1316;// TOG顺序错误
        public static final int TRANS_ERORR_1317 = -1317;// PPSE返回数据不存在PDOL
        public static final int TRANS_ERORR_1318 = -1318;// PPSE返回数据不存在PDOL
        public static final int TRANS_ERORR_1319 = -1319;// 应用名称不一致
        public static final int TRANS_ERORR_1320 = -1320;// 交易类型不存在，请联系客服
        public static final int TRANS_ERORR_1321 = -1321;// PPSE命令返回失败，请重试
        public static final int TRANS_ERORR_1322 = -1322;// AID未匹配成功
        public static final int TRANS_ERORR_1323 = -1323;// ICC上电未成功，请插插好卡，重新交易
        public static final int TRANS_ERORR_1324 = -1324;// 获取金额失败，请重新交易
        public static final int TRANS_ERORR_1325 = -1325;// 持卡人应用选择确认时退出
        public static final int TRANS_ERORR_1326 = -1326;// 持卡人退出应用列表选择
        public static final int TRANS_ERORR_1327 = -1327;// 获取电子现金余额失败，请重新交易
        public static final int TRANS_ERORR_1328 = -1328;// 没有能够使用的AID,请换卡交易
        public static final int TRANS_ERORR_1329 = -1329;// 获取终端aid配置失败，请重新交易
        public static final int TRANS_ERORR_1330 = -1330;// 用户再账户类型选择退出
        public static final int TRANS_ERORR_1331 = -1331;// QPBOC获取余额失败，请重新交易
        public static final int TRANS_ERORR_1332 = -1332;// 应用被锁
        public static final int TRANS_ERORR_1333 = -1333;// 卡片被锁


        public static final int TRANS_ERORR_1401 = -1401; // 数据对象打包失败，请重新交易
        public static final int TRANS_ERORR_1402 = -1402; // GPO指令返回拒绝
        public static final int TRANS_ERORR_1403 = -1403; // GPO指令返回错误响应码
        public static final int TRANS_ERORR_1404 = -1404; // GPO指令返回解析失败
        public static final int TRANS_ERORR_1405 = -1405; // GPO指令返回数据不包含80模板
        public static final int TRANS_ERORR_1406 = -1406; // GPO指令返回数据不包含AIP
        public static final int TRANS_ERORR_1407 = -1407; // GPO指令返回AIP长度错误
        public static final int TRANS_ERORR_1408 = -1408; // GPO指令返回数据不包含AFL
        public static final int TRANS_ERORR_1409 = -1409; // GPO指令返回数据AFL长度错误
        public static final int TRANS_ERORR_1410 = -1410; // GPO指令返回无效数据
        public static final int TRANS_ERORR_1411 = -1411; // 应用初始化卡片返回PDOL错误
        public static final int TRANS_ERORR_1412 = -1412; // 应用初始化卡片返回数据异常
        public static final int TRANS_ERORR_1414 = -1414; // 用户终止电子现金交易
        public static final int TRANS_ERORR_1415 = -1415; // 卡片只支持电子现金交易，余额不足交易拒绝

        public static final int TRANS_ERORR_1602 = -1602; // 公钥证书数据长度错误
        public static final int TRANS_ERORR_1603 = -1603; // 发行证书解密失败
        public static final int TRANS_ERORR_1605 = -1605; // 证书类型错误
        public static final int TRANS_ERORR_1610 = -1610; // 证书日期失效
        public static final int TRANS_ERORR_1611 = -1611; // 证书被列入黑名单
        public static final int TRANS_ERORR_1620 = -1620; // ICC公钥数据不存在
        public static final int TRANS_ERORR_1621 = -1621; // 获取ICC终端随机数失败
        public static final int TRANS_ERORR_1622 = -1622; // 脱机PIN加密失败，请重新交易

        public static final int TRANS_ERORR_1701 = -1701; // 持卡人验证列表长度错误
        public static final int TRANS_ERORR_1702 = -1702; // 脱机PIN加密失败，请重新交易
        public static final int TRANS_ERORR_1703 = -1703; // 联机PIN加密失败，请重新交易
        public static final int TRANS_ERORR_1704 = -1704; // 交易授权金额不存在


        public static final int TRANS_ERORR_2112 = -2112; // 卡片返回错误，请重新交易
        public static final int TRANS_ERORR_2113 = -2113; // 读应用数据失败，请重新交易
        public static final int TRANS_ERORR_2114 = -2114; // 卡片黑名单
        public static final int TRANS_ERORR_2115 = -2115; // 卡片未生效
        public static final int TRANS_ERORR_2116 = -2116; // 卡片已失效
        public static final int TRANS_ERORR_2117 = -2117; // 卡片数据认证失败
        public static final int TRANS_ERORR_2118 = -2118; // 卡片二磁道等价数据失败
        public static final int TRANS_ERORR_2121 = -2121; // 卡片拒绝
        public static final int TRANS_ERORR_2122 = -2122; // 卡片AIP没有数据认证

        public static final int TRANS_ERORR_2123 = -2123; // 开片9F10返回数据结果错误
        public static final int TRANS_ERORR_2124 = -2124; // FDDA失败

        /**
         * Included in getErrorDesc's switch. Adding a case for UPDATE_TMK_ERROR there would not
         * compile, because the two case labels would have the same value, -1.
         */
        public static final int TRANS_ERORR_1 = -1;

        public static final int DEVICE_DISCONNECT = -997;// 设备未连接

        /**
         * None of the five -1000x codes below has a case in getErrorDesc, so each one is described
         * only by its number. For example, BLUETEECH_UNABLE gives "-10002".
         */
        public static final int TRACK_DES_ERROR = -10001;// 磁道解密失败
        public static final int BLUETEECH_UNABLE = -10002;// 蓝牙不可用
        public static final int FLOT_DOWN_TRANS = -10003;// 降级交易
        /**
         * Sits with -996, next to DEVICE_DISCONNECT (-997), not with the other local -1000x codes,
         * and it does have its own text in getErrorDesc.
         */
        public static final int TRANS_ERORR_INTRADE = -996;// 交易正在进行中，如果不处于交易请取消刷卡后再试
        public static final int CANCEL_FLOT = -10004;// 取消刷卡
        public static final int TRANS_ERORR = -10005;// 交易错误


        /**
         * Maps an error code to a user message with one switch. Listed codes get fixed text. Any
         * other int, including positive values and the -1000x codes, falls to the default, which
         * returns the code itself as a decimal string.
         */
        public static String getErrorDesc(int errorCode) {
            // The code is passed to LogUtil.d before the lookup, so every call is logged even when
            // no text is found.
            LogUtil.d("getErrorDesc", "trackDesError......" + errorCode);
            // Starts empty so that the default branch can append the number to it. The listed
            // cases overwrite it instead.
            String errorDesc = "";
            // Each case ends in break, so nothing falls through. A switch on constant ints jumps
            // straight to the matching label, so the order of the cases has no effect on the
            // result.
            switch (errorCode) {
                case TRANS_ERORR_1202: // 交易错误码
                    errorDesc = "交易重复，请重新做交易交易";
                    break;
                case TRANS_ERORR_1201: // 交易错误码
                    errorDesc = "数据存储缓存区溢出，请断开关机重启，再做交易";
                    break;
                case TRANS_ERORR_1301: // 交易错误码
                    errorDesc = "AID列表选择，请请换卡或者重试";
                    break;
                case TRANS_ERORR_1302: // 交易错误码
                    errorDesc = "AID已退出";
                    break;
                case TRANS_ERORR_1303: // 交易错误码
                    errorDesc = "AID选择失败，请重试";
                    break;
                case TRANS_ERORR_1304: // 交易错误码
                    errorDesc = "AID返回数据不存在FCI模板，请换一张银行卡或者重试";
                    break;
                case TRANS_ERORR_1305: // 交易错误码
                    errorDesc = "AID返回数据不存在DF，请换一张银行卡或者重试";
                    break;
                case TRANS_ERORR_1306: // 交易错误码
                    errorDesc = "AID返回数据不存在FCI，请换一张银行卡或者重试";
                    break;
                case TRANS_ERORR_1307: // 交易错误码
                    errorDesc = "AID返回数据不存在FDOL，请换一张银行卡或者重试";
                    break;
                case TRANS_ERORR_1309: // 交易错误码
                    errorDesc = "ICC降级交易，请换ic卡插入消费";
                    break;
                case TRANS_ERORR_1310: // 交易错误码
                    errorDesc = "获取的应用标签重定义";
                    break;
                case TRANS_ERORR_1311: // 交易错误码
                    errorDesc = "获取的应用首选名称重定义";
                    break;
                case TRANS_ERORR_1312: // 交易错误码
                    errorDesc = "ICC数据格式错误";
                    break;
                case TRANS_ERORR_1313: // 交易错误码
                    errorDesc = "PPSE返回数据不存在FCI模板，请换卡交易或者重试";
                    break;
                case TRANS_ERORR_1314: // 交易错误码
                    errorDesc = "PPSE返回数据不存在DF，请换卡交易或者重试";
                    break;
                case TRANS_ERORR_1315: // 交易错误码
                    errorDesc = "PPSE返回数据不存在FCI，请换卡交易或者重试";
                    break;
                case TRANS_ERORR_1316: // 交易错误码
                    errorDesc = "TOG顺序错误，请联系客服";
                    break;
                case TRANS_ERORR_1317: // 交易错误码
                    errorDesc = "PPSE返回数据不存在PDOL,请换卡交易或者重试";
                    break;
                // Has the same text as -1317, so a user cannot tell the two codes apart from the
                // message.
                case TRANS_ERORR_1318: // 交易错误码
                    errorDesc = "PPSE返回数据不存在PDOL,请换卡交易或者重试";
                    break;
                case TRANS_ERORR_1319: // 交易错误码
                    errorDesc = "应用名称不一致";
                    break;
                case TRANS_ERORR_1320: // 交易错误码
                    errorDesc = "交易类型不存在，请联系客服";
                    break;
                case TRANS_ERORR_1321: // 交易错误码
                    errorDesc = "PPSE命令返回失败，请重新交易";
                    break;
                case TRANS_ERORR_1322: // 交易错误码
                    errorDesc = "AID未匹配成功";
                    break;
                case TRANS_ERORR_1323: // 交易错误码
                    errorDesc = "ICC上电未成功，请插插好卡，重新交易";
                    break;
                case TRANS_ERORR_1324: // 交易错误码
                    errorDesc = "获取金额失败，重新交易";
                    break;
                case TRANS_ERORR_1325: // 交易错误码
                    errorDesc = "持卡人应用选择确认时退出";
                    break;
                case TRANS_ERORR_1326: // 交易错误码
                    errorDesc = "持卡人退出应用列表选择";
                    break;
                case TRANS_ERORR_1327: // 交易错误码
                    errorDesc = "获取电子现金余额失败，请重新交易";
                    break;
                case TRANS_ERORR_1328: // 交易错误码
                    errorDesc = "没有能够使用的AID,请换卡交易";
                    break;
                case TRANS_ERORR_1329: // 交易错误码
                    errorDesc = "获取终端aid配置失败，请重新交易";
                    break;
                case TRANS_ERORR_1330: // 交易错误码
                    errorDesc = "用户再账户类型选择退出";
                    break;
                case TRANS_ERORR_1331: // 交易错误码
                    errorDesc = "QPBOC获取余额失败，请重新交易";
                    break;
                case TRANS_ERORR_1332: // 交易错误码
                    errorDesc = "应用被锁";
                    break;
                case TRANS_ERORR_1333: // 交易错误码
                    errorDesc = "卡片被锁";
                    break;
                case TRANS_ERORR_2113: // 交易错误码
                    errorDesc = "读应用数据失败，请重新交易";
                    break;
                case TRANS_ERORR_2112: // 交易错误码
                    errorDesc = "卡片返回错误，请重新交易";
                    break;
                case TRANS_ERORR_1703: // 交易错误码
                    errorDesc = "联机PIN加密失败，请重新交易";
                    break;
                case TRANS_ERORR_1702: // 交易错误码
                    errorDesc = "脱机PIN加密失败，请重新交易";
                    break;
                case TRANS_ERORR_1701: // 交易错误码
                    errorDesc = "持卡人验证列表长度错误";
                    break;
                case TRANS_ERORR_1704: // 交易错误码
                    errorDesc = "交易授权金额不存在";
                    break;
                // Has the same text as -1702, so the message alone does not show which of the two
                // failed.
                case TRANS_ERORR_1622: // 交易错误码
                    errorDesc = "脱机PIN加密失败，请重新交易";
                    break;
                case TRANS_ERORR_1621: // 交易错误码
                    errorDesc = "获取icc随机数失败";
                    break;
                case TRANS_ERORR_1620: // 交易错误码
                    errorDesc = "icc公钥数据不存在";
                    break;
                case TRANS_ERORR_1611: // 交易错误码
                    errorDesc = "证书被列入黑名单";
                    break;
                case TRANS_ERORR_1610: // 交易错误码
                    errorDesc = "证书日期失效";
                    break;

                case TRANS_ERORR_1605: // 交易错误码
                    errorDesc = "证书类型错误";
                    break;
                case TRANS_ERORR_1603: // 交易错误码
                    errorDesc = "发行证书解密失败";
                    break;
                case TRANS_ERORR_1602: // 交易错误码
                    errorDesc = "公钥证书数据长度错误";
                    break;

                case TRANS_ERORR_1414: // 交易错误码
                    errorDesc = "用户终止电子现金交易";
                    break;
                case TRANS_ERORR_1415: // 交易错误码
                    errorDesc = "卡片只支持电子现金交易，余额不足交易拒绝";
                    break;
                case TRANS_ERORR_1412: // 交易错误码
                    errorDesc = "应用初始化卡片返回数据异常";
                    break;
                case TRANS_ERORR_1411: // 交易错误码
                    errorDesc = "应用初始化卡片返回PDOL错误";
                    break;
                case TRANS_ERORR_1410: // 交易错误码
                    errorDesc = "GPO指令返回无效数据";
                    break;
                case TRANS_ERORR_1409: // 交易错误码
                    errorDesc = "GPO指令返回数据AFL长度错误";
                    break;
                case TRANS_ERORR_1408: // 交易错误码
                    errorDesc = "GPO指令返回数据不包含AFL";
                    break;
                case TRANS_ERORR_1407: // 交易错误码
                    errorDesc = "GPO指令返回AIP长度错误";
                    break;
                case TRANS_ERORR_1406: // 交易错误码
                    errorDesc = "GPO指令返回数据不包含AIP";
                    break;
                case TRANS_ERORR_1405: // 交易错误码
                    errorDesc = "GPO指令返回数据不包含80模板";
                    break;
                case TRANS_ERORR_1404: // 交易错误码
                    errorDesc = "GPO指令返回解析失败";
                    break;
                case TRANS_ERORR_1403: // 交易错误码
                    errorDesc = "GPO指令返回错误响应码";
                    break;
                case TRANS_ERORR_1402: // 交易错误码
                    errorDesc = "GPO指令返回拒绝";
                    break;
                case TRANS_ERORR_1401: // 交易错误码
                    errorDesc = "数据对象打包失败，请重新交易";
                    break;

                case TRANS_ERORR_2124: // 交易错误码
                    errorDesc = "FDDA失败";
                    break;
                case TRANS_ERORR_2123: // 交易错误码
                    errorDesc = "开片9F10返回数据结果错误";
                    break;
                case TRANS_ERORR_2122: // 交易错误码
                    errorDesc = "卡片AIP没有数据认证";
                    break;
                case TRANS_ERORR_2121: // 交易错误码
                    errorDesc = "卡片拒绝";
                    break;
                case TRANS_ERORR_2118: // 交易错误码
                    errorDesc = "卡片二磁道等价数据失败";
                    break;
                case TRANS_ERORR_2117: // 交易错误码
                    errorDesc = "卡片数据认证失败";
                    break;

                case TRANS_ERORR_2116: // 交易错误码
                    errorDesc = "卡片已失效";
                    break;
                case TRANS_ERORR_2115: // 交易错误码
                    errorDesc = "卡片未生效";
                    break;
                case TRANS_ERORR_2114: // 交易错误码
                    errorDesc = "卡片黑名单";
                    break;
                // Codes -998, -999 and -1 all give the same Bluetooth-communication text, and only
                // the logged code tells them apart.
                case TRANS_ERORR_998: // 交易错误码
                    errorDesc = "蓝牙通讯失败";
                    break;
                case TRANS_ERORR_999: // 交易错误码
                    errorDesc = "蓝牙通讯失败";
                    break;
                case TRANS_ERORR_1: // 交易错误码
                    errorDesc = "蓝牙通讯失败";
                    break;
                case DEVICE_DISCONNECT:
                    errorDesc = "设备未连接";
                    break;
                case TRANS_ERORR_INTRADE:
                    errorDesc = "交易正在进行中，如果不处于交易请取消刷卡后再试";
                    break;
                // Appends to the empty start, so an unlisted code comes back as its number. For
                // example, -10004 (CANCEL_FLOT) returns "-10004" and 42 returns "42".
                default:
                    errorDesc += "" + errorCode;
                    break;

            }
            // Never null and never empty: each case sets non-empty text, and the default always
            // adds at least one digit.
            return errorDesc;
        }

    }
}
