/*
 * Collects a phone number, login and payment passwords, a verification code and agreement to the
 * service terms, checks them locally, then submits the registration on a background thread. Each
 * network call (code request, registration, follow-up login) runs in a new Thread. That thread
 * stores any result in accountInfo and sends a numbered message to mStartHandler, whose
 * handleMessage runs on the main looper and updates the UI. Messages 2 and 3 are also sent
 * straight from clicks to open the payment-password keypad. If the launching Intent carries an
 * "open" or "old" extra, a successful registration is followed by an automatic login and a jump to
 * MenuActivity; otherwise a success dialog is shown and the activity closes.
 */
package com.garvetix.zhanggui.activity.login;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.activity.MenuActivity;
import com.garvetix.zhanggui.activity.ProtocolActivity;
import com.garvetix.zhanggui.config.Constant;
import com.garvetix.zhanggui.data.AccountData;
import com.garvetix.zhanggui.po.AccountInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.KeyBoardDialog;
import com.garvetix.zhanggui.utils.PreferencesUtil;
import com.garvetix.zhanggui.utils.StringUtil;
import com.garvetix.zhanggui.utils.ToastUtil;

import org.apache.commons.lang.StringUtils;

/** 注册界面 **/
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/** 左侧返回按钮 **/
	private Button btn_title_left;
	/** 标题栏 **/
	private TextView tv_title_text;
	/** 注册手机号 **/
	private EditText et_mobile;
	/** 登录密码 **/
	private EditText et_password;
	/** 确认登录密码 **/
	private EditText et_confirm_pwd;
	/** 支付密码 **/
	private TextView tv_paypwd;
	/** 确认支付密码 **/
	private TextView tv_confirm_paypwd;
	/** 验证码 **/
	private EditText et_validate_code;
	/** 电子邮箱 **/
	private EditText et_email;
	/** 密码显示开关按钮 **/
	private CheckBox ch_password_visible;
	/** 密码显示按钮提示信息 **/
	private TextView tv_password_visible;
	/** 协议文字 **/
	private TextView tv_agree;
	/** 获取验证码 **/
	private Button btn_get_validate_code;
	/** 同意协议 **/
	private Button btn_agree;
	/** 服务协议 **/
	private Button btn_protocol;
	/** 注册 **/
	private Button btn_commit;
	/** 是否可见 **/
	private boolean isVisible = false;
	/** 是否验证邮箱 **/
	private boolean isValidate = false;
	/** 是否同意协议 **/
	private boolean isAgree = false;
	/** 登录用户信息 **/
	private AccountInfo accountInfo = new AccountInfo();
	/**
	 * Push registration ID read from JPush in onCreate and sent as registrationId in the follow-up
	 * login request.
	 */
	private String rid;
	/**
	 * Intent extra "open"; when non-empty, a successful registration logs in and opens
	 * MenuActivity with the "first" extra.
	 */
	private String open;
	/**
	 * Intent extra "old"; checked only when open is empty, and leads to a login that opens
	 * MenuActivity with the "old" extra.
	 */
	private String old;
	/** 验证码倒计时 **/
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		isLogin = true;
		init();
		// JPush is initialised in init() on the line above, so the registration ID is requested
		// only after that.
		rid = JPushInterface.getRegistrationID(getApplicationContext());
		Log.e("rid", rid);
		// getStringExtra returns null when the extra is absent, so either field may be null here.
		open = getIntent().getStringExtra("open");
		old = getIntent().getStringExtra("old");
		// Bound to the main looper so that results produced on worker threads are applied to views
		// on the UI thread. It must exist before findView and initView wire the click handlers
		// that post to it.
		mStartHandler = new Handler(getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 0:
					// 验证码已发送,开始倒计时
					closeLoadingMask();
					// The timer is created inside a posted Runnable, so it starts on the main
					// thread on a later loop pass, and its onTick and onFinish update the button
					// there. The button stays disabled until onFinish.
					mStartHandler.post(new Runnable() {
						@Override
						public void run() {
							btn_get_validate_code.setEnabled(false);
							countDownTimer = new CountDownTimer(62000, 1000) {
								public void onTick(long millisUntilFinished) {
									// The shown value is one second less than what remains: a tick
									// at 61,999 ms gives 61 - 1 = 60 秒. Once fewer than 2,000 ms
									// remain the value is 0 or less, and the label keeps its last
									// text until onFinish.
									int seconds = (int) ((millisUntilFinished / 1000) - 1);
									if (seconds > 0) {
										btn_get_validate_code.setText(seconds + " 秒");
									}
								}

								@Override
								public void onFinish() {
									btn_get_validate_code.setEnabled(true);
									// The restored label matches the channel in use: the
									// email-code text when isValidate is set, the SMS-code text
									// otherwise.
									if (isValidate) {
										btn_get_validate_code.setText(R.string.register_get_email_validate_code);
									} else {
										btn_get_validate_code.setText(R.string.register_get_validate_code);
									}
								}
							}.start();
						}
					});

					break;
				case 1: {
					// 注册
					closeLoadingMask();
					// A status of "0" is the success value in every result this handler checks;
					// any other status shows accountInfo.getMsg() in a warning dialog.
					if ("0".equals(accountInfo.getStatus())) {
						// open is tested before old, so when both extras are present the "open"
						// path (message 4) wins.
						if (!StringUtil.isEmpty(open)) {
							addLoadingMask("注册成功,加载中...", false);
							PreferencesUtil prefs = new PreferencesUtil(RegisterActivity.this);
							// Stored preferences are wiped and only the new mobile is kept before
							// the automatic login starts.
							prefs.clearPrefs();
							prefs.writePrefs("mobile", et_mobile.getText().toString());
							new Thread() {
								public void run() {
									jsonData.put("mobile", et_mobile.getText().toString().trim());
									jsonData.put("qtime", "20170326221900");
									jsonData.put("macid", "1136146fbdb20ce3f11b6a55b8f37e35");
									jsonData.put("password", et_password.getText().toString());
									jsonData.put("registrationId", rid);
									// The login result replaces the registration result in
									// accountInfo; message 4 then reads it on the main thread.
									accountInfo = AccountData.userlogin(jsonData);
									mStartHandler.sendEmptyMessage(4);
								}
							}.start();
						} else if (!StringUtil.isEmpty(old)) {
							addLoadingMask("注册成功,加载中...");
							PreferencesUtil prefs = new PreferencesUtil(RegisterActivity.this);
							prefs.clearPrefs();
							prefs.writePrefs("mobile", et_mobile.getText().toString());
							new Thread() {
								public void run() {
									jsonData.put("mobile", et_mobile.getText().toString().trim());
									jsonData.put("qtime", "20170326221900");
									jsonData.put("macid", "1136146fbdb20ce3f11b6a55b8f37e35");
									jsonData.put("password", et_password.getText().toString());
									jsonData.put("registrationId", rid);
									// Same login as the "open" path, but message 5 handles the
									// result, so MenuActivity receives "old" instead of "first".
									accountInfo = AccountData.userlogin(jsonData);
									mStartHandler.sendEmptyMessage(5);
								}
							}.start();
						} else {
							// With neither extra set there is no automatic login. The mobile is
							// saved only when the dialog is dismissed, and finish() then returns
							// to the previous screen.
							AlertDialogUtil dialog = new AlertDialogUtil(RegisterActivity.this,
									R.drawable.tips_smile, "注册成功", "");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();
									PreferencesUtil prefs = new PreferencesUtil(RegisterActivity.this);
									prefs.clearPrefs();
									prefs.writePrefs("mobile", et_mobile.getText().toString());
									finish();
								}
							});
							dialog.show();
						}
					} else {
						AlertDialogUtil dialog = new AlertDialogUtil(RegisterActivity.this, R.drawable.tips_warning,
								accountInfo.getMsg(), "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					break;
				}
				case 2: {
					// 支付密码
					closeLoadingMask();
					// The keypad opens pre-filled with the current payment password. doGetNumber
					// dismisses it and writes the value back only when it is non-empty, so an
					// empty result leaves the field as it was.
					KeyBoardDialog paypassDialog = new KeyBoardDialog(RegisterActivity.this,
							tv_paypwd.getText().toString()) {
						@Override
						public String doGetNumber() {
							dismiss();
							String number = super.doGetNumber();
							if (number != null && StringUtils.isNotEmpty(number)) {
								tv_paypwd.setText(number);
							}
							return number;
						}
					};
					paypassDialog.show();
					break;
				}
				case 3: {
					// 确认支付密码
					closeLoadingMask();
					// Mirror of case 2 for the confirmation field, which btn_commit compares
					// against tv_paypwd.
					KeyBoardDialog confirmDialog = new KeyBoardDialog(RegisterActivity.this,
							tv_confirm_paypwd.getText().toString()) {
						@Override
						public String doGetNumber() {
							dismiss();
							String number = super.doGetNumber();
							if (number != null && StringUtils.isNotEmpty(number)) {
								tv_confirm_paypwd.setText(number);
							}
							return number;
						}
					};
					confirmDialog.show();
					break;
				}
				case 4:
					closeLoadingMask();
					// After a successful automatic login, the user, terminal and merchant
					// identifiers are stored alongside the mobile. finish() removes this screen so
					// Back does not return to registration.
					if ("0".equals(accountInfo.getStatus())) {
						// 登录成功,保存用户信息
						PreferencesUtil prefs = new PreferencesUtil(RegisterActivity.this);
						prefs.clearPrefs();
						prefs.writePrefs("mobile", et_mobile.getText().toString());
						prefs.writePrefs("userId", accountInfo.getUserId());
						prefs.writePrefs("terminal_no", accountInfo.getTerminalNo());
						prefs.writePrefs("merchant_no", accountInfo.getMerchantNo());

						// 跳转到首页
						Intent intent = new Intent(RegisterActivity.this, MenuActivity.class);
						intent.putExtra("first", "1");
						intent.putExtra("mobile", et_mobile.getText().toString().trim());
						startActivity(intent);
						finish();
					} else {
						AlertDialogUtil dialog = new AlertDialogUtil(RegisterActivity.this, R.drawable.tips_warning,
								accountInfo.getMsg(), "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					break;
				case 5:
					closeLoadingMask();
					// Identical to case 4 except that MenuActivity receives "old"="1" instead of
					// "first"="1".
					if ("0".equals(accountInfo.getStatus())) {
						// 登录成功,保存用户信息
						PreferencesUtil prefs = new PreferencesUtil(RegisterActivity.this);
						prefs.clearPrefs();
						prefs.writePrefs("mobile", et_mobile.getText().toString());
						prefs.writePrefs("userId", accountInfo.getUserId());
						prefs.writePrefs("terminal_no", accountInfo.getTerminalNo());
						prefs.writePrefs("merchant_no", accountInfo.getMerchantNo());

						// 跳转到首页
						Intent intent = new Intent(RegisterActivity.this, MenuActivity.class);
						intent.putExtra("old", "1");
						intent.putExtra("mobile", et_mobile.getText().toString().trim());
						startActivity(intent);
						finish();
					} else {
						AlertDialogUtil dialog = new AlertDialogUtil(RegisterActivity.this, R.drawable.tips_warning,
								accountInfo.getMsg(), "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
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

		// Views are bound after the handler exists, because initView attaches listeners whose
		// clicks send messages to it.
		findView();

		initData();

		initView();
	}

	/** 初始化推送服务 **/
	private void init() {
		JPushInterface.init(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// Cancelling the countdown stops onTick and onFinish from touching the button after the
		// activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		et_mobile = (EditText) findViewById(R.id.et_phonenum);
		et_password = (EditText) findViewById(R.id.et_password);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_password);
		tv_paypwd = (TextView) findViewById(R.id.tv_paypassword);
		tv_confirm_paypwd = (TextView) findViewById(R.id.tv_confirm_paypassword);
		et_validate_code = (EditText) findViewById(R.id.et_validate_code);
		ch_password_visible = (CheckBox) findViewById(R.id.ch_password_visible);
		tv_password_visible = (TextView) findViewById(R.id.tv_password_visible);
		tv_agree = (TextView) findViewById(R.id.tv_agree);
		btn_get_validate_code = (Button) findViewById(R.id.btn_get_validate_code);
		btn_agree = (Button) findViewById(R.id.btn_agree);
		btn_protocol = (Button) findViewById(R.id.btn_protocol);
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		// Every clickable view below is routed to onClick, which tells them apart by view ID.
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.register_title);

		btn_title_left.setOnClickListener(this);
		tv_paypwd.setOnClickListener(this);
		tv_confirm_paypwd.setOnClickListener(this);
		ch_password_visible.setOnClickListener(this);
		tv_password_visible.setOnClickListener(this);
		tv_agree.setOnClickListener(this);
		btn_protocol.setOnClickListener(this);
		btn_get_validate_code.setOnClickListener(this);
		btn_agree.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		// Both the switch and its label flip isVisible. All four password fields switch together
		// between PasswordTransformationMethod (masked) and HideReturnsTransformationMethod (plain
		// text).
		case R.id.ch_password_visible:
		case R.id.tv_password_visible:
			// 密码可见
			if (isVisible) {
				isVisible = false;
				ch_password_visible.setBackgroundResource(R.drawable.switch_off);
				et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				et_confirm_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				tv_paypwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				tv_confirm_paypwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				isVisible = true;
				ch_password_visible.setBackgroundResource(R.drawable.switch_on);
				et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				et_confirm_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				tv_paypwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				tv_confirm_paypwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;
		case R.id.tv_paypassword:
			// The loading mask is shown first and closed by handler case 2 before the keypad
			// dialog appears; case 3 below does the same.
			addLoadingMask();
			mStartHandler.sendEmptyMessage(2);
			break;
		case R.id.tv_confirm_paypassword:
			addLoadingMask();
			mStartHandler.sendEmptyMessage(3);
			break;
		case R.id.btn_get_validate_code:
			// 获取验证码,判断是短信还是邮箱
			if (this.isValidate) {
				if (et_email.getText().toString().length() == 0) {
					new ToastUtil(this).showShortToast("请输入电子邮箱");
					break;
				}
				addLoadingMask();
				new Thread() {
					public void run() {
						jsonData.put("email", et_email.getText().toString());
						AccountData.emailcode(jsonData);
						// Message 0 starts the countdown whatever emailcode returns, because its
						// result is not read; the SMS branch behaves the same way.
						mStartHandler.sendEmptyMessage(0);
					};
				}.start();
			} else {
				if (et_mobile.getText().toString().length() == 0) {
					new ToastUtil(this).showShortToast("请输入手机号码");
					break;
				}
				addLoadingMask();
				new Thread() {
					public void run() {
						jsonData.put("mobile", et_mobile.getText().toString());
						jsonData.put("flag", "1");
						AccountData.smscode(jsonData);
						mStartHandler.sendEmptyMessage(0);
					};
				}.start();
			}
			break;
		case R.id.btn_protocol:
			bundle = new Bundle();
			// The protocol screen gets its title as a string resource ID under the key "title".
			bundle.putInt("title", R.string.protocol_title);
			openActivity(ProtocolActivity.class, bundle);
			break;
		// The agreement text and the agreement button toggle the same isAgree flag and both update
		// btn_agree's background, so tapping either one changes the same state.
		case R.id.tv_agree:
			if (isAgree) {
				isAgree = false;
				btn_agree.setBackgroundResource(R.drawable.select_btn_normal);
			} else {
				isAgree = true;
				btn_agree.setBackgroundResource(R.drawable.select_btn_touch);
			}
			break;
		case R.id.btn_agree:
			if (isAgree) {
				isAgree = false;
				btn_agree.setBackgroundResource(R.drawable.select_btn_normal);
			} else {
				isAgree = true;
				btn_agree.setBackgroundResource(R.drawable.select_btn_touch);
			}
			break;
		case R.id.btn_commit:
			// 注册
			if (et_mobile.getText().toString().length() == 0) {
				new ToastUtil(RegisterActivity.this).showShortToast("请输入手机号码");
				break;
			}
			// Only shorter entries are rejected here; a mobile longer than 11 characters passes
			// this check.
			if (et_mobile.getText().toString().length() < 11) {
				new ToastUtil(RegisterActivity.this).showShortToast("手机号应为11位");
				break;
			}
			if (et_password.getText().toString().length() == 0) {
				new ToastUtil(RegisterActivity.this).showShortToast("请输入登录密码");
				break;
			}
			if (et_password.getText().toString().length() < 6) {
				new ToastUtil(RegisterActivity.this).showShortToast("密码长度不能小于6位");
				break;
			}
			if (et_confirm_pwd.getText().toString().length() == 0) {
				new ToastUtil(RegisterActivity.this).showShortToast("请输入确认登录密码");
				break;
			}
			// Login passwords must match exactly (case-sensitive).
			if (!et_password.getText().toString().equals( et_confirm_pwd.getText().toString())) {
				new ToastUtil(RegisterActivity.this).showShortToast("两次输入的登录密码不一致");
				break;
			}
			if (tv_paypwd.getText().toString().length() == 0) {
				new ToastUtil(RegisterActivity.this).showShortToast("请输入支付密码");
				break;
			}
			if (tv_paypwd.getText().toString().length() < 6) {
				new ToastUtil(RegisterActivity.this).showShortToast("支付长度不能小于6位");
				break;
			}
			if (tv_confirm_paypwd.getText().toString().length() == 0) {
				new ToastUtil(RegisterActivity.this).showShortToast("请输入确认支付密码");
				break;
			}
			// Payment passwords are compared with equalsIgnoreCase, so values that differ only in
			// letter case pass.
			if (!tv_paypwd.getText().toString().equalsIgnoreCase( tv_confirm_paypwd.getText().toString())) {
				new ToastUtil(RegisterActivity.this).showShortToast("两次输入的支付密码不一致");
				break;
			}
			if (et_validate_code.getText().toString().length() == 0) {
				// The toast is built from the field's hint text, so its wording follows whatever
				// the layout's hint says.
				new ToastUtil(RegisterActivity.this).showShortToast( "请输入" + et_validate_code.getHint().toString());
				break;
			}
			// Registration is blocked until isAgree has been set by tv_agree or btn_agree.
			if (!isAgree) {
				new ToastUtil(RegisterActivity.this).showShortToast("请先阅读并同意服务协议");
				break;
			}
			addLoadingMask();
			// The request sends both copies of each password plus the code under "smscode".
			// isValidate picks the email or SMS registration call, whose result goes into
			// accountInfo and is handled by message 1.
			new Thread() {
				@Override
				public void run() {
					jsonData.put("mobile", et_mobile.getText().toString());
					jsonData.put("merchantNo", Constant.MPOS_MERCHANT_NO);
					jsonData.put("terminalNo", Constant.MPOS_TERMINAL_NO);
					jsonData.put("password", et_password.getText().toString());
					jsonData.put("qrypassword", et_confirm_pwd.getText().toString());
					jsonData.put("paypassword", tv_paypwd.getText().toString());
					jsonData.put("qrypaypassword", tv_confirm_paypwd.getText().toString());
					jsonData.put("smscode", et_validate_code.getText().toString());
					jsonData.put("flag", "1");
					if (isValidate) {
						accountInfo = AccountData.userregistersanwingemail(jsonData);
					} else {
						accountInfo = AccountData.userregistersanwing(jsonData);
					}
					mStartHandler.sendEmptyMessage(1);
				};
			}.start();
			break;
		default:
			break;
		}

	}

}
