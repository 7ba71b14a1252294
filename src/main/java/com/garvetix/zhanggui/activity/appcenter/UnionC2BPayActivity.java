/*
 * Runs a card-to-merchant UnionPay QR payment in stages: amount entry, QR scan, order lookup,
 * discount lookup, optional discount confirmation, payment, then repeated status queries. Each
 * network request runs on its own worker thread, stores its parsed response in a field (payOrder,
 * unionMarket, unionPayInfo), and posts a message code to mStartHandler. The handler reads that
 * field on the main thread and either starts the next stage or shows a result dialog that closes
 * the activity. Every request rebuilds the shared jsonData map and signs it with an uppercased MD5
 * digest of selected fields joined in a fixed order.
 */
package com.garvetix.zhanggui.activity.appcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.UnionQrPayData;
import com.garvetix.zhanggui.po.UnionMarket;
import com.garvetix.zhanggui.po.UnionPayInfo;
import com.garvetix.zhanggui.po.UnionPayOrder;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.JSONUtil;
import com.garvetix.zhanggui.utils.MD5Util;
import com.garvetix.zhanggui.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 银联扫码C2B支付
 */
public class UnionC2BPayActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private Button btn_title_left;
	private TextView tv_title_text;

	/**
	 * These codes are reused as handler message codes: message 0 means the order lookup finished
	 * and message 1 means the discount lookup finished, not the activity results.
	 */
	private static final int GET_NUMBER = 0;
	private static final int GET_CAPTURE = 1;

	private UnionPayInfo unionPayInfo;
	private String remark = "";
	private String amount = "";
	private String scanCode = "";
	private UnionPayInfo qrUnionPayInfo = null;
	private String merchantName = "商户名称:掌柜";
	private boolean paySuccess = false;

	UnionPayOrder payOrder;
	UnionMarket unionMarket;
	String money;
	String cardNum;
	String cardName;
	String inTradeOrder;
	String webOrderId;
	String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unionsao_c2bpay);

		// Built on the main looper so dialogs and the loading mask are touched only from the UI
		// thread; workers only set a field and post the stage code.
		mStartHandler = new Handler(getMainLooper()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GET_NUMBER:
					// Only response code 00 proceeds. A null payOrder, which is what a request
					// that threw leaves behind, goes to the failure branch.
					if (payOrder != null && "00".equals(payOrder.getResponseCode())) {
						webOrderId = payOrder.getWebOrderId();
						inTradeOrder = payOrder.getInTradeOrderNo();
						// Keeps the order's identifiers, then queries discounts off the main
						// thread because the request blocks.
						new Thread(new Runnable() {
							@Override
							public void run() {
								
								//查询优惠券
								UnionMarketing(payOrder.getPayeeInfo(),payOrder.getUnionOrderNo());
							}
						}).start();
						
						
					} else {
						closeLoadingMask();
						String errorCode = "";
						String errorMsg = "";
						if (payOrder != null && !TextUtils.isEmpty(payOrder.getResponseCode())) {
							errorCode = payOrder.getResponseCode();
							errorMsg = payOrder.getResponseComment();
						}
						
						// With no response the detail is just ":", because both parts stay empty.
						showResultAndFinish("付款失败！", errorCode + ":" + errorMsg);
					}
					break;
				case GET_CAPTURE:

					closeLoadingMask();
					// A null unionMarket means the discount request threw, since the catch leaves
					// the field unset.
					if (unionMarket != null && "00".equals(unionMarket.getResponseCode())) {
						//如果有优惠信息显示弹窗
						if(!StringUtil.isEmpty(unionMarket.getCouponInfo())){
							try {
								JSONObject jsonObject = new JSONObject(unionMarket.getCouponInfo());
								Map<String, Object> hashMap = new HashMap<>();
								Map<String, Object> listMap = JSONUtil.jsonToMap(jsonObject);
								String offstAmt = (listMap.get("offstAmt") != null ? listMap
										.get("offstAmt") : "").toString();
								String desc = (listMap.get("desc") != null ? listMap
										.get("desc") : "").toString();
								Log.e("offstAmt", offstAmt);
								Log.e("desc", desc);
								// Amounts are integer fen: money "1000" with offstAmt "200" gives
								// "800", shown as 实际扣款金额800分.
								String Money = String.valueOf(Integer.valueOf(money) - Integer.valueOf(offstAmt));
								AlertDialog.Builder builder = new AlertDialog.Builder(UnionC2BPayActivity.this);  
								builder.setMessage("活动:"+desc+",实际扣款金额"+Money+"分");  
								builder.setTitle("优惠信息");  
										
									    // Confirming pays with the coupon; startPay reads the
									    // coupon info again from unionMarket.
									    builder.setPositiveButton("付款", new DialogInterface.OnClickListener() {  
				
									        @Override  
									        public void onClick(DialogInterface dialog, int which) {  
									            dialog.dismiss();  
									          //接着付款
												startPay();
									        }  
									    });  
									  
								// Cancelling closes the activity without sending a payment.
								builder.setNegativeButton("取消",  
								  
							        new android.content.DialogInterface.OnClickListener(){  
							  
							            @Override  
							            public void onClick(DialogInterface dialog, int which) {  
											dialog.dismiss();
											finish();
							              }  
							        });  
								builder.create().show();
							} catch (Exception e1) {
								e1.printStackTrace();
								showResultAndFinish("付款失败！", "");
							}
						}else{
							// With no coupon, payment starts at once with no confirmation.
							startPay();
						}
					

						
					} else {
						closeLoadingMask();
						String errorCode = "";
						String errorMsg = "";
						if (unionMarket != null && !TextUtils.isEmpty(unionMarket.getResponseCode())) {
							errorCode = unionMarket.getResponseCode();
							errorMsg = unionMarket.getResponseComment();
						}
						
						showResultAndFinish("付款失败！", errorCode + ":" + errorMsg);
					}
					break;
				case 2:

					// Only a 02 response leads on to the status query. Other codes, or a null
					// result from a failed request, show the failure dialog.
					if (unionPayInfo != null && "02".equals(unionPayInfo.getResponseCode())) {
						//付款--后查
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									unionPayPayOrderQuery(unionPayInfo.getInTradeOrderNo(),unionPayInfo.getWebOrderId());
								} catch (Exception e) {
									e.printStackTrace();
								}
							
							}
						}).start();
					} else {
						closeLoadingMask();
						String errorCode = "";
						String errorMsg = "";
						if (unionPayInfo != null && !TextUtils.isEmpty(unionPayInfo.getResponseCode())) {
							errorCode = unionPayInfo.getResponseCode();
							errorMsg = unionPayInfo.getResponseComment();
						}
						showResultAndFinish("付款失败！", errorCode + ":" + errorMsg);
					}

					break;
				case 3:

					// 查询交易

					if ("00".equals(unionPayInfo.getResponseCode())) {

						closeLoadingMask();
						showResultAndFinish("付款成功！", "");

					} else if ("02".equals(unionPayInfo.getResponseCode())) {

						new Thread(new Runnable() {

							@Override
							public void run() {
								unionPayPayOrderQuery(unionPayInfo.getInTradeOrderNo(),unionPayInfo.getWebOrderId());
							}
						}).start();
					} else {
						closeLoadingMask();
						String errorCode = "";
						String errorMsg = "";
						// Unlike case 2, this branch reads unionPayInfo without a null check.
						if (!TextUtils.isEmpty(unionPayInfo.getResponseCode())) {
							errorCode = unionPayInfo.getResponseCode();
							errorMsg = unionPayInfo.getResponseComment();
						}
						showResultAndFinish("付款失败！", errorCode + ":" + errorMsg);
					}

					break;
				default:
					break;
				}
			}
		};

		
		findView();
		initView();
		initData();
	}

	/** 提示付款结果，关闭提示后退出本界面 */
	private void showResultAndFinish(String title, String detail) {
		// Finishing in the dismiss listener means every result path ends the activity once the
		// user closes the dialog.
		AlertDialogUtil dialog = new AlertDialogUtil(UnionC2BPayActivity.this, R.drawable.tips_warning, title, detail);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	/** 按营销查询的结果付款：有优惠时在用户确认后，无优惠时直接 */
	private void startPay() {
		// Needs both payOrder and unionMarket already set, so it may only run after the discount
		// stage succeeded.
		addLoadingMask("付款中。。。");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Pays against the scanned order's webOrderId and the transaction number returned
				// by the discount lookup.
				unionPayPay(payOrder.getInTradeOrderNo(),unionMarket.getCouponInfo(),unionMarket.getTxnNo(),payOrder.getWebOrderId());
			}
		}).start();
	}

	/**
	 * 银联支付(付款)
	 */
	private void unionPayPay(String inTradeOrderNo,String couponInfo,String txnNo,String webOrderId) {
		try {
			// jsonData is an inherited field that each request replaces. The insertion-ordered map
			// keeps keys in the order they are put, and the area and source keys are sent under
			// several spellings.
			jsonData = new LinkedHashMap<>();
			jsonData.put("sysAreaId", "999");
			jsonData.put("sysareaid", "999");
			jsonData.put("reqsource", "3");
			jsonData.put("SysAreaId", "999");
			jsonData.put("Reqsource", "3");

			jsonData.put("appType", "1");
			jsonData.put("userKey", userKey);
			jsonData.put("mobile", mobile);
			// The new order number is a 14-digit yyyyMMddHHmmss timestamp followed by four random
			// digits from 0 to 9, so it has 18 characters.
			String inTradeOrderNo1 = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String inOrderNo = "";
			for (int i = 0; i < 4; i++) {
				inOrderNo = Math.round(Math.random() * 9) + "";
				inTradeOrderNo1 += inOrderNo;
			}
			jsonData.put("inTradeOrderNo", inTradeOrderNo1);
			jsonData.put("productName", "商品");
			jsonData.put("productDescription", "商品描述");
			jsonData.put("limitCount", "");
			jsonData.put("attach", "");
			jsonData.put("accNo", cardNum);
			jsonData.put("name", name);
			jsonData.put("cardAttr", "01");
			jsonData.put("txnNo", txnNo);
			jsonData.put("payeeWebOrderId", webOrderId);
			jsonData.put("merchantURL", "");
			jsonData.put("swMerchantNo", "");
			jsonData.put("swTerminalNo", "");
			// With a coupon, payMoney is the discounted amount and origTxnAmt keeps the original
			// one. Without a coupon, payMoney is the full amount and both coupon fields are empty.
			if(!StringUtil.isEmpty(couponInfo)){
				JSONObject jsonObject = new JSONObject(couponInfo);
				Map<String, Object> hashMap = new HashMap<>();
				Map<String, Object> listMap = JSONUtil.jsonToMap(jsonObject);
				String offstAmt = (listMap.get("offstAmt") != null ? listMap
						.get("offstAmt") : "").toString();
				Log.e("offstAmt", offstAmt);
				String Money = String.valueOf(Integer.valueOf(money) - Integer.valueOf(offstAmt));
				jsonData.put("payMoney", Money);
				jsonData.put("couponInfo", couponInfo);
				jsonData.put("origTxnAmt", money);
				//签名 
				String SourceStr = Money + "商品" + inTradeOrderNo1 + "商品描述" + cardNum + name + "01" + txnNo + webOrderId + mobile + "999" + userKey + "PAY_MD5_KEY_PLACEHOLDER";
				String md5SourceStr = MD5Util.md5Digest(SourceStr).toUpperCase();
				jsonData.put("signMsg", md5SourceStr);
			}else{
				jsonData.put("payMoney", money);
				jsonData.put("couponInfo", "");
				jsonData.put("origTxnAmt", "");
				//签名
				String SourceStr = money + "商品" + inTradeOrderNo1 + "商品描述" + cardNum + name + "01" + txnNo + webOrderId + mobile + "999" + userKey + "PAY_MD5_KEY_PLACEHOLDER";
				String md5SourceStr = MD5Util.md5Digest(SourceStr).toUpperCase();
				jsonData.put("signMsg", md5SourceStr);
			}
			
			
			
			
			// Any exception, including a non-numeric amount or bad coupon JSON, sets unionPayInfo
			// to null, which case 2 reports as a failure.
			unionPayInfo = UnionQrPayData.unionPayPay(jsonData);

		} catch (Exception e) {
			e.printStackTrace();
			unionPayInfo = null;
		}
		// Posted whether or not the request succeeded, so the handler always gets to decide the
		// next step.
		mStartHandler.sendEmptyMessage(2);
	}
	/**
	 * Asks for discounts on this payer's card for the scanned order, storing the result in
	 * unionMarket and then posting message 1.
	 */
	private void UnionMarketing(String payeeInfo ,String unionOrderNo){
		try {
			jsonData = new LinkedHashMap<>();
			jsonData.put("sysAreaId", "999");
			jsonData.put("sysareaid", "999");
			jsonData.put("reqsource", "3");
			jsonData.put("SysAreaId", "999");
			jsonData.put("Reqsource", "3");

			jsonData.put("appType", "1");
			jsonData.put("userKey", userKey);
			jsonData.put("mobile", mobile);
			jsonData.put("payeeInfo", payeeInfo);
			jsonData.put("txnNo", unionOrderNo);
			jsonData.put("txnAmt", money);
			jsonData.put("accNo", cardNum);
			jsonData.put("name", name);
			jsonData.put("cardAttr", "01");
			//签名 拼接字符串
			//payeeInfo+totalFee+txnNo+accNo+name+cardAttr+mobile+sysareaid+userKey+md5Key
			String SourceStr = payeeInfo + money + unionOrderNo + cardNum + name +"01" + mobile + "999" + userKey + "MD5_KEY_PLACEHOLDER";
			String md5SourceStr = MD5Util.md5Digest(SourceStr).toUpperCase();
			jsonData.put("signMsg", md5SourceStr);
			unionMarket = UnionQrPayData.UnionMarketing(jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent even after an exception; unionMarket then keeps its earlier value, which is null on
		// the first pass.
		mStartHandler.sendEmptyMessage(1);
	}

	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
	}

	protected void initData() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText("付款扫一扫");
		// The whole flow starts here: the amount screen must return before the scanner is opened.
		startActivityForResult(new Intent(UnionC2BPayActivity.this,
				AmountShuMoneyActivity.class), GET_NUMBER);
	}

	protected void initView() {
		btn_title_left.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. A cancelled amount or scan screen leaves this activity open
		// with nothing in progress.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case GET_NUMBER:
				// The amount is kept as a string in fen and parsed with Integer.valueOf later;
				// mobile and name here overwrite the values used in every request signature.
				money = data.getStringExtra("money");
				Log.e("money", money);
				cardNum = data.getStringExtra("cardNum");
				cardName = data.getStringExtra("cardName");
				mobile=data.getStringExtra("mobile");
				name=data.getStringExtra("name");
				startActivityForResult(new Intent(UnionC2BPayActivity.this,
						CaptureActivity.class), GET_CAPTURE);

				break;
			case GET_CAPTURE:
				// The mask stays up through the order and discount lookups and is closed in the
				// handler at the discount stage or on failure.
				addLoadingMask("获取付款信息...");
				scanCode = data.getStringExtra("result");
				Log.e("scanCode", scanCode);
				// The lookup blocks on the network, so it runs on a worker and reports back
				// through message GET_NUMBER.
				new Thread() {
					@Override
					public void run() {
						unionOrderQuery();
					}
				}.start();
				break;
			}
			break;
		}
	}

	/**
	 * 银联扫码交易订单查询
	 * 
	 */
	private void unionOrderQuery() {
		try {
			jsonData = new LinkedHashMap<>();
			jsonData.put("sysAreaId", "999");
			jsonData.put("sysareaid", "999");
			jsonData.put("reqsource", "3");
			jsonData.put("SysAreaId", "999");
			jsonData.put("Reqsource", "3");

			jsonData.put("appType", "1");
			jsonData.put("userKey", userKey);
			jsonData.put("mobile", mobile);
			jsonData.put("qrCode", scanCode);
			// 签名
			// 　qrCode+mobile+sysareaid+userKey+md5Key
			String SourceStr = scanCode + mobile + "999" + userKey + "MD5_KEY_PLACEHOLDER";
			String md5SourceStr = MD5Util.md5Digest(SourceStr).toUpperCase();
			jsonData.put("signMsg", md5SourceStr);
			payOrder = UnionQrPayData.unionOrderQuery(jsonData);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent on success or failure; after an exception payOrder keeps its previous value, which
		// is null for the first scan.
		mStartHandler.sendEmptyMessage(GET_NUMBER);
	}



	/**
	 * 银联支付交易订单查询
	 * 
	 */
	private void unionPayPayOrderQuery(String inTradeOrderNo,String webOrderId) {
		try {
			jsonData = new LinkedHashMap<>();
			jsonData.put("sysAreaId", "999");
			jsonData.put("sysareaid", "999");
			jsonData.put("reqsource", "3");
			jsonData.put("SysAreaId", "999");
			jsonData.put("Reqsource", "3");

			jsonData.put("appType", "1");
			jsonData.put("userKey", userKey);
			jsonData.put("mobile", mobile);
			jsonData.put("inTradeOrderNo",inTradeOrderNo);
			jsonData.put("webOrderId",webOrderId);

			// 签名
			 // webOrderId+inTradeOrderNo+mobile+sysareaid+userKey+md5Key
			String SourceStr = webOrderId + inTradeOrderNo + mobile + "999" + userKey + "MD5_KEY_PLACEHOLDER";
			String md5SourceStr = MD5Util.md5Digest(SourceStr).toUpperCase();
			jsonData.put("signMsg", md5SourceStr);

			unionPayInfo = UnionQrPayData.unionPayPayOrderQuery(jsonData);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Message 3 makes the handler decide between success, another query, or failure; an
		// exception leaves the previous unionPayInfo in place.
		mStartHandler.sendEmptyMessage(3);
	}


}
