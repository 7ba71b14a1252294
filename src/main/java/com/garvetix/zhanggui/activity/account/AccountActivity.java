/*
 * Shows the signed-in account's mobile number and authorization status, sends taps on its rows to
 * other screens, and offers a logout that must be confirmed. onCreate builds the main-thread
 * handler before it calls findView, initData and initView, because the background thread started
 * by initData posts message 0 to mStartHandler as soon as the account lookup ends. That thread
 * replaces accountInfo, and the handler reads the field only after the message arrives, so the
 * labels are updated on the main thread.
 */
package com.garvetix.zhanggui.activity.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.activity.BuildActivity;
import com.garvetix.zhanggui.activity.CashierListActivity;
import com.garvetix.zhanggui.activity.login.LoginActivity;
import com.garvetix.zhanggui.data.AccountData;
import com.garvetix.zhanggui.po.AccountInfo;
import com.garvetix.zhanggui.po.BalanceInfo;
import com.garvetix.zhanggui.utils.CustomerDialog;
import com.garvetix.zhanggui.widgets.LockPatternUtils;

public class AccountActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_title_text;
	private ImageView img_head;
	private TextView tv_account;
	private TextView tv_auth_status;
	private LinearLayout ll_userinfo;
	private RelativeLayout rl_balance;
	private RelativeLayout rl_bank_card;
	private RelativeLayout rl_trade_history;
	private RelativeLayout rl_my_business;
	private RelativeLayout rl_merchants_into;
	private TextView tv_balance;
	private Button btn_commit;
	/**
	 * Starts as an empty object so the handler still has something to read if the lookup throws
	 * and the field is never replaced.
	 */
	private AccountInfo accountInfo = new AccountInfo();
	private BalanceInfo balanceInfo = new BalanceInfo();
	private boolean isShowBalance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		// Bound to the main looper so its messages run on the UI thread, and it must exist before
		// initData starts the thread that posts to it.
		mStartHandler = new Handler(getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					closeLoadingMask();
					tv_account.setText(mobile);
					// Status and memo are joined with no separator into a single label.
					tv_auth_status.setText(accountInfo.getAuthstatus()+accountInfo.getMemo());
					break;
				case 1:
					closeLoadingMask();
					// The balance is shown after a yuan sign, so a balance of 12.50 is displayed
					// as ￥12.50.
					tv_balance.setText("￥" + balanceInfo.getBalance());
					isShowBalance = true;
					break;
				}
			};
		};
		addLoadingMask();
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		img_head = (ImageView) findViewById(R.id.img_head);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_auth_status = (TextView) findViewById(R.id.tv_auth_status);
		ll_userinfo = (LinearLayout) findViewById(R.id.ll_userinfo);
		rl_bank_card = (RelativeLayout) findViewById(R.id.rl_bank_card);
		rl_trade_history = (RelativeLayout) findViewById(R.id.rl_trade_history);
		rl_my_business = (RelativeLayout) findViewById(R.id.rl_my_business);
		rl_merchants_into = (RelativeLayout) findViewById(R.id.rl_merchants_into_pieces);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		
		// This row's listener is set here, not in initView; onClick handles it the same way as the
		// other rows.
		findViewById(R.id.rl_sino_card).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		new Thread() {
			public void run() {
				try {
					// Adds mobile to the shared jsonData, which is passed to the lookup as its
					// request.
					jsonData.put("mobile", mobile);
					accountInfo = AccountData.getAccountData(jsonData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after an exception, so the handler still closes the loading mask and
				// shows mobile with whatever accountInfo holds.
				mStartHandler.sendEmptyMessage(0);
			};
		}.start();
	}

	@Override
	protected void initView() {
		// Every listener is this activity, and onClick dispatches on the id of the clicked view.
		tv_title_text.setText(R.string.account_title);
		img_head.setBackgroundResource(R.drawable.login_default_avatar_selector);
		ll_userinfo.setOnClickListener(this);
		rl_bank_card.setOnClickListener(this);
		rl_trade_history.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		rl_my_business.setOnClickListener(this);
		rl_merchants_into.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_userinfo:
			openActivity(AccountListActivity.class);
			break;
		case R.id.rl_bank_card:
			openActivity(AccountBankCardActivity.class);
			break;
		case R.id.rl_sino_card:
			openActivity(AccountSinoCardActivity.class);
			break;
		case R.id.rl_trade_history:
			openActivity(CashierListActivity.class);
			break;
		case R.id.rl_my_business:
			openActivity(BusinessSystemLoginActivity.class);
			break;
		case R.id.rl_merchants_into_pieces:
			openActivity(BuildActivity.class);
			break;
		case R.id.btn_commit:
			// Logout first asks for confirmation, and cancelling only dismisses the dialog.
			CustomerDialog.Builder dialog = new CustomerDialog.Builder(this);
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(R.string.hint_confirm_logout);
			dialog.setPositiveButton(R.string.text_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							// Clears the stored lock pattern before the login screen is opened,
							// and finish then closes this screen.
							new LockPatternUtils(AccountActivity.this)
									.clearLock();
							openActivity(LoginActivity.class);
							finish();
						}
					});
			dialog.setNegativeButton(R.string.text_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.create().show();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
