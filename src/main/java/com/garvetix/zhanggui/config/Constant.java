/*
 * Holds the app's shared settings as public static fields on a class with no methods: preference
 * and JSON key names, result and status codes, merchant and terminal numbers, server URLs and
 * storage paths. Callers read the fields directly. Fields marked final with literal values are
 * fixed when the code is built. The many non-final key fields can be reassigned at runtime, and
 * every later reader then sees the new value. The storage paths are computed once, in declaration
 * order, when the class is first initialised. The base URL ends in a slash and the scan URL ends
 * in a query name with an equals sign, so callers append a path or value directly, and no encoding
 * is done here.
 */
package com.garvetix.zhanggui.config;

import android.os.Environment;

import java.io.File;

/**
 * 常量配置类
 *
 */
public class Constant {

	/**
	 * KEY_USERID and JSONKEY_USER_ID hold the same text, "userId", so using both in one map or
	 * JSON object reaches a single entry.
	 */
	public static final String KEY_MERCHANT_NO = "merchant_no";
	public static final String KEY_TERMINAL_NO = "terminal_no";
	public static final String KEY_TPDU = "tpdu";
	public static final String KEY_USERID = "userId";

	/**
	 * A final boolean set from a literal is a constant variable, so each class that reads it gets
	 * the value copied in when it is built. Changing it means rebuilding those readers, not only
	 * this class.
	 */
	public static final boolean isDebug = false;

	public static final String MD5_PASSWORD = "<MD5_PASSWORD>";
	public static final String AES_PASSWORD = "<AES_PASSWORD>";
	public static final String DES_PASSWORD = "<DES_PASSWORD>";

	/**
	 * SMS type codes are text, so compare them with equals. An int comparison would need parsing
	 * first.
	 */
	public static final String SMS_TYPE_REGISTER = "1";
	public static final String SMS_TYPE_OTHER = "2";

	/**
	 * RESULT_SUCCESS is "0" and RESPONSECODE_SUCCESS is "00". Since "00".equals("0") is false,
	 * check each reply against its own field and never swap the two.
	 */
	public static final String RESULT_SUCCESS = "0";
	public static final String RESULT_ERROR = "-1";

	public static final String RESPONSECODE_SUCCESS = "00";

	/**
	 * PACKAGE_NAME is not final, and BASE_PATH reads it once during class initialisation. It is
	 * declared earlier, so that read sees this literal. Reassigning it later leaves BASE_PATH and
	 * BASE_IMAGE_CACHE unchanged.
	 */
	public static String PACKAGE_NAME = "com.melvodor.pay";
	public static final String KEY_IP = "ip";
	public static final String KEY_PORT = "port";

	// 硬代码修改接口

	public static  final String HTTP_PATH ="https://payapp.example/newSWApp/";

	// mpos商户账号终端账号
	 public static String MPOS_MERCHANT_NO = "110100072970003";
	 /**
	  * The MPOS merchant and terminal numbers are mutable statics, so an assignment changes them
	  * for every later reader. They are stored as strings to keep leading zeros: "00000003" would
	  * become 3 as an int.
	  */
	 public static String MPOS_TERMINAL_NO = "00000003";

	/**
	 * These are display labels for the auth status. They are declared in the order 3, 1, 2, 0, so
	 * the digit suffix, not the position, ties each label to its code.
	 */
	public static final String AUTH_STATUS_3 = "未实名认证";
	public static final String AUTH_STATUS_1 = "审核未通过";

	public static final String AUTH_STATUS_2 = "审核中";

	public static final String AUTH_STATUS_0 = "审核通过";

	// 支付宝支付所需要的两个参数
		public static final String ALIPAY_MERCHANT_NO = "950999999999999";
		/**
		 * Fixed numbers for this payment path, kept as strings of 15 and 8 digits, the same
		 * lengths as the MPOS pair above.
		 */
		public static final String ALIPAY_TERMINAL_NO = "95999999";

	// 标识塑封系统的常量
	public static final String GGSYF_MERCHANT_NO = "58888888";
	public static final String GGSYF_KEY = "<GGSYF_KEY>";

