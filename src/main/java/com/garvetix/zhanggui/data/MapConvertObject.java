/*
 * Turns response maps keyed by field name into the app's plain data objects from the po package,
 * with one method per target type. For most fields, each method creates a fresh object and looks
 * up one key. It substitutes a default string such as "" or "-1" when the key is absent or mapped
 * to null, and stores the value's toString form. A few methods derive values: getAccountInfo turns
 * the authstatus code into a display label, getCashierInfo picks a +/- sign from the trade name,
 * and the card methods build a last-four-digits label. getSinocardInfo routes amounts through
 * formatAmount, and getBusinessInfo casts instead of converting. The class keeps no state beyond
 * its log tag, so the methods can be called in any order and from separate instances alike.
 */
package com.garvetix.zhanggui.data;

import android.util.Log;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.po.ADPictureInfo;
import com.garvetix.zhanggui.po.AccountInfo;
import com.garvetix.zhanggui.po.ApkInfo;
import com.garvetix.zhanggui.po.BalanceInfo;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.po.BusinessInfo;
import com.garvetix.zhanggui.po.CashierInfo;
import com.garvetix.zhanggui.po.GGSYF;
import com.garvetix.zhanggui.po.MobileInfo;
import com.garvetix.zhanggui.po.PayCardInfo;
import com.garvetix.zhanggui.po.RateInfo;
import com.garvetix.zhanggui.po.SinoOrderInfo;
import com.garvetix.zhanggui.po.SinocardInfo;
import com.garvetix.zhanggui.po.UnionMarket;
import com.garvetix.zhanggui.po.UnionPayApply;
import com.garvetix.zhanggui.po.UnionPayInfo;
import com.garvetix.zhanggui.po.UnionPayOrder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 将Map转成对应的实体类
 */
public class MapConvertObject {

	/**
	 * Log tag built from the class's simple name; each method's Log.d call uses it.
	 */
	private static final String TAG = MapConvertObject.class.getSimpleName();
	
	/**
	 * Map转成ApkInfo
	 */
	public ApkInfo getApkInfo(Map<String, Object> map) {
		Log.d(TAG, "getAccountInfo()...");
		// This is an instance method, yet it reads no instance state; only the static TAG is
		// shared.
		ApkInfo apkInfo = new ApkInfo();
		// A missing key and a key mapped to null both yield the default. Any other value goes
		// through toString, so an Integer 1024 becomes "1024" and a Double 1024.0 becomes
		// "1024.0". The map itself must not be null, or the first get throws NullPointerException.
		apkInfo.setFileSize(( map.get("fileSize") != null ? map.get("fileSize") : "" ).toString());
		// The map key is "package", and it is stored through setPackageX.
		apkInfo.setPackageX(( map.get("package") != null ? map.get("package") : "" ).toString());
		apkInfo.setVersionCode(( map.get("versionCode") != null ? map.get("versionCode") : "" ).toString());
		apkInfo.setVersionName(( map.get("versionName") != null ? map.get("versionName") : "" ).toString());
		return apkInfo;
	}

	/**
	 * Map转成UnionMarket
	 */
	public static UnionMarket getUnionMarketing(Map<String, Object> map) {
		Log.d(TAG, "getUnionMarketing()...");
		// Static, like the next two converters, so callers need no instance; all four fields
		// default to the empty string.
		UnionMarket um = new UnionMarket();
		um.setResponseComment(( map.get("responseComment") != null ? map.get("responseComment") : "" ).toString());
		um.setResponseCode(( map.get("responseCode") != null ? map.get("responseCode") : "" ).toString());
		um.setTxnNo(( map.get("txnNo") != null ? map.get("txnNo") : "" ).toString());
		// couponInfo is kept as text; if the map holds a nested Map or List here, its toString
		// form is what gets stored.
		um.setCouponInfo(( map.get("couponInfo") != null ? map.get("couponInfo") : "" ).toString());
		return um;
	}

	/**
	 * Map转成UnionPayOrder
	 */
	public static UnionPayOrder getUnionOrderQuery(Map<String, Object> map) {
		Log.d(TAG, "getUnionOrderQuery...");
		UnionPayOrder uo = new UnionPayOrder();
		// Both order numbers and the response code and comment are copied as plain text with ""
		// defaults; nothing here interprets responseCode.
		uo.setInTradeOrderNo(( map.get("inTradeOrderNo") != null ? map.get("inTradeOrderNo") : "" ).toString());
		uo.setResponseCode(( map.get("responseCode") != null ? map.get("responseCode") : "" ).toString());
		uo.setResponseComment(( map.get("responseComment") != null ? map.get("responseComment") : "" ).toString());
		uo.setWebOrderId(( map.get("webOrderId") != null ? map.get("webOrderId") : "" ).toString());
		uo.setPayeeInfo(( map.get("payeeInfo") != null ? map.get("payeeInfo") : "" ).toString());
		uo.setUnionOrderNo(( map.get("unionOrderNo") != null ? map.get("unionOrderNo") : "" ).toString());
		return uo;
	}

