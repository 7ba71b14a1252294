/*
 * Runs a manual payment order screen: on start it opens the amount entry screen, and that screen's
 * result starts a fee query on a worker thread whose answer fills the amount, payable money and
 * fee fields. The scan screen's result fills the code field, and commit checks both fields before
 * pay() runs the payment request on a worker thread. Worker threads store results in cashierInfo,
 * rateInfo and mData, then post a message to mStartHandler, which reads those fields on the main
 * thread. A success or failure result shows a dialog; a pending result first searches today's
 * records and then opens the detail screen for the matching order. Codes 0 and 1 serve as both
 * request codes and handler messages, while 2 is used only for the fee result.
 */
package com.garvetix.zhanggui.activity.appcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.activity.ProtocolActivity;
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
import java.util.List;

/**
 * 手动填单页面
 * 
 */
public class CashierOrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tag for the debug logs of amount, remark and the rate result.
	 */
	private final String TAG = CashierOrderActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_cashier_order);

		prefs = new PreferencesUtil(this);

		// Bound to the main looper so that results posted by worker threads update views on the UI
		// thread.
		mStartHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				// 支付请求返回
				case GET_NUMBER:
					closeLoadingMask();

					int pic = R.drawable.alipay_pay_error;
					// Status "0" selects the success picture; any other status keeps the error
					// picture unless the message is the pending text below.
					if ("0".equals(cashierInfo.getStatus())) {
						pic = R.drawable.alipay_pay_success;
					} else {
						// For a pending payment, today's records for this mobile are fetched, with
						// start and end date both set to today, and GET_CAPTURE follows; the break
						// skips the beep and dialog.
						if ("接受成功等待支付".equalsIgnoreCase(cashierInfo.getMsg().trim())) {
							addLoadingMask();
							new Thread() {
								public void run() {

									jsonData.put("mobile", mobile);
									jsonData.put("startDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
									jsonData.put("endDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
									mData.addAll(CashierData.nowSearch(jsonData));
									mStartHandler.sendEmptyMessage(GET_CAPTURE);
								}
							}.start();
							break;
						}
					}

					playBeep();

					// The dialog text is the trade status, which pay() copies from the reply
					// message, and the amount with a yuan suffix, for example "12.50元"; dismissing
					// it closes the screen.
					AlertDialogUtil dialog = new AlertDialogUtil(CashierOrderActivity.this, pic, cashierInfo.getTradeStatus(), cashierInfo.getCzMoney() + "元");
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							dialog.dismiss();
							finish();
						}
					});
					dialog.show();

					break;

				// 当天交易记录查询完成，跳到对应交易的详情界面
				case GET_CAPTURE:
					closeLoadingMask();

					// Finds the first record whose order number equals the payment's, ignoring
					// case, copies its money flag onto cashierInfo and opens the detail screen.
					// The screen closes whether or not a match is found.
					for (int i = 0; i < mData.size(); i++) {
						CashierInfo temp = mData.get(i);
						if (temp.getAlipayOrderNo().equalsIgnoreCase(cashierInfo.getAlipayOrderNo())) {
							Bundle bundle = new Bundle();
							cashierInfo.setTransMoneyFlag(temp.getTransMoneyFlag());
							bundle.putSerializable("CashierInfo", cashierInfo);
							openActivity(CashierDetailActivity.class, bundle);
							break;
						}
					}

					finish();

					break;

				// 费率查询返回
				case 2:
					// On status "0" the six fee fields are filled; otherwise a warning dialog
					// shows the reply message, and dismissing it closes the screen.
					closeLoadingMask();
					if ("0".equals(rateInfo.getStatus())) {
						tv_money.setText(amount);
						tv_yuan.setText(R.string.alipay_cashier_yuan);
						tv_real_money.setText(rateInfo.getPayMoney());
						tv_real_yuan.setText(R.string.alipay_cashier_yuan);
						tv_rate.setText(rateInfo.getPayFee());
						tv_rate_yuan.setText(R.string.alipay_cashier_yuan);
					} else {
						AlertDialogUtil dialog1 = new AlertDialogUtil(CashierOrderActivity.this, R.drawable.tips_warning, rateInfo.getMsg(), "");
						dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								finish();
							}
						});
						dialog1.show();
					}
					break;
				default:
					break;
				}

			}
		};

		// findView must run before initView, because initView sets listeners and text on the views
		// it looks up.
		findView();
		initData();
		initView();

	}

	/** 金额输入的请求码，也用作支付返回的消息 */
	private static final int GET_NUMBER = 0;

	/** 扫描的请求码，也用作当天交易查询返回的消息 */
	private static final int GET_CAPTURE = 1;

	// 标题控件
	private Button btn_title_left, btn_title_right;

	// 界面控件
	private TextView tv_title_text, tv_order_no, tv_yuan, tv_real_money, tv_real_yuan, tv_rate, tv_rate_yuan;
	private EditTextWithDEL et_code;

	private TextView tv_money;
	private LinearLayout ll_money;
	private Button btn_scan, btn_commit;

	/**
	 * Both are set from the amount screen's result; remark is sent with the payment.
	 */
	private String remark = "";
	private String amount = "";

	// 用于存放后台请求返回的交易信息的对象，方便到列表查询时直接跳到详情界面
	private CashierInfo cashierInfo = new CashierInfo();
	// 费率信息
	private RateInfo rateInfo = new RateInfo();

	// 用于存放当天交易记录列表
	private List<CashierInfo> mData = new ArrayList<CashierInfo>();

	private PreferencesUtil prefs = null;

	@Override
	protected void findView() {
		// 标题控件初始化
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);

		// 初始化视图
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

	@Override
	protected void initView() {
		// 设置标题
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_right.setBackgroundResource(R.drawable.button_help);
		tv_title_text.setText(R.string.alipay_cashier_order_title);
		// The local order number is the current time as twelve digits, two each for year, month,
		// day, hour, minute and second.
		tv_order_no.setText(new SimpleDateFormat("yyMMddHHmmss").format(new Date()));

		btn_title_left.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
		ll_money.setOnClickListener(this);
		btn_scan.setOnClickListener(this);
		btn_commit.setOnClickListener(this);

		// 初始化启动计算器
		startActivityForResult(new Intent(this, AmountActivity.class), GET_NUMBER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 标题栏左边按钮被点击时触发的事件
		case R.id.btn_title_left:
			finish();
			break;

		// 标题栏右边按钮被点击时触发的事件
		case R.id.btn_title_right:
			// 打开使用说明界面，说明支付宝手动填单的使用方式
			Bundle bundleJYFY = new Bundle();
			bundleJYFY.putInt("title", R.string.protocol_zfbsk);
			openActivity(ProtocolActivity.class, bundleJYFY);
			break;

		// 金额部分的点击事件
		case R.id.ll_money:
			// 初始化启动计算器
			startActivityForResult(new Intent(this, AmountActivity.class).putExtra("data", "1"), GET_NUMBER);
			break;

		// 扫描条形码部分的点击事件
		case R.id.btn_scan:
			startActivityForResult(new Intent(this, CaptureActivity.class), GET_CAPTURE);
			break;

		case R.id.btn_commit:

			// The amount field is filled only after a successful fee query, so commit needs both a
			// priced amount and a scanned code.
			if (tv_money.getText().toString().length() == 0) {
				new ToastUtil(this).showShortToast("请输入收款金额");
				break;
			}

			if (et_code.getText().toString().length() == 0) {
				new ToastUtil(this).showShortToast("请输入扫描结果");
				break;
			}

			addLoadingMask();
			pay();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the payment request from stored merchant and terminal numbers, the order number,
	 * amount, code and remark, with PayType "602". It then marks success "T" or "F" by status "0",
	 * fills the local display fields and posts GET_NUMBER.
	 */
	private void pay() {
		new Thread() {
			public void run() {

				if (cashierInfo != null) {
					jsonData.put("MerchantNo", prefs.readPrefs("merchant_no"));
					jsonData.put("TerminalNo", prefs.readPrefs("terminal_no"));
					jsonData.put("Mobile", mobile);
					jsonData.put("InTradeOrderNo", tv_order_no.getText().toString());
					jsonData.put("PayType", "602");
					jsonData.put("PayMoney", tv_money.getText().toString());
					jsonData.put("DynamicId", et_code.getText().toString());
					jsonData.put("remark", remark);

					cashierInfo = CashierData.zfpay(jsonData);

					if ("0".equals(cashierInfo.getStatus())) {
						cashierInfo.setSuccess("T");
					} else {
						cashierInfo.setSuccess("F");
					}

					cashierInfo.setTradeName("支付宝支付");

					// 交易时间取本地当前时间
					cashierInfo.setAdate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					cashierInfo.setCzMoney(tv_money.getText().toString());
					cashierInfo.setTradeStatus(cashierInfo.getMsg());
					// The fee is the one from the last fee query for the shown amount.
					cashierInfo.setFee(rateInfo.getPayFee());
				}

				// Posted even when cashierInfo is null, so the loading mask is always closed by
				// the handler.
				mStartHandler.sendEmptyMessage(GET_NUMBER);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled screen leaves amount, remark and the
		// code unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case GET_NUMBER:
				amount = data.getStringExtra("number");
				remark = data.getStringExtra("remark");
				Log.d(TAG, "amount = " + amount);
				Log.d(TAG, "remark = " + remark);

				// The fee query runs off the main thread, and its result comes back as message 2.
				addLoadingMask();
				new Thread() {
					public void run() {
						searchRate(amount);
					}
				}.start();

				break;

			case GET_CAPTURE:
				String result = data.getStringExtra("result");
				et_code.setText(result);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 查询费率
	 */
	private void searchRate(String amount) {

		// The flag and type values are fixed request parameters sent with every fee query.
		if (rateInfo != null) {
			jsonData.put("merchantNo", prefs.readPrefs("merchant_no"));
			jsonData.put("terminalNo", prefs.readPrefs("terminal_no"));
			jsonData.put("mobile", mobile);
			jsonData.put("payFlag", "18");
			jsonData.put("payType", "10000005");
			jsonData.put("money", amount);
			jsonData.put("flag", "1");

			rateInfo = RateData.seachRate(jsonData);

			Log.d(TAG, "" + rateInfo.toString());
		}

		// Sent after the query or when rateInfo is null, so the handler always gets message 2.
		mStartHandler.sendEmptyMessage(2);
	}
}