	// appType 应用类型（１个人　　３企业  4二维码）
	public static final String APPTYPE_PERSON = "1";
	/**
	 * App type codes are sent as text. No field holds "2".
	 */
	public static final String APPTYPE_BUSINESS = "3";
	public static final String APPTYPE_FOREIGN = "4";

	/**
	 * Read through the Android Environment API when the class is first initialised, so the
	 * external storage directory is fixed for the life of the process. It comes from a method
	 * call, so it is not a constant variable and is not copied into readers.
	 */
	public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Ends with a separator so file names can be appended directly. For example, an SD_PATH of
	 * "/storage/emulated/0" gives "/storage/emulated/0/com.melvodor.pay/", since File.separator is
	 * "/" on Android.
	 */
	public static final String BASE_PATH = SD_PATH + File.separator + PACKAGE_NAME + File.separator;
	/**
	 * BASE_PATH already ends with a separator, so this yields a doubled slash, for example
	 * ".../com.melvodor.pay//cache/images/". java.io.File collapses repeated slashes, so it still
	 * names the cache/images directory under BASE_PATH.
	 */
	public static final String BASE_IMAGE_CACHE = BASE_PATH + "/cache/images/";

	/**
	 * The version and screen fields are plain statics that start at these defaults. Whichever code
	 * writes one last sets the value every reader sees.
	 */
	public static String VERSION_NAME = "1.0.0";
	public static int VERSION_CODE = 1;
	public static int SCREEN_HEIGHT = 800;
	public static int SCREEN_WIDTH = 480;
	public static float SCREEN_DENSITY = 1.5f;

	// 最传统的登录系统XML参数的键存储
	public static final String PREFES_USERNAME = "username";
	/**
	 * PREFES_MOBILE and JSONKEY_MOBILE both hold "mobile". One names a stored preference and the
	 * other a JSON member.
	 */
	public static final String PREFES_PASSWORD = "password";
	public static final String PREFES_MOBILE = "mobile";
	public static final String PREFES_REMEMBER = "remember";

	/* **************分隔线(后台返回json数据时所需要的键)********************** */
	public static String JSONKEY_APPTYPE = "appType";
	/**
	 * JSON member names are case-sensitive, so each key must match exactly. "sysareaid" here
	 * differs from the "sysAreaId" and "SysAreaId" keys further down, and they are not
	 * interchangeable.
	 */
	public static String JSONKEY_SYSAREA_ID = "sysareaid";
	public static String JSONKEY_REQSOURCE = "reqsource";
	public static String JSONKEY_MERCHANT_NO = "merchantNo";
	public static String JSONKEY_TERIMINAL_NO = "terminalNo";
	public static String JSONKEY_MPOS_MERCHANT_NO = "swmerchantNo";
	public static String JSONKEY_MPOS_TERIMINAL_NO = "swterminalNo";
	public static String JSONKEY_USER_ID = "userId";
	public static String JSONKEY_USER_KEY = "userKey";
	public static String JSONKEY_TYPE = "type";
	public static String JSONKEY_STATUS = "status";
	public static String JSONKEY_MESSAGE = "msg";
	public static String JSONKEY_MOBILE = "mobile";
	public static String JSONKEY_EMAIL = "email";
	public static String JSONKEY_NAME = "name";
	/**
	 * JSONKEY_FLAG, JSONKEY_SMS_FLAG, JSONKEY_SINO_PAY_FLAG and JSONKEY_RATE_FLAG all hold "flag",
	 * so within one object they name the same member.
	 */
	public static String JSONKEY_FLAG = "flag";
	public static String JSONKEY_USER_MERNO = "userMerNo";
	public static String JSONKEY_USER_TERMNO = "userTermNo";

	/* **************分隔线(认证信息所需要的键)********************** */
	public static String JSONKEY_NICKNAME = "nickname";
	public static String JSONKEY_IDCARD = "idcard";
	public static String JSONKEY_COMPANY = "company";
	public static String JSONKEY_JOB = "job";
	public static String JSONKEY_SCHOOL = "school";
	public static String JSONKEY_SEX = "sex";
	public static String JSONKEY_AREA = "area";
	public static String JSONKEY_ADDRESS = "address";
	public static String JSONKEY_MEMO = "memo";
	public static String JSONKEY_AUTH_STATUS = "authstatus";
	public static String JSONKEY_HEAD_IMAGE = "imghead";
	public static String JSONKEY_FRONT_IMAGE = "imgfront";
	public static String JSONKEY_BACK_IMAGE = "imgback";