	/**
	 * Map转成UnionPayApply
	 */
	public static UnionPayApply getUnionPayApply(Map<String, Object> map) {
		Log.d(TAG, "getUnionPayApply...");
		UnionPayApply up = new UnionPayApply();
		// status and msg default to "-1" rather than "", so a map lacking them reads as status
		// "-1"; every other field in this method defaults to empty.
		up.setStatus(( map.get("status") != null ? map.get("status") : "-1" ).toString());
		up.setMsg(( map.get("msg") != null ? map.get("msg") : "-1" ).toString());
		up.setInTradeOrderNo(( map.get("inTradeOrderNo") != null ? map.get("inTradeOrderNo") : "" ).toString());
		up.setResponseCode(( map.get("responseCode") != null ? map.get("responseCode") : "" ).toString());
		up.setResponseComment(( map.get("responseComment") != null ? map.get("responseComment") : "" ).toString());
		up.setWebOrderId(( map.get("webOrderId") != null ? map.get("webOrderId") : "" ).toString());
		// qrNo is copied as sent, with "" when absent.
		up.setQrNo(( map.get("qrNo") != null ? map.get("qrNo") : "" ).toString());
		return up;
	}

	/**
	 * Map转成AccountInfo
	 */
	public AccountInfo getAccountInfo(Map<String, Object> map) {
		Log.d(TAG, "getAccountInfo()...");
		AccountInfo ai = new AccountInfo();
		// Most account fields default to "", but status and msg use "-1", sex uses "1", and the
		// merchant and terminal numbers use a fixed text further down.
		ai.setBankCardNo(( map.get("bankCardNo") != null ? map.get("bankCardNo") : "" ).toString());
		ai.setStatus(( map.get("status") != null ? map.get("status") : "-1" ).toString());
		ai.setMsg(( map.get("msg") != null ? map.get("msg") : "-1" ).toString());
		ai.setMobile(( map.get("mobile") != null ? map.get("mobile") : "" ).toString());
		// The username is read from the key "name", not "username".
		ai.setUsername(( map.get("name") != null ? map.get("name") : "" ).toString());
		ai.setNickname(( map.get("nickname") != null ? map.get("nickname") : "" ).toString());
		ai.setIdcard(( map.get("idcard") != null ? map.get("idcard") : "" ).toString());
		ai.setCompany(( map.get("company") != null ? map.get("company") : "" ).toString());
		ai.setJob(( map.get("job") != null ? map.get("job") : "" ).toString());
		ai.setSchool(( map.get("school") != null ? map.get("school") : "" ).toString());
		ai.setSex(( map.get("sex") != null ? map.get("sex") : "1" ).toString());
		ai.setArea(( map.get("area") != null ? map.get("area") : "" ).toString());
		ai.setAddress(( map.get("address") != null ? map.get("address") : "" ).toString());
		ai.setMemo(( map.get("memo") != null ? map.get("memo") : "" ).toString());
		//3为未实名认证，0为认证通过，1为认证不通过，2为认证中
		String authstatus =(( map.get("authstatus") != null ? map.get("authstatus") : "3" ).toString());
		// An absent authstatus defaults to "3" and so takes the last branch. Any other code, such
		// as "5", matches no branch and leaves the object's authstatus unset. equalsIgnoreCase
		// acts like equals here because the codes are digits.
		if ("0".equalsIgnoreCase(authstatus)) {
			ai.setAuthstatus("审核通过");
		}else if ("1".equalsIgnoreCase(authstatus)) {
			ai.setAuthstatus("审核未通过");
		}else if ("2".equalsIgnoreCase(authstatus)) {
			ai.setAuthstatus("审核中");
		}else if ("3".equalsIgnoreCase(authstatus)) {
			ai.setAuthstatus("未实名认证");
		}
		// When merchantNo is absent, the field holds the fixed text 系统获取 instead of an empty
		// string; terminalNo, userMerNo and userTermNo follow the same rule.
		ai.setMerchantNo(( map.get("merchantNo") != null ? map.get("merchantNo") : "系统获取" ).toString());
		// Logs the resolved merchant number at error level under the tag "mer" rather than TAG.
		Log.e("mer",ai.getMerchantNo());
		ai.setTerminalNo(( map.get("terminalNo") != null ? map.get("terminalNo") : "系统获取" ).toString());
		ai.setUserId(( map.get("userId") != null ? map.get("userId") : "" ).toString());
		ai.setRemark(( map.get("remark") != null ? map.get("remark") : "" ).toString());
		ai.setFlag(( map.get("flag") != null ? map.get("flag") : "" ).toString());
		// The user merchant and terminal numbers come from the shorter keys userMerNo and
		// userTermNo.
		ai.setUserMerchantNo(( map.get("userMerNo") != null ? map.get("userMerNo") : "系统获取" ).toString());
		ai.setUserTerminalNo(( map.get("userTermNo") != null ? map.get("userTermNo") : "系统获取" ).toString());
		
		return ai;
	}

	
	/**
	 * Map转成MobileInfo
	 */
	public MobileInfo getMobileInfo(Map<String, Object> map) {
		Log.d(TAG, "getMobileInfo()...");
		MobileInfo mi = new MobileInfo();
		// status defaults to "-1", msg to "" rather than "-1" as in most other converters, and
		// mobile to "0".
		mi.setStatus(( map.get("status") != null ? map.get("status") : "-1" ).toString());
		mi.setMsg(( map.get("msg") != null ? map.get("msg") : "" ).toString());
		mi.setMobile(( map.get("mobile") != null ? map.get("mobile") : "0" ).toString());		
		return mi;
	}

