/*
 * Binds a Sino card using a form with the card number, holder name and password, sent together
 * with the inherited mobile value. On tap the fields are checked in that order, the bind button is
 * disabled, and a worker thread calls SinoCardData.lockSinoCard, keeping the reply in
 * sinocardInfo. The thread then posts to a main-looper handler: message 0 when a reply came back,
 * or message 1 if the call threw. Success ends the screen with RESULT_OK so the caller can see
 * that a card was bound. Failure re-enables the button so the user can retry. onResume focuses the
 * card number field and opens the keyboard.
 */
package com.garvetix.zhanggui.activity.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.SinoCardData;
import com.garvetix.zhanggui.po.SinocardInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AccountSinoCardBindActivity extends BaseActivity implements OnClickListener {

	private Button btn_title_left;
	private TextView tv_title_text;
	private EditText edit_sinocard_number;
	private EditText edit_sinocard_keeper;
	private EditText edit_sinocard_passowrd;
	private Button btn_sinocard_bind;
	
	/**
	 * Set by the worker thread before it posts message 0, and read only in the handler's case 0.
	 */
	private SinocardInfo sinocardInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sinocard_bind);
		mStartHandler = new Handler(getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					closeLoadingMask();
					// Status "0" counts as success; dismissing the dialog, not a button, is what
					// returns RESULT_OK and closes the screen.
					if("0".equals(sinocardInfo.getStatus())){
						AlertDialogUtil dialog = new AlertDialogUtil(AccountSinoCardBindActivity.this, R.drawable.tips_smile, "操作成功", "");
						dialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								setResult(RESULT_OK);
								finish();
							}
						});
						dialog.show();
					}else{
						// The button was disabled when the request began; only the failure paths
						// turn it back on, because success finishes the activity.
						btn_sinocard_bind.setEnabled(true);
						AlertDialogUtil dialog = new AlertDialogUtil(AccountSinoCardBindActivity.this, R.drawable.tips_warning, sinocardInfo.getMsg(), "");
						dialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					break;
				// Only closes the loading mask and re-enables the button, with no result dialog.
				case 1:
					closeLoadingMask();
					btn_sinocard_bind.setEnabled(true);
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
		edit_sinocard_keeper = (EditText)findViewById(R.id.edit_sinocard_keeper);
		edit_sinocard_number = (EditText)findViewById(R.id.edit_sinocard_number);
		edit_sinocard_passowrd = (EditText)findViewById(R.id.edit_sinocard_password);
		btn_sinocard_bind = (Button)findViewById(R.id.btn_sinocard_bind);
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.sinocard_bind);
		btn_title_left.setOnClickListener(this);
		btn_sinocard_bind.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Making the field focusable in touch mode first lets requestFocus take effect while the
		// device is in touch mode.
		edit_sinocard_number.setFocusableInTouchMode(true);
		edit_sinocard_number.requestFocus();
		// Show the soft keyboard after a short delay so the view is ready for input
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer is used once, so it is cancelled from inside its own task; that task
				// runs on the timer's background thread, not the UI thread.
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) edit_sinocard_number.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edit_sinocard_number, 0);
			}
		}, 998);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_title_left) {
			finish();
		}
		if (v.getId() == R.id.btn_sinocard_bind) {
			final String sinocardNumber = edit_sinocard_number.getText().toString();
			// Each field is checked only once the previous one is non-empty, so the toast names
			// the first missing field.
			if(TextUtils.isEmpty(sinocardNumber)){
				new ToastUtil(this).showShortToast("请输入Sino卡号");
			}else{
				final String sinocardKeeper = edit_sinocard_keeper.getText().toString();
				if(TextUtils.isEmpty(sinocardKeeper)){
					new ToastUtil(this).showShortToast("请输入Sino持卡人");
				}else{
					final String sinocardPassword = edit_sinocard_passowrd.getText().toString();
					if(TextUtils.isEmpty(sinocardPassword)){
						new ToastUtil(this).showShortToast("请输入密码");
					}else{
						// Disabling the button before the thread starts stops a second tap from
						// sending another bind request while this one runs.
						btn_sinocard_bind.setEnabled(false);
						addLoadingMask();
						new Thread(){
							@Override
							public void run() {
								// Message 1 is sent if the call throws, so the loading mask
								// is always closed.
								try {
									// mobile is inherited from BaseActivity and is sent alongside
									// the card number, holder name and password.
									jsonData.put("mobile", mobile);
									jsonData.put("sinoCard", sinocardNumber);
									jsonData.put("name", sinocardKeeper);
									jsonData.put("passWord", sinocardPassword);
									sinocardInfo = SinoCardData.lockSinoCard(jsonData);
								} catch (Exception e) {
									e.printStackTrace();
									mStartHandler.sendEmptyMessage(1);
									return;
								}
								mStartHandler.sendEmptyMessage(0);
							}
						}.start();
					}
				}
			}
		}
	}
}