	/* **************分隔线(实名认证信息商户所需要的键)********************** */
	public static String JSONKEY_IMMEDIATE_NAME = "immediateName";
	public static String JSONKEY_IMMEDIATE_PHONE = "immediatePhone";
	public static String JSONKEY_REMARK = "remark";

	/* **************分隔线(注册、找回密码所需要的键)********************** */
	public static String JSONKEY_PASSWORD = "password";
	/**
	 * Confirmation keys add a "qry" prefix to the field they confirm. For example, "qrypassword"
	 * pairs with "password" and "qrynewpaypassword" with "newpaypassword".
	 */
	public static String JSONKEY_CONFIRM_PASSWORD = "qrypassword";
	public static String JSONKEY_PAY_PASSWORD = "paypassword";
	/**
	 * "payPassWord" differs from JSONKEY_PAY_PASSWORD's "paypassword" only in case, which JSON
	 * treats as a different member.
	 */
	public static String JSONKEY_TOUCHPAY_PASSWORD = "payPassWord";
	public static String JSONKEY_CONFIRM_PAY_PASSWORD = "qrypaypassword";
	public static String JSONKEY_SMSCODE = "smscode";
	public static String JSONKEY_SMS_FLAG = "flag";
	public static String JSONKEY_NEW_PASSWORD = "newpassword";
	public static String JSONKEY_CONFIRM_NEW_PASSWORD = "qrynewpassword";
	public static String JSONKEY_NEW_PAY_PASSWORD = "newpaypassword";
	public static String JSONKEY_CONFIRM_NEW_PAY_PASSWORD = "qrynewpaypassword";

	/* **************分隔线(其它所需要的键)********************** */
	public static String JSONKEY_BALANCE = "balance";
	public static String JSONKEY_HOLDBALANCE = "holdbalance";
	public static String JSONKEY_CZMOBILE = "czmobile";
	public static String JSONKEY_MONEY = "money";
	public static String JSONKEY_8583 = "J8583";
	public static String JSONKEY_BANKNO = "bankno";
	public static String JSONKEY_TRANS_ORDER_ID = "trans_order_id";
	public static String JSONKEY_TRANS_AMOUNT = "trans_at";
	/**
	 * This group uses "system_seq_id", "term_seq_id" and "batch_id". The SIGN_ set below uses
	 * different text for the matching names ("ylpostxnseqid", "termseqid", "batchid"), so keys
	 * from one set cannot stand in for the other.
	 */
	public static String JSONKEY_SYSTEM_SEA_ID = "system_seq_id";
	public static String JSONKEY_TERIMINAL_SEQ_ID = "term_seq_id";
	public static String JSONKEY_BATCH_ID = "batch_id";
	public static String JSONKEY_RESPONSE_CODE = "resno";
	public static String JSONKEY_CLEAR_DATE = "cleardate";
	public static String JSONKEY_TRANS_DATE = "date";
	public static String JSONKEY_TRANS_TIME = "time";
	
	public static String JSONKEY_RECORD_START_DATE = "startDate";
	public static String JSONKEY_RECORD_END_DATE = "endDate";
	public static String JSONKEY_RECORD_LIST = "list";
	/**
	 * The record list and its count arrive under separate members, "list" and "total".
	 */
	public static String JSONKEY_RECORD_COUNT = "total";
	public static String JSONKEY_ID = "id";
	public static String JSONKEY_ADATE = "adate";
	public static String JSONKEY_CZMONEY = "czMoney";
	public static String JSONKEY_ORDER_NUMBER = "orderNumber";
	
	
	public static String JSONKEY_TRANS_NAME = "tradeName";
	public static String JSONKEY_TRANS_STATUS = "tradeStatus";
	