	/**
	 * Map转成BankCardInfo
	 */
	public BankCardInfo getBankCardInfo(Map<String, Object> map) {
		Log.d(TAG, "getBankCardInfo()...");
		// The card number is read first because it feeds both bankCard and the last-four label
		// below.
		String card =  (( map.get("cardno") != null ? map.get("cardno") : "" ).toString());
		BankCardInfo bk = new BankCardInfo();
		bk.setStatus(( map.get("status") != null ? map.get("status") : "-1" ).toString());
		bk.setMsg(( map.get("msg") != null ? map.get("msg") : "-1" ).toString());
		bk.setBankCard(card);
		// The logo is one fixed drawable resource, the same whatever the bank name is.
		bk.setBankLogo(R.drawable.img_bank_card);
		bk.setBankName(( map.get("bank") != null ? map.get("bank") : "" ).toString());
		bk.setBankProvince(( map.get("province") != null ? map.get("province") : "" ).toString());
		bk.setBankCity(( map.get("city") != null ? map.get("city") : "" ).toString());
		bk.setBankDistrict(( map.get("district") != null ? map.get("district") : "" ).toString());
		bk.setRealName(( map.get("name") != null ? map.get("name") : "" ).toString());
		// Builds 尾号 plus the card's last four characters: "12345678" gives 尾号5678. A card of four
		// or fewer characters, such as "123", is used whole, and an empty card leaves just 尾号. The
		// isNotEmpty and length checks keep substring from receiving a negative start index.
		bk.setLastNo("尾号" + (StringUtils.isNotEmpty(card) ? 
				(card.length() > 4 ? card.substring(card.length() - 4, card.length()) : card) : ""));
		bk.setAcct_balance(( map.get("acct_balance") != null ? map.get("acct_balance") : "" ).toString());
		bk.setResno(( map.get("resno") != null ? map.get("resno") : "" ).toString());
		// Copied as text with "" when the key is absent.
		bk.setJ8583(( map.get("J8583") != null ? map.get("J8583") : "" ).toString());
		return bk;
	}

