/*
 * Loads the signed-in user's profile into an editable form, saves edits back, and, depending on
 * which launch extra is set, continues into merchant opening. Every network call runs on a new
 * thread and reports through mStartHandler by message number: 0 after loading, 1 after saving, 3
 * after the activation query and 4 after registration. Each handler step reads the shared
 * accountInfo or unionPayInfo field that its thread has just assigned. The chain runs 1 → 3 → 4
 * only when the open or zizhu extra is non-empty and each answer allows the next step. The
 * merchant requests replace the shared jsonData with a fresh map.
 */
package com.garvetix.zhanggui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.activity.appcenter.UnionQuickOpenActivity;
import com.garvetix.zhanggui.activity.login.LoginActivity;
import com.garvetix.zhanggui.data.AccountData;
import com.garvetix.zhanggui.data.UnionQrPayData;
import com.garvetix.zhanggui.po.AccountInfo;
import com.garvetix.zhanggui.po.UnionPayInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.MD5Util;
import com.garvetix.zhanggui.utils.StringUtil;
import com.garvetix.zhanggui.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_title_left, btn_sex, btn_commit;
	private TextView tv_title_text, tv_mobile, tv_merchant, tv_terminal;
	private EditText et_nickname, et_company, et_job, et_school, et_area,
			et_address, et_memo;
	/**
	 * Holds the toggle state; true is sent as '1' on commit and false as '2'.
	 */
	private boolean isSex = true;
	private AccountInfo accountInfo = new AccountInfo();
	private UnionPayInfo unionPayInfo;

	private EditText et_accNo;
	/**
	 * For these launch extras only emptiness matters, checked in the order open, zizhu, saoma
	 * after a save. phone comes from the "mobile" extra and is what the merchant requests send and
	 * sign, while the profile requests use the inherited mobile.
	 */
	private String open, phone, zizhu, saoma;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_info);

		open = getIntent().getStringExtra("open");
		phone = getIntent().getStringExtra("mobile");
		zizhu = getIntent().getStringExtra("zizhu");
		saoma=getIntent().getStringExtra("saoma");

		// The handler is built before initData starts its thread, so message 0 always finds it. It
		// runs on the main looper, so all view and dialog work happens on the UI thread.
		mStartHandler = new Handler(getMainLooper()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					closeLoadingMask();
					// Status "0" marks a good answer; anything else shows the server message and
					// closes the screen once the dialog is dismissed.
					if ("0".equals(accountInfo.getStatus())) {
						tv_mobile.setText(accountInfo.getMobile());
						et_nickname.setText(accountInfo.getNickname());
						// Only a sex of "1", in any case, selects the first drawable and sets
						// isSex true; any other value, null included, selects the second.
						if ("1".equalsIgnoreCase(accountInfo.getSex())) {
							isSex = true;
							btn_sex.setBackgroundResource(R.drawable.checkbox_nan);
						} else {
							isSex = false;
							btn_sex.setBackgroundResource(R.drawable.checkbox_nv);
						}
						et_nickname.setText(accountInfo.getNickname());
						tv_merchant.setText(accountInfo.getUserMerchantNo());
						// An empty merchant number is replaced by fallback text, and the terminal
						// number below is handled the same way. Since commit reads these views
						// back, the shown text is what gets sent as userMerNo and userTermNo.
						if (StringUtil.isEmpty(tv_merchant.getText()
								.toString()))
							tv_merchant.setText("系统获取");

						tv_terminal.setText(accountInfo.getUserTerminalNo());
						if (StringUtil.isEmpty(tv_terminal.getText()
								.toString()))
							tv_terminal.setText("系统获取");

						et_company.setText(accountInfo.getCompany());
						et_job.setText(accountInfo.getJob());
						et_school.setText(accountInfo.getSchool());
						et_area.setText(accountInfo.getArea());
						et_address.setText(accountInfo.getAddress());
						et_memo.setText(accountInfo.getMemo());
						et_accNo.setText(accountInfo.getBankCardNo());
					} else {
						AlertDialogUtil dialog = new AlertDialogUtil(AccountInfoActivity.this,R.drawable.tips_warning,accountInfo.getMsg(), "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {	
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								AccountInfoActivity.this.finish();
							}
						});
						dialog.show();
					}
					break;
				case 1:
					// After a good save, open or zizhu go on to the activation query with the
					// loading mask still up, and message 3 closes it. saoma hands over to the
					// quick open screen, and with none of them set the save is just confirmed.
					if ("0".equals(accountInfo.getStatus())) {
						if (!StringUtil.isEmpty(open)) {
							new Thread() {
								public void run() {
									requestqrCodeCheck();
								};
							}.start();
						} else if (!StringUtil.isEmpty(zizhu)) {
							new Thread() {
								public void run() {
									requestqrCodeCheck();

								};
							}.start();
						} else if (!StringUtil.isEmpty(saoma)){
							Intent intent = new Intent(AccountInfoActivity.this, UnionQuickOpenActivity.class);
							startActivity(intent);
							finish();
						}else{
							closeLoadingMask();
							AlertDialogUtil dialog = new AlertDialogUtil(AccountInfoActivity.this,R.drawable.tips_smile, "更新成功", "");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {							
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();
									AccountInfoActivity.this.finish();
								}
							});
							dialog.show();
						}
					} else {
						closeLoadingMask();
						AlertDialogUtil dialog = new AlertDialogUtil(AccountInfoActivity.this,R.drawable.tips_warning,accountInfo.getMsg(), "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								AccountInfoActivity.this.finish();
							}
						});
						dialog.show();
					}
					break;
				case 3:
					closeLoadingMask();
					// "00" means the merchant is already open. "04" means it is not, and starts
					// registration under a new mask that message 4 closes. Any other answer is
					// shown as an error and the screen stays open.
					if ("00".equals(unionPayInfo.getResponseCode())) {
						AlertDialogUtil dialog = new AlertDialogUtil(
								AccountInfoActivity.this, R.drawable.tips_warning,
								"激活码查询成功", "商户已开通！");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								AccountInfoActivity.this.finish();
							}
						});
						dialog.show();
					} else if ("04".equals(unionPayInfo.getResponseCode())) {
						// merchant not opened yet: register it
						Log.e("info", unionPayInfo.getResponseCode());
						addLoadingMask("自主开店中...");
						new Thread() {
							public void run() {
								requestRegister();
							}
						}.start();
					} else {
						String errorCode;
						String errorMsg;
						// With no response code, status and msg are shown instead; for the catch
						// in requestqrCodeCheck this reads "-1:查询异常".
						if (TextUtils.isEmpty(unionPayInfo.getResponseCode())) {
							errorCode = unionPayInfo.getStatus();
							errorMsg = unionPayInfo.getMsg();
						} else {
							errorCode = unionPayInfo.getResponseCode();
							errorMsg = unionPayInfo.getResponseComment();
						}
						AlertDialogUtil dialog = new AlertDialogUtil(
								AccountInfoActivity.this,
								R.drawable.tips_warning, "激活码查询失败", errorCode + ":"
										+ errorMsg);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					break;
				case 4:
					closeLoadingMask();
					if ("00".equals(unionPayInfo.getResponseCode())) {
						SweetAlertDialog alertDialog = new SweetAlertDialog(
								AccountInfoActivity.this);
						alertDialog.setTitleText("注册成功!");
						alertDialog
								.setContentText("商户号:"
										+ unionPayInfo.getUnionMerCode()
										+ "\n终端号:"
										+ unionPayInfo.getUnionTermCode()
										+ "\n手机号:" + mobile);
						// The success dialog lists the merchant code, the terminal code and the
						// inherited mobile.
						alertDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
						alertDialog
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										alertDialog.dismiss();
										Intent intent = new Intent(
												AccountInfoActivity.this,
												LoginActivity.class);
										// Confirming restarts at the login screen with
										// NEW_TASK|CLEAR_TASK, which drops this activity and
										// everything under it from the back stack.
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(intent);
										finish();
									}
								});
						alertDialog.show();
					} else {
						Log.e("info", String.valueOf(unionPayInfo.getResponseCode()));
						String errorCode;
						String errorMsg;
						if (TextUtils.isEmpty(unionPayInfo.getResponseCode())) {
							errorCode = unionPayInfo.getStatus();
							errorMsg = unionPayInfo.getMsg();
						} else {
							errorCode = unionPayInfo.getResponseCode();
							errorMsg = unionPayInfo.getResponseComment();
						}
						AlertDialogUtil dialog = new AlertDialogUtil(
								AccountInfoActivity.this,
								R.drawable.tips_warning, "商户开通失败！", errorCode
										+ ":" + errorMsg);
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
			};
		};

		// Order matters: the mask shows first, findView binds the views that message 0 fills,
		// initData starts the load, and initView wires the clicks.
		addLoadingMask();
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		tv_merchant = (TextView) findViewById(R.id.tv_merchant);
		tv_terminal = (TextView) findViewById(R.id.tv_terminal);
		et_company = (EditText) findViewById(R.id.et_company);
		et_job = (EditText) findViewById(R.id.et_job);
		et_school = (EditText) findViewById(R.id.et_school);
		et_area = (EditText) findViewById(R.id.et_area);
		et_address = (EditText) findViewById(R.id.et_address);
		et_memo = (EditText) findViewById(R.id.et_memo);
		btn_sex = (Button) findViewById(R.id.btn_sex);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		et_accNo = (EditText) findViewById(R.id.et_bankCard);
	}

	@Override
	protected void initData() {
		new Thread() {
			@Override
			public void run() {
				try {
					// The account is looked up by the inherited mobile. Message 0 is sent even
					// when the call throws, so the mask is always closed.
					jsonData.put("mobile", mobile);
					accountInfo = AccountData.getAccountData(jsonData);
				} catch (Exception e) {
					e.printStackTrace();
				}

				mStartHandler.sendEmptyMessage(0);
			};
		}.start();
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.user_info_title);
		btn_title_left.setOnClickListener(this);
		btn_sex.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sex:
			if (!isSex) {
				isSex = true;
				btn_sex.setBackgroundResource(R.drawable.checkbox_nan);
			} else {
				isSex = false;
				btn_sex.setBackgroundResource(R.drawable.checkbox_nv);
			}
			break;
		case R.id.btn_commit:
			// An empty card number blocks the save with a toast, before any mask or request.
			if (et_accNo.getText().toString().length() == 0) {
				ToastUtil toastUtil = new ToastUtil(AccountInfoActivity.this);
				toastUtil.showShortToast("请输入收款卡号");
			} else {
				addLoadingMask();
				new Thread() {
					@Override
					public void run() {
						// All form fields go into the shared jsonData together with flag "1". The
						// card number is trimmed, the other texts are sent as typed, and sex goes
						// in as the char '1' or '2'.
						jsonData.put("bankCardNo",
								et_accNo.getText().toString().trim());
						jsonData.put("nickname", et_nickname.getText()
								.toString());
						jsonData.put("userMerNo", tv_merchant.getText()
								.toString());
						jsonData.put("userTermNo", tv_terminal.getText()
								.toString());
						jsonData.put("mobile", mobile);
						jsonData.put("company", et_company.getText().toString());
						jsonData.put("job", et_job.getText().toString());
						jsonData.put("school", et_school.getText().toString());
						jsonData.put("sex", isSex ? '1' : '2');
						jsonData.put("area", et_area.getText().toString());
						jsonData.put("address", et_address.getText().toString());
						jsonData.put("memo", et_memo.getText().toString());
						jsonData.put("flag", "1");
						// The reply replaces accountInfo, which the handler reads for message 1.
						accountInfo = AccountData.updateAccountData(jsonData);
						mStartHandler.sendEmptyMessage(1);
					};
				}.start();
			}
			break;
		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Queries whether the merchant is already opened; the result is handled as message 3.
	 */
	private void requestqrCodeCheck() {
		try {
			// A fresh map replaces jsonData, so keys left by the profile requests are not sent.
			// Area id and source are put under several spellings of their keys.
			jsonData = new LinkedHashMap<>();
			jsonData.put("sysAreaId", "999");
			jsonData.put("sysareaid", "999");
			jsonData.put("reqsource", "3");
			jsonData.put("SysAreaId", "999");
			jsonData.put("Reqsource", "3");
			jsonData.put("appType", "1");
			jsonData.put("userKey", userKey);
			String mdfive = "https://pay.example/PosMerchant/scanCode?appid=APP_ID_PLACEHOLDER&pid=PID_PLACEHOLDER";
			jsonData.put("mdFive", mdfive);
			jsonData.put("sysareaid", "999");
			jsonData.put("mobile", phone);
			// The signature is the MD5 of the query link, phone, area id "999", IMEI and a fixed
			// suffix, joined in that order and uppercased.
			String data = mdfive + phone + "999" + IMEI + "SIGN_KEY_PLACEHOLDER";
			String signMsg = MD5Util.md5Digest(data).toUpperCase();
			jsonData.put("signMsg", signMsg);
			unionPayInfo = UnionQrPayData.qrCodeCheck(jsonData);
		} catch (Exception e) {
			e.printStackTrace();
			// no answer came: message 3 shows the query as failed
			unionPayInfo = new UnionPayInfo();
			unionPayInfo.setStatus("-1");
			unionPayInfo.setMsg("查询异常");
		}
		mStartHandler.sendEmptyMessage(3);
	}

	/**
	 * Registers the merchant for phone after a "04" query answer, signing a new order number the
	 * way the query signs its link, and reports as message 4.
	 */
	private void requestRegister() {
		try {
			jsonData = new LinkedHashMap<>();
			jsonData.put("sysAreaId", "999");
			jsonData.put("sysareaid", "999");
			jsonData.put("reqsource", "3");
			jsonData.put("SysAreaId", "999");
			jsonData.put("Reqsource", "3");
			jsonData.put("appType", "1");
			jsonData.put("userKey", userKey);
			// order number: timestamp followed by four random digits
			String inTradeOrderNo = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			for (int i = 0; i < 4; i++) {
				inTradeOrderNo += Math.round(Math.random() * 9);
			}
			jsonData.put("inTradeOrderNo", inTradeOrderNo);
			jsonData.put("sysareaid", "999");
			jsonData.put("mobile", phone);
			String data = inTradeOrderNo + phone + "999" + IMEI + "SIGN_KEY_PLACEHOLDER";
			String signMsg = MD5Util.md5Digest(data).toUpperCase();
			jsonData.put("signMsg", signMsg);
			unionPayInfo = UnionQrPayData.register(jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Message 4 is sent whether or not the call threw.
		mStartHandler.sendEmptyMessage(4);
	}
}
