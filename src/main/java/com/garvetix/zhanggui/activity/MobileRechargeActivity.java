/*
 * Runs a phone top-up screen where the user enters a number and its confirmation, picks an amount
 * from a fixed list, enters a pay password and submits. A number can be typed, copied from the
 * user's own mobile, or taken from a contact picked in the system contacts app. Submission runs on
 * a background thread that fills the inherited jsonData map, calls MobileData.sjcz_balance and
 * stores the reply in mobileInfo. The thread then sends message 2 to mStartHandler, which removes
 * the loading mask and shows a success or warning dialog on the main thread. Every change to the
 * number field clears the confirmation field, so code that fills both must set the number first.
 */
package com.garvetix.zhanggui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.config.Constant;
import com.garvetix.zhanggui.data.MobileData;
import com.garvetix.zhanggui.po.MobileInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.KeyBoardDialog;
import com.garvetix.zhanggui.utils.ToastUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 手机充值
 */
public class MobileRechargeActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_title_left, btn_title_right;
	private TextView tv_title_text;
	private EditText et_phonenum, et_phonenum_confirm;
	private TextView tv_money;
	private TextView tv_password;
	private Button btn_money, btn_add, btn_self, btn_commit;
	/**
	 * Amount choices shown in the picker dialog; the leading currency sign is dropped before
	 * sending, so "￥50.00" is sent as "50.00".
	 */
	private static final String[] mMoneyData = {"￥50.00", "￥100.00"};
	/**
	 * Latest server reply: written by the worker threads and read by handler cases 0 and 2 to
	 * choose which dialog to show.
	 */
	private MobileInfo mobileInfo = new MobileInfo();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_recharge);

		// Bound to the main looper so the dialogs and view updates triggered by the worker threads
		// run on the UI thread.
		mStartHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					// Submits only when the stored reply has status "0"; otherwise it drops the
					// mask and shows the reply's message. This path sends neither merchantNo nor
					// terminalNo.
					case 0:
						if ("0".equals(mobileInfo.getStatus())) {
							new Thread() {
								public void run() {
									String money = tv_money.getText().toString();
									jsonData.put("type", "3");
									jsonData.put("mobile", mobile);
									jsonData.put("czmobile", et_phonenum.getText().toString());
									jsonData.put("money", money.substring(1));
									jsonData.put("paypassword", tv_password.getText().toString());
									mobileInfo = MobileData.sjcz_balance(jsonData);

									mStartHandler.sendEmptyMessage(2);
								}
							}.start();
						} else {
							closeLoadingMask();
							AlertDialogUtil dialog = new AlertDialogUtil(
									MobileRechargeActivity.this, R.drawable.tips_warning,
									mobileInfo.getMsg(), "");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {
									dialogInterface.dismiss();
								}
							});
							dialog.show();
						}
						break;
					case 1: {
						closeLoadingMask();
						// Closes the mask opened by the password click, then opens a keyboard
						// dialog seeded with the current password text. The override closes the
						// dialog and copies the entered number into tv_password only when it is
						// non-empty, so cancelling keeps the old value.
						KeyBoardDialog keyBoardDialog = new KeyBoardDialog(MobileRechargeActivity.this, tv_password.getText().toString()) {
							@Override
							public String doGetNumber() {
								dismiss();
								String number = super.doGetNumber();
								if (number != null && StringUtils.isNotEmpty(number)) {
									tv_password.setText(number);
								}
								return number;
							}
						};
						keyBoardDialog.show(); // 弹出键盘
						break;
					}
					case 2:
						closeLoadingMask();
						// Status "0" means success, and dismissing the success dialog also closes
						// this screen; any other status shows the server's message and keeps the
						// form open for another try.
						if ("0".equals(mobileInfo.getStatus())) {
							AlertDialogUtil dialog = new AlertDialogUtil(
									MobileRechargeActivity.this, R.drawable.tips_smile,
									"充值成功", "");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {
									dialogInterface.dismiss();
									MobileRechargeActivity.this.finish();
								}
							});
							dialog.show();
						} else {
							AlertDialogUtil dialog = new AlertDialogUtil(
									MobileRechargeActivity.this, R.drawable.tips_warning,
									mobileInfo.getMsg(), "");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {
									dialogInterface.dismiss();
								}
							});
							dialog.show();
						}
						break;
				}
			}
		};
		// Runs after the handler is built, so listeners attached in initView can post to it
		// straight away.
		findView();
		initData();
		initView();
	}

	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);

		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_phonenum_confirm = (EditText) findViewById(R.id.et_phonenum_confirm);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_password = (TextView) findViewById(R.id.tv_password);
		btn_money = (Button) findViewById(R.id.btn_money);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_self = (Button) findViewById(R.id.btn_self);
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}

	protected void initData() {
	}

	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_right.setBackgroundResource(R.drawable.button_help);
		tv_title_text.setText(R.string.mobile_recharge_title);

		et_phonenum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Forces the user to re-enter the confirmation after any edit, so a stale
				// confirmation can never match a changed number.
				et_phonenum_confirm.setText("");
			}
		});

		btn_title_left.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
		tv_money.setOnClickListener(this);
		tv_password.setOnClickListener(this);
		btn_money.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		btn_self.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Bundle bundle;
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		switch (view.getId()) {
			case R.id.btn_title_left:
				finish();
				break;
			case R.id.btn_title_right:
				bundle = new Bundle();
				bundle.putInt("title", R.string.protocol_sjcz);
				openActivity(ProtocolActivity.class, bundle);
				break;
			case R.id.btn_money:
			case R.id.tv_money:
				dialog.setTitle(R.string.mobile_recharge_please_choose);
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				// The tapped index selects the matching entry of mMoneyData, and that entry
				// becomes the amount text later parsed at submit time.
				dialog.setItems(mMoneyData, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_money.setText(mMoneyData[which]);
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			case R.id.btn_commit:
				// Checks run in order and stop at the first failure: number present, confirmation
				// present, both equal, and an amount chosen. An amount counts as unchosen while
				// tv_money still shows the prompt string.
				if (et_phonenum.getText().toString().length() == 0) {
					new ToastUtil(this).showShortToast("请输入充值手机号码");
				} else if (et_phonenum_confirm.getText().toString().length() == 0) {
					new ToastUtil(this).showShortToast("请输入确认充值手机号码");
				} else if (!et_phonenum.getText().toString().equals(et_phonenum_confirm.getText().toString())) {
					new ToastUtil(this).showShortToast("两次输入的手机号码不一致");
				} else if (tv_money.getText().toString().equals(getResources().getString(R.string.mobile_recharge_please_choose))) {
					new ToastUtil(this).showShortToast("请选择充值金额");
				} else {
					// The mask stays up until handler case 2 removes it after the server reply.
					addLoadingMask();
					new Thread() {
						public void run() {
							String money = tv_money.getText().toString();
							jsonData.put("type", "3");
							jsonData.put("mobile", mobile);
							jsonData.put("czmobile", et_phonenum.getText().toString());
							jsonData.put("money", money.substring(1));
							jsonData.put("paypassword", tv_password.getText().toString());
							// Merchant and terminal numbers come from Constant and are sent only
							// from this submit path.
							jsonData.put("merchantNo", Constant.MPOS_MERCHANT_NO);
							jsonData.put("terminalNo", Constant.MPOS_TERMINAL_NO);
							mobileInfo = MobileData.sjcz_balance(jsonData);

							mStartHandler.sendEmptyMessage(2);
						}
					}.start();
				}
				break;
			case R.id.btn_self:
				// The number field is set first because its watcher clears the confirmation;
				// swapping these lines would leave the confirmation empty.
				et_phonenum.setText(mobile);
				et_phonenum_confirm.setText(mobile);
				break;
			case R.id.btn_add:

				// Request code 1 is the one handled in onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, 1);
				break;
			case R.id.tv_password: {
				// The mask is removed again in handler case 1 just before the keyboard dialog
				// appears.
				addLoadingMask();
				// 弹出输入密码的键盘
				mStartHandler.sendEmptyMessage(1);
				break;
			}
		}
	}

	/**
	 * 通过Intent启动系统的联系人管理进行选择,返回选择结果进行处理
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns a result other than RESULT_OK and leaves both fields unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					if (data != null) {
						Uri uriRet = data.getData();//返回的Uri
						if (uriRet != null) {
							try {
								// Reads the picked contact row's _ID; a cursor with no row makes
								// the read throw, which the catch below handles.
								Cursor c = managedQuery(uriRet, null, null, null, null);
								c.moveToFirst();
								String id = c.getString(c.getColumnIndex(Contacts._ID)); //获取COntent表中_ID字段的值
								// Looks up that contact's phone rows and takes only the first one;
								// a contact with no number leaves phoneNumber empty, which clears
								// both fields.
								Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[]{id}, null);
								String phoneNumber = "";
								if (phones.moveToNext()) {
									phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER)); //获取电话号码
								}
								phones.close();
								// Removes whitespace and hyphens, then keeps the last 11
								// characters, dropping a country prefix. For example, "+86
								// 100-2000-3000" becomes "+8610020003000" (14 chars), which is cut
								// to "10020003000".
								phoneNumber = phoneNumber.replaceAll("[\\s-]", "");
								if (phoneNumber.length() > 11) {
									phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);
								}
								// The number is set before the confirmation for the same watcher
								// reason as the btn_self case.
								et_phonenum.setText(phoneNumber);
								et_phonenum_confirm.setText(phoneNumber);
							} catch (Exception e) {
								e.printStackTrace();
								et_phonenum.setText("");
							}
						}
					}
					break;
			}
		}
	}
}