	/**
	 * Map转成BalanceInfo
	 */
	public BalanceInfo getBalanceInfo(Map<String, Object> map) {
		Log.d(TAG, "getBalanceInfo()...");
		BalanceInfo bi = new BalanceInfo();
		bi.setStatus(( map.get("status") != null ? map.get("status") : "-1" ).toString());
		bi.setMsg(( map.get("msg") != null ? map.get("msg") : "-1" ).toString());
		// balance and holdbalance default to "0.0", a numeric-looking string, so a caller parsing
		// them as numbers gets zero when the keys are absent.
		bi.setBalance(( map.get("balance") != null ? map.get("balance") : "0.0" ).toString());
		bi.setHoldbalance(( map.get("holdbalance") != null ? map.get("holdbalance") : "0.0" ).toString());
		
		return bi;
	}
	/**
	 * Map转成CashierInfo
	 */
	public CashierInfo getCashierAlipayInfo(Map<String, Object> map) {
		Log.d(TAG, "getCashierAlipayInfo()...");
		CashierInfo ci = new CashierInfo();
		// Fills CashierInfo from an Alipay payment response; status and msg default to "-1", and
		// the order and response fields default to "".
		ci.setStatus(( map.get("status") != null ? map.get("status") : "-1" ).toString());
		ci.setLogonId(( map.get("logonId") != null ? map.get("logonId") : "" ).toString());
		ci.setMsg(( map.get("msg") != null ? map.get("msg") : "-1" ).toString());
		ci.setInTradeOrderNo(( map.get("inTradeOrderNo") != null ? map.get("inTradeOrderNo") : "" ).toString());
		ci.setAlipayOrderNo(( map.get("alipayOrderNo") != null ? map.get("alipayOrderNo") : "" ).toString());
		ci.setWebOrderId(( map.get("webOrderId") != null ? map.get("webOrderId") : "" ).toString());
		// Reads the key "appID" with a capital D, whereas the WeChat variant below reads "appId".
		ci.setAppId(( map.get("appID") != null ? map.get("appID") : "" ).toString());
		ci.setResponseCode(( map.get("responseCode") != null ? map.get("responseCode") : "" ).toString());
		ci.setResponseComment(( map.get("responseComment") != null ? map.get("responseComment") : "" ).toString());
		
		return ci;
	}
	/**
	 * Map转成CashierInfo
	 */
	public CashierInfo getCashierWechatPayInfo(Map<String, Object> map) {
		Log.d(TAG, "getCashierAlipayInfo()...");
		// Fills the same CashierInfo type as the Alipay variant, but sets weChatOrderNo and resno
		// where that one sets alipayOrderNo.
		CashierInfo ci = new CashierInfo();
		ci.setStatus(( map.get("status") != null ? map.get("status") : "-1" ).toString());
		ci.setMsg(( map.get("msg") != null ? map.get("msg") : "-1" ).toString());
		ci.setLogonId(( map.get("logonId") != null ? map.get("logonId") : "" ).toString());
		ci.setInTradeOrderNo(( map.get("inTradeOrderNo") != null ? map.get("inTradeOrderNo") : "" ).toString());
		ci.setAppId(( map.get("appId") != null ? map.get("appId") : "" ).toString());
		ci.setWebOrderId(( map.get("webOrderId") != null ? map.get("webOrderId") : "" ).toString());
		ci.setWeChatOrderNo(( map.get("weChatOrderNo") != null ? map.get("weChatOrderNo") : "" ).toString());
		ci.setResponseCode(( map.get("responseCode") != null ? map.get("responseCode") : "" ).toString());
		ci.setResponseComment(( map.get("responseComment") != null ? map.get("responseComment") : "" ).toString());
		ci.setResno(( map.get("resno") != null ? map.get("resno") : "" ).toString());
		
		return ci;
	}
	/**
	 * Map转成CashierInfo
	 */
	public CashierInfo getCashierInfo(Map<String, Object> map) {
		Log.d(TAG, "getCashierInfo()...");
		// Converts one transaction record. Compared with the two payment variants, it reads more
		// keys and derives the money sign and the trade status text.
		CashierInfo ci = new CashierInfo();
		ci.setStatus(( map.get("status") != null ? map.get("status") : "-1" ).toString());
		ci.setMsg(( map.get("msg") != null ? map.get("msg") : "-1" ).toString());
		ci.setLogonId(( map.get("logonId") != null ? map.get("logonId") : "" ).toString());
		// inTradeOrderNo is filled from the key orderNumber here, while the orderNumber field is
		// filled from AlipayOrderNo further down.
		ci.setInTradeOrderNo(( map.get("orderNumber") != null ? map.get("orderNumber") : "" ).toString());
		ci.setYdPayPosId(( map.get("ydPayPosId") != null ? map.get("ydPayPosId") : "" ).toString());
		ci.setAlipayOrderNo(( map.get("alipayOrderNo") != null ? map.get("alipayOrderNo") : "" ).toString());
		String tradeName = ( map.get("tradeName") != null ? map.get("tradeName") : "" ).toString();
		ci.setTradeName(tradeName);
		// tradeName cannot be null here because of the "" default, so equals cannot throw. An
		// empty name gives no sign, 收款 or 二维码收款 give "+", and any other non-empty name gives "-".
		if(tradeName.equals("")){
			ci.setTransMoneyFlag("");
		}else if(tradeName.equals("收款") || tradeName.equals("二维码收款")){
			ci.setTransMoneyFlag("+");
		}else{
			ci.setTransMoneyFlag("-");
		}
		ci.setAdate(( map.get("adate") != null ? map.get("adate") : "" ).toString());
		ci.setCzMoney(( map.get("czMoney") != null ? map.get("czMoney") : "" ).toString());
		String tradeStatus = ( map.get("tradeStatus") != null ? map.get("tradeStatus") : "" ).toString();
		// Only a value whose text is exactly "null" is replaced with 无效状态; a missing key still
		// yields "", because the default applies before this check.
		if(tradeStatus.equals("null")){
			tradeStatus = "无效状态";
		}
		ci.setTradeStatus(tradeStatus);
		// These two keys are read with a leading capital, ResponseCode and ResponseComment, unlike
		// the lowercase keys in the other cashier methods.
		ci.setResponseCode(( map.get("ResponseCode") != null ? map.get("ResponseCode") : "" ).toString());
		ci.setResponseComment(( map.get("ResponseComment") != null ? map.get("ResponseComment") : "" ).toString());
		ci.setSuccess(( map.get("success") != null ? map.get("success") : "" ).toString());
		ci.setRemark(( map.get("remark") != null ? map.get("remark") : "" ).toString());
		ci.setResno(( map.get("resno") != null ? map.get("resno") : "" ).toString());
		ci.setName(( map.get("name") != null ? map.get("name") : "" ).toString());
		ci.setSystem_seq_id(( map.get("system_seq_id") != null ? map.get("system_seq_id") : "" ).toString());
		ci.setTerm_seq_id(( map.get("term_seq_id") != null ? map.get("term_seq_id") : "" ).toString());
		ci.setBatch_id(( map.get("batch_id") != null ? map.get("batch_id") : "" ).toString());
		ci.setTime(( map.get("time") != null ? map.get("time") : "" ).toString());
		ci.setDate(( map.get("date") != null ? map.get("date") : "" ).toString());
		ci.setCleardate(( map.get("cleardate") != null ? map.get("cleardate") : "" ).toString());
		ci.setWebOrderId(( map.get("webOrderId") != null ? map.get("webOrderId") : "" ).toString());
		// Like the Alipay variant, this reads "appID" with a capital D.
		ci.setAppId(( map.get("appID") != null ? map.get("appID") : "" ).toString());
		ci.setOrderNumber(( map.get("AlipayOrderNo") != null ? map.get("AlipayOrderNo") : "" ).toString());
		// The map's id key is stored as recordId.
		ci.setRecordId(( map.get("id") != null ? map.get("id") : "" ).toString());
		ci.setWeChatOrderNo(( map.get("weChatOrderNo") != null ? map.get("weChatOrderNo") : "" ).toString());
		ci.setFee(( map.get("fee") != null ? map.get("fee") : "" ).toString());
		// percentage defaults to "0" rather than "", unlike fee on the line above.
		ci.setPercentage(( map.get("percentage") != null ? map.get("percentage") : "0" ).toString());
		ci.setJ8583(( map.get("J8583") != null ? map.get("J8583") : "" ).toString());
		return ci;
	}

