/*
 * Runs a card-to-card transfer screen: a payee card and a paying card are each read by their own
 * swipe reader, the amount comes from AmountActivity and the PIN from a keypad dialog. Submitting
 * replays the stored paying-card data through scc_out to get an encrypted PIN and then a MAC. A
 * worker thread waits for the MAC and sends a card check. The main-thread handler then moves
 * through message codes 4 (confirm payee), 0 (transfer result), 3 (signature pad) and 1 (signature
 * upload result). The reader listeners, worker threads and handler share readCard_out,
 * isEncodeError, cashierInfo and orderNumber, so each stage depends on earlier ones having cleared
 * what it polls or reads.
 */
package com.garvetix.zhanggui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dortemex.merchant.garvetix.mpos.TOOL;
import com.concox.gm.SWReadCardController;
import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.appcenter.AmountActivity;
import com.garvetix.zhanggui.data.CashierData;
import com.garvetix.zhanggui.data.ResNOData;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.po.CashierInfo;
import com.garvetix.zhanggui.po.ReadCard;
import com.garvetix.zhanggui.po.ResNO;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.BitmapUtil;
import com.garvetix.zhanggui.utils.CustomerDialog;
import com.garvetix.zhanggui.utils.KeyBoardDialog;
import com.garvetix.zhanggui.utils.ReadCardUtil;
import com.garvetix.zhanggui.utils.ToastUtil;
import com.garvetix.zhanggui.utils.WritePadDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * 卡卡转账<br/>
 */
