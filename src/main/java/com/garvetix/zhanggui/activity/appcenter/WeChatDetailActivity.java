/*
 * Shows one cashier transaction received as the "CashierInfo" intent extra and, while its result
 * is pending, polls until the final state arrives. initView fills the views and picks the status
 * icon. Only a record whose success flag is not "T" and whose resno is "02" calls search. search
 * posts a 7-second CountDownTimer to the main handler. When the timer ends, a background thread
 * calls CashierData.wxBookOrderZF, stores the reply in _cashierInfo and sends message 0. The
 * handler then shows the reply in a result dialog whose dismissal finishes the screen, or it calls
 * search again.
 */
package com.garvetix.zhanggui.activity.appcenter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.activity.CashierDrawbackActivity;
import com.garvetix.zhanggui.data.CashierData;
import com.garvetix.zhanggui.po.CashierInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.PreferencesUtil;
import com.garvetix.zhanggui.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 微信交易详情界面
 */
public class WeChatDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_title_left, btn_title_right; // 顶部左侧返回，右侧退款按钮
	private TextView tv_title_text;
	private TextView tv_account, tv_money, tv_order_money; // 付款方账户显示，收款金额显示，手续费显示
	private TextView tv_date, tv_trade, tv_note, tv_state; // 日期时间显示，流水号显示，备注显示，交易状态显示

	private ImageView img_state; // 图标显示

	// 倒计时
	private CountDownTimer countDownTimer;

	/**
	 * Order handed in by initData from the intent extra; read by initView and sent unchanged to
	 * the refund screen.
	 */
	private CashierInfo cashierInfo = new CashierInfo();
	/**
	 * Latest query reply, written on the background thread before message 0 is sent and read on
	 * the main thread only after that message arrives.
	 */
	private CashierInfo _cashierInfo = new CashierInfo();

	// 获取preferences 里面的值
	private PreferencesUtil prefs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashier_detail);

		// 获取preferences 里面的值
		prefs = new PreferencesUtil(WeChatDetailActivity.this);

		// Runs on the main looper so the views can be updated from it; it must exist before
		// initView, because search posts to it.
		mStartHandler = new Handler(getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					closeLoadingMask();
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					// The screen was left while the query ran: no further polling or result dialog.
					if (isFinishing()) {
						break;
					}
					// Any status other than "0" starts another 7-second countdown, so polling
					// repeats until a "0" reply, the screen finishing, or a back press.
					if ("0".equals(_cashierInfo.getStatus())) {
						// 付款方账户显示
						tv_account.setText(_cashierInfo.getLogonId());
						// 收款金额显示
						tv_money.setText(_cashierInfo.getTransMoneyFlag()+_cashierInfo
								.getCzMoney());
						// 手续费显示
						tv_order_money.setText("手续费："+_cashierInfo
								.getFee()+"元");
						// 日期时间显示
						try {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// Parsing and formatting with the same pattern keeps the date field
							// unchanged when the date does not parse.
							tv_date.setText(sdf.format(sdf.parse(_cashierInfo
									.getAdate())));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// 流水号显示
						tv_trade.setText(_cashierInfo.getRecordId());
						// 备注显示
						tv_note.setText(_cashierInfo.getRemark());
						// 交易状态显示
						if (_cashierInfo.getTradeStatus() != null) {
							tv_state.setText(_cashierInfo.getTradeStatus());
						} else {
							tv_state.setText("获取交易状态失败");
						}
						
						playBeep();
						
						AlertDialogUtil dialog = null;
						
						// The dialog shows the status and amount of the queried order.
						dialog = new AlertDialogUtil(
								WeChatDetailActivity.this,
								R.drawable.alipay_pay_success, _cashierInfo
										.getTradeStatus(),
								_cashierInfo.getCzMoney()+"元");

						// Dismissing the result dialog closes the detail screen, which ends the
						// poll flow.
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								finish();
							}
						});

						dialog.show();
					} else {
						search();
					}

					break;
				default:
					break;
				}
			}
		};

		findView();
		// initData must run before initView, since initView reads cashierInfo straight away.
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);

		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_order_money = (TextView) findViewById(R.id.tv_order_money);

		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_trade = (TextView) findViewById(R.id.tv_trade);
		tv_note = (TextView) findViewById(R.id.tv_note);
		tv_state = (TextView) findViewById(R.id.tv_state);

		img_state = (ImageView) findViewById(R.id.img_state);
	}

	@Override
	protected void initData() {
		try {
			Intent intent = this.getIntent();
			cashierInfo = (CashierInfo) intent
					.getSerializableExtra("CashierInfo");  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void initView() {
		// 左上返回按钮
		btn_title_left.setBackgroundResource(R.drawable.button_back);

		tv_title_text.setText(R.string.alipay_cashier_detail);

		// 付款方账户显示
		tv_account.setText(cashierInfo.getLogonId());
		// 收款金额显示
		tv_money.setText(cashierInfo.getTransMoneyFlag()+cashierInfo.getCzMoney());
		//手续费显示
		tv_order_money.setText("手续费："+cashierInfo.getFee()+"元");
		// 日期时间显示
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Any failure, including a missing date, is caught, so the date text is simply not
			// set.
			tv_date.setText(sdf.format(sdf.parse(cashierInfo.getAdate())));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 流水号显示
		tv_trade.setText(cashierInfo.getAlipayOrderNo());

		// 备注显示
		tv_note.setText(cashierInfo.getRemark());

		// 交易状态显示
		tv_state.setText(cashierInfo.getTradeStatus());

		// 是否成功：T 成功，否则看 resno
		// 00：支付成功 02：支付结果未知 其他：支付失败
		if ("T".equalsIgnoreCase(cashierInfo.getSuccess())) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date1 = sdf.format(new Date());
				String date2 = sdf.format(sdf.parse(cashierInfo.getAdate()));

				date1.equalsIgnoreCase(date2);
			} catch (Exception e) {
				e.printStackTrace();
			}

			img_state.setBackgroundResource(R.drawable.icon_state_success); // 支付成功，图标显示

		} else {
			// Icon by resno: "00" is success, "02" is waiting, and anything else is error.
			if ("00".equalsIgnoreCase(cashierInfo.getResno())) {
				img_state.setBackgroundResource(R.drawable.icon_state_success);
			} else if ("02".equalsIgnoreCase(cashierInfo.getResno())) {
				img_state.setBackgroundResource(R.drawable.icon_state_wait);
			} else {
				img_state.setBackgroundResource(R.drawable.icon_state_error);
			}

			// Only the pending "02" case starts polling.
			if ("02".equalsIgnoreCase(cashierInfo.getResno())) {
				img_state.setBackgroundResource(R.drawable.icon_state_wait);
				search();
			}
		}

		btn_title_left.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			finish();
			break;
		case R.id.btn_title_right:

			Bundle bundle = new Bundle();
			// The refund screen gets the original record, not the query reply.
			bundle.putSerializable("CashierInfo", cashierInfo);
			openActivity(CashierDrawbackActivity.class, bundle);

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cancelling stops a pending countdown from starting another query. A request already in
		// flight still posts message 0, which then ends the polling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void search() {
		// Posting builds and starts the timer on the main thread, so its ticks and toasts also run
		// there.
		mStartHandler.post(new Runnable() {
			public void run() {
				countDownTimer = new CountDownTimer(7000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						// Shows the whole seconds left minus one, toasting only odd values. For
						// example, 4000 ms gives 3 and a toast of "3 秒后自动刷新状态", while 5000 ms
						// gives 4 and no toast.
						int i = (int) (millisUntilFinished / 1000) - 1;
						if (i > 0) {
							if (i % 2 != 0)
								new ToastUtil(WeChatDetailActivity.this)
										.showShortToast(i + " 秒后自动刷新状态");
						}
					}

					@Override
					public void onFinish() {
						// The loading mask stays until message 0 closes it.
						addLoadingMask();
						new Thread() {
							public void run() {
								jsonData.put("merchantNo",
										prefs.readPrefs("merchant_no"));
								jsonData.put("terminalNo",
										prefs.readPrefs("terminal_no"));
								jsonData.put("mobile", mobile);
								jsonData.put("webOrderId", cashierInfo.getWebOrderId());
								jsonData.put("appId", cashierInfo.getAppId());
								jsonData.put("inTradeOrderNo", cashierInfo.getInTradeOrderNo());
								// The network call runs off the main thread; the reply is stored
								// before the message is sent, so the handler sees it.
								_cashierInfo = CashierData.wxBookOrderZF(jsonData);
								mStartHandler.sendEmptyMessage(0);
							}
						}.start();
					}
				};

				countDownTimer.start();
			}
		});
	}

}