	/**
	 * Map转成GGSYF
	 */
	public GGSYF getGGSYF(Map<String, Object> map) {
		Log.d(TAG, "getGGSYF()...");
		GGSYF ggsyf = new GGSYF();
		// status and msg default to "-1", and every other key here defaults to "".
		ggsyf.setStatus(( map.get("status") != null ? map.get("status") : "-1" ).toString());
		ggsyf.setMsg(( map.get("msg") != null ? map.get("msg") : "-1" ).toString());
		ggsyf.setProjectName(( map.get("projectName") != null ? map.get("projectName") : "" ).toString());
		// If chargeAreas, cities, companies, chargeWaies or fields hold collections, they are
		// stored as their toString text in one string, not as structured values.
		ggsyf.setChargeAreas(( map.get("chargeAreas") != null ? map.get("chargeAreas") : "" ).toString());
		ggsyf.setProjectId(( map.get("projectId") != null ? map.get("projectId") : "" ).toString());
		ggsyf.setProjectAlias(( map.get("projectAlias") != null ? map.get("projectAlias") : "" ).toString());
		ggsyf.setAreaName(( map.get("areaName") != null ? map.get("areaName") : "" ).toString());
		ggsyf.setCities(( map.get("cities") != null ? map.get("cities") : "" ).toString());
		ggsyf.setAreaId(( map.get("areaId") != null ? map.get("areaId") : "" ).toString());
		ggsyf.setCompanies(( map.get("companies") != null ? map.get("companies") : "" ).toString());
		ggsyf.setCompanyId(( map.get("companyId") != null ? map.get("companyId") : "" ).toString());
		ggsyf.setCompanyName(( map.get("companyName") != null ? map.get("companyName") : "" ).toString());
		ggsyf.setCompanyAlias(( map.get("companyAlias") != null ? map.get("companyAlias") : "" ).toString());
		ggsyf.setChargeWaies(( map.get("chargeWaies") != null ? map.get("chargeWaies") : "" ).toString());
		ggsyf.setFields(( map.get("fields") != null ? map.get("fields") : "" ).toString());
		ggsyf.setWayName(( map.get("wayName") != null ? map.get("wayName") : "" ).toString());
		ggsyf.setWayId(( map.get("wayId") != null ? map.get("wayId") : "" ).toString());
		ggsyf.setFieldName(( map.get("fieldName") != null ? map.get("fieldName") : "" ).toString());
		ggsyf.setFieldLabel(( map.get("fieldLabel") != null ? map.get("fieldLabel") : "" ).toString());
		ggsyf.setFieldType(( map.get("fieldType") != null ? map.get("fieldType") : "" ).toString());
		// minLen and maxLen are kept as strings, so callers must parse them before comparing
		// lengths.
		ggsyf.setMinLen(( map.get("minLen") != null ? map.get("minLen") : "" ).toString());
		ggsyf.setMaxLen(( map.get("maxLen") != null ? map.get("maxLen") : "" ).toString());
		ggsyf.setSign(( map.get("sign") != null ? map.get("sign") : "" ).toString());
		ggsyf.setUsername(( map.get("username") != null ? map.get("username") : "" ).toString());
		ggsyf.setArrearsMoney(( map.get("arrearsMoney") != null ? map.get("arrearsMoney") : "" ).toString());
		ggsyf.setDesc(( map.get("desc") != null ? map.get("desc") : "" ).toString());
		ggsyf.setRcode(( map.get("rcode") != null ? map.get("rcode") : "" ).toString());
		ggsyf.setAddr(( map.get("addr") != null ? map.get("addr") : "" ).toString());
		ggsyf.setArrearId(( map.get("arrearId") != null ? map.get("arrearId") : "" ).toString());
		ggsyf.setSuccess(( map.get("success") != null ? map.get("success") : "" ).toString());
		
		return ggsyf;
	}

