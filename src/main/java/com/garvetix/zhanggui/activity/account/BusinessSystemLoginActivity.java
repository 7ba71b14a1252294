/*
 * Logs the user in to the merchant system with a merchant number and a password. The number field
 * is prefilled from the merCode kept in shared preferences, and the password is cleared on every
 * resume. Pressing login checks that both fields are non-empty, then on a worker thread sends
 * loginName, merCode, pwd and registrationId through the inherited jsonData to
 * MyBusinessData.loginBusinessSystem. On a "00" return code the merchant number is saved back to
 * preferences and BusinessManageActivity is opened; any other result shows a warning dialog, and
 * closing that dialog finishes this screen.
 */
package com.garvetix.zhanggui.activity.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.MyBusinessData;
import com.garvetix.zhanggui.po.BusinessInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.SharedPreferencesHelper;
import com.garvetix.zhanggui.utils.ToastUtil;

/**
 * 商户系统登陆
 */
public class BusinessSystemLoginActivity extends BaseActivity {

	/**
	 * 返回
	 **/
	private Button btn_title_left;

	/**
	 * 标题
	 **/
	private TextView tv_title_text;

	/**
	 * 商户号
	 **/
	private EditText mMerchantNumberEdit;

	/**
	 * 密码
	 **/
	private EditText mPasswordEdit;

	/**
	 * 登陆
	 **/
	private Button mLogonBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_business);
		// The helper is initialised here because initView reads merCode from it.
		SharedPreferencesHelper.getInstance().init(this);

		findView();
		initData();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs every time the screen returns to the foreground, including on coming back from
		// BusinessManageActivity, so a previously typed password is never shown again, and the
		// hint is reset with it.
		mPasswordEdit.setText("");
		mPasswordEdit.setHint("登录密码");
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		mLogonBtn = (Button) findViewById(R.id.btn_login);
		mMerchantNumberEdit = (EditText) findViewById(R.id.edit_business_number);
		mPasswordEdit = (EditText) findViewById(R.id.edit_login_password);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText("我的商户");
		String merchantNo = SharedPreferencesHelper.getInstance().getStringValue("merCode");
		// The value is null when no login has succeeded yet, and then the field stays empty.
		if (merchantNo != null){
			mMerchantNumberEdit.setText(merchantNo);
		}
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mLogonBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both inputs are captured as finals, so the worker thread sends exactly what was
				// typed at the moment of the click.
				final String merchantNo = mMerchantNumberEdit.getText().toString();
				final String password = mPasswordEdit.getText().toString();
				// The merchant number is checked first, so when both fields are empty only
				// "请输入商户号" is shown.
				if (TextUtils.isEmpty(merchantNo)) {
					ToastUtil.makeText(BusinessSystemLoginActivity.this, "请输入商户号", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(password)) {
					ToastUtil.makeText(BusinessSystemLoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				}else{
					 addLoadingMask();
		            
		             new Thread(){
		                   @Override
		                   public void run() {
		                          try {
		                                jsonData.put("loginName", mobile);
		                                jsonData.put("merCode", merchantNo);
		                                jsonData.put("pwd", password);
		                                // registrationId is always sent as the constant "2".
		                                jsonData.put("registrationId", "2");
		                                final BusinessInfo businessInfo = MyBusinessData.loginBusinessSystem(jsonData);
		                                runOnUiThread(new Runnable(){
		                                      @Override
		                                      public void run() {
		                                            closeLoadingMask();
		                                            // A null result is treated like a failed return code
		                                            // and shows the dialog with an empty message.
		                                            if (businessInfo != null && "00".equals(businessInfo.getRetcode())) {
		                                            	// merCode is saved only on success, so both the
		                                            	// prefill here and the merCode read by
		                                            	// BusinessManageActivity reflect the last successful
		                                            	// login.
		                                            	SharedPreferencesHelper.getInstance().putStringValue("merCode", merchantNo);
		                                                openActivity(BusinessManageActivity.class);
		                                            } else {
		                                               String errMsg = businessInfo != null ? businessInfo.getErrMsg() : "";
		                                               AlertDialogUtil alertDialogUtil = new AlertDialogUtil(BusinessSystemLoginActivity.this, R.drawable.tips_warning, errMsg, "");
		                                               alertDialogUtil.setOnDismissListener(new DialogInterface.OnDismissListener() {
		                                                  @Override
		                                                  public void onDismiss(DialogInterface dialog) {
		                                                     dialog.dismiss();
		                                                     // Closing the dialog after a failed login also
		                                                     // closes this screen, so the user has to reopen it
		                                                     // to try again.
		                                                     finish();
		                                                  }
		                                               });
		                                               alertDialogUtil.show();
		                                            }
		                                      }
		                                });
		                          } catch (Exception e) {
		                                e.printStackTrace();
		                          }
		                          // This runs on the worker thread after the try/catch, whether
		                          // the request succeeded, failed or threw; mStartHandler is
		                          // inherited.
		                          mStartHandler.sendEmptyMessage(0);
		                   }
		             }.start();
				}
				
			}
		});
		
		
		
	}
}