	public static String JSONKEY_SUCCESS = "success";
	public static String JSONKEY_FEE = "fee";
	public static String JSONKEY_PERCENTAGE = "percentage";
	
	public static String JSONKEY_SIGN_BTACH_ID = "batchid";
	public static String JSONKEY_SIGN_TERIMINAL_SEQ_ID = "termseqid";
	public static String JSONKEY_SIGN_SYSTEM_SEA_ID = "ylpostxnseqid";
	public static String JSONKEY_SIGN_8583 = "message";
	public static String JSONKEY_SIGN_SERIAL = "serialNumber";
	public static String JSONKEY_SIGN_RATE_FLAG = "rateFlag";
	
	
	
	

	/* **************分隔线(支付宝支付接口所需要的键)********************** */
	// 从商户扫描用户二维码时接收到url地址后需要参数
	public static String JSONKEY_ALIPAY_SYSAREA_ID = "SysAreaId";
	/**
	 * Request keys in this group start with a capital. JSONKEY_IN_TRADE_ORDER_NO_SMALL,
	 * JSONKEY_ALIPAY_APP_ID_SMALl and the _SMALL response keys hold lower-case forms.
	 * "InTradeOrderNo" and "inTradeOrderNo" are distinct members, so pick the key by its exact
	 * case.
	 */
	public static String JSONKEY_ALIPAY_REQSOURCE = "Reqsource";
	public static String JSONKEY_ALIPAY_MERCHANT_NO = "MerchantNo";
	public static String JSONKEY_ALIPAY_TERMINAL_NO = "TerminalNo";
	public static String JSONKEY_ALIPAY_MOBILE = "Mobile";
	public static String JSONKEY_ALIPAY_IN_TRADE_ORDER_NO = "InTradeOrderNo";
	public static String JSONKEY_ALIPAY_PAY_TYPE = "PayType";
	public static String JSONKEY_ALIPAY_PAY_MONEY = "PayMoney";
	public static String JSONKEY_ALIPAY_DYNAMIC_ID = "DynamicId";
	public static String JSONKEY_ALIPAY_LOGON_ID = "logonId";
	// 支付宝支付接口中InTradeOrderNo小写的inTradeOrderNo
	public static String JSONKEY_IN_TRADE_ORDER_NO_SMALL = "inTradeOrderNo";

	public static String JSONKEY_ALIPAY_WEB_ORDER_ID = "webOrderId";
	/**
	 * "appID" and "appId" differ only in the case of the final letter. JSONKEY_SINO_PAY_APPID
	 * repeats "appId".
	 */
	public static String JSONKEY_ALIPAY_APP_ID = "appID";
	public static String JSONKEY_ALIPAY_APP_ID_SMALl = "appId";
	public static String JSONKEY_YDPAYPOS_ID = "YdPayPosId";

	// 发送异步支付结果所需要的参数
	public static String JSONKEY_ALIPAY_ORDER_NUMBER = "AlipayOrderNo";
	/**
	 * These response keys are capitalised. The _SMALL pair below holds the same words in
	 * lower-case initial form for replies written that way.
	 */
	public static String JSONKEY_ALIPAY_RESPONSE_COMMENT = "ResponseComment";
	public static String JSONKEY_ALIPAY_RESPONSE_CODE = "ResponseCode";

	// 异步判断不通过的处理方式
	public static String JSONKEY_ALIPAY_RESPONSE_COMMENT_SMALL = "responseComment";
	public static String JSONKEY_ALIPAY_RESPONSE_CODE_SMALL = "responseCode";
	
	
	

	/* **************分隔线(微信支付接口所需要的键)********************** */
	public static String JSONKEY_WECHAT_PAY_TYPE = "payType";
	public static String JSONKEY_WECHAT_PAY_MONEY = "payMoney";
	public static String JSONKEY_WECHAT_DYNAMIC_ID = "dynamicId";
	public static String JSONKEY_WECHAT_ORDER_NUMBER = "weChatOrderNo";
	/**
	 * "sysAreaId" here equals JSONKEY_SINO_SYSAREA_ID and JSONKEY_RATE_AREA_ID exactly. It does
	 * not equal JSONKEY_SYSAREA_ID ("sysareaid") or JSONKEY_ALIPAY_SYSAREA_ID ("SysAreaId").
	 */
	public static String JSONKEY_WECHAT_SYSTEM_AREA_ID = "sysAreaId";
	public static String JSONKEY_WECHAT_INPUT_TYPE_CODE = "input_type_code";
	public static String JSONKEY_WECHAT_ORDER_ID = "orderId";

