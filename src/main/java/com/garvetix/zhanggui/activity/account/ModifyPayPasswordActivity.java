/*
 * Lets the user change the payment password. Three TextView fields are filled through a
 * KeyBoardDialog, and the commit button validates them and sends them off the main thread. Every
 * action goes through mStartHandler on the main looper. Taps on the password fields post messages
 * 1 to 3, and each of these closes the loading mask and opens a dialog seeded with that field's
 * current text. A commit posts message 0 once AccountData.updatePaypwd has returned. The shared
 * accountInfo field carries the worker thread's reply to the handler, which shows a success or
 * warning dialog.
 */
package com.garvetix.zhanggui.activity.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.AccountData;
import com.garvetix.zhanggui.po.AccountInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.KeyBoardDialog;
import com.garvetix.zhanggui.utils.ToastUtil;

import org.apache.commons.lang.StringUtils;

public class ModifyPayPasswordActivity extends BaseActivity implements View.OnClickListener
{
	private Button btn_title_left;
	private TextView tv_title_text;

	/**
	 * Held as TextView. Their text is written only by the keyboard dialogs below and read back at
	 * commit time.
	 */
	private TextView et_old_pwd, et_new_pwdd, et_confirm_pwd;
	private Button btn_commit;

	/**
	 * Starts as an empty object so it is not null before the first commit. The worker thread
	 * replaces it before posting message 0.
	 */
	private AccountInfo accountInfo = new AccountInfo();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pay_password);
		// Built before findView so it exists before any click listener can post to it. It runs on
		// the main looper, so the worker thread hands UI work to it instead of touching views.
		mStartHandler = new Handler(getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case 0: // 执行成功或者返回异常信息
					closeLoadingMask();
					// A status of "0" is the success case, and dismissing that dialog finishes the
					// activity. Any other status shows the reply's msg and leaves the form open
					// for another try.
					if ("0".equals(accountInfo.getStatus()))
					{
						AlertDialogUtil dialog = new AlertDialogUtil(ModifyPayPasswordActivity.this, R.drawable.tips_smile, "更新成功", "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
						{

							@Override
							public void onDismiss(DialogInterface dialog)
							{
								dialog.dismiss();
								finish();
							}
						});
						dialog.show();
					}
					else
					{
						AlertDialogUtil dialog = new AlertDialogUtil(ModifyPayPasswordActivity.this, R.drawable.tips_warning, accountInfo.getMsg(), "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
						{

							@Override
							public void onDismiss(DialogInterface dialog)
							{
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					break;
				case 1:
					closeLoadingMask();
					KeyBoardDialog oldDialog = new KeyBoardDialog(ModifyPayPasswordActivity.this, et_old_pwd.getText().toString())
					{
						@Override
						public String doGetNumber()
						{
							// Dismisses itself before reading the number. A null or empty result
							// leaves the field's earlier text, such as "123456", untouched.
							this.dismiss();
							String number = super.doGetNumber();
							if (number != null && StringUtils.isNotEmpty(number))
							{
								et_old_pwd.setText(number);
							}
							return number;
						}
					};
					oldDialog.show();
					break;
				case 2:
					closeLoadingMask();
					KeyBoardDialog newDialog = new KeyBoardDialog(ModifyPayPasswordActivity.this, et_new_pwdd.getText().toString())
					{
						@Override
						public String doGetNumber()
						{
							this.dismiss();
							String number = super.doGetNumber();
							if (number != null && StringUtils.isNotEmpty(number))
							{
								et_new_pwdd.setText(number);
							}
							return number;
						}
					};
					newDialog.show();
					break;
				case 3:
					closeLoadingMask();
					KeyBoardDialog confirmDialog = new KeyBoardDialog(ModifyPayPasswordActivity.this, et_confirm_pwd.getText().toString())
					{
						@Override
						public String doGetNumber()
						{
							this.dismiss();
							String number = super.doGetNumber();
							if (number != null && StringUtils.isNotEmpty(number))
							{
								et_confirm_pwd.setText(number);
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
		// findView must run before initView, which attaches listeners to the views it looks up.
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView()
	{
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		et_old_pwd = (TextView) findViewById(R.id.et_old_password);
		et_new_pwdd = (TextView) findViewById(R.id.et_new_password);
		et_confirm_pwd = (TextView) findViewById(R.id.et_confirm_password);
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	protected void initData()
	{
	}

	@Override
	protected void initView()
	{
		// 设置交易标题
		// 设置返回按钮
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.modify_pay_password_title);
		btn_title_left.setOnClickListener(this);
		// Tapping a password field does not edit it directly. onClick turns the tap into a handler
		// message that opens the keyboard dialog.
		et_old_pwd.setOnClickListener(this);
		et_new_pwdd.setOnClickListener(this);
		et_confirm_pwd.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_commit:

			// Checks run in this order and stop at the first failure, each with its own toast: old
			// empty, new empty, new shorter than 6, confirm empty, new differing from confirm. For
			// example, a new "12345" fails the length check before confirm is looked at, and
			// "123456" against "123457" fails only the last check.
			if (et_old_pwd.getText().toString().length() == 0)
			{
				ToastUtil toastUtil = new ToastUtil(ModifyPayPasswordActivity.this);
				toastUtil.showShortToast("请输入原密码");
			}
			else if (et_new_pwdd.getText().toString().length() == 0)
			{
				ToastUtil toastUtil = new ToastUtil(ModifyPayPasswordActivity.this);
				toastUtil.showShortToast("请输入新密码");
			}
			else if (et_new_pwdd.getText().toString().length() < 6)
			{
				ToastUtil toastUtil = new ToastUtil(ModifyPayPasswordActivity.this);
				toastUtil.showShortToast("密码长度不能小于6位");
			}
			else if (et_confirm_pwd.getText().toString().length() == 0)
			{
				ToastUtil toastUtil = new ToastUtil(ModifyPayPasswordActivity.this);
				toastUtil.showShortToast("请输入确认密码");
			}
			else if (!et_new_pwdd.getText().toString().equals(et_confirm_pwd.getText().toString()))
			{
				ToastUtil toastUtil = new ToastUtil(ModifyPayPasswordActivity.this);
				toastUtil.showShortToast("两次输入的密码不一致");
			}
			else
			{
				// The mask stays up until message 0 arrives and the handler closes it.
				addLoadingMask();
				new Thread()
				{
					@Override
					public void run()
					{
						// jsonData and mobile are inherited from BaseActivity. The request is
						// built and sent on this thread, then message 0 hands the reply to the
						// handler.
						jsonData.put("mobile", mobile);
						jsonData.put("paypassword", et_old_pwd.getText().toString());
						jsonData.put("newpaypassword", et_new_pwdd.getText().toString());
						jsonData.put("qrynewpaypassword", et_confirm_pwd.getText().toString());
						accountInfo = AccountData.updatePaypwd(jsonData);
						mStartHandler.sendEmptyMessage(0);
					}
				}.start();
			}
			break;
		case R.id.et_new_password:
			// Each field tap shows the loading mask, then posts its message: 2 for new, 3 for
			// confirm, 1 for old. The handler closes the mask first before opening the dialog.
			addLoadingMask();
			mStartHandler.sendEmptyMessage(2);
			break;
		case R.id.et_confirm_password:
			addLoadingMask();
			mStartHandler.sendEmptyMessage(3);
			break;
		case R.id.et_old_password:
			addLoadingMask();
			mStartHandler.sendEmptyMessage(1);
			break;
		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
		}
	}
}