	/**
	 * Map转成SinocardInfo
	 */
	public SinocardInfo getSinocardInfo(Map<String, Object> map) {
		Log.d(TAG, "getSinocardInfo()...");
		// Read first for the same reason as in getBankCardInfo: it feeds both bankCard and the
		// last-four label.
		String card =  (( map.get("cardno") != null ? map.get("cardno") : "" ).toString());
		SinocardInfo sc = new SinocardInfo();
		sc.setStatus(( map.get("status") != null ? map.get("status") : "-1" ).toString());
		sc.setMsg(( map.get("msg") != null ? map.get("msg") : "-1" ).toString());
		sc.setResno(( map.get("resno") != null ? map.get("resno") : "" ).toString());
		sc.setBankCard(card);
		sc.setRealName(( map.get("name") != null ? map.get("name") : "" ).toString());
		// Uses the same last-four rule as getBankCardInfo: "12345678" gives 尾号5678, and an empty
		// card gives 尾号.
		sc.setLastNo("尾号" + (StringUtils.isNotEmpty(card) ? 
				(card.length() > 4 ? card.substring(card.length() - 4, card.length()) : card) : ""));
		// Amount fields go through formatAmount. A missing key passes "" through unchanged, a
		// String value is kept as sent, and a number such as 3.456 becomes "3.46".
		sc.setAmount(this.formatAmount(map.get("amount") != null ? map.get("amount") : ""));
		sc.setCnyamount(this.formatAmount(map.get("cnyamount") != null ? map.get("cnyamount") : ""));
		sc.setCurramount(this.formatAmount(map.get("curramount") != null ? map.get("curramount") : ""));
		sc.setCurrbalance(this.formatAmount(map.get("currbalance") != null ? map.get("currbalance") : ""));
		sc.setCurrcnyamount(this.formatAmount(map.get("currcnyamount") != null ? map.get("currcnyamount") : ""));
		sc.setCurrcnybalance(this.formatAmount(map.get("currcnybalance") != null ? map.get("currcnybalance") : ""));
		sc.setOrderno(( map.get("orderno") != null ? map.get("orderno") : "" ).toString());
		sc.setTime(( map.get("time") != null ? map.get("time") : "" ).toString());
		sc.setTransType(( map.get("transtype") != null ? map.get("transtype") : "" ).toString());
		sc.setTamount(this.formatAmount(map.get("tamount") != null ? map.get("tamount") : ""));
		String currcny = (( map.get("tcurrcnydesc") != null ? map.get("tcurrcnydesc") : "" ).toString());
		String curreng = (( map.get("tcurrengdesc") != null ? map.get("tcurrengdesc") : "" ).toString());
		String currency = "";
		// Combines the two currency descriptions. If both are present, the result is A(B), with
		// the tcurrengdesc text in brackets. If only one is present, that one is used alone, and
		// if neither is, the result is an empty string.
		if(currcny.length() > 0 && curreng .length()>0){
			currency=currcny+"("+curreng+")" ;
		}else if(currcny.length() > 0){
			currency=currcny ;
		}else if(curreng .length()>0){
			currency=curreng ;
		}
		sc.setTcurrency(currency );
		sc.setAppId(( map.get("appId") != null ? map.get("appId") : "" ).toString());
		// name is read twice: realName defaults to "", while payName defaults to 未知付款方, so the two
		// differ only when name is missing.
		sc.setPayName(( map.get("name") != null ? map.get("name") : "未知付款方" ).toString());
		return sc;
	}

