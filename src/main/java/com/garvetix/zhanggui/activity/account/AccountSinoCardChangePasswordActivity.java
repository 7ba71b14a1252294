/*
 * Changes the password of the Sino card handed in under the "info" extra. First it checks that the
 * old, new and confirm fields are filled in and that new and confirm match. Then a worker thread
 * sends the card number with both passwords through SinoCardData.updSinoCardPassWord and posts
 * message 0. The main-looper handler reads the stored reply. Status "0" shows a success toast and
 * closes the screen; anything else shows the reply's message and keeps the form open.
 */
package com.garvetix.zhanggui.activity.account;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.SinoCardData;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.po.SinocardInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.ToastUtil;

public class AccountSinoCardChangePasswordActivity extends BaseActivity implements OnClickListener {
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private TextView sinocardText;
	private TextView tv_title_text;
	private Button btn_title_left;
	private BankCardInfo cardInfo;
	/**
	 * Assigned on the worker thread just before message 0 is sent, so the handler reads the new
	 * reply.
	 */
	SinocardInfo sinocardInfo = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sinocard_changepassword);
		mStartHandler = new Handler(getMainLooper()){
			 @Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
					{	
						closeLoadingMask();
						if("0".equals(sinocardInfo.getStatus())){
							new ToastUtil(AccountSinoCardChangePasswordActivity.this).showShortToast("修改成功");
							// The screen closes without setResult, so the caller receives the
							// default RESULT_CANCELED.
							finish();
						}else{
							AlertDialogUtil dialog = new AlertDialogUtil(AccountSinoCardChangePasswordActivity.this, R.drawable.tips_warning, sinocardInfo.getMsg(), "");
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
		findView();
		initData();
		initView();
	}
	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		
		sinocardText = (TextView)findViewById(R.id.text_sinocard_number);
		oldPasswordEdit = (EditText)findViewById(R.id.edit_origin_password);
		newPasswordEdit = (EditText)findViewById(R.id.edit_new_password);
		confirmPasswordEdit = (EditText)findViewById(R.id.edit_new_password_confirm);
		// The confirm button's listener is attached here rather than in initView, and the button
		// is not kept in a field.
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}
	@Override
	protected void initData() {
		cardInfo = (BankCardInfo) getIntent().getSerializableExtra("info");
	}
	@Override
	protected void initView() {
		btn_title_left.setOnClickListener(this);
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		// Needs cardInfo from initData, which onCreate calls just before this.
		sinocardText.setText(cardInfo.getBankCard());
		tv_title_text.setText("修改密码");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_title_left) {
			finish();
		}
		if(v.getId() == R.id.btn_confirm){
			final String oldPassword = oldPasswordEdit.getText().toString();
			if(TextUtils.isEmpty(oldPassword)){
				new ToastUtil(this).showShortToast("请输入原密码");
			} else {
				final String neePassword = newPasswordEdit.getText().toString();
				if(TextUtils.isEmpty(neePassword)){
					new ToastUtil(this).showShortToast("请输入新密码");
				} else {
					// The confirm field is read only after both earlier fields are known to be
					// filled in.
					String confirmPassword = confirmPasswordEdit.getText().toString();
					if(TextUtils.isEmpty(confirmPassword)){
						new ToastUtil(this).showShortToast("请输入确认新密码");
					} else if(!neePassword.equals(confirmPassword)){
						new ToastUtil(this).showShortToast("新密码与确认密码不一致");
					} else {
						addLoadingMask();
						new Thread(){
							public void run() {
								// The confirm value stays local; only oldpwd and newpwd are sent,
								// together with the card number.
								jsonData.put("sinoCard", cardInfo.getBankCard());
								jsonData.put("oldpwd", oldPassword);
								jsonData.put("newpwd", neePassword);
								sinocardInfo =  SinoCardData.updSinoCardPassWord(jsonData);
								mStartHandler.sendEmptyMessage(0);
							};
						}.start();
					}
				}
			}
		}
	}

}
