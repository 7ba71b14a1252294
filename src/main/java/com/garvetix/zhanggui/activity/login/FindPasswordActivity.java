/*
 * Runs the forgot-password screen: one button asks the server to send an SMS code to the typed
 * mobile number, and another button checks the form and submits a password reset. Each network
 * call runs on its own worker thread, which puts the request fields into the inherited jsonData.
 * The worker thread then posts a what-code to mStartHandler on the main thread. Code 0 starts the
 * resend countdown on the code button. Code 1 shows the reset outcome that the worker stored in
 * accountInfo.
 */
package com.garvetix.zhanggui.activity.login;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.AccountData;
import com.garvetix.zhanggui.po.AccountInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.ToastUtil;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_title_left;
	private TextView tv_title_text;
	private Button btn_mobile, btn_email;
	private Button btn_get_validate_code, btn_commit;
	private EditText et_mobile, et_new_pwd, et_confirm_pwd, et_validate_code;
	
	/**
	 * Nothing in this class sets this flag, so every press of the get-code button runs the request
	 * branch. The pass branch is empty.
	 */
	private boolean isValidate = false;
	/**
	 * The reset worker thread replaces this object, and handler message 1 reads it on the main
	 * thread. Message 1 is sent only after that assignment, so the dialog never shows this empty
	 * initial instance.
	 */
	private AccountInfo accountInfo = new AccountInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		isLogin = true;
		// Bound to the main looper so that worker threads can hand results back for view updates.
		// What 0 follows an SMS code request and what 1 follows a reset request.
		mStartHandler = new Handler(this.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case 0:	// 获取验证码
					closeLoadingMask();
					mStartHandler.post(new Runnable() {
						@Override
						public void run() {
							// 倒计时
							btn_get_validate_code.setEnabled(false);
							// Runs for 62 seconds with a tick every second. The first tick arrives
							// with about 62000 ms left, which gives 62000/1000 - 1 = 61 on the
							// button.
							CountDownTimer time = new CountDownTimer(62 * 1000, 1000) {
								@Override
								public void onTick(long millisUntilFinished) {
									int secends = ((int)(millisUntilFinished / 1000)) - 1;
									// In the last second, for example 1500 ms left, the computed
									// value is 1500/1000 - 1 = 0. The label is then left unchanged
									// until onFinish runs.
									if(secends > 0) {
										btn_get_validate_code.setText(secends + " 秒");
									}
								}
								
								@Override
								public void onFinish() {
									// Only the timer's end re-enables the button. Until then a
									// second code request can't be sent from this screen.
									btn_get_validate_code.setEnabled(true);
									btn_get_validate_code.setText(R.string.find_password_get_validate_code);
								}
							};
							time.start();
						}
					});
					break;
				case 1:
					closeLoadingMask();
					// A status of "0" counts as success. Any other status shows the server's msg
					// text in a warning dialog.
					if ("0".equals(accountInfo.getStatus())) {
						AlertDialogUtil dialog = new AlertDialogUtil(FindPasswordActivity.this, R.drawable.tips_smile, "操作成功",
								"");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								arg0.dismiss();
							}
						});
						dialog.show();
					} else {
						AlertDialogUtil dialog = new AlertDialogUtil(FindPasswordActivity.this, R.drawable.tips_warning,
								accountInfo.getMsg(), "");

						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								arg0.dismiss();
							}
						});
						dialog.show();
					}
					break;
				default:
					break;
				}
			}
		};
		
		// The handler is built first, so a message can't arrive before mStartHandler exists.
		// initView then needs the views that findView looks up.
		findView();
		initData();	
		initView();
	}
		
	@Override
	protected void findView() {
		this.btn_title_left = (Button) findViewById(R.id.btn_title_left);
		this.tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		this.et_mobile = (EditText) findViewById(R.id.et_mobile);
		this.et_new_pwd = (EditText) findViewById(R.id.et_new_password);
		this.et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_password);
		this.et_validate_code = (EditText) findViewById(R.id.et_validate_code);
		this.btn_get_validate_code = (Button) findViewById(R.id.btn_get_validate_code);
		this.btn_commit = (Button) findViewById(R.id.btn_commit);
	}
	
	@Override
	protected void initData() {
		
	}
	
	@Override
	protected void initView() {
		this.btn_title_left.setBackgroundResource(R.drawable.button_back);
		this.tv_title_text.setText(R.string.find_password_title);
		this.btn_title_left.setOnClickListener(this);
		this.btn_get_validate_code.setOnClickListener(this);
		this.btn_commit.setOnClickListener(this);
	}
	
	@SuppressLint("NewApi") 
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_get_validate_code:
			// 获取验证码
			if(isValidate) {
				// 验证码验证通过
				
			} else {
				// 未验证通过
				// 验证手机号码
				if(this.et_mobile.getText().toString().length() == 0) {
					new ToastUtil(this).showShortToast("请输入手机号码");
				} else {
					// 获取验证码
					// 显示加载蒙版
					addLoadingMask();
					// Only an empty number is rejected here; length isn't checked. The thread
					// sends message 0 without looking at what smscode returned, so the countdown
					// starts whatever the outcome.
					new Thread() {
						@Override
						public void run() {
							jsonData.put("mobile", et_mobile.getText().toString());
							jsonData.put("flag", "2");//忘记密码
							AccountData.smscode(jsonData);
							mStartHandler.sendEmptyMessage(0);
						}
					}.start();
				}
			}
			break;
		case R.id.btn_commit:	// 提交
			// 验证手机号码
			if(this.et_mobile.getText().toString().length() == 0) {
				// The checks run top to bottom and stop at the first failure with a single toast.
				// For example, a 10-digit number with a 5-character password reports only the
				// number's length.
				new ToastUtil(this).showShortToast("请输入手机号码");
			} else if(this.et_mobile.getText().toString().length() < 11) {
				// Only numbers shorter than 11 characters are rejected. Longer input passes.
				new ToastUtil(this).showShortToast("手机号应为11位");
			}
			// 验证新密码
			else if(this.et_new_pwd.getText().toString().length() == 0) {
				new ToastUtil(this).showShortToast("请输入新密码");
			} else if(this.et_new_pwd.getText().toString().length() < 6) {
				new ToastUtil(this).showShortToast("密码长度不能小于6位");
			} else if(this.et_confirm_pwd.getText().toString().length() == 0) {
				new ToastUtil(this).showShortToast("请输入确认密码");
			} else if(!this.et_new_pwd.getText().toString().equals(this.et_confirm_pwd.getText().toString())) {
				new ToastUtil(this).showShortToast("两次输入的密码不一致");
			} else if(this.et_validate_code.getText().toString().length() == 0) {
				// The message reuses the field's hint text, so it follows the layout's wording.
				new ToastUtil(this).showShortToast("请输入" + this.et_validate_code.getHint().toString());
			} else {
				addLoadingMask();
				new Thread() {
					@Override
					public void run() {
						jsonData.put("mobile", et_mobile.getText().toString());
						jsonData.put("smscode", et_validate_code.getText().toString());
						jsonData.put("newpassword", et_new_pwd.getText().toString());
						jsonData.put("qrynewpassword", et_confirm_pwd.getText().toString());
						// accountInfo is assigned before message 1 is sent, so the handler reads
						// this call's result.
						accountInfo = AccountData.resetPassword(jsonData);
						mStartHandler.sendEmptyMessage(1);
					}
				}.start();
			}
			break;
		}
	}
}
