/*
 * Runs a card payment: an amount from AmountActivity, a card swipe through SWReadCardController,
 * an optional PIN from a keypad dialog, then a payment request through CashierData.dmpay and a
 * signature upload. Every screen update goes through mStartHandler's message codes: 4 starts the
 * transaction, GET_NUMBER shows the payment result, 3 opens the signature pad, 1 reports the
 * upload, and 2 opens the keypad. The fields readCard, macValue, isEncodeError and cashierInfo are
 * shared by the main thread, the reader callbacks and the worker threads. A swipe must fill
 * readCard before commit, and a successful payment leads to the signature step, which closes the
 * screen once the upload succeeds.
 */
package com.garvetix.zhanggui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dortemex.merchant.garvetix.mpos.TOOL;
import com.concox.gm.SWReadCardController;
import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.appcenter.AmountActivity;
import com.garvetix.zhanggui.data.CashierData;
import com.garvetix.zhanggui.data.DatabaseData;
import com.garvetix.zhanggui.data.ResNOData;
import com.garvetix.zhanggui.po.CashierInfo;
import com.garvetix.zhanggui.po.ExcelCardBinInfo;
import com.garvetix.zhanggui.po.ReadCard;
import com.garvetix.zhanggui.po.ResNO;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.BitmapUtil;
import com.garvetix.zhanggui.utils.KeyBoardDialog;
import com.garvetix.zhanggui.utils.ReadCardUtil;
import com.garvetix.zhanggui.utils.ToastUtil;
import com.garvetix.zhanggui.utils.WritePadDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class PayBankReceivedActivity extends BaseActivity implements View.OnClickListener {
	private Button					btn_title_left;
	private Button					btn_title_right;
	private TextView				tv_title_text;

	private CheckBox				ch_no_password;
	private TextView				tv_money;
	private TextView				tv_yuan;
	private LinearLayout			ll_money;
	private EditText				et_bank_card;
	private TextView				tv_password;
	private TextView				tv_no_password;
	private Button					btn_gain_num;
	private Button					btn_commit;

	private SWReadCardController	readCardController;
	/**
	 * Text the reader signs once it reports the encrypted PIN; case 4 rebuilds it for each
	 * transaction, and onEncodePinCompleted reads it.
	 */
	private StringBuffer			macValue			= new StringBuffer();
	/**
	 * Holds the fields of the last swipe plus the PIN and MAC the reader returns; the case 4
	 * worker thread polls its MAC value.
	 */
	private ReadCard				readCard			= new ReadCard();
	/**
	 * Set by the reader callbacks on error, unplugging or an empty PAN, and read by the polling
	 * worker thread so its wait loop can end; volatile makes that write visible across threads.
	 */
	private volatile boolean		isEncodeError		= false;
	/**
	 * Response of dmpay or uploadPIC, written on a worker thread and read by the handler after the
	 * message arrives; a status of "0" is treated as success.
	 */
	private CashierInfo				cashierInfo			= new CashierInfo();
	/**
	 * Filled only in no-password mode by the local database lookup; its type decides whether a
	 * payment without a PIN is allowed.
	 */
	private ExcelCardBinInfo		excelCardBinInfo	= new ExcelCardBinInfo();
	/**
	 * True means PIN mode; the switch and its label toggle it, and it returns to true after each
	 * payment result and after a rejected no-PIN attempt.
	 */
	private boolean					isPassword			= true;
	/**
	 * Time of commit as HHmmss, so a commit at 14:05:09 gives "140509"; it is used in the MAC
	 * text, as trans_order_id and in the signature upload.
	 */
	private String					orderNumber;
	private String					input_type_code;

	private Bitmap					bitmap;	// 签名图片

	/**
	 * Serves both as the request code for AmountActivity and as the handler code for the payment
	 * result.
	 */
	private static final int		GET_NUMBER			= 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_bank_received);

		// Bound to the main looper so the worker threads and reader callbacks can hand UI work to
		// the main thread.
		mStartHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case GET_NUMBER:
						if ("0".equals(cashierInfo.getStatus())) {
							// 付款成功提示
							closeLoadingMask();
							playBeep();
							final AlertDialogUtil dialog = new AlertDialogUtil(PayBankReceivedActivity.this, R.drawable.payment_success,
									cashierInfo.getMsg(), tv_money.getText().toString() + "元");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();

									// 弹出签名面板
									addLoadingMask();
									// Closing the success dialog opens the signature pad through
									// case 3.
									mStartHandler.sendEmptyMessage(3);
								}
							});
							dialog.show();
						}
						else {
							// Commit was disabled in case 4, so it is turned back on only when the
							// payment fails.
							btn_commit.setEnabled(true);
							// 付款失败提示
							ResNOData resNOData = new ResNOData();
							// Maps the response code to a readable error; a code the lookup cannot
							// find leaves the detail text empty.
							ResNO resNO = resNOData.findResNo(cashierInfo.getResno());
							closeLoadingMask();
							final AlertDialogUtil dialog = new AlertDialogUtil(PayBankReceivedActivity.this, R.drawable.payment_error,
									cashierInfo.getMsg(), resNO != null ? resNO.getErrorInfo() : "");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
						// Runs on both branches, right after the dialog is shown, so the next
						// swipe starts from empty card, PIN, MAC and response state.
						et_bank_card.setText("");
						tv_password.setText("");
						isPassword = true;
						ch_no_password.setBackgroundResource(R.drawable.switch_off);
						macValue = new StringBuffer();
						readCard = new ReadCard();
						cashierInfo = new CashierInfo();
						excelCardBinInfo = new ExcelCardBinInfo();

						break;
					// Result of the signature upload, which replaced cashierInfo in the case 3
					// thread.
					case 1:
						closeLoadingMask();
						if ("0".equals(cashierInfo.getStatus())) {
							final AlertDialogUtil dialog = new AlertDialogUtil(PayBankReceivedActivity.this, R.drawable.tips_success, "签名成功", "");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();
									// 签名成功后关闭页面
									finish();
								}
							});
							dialog.show();
						}
						else {
							final AlertDialogUtil dialog = new AlertDialogUtil(PayBankReceivedActivity.this, R.drawable.tips_error, "签名失败", "");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();
									// 签名失败重新弹出签名面板
									addLoadingMask();
									// A failed upload reopens the pad, so the screen loops until
									// an upload succeeds.
									mStartHandler.sendEmptyMessage(3);
								}
							});
							dialog.show();
						}
						break;
					case 2:
						closeLoadingMask();
						// The keypad opens with the current PIN, and a non-empty entry switches
						// the screen back to PIN mode.
						KeyBoardDialog keyBoardDialog = new KeyBoardDialog(PayBankReceivedActivity.this, tv_password.getText().toString()) {
							@Override
							public String doGetNumber() {
								dismiss();
								String password = super.doGetNumber();
								if (password != null && StringUtils.isNotEmpty(password)) {
									tv_password.setText(password);
									isPassword = true;
									ch_no_password.setBackgroundResource(R.drawable.switch_off);
								}

								return password;
							}
						};
						keyBoardDialog.show();
						break;
					case 3:
						closeLoadingMask();
						WritePadDialog writePadDialog = new WritePadDialog(PayBankReceivedActivity.this) {
							@Override
							public Bitmap doGetBitmap() {
								dismiss();
								// The upload runs on its own thread, and its result comes back
								// through message 1.
								bitmap = super.doGetBitmap();

								// 上传电子签名
								addLoadingMask();
								new Thread() {
									@Override
									public void run() {
										jsonData.put("mobile", mobile);
										// The signature is compressed before it is Base64-encoded
										// into the request.
										jsonData.put("pic", BitmapUtil.getBitmapToBase64(BitmapUtil.compressBitmap(bitmap)));
										jsonData.put("orderNumber", orderNumber);

										cashierInfo = CashierData.uploadPIC(jsonData);

										mStartHandler.sendEmptyMessage(1);
									}
								}.start();
								return bitmap;
							}
						};
						writePadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								// Only the back key's press is consumed, so the pad cannot be
								// dismissed until a signature is submitted.
								if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
									// 拦截返回键，必须先完成签名
									ToastUtil toastUtil = new ToastUtil(PayBankReceivedActivity.this);
									toastUtil.showShortToast("请完成电子签名...");
									return true;
								}
								return false;
							}
						});
						writePadDialog.show();
						break;
					case 4:
						closeLoadingMask();
						// Goes on in PIN mode, or without a PIN only when the looked-up card type
						// is the credit-card type.
						if (isPassword || "贷记卡".equalsIgnoreCase(excelCardBinInfo.getType())) {
							addLoadingMask("交易中...", false);
							btn_commit.setEnabled(false);
							SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
							orderNumber = sdf.format(new Date());
							if (isPassword) {
								input_type_code = "021";
							}
							else {
								input_type_code = "022";
							}

							isEncodeError = false;
							macValue = new StringBuffer();
							// Replays the stored swipe through the listener. In PIN mode the
							// password is non-empty, so this starts makePINValue, and the reader
							// then returns the PIN and later the MAC. In no-password mode it stops
							// the reader instead.
							readCardListener.onDecodeCompleted(readCard.getFormatID(), readCard.getKsn(), readCard.getEncTracks(), readCard.getTrack1Length(), readCard.getTrack2Length(),
									readCard.getTrack3Length(), readCard.getMaskedPAN(), readCard.getExpiryDate(), readCard.getCardHolderName(), readCard.getCardTerSerialNo());
							// The signed text joins these fixed fields, the order number, the
							// input type, the masked PAN and the amount without its dot ("12.50"
							// becomes "1250"); changing this order changes the MAC.
							macValue.append("000000");
							macValue.append(orderNumber);
							macValue.append(input_type_code);
							macValue.append("00");
							macValue.append("95999999");
							macValue.append("950999999999999");
							macValue.append(readCard.getMaskedPAN());
							macValue.append(tv_money.getText().toString().replace(".", ""));

							new Thread() {
								public void run() {
									// 有密码时等待MAC计算完成
									while (isPassword && !isEncodeError && !StringUtils.isNotEmpty(readCard.getMacValue())) {
										TOOL.ProgramSleep(100);
									}
									// 刷卡器报错或没有读到卡时交易结束
									if (isEncodeError) {
										return;
									}

									readCardController.stopSWRreadCard();

									String c2data;
									String c3data;
									String trackStr = readCard.getEncTracks();
									c2data = String.valueOf(readCard.getTrack2Length());
									c3data = String.valueOf(readCard.getTrack3Length());
									// Splits the encrypted tracks by track 2 length. With length
									// 24 and an 80-character string, c2data gets characters 0–47
									// and c3data gets 48–79; a string of 48 or fewer leaves c3data
									// as the track 3 length. With any other length, both fields
									// hold the track lengths as text.
									if (readCard.getTrack2Length() == 24) {
										if (trackStr.length() <= 48) {
											c2data = trackStr;
										}
										else {
											c2data = trackStr.substring(0, 48);
											c3data = trackStr.substring(48, trackStr.length());
										}
									}
									else if (readCard.getTrack2Length() == 16) {
										if (trackStr.length() <= 32) {
											c2data = trackStr;
										}
										else {
											c2data = trackStr.substring(0, 32);
											c3data = trackStr.substring(32, trackStr.length());
										}
									}

									jsonData.put("mobile", mobile);
									// This field shows the masked PAN written by onDecodeCompleted
									// after the swipe.
									jsonData.put("bankno", et_bank_card.getText().toString());
									jsonData.put("trans_code", "000000");
									jsonData.put("trans_order_id", orderNumber);
									jsonData.put("input_type_code", input_type_code);
									jsonData.put("type_code", "00");
									jsonData.put("psam_id", readCard.getCardTerSerialNo());
									jsonData.put("trans_at", tv_money.getText().toString());
									jsonData.put("c2data", c2data);
									jsonData.put("c3data", c3data);
									jsonData.put("pin_value", readCard.getPinValue());
									jsonData.put("mac_value", readCard.getMacValue());

									// A blocking request on this worker thread; the handler shows
									// its result through GET_NUMBER.
									cashierInfo = CashierData.dmpay(jsonData);
									mStartHandler.sendEmptyMessage(GET_NUMBER);
								}
							}.start();
						}
						else {
							// Rejected no-PIN attempts put the screen back into PIN mode.
							new ToastUtil(PayBankReceivedActivity.this).showShortToast("非信用卡不支持无密码支付");
							isPassword = true;
							ch_no_password.setBackgroundResource(R.drawable.switch_off);
						}
						break;
				}
			}
		};

		// The handler is created first because the view setup and reader callbacks post to it.
		// findView must run before initView, which uses the views.
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);

		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_yuan = (TextView) findViewById(R.id.tv_yuan);
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
		et_bank_card = (EditText) findViewById(R.id.et_bank_card);
		tv_password = (TextView) findViewById(R.id.tv_password);
		tv_no_password = (TextView) findViewById(R.id.tv_no_password);
		ch_no_password = (CheckBox) findViewById(R.id.ch_no_password);
		btn_gain_num = (Button) findViewById(R.id.btn_gain_num);
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_right.setBackgroundResource(R.drawable.button_help);
		tv_title_text.setText(R.string.pay_bank_received_title);
		btn_title_left.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
		ll_money.setOnClickListener(this);
		tv_password.setOnClickListener(this);
		tv_no_password.setOnClickListener(this);
		ch_no_password.setOnClickListener(this);
		btn_gain_num.setOnClickListener(this);
		btn_commit.setOnClickListener(this);

		// 初始化读卡类
		readCardController = new SWReadCardController(this, readCardListener);
		// 进入页面弹出金额面板
		startActivityForResult(new Intent(this, AmountActivity.class), GET_NUMBER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_commit:
				// Checks run in order, amount then card then PIN, and the PIN is required only in
				// PIN mode.
				if (tv_money.getText().toString().length() == 0) {
					new ToastUtil(this).showShortToast("请输入收款金额");
				}
				else if (et_bank_card.getText().toString().length() == 0) {
					new ToastUtil(this).showShortToast("请刷入付款银行卡号");
				}
				else if (isPassword && tv_password.getText().toString().length() == 0) {
					new ToastUtil(this).showShortToast("请输入侍款银行卡密码");
				}
				else {
					addLoadingMask("校验中...", false);
					new Thread() {
						public void run() {
							// The card lookup runs only in no-password mode and off the main
							// thread, and message 4 follows either way.
							if (!isPassword) {
								DatabaseData cardInfoData = new DatabaseData(PayBankReceivedActivity.this);
								excelCardBinInfo = cardInfoData.hasExistsCardInfo(et_bank_card.getText().toString());
							}

							mStartHandler.sendEmptyMessage(4);
						}
					}.start();
				}
				break;
			case R.id.tv_password:
				if (et_bank_card.getText().toString().length() == 0) {
					new ToastUtil(this).showShortToast("请输入收款银行卡号");
				}
				else {
					// 弹出密码框
					addLoadingMask();
					// The keypad is opened through the handler so the loading mask is closed
					// first.
					mStartHandler.sendEmptyMessage(2);
				}
				break;
			case R.id.ll_money:
				// 弹出金额面板
				startActivityForResult(new Intent(this, AmountActivity.class).putExtra("data", "1"), GET_NUMBER);
				break;
			case R.id.btn_gain_num:
				// Clearing the PIN before a swipe makes the swipe's onDecodeCompleted take the
				// empty-password branch.
				et_bank_card.setText("");
				tv_password.setText("");
				// 刷卡获取
				readCardController.startSWReadCard(50);
				break;
			// The switch and its label toggle the same mode in the same way.
			case R.id.ch_no_password:
				if (isPassword) {
					isPassword = false;
					ch_no_password.setBackgroundResource(R.drawable.switch_on);
				}
				else {
					isPassword = true;
					ch_no_password.setBackgroundResource(R.drawable.switch_off);
				}
				break;
			case R.id.tv_no_password:
				if (isPassword) {
					isPassword = false;
					ch_no_password.setBackgroundResource(R.drawable.switch_on);
				}
				else {
					isPassword = true;
					ch_no_password.setBackgroundResource(R.drawable.switch_off);
				}
				break;
			case R.id.btn_title_left:
				finish();
				break;
			case R.id.btn_title_right:
				Bundle bundle = new Bundle();
				bundle.putInt("title", R.string.protocol_sksk);
				openActivity(ProtocolActivity.class, bundle);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a confirmed result updates the amount, so a cancelled amount pad keeps the earlier
		// value.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case GET_NUMBER:
					String money = data.getStringExtra("number");
					String remark = data.getStringExtra("remark");
					tv_money.setText(money);
					tv_yuan.setText(R.string.alipay_cashier_yuan);
					break;
			}
		}
	}

	// 读卡器监听
	private SWReadCardController.SWReadCardStateChangedListener	readCardListener	= new SWReadCardController.SWReadCardStateChangedListener() {
															@Override
															public void onWaitingForDevice() {
																closeLoadingMask();
																addLoadingMask("查找设备中...", false);
															}

															@Override
															public void onWaitingForCardRead() {
																closeLoadingMask();
																addLoadingMask("请刷卡...", true);
															}

															@Override
															public void onTimeout() {
																closeLoadingMask();
																new ToastUtil(PayBankReceivedActivity.this).showTipsToast(R.drawable.tips_error, "操作超时");
															}

															@Override
															public void onNoDeviceDetected() {
																closeLoadingMask();
																new ToastUtil(PayBankReceivedActivity.this).showTipsToast(R.drawable.tips_error, "未检测到刷卡设备");
															}

															@Override
															public void onInterrupted() {
																closeLoadingMask();
																// The cancel notice appears only when no card number
																// was read.
																if (StringUtils.isEmpty(readCard.getMaskedPAN())) {
																	new ToastUtil(PayBankReceivedActivity.this).showTipsToast(R.drawable.tips_warning, "取消刷卡");
																}
															}

															@Override
															public void onError(int errorCode, String errorMessage) {
																// Ends the case 4 wait loop and lets the user commit
																// again.
																isEncodeError = true;
																btn_commit.setEnabled(true);
																closeLoadingMask();
																readCardController.stopSWRreadCard();
																new ToastUtil(PayBankReceivedActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡异常");
															}

															@Override
															public void onEncodeMacCompleted(String macValueResult) {
																// SDK返回的MAC值
																readCard.setMacValue(macValueResult);

															}

															@Override
															public void onEncodePinCompleted(String pinValue) {
																readCard.setPinValue(pinValue);

																// Continues the chain PIN then MAC: once the PIN is
																// encrypted, the MAC text built in case 4 is sent to
																// the reader.
																byte[] macValueInitStr = macValue.toString().getBytes();

																readCardController.makeMACValue(macValueInitStr);
															}

															@Override
															public void onDevicePlugged() {
																closeLoadingMask();
																new ToastUtil(PayBankReceivedActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡器插入手机");
															}

															@Override
															public void onDeviceUnplugged() {
																// Unplugging the reader counts as an error, so the
																// wait loop ends.
																isEncodeError = true;
																btn_commit.setEnabled(true);
																closeLoadingMask();
																new ToastUtil(PayBankReceivedActivity.this).showTipsToast(R.drawable.tips_error, "未检测到刷卡设备");
															}

															@Override
															public void onDecodingStart() {
																closeLoadingMask();
																addLoadingMask("开始解码...", false);
															}

															@Override
															public void onDecodeError(SWReadCardController.DecodeResult decodeResult) {
																// 错误结果码
																closeLoadingMask();
																new ToastUtil(PayBankReceivedActivity.this).showTipsToast(R.drawable.tips_error, "解码错误");
															}

															@Override
															public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length, int track3Length,
																	String maskedPAN, String expiryDate, String cardHolderName, String cardTerSerialNo) {
																readCard.setFormatID(formatID);
																readCard.setKsn(ksn);
																readCard.setEncTracks(encTracks);
																readCard.setTrack1Length(track1Length);
																readCard.setTrack2Length(track2Length);
																readCard.setTrack3Length(track3Length);
																readCard.setMaskedPAN(maskedPAN);
																readCard.setExpiryDate(expiryDate);
																readCard.setCardHolderName(cardHolderName);
																readCard.setCardTerSerialNo(cardTerSerialNo);
																// A swipe that returns no masked PAN is treated as
																// failed, and the wait loop is released.
																if (StringUtils.isEmpty(maskedPAN)) {
																	isEncodeError = true;
																	btn_commit.setEnabled(true);
																	closeLoadingMask();
																	new ToastUtil(PayBankReceivedActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡异常请重新刷卡！！！");
																}
																else {
																	String pwd = tv_password.getText().toString();
																	if (StringUtils.isNotEmpty(pwd)) { // 密码不为空
																		// The PIN block is built from the password and the
																		// PAN, and the reader encrypts it and reports back
																		// through onEncodePinCompleted.
																		byte[] pwdBytes = ReadCardUtil.pinBlock(pwd, maskedPAN);
																		readCardController.makePINValue(pwdBytes);
																	}
																	else {
																		// 空密码
																		if (StringUtils.isNotEmpty(readCard.getMaskedPAN())) {
																			// A normal swipe arrives with the PIN cleared, so it
																			// takes this branch: the card number is shown and
																			// the reader stopped until commit replays the swipe.
																			et_bank_card.setText(readCard.getMaskedPAN());
																		}

																		readCardController.stopSWRreadCard();
																	}
																}
															}

															@Override
															public void onCardReadDetected() {
																closeLoadingMask();
																addLoadingMask("用户已刷卡", false);
															}
														};
}