	/* **************分隔线(秒到接口所需要的键)********************** */
	public static String JSONKEY_BANKCARD_BlANCE = "acct_balance";
	/**
	 * "type" is also the text of JSONKEY_TYPE, so both keys reach the same member of one object.
	 */
	public static String JSONKEY_BANKCARD_TYPE = "type";
	public static String JSONKEY_BANKCARD_NUMBER = "cardno";
	/**
	 * "cardNo" differs from JSONKEY_BANKCARD_NUMBER's "cardno" by one capital, so these two keys
	 * read different members.
	 */
	public static String JSONKEY_BANKCARD_NUMBER_DELETE = "cardNo";
	public static String JSONKEY_BANK_NAME = "bank";
	public static String JSONKEY_BANK_PROVICE = "province";
	public static String JSONKEY_BANK_CITY = "city";
	public static String JSONKEY_BANK_DISTRICT = "district";
	public static String JSONKEY_BANK_LINKEDROW = "linkedRow";

	
	//银行卡磁条卡信息
	public static String JSONKEY_BANKNOIN="banknoIn";
    /**
     * These short lower-case codes are sent verbatim as member names, so any change in spelling or
     * case makes them refer to a different member.
     */
    public static String JSONKEY_TRNCOD = "trncod";
    public static String JSONKEY_ACTTYP = "acttyp";
    public static String JSONKEY_TOIBKN = "toibkn";
    public static String JSONKEY_TONAME = "toname";
    public static String JSONKEY_TOBKNM = "tobknm";
    public static String JSONKEY_TOADDR = "toaddr";
    public static String JSONKEY_TRNCUR = "trncur";
    public static String JSONKEY_PRIOLV = "priolv";
    public static String JSONKEY_CUSPRIOLV = "cuspriolv";
    public static String JSONKEY_BOCFLAG = "bocflag";
    /* **************分隔线(乐拉卡实时代缴费接口所需要的键)********************** */
    public static String JSONKEY_REAL_TIME_ORDER= "orderNo";

    
    /* **************分隔线(塑封系统所需要的键，主要用于水电煤缴费)********************** */
    public static String JSONKEY_GGSYF_KEY = "key";
    /**
     * The GGSYF group reuses generic names such as "key", "memo", "success" and "username" that
     * also appear in other groups, so an object mixing groups can collide on those members.
     */
    public static String JSONKEY_GGSYF_SIGN= "sign";
    public static String JSONKEY_GGSYF_BUSTYPE = "busType";
    public static String JSONKEY_GGSYF_INFO = "info";
    public static String JSONKEY_GGSYF_COMPANY_NAME = "companyName";
    public static String JSONKEY_GGSYF_COMPANY_NUMBER = "companyNum";
    public static String JSONKEY_GGSYF_CUSTOMER_TYPE = "customerType";
    public static String JSONKEY_GGSYF_MEMO = "memo";
    public static String JSONKEY_GGSYF_ACCOUNTVAL = "accountval";
    public static String JSONKEY_GGSYF_PAY_COMPANY_NUMBER ="companyid";
    public static String JSONKEY_GGSYF_DESC ="desc";
    public static String JSONKEY_GGSYF_RCODE ="rcode";
    public static String JSONKEY_GGSYF_SUCCESS ="success";
    public static String JSONKEY_GGSYF_ADDR ="addr";
    public static String JSONKEY_GGSYF_ARREAR_ID="arrearId";
    public static String JSONKEY_GGSYF_ARREARS_MONEY= "arrearsMoney";
    public static String JSONKEY_GGSYF_USERNAME = "username";
    