public class PayKaKaTransferActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for SelectBankCardActivity; onActivityResult loads the chosen payee card when
	 * the result is RESULT_OK.
	 */
	private static final int GET_BANK_CARD = 0;
	/**
	 * Request code for AmountActivity; its "number" extra becomes the transfer amount shown in
	 * tv_money.
	 */
	private static final int GET_NUMBER = 1;

	private Button btn_title_left;
	private Button btn_title_right;
	private TextView tv_title_text;

	private EditText et_bank_card_in;
	private TextView tv_bank_name;
	private TextView tv_real_name;
	private Button btn_bank_card;
	private LinearLayout ll_bank_info;
	private LinearLayout ll_money;
	private RelativeLayout rl_no_password;
	/**
	 * Holds the amount, or the hint string while none is chosen; commit treats text equal to the
	 * hint as no amount, and the amount text feeds both the MAC input and trans_at.
	 */
	private TextView tv_money;
	private TextView tv_yuan;
	private EditText et_bank_card_out;
	/**
	 * Holds the PIN from the keypad dialog; whether it is empty decides if a paying-card decode
	 * only fills the number or builds a PIN block.
	 */
	private TextView tv_password;
	private Button btn_gain_num_in;
	private Button btn_gain_num_out;
	private Button btn_commit;
	private Bitmap bitmap;
	/**
	 * Set to the HHmmss time at each commit and reused by the check, the transfer and the
	 * signature upload; the reset in handler case 0 leaves it alone, so the signature upload still
	 * carries it.
	 */
	private String orderNumber;

	private StringBuffer macValue_in = new StringBuffer();
	/**
	 * Text over which the paying reader computes the MAC; it must be fully built before
	 * onEncodePinCompleted reads it.
	 */
	private StringBuffer macValue_out = new StringBuffer();
	private ReadCard readCard_in = new ReadCard();
	private ReadCard readCard_out = new ReadCard();
	/**
	 * Written by scc_out callbacks and read by the commit's polling thread, hence volatile; true
	 * ends the wait for a MAC without sending a request.
	 */
	private volatile boolean isEncodeError = false;
	/**
	 * Latest server reply, replaced by a worker thread just before it posts a message; the handler
	 * reads its status ("0" is success), msg, resno and name.
	 */
	private CashierInfo cashierInfo = new CashierInfo();
	private SWReadCardController src_in;
	private SWReadCardController src_out;
	/**
	 * Payee card picked from the list; the text watcher compares the typed number with it to
	 * decide whether the bank and name rows still apply.
	 */
	private BankCardInfo bankCardInfo = new BankCardInfo();

	/**
	 * Listener for the payee-card reader. Most callbacks swap the loading-mask text or show a
	 * toast; a decoded card only fills et_bank_card_in and stops the reader.
	 */
	private SWReadCardController.SWReadCardStateChangedListener scc_in = new SWReadCardController.SWReadCardStateChangedListener() {
		@Override
		public void onWaitingForDevice() {
			closeLoadingMask();
			addLoadingMask("查找设备中...", false);
		}

		@Override
		public void onDeviceUnplugged() {
			closeLoadingMask();
			new ToastUtil(PayKaKaTransferActivity.this).showTipsToast(R.drawable.tips_error, "未检测到刷卡设备");
		}

		@Override
		public void onDevicePlugged() {
			closeLoadingMask();
			new ToastUtil(PayKaKaTransferActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡器插入手机");
		}

		@Override
		public void onCardReadDetected() {
			closeLoadingMask();
			addLoadingMask("用户已刷卡", false);
		}

		@Override
		public void onDecodingStart() {
			closeLoadingMask();
			addLoadingMask("开始解码...", false);
		}

		@Override
		public void onDecodeError(SWReadCardController.DecodeResult decoderesult) {
			closeLoadingMask();
			new ToastUtil(PayKaKaTransferActivity.this).showTipsToast(R.drawable.tips_error, "解码错误");
		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
				int track2Length, int track3Length, String maskedPAN, String expiryDate, String cardHolderName,
				String cardTerSerialNo) {
			readCard_in.setFormatID(formatID);
			readCard_in.setKsn(ksn);
			readCard_in.setEncTracks(encTracks);
			readCard_in.setTrack1Length(track1Length);
			readCard_in.setTrack2Length(track2Length);
			readCard_in.setTrack3Length(track3Length);
			readCard_in.setMaskedPAN(maskedPAN);
			readCard_in.setExpiryDate(expiryDate);
			readCard_in.setCardHolderName(cardHolderName);
			readCard_in.setCardTerSerialNo(cardTerSerialNo);
			// An empty PAN counts as a failed swipe; the reader is not stopped on this branch.
			if (maskedPAN.equals("")) {
				closeLoadingMask();
				new ToastUtil(PayKaKaTransferActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡异常请重新刷卡！！！");
			} else {
				// The card that is paid into takes no PIN: its swipe only fills its number.
				if (StringUtils.isNotEmpty(readCard_in.getMaskedPAN())) {
					et_bank_card_in.setText(readCard_in.getMaskedPAN());
				}
				src_in.stopSWRreadCard();
			}
		}

		@Override
		public void onError(int errorCode, String errorText) {
			closeLoadingMask();
			src_in.stopSWRreadCard();
			new ToastUtil(PayKaKaTransferActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡异常");
		}

		@Override
		public void onWaitingForCardRead() {
			closeLoadingMask();
			addLoadingMask("请刷卡...", true);
		}

		@Override
		public void onInterrupted() {
			closeLoadingMask();
			// The cancel toast shows only while no card number has been captured for this card.
			if (StringUtils.isEmpty(readCard_in.getMaskedPAN())) {
				new ToastUtil(PayKaKaTransferActivity.this).showTipsToast(R.drawable.tips_warning, "取消刷卡");
			}
		}

		@Override
		public void onTimeout() {
			closeLoadingMask();
			new ToastUtil(PayKaKaTransferActivity.this).showTipsToast(R.drawable.tips_error, "操作超时");
		}

		@Override
		public void onEncodePinCompleted(String PinValue) {
			// Chained step: once the PIN is encrypted, a MAC over macValue_in's bytes is
			// requested, and its result arrives in onEncodeMacCompleted.
			readCard_in.setPinValue(PinValue);
			byte[] mab = macValue_in.toString().getBytes();
			src_in.makeMACValue(mab);
		}

		@Override
		public void onEncodeMacCompleted(String MacValue) {
			readCard_in.setMacValue(MacValue);
		}

		@Override
		public void onNoDeviceDetected() {
			closeLoadingMask();
			new ToastUtil(PayKaKaTransferActivity.this).showTipsToast(R.drawable.tips_error, "未检测到刷卡设备");
		}
	};
	/**
	 * Listener for the paying-card reader. Unlike scc_in, its failure callbacks set isEncodeError
	 * and re-enable btn_commit so a waiting commit can give up. Its onDecodeCompleted is also
	 * called directly from the commit handler to start the PIN and MAC steps.
	 */
	private SWReadCardController.SWReadCardStateChangedListener scc_out = new SWReadCardController.SWReadCardStateChangedListener() {
		@Override
		public void onWaitingForDevice() {
			closeLoadingMask();
			addLoadingMask("查找设备中...", false);
		}

		@Override
		public void onDeviceUnplugged() {
			// Setting the flag releases the commit thread's wait loop; re-enabling the button lets
			// the user retry.
			isEncodeError = true;
			btn_commit.setEnabled(true);
			closeLoadingMask();
			new ToastUtil(PayKaKaTransferActivity.this).showTipsToast(R.drawable.tips_error, "未检测到刷卡设备");
		}

		@Override
		public void onDevicePlugged() {
			closeLoadingMask();
			new ToastUtil(PayKaKaTransferActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡器插入手机");
		}

		@Override
		public void onCardReadDetected() {
			closeLoadingMask();
			addLoadingMask("用户已刷卡", false);
		}

		@Override
		public void onDecodingStart() {
			closeLoadingMask();
			addLoadingMask("开始解码...", false);
		}

		@Override
		public void onDecodeError(SWReadCardController.DecodeResult decoderesult) {
			closeLoadingMask();
			new ToastUtil(PayKaKaTransferActivity.this).showTipsToast(R.drawable.tips_error, "解码错误");
		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
				int track2Length, int track3Length, String maskedPAN, String expiryDate, String cardHolderName,
				String cardTerSerialNo) {
			readCard_out.setFormatID(formatID);
			readCard_out.setKsn(ksn);
			readCard_out.setEncTracks(encTracks);
			readCard_out.setTrack1Length(track1Length);
			readCard_out.setTrack2Length(track2Length);
			readCard_out.setTrack3Length(track3Length);
			readCard_out.setMaskedPAN(maskedPAN);
			readCard_out.setExpiryDate(expiryDate);
			readCard_out.setCardHolderName(cardHolderName);
			readCard_out.setCardTerSerialNo(cardTerSerialNo);
			// Reached both after a real swipe and from the commit replay. If the paying card was
			// typed rather than swiped, the stored PAN is empty, so the replay ends here and the
			// waiting thread returns without sending anything.
			if (StringUtils.isEmpty(maskedPAN)) {
				isEncodeError = true;
				btn_commit.setEnabled(true);
				closeLoadingMask();
				new ToastUtil(PayKaKaTransferActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡异常请重新刷卡！！！");
			} else {
				// The PIN field picks the path. When it is filled (the commit case, since commit
				// refuses an empty PIN), a PIN block is built from PIN and PAN and sent to the
				// reader for encryption. When it is empty (after btn_gain_num_out cleared it), the
				// swipe only shows the number.
				String password = tv_password.getText().toString();
				if (StringUtils.isNotEmpty(password)) {
					byte[] pinBlock = ReadCardUtil.pinBlock(password, maskedPAN);
					src_out.makePINValue(pinBlock);
				} else {
					if (StringUtils.isNotEmpty(readCard_out.getMaskedPAN())) {
						et_bank_card_out.setText(readCard_out.getMaskedPAN());
					}
					src_out.stopSWRreadCard();
				}
			}
		}

		@Override
		public void onError(int errorCode, String errorText) {
			isEncodeError = true;
			btn_commit.setEnabled(true);
			closeLoadingMask();
			src_out.stopSWRreadCard();
			new ToastUtil(PayKaKaTransferActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡异常");
		}

		@Override
		public void onWaitingForCardRead() {
			closeLoadingMask();
			addLoadingMask("请刷卡...", true);
		}

		@Override
		public void onInterrupted() {
			closeLoadingMask();
			if (StringUtils.isEmpty(readCard_out.getMaskedPAN())) {
				new ToastUtil(PayKaKaTransferActivity.this).showTipsToast(R.drawable.tips_warning, "取消刷卡");
			}
		}

		@Override
		public void onTimeout() {
			closeLoadingMask();
			new ToastUtil(PayKaKaTransferActivity.this).showTipsToast(R.drawable.tips_error, "操作超时");
		}

		@Override
		public void onEncodePinCompleted(String PinValue) {
			// PIN then MAC: the encrypted PIN is stored and the MAC is computed over macValue_out
			// as it stands at this moment, so the commit handler has to finish appending before
			// this callback arrives.
			readCard_out.setPinValue(PinValue);
			byte[] mab = macValue_out.toString().getBytes();
			src_out.makeMACValue(mab);
		}

		@Override
		public void onEncodeMacCompleted(String MacValue) {
			// A non-empty MAC is what the commit's polling thread waits for.
			readCard_out.setMacValue(MacValue);
		}

		@Override
		public void onNoDeviceDetected() {
			closeLoadingMask();
			new ToastUtil(PayKaKaTransferActivity.this).showTipsToast(R.drawable.tips_error, "未检测到刷卡设备");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_bank_transfer);
		// Main-looper handler that worker threads and dialogs post to. Message codes: 4 is the
		// check result, 0 the transfer result, 3 opens the signature pad, 1 is the signature
		// upload result and 2 opens the PIN keypad.
		mStartHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// On success, dismissing the result dialog leads straight into the signature
					// pad.
					if ("0".equals(cashierInfo.getStatus())) {
						closeLoadingMask();
						playBeep();
						AlertDialogUtil dialog = new AlertDialogUtil(PayKaKaTransferActivity.this,
								R.drawable.payment_success, cashierInfo.getMsg(), tv_money.getText().toString() + "元");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								addLoadingMask();
								// 开启电子签名
								mStartHandler.sendEmptyMessage(3);
							}
						});
						dialog.show();
					} else {
						btn_commit.setEnabled(true);
						// Maps the server result code to a readable reason; with no match the
						// dialog's second line is left empty.
						ResNO resNO = new ResNOData().findSHISHIResNo(cashierInfo.getResno());
						closeLoadingMask();
						AlertDialogUtil dialog = new AlertDialogUtil(PayKaKaTransferActivity.this,
								R.drawable.payment_error, cashierInfo.getMsg(), resNO != null ? resNO.getErrorInfo()
										: "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					// Runs after either result: clears the form and replaces every per-transaction
					// object, so a new transfer starts from a fresh ReadCard with no stale PIN or
					// MAC.
					et_bank_card_in.setText("");
					et_bank_card_out.setText("");
					tv_password.setText("");
					ll_bank_info.setVisibility(View.GONE);
					tv_bank_name.setText("");
					tv_real_name.setText("");
					tv_money.setText(R.string.pay_bank_transfer_hint_payment_money);
					tv_money.setTextColor(getResources().getColor(R.color.hint_dark));
					tv_yuan.setText("");
					macValue_in = new StringBuffer();
					macValue_out = new StringBuffer();
					readCard_in = new ReadCard();
					readCard_out = new ReadCard();
					cashierInfo = new CashierInfo();
					bankCardInfo = new BankCardInfo();
					break;
				case 1:
					closeLoadingMask();
					// Success closes the screen; failure reopens the signature pad, so the user
					// stays in the sign-and-upload loop until an upload succeeds.
					if ("0".equals(cashierInfo.getStatus())) {
						AlertDialogUtil dialog = new AlertDialogUtil(PayKaKaTransferActivity.this, R.drawable.tips_success,
								"签名成功", "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								finish();
							}
						});
						dialog.show();
					} else {
						AlertDialogUtil dialog = new AlertDialogUtil(PayKaKaTransferActivity.this, R.drawable.tips_error,
								"签名失败", "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								addLoadingMask();
								// 开启电子签名
								mStartHandler.sendEmptyMessage(3);
							}
						});
						dialog.show();
					}
					break;
				case 2:
					closeLoadingMask();
					// The keypad is seeded with the current PIN; only a non-empty result replaces
					// tv_password, so cancelling keeps the old value.
					KeyBoardDialog dialog = new KeyBoardDialog(PayKaKaTransferActivity.this, tv_password.getText().toString()) {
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
					dialog.show();
					break;
				case 3:
					closeLoadingMask();
					// Signature pad whose doGetBitmap both takes the drawing and starts the upload
					// on a new thread, which posts message 1 with the reply.
					WritePadDialog writePadDialog = new WritePadDialog(PayKaKaTransferActivity.this) {
						@Override
						public Bitmap doGetBitmap() {
							dismiss();
							PayKaKaTransferActivity.this.bitmap = super.doGetBitmap();
							addLoadingMask();
							// 上传电子签名
							new Thread() {
								@Override
								public void run() {
									jsonData.put("mobile", mobile);
									// 压缩到大小
									jsonData.put("pic",
											BitmapUtil.getBitmapToBase64(BitmapUtil.compressBitmap(PayKaKaTransferActivity.this.bitmap)));
									jsonData.put("orderNumber", orderNumber);
									cashierInfo = CashierData.uploadPIC(jsonData);
									mStartHandler.sendEmptyMessage(1);
								}
							}.start();
							return PayKaKaTransferActivity.this.bitmap;
						}
					};
					// Back is swallowed while the pad is open, so the signature step cannot be
					// skipped.
					writePadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							boolean result = false;
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								switch (keyCode) {
								case KeyEvent.KEYCODE_BACK:
									new ToastUtil(PayKaKaTransferActivity.this).showShortToast("请完成电子签名...");
									result = true;
									break;
								}
							}
							return result;
						}
					});
					writePadDialog.show();
					break;
				case 4:
					// The check passes only when status is "0" and a payee name came back; that
					// name is then shown for confirmation.
					if (!"0".equals(cashierInfo.getStatus()) || !StringUtils.isNotBlank(cashierInfo.getName())) {
						btn_commit.setEnabled(true);
						// Clearing PIN and MAC matters: the commit's polling loop ends as soon as
						// a MAC exists, so a stale one would let the next check go out before the
						// reader answers.
						macValue_out = new StringBuffer();
						readCard_out.setPinValue("");
						readCard_out.setMacValue("");
						ResNO resNO = new ResNOData().findSHISHIResNo(cashierInfo.getResno());
						closeLoadingMask();
						AlertDialogUtil dialog1 = new AlertDialogUtil(PayKaKaTransferActivity.this,
								R.drawable.payment_error, cashierInfo.getMsg(), resNO != null ? resNO.getErrorInfo()
										: "");
						dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog1.show();
					} else {
						closeLoadingMask();
						CustomerDialog.Builder builder = new CustomerDialog.Builder(PayKaKaTransferActivity.this);
						builder.setTitle("交易确认提示");
						StringBuffer sb = new StringBuffer();
						sb.append("收款方用户名：" + cashierInfo.getName());
						sb.append("\n本次转账金额：" + tv_money.getText().toString());
						builder.setMessage(sb.toString());
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								addLoadingMask("交易中...", false);
								new Thread() {
									@Override
									public void run() {
										// 组装
										String encTracks = readCard_out.getEncTracks();
										// c2data and c3data default to the track lengths as
										// decimal text. With a track-2 length of 24, the first 48
										// characters of encTracks go to c2data and the rest to
										// c3data; with 16 the cut is at 32. Example: length 24
										// with 80 characters gives 48 and 32; with 40 characters
										// c2data gets the whole string and c3data stays the
										// track-3 length. Any other length sends both lengths as
										// text.
										String c2data = String.valueOf(readCard_out.getTrack2Length());
										String c3data = String.valueOf(readCard_out.getTrack3Length());
										if (readCard_out.getTrack2Length() == 24) {
											if (encTracks.length() <= 48) {
												c2data = encTracks;
											} else {
												c2data = encTracks.substring(0, 48);
												c3data = encTracks.substring(48, encTracks.length());
											}
										} else if (readCard_out.getTrack2Length() == 16) {
											if (encTracks.length() <= 32) {
												c2data = encTracks;
											} else {
												c2data = encTracks.substring(0, 32);
												c3data = encTracks.substring(32, encTracks.length());
											}
										}
										// Adds banknoOut and the fixed merchant and terminal
										// numbers, which match those appended to the MAC text at
										// commit.
										jsonData.put("mobile", mobile);
										jsonData.put("banknoOut", et_bank_card_out.getText().toString());
										jsonData.put("banknoIn", et_bank_card_in.getText().toString());
										jsonData.put("trans_code", "430000");
										jsonData.put("trans_order_id", orderNumber);
										jsonData.put("input_type_code", "012");
										jsonData.put("type_code", "00");
										jsonData.put("psam_id", readCard_out.getCardTerSerialNo());
										jsonData.put("trans_at", tv_money.getText().toString());
										jsonData.put("c2data", c2data);
										jsonData.put("c3data", c3data);
										jsonData.put("pin_value", readCard_out.getPinValue());
										jsonData.put("mac_value", readCard_out.getMacValue());
										jsonData.put("merchantNo", "950999999999999");
										jsonData.put("terminalNo", "95999999");
										// 卡卡转账交易
										cashierInfo = CashierData.dmrealtimecardpaycard(jsonData);
										mStartHandler.sendEmptyMessage(0);
									}
								}.start();
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Cancelling keeps the swiped card but drops PIN and MAC so the
								// next commit computes fresh ones.
								btn_commit.setEnabled(true);
								macValue_out = new StringBuffer();
								readCard_out.setPinValue("");
								readCard_out.setMacValue("");
							}
						});
						builder.create().show();
					}
					break;
				default:
					break;
				}
			}
		};
		// Views are bound before initView wires the listeners and creates both readers.
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		et_bank_card_in = (EditText) findViewById(R.id.et_bank_card_in);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_real_name = (TextView) findViewById(R.id.tv_real_name);
		ll_bank_info = (LinearLayout) findViewById(R.id.ll_bank_info);
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
		rl_no_password = (RelativeLayout) findViewById(R.id.rl_no_password);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_yuan = (TextView) findViewById(R.id.tv_yuan);
		et_bank_card_out = (EditText) findViewById(R.id.et_bank_card_out);
		tv_password = (TextView) findViewById(R.id.tv_password);
		btn_bank_card = (Button) findViewById(R.id.btn_bank_card);
		btn_gain_num_in = (Button) findViewById(R.id.btn_gain_num_in);
		btn_gain_num_out = (Button) findViewById(R.id.btn_gain_num_out);
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.pay_kaka_transfer_title);
		tv_money.setText(R.string.pay_bank_transfer_hint_payment_money);
		tv_money.setTextColor(getResources().getColor(R.color.hint_dark));
		tv_yuan.setText("");
		rl_no_password.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
		ll_money.setOnClickListener(this);
		tv_password.setOnClickListener(this);
		btn_bank_card.setOnClickListener(this);
		btn_gain_num_in.setOnClickListener(this);
		btn_gain_num_out.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		et_bank_card_in.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing a number other than the chosen payee card hides the bank name and holder
				// rows, which describe bankCardInfo; a null bankCardInfo counts as no match.
				String bank_no = et_bank_card_in.getText().toString();
				if (bankCardInfo == null || !bank_no.equalsIgnoreCase(bankCardInfo.getBankCard())) {
					ll_bank_info.setVisibility(View.GONE);
					tv_bank_name.setText("");
					tv_real_name.setText("");
				}
			}
		});
		// ****************************************刷卡事件****************************************//
		src_in = new SWReadCardController(PayKaKaTransferActivity.this, scc_in);
		// One controller per card, each with its own listener, so the payee and paying swipes fill
		// separate ReadCard objects.
		src_out = new SWReadCardController(PayKaKaTransferActivity.this, scc_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			Bundle bundle1 = new Bundle();
			bundle1.putInt("title", R.string.protocol_skzz);
			openActivity(ProtocolActivity.class, bundle1);
			break;
		case R.id.ll_money:
			startActivityForResult(new Intent(PayKaKaTransferActivity.this, AmountActivity.class).putExtra("data", "1"), GET_NUMBER);
			break;
		case R.id.btn_bank_card:
			startActivityForResult(new Intent(PayKaKaTransferActivity.this, SelectBankCardActivity.class)
					.putExtra("type", 4), GET_BANK_CARD);
			break;
		case R.id.btn_gain_num_in:
			// Clears the field first so only the new swipe's number appears.
			et_bank_card_in.setText("");
			src_in.startSWReadCard(50);
			break;
		case R.id.btn_gain_num_out:
			// Clearing the password first makes onDecodeCompleted treat this swipe as a number
			// fetch rather than a payment.
			et_bank_card_out.setText("");
			tv_password.setText("");
			src_out.startSWReadCard(50);
			break;
		case R.id.tv_password:
			// The PIN needs a paying card number first; the loading mask added here is closed
			// again in handler case 2 when the keypad opens.
			if (et_bank_card_out.getText().toString().length() == 0) {
				new ToastUtil(PayKaKaTransferActivity.this).showShortToast("请输入付款银行卡号");
				return;
			}
			addLoadingMask();
			mStartHandler.sendEmptyMessage(2);
			break;
		case R.id.btn_commit:
			// Checks run in order and the first failure shows its toast: payee card, amount (empty
			// or still the hint), paying card, same card on both sides, then PIN.
			if (et_bank_card_in.getText().toString().length() == 0) {
				new ToastUtil(PayKaKaTransferActivity.this).showShortToast("请选择收款银行卡");
				break;
			} else if (tv_money.getText().toString().length() == 0
					|| getResources().getString(R.string.pay_bank_transfer_hint_payment_money)
							.equalsIgnoreCase(tv_money.getText().toString())) {
				new ToastUtil(PayKaKaTransferActivity.this).showShortToast("请输入转账金额");
				break;
			} else if (et_bank_card_out.getText().toString().length() == 0) {
				new ToastUtil(PayKaKaTransferActivity.this).showShortToast("请输入付款银行卡号");
				break;
			} else if (et_bank_card_in.getText().toString()
					.equalsIgnoreCase(et_bank_card_out.getText().toString())) {
				new ToastUtil(PayKaKaTransferActivity.this).showShortToast("收款银行卡与付款银行卡号一致，请确认");
				break;
			} else if (tv_password.getText().toString().length() == 0) {
				new ToastUtil(PayKaKaTransferActivity.this).showShortToast("请输入付款银行卡密码");
				break;
			} else {
				CustomerDialog.Builder builder = new CustomerDialog.Builder(PayKaKaTransferActivity.this);
				builder.setTitle("提示");
				builder.setMessage("运营商对该笔交易除银联手续费外另行收取手续费，是否同意？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						addLoadingMask("银行卡验证中...", false);
						btn_commit.setEnabled(false);
						// HHmmss gives a six-digit order number; for example, 14:05:09 becomes
						// "140509".
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmmss");
						orderNumber = simpleDateFormat.format(new Date());
						isEncodeError = false;
						macValue_out = new StringBuffer();
						// Replays the stored paying-card swipe through scc_out; with the PIN set,
						// this requests PIN-block encryption, whose callback then asks for the MAC
						// over macValue_out.
						scc_out.onDecodeCompleted(readCard_out.getFormatID(), readCard_out.getKsn(),
								readCard_out.getEncTracks(), readCard_out.getTrack1Length(),
								readCard_out.getTrack2Length(), readCard_out.getTrack3Length(),
								readCard_out.getMaskedPAN(), readCard_out.getExpiryDate(),
								readCard_out.getCardHolderName(), readCard_out.getCardTerSerialNo());
						// The MAC text joins, in order, the same trans_code, order number,
						// input_type_code, type_code, terminal and merchant numbers sent later,
						// then the PAN and the amount without its dot ("12.50" becomes "1250"). It
						// is appended after the PIN request, and onEncodePinCompleted reads it
						// when that request completes.
						macValue_out.append("430000");
						macValue_out.append(orderNumber);
						macValue_out.append("012");
						macValue_out.append("00");
						macValue_out.append("95999999");
						macValue_out.append("950999999999999");
						macValue_out.append(readCard_out.getMaskedPAN());
						macValue_out.append(tv_money.getText().toString().replace(".", ""));

						// Worker thread: polls, sleeping through TOOL.ProgramSleep between checks,
						// until the reader yields a MAC or a failure flag, then sends the card
						// check and posts message 4.
						new Thread() {
							@Override
							public void run() {
								// 等待刷卡器返回MAC
								while (!isEncodeError && !StringUtils.isNotEmpty(readCard_out.getMacValue())) {
									TOOL.ProgramSleep(100);
								}
								// 刷卡器报错或没有读到卡时交易结束
								if (isEncodeError) {
									return;
								}
								// The reader is stopped only after the MAC arrives, since both the
								// PIN and MAC calls go through it.
								src_out.stopSWRreadCard();
								String encTracks = readCard_out.getEncTracks();
								String c2data = String.valueOf(readCard_out.getTrack2Length());
								String c3data = String.valueOf(readCard_out.getTrack3Length());
								if (readCard_out.getTrack2Length() == 24) {
									if (encTracks.length() <= 48) {
										c2data = encTracks;
									} else {
										c2data = encTracks.substring(0, 48);
										c3data = encTracks.substring(48, encTracks.length());
									}
								} else if (readCard_out.getTrack2Length() == 16) {
									if (encTracks.length() <= 32) {
										c2data = encTracks;
									} else {
										c2data = encTracks.substring(0, 32);
										c3data = encTracks.substring(32, encTracks.length());
									}
								}
								// The check request carries the payee card, the track data and the
								// encrypted PIN and MAC; its reply fills cashierInfo for handler
								// case 4.
								jsonData.put("mobile", mobile);
								jsonData.put("banknoIn", et_bank_card_in.getText().toString());
								jsonData.put("trans_code", "430000");
								jsonData.put("trans_order_id", orderNumber);
								jsonData.put("input_type_code", "012");
								jsonData.put("type_code", "00");
								jsonData.put("psam_id", readCard_out.getCardTerSerialNo());
								jsonData.put("trans_at", tv_money.getText().toString());
								jsonData.put("c2data", c2data);
								jsonData.put("c3data", c3data);
								jsonData.put("pin_value", readCard_out.getPinValue());
								jsonData.put("mac_value", readCard_out.getMacValue());
								// 银行卡验证
								cashierInfo = CashierData.dmrealtimecheck(jsonData);
								mStartHandler.sendEmptyMessage(4);
							}
						}.start();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as backing out, leave the form unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GET_BANK_CARD:
				// A null extra leaves the payee fields as they were, though bankCardInfo becomes
				// null, which the text watcher treats as no match.
				bankCardInfo = (BankCardInfo) data.getSerializableExtra("BankCardInfo");
				if (bankCardInfo != null) {
					ll_bank_info.setVisibility(View.VISIBLE);
					et_bank_card_in.setText(bankCardInfo.getBankCard());
					tv_bank_name.setText(bankCardInfo.getBankName());
					tv_real_name.setText(bankCardInfo.getRealName());
				}
				break;
			case GET_NUMBER:
				String number = data.getStringExtra("number");
				data.getStringExtra("remark");
				// The amount replaces the hint and is shown in gold with the currency unit, so
				// commit no longer sees the hint text.
				tv_money.setText(number);
				tv_money.setTextColor(getResources().getColor(R.color.goldyellow));
				tv_yuan.setText(R.string.alipay_cashier_yuan);
				break;
			}
		}
	}

}
