/*
 * Registers a new user: it collects a phone number from the launching intent, a login password,
 * and a pay password entered through keypad dialogs, then submits them on a background thread.
 * onCreate builds a main-looper Handler whose message codes drive the UI. Codes 2 and 3 open
 * keypad dialogs for the two pay-password fields, and code 1 shows the registration outcome.
 * onClick dispatches every tap by view id: it toggles the agreement and visibility flags, posts
 * the keypad messages, and on commit validates the fields in a fixed order before starting the
 * request. The worker thread stores its result in the accountInfo field and then sends message 1,
 * which the Handler reads on the main thread.
 */
package com.garvetix.zhanggui.activity.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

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
import com.garvetix.zhanggui.utils.ToastUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 注册----掌付掌柜新用户注册
 *
 */
public class RegisterZFZGActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_title_left;
	private TextView tv_title_text;
	
	private EditText et_password;
	private EditText et_confirm_pwd;
	/**
	 * Filled only by the keypad dialog from message 2, not by typing, and its text is sent as the
	 * pay password on commit.
	 */
	private TextView tv_paypwd;
	private TextView tv_confirm_paypwd;
	private EditText et_validate_code;
	
	private CheckBox ch_password_visible;
	private TextView tv_password_visible;
	private TextView tv_agree;
	private Button btn_get_validate_code;
	private Button btn_agree;
	private Button btn_protocol;
	private Button btn_commit;
	
	/**
	 * Read from the "phone" intent extra in onCreate. It is sent as "mobile" in the request and
	 * saved to preferences after a successful registration.
	 */
	String phone;
	/**
	 * Shared by the switch and its label so both flip the same state. false means all four
	 * password fields are masked.
	 */
	private boolean isVisible = false;
	private boolean isValidate = false;
	/**
	 * Commit proceeds only when this is true. Both btn_agree and tv_agree toggle it.
	 */
	private boolean isAgree = false;
	/**
	 * Replaced by the worker thread's result before message 1 is sent, so case 1 always reads the
	 * response of the latest commit.
	 */
	private AccountInfo accountInfo = new AccountInfo();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_zfzg);
		phone = this.getIntent().getStringExtra("phone");
		
		// 1: registration result, 2/3: pay password keyboards
		mStartHandler = new Handler(this.getMainLooper()){
			public void handleMessage(Message msg){
				switch (msg.what) {
				// Status "0" is treated as success. Any other status shows the message carried in
				// accountInfo instead.
				case 1:
					closeLoadingMask();
					if ("0".equals(accountInfo.getStatus())) {
						AlertDialogUtil dialog =new AlertDialogUtil(RegisterZFZGActivity.this, R.drawable.tips_smile, "注册成功", "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								// Preferences are cleared before the mobile number is written, so
								// the next screen sees only the newly registered number.
								PreferencesUtil prefs =new PreferencesUtil(RegisterZFZGActivity.this);
								prefs.clearPrefs();
								prefs.writePrefs("mobile", phone);
								// Navigation happens in onDismiss, so MenuActivity opens only
								// after the user closes the success dialog.
								openActivity(MenuActivity.class);
							}
						});
						dialog.show();
					} else {
						AlertDialogUtil dialog =new AlertDialogUtil(RegisterZFZGActivity.this, R.drawable.tips_warning, accountInfo.getMsg(), "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					break;
				case 2:
					// Removes the mask that onClick added just before posting this message.
					closeLoadingMask();
					// The dialog is seeded with the current text. Only a non-null, non-empty
					// number overwrites the field, so an empty result keeps the previous pay
					// password.
					KeyBoardDialog paypassDialog = new KeyBoardDialog(RegisterZFZGActivity.this, tv_paypwd.getText().toString()) {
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
				case 3:
					closeLoadingMask();
					// Same flow as case 2 but writes into the confirmation field.
					KeyBoardDialog confirmDialog = new KeyBoardDialog(RegisterZFZGActivity.this, tv_confirm_paypwd.getText().toString()) {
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
				default:
					break;
				}
			}
		};
		
		// findView must run before initView, because initView sets listeners on the views findView
		// assigns.
		findView();
		initView();
		initData();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button)findViewById(R.id.btn_title_left);
		tv_title_text = (TextView)findViewById(R.id.tv_title_text);
		et_password = (EditText)findViewById(R.id.et_password_open);
		et_confirm_pwd = (EditText)findViewById(R.id.et_confirm_password_open);
		tv_paypwd = (TextView)findViewById(R.id.tv_paypassword_open);
		tv_confirm_paypwd = (TextView)findViewById(R.id.tv_confirm_paypassword_open);
		et_validate_code = (EditText)findViewById(R.id.et_validate_code);
		ch_password_visible = (CheckBox)findViewById(R.id.ch_password_visible);
		tv_password_visible = (TextView)findViewById(R.id.tv_password_visible);
		tv_agree = (TextView)findViewById(R.id.tv_agree);
		btn_get_validate_code = (Button)findViewById(R.id.btn_get_validate_code);
		btn_agree = (Button)findViewById(R.id.btn_agree);
		btn_protocol = (Button)findViewById(R.id.btn_protocol);
		btn_commit = (Button)findViewById(R.id.btn_commit);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.register_title);
		
		btn_title_left.setOnClickListener(this);
		tv_paypwd.setOnClickListener(this);
		tv_confirm_paypwd.setOnClickListener(this);
		ch_password_visible.setOnClickListener(this);
		tv_password_visible.setOnClickListener(this);
		tv_agree.setOnClickListener(this);
		btn_protocol.setOnClickListener(this);
		btn_agree.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_protocol:
			Bundle bundle = new Bundle();
			bundle.putInt("title", R.string.protocol_title);
			openActivity(ProtocolActivity.class, bundle);
			break;
		// btn_agree and tv_agree run identical toggles, so tapping the box or its label has the
		// same effect. The background drawable mirrors isAgree.
		case R.id.btn_agree:
			if(isAgree) {
				isAgree =false;
				btn_agree.setBackgroundResource(R.drawable.select_btn_normal);
			} else {
				isAgree =true;
				btn_agree.setBackgroundResource(R.drawable.select_btn_touch);
			}
			break;
		case R.id.tv_agree:
			if(isAgree) {
				isAgree =false;
				btn_agree.setBackgroundResource(R.drawable.select_btn_normal);
			} else {
				isAgree =true;
				btn_agree.setBackgroundResource(R.drawable.select_btn_touch);
			}
			break;
		// The switch and tv_password_visible share one toggle. Each tap applies the same
		// transformation to all four fields, including the two keypad-filled text views.
		case R.id.ch_password_visible:
			if(isVisible) {
				isVisible =false;
				ch_password_visible.setBackgroundResource(R.drawable.switch_off);
				// PasswordTransformationMethod masks the characters, while
				// HideReturnsTransformationMethod shows them as plain text.
				et_password.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				et_confirm_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				tv_paypwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				tv_confirm_paypwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			} else {
				isVisible =true;
				ch_password_visible.setBackgroundResource(R.drawable.switch_on);
				et_password.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				et_confirm_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				tv_paypwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				tv_confirm_paypwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			}
			break;
		case R.id.tv_password_visible:
			if(isVisible) {
				isVisible =false;
				ch_password_visible.setBackgroundResource(R.drawable.switch_off);
				et_password.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				et_confirm_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				tv_paypwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				tv_confirm_paypwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			} else {
				isVisible =true;
				ch_password_visible.setBackgroundResource(R.drawable.switch_on);
				et_password.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				et_confirm_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				tv_paypwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				tv_confirm_paypwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			}
			break;
		case R.id.tv_paypassword_open:
			// The mask is shown first, and the Handler removes it when it opens the keypad dialog,
			// so the dialog is built on the main-looper handler.
			addLoadingMask();
			mStartHandler.sendEmptyMessage(2);
			break;
		case R.id.tv_confirm_paypassword_open:
			addLoadingMask();
			mStartHandler.sendEmptyMessage(3);
			break;
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_commit:
			// Checks run in order, and the first failure shows a toast and stops. For example, a
			// login password of "12345" fails the length check below before the confirmation is
			// examined. The two pay passwords are compared with equalsIgnoreCase, whereas the
			// login passwords use equals.
			if(et_password.getText().toString().length() == 0) {
				new ToastUtil(this).showShortToast("请输入登录密码");
			} else if( et_password.getText().toString().length() < 6) {
				new ToastUtil(this).showShortToast("密码长度不能小于6位");
			} else if(et_confirm_pwd.getText().toString().length() == 0) {
				new ToastUtil(this).showShortToast("请输入确认登录密码");
			} else if(! et_password.getText().toString().equals(et_confirm_pwd.getText().toString())) {
				new ToastUtil(this).showShortToast("两次输入的登录密码不一致");
			} else if(tv_paypwd.getText().toString().length() == 0) {
				new ToastUtil(this).showShortToast("请输入支付密码");
			} else if(tv_paypwd.getText().toString().length() < 6) {
				new ToastUtil(this).showShortToast("支付长度不能小于6位");
			} else if(tv_confirm_paypwd.getText().toString().length() == 0) {
				new ToastUtil(this).showShortToast("请输入确认支付密码");
			} else if(! tv_paypwd.getText().toString().equalsIgnoreCase(tv_confirm_paypwd.getText().toString())) {
				new ToastUtil(this).showShortToast("两次输入的支付密码不一致");
			} else if(!isAgree) {
				new ToastUtil(this).showShortToast("请先阅读并同意服务协议");
			} else {
				
				// This mask stays up until Handler case 1 runs after the request returns.
				addLoadingMask();
				// The request runs off the main thread. It fills jsonData with the phone, the
				// merchant and terminal constants, all four password texts, and flag "1".
				new Thread(){
					public void run(){
						
						jsonData.put("mobile", phone);
						jsonData.put("merchantNo", Constant.MPOS_MERCHANT_NO);
						jsonData.put("terminalNo", Constant.MPOS_TERMINAL_NO);
						jsonData.put("password", et_password.getText().toString());
						jsonData.put("qrypassword", et_confirm_pwd.getText().toString());
						jsonData.put("paypassword", tv_paypwd.getText().toString());
						jsonData.put("qrypaypassword", tv_confirm_paypwd.getText().toString());
						jsonData.put("flag", "1");
						
						// The result is assigned before message 1 is sent, so the Handler never
						// reads the old accountInfo for this commit.
						accountInfo = AccountData.userregisterZFZG(jsonData);
						mStartHandler.sendEmptyMessage(1);
					}
				}.start();
			}
			break;
		default:
			break;
		}
	}

}