    /* **************分隔线(新加坡交易系统通码)********************** */
	//利通
    public static String JSONKEY_SINO_CARD = "sinoCard";
    /**
     * "passWord" has a capital W and so is a different member from the lower-case "password" key
     * used at registration.
     */
    public static String JSONKEY_SINO_PASSWORD = "passWord";
    public static String JSONKEY_SINO_OLD_PASSWORD = "oldpwd";
    public static String JSONKEY_SINO_NEW_PASSWORD = "newpwd";
    public static String JSONKEY_SINO_SYSAREA_ID = "sysAreaId";
    //交易记录
    public static String JSONKEY_SINO_AMOUNT ="amount";
    /**
     * Amount fields come in pairs, a plain one and one with "cny", for example "curramount" with
     * "currcnyamount". Each is its own member.
     */
    public static String JSONKEY_SINO_CNYAMOUNT = "cnyamount";
    public static String JSONKEY_SINO_TRADE_START_TIME = "starttime";
    public static String JSONKEY_SINO_TRADE_END_TIME = "endtime";
    public static String JSONKEY_SINO_CURR_AMOUNT = "curramount";
    public static String JSONKEY_SINO_CURR_BALANCE = "currbalance";
    public static String JSONKEY_SINO_CURR_CNY_AMOUNT = "currcnyamount";
    public static String JSONKEY_SINO_CURR_CNY_BALANCE = "currcnybalance";
    public static String JSONKEY_SINO_ORDERNO = "orderno";
    public static String JSONKEY_SINO_TIME = "time";
    public static String JSONKEY_SINO_TRANS_TYPE = "transtype";
    public static String JSONKEY_SINO_T_AMOUNT = "tamount";
    public static String JSONKEY_SINO_T_CURRENCY = "tcurrency";
    public static String JSONKEY_SINO_T_CURRCNY_DESC = "tcurrcnydesc";
    public static String JSONKEY_SINO_T_CURRENG_DESC = "tcurrengdesc";
    //利通扫码付款
    public static String JSONKEY_SINO_PAY_CARDNO = "cardNo";
    /**
     * The "cardNo" key just above equals JSONKEY_SINO_PAY_CARD_NO and
     * JSONKEY_BANKCARD_NUMBER_DELETE, so all three reach one member wherever they share an object.
     */
    public static String JSONKEY_SINO_PAY_TRANS_AMOUNT = "transamt";
    public static String JSONKEY_SINO_PAY_FLAG = "flag";
    public static String JSONKEY_SINO_PAY_QRMESSAGE = "qrMessage";
    public static String JSONKEY_SINO_PAY_APPID = "appId";

    //利通查询卡号
    public static String JSONKEY_CARD_LIST = "cardList";
    public static String JSONKEY_SINO_PAY_CARD_NO = "cardNo";
    public static String JSONKEY_SINO_PAY_TXCARD_NO = "TXCardNo";
    /**
     * "id", "name", "adate", "czMoney" and "success" repeat the text of earlier keys such as
     * JSONKEY_ID, JSONKEY_NAME and JSONKEY_ADATE.
     */
    public static String JSONKEY_SINO_PAY_ID = "id";
    public static String JSONKEY_SINO_PAY_NAME = "name";
    public static String JSONKEY_SINO_PAY_ADATE = "adate";
    public static String JSONKEY_SINO_PAY_CZMONEY = "czMoney";
    public static String JSONKEY_SINO_PAY_SUCCESS = "success";

    //费率通扫码支付
    public static String JSONKEY_RATE_PAY_FLAG = "payFlag";
    /**
     * "payType" and "sysAreaId" match the JSONKEY_WECHAT_ fields exactly, and "money" matches
     * JSONKEY_MONEY, while "payFlag" appears only here.
     */
    public static String JSONKEY_RATE_PAY_TYPE = "payType";
    public static String JSONKEY_RATE_MONEY = "money";
    public static String JSONKEY_RATE_AREA_ID = "sysAreaId";
    public static String JSONKEY_RATE_FLAG = "flag";

	/* **************分隔线(请求地址所需要的键)********************** */
	public static final String URL_ALL_PAY_CODE = "http://paygw.example/swPayInterface/qrRec.jsp?motosn=";

}
