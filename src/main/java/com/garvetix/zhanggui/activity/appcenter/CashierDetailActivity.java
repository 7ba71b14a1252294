/*
 * Shows one cashier order passed in as a serialized CashierInfo and, while that order is still
 * awaiting payment, polls the server until it reports status "0". search arms a seven-second
 * countdown on the main thread. When the countdown ends, a background thread queries
 * CashierData.qryBookOrder with merchant, terminal and order ids and posts message 0 to
 * mStartHandler. The handler either fills the views from the fresh result, beeps and shows a
 * dialog whose dismissal closes the screen, or calls search again, so polling repeats until status
 * "0" arrives or the screen is finishing. The back key and the title button cancel the current
 * countdown before finishing.
 */
package com.garvetix.zhanggui.activity.appcenter;

import android.content.DialogInterface;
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

public class CashierDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_title_left, btn_title_right;
	private TextView tv_title_text;
	private TextView tv_account, tv_money;
	private TextView tv_order_money;
	private TextView tv_date;
	private TextView tv_trade, tv_note, tv_state ;
	private ImageView img_state;
	/**
	 * Order as received through the intent. The views start from it, and its ids drive every
	 * query.
	 */
	private CashierInfo cashierInfo = new CashierInfo();
	/**
	 * Latest query result. It is written on the worker thread before message 0 is sent and read by
	 * the handler afterwards.
	 */
	private CashierInfo _cashierInfo = new CashierInfo();
	/**
	 * Only the most recent countdown is kept. Each search replaces it, so cancel stops just the
	 * pending one.
	 */
	private CountDownTimer countDownTimer;
	private PreferencesUtil prefs = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashier_detail);
		prefs = new PreferencesUtil(this);
		//处理订单查询结果，未完成则继续查询
		mStartHandler = new Handler(CashierDetailActivity.this.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					closeLoadingMask();//关闭
					if(countDownTimer!=null){
						countDownTimer.cancel();
					}
					// The screen was left while the query ran: no further polling or result dialog.
					if (isFinishing()) {
						break;
					}
					
					// Status "0" ends polling. Any other value, including null, starts another
					// seven-second round.
					if ("0".equals(_cashierInfo.getStatus())) {
						tv_account.setText(_cashierInfo.getLogonId());
						tv_money.setText(_cashierInfo.getTransMoneyFlag()
								+ _cashierInfo.getCzMoney());
						tv_order_money.setText("手续费：" + _cashierInfo.getFee()
								+ "元");
						try {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// Parsing and then formatting with the same pattern rewrites the date
							// in that layout. If parsing fails, the previous date text stays.
							tv_date.setText(sdf.format(sdf
									.parse(_cashierInfo.getAdate())));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						tv_trade.setText(_cashierInfo.getRecordId());
						tv_note.setText(_cashierInfo.getRemark());
						if(_cashierInfo.getTradeStatus() != null){
							tv_state.setText(_cashierInfo.getTradeStatus());
						}else{
							tv_state.setText("获取交易状态失败");
						}
						playBeep();

						// The dialog shows the status and amount of the queried order.
						AlertDialogUtil dialog = new AlertDialogUtil(
								CashierDetailActivity.this,
								R.drawable.alipay_pay_success,
								_cashierInfo.getTradeStatus(),
								_cashierInfo.getCzMoney() + "元");
						// Dismissing the dialog also finishes the activity, so a completed order
						// leads back out of this screen.
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								dialogInterface.dismiss();
								CashierDetailActivity.this.finish();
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
			cashierInfo = (CashierInfo) getIntent().getSerializableExtra(
					"CashierInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.alipay_cashier_detail);
		tv_account.setText(cashierInfo.getLogonId());
		tv_money.setText(cashierInfo.getTransMoneyFlag()
				+ cashierInfo.getCzMoney());
		tv_order_money.setText("手续费：" + cashierInfo.getFee() + "元");
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			tv_date.setText(sdf.format(sdf.parse(cashierInfo.getAdate())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The first display shows the internal trade order number, while a completed query shows
		// the record id in the same field.
		tv_trade.setText(cashierInfo.getInTradeOrderNo());
		tv_note.setText(cashierInfo.getRemark());
		tv_state.setText(cashierInfo.getTradeStatus());
		// A success flag of "T" gets the success icon. Otherwise the icon follows the trade status
		// text.
		if ("T".equalsIgnoreCase(cashierInfo.getSuccess())) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date1 = sdf.format(new Date());
				String date2 = sdf.format(sdf.parse(cashierInfo.getAdate()));
				if (date1.equalsIgnoreCase(date2)) {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			img_state.setBackgroundResource(R.drawable.icon_state_success);
		} else {
			if ("交易成功".equalsIgnoreCase(cashierInfo.getTradeStatus())) {
				img_state.setBackgroundResource(R.drawable.icon_state_success);
			} else if ("接受成功等待支付".equalsIgnoreCase(cashierInfo
					.getTradeStatus())) {
				img_state.setBackgroundResource(R.drawable.icon_state_wait);
			} else {
				img_state.setBackgroundResource(R.drawable.icon_state_error);
			}

			// A waiting message overrides the icon chosen above and starts polling. This is the
			// only place polling begins when the screen opens.
			if ("接受成功等待支付".equalsIgnoreCase(cashierInfo.getMsg().trim())) {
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
			if(countDownTimer!=null){
				countDownTimer.cancel();
			}
			finish();
			break;
		case R.id.btn_title_right:
			Bundle bundle = new Bundle();
			// The drawback screen receives the original order, not the latest query result.
			bundle.putSerializable("CashierInfo", cashierInfo);
			openActivity(CashierDrawbackActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the countdown is cancelled before finishing. Other keys get the
		// default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
			if(countDownTimer!=null){
				countDownTimer.cancel();
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void search() {
		// Posting to mStartHandler creates and starts the CountDownTimer on the main looper's
		// thread.
		mStartHandler.post(new Runnable() {

			@Override
			public void run() {
				countDownTimer = new CountDownTimer(7000, 1000) {

					@Override
					public void onFinish() {
						// The mask opened here is closed by the handler when message 0 arrives.
						addLoadingMask();//开启
						new Thread() {
							@Override
							public void run() {
								// jsonData is an inherited, shared map. The same keys are
								// overwritten on each poll, so every request carries the current
								// merchant, terminal, phone and order ids.
								jsonData.put("MerchantNo", prefs.readPrefs("merchant_no"));
								jsonData.put("TerminalNo", prefs.readPrefs("terminal_no"));
								jsonData.put("mobile", mobile);
								jsonData.put("webOrderId",cashierInfo.getWebOrderId());
								jsonData.put("appId", cashierInfo.getAppId());
								jsonData.put("InTradeOrderNo",cashierInfo.getInTradeOrderNo());
								// The network call runs off the main thread, and its result is
								// handed over only through message 0.
								_cashierInfo = CashierData.qryBookOrder(jsonData);
								mStartHandler.sendEmptyMessage(0);
							}
						}.start();
					}

					@Override
					public void onTick(long millisUntilFinished) {
						// A toast shows on odd remaining seconds above zero. At 6500 ms left, s is
						// 5 and a toast appears; at 5500 ms, s is 4 and none does; at 1500 ms, s
						// is 0 and nothing shows.
						int s = (int) (millisUntilFinished / 1000) - 1;
						if ((s > 0) && (s % 2 != 0)) {
							ToastUtil toast = new ToastUtil(
									CashierDetailActivity.this);
							toast.showShortToast(s + " 秒后自动刷新状态");
						}
					}
				}.start();
			}
		});
	}
}