	/**
	 * Map转成PayCardInfo
	 */
	public PayCardInfo getPayCardInfo(Map<String, Object> map) {
		Log.d(TAG, "getBankCardInfo()...");
		PayCardInfo pc = new PayCardInfo();
		// Reads cardNo with a capital N, unlike the cardno key used by getBankCardInfo and
		// getSinocardInfo.
		pc.setCardNo( ( map.get("cardNo") != null ? map.get("cardNo") : "" ).toString());
		pc.setType( ( map.get("type") != null ? map.get("type") : "" ).toString());
		return pc;
	}
	
	/**
	 * Map转成SinoOrderInfo
	 */
	public SinoOrderInfo getSinoOrderInfo(Map<String, Object> map) {
		Log.d(TAG, "getSinoOrderInfo()...");
		SinoOrderInfo si = new SinoOrderInfo();
		si.setStatus(( map.get("status") != null ? map.get("status") : "-1" ).toString());
		si.setMsg(( map.get("msg") != null ? map.get("msg") : "-1" ).toString());
		si.setResno(( map.get("resno") != null ? map.get("resno") : "" ).toString());
		si.setTXCardNo(( map.get("TXCardNo") != null ? map.get("TXCardNo") : "" ).toString());
		// The order number comes from the map's id key, and name defaults to 未知付款方, as in
		// getSinocardInfo.
		si.setOrderNo(( map.get("id") != null ? map.get("id") : "" ).toString());
		si.setAdate(( map.get("adate") != null ? map.get("adate") : "" ).toString());
		si.setCzMoney(( map.get("czMoney") != null ? map.get("czMoney") : "" ).toString());
		si.setName(( map.get("name") != null ? map.get("name") : "未知付款方" ).toString());
		return si;
	}
	
	/**
	 * Map转成ADPictureInfo
	 */
	public ADPictureInfo getADPictureInfo(Map<String, Object> map) {
		Log.d(TAG, "getADPictureInfo()...");
		ADPictureInfo adpi = new ADPictureInfo();
		// status and msg default to "-1", while jump, id, picture and url default to "".
		adpi.setStatus(( map.get("status") != null ? map.get("status") : "-1" ).toString());
		adpi.setMsg(( map.get("msg") != null ? map.get("msg") : "-1" ).toString());
		adpi.setResno(( map.get("resno") != null ? map.get("resno") : "" ).toString());
		adpi.setJump(( map.get("jump") != null ? map.get("jump") : "" ).toString());
		adpi.setId(( map.get("id") != null ? map.get("id") : "" ).toString());
		adpi.setPicture(( map.get("picture") != null ? map.get("picture") : "" ).toString());
		adpi.setUrl(( map.get("url") != null ? map.get("url") : "" ).toString());
		return adpi;
	}
	/**
	 * Map转成RateInfo
	 */
	public RateInfo getRateInfo(Map<String, Object> map) {
		Log.d(TAG, "getRateInfo()...");
		RateInfo rateInfo = new RateInfo();
		// status and msg default to "-1", and the rate detail fields default to "".
		rateInfo.setStatus(( map.get("status") != null ? map.get("status") : "-1" ).toString());
		rateInfo.setMsg(( map.get("msg") != null ? map.get("msg") : "-1" ).toString());
		rateInfo.setResno(( map.get("resno") != null ? map.get("resno") : "" ).toString());
		rateInfo.setInOutType(( map.get("inOutType") != null ? map.get("inOutType") : "" ).toString());
		rateInfo.setPayFee(( map.get("payFee") != null ? map.get("payFee") : "" ).toString());
		rateInfo.setPayMoney(( map.get("payMoney") != null ? map.get("payMoney") : "" ).toString());
		rateInfo.setPayFee(( map.get("payFee") != null ? map.get("payFee") : "" ).toString());
		return rateInfo;
	}
	
