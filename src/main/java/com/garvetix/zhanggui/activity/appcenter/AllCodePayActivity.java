/*
 * Runs a QR-code payment in steps chained through onActivityResult. initView launches a scan as
 * request 0, and the scanned text must contain a fixed payment address. Its motosn parameter is
 * then 3DES-decrypted, and an amount screen, request 1, supplies the amount shown in amountText.
 * The radio group sets mPayType, and the pay button dispatches on it. The balance and card paths
 * check the six-character password, show the loading mask and post the request from a worker
 * thread. That thread stores the reply in sinocardInfo and posts message 0, or message 1 on an
 * exception, and the handler closes the mask and reports the outcome.
 */
package com.garvetix.zhanggui.activity.appcenter;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.AllCodePayData;
import com.garvetix.zhanggui.po.SinocardInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.PreferencesUtil;
import com.garvetix.zhanggui.utils.QrPayController;
import com.garvetix.zhanggui.utils.RequestParse;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AllCodePayActivity extends BaseActivity {

	/**
	 * Written by the worker thread and read by message 0, so it is assigned before that message is
	 * posted.
	 */
	private SinocardInfo sinocardInfo;
	/**
	 * Value taken from the scanned code's motosn parameter and decrypted. It stays null until a
	 * scan is accepted, and is sent unchanged with each payment request.
	 */
	private String motosn;
	/**
	 * Captured on the main thread just before each worker starts, so the thread sends what was on
	 * screen when pay was tapped.
	 */
	private String money, password;

	private enum PayType {
		Banlance, Sinocard, Tonglian
	};

	/**
	 * This default matches balanceRBtn, which initView checks before the listener is attached, so
	 * no change event is needed to set it.
	 */
	private PayType mPayType = PayType.Banlance;

	private RadioGroup payTypeGroup;
	private RadioButton balanceRBtn;
	private RadioButton sinoCardRBtn;
	private RadioButton tonglianRBtn;
	private Button confirmBtn;
	private TextView amountText;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allcodepay);
		findView();
		initData();
		initView();
		mStartHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: // 执行成功或者返回异常信息
					closeLoadingMask();
					// Status "0" counts as a paid order: dismissing the dialog returns RESULT_OK
					// to the caller and closes. Other statuses show the reply's msg and keep the
					// screen so the user can retry.
					if ("0".equals(sinocardInfo.getStatus())) {
						AlertDialogUtil dialog = new AlertDialogUtil(
								AllCodePayActivity.this,
								R.drawable.tips_smile, "支付成功", "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								setResult(RESULT_OK);
								finish();
							}
						});
						dialog.show();
					} else {
						AlertDialogUtil dialog = new AlertDialogUtil(
								AllCodePayActivity.this,
								R.drawable.tips_warning, sinocardInfo.getMsg(),
								"");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					break;
				case 1:
					closeLoadingMask();
					// Reached when the worker caught an exception, so there is no reply message to
					// show.
					Toast.makeText(AllCodePayActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void findView() {
		payTypeGroup = (RadioGroup) findViewById(R.id.rgroup_paytype);
		balanceRBtn = (RadioButton) findViewById(R.id.rbtn_banlance);
		sinoCardRBtn = (RadioButton) findViewById(R.id.rbtn_sinocard);
		tonglianRBtn = (RadioButton) findViewById(R.id.rbtn_tonglian);
		confirmBtn = (Button) findViewById(R.id.btn_pay);
		amountText = (TextView) findViewById(R.id.text_amount);
		passwordEdit = (EditText) findViewById(R.id.edit_password);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		balanceRBtn.setChecked(true);
		payTypeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int checkedId) {
						// Reads the group's checked id rather than the checkedId argument. An
						// unmatched id leaves mPayType unchanged.
						switch (radioGroup.getCheckedRadioButtonId()) {
						case R.id.rbtn_banlance:
							mPayType = PayType.Banlance;
							passwordEdit.setVisibility(View.VISIBLE);
							break;
						case R.id.rbtn_sinocard:
							mPayType = PayType.Sinocard;
							passwordEdit.setVisibility(View.VISIBLE);
							break;
						case R.id.rbtn_tonglian:
							mPayType = PayType.Tonglian;
							// INVISIBLE, unlike GONE, keeps the field's space in the layout so the
							// other views do not shift.
							passwordEdit.setVisibility(View.INVISIBLE);
							break;
						default:
							break;
						}
					}
				});
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (mPayType) {
				case Banlance:
					BanlancePay();
					break;
				case Sinocard:
					SinoCardPay();
					break;
				case Tonglian:
					TongLianPay();
					break;
				default:
					break;
				}

			}
		});
		// Starts the chain. Request code 0 is the scan, whose result onActivityResult handles
		// next.
		startActivityForResult(new Intent(AllCodePayActivity.this,
				CaptureActivity.class), 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 0 and 1 are handled by separate checks, and a non-OK result from either step
		// closes this screen.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) { // 成功
				String result = data.getStringExtra("result");
				Log.d("", "result = " + result);
				// Only results containing the fixed payment address pass. Anything else shows a
				// toast and closes the screen.
				if (result
						.contains("http://paygw.melvodor.com/swPayInterface/qrRec.jsp?motosn=")) {

				} else {
					Toast.makeText(this, "请扫描正确的二维码", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				// RequestParse.URLRequest turns the query into a map. The motosn value is then
				// decrypted, and any exception there is treated like an invalid code.
				motosn = (String) RequestParse.URLRequest(result).get("motosn");
				try {
					QrPayController qrPayController = new QrPayController();
					motosn = qrPayController.deccrypt3DES(motosn);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "请扫描正确的二维码", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				Log.d("", "motosn = " + motosn);
				// Passes extra data "1" to the amount screen. Request 1 brings its number back
				// below.
				startActivityForResult(new Intent(AllCodePayActivity.this,
						AmountActivity.class).putExtra("data", "1"), 1);
			} else { // 失败
				finish();
			}
		}

		if (requestCode == 1) {
			if (resultCode == RESULT_OK) { // 成功
				String number = data.getStringExtra("number");
				// The amount is shown as returned. The pay methods later strip its dots to form
				// money.
				amountText.setText(number);
			} else { // 失败
				finish();
			}
		}

	}

	private void TongLianPay() {
	}

	private void SinoCardPay() {
		PreferencesUtil preferencesUtil = new PreferencesUtil(this);
		final String merNO = preferencesUtil.readPrefs("merchant_no");
		final String terNo = preferencesUtil.readPrefs("terminal_no");
		// Dots are removed from the shown amount, so "12.50" becomes "1250", while an amount
		// without a dot such as "12" stays "12".
		money = amountText.getText().toString().replace(".", "");
		password = passwordEdit.getText().toString();
		// Exactly six characters are required. Both "12345" and "1234567" get the toast and no
		// request is sent.
		if (TextUtils.isEmpty(password) || password.length() != 6) {
			Toast.makeText(this, "请输入正确的密码", Toast.LENGTH_SHORT).show();
		} else {
			addLoadingMask();
			new Thread() {
				@Override
				public void run() {
					try {
						jsonData.put("mobile", mobile);
						jsonData.put("merchantNo", merNO);
						jsonData.put("terminalNo", terNo);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						String nowTime = sdf.format(new Date());
						// Appends four random digits to the 14-digit timestamp, giving an
						// 18-character orderNo. Math.round(Math.random() * 9) yields 0 to 9, with
						// 0 and 9 about half as likely as the other digits.
						for (int i = 0; i < 4; i++) {
							nowTime += Math.round(Math.random() * 9);
						}
						jsonData.put("orderNo", nowTime);
						jsonData.put("money", money);
						jsonData.put("motosn", motosn);
						jsonData.put("paypassword", password);
						// sinocardInfo is assigned here before message 0 is posted, so the handler
						// reads this reply.
						sinocardInfo = AllCodePayData.QMFSinoCardPay(jsonData);
					} catch (Exception e) {
						e.printStackTrace();
						mStartHandler.sendEmptyMessage(1);
						return;
					}
					// This is sent when the call did not throw; a failure sends message 1, so the
					// loading mask is always closed.
					mStartHandler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	private void BanlancePay() {
		PreferencesUtil preferencesUtil = new PreferencesUtil(this);
		final String merNO = preferencesUtil.readPrefs("merchant_no");
		final String terNo = preferencesUtil.readPrefs("terminal_no");
		// Same request as SinoCardPay, with the same money and password rules; only the
		// AllCodePayData call differs.
		money = amountText.getText().toString().replace(".", "");
		password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(password) || password.length() != 6) {
			Toast.makeText(this, "请输入正确的密码", Toast.LENGTH_SHORT).show();
		} else {
			addLoadingMask();
			new Thread() {
				@Override
				public void run() {
					try {
						jsonData.put("mobile", mobile);
						jsonData.put("merchantNo", merNO);
						jsonData.put("terminalNo", terNo);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						String nowTime = sdf.format(new Date());
						for (int i = 0; i < 4; i++) {
							nowTime += Math.round(Math.random() * 9);
						}
						jsonData.put("orderNo", nowTime);
						jsonData.put("money", money);
						jsonData.put("motosn", motosn);
						jsonData.put("paypassword", password);
						// The reply goes through the same status and msg handling in message 0 as
						// the card path.
						sinocardInfo = AllCodePayData.AccountPay(jsonData);
					} catch (Exception e) {
						e.printStackTrace();
						mStartHandler.sendEmptyMessage(1);
						return;
					}
					// Posted only after a normal return. The catch above sends 1 instead, so the
					// mask is closed on both paths.
					mStartHandler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

}
