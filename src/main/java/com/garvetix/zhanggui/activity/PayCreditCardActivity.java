/*
 * Runs a card-to-card payment screen: the user fills the card paid into (by picking a saved card
 * or swiping), swipes the paying card, sets an amount and a PIN, then submits a real-time payment
 * followed by an electronic signature. Two reader controllers each have their own listener and
 * ReadCard holder, and the paying-side reader also encrypts the PIN and computes a MAC over the
 * transaction fields. On confirmation a worker thread polls until the MAC arrives or an error flag
 * is raised, then posts the request and hands the result to mStartHandler. Handler messages drive
 * the rest: 0 reports payment, 3 opens the signature pad, 1 reports the upload, 2 opens the PIN
 * keypad.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class PayCreditCardActivity extends BaseActivity implements View.OnClickListener {
	
	private Button btn_title_left;
	private Button btn_title_right;
	private TextView tv_title_text;
	private RadioGroup rg_button;
	private RadioButton rb_left;
	private RadioButton rb_right;
	private EditText et_bank_card_in;
	private TextView tv_bank_name;
	private TextView tv_real_name;
	private LinearLayout ll_bank_info;
	private LinearLayout ll_money;
	private TextView tv_money;
	private TextView tv_yuan;
	private EditText et_bank_card_out;
	private TextView tv_password;
	private Button btn_bank_card;
	private Button btn_gain_num_in;
	private Button btn_gain_num_out;
	private Button btn_commit;
	
	/**
	 * Signature image from the pad; set on the main thread and read by the upload thread started
	 * right after.
	 */
	private Bitmap bitmap;
	
	private StringBuffer macValue_in = new StringBuffer();
	/**
	 * Text the paying reader signs: onEncodePinCompleted converts its current contents to bytes
	 * for makeMACValue, so it must be fully built before the PIN callback arrives.
	 */
	private StringBuffer macValue_out = new StringBuffer();
	/**
	 * Separate controllers for the two cards, created in initView, each reporting to its own
	 * listener below.
	 */
	private SWReadCardController src_in;
	private SWReadCardController src_out;
	/**
	 * Swipe results for each card; replaced with new instances after every payment result so old
	 * PIN and MAC values are not reused.
	 */
	private ReadCard readCard_in = new ReadCard();
	private ReadCard readCard_out = new ReadCard();
	/**
	 * Volatile because the main-thread listener sets it while the payment worker thread reads it
	 * in its wait loop.
	 */
	private volatile boolean isEncodeError = false;
	private String orderNumber;// 流水号
	/**
	 * Set to "021" on confirmation; the same value goes into the MAC input and the request.
	 */
	private String input_type_code;
	
	/**
	 * Server reply, written by worker threads and read by mStartHandler only after they post their
	 * message.
	 */
	private CashierInfo cashierInfo = new CashierInfo();
	/**
	 * Card chosen in SelectBankCardActivity; the text watcher compares the typed number against
	 * it.
	 */
	private BankCardInfo bankCardInfo = new BankCardInfo();
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int GET_BANK_CARD = 0;
	private static final int GET_NUMBER = 1;
	/**
	 * Listener for the card paid into; its swipes only fill et_bank_card_in.
	 */
	private SWReadCardController.SWReadCardStateChangedListener scc_in = new SWReadCardController.SWReadCardStateChangedListener() {
		
		@Override
		public void onWaitingForDevice() {
			// Each progress state closes the current mask before adding the next, so only one mask
			// is shown at a time.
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
			new ToastUtil(PayCreditCardActivity.this).showTipsToast(R.drawable.tips_error, "操作超时");
		}
		@Override
		public void onNoDeviceDetected() {
			closeLoadingMask();
			new ToastUtil(PayCreditCardActivity.this).showTipsToast(R.drawable.tips_error, "未检测到刷卡设备");
		}
		@Override
		public void onInterrupted() {
			closeLoadingMask();
			// Cancelling after a PAN was already read is silent; the toast appears only if nothing
			// was read.
			if (StringUtils.isEmpty(readCard_in.getMaskedPAN())) {
				new ToastUtil(PayCreditCardActivity.this).showTipsToast(R.drawable.tips_warning, "取消刷卡");
			} 
		}
		@Override
		public void onError(int errorCode, String errorMessage) {
			closeLoadingMask();
			src_in.stopSWRreadCard();
			new ToastUtil(PayCreditCardActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡异常");
		}
		@Override
		public void onEncodePinCompleted(String pinValue) {
			// PIN and MAC are chained: the MAC request is issued only after the PIN callback
			// returns.
			readCard_in.setPinValue(pinValue);
			
			byte[] mab = macValue_in.toString().getBytes();
			src_in.makeMACValue(mab);
		}
		@Override
		public void onEncodeMacCompleted(String macValue) {
			readCard_in.setMacValue(macValue);
		}
		@Override
		public void onDeviceUnplugged() {
			closeLoadingMask();
			new ToastUtil(PayCreditCardActivity.this).showTipsToast(R.drawable.tips_error, "未检测到刷卡设备");
		}
		@Override
		public void onDevicePlugged() {
			closeLoadingMask();
			new ToastUtil(PayCreditCardActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡器插入手机");
		}
		@Override
		public void onDecodingStart() {
			closeLoadingMask();
			addLoadingMask("开始解码...", false);
		}
		@Override
		public void onDecodeError(SWReadCardController.DecodeResult arg0) {
			closeLoadingMask();
			new ToastUtil(PayCreditCardActivity.this).showTipsToast(R.drawable.tips_error, "解码错误");
		}
		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String maskedPAN, String expiryDate,
				String cardHolderName, String cardTerSerialNo) {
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
			// An empty PAN means the swipe failed; the reader is left running so the user can
			// swipe again.
			if (maskedPAN.equals("")) {
				closeLoadingMask();
				new ToastUtil(PayCreditCardActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡异常请重新刷卡！！！");
			} else {
				// The card that is paid into takes no PIN: its swipe only fills its number.
				if (StringUtils.isNotEmpty(readCard_in.getMaskedPAN())) {
					et_bank_card_in.setText(readCard_in.getMaskedPAN());
				}
				
				// Stopping here ends the session once the number is shown.
				src_in.stopSWRreadCard();
				
			}
		}
		@Override
		public void onCardReadDetected() {
			closeLoadingMask();
			addLoadingMask("用户已刷卡", false);
		}
	};
	
	/**
	 * Listener for the paying card; btn_commit also calls its onDecodeCompleted directly to replay
	 * a stored swipe.
	 */
	private SWReadCardController.SWReadCardStateChangedListener scc_out = new SWReadCardController.SWReadCardStateChangedListener() {
		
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
			new ToastUtil(PayCreditCardActivity.this).showTipsToast(R.drawable.tips_error, "操作超时");
		}
		@Override
		public void onNoDeviceDetected() {
			closeLoadingMask();
			new ToastUtil(PayCreditCardActivity.this).showTipsToast(R.drawable.tips_error, "未检测到刷卡设备");
		}
		@Override
		public void onInterrupted() {
			closeLoadingMask();
			// Same rule as the other listener: the cancel toast shows only when no PAN has been
			// read yet.
			if (StringUtils.isEmpty(readCard_out.getMaskedPAN())) {
				new ToastUtil(PayCreditCardActivity.this).showTipsToast(R.drawable.tips_warning, "取消刷卡");
			} 
		}
		@Override
		public void onError(int errorCode, String errorMessage) {
			// Raising the flag makes the waiting payment thread return, and re-enabling commit
			// lets the user retry.
			isEncodeError = true;
			btn_commit.setEnabled(true);
			closeLoadingMask();
			src_out.stopSWRreadCard();
			new ToastUtil(PayCreditCardActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡异常");
		}
		@Override
		public void onEncodePinCompleted(String pinValue) {
			readCard_out.setPinValue(pinValue);
			
			byte[] mab = macValue_out.toString().getBytes();
			// The MAC covers the text built in btn_commit's confirm handler.
			src_out.makeMACValue(mab);
		}
		@Override
		public void onEncodeMacCompleted(String macValue) {
			// A non-empty value here is what releases the payment thread's polling loop.
			readCard_out.setMacValue(macValue);
		}
		@Override
		public void onDeviceUnplugged() {
			// Unplugging during a transaction is treated like a reader error.
			isEncodeError = true;
			btn_commit.setEnabled(true);
			closeLoadingMask();
			new ToastUtil(PayCreditCardActivity.this).showTipsToast(R.drawable.tips_error, "未检测到刷卡设备");
		}
		@Override
		public void onDevicePlugged() {
			closeLoadingMask();
			new ToastUtil(PayCreditCardActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡器插入手机");
		}
		@Override
		public void onDecodingStart() {
			closeLoadingMask();
			addLoadingMask("开始解码...", false);
		}
		@Override
		public void onDecodeError(SWReadCardController.DecodeResult arg0) {
			closeLoadingMask();
			new ToastUtil(PayCreditCardActivity.this).showTipsToast(R.drawable.tips_error, "解码错误");
		}
		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String maskedPAN, String expiryDate,
				String cardHolderName, String cardTerSerialNo) {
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
			// Failure path for both a real swipe and a replay from commit: with no PAN the
			// transaction cannot proceed.
			if (StringUtils.isEmpty(maskedPAN)) {
				isEncodeError = true;
				btn_commit.setEnabled(true);
				closeLoadingMask();
				new ToastUtil(PayCreditCardActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡异常请重新刷卡！！！");
			} else {
				
				// The password decides the mode: empty means this swipe only fetches the number;
				// non-empty starts PIN encryption, then the MAC.
				String password = tv_password.getText().toString();
				if (StringUtils.isNotEmpty(password)) {
					// The PIN block is built from the typed password and the PAN, and the reader's
					// reply continues in onEncodePinCompleted.
					byte[] pinBlock = ReadCardUtil.pinBlock(password, maskedPAN);
					src_out.makePINValue(pinBlock);
				} else {
					if (StringUtils.isNotEmpty(readCard_out.getMaskedPAN())) {
						et_bank_card_out.setText(readCard_out.getMaskedPAN());
					}
					
					// In number-fetch mode the reader stops once the PAN is shown.
					src_out.stopSWRreadCard();
				}
				
			}
		}
		@Override
		public void onCardReadDetected() {
			closeLoadingMask();
			addLoadingMask("用户已刷卡", false);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_credit_card);
		// Runs on the main looper so worker threads can post results and touch views only through
		// these messages.
		mStartHandler = new Handler(getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:// 实时收款
					// Status "0" counts as success; dismissing the success dialog leads straight
					// to the signature pad via message 3.
					if ("0".equals(cashierInfo.getStatus())) {
						closeLoadingMask();
						playBeep();
						AlertDialogUtil dialog = new AlertDialogUtil(PayCreditCardActivity.this, R.drawable.payment_success, cashierInfo.getMsg(), tv_money.getText().toString() + "元");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								addLoadingMask();
								mStartHandler.sendEmptyMessage(3);
							}
						});
						dialog.show();
					} else {
						btn_commit.setEnabled(true);
						// The reply's result number is looked up for a detail line; with no match
						// the dialog's second line is empty.
						ResNO resNO = new ResNOData().findSHISHIResNo(cashierInfo
								.getResno());
						closeLoadingMask();
						AlertDialogUtil dialog = new AlertDialogUtil(PayCreditCardActivity.this, R.drawable.payment_error, cashierInfo
								.getMsg(), resNO != null ? resNO
								.getErrorInfo() : "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					
					// 初始化数据
					et_bank_card_in.setText("");
					et_bank_card_out.setText("");
					tv_password.setText("");
					ll_bank_info.setVisibility(View.GONE);
					tv_bank_name.setText("");
					tv_real_name.setText("");
					tv_money.setText(R.string.pay_credit_card_hint_payment_money);
					tv_money.setTextColor(getResources().getColor(R.color.hint_dark));
					tv_yuan.setText("");
					// Both branches reach this reset; without fresh holders the next commit's wait
					// loop would see the old MAC and exit at once.
					macValue_in = new StringBuffer();
					macValue_out = new StringBuffer();
					readCard_in = new ReadCard();
					readCard_out = new ReadCard();
					cashierInfo = new CashierInfo();
					bankCardInfo = new BankCardInfo();
					break;
				case 1:// 签名
					closeLoadingMask();
					// Success finishes the activity once the dialog closes.
					if ("0".equals(cashierInfo.getStatus())) {
						AlertDialogUtil dialog = new AlertDialogUtil(PayCreditCardActivity.this, R.drawable.tips_success, "签名成功", "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								finish();
							}
						});
						dialog.show();
					} else {
						AlertDialogUtil dialog = new AlertDialogUtil(PayCreditCardActivity.this, R.drawable.tips_error, "签名失败", "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								addLoadingMask();
								// A failed upload reopens the signature pad, so the screen loops
								// until an upload succeeds.
								mStartHandler.sendEmptyMessage(3);
							}
						});
						dialog.show();
					}
					break;
				case 2:
					closeLoadingMask();
					// The keypad starts from the current password text and writes back only a
					// non-empty result, so cancelling keeps the old PIN.
					KeyBoardDialog dialog = new KeyBoardDialog(PayCreditCardActivity.this, tv_password.getText().toString()) {
						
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
					// After signing, the image is compressed, Base64-encoded and uploaded with the
					// order number off the main thread, and the reply comes back as message 1.
					WritePadDialog writePadDialog = new WritePadDialog(PayCreditCardActivity.this) {
						
						@Override
						public Bitmap doGetBitmap() {
							dismiss();
							bitmap = super.doGetBitmap();
							
							addLoadingMask();
							new Thread() {
								public void run() {
									jsonData.put("mobile", mobile);
									jsonData.put("pic", BitmapUtil.getBitmapToBase64(BitmapUtil.compressBitmap(bitmap)));
									jsonData.put("orderNumber", orderNumber);
									
									cashierInfo = CashierData.uploadPIC(jsonData);
									
									mStartHandler.sendEmptyMessage(1);
								};
							}.start();
							
							return bitmap;
						}
					};
					writePadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							boolean ret = false;
							// Back presses are consumed so the pad cannot be left without signing;
							// other keys pass through.
							if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
								new ToastUtil(PayCreditCardActivity.this).showShortToast("请完成电子签名...");
								ret = true;
							} else {
								ret = false;
							}
							return ret;
						}
					});
					writePadDialog.show();
					break;
				default:
					break;
				}
			}
		};
		// Views must be bound before initView attaches listeners and creates the readers.
		findView();
		initData();
		initView();
	}
	
	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		rg_button = (RadioGroup) findViewById(R.id.rg_button);
		rb_left = (RadioButton) findViewById(R.id.rb_left);
		rb_right = (RadioButton) findViewById(R.id.rb_right);
		et_bank_card_in = (EditText) findViewById(R.id.et_bank_card_in);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_real_name = (TextView) findViewById(R.id.tv_real_name);
		ll_bank_info = (LinearLayout) findViewById(R.id.ll_bank_info);
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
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
		tv_title_text.setText(R.string.pay_credit_card_shishi_title);
		tv_money.setText(R.string.pay_credit_card_hint_payment_money);
		tv_money.setTextColor(getResources().getColor(R.color.hint_dark));
		tv_yuan.setText("");
		
		btn_title_left.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
		rb_left.setOnClickListener(this);
		ll_money.setOnClickListener(this);
		tv_password.setOnClickListener(this);
		btn_bank_card.setOnClickListener(this);
		btn_gain_num_in.setOnClickListener(this);
		btn_gain_num_out.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		
		// Editing the card paid into away from the selected card's number hides the name and bank
		// shown for it.
		et_bank_card_in.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String bank_no = et_bank_card_in.getText().toString();
				// A null selection always hides the info block.
				if (bankCardInfo == null || !bank_no.equalsIgnoreCase(bankCardInfo.getBankCard())){
					ll_bank_info.setVisibility(View.GONE);
					tv_bank_name.setText("");
					tv_real_name.setText("");
				}
			}
		});
		
		// Readers are created after the views exist because their listeners write to those views.
		src_in = new SWReadCardController(PayCreditCardActivity.this, scc_in);
		src_out = new SWReadCardController(PayCreditCardActivity.this, scc_out);
	}
	
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			bundle.putInt("title", R.string.protocol_xykhk);
			openActivity(ProtocolActivity.class, bundle);
			break;
		// Switches to the account-payment screen and closes this one, so back does not return
		// here.
		case R.id.rb_left:
			bundle.putInt("title", R.string.pay_payment_title);
			openActivity(PayAccountActivity.class, bundle);
			finish();
			break;
		case R.id.ll_money:// 金额
			// The amount comes back through onActivityResult under GET_NUMBER.
			Intent intent = new Intent(PayCreditCardActivity.this, AmountActivity.class).putExtra("data", "1");
			startActivityForResult(intent, GET_NUMBER);
			break;
		case R.id.tv_password:
			// A PIN is only asked for once a paying card number is present.
			if (et_bank_card_out.getText().toString().length() == 0) {
				new ToastUtil(PayCreditCardActivity.this).showShortToast("请输入付款银行卡号");
				return;
			}
			
			// The mask is closed again when message 2 opens the keypad.
			addLoadingMask();
			mStartHandler.sendEmptyMessage(2);
			break;
		case R.id.btn_bank_card:
			// Type 3 is passed to the picker; the chosen card returns under GET_BANK_CARD.
			startActivityForResult(new Intent(PayCreditCardActivity.this, SelectBankCardActivity.class).putExtra("type", 3), GET_BANK_CARD);
			break;
		case R.id.btn_gain_num_in:
			// Clearing first lets the swipe's result replace any picked or typed number.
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
		case R.id.btn_commit:
			// Checks run in order and stop at the first failure: card paid into, amount, paying
			// card, two different cards, then password.
			if (et_bank_card_in.getText().toString().length() == 0) {
				new ToastUtil(PayCreditCardActivity.this).showShortToast("请选择还款银行卡");
				return;
			}
			
			// The amount view holds hint text until a value is chosen, so matching the hint counts
			// as missing.
			if (tv_money.getText().toString().length() == 0 ||
					getResources().getString(R.string.pay_credit_card_hint_payment_money).equalsIgnoreCase(tv_money.getText().toString())) {
				new ToastUtil(PayCreditCardActivity.this).showShortToast("请输入还款金额");
				
				return;
			}
			
			if (et_bank_card_out.getText().toString().length() == 0) {
				new ToastUtil(PayCreditCardActivity.this).showShortToast("请输入付款银行卡号");
				return;
			}
			
			if (et_bank_card_in.getText().toString().equalsIgnoreCase(et_bank_card_out.getText().toString())) {
				new ToastUtil(PayCreditCardActivity.this).showShortToast("还款银行卡与付款银行卡号一致，请确认");
				return;
			}
			
			if (tv_password.getText().toString().length() == 0) {
				new ToastUtil(PayCreditCardActivity.this).showShortToast("请输入付款银行卡密码");
				return;
			}
			
			CustomerDialog.Builder builder = new CustomerDialog.Builder(PayCreditCardActivity.this);
			builder.setTitle("提示");
			builder.setMessage("运营商对该笔交易除银联手续费外另行收取手续费，是否同意？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					addLoadingMask("交易中...", false);
					
					// Commit stays disabled while the transaction runs; reader errors and a failed
					// payment reply re-enable it.
					btn_commit.setEnabled(false);
					// Order number is the current hour, minute and second as six digits, shared by
					// the MAC input, request and signature upload.
					orderNumber = new SimpleDateFormat("HHmmss").format(new Date());
					input_type_code = "021";// 输入类型
					
					// Clearing the flag and buffer before the replay keeps a previous failure or
					// MAC input from leaking into this attempt.
					isEncodeError = false;
					macValue_out = new StringBuffer();
					// Replays the stored swipe; the password check above means this takes the PIN
					// path, and an empty stored PAN fails at once.
					scc_out.onDecodeCompleted(readCard_out.getFormatID(), readCard_out.getKsn()
							, readCard_out.getEncTracks(), readCard_out.getTrack1Length()
							, readCard_out.getTrack2Length(), readCard_out.getTrack3Length()
							, readCard_out.getMaskedPAN(), readCard_out.getExpiryDate()
							, readCard_out.getCardHolderName(), readCard_out.getCardTerSerialNo());
					
					// The appended fields repeat values sent in the request, in the order the MAC
					// expects: code, order number, input type, type code, terminal, merchant, PAN
					// and amount; an amount of 100.00 contributes "10000".
					macValue_out.append("480000");
					macValue_out.append(orderNumber);
					macValue_out.append(input_type_code);
					macValue_out.append("00");
					macValue_out.append("95999999");
					macValue_out.append("950999999999999");
					macValue_out.append(readCard_out.getMaskedPAN());
					macValue_out.append(tv_money.getText().toString().replace(".", ""));
					
					// Polls every 100 ms so the main thread can keep handling reader callbacks.
					new Thread() {
						public void run() {
							// wait until the reader has delivered the MAC value
							while (!isEncodeError && !StringUtils.isNotEmpty(readCard_out.getMacValue())) {
								TOOL.ProgramSleep(100);
							}
							// 刷卡器报错或没有读到卡时交易结束
							if (isEncodeError) {
								return;
							}
							
							// Reached only once a MAC value exists, so the reader is no longer
							// needed.
							src_out.stopSWRreadCard();
							
							// Splits the encrypted tracks by track-2 length: with length 24 and 80
							// characters, c2data gets the first 48 and c3data the last 32; other
							// lengths send both lengths as text.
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
							
							// The request carries both card numbers as shown on screen, the amount
							// with its decimal point, and the encrypted PIN and MAC from the
							// reader.
							jsonData.put("mobile", mobile);
							jsonData.put("banknoOut", et_bank_card_out.getText().toString());
							jsonData.put("banknoIn", et_bank_card_in.getText().toString());
							jsonData.put("trans_code", "480000");
							jsonData.put("trans_order_id", orderNumber);
							jsonData.put("input_type_code", input_type_code);
							jsonData.put("type_code", "00");
							jsonData.put("psam_id", readCard_out.getCardTerSerialNo());
							jsonData.put("trans_at", tv_money.getText().toString());
							jsonData.put("c2data", c2data);
							jsonData.put("c3data", c3data);
							jsonData.put("pin_value", readCard_out.getPinValue());// 密文密码
							jsonData.put("mac_value", readCard_out.getMacValue());
							jsonData.put("merchantNo", "950999999999999");
							jsonData.put("terminalNo", "95999999");
							// The reply is handled by message 0 on the main thread.
							cashierInfo = CashierData.dmrealtimepay(jsonData);
							
							mStartHandler.sendEmptyMessage(0);
						};
					}.start();
				}
			});
			
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child screens change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GET_BANK_CARD:
				// bankCardInfo is set before the number text changes, so the text watcher sees a
				// match and keeps the info visible.
				bankCardInfo = (BankCardInfo) data.getSerializableExtra("BankCardInfo");
				
				if (bankCardInfo != null) {
					ll_bank_info.setVisibility(View.VISIBLE);
					et_bank_card_in.setText(bankCardInfo.getBankCard());
					tv_bank_name.setText(bankCardInfo.getBankName());
					tv_real_name.setText(bankCardInfo.getRealName());
				}
				
				break;
			case GET_NUMBER:
				// The returned amount replaces the hint, and its colour and unit mark it as
				// entered, which btn_commit's check relies on.
				String number = data.getStringExtra("number");
				data.getStringExtra("remark");
				
				tv_money.setText(number);
				tv_money.setTextColor(getResources().getColor(R.color.goldyellow));
				tv_yuan.setText(R.string.alipay_cashier_yuan);
				break;
			default:
				break;
			}
		}
	}
	
}