	/**
	 * Map转成BusinessInfo
	 * @param map
	 * @return BusinessInfo
	 */
	public BusinessInfo getBusinessInfo(Map<String, Object> map) {
		Log.d(TAG, "getBusinessInfo");
		BusinessInfo businessInfo = new BusinessInfo();
		// Each value is cast to String instead of converted, so the map must hold Strings for
		// these keys; a number here raises ClassCastException. Absent or null values still take
		// the defaults, with retcode falling back to "-1".
		businessInfo.setRetcode((String)(map.get("retcode") != null ? map.get("retcode") : "-1"));
		businessInfo.setErrMsg((String)(map.get("errMsg") != null ? map.get("errMsg") : ""));
		businessInfo.setAmount((String)(map.get("amount") != null ? map.get("amount") : ""));
		businessInfo.setResult((String)(map.get("result") != null ? map.get("result") : ""));
		return businessInfo;
	}

	
	/**
	 * Converts a UnionPay payment response. status and msg default to "-1", and the other fields
	 * default to "".
	 */
	public UnionPayInfo getUnionPayInfo(Map<String, Object> map) {
		Log.d(TAG, "getUnionPayInfo()...");
		UnionPayInfo ui = new UnionPayInfo();
		ui.setStatus(( map.get("status") != null ? map.get("status") : "-1" ).toString());
		ui.setMsg(( map.get("msg") != null ? map.get("msg") : "-1" ).toString());
		ui.setInTradeOrderNo(( map.get("inTradeOrderNo") != null ? map.get("inTradeOrderNo") : "" ).toString());
		ui.setResponseCode(( map.get("responseCode") != null ? map.get("responseCode") : "" ).toString());
		ui.setResponseComment(( map.get("responseComment") != null ? map.get("responseComment") : "" ).toString());
		ui.setWebOrderId(( map.get("webOrderId") != null ? map.get("webOrderId") : "" ).toString());
		ui.setUnionOrderNo(( map.get("unionOrderNo") != null ? map.get("unionOrderNo") : "" ).toString());
		// The POS id is read from the key YdPayPosId with a capital Y, unlike the ydPayPosId key
		// in getCashierInfo.
		ui.setYdPayPosId(( map.get("YdPayPosId") != null ? map.get("YdPayPosId") : "" ).toString());
		ui.setMobile(( map.get("mobile") != null ? map.get("mobile") : "" ).toString());
		ui.setUnionMerCode(( map.get("unionMerCode") != null ? map.get("unionMerCode") : "" ).toString());
		ui.setUnionTermCode(( map.get("unionTermCode") != null ? map.get("unionTermCode") : "" ).toString());
		ui.setQrCode(( map.get("qrCode") != null ? map.get("qrCode") : "" ).toString());
		return ui;
	}

	/**
	 * Turns an amount into display text. Strings, including the "" default, are returned
	 * unchanged, so amounts sent as text get no numeric formatting. The shown callers replace null
	 * with "" first, because a null would reach format and throw IllegalArgumentException.
	 */
	private String formatAmount(Object amount){
		String formatAmount;
		if(!(amount instanceof String)){
			// The pattern "0.##" keeps at most two decimals and drops trailing zeros: 10.0 becomes
			// "10", 12.5 stays "12.5", and 3.456 rounds to "3.46" under DecimalFormat's default
			// half-even rounding. A value that is neither String nor Number, such as a Boolean,
			// makes format throw IllegalArgumentException.
			NumberFormat nf=new DecimalFormat("0.##");
			formatAmount = nf.format(amount);
		}else{
			formatAmount = amount.toString();
		}

		return formatAmount;
	}
}
