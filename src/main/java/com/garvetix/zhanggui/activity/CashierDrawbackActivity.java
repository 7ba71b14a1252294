/*
 * Shows a cashier transaction passed in the intent and submits a refund for it. initData reads the
 * CashierInfo stored under the "CashierInfo" extra, and initView fills the labels from it. On
 * commit, a worker thread fills the inherited jsonData, calls CashierData.czfpay and stores the
 * reply in refundInfo, then posts message 0. The main-looper handler closes the loading mask and
 * shows either a success dialog that leads to the history list or a warning with the reply's
 * message.
 */
package com.garvetix.zhanggui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.data.CashierData;
import com.garvetix.zhanggui.po.CashierInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能界面:支付宝收银员退款
 */
public class CashierDrawbackActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_title_left;
	private TextView tv_title_text;
	private TextView tv_pay_no, tv_order_no, tv_account, tv_money;
	private Button btn_commit;
	/**
	 * Replaced in initData by the intent extra; it becomes null when the extra is absent, which
	 * blocks the commit.
	 */
	private CashierInfo cashierInfo = new CashierInfo();
	/**
	 * Written by the worker thread and read by the handler only after message 0 arrives.
	 */
	private CashierInfo refundInfo = new CashierInfo();
	
	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_cashier_drawback);

		// Bound to the main looper so the dialogs are built on the UI thread even though the
		// worker thread sends the message.
		mStartHandler = new Handler(getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					closeLoadingMask();
					// Status "0" is success; any other value, including null, shows the reply's
					// message instead.
					if ("0".equals(refundInfo.getStatus())) {
						// 退款成功
						AlertDialogUtil dialog = new AlertDialogUtil(CashierDrawbackActivity.this, R.drawable.tips_success, "操作成功", "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								// Opening the history list and finishing here keeps back
								// navigation from returning to a finished refund form.
								openActivity(CashierHistoryListActivity.class);
								finish();
							}
						});
						dialog.show();
					} else {
						AlertDialogUtil dialog = new AlertDialogUtil(CashierDrawbackActivity.this, R.drawable.tips_warning, refundInfo.getMsg(), "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					break;
				}
			}
		};

		findView();
		initData();
		initView();
	}

	/* 获取控件ID */
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_pay_no = (TextView) findViewById(R.id.tv_pay_no);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_money = (TextView) findViewById(R.id.tv_money);
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}

	/* 初始化数据 */
	protected void initData() {
		try {
			// A failed cast is caught and printed, leaving the default instance in place.
			cashierInfo = (CashierInfo) getIntent().getSerializableExtra("CashierInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 初始化界面 */
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.alipay_cashier_drawback_title);
		
		if(cashierInfo != null) {
			tv_pay_no.setText(cashierInfo.getAlipayOrderNo());
			tv_order_no.setText(cashierInfo.getInTradeOrderNo());
			tv_account.setText(cashierInfo.getLogonId());
			tv_money.setText(cashierInfo.getCzMoney());
		} else {
			new ToastUtil(this).showTipsToast(R.drawable.tips_warning, "加载失败");
		}
		
		btn_title_left.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	/* 按钮事件触发 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_commit:
			// Guards against a missing intent extra before any request is built.
			if (cashierInfo == null) {
				new ToastUtil(this).showTipsToast(R.drawable.tips_warning, "加载失败");
				break;
			}
			// The mask shown here is closed only by the handler's case 0.
			addLoadingMask();
			new Thread() {

				@Override
				public void run() {
					// Merchant and terminal numbers are fixed values, not taken from cashierInfo.
					jsonData.put("MerchantNo", "950999999999999");// 商户号
					jsonData.put("TerminalNo", "95999999");// 终端号
					jsonData.put("Mobile", mobile);// 手机号码
					jsonData.put("YdPayPosId", cashierInfo.getYdPayPosId());
					// Twelve digits, two each for year, month, day, hour, minute and second, so
					// commits within the same second produce the same value.
					jsonData.put("InTradeOrderNo", new SimpleDateFormat("yyMMddHHmmss").format(new Date()));// 系统订单号当前时间
					jsonData.put("PayMoney", cashierInfo.getCzMoney());// 支付金额(退款金额)

					// The handler reads status and message from the reply; the order stays for a retry.
					refundInfo = CashierData.czfpay(jsonData);
					mStartHandler.sendEmptyMessage(0);
				}
			}.start();
			break;
		}
	}
}
