/*
 * Shows the account menu, where each row opens a sub-screen, the real-name row first checks the
 * stored auth state, and a switch image mirrors and toggles the saved gesture lock. The auth check
 * runs on a background thread and goes back to the UI thread before it shows a toast or opens a
 * screen. The lock state is read through LockPatternUtils both when the view is set up and when
 * the switch is tapped.
 */
package com.garvetix.zhanggui.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.activity.GestureGuideActivity;
import com.garvetix.zhanggui.data.AccountData;
import com.garvetix.zhanggui.po.AccountInfo;
import com.garvetix.zhanggui.utils.ToastUtil;
import com.garvetix.zhanggui.widgets.LockPatternUtils;

public class AccountListActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_title_left;
	private TextView tv_title_text;

	private RelativeLayout rl_user_info, rl_real_author, rl_modify_password,
			rl_modify_pay_password, rl_find_pay_password, rl_mobile_password;
	private ImageView img_mobile_password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_list);

		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		rl_user_info = (RelativeLayout) findViewById(R.id.rl_user_info);
		rl_real_author = (RelativeLayout) findViewById(R.id.rl_real_author);
		rl_modify_password = (RelativeLayout) findViewById(R.id.rl_modify_password);
		rl_modify_pay_password = (RelativeLayout) findViewById(R.id.rl_modify_pay_password);
		rl_find_pay_password= (RelativeLayout) findViewById(R.id.rl_find_pay_password);
		rl_mobile_password= (RelativeLayout) findViewById(R.id.rl_mobile_password);
		img_mobile_password=(ImageView) findViewById(R.id.img_mobile_password);
		
	}

	/**
	 * Nothing is loaded up front; state comes from clicks and from the lock check in initView.
	 */
	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.userinfo_title);
		btn_title_left.setOnClickListener(this);
		rl_user_info.setOnClickListener(this);
		rl_real_author.setOnClickListener(this);
		rl_modify_password.setOnClickListener(this);
		rl_modify_pay_password.setOnClickListener(this);
		rl_find_pay_password.setOnClickListener(this);
		rl_mobile_password.setOnClickListener(this);
		img_mobile_password.setOnClickListener(this);
	
		// The switch shows on only when a pattern is saved; otherwise the layout's own background
		// is kept.
		LockPatternUtils lockPatternUtils=new LockPatternUtils(this);
		if(lockPatternUtils.savedPatternExists()){
			img_mobile_password.setBackgroundResource(R.drawable.switch_on);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_user_info:
			openActivity(AccountInfoActivity.class);
			break;
		case R.id.rl_real_author:
			// jsonData gets the inherited mobile before the thread starts, and the thread sends it
			// as the lookup key.
			jsonData.put("mobile", mobile);
			// the query runs off the main thread, and its answer is handled back on it
			new Thread() {
				public void run() {
					final AccountInfo accountInfo = AccountData.getAccountData(jsonData);
					runOnUiThread(new Runnable() {
						public void run() {
							// A null answer or a status other than "0" does nothing. An approved
							// auth status gives a toast, and any other status opens the auth
							// screen.
							if (accountInfo != null && "0".equals(accountInfo.getStatus())) {
								if ("审核通过".equalsIgnoreCase(accountInfo.getAuthstatus())) {
									ToastUtil mToastUtil=new ToastUtil(AccountListActivity.this);
									mToastUtil.showTipsToast(R.drawable.tips_warning, "已认证，无需认证");
								} else {
									openActivity(AccountAuthorActivity.class);
								}
							}
						}
					});
				}
			}.start();
			break;
		case R.id.rl_modify_password:
			openActivity(ModifyPasswordActivity.class);
			break;
		case R.id.rl_modify_pay_password:
			openActivity(ModifyPayPasswordActivity.class);
			break;
		case R.id.rl_find_pay_password:
			openActivity(FindPayPasswordActivity.class);
			break;
		case R.id.rl_mobile_password:
			openActivity(GestureGuideActivity.class);
			break;
		case R.id.img_mobile_password:
			// With a saved pattern, tapping clears it and turns the image off. With none, it opens
			// the gesture guide to set one and leaves the image as it is.
			LockPatternUtils lockPatternUtils=new LockPatternUtils(this);
			if(lockPatternUtils.savedPatternExists()){
				lockPatternUtils.clearLock();
				img_mobile_password.setBackgroundResource(R.drawable.switch_off);
			}else{
				openActivity(GestureGuideActivity.class);
			}
			break;
		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
		}
	}
}
