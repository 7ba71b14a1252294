/*
 * Shows one Sino card and routes to its trade, balance and password screens, or unbinds it. The
 * card comes in under the "info" extra, and each child screen gets the same card in a new bundle
 * under the same key. Unbinding asks for confirmation first. A worker thread then calls
 * BankCardData.deletebankcard with type "2", copies the card's last digits into the reply and
 * posts message 0. The handler built in initData reports success with a toast and RESULT_OK, or
 * failure in a warning dialog; both messages include those last digits.
 */
package com.garvetix.zhanggui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.BankCardData;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.ToastUtil;

public class AccountSinoCardDetailsActivity extends BaseActivity implements OnClickListener {

	private Button btn_title_left;
	private TextView tv_title_text;
	private BankCardInfo cardInfo;
	
	private Button btn_trade_query;
	private Button btn_balance_query;
	private Button btn_change_password;
	private Button btn_unbond;

	private Button btnCardNumber;
	/**
	 * Holds the reply to the unbind request, kept apart from cardInfo, which is the card being
	 * shown.
	 */
	private BankCardInfo bankCardInfo; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sinocard_details);
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		btn_trade_query = (Button)findViewById(R.id.btn_trade_query);
		btn_balance_query = (Button)findViewById(R.id.btn_balance_query);
		btn_change_password = (Button)findViewById(R.id.btn_change_password);
		btn_unbond = (Button)findViewById(R.id.btn_unbound);
		btnCardNumber = (Button)findViewById(R.id.btn_card_number);
		findViewById(R.id.layout_balance_query).setOnClickListener(this);
		findViewById(R.id.layout_change_password).setOnClickListener(this);
		findViewById(R.id.layout_trade_query).setOnClickListener(this);
		findViewById(R.id.layout_unbond).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		cardInfo = (BankCardInfo) getIntent().getSerializableExtra("info");
		// Created with the no-argument constructor while onCreate runs, so it is tied to the UI
		// thread's looper.
		mStartHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
					{
						closeLoadingMask();
						// Status "0" means the unbind succeeded; RESULT_OK lets the caller act on
						// the removal.
						if("0".equals(bankCardInfo.getStatus())){
							new ToastUtil(AccountSinoCardDetailsActivity.this).showShortToast(bankCardInfo.getLastNo() +  "银行卡删除成功");
							setResult(RESULT_OK);
							finish();
						}else{
							AlertDialogUtil dialog = new AlertDialogUtil(AccountSinoCardDetailsActivity.this, R.drawable.tips_warning, bankCardInfo.getLastNo() +  "银行卡删除失败", "");
							dialog.setOnDismissListener(new OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										dialog.dismiss();
									}
								});
							dialog.show();
						}
					}
						break;
	
					default:
						break;
				}
			}
			
		};
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btnCardNumber.setText(cardInfo.getBankCard());
		btn_balance_query.setOnClickListener(this);
		btn_change_password.setOnClickListener(this);
		btn_trade_query.setOnClickListener(this);
		btn_title_left.setOnClickListener(this);
		btn_unbond.setOnClickListener(this);
		// The title shows the last four characters: for "1234567890123456", len is 16, so
		// substring(12, 16) gives "3456" and the title reads 尾号3456. This needs a number of at
		// least four characters.
		int len = cardInfo.getBankCard().length();
		String title = cardInfo.getBankCard().substring(len - 4, len);
		tv_title_text.setText("尾号" + title);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_title_left){
			finish();
		}
		// Each tap builds a fresh bundle, and both a row layout and the button inside it open the
		// same screen.
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", cardInfo);
		// The checks are separate ifs, but a single view id can match only one of them.
		if(v.getId() == R.id.layout_trade_query || v.getId() == R.id.btn_trade_query){
			openActivity(AccountSinoCardTraceQueryActivity.class, bundle);
		}
		if(v.getId() == R.id.layout_balance_query || v.getId() == R.id.btn_balance_query){
			openActivity(AccountSinoCardBalanceQueryActivity.class, bundle);
		}
		if(v.getId() == R.id.layout_change_password || v.getId() == R.id.btn_change_password){
			openActivity(AccountSinoCardChangePasswordActivity.class, bundle);
		}
		if(v.getId() == R.id.layout_unbond || v.getId() == R.id.btn_unbound){
			AlertDialog.Builder builder = new AlertDialog.Builder(AccountSinoCardDetailsActivity.this);
			builder.setMessage("确认解除绑定?");
			// The request starts only after the user confirms; cancel just dismisses the dialog.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					addLoadingMask();
					new Thread(){
						@Override
						public void run() {
							super.run();
							jsonData.put("mobile", mobile);
							jsonData.put("cardNo", cardInfo.getBankCard());
							jsonData.put("type", "2");
							bankCardInfo = BankCardData.deletebankcard(jsonData);
							// The reply carries no card number: the last digits come from the card shown.
							bankCardInfo.setLastNo(cardInfo.getLastNo());
							mStartHandler.sendEmptyMessage(0);
						}
					}.start();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

}
