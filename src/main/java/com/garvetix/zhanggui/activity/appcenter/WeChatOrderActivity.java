/*
 * Takes a WeChat payment. On open it makes an order number from the current time and asks
 * AmountActivity for an amount. A background fee query (searchRate) then posts message 2, which
 * shows the amount, the sum received and the fee, or shows an error dialog that closes the screen.
 * Commit needs both an amount and a payment code, typed in or taken from CaptureActivity. pay()
 * calls CashierData.wechatPay in the background and posts message 0. For a pending "02" result,
 * message 0 searches today's orders, and message 1 opens WeChatDetailActivity for the matching
 * one. cashierInfo, rateInfo and mData are written on worker threads and read only after their
 * message arrives.
 */
package com.garvetix.zhanggui.activity.appcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.CashierData;
import com.garvetix.zhanggui.data.RateData;
import com.garvetix.zhanggui.po.CashierInfo;
import com.garvetix.zhanggui.po.RateInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.PreferencesUtil;
import com.garvetix.zhanggui.utils.ToastUtil;
import com.garvetix.zhanggui.widgets.EditTextWithDEL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 微信下单界面
 */
public class WeChatOrderActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = WeChatOrderActivity.class.getSimpleName(); // 日志TAG
	/**
	 * Request codes that onActivityResult uses to tell the amount screen from the scanner.
	 */
	private final static int GET_NUMBER = 0; // 发起金额界面请求码
	private final static int GET_CAPTURE = 1; // 扫码界面请求码

	private Button btn_title_left, btn_title_right; // 顶部左侧返回，右侧按钮
	private TextView tv_title_text;
	private LinearLayout ll_money; // 发起金额单布局
	private TextView tv_money, tv_yuan; // 金额显示，元
	
	private TextView tv_real_money, tv_real_yuan; // 微信到账金额显示，元
	private TextView tv_rate, tv_rate_yuan; // 手续费显示，元

	private TextView tv_order_no; // 订单号显示
	private EditTextWithDEL et_code; // 付款码输入框
	private Button btn_scan; // 调用扫码界面按钮
	private Button btn_commit; // 提交按钮

	/**
	 * Set from the amount screen's "remark" extra and sent with the payment.
	 */
	private String remark = ""; // 备注

	private String amount = ""; // 金额
	
	/**
	 * Replaced by the payment reply in pay(); the handler's message 0 and the order match read it.
	 */
	private CashierInfo cashierInfo = new CashierInfo();
	/**
	 * Fee query reply; its fee is copied into the payment record, and message 2 displays its
	 * amounts.
	 */
	private RateInfo rateInfo = new RateInfo();
	// 数据列表
	private List<CashierInfo> mData = new ArrayList<CashierInfo>();

	// 获取preferences 里面的值
	private PreferencesUtil prefs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_cashier_order);

		// 获取preferences 里面的值
		prefs = new PreferencesUtil(WeChatOrderActivity.this);

		mStartHandler = new Handler(getMainLooper()) {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 0:
					closeLoadingMask();
					// 图标显示图标
					int icon = R.drawable.alipay_pay_error;
					if ("0".equals(cashierInfo.getStatus())) {
						icon = R.drawable.alipay_pay_success;
					} else if ("02".equalsIgnoreCase(cashierInfo.getResno())) {

						// 查询订单
						addLoadingMask();
						new Thread() {
							public void run() {
								jsonData.put("mobile", mobile);

								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								String date = sdf.format(new Date());
								// Both ends of the range are today's date, so only orders from
								// today are searched.
								jsonData.put("startDate", date);
								jsonData.put("endDate", date);

								mData.addAll(CashierData.nowSearch(jsonData));
								mStartHandler.sendEmptyMessage(1);
							}
						}.start();
						break;
					}

					playBeep();
					
					AlertDialogUtil dialog = null;
					
					dialog = new AlertDialogUtil(WeChatOrderActivity.this, icon,
							cashierInfo.getTradeStatus(),
							cashierInfo.getCzMoney()+"元");

					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							dialog.dismiss();
							finish();
						}
					});
					dialog.show();
					break;
				case 1:
					closeLoadingMask();

					// 查看查询订单交易是否成功
					for (int i = 0; i < mData.size(); i++) {
						CashierInfo _cashierInfo = mData.get(i);
						// The match is order number against webOrderId. The first match opens the
						// detail screen with the pay result and the found entry's +/- sign.
						if (_cashierInfo.getOrderNumber().equalsIgnoreCase(
								cashierInfo.getWebOrderId())) {
							Bundle bundle = new Bundle();
							cashierInfo.setTransMoneyFlag(_cashierInfo.getTransMoneyFlag());
							bundle.putSerializable("CashierInfo", cashierInfo);
							openActivity(WeChatDetailActivity.class, bundle);
							break;
						}
					}
					
					// 关闭界面
					finish();
					break;
				case 2:
					closeLoadingMask();
					
					// Status "0" fills the three amount fields. Anything else shows the reply's
					// message, and dismissing it closes the ordering screen.
					if ("0".equals(rateInfo.getStatus())) {
						tv_money.setText(amount);
						tv_yuan.setText(R.string.alipay_cashier_yuan);
						
						tv_real_money.setText(rateInfo.getPayMoney());
						tv_real_yuan.setText(R.string.alipay_cashier_yuan);
						
						tv_rate.setText(rateInfo.getPayFee());
						tv_rate_yuan.setText(R.string.alipay_cashier_yuan);
					} else {
						AlertDialogUtil alertDialogUtil = new AlertDialogUtil(
								WeChatOrderActivity.this, R.drawable.tips_warning,
								rateInfo.getMsg(), "");

						alertDialogUtil.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								finish();
							}
						});

						alertDialogUtil.show();
					}

					break;
				default:
					break;
				}
			}
		};

		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_yuan = (TextView) findViewById(R.id.tv_yuan);
		
		tv_real_money = (TextView) findViewById(R.id.tv_real_money);
		tv_real_yuan = (TextView) findViewById(R.id.tv_real_yuan);
		
		tv_rate = (TextView) findViewById(R.id.tv_rate);
		tv_rate_yuan = (TextView) findViewById(R.id.tv_rate_yuan);
		
		et_code = (EditTextWithDEL) findViewById(R.id.et_code);
		btn_scan = (Button) findViewById(R.id.btn_scan);
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	protected void initData() {

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void initView() {

		// 左上返回按钮
		btn_title_left.setBackgroundResource(R.drawable.button_back);

		tv_title_text.setText("微信收款"); // 界面标题显示

		// 订单号显示
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		tv_order_no.setText(sdf.format(new Date()));

		// 监听器设置
		btn_title_left.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
		ll_money.setOnClickListener(this);
		btn_scan.setOnClickListener(this);
		btn_commit.setOnClickListener(this);

		// 显示发起金额界面
		startActivityForResult(new Intent(this, AmountActivity.class),
				GET_NUMBER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left: // 返回按钮
			finish();
			break;

		case R.id.ll_money: // 发起金额按钮
			startActivityForResult(
					new Intent(this, AmountActivity.class).putExtra("data", "1"),
					GET_NUMBER);
			break;

		case R.id.btn_scan: // 启动摄像头扫码按钮
			startActivityForResult(new Intent(this, CaptureActivity.class),
					GET_CAPTURE);
			break;

		case R.id.btn_commit: // 微信下单按钮
			
			// The amount text is filled by a successful fee query, so empty text here blocks the
			// payment.
			if(tv_money.getText().toString().length()==0){
				new ToastUtil(this).showShortToast("请输入收款金额");
				break;
			}
			
			if(et_code.getText().toString().length()==0){
				new ToastUtil(this).showShortToast("请输入扫描结果");
				break;
			}
			
			addLoadingMask();
			pay();
			break;
		}
	}

	/**
	 * 
	 * 请求接口
	 */
	private void pay() {
		new Thread() {
			public void run() {

				if (cashierInfo != null) {
					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					String IMEI = telephonyManager.getDeviceId();

					// A fresh map, so keys left over from the fee query are not sent with the
					// payment.
					jsonData = new LinkedHashMap<String, String>();
					jsonData.put("userKey", IMEI);
					jsonData.put("sysAreaId", "999");
					jsonData.put("sysareaid", "999");
					jsonData.put("reqsource", "3");
					jsonData.put("SysAreaId", "999");
					jsonData.put("Reqsource", "3");
					jsonData.put("appType", "1");

					jsonData.put("merchantNo", prefs.readPrefs("merchant_no"));
					jsonData.put("terminalNo", prefs.readPrefs("terminal_no"));
					jsonData.put("mobile", mobile);
					jsonData.put("inTradeOrderNo", tv_order_no.getText().toString());
					jsonData.put("payType", "602");
					jsonData.put("payMoney", tv_money.getText().toString());
					jsonData.put("dynamicId", et_code.getText().toString());
					jsonData.put("input_type_code", "012");
					jsonData.put("remark", remark);

					// The reply replaces cashierInfo. The setters below add local fields: success
					// "T" or "F" from the status, the trade name, the current time, the amount
					// shown, the reply message as the trade status, and the fee from the earlier
					// query. These are the fields the detail screen displays.
					cashierInfo = CashierData.wechatPay(jsonData);

					// 是否成功：T 成功 F 失败
					if ("0".equals(cashierInfo.getStatus())) {
						cashierInfo.setSuccess("T");
					} else {
						cashierInfo.setSuccess("F");
					}
					cashierInfo.setTradeName("微信收款");
					cashierInfo.setAdate(new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").format(new Date()));
					cashierInfo.setCzMoney(tv_money.getText().toString());
					cashierInfo.setTradeStatus(cashierInfo.getMsg());
					cashierInfo.setFee(rateInfo.getPayFee());
				}

				// Message 0 is sent after the request returns, and the handler decides what to
				// show next.
				mStartHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the earlier amount and code stay.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GET_NUMBER:
				amount = data.getStringExtra("number");
				remark = data.getStringExtra("remark");
				Log.d(TAG, "amount = " + amount);
				Log.d(TAG, "remark = " + remark);

				addLoadingMask();
				new Thread() {
					public void run() {
						// The fee lookup is a network call, so it runs off the main thread and
						// reports back through message 2.
						searchRate(amount);
					}
				}.start();

				break;
			case GET_CAPTURE:
				String result = data.getStringExtra("result");
				et_code.setText(result);
				break;
			}
		}
	}

	/**
	 * 
	 * 手续费查询
	 */
	private void searchRate(String amount) {
		// Adds the query keys to the current jsonData map. The reply replaces rateInfo before
		// message 2 reads it.
		if (rateInfo != null) {
			jsonData.put("merchantNo", prefs.readPrefs("merchant_no"));
			jsonData.put("terminalNo", prefs.readPrefs("terminal_no"));
			jsonData.put("mobile", mobile);
			jsonData.put("payFlag", "19");
			jsonData.put("payType", "10000005");
			jsonData.put("money", amount);
			jsonData.put("flag", "1");

			rateInfo = RateData.seachRate(jsonData);

			Log.d(TAG, ""+rateInfo.toString());
		}

		// Sent after every call, so the loading mask opened by onActivityResult is always closed.
		mStartHandler.sendEmptyMessage(2);
	}

}
