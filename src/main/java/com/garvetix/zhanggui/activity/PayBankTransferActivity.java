/*
 * Runs a card-to-card transfer screen. The receiving card and the amount come back from other
 * screens through onActivityResult, and the paying card is swiped on a reader whose callbacks fill
 * readCard. On commit, input is checked and message 4 is posted to mStartHandler. That message
 * replays the swipe into the reader listener to get a PIN and then a MAC, and starts a worker
 * thread that waits, sends the transfer and posts GET_BANK_CARD. A successful transfer leads to a
 * signature pad (message 3), an upload and GET_NUMBER. Fields such as readCard, cashierInfo,
 * macValue and isEncodeError are shared between the main thread, reader callbacks and worker
 * threads.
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
import com.garvetix.zhanggui.po.BankCardInfo;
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

/**
 * 银行卡转账
 */
public class PayBankTransferActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Each constant has two uses: a request code for startActivityForResult and a message id for
	 * mStartHandler. GET_BANK_CARD picks the receiving card and also reports a finished transfer.
	 * GET_NUMBER picks the amount and also reports a finished signature upload. The two switches
	 * are separate, so the reuse does not clash.
	 */
	private static final int GET_BANK_CARD = 0;
	private static final int GET_NUMBER = 1;

	private Button btn_title_left, btn_title_right;// 左右按钮
	private TextView tv_title_text;// 标题

	private EditText et_bank_card_in;// 收款卡号

	private TextView tv_bank_name;// 收款卡发卡行
	private TextView tv_real_name;// 收款卡账户姓名
	private LinearLayout ll_bank_info;

	private LinearLayout ll_money;
	private TextView tv_money;// 付款金额
	private TextView tv_yuan;

	private EditText et_bank_card_out;// 付款卡号

	private CheckBox ch_no_password;// 无密码支付
	private TextView tv_password;// 付款卡密码
	private TextView tv_no_password;

	private Button btn_bank_card;
	private Button btn_gain_num_in;
	private Button btn_gain_num_out;
	private Button btn_commit;

	/**
	 * Rebuilt in message 4 and read in onEncodePinCompleted as the MAC input. It is replaced with
	 * a new buffer after each transfer.
	 */
	private StringBuffer macValue = new StringBuffer();// 存放计算mac的明文
	private String orderNumber;
	/**
	 * Set to "021" in PIN mode and "022" in no-PIN mode. It goes into both the MAC plaintext and
	 * the request.
	 */
	private String input_type_code;
	private Bitmap bitmap;
	private ReadCard readCard = new ReadCard();
	/**
	 * Volatile because reader callbacks set it while a worker thread polls it. Once true, the wait
	 * loop ends and the transfer is abandoned without sending.
	 */
	private volatile boolean isEncodeError = false;
	private CashierInfo cashierInfo = new CashierInfo();
	private BankCardInfo bankCardInfo = new BankCardInfo();// 收款信息
	private ExcelCardBinInfo excelCardBinInfo = new ExcelCardBinInfo();
	/**
	 * True means PIN mode. The switch toggles it, and it is forced back to true after each
	 * transfer, after a PIN is typed, or when the no-PIN card check fails.
	 */
	private boolean isPassword = true;
	/**
	 * Created in initView. It must exist before btn_gain_num_out is clicked or before any reader
	 * callback calls it.
	 */
	private SWReadCardController src_out;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_bank_transfer);
		// Runs on the main looper, so worker threads post here to touch views. The usual chain is
		// 4 → worker → GET_BANK_CARD → (success) 3 → upload thread → GET_NUMBER.
		mStartHandler = new Handler(getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case GET_BANK_CARD:
					// Status "0" is treated as success both here and in GET_NUMBER.
					if ("0".equals(cashierInfo.getStatus())) {
						closeLoadingMask();
						// 收款播放音效
						playBeep();
						// The amount text is read here, before the form is cleared below, so the
						// dialog still shows this transfer's amount.
						AlertDialogUtil dialog = new AlertDialogUtil(
								PayBankTransferActivity.this,
								R.drawable.payment_success,
								cashierInfo.getMsg(), tv_money.getText()
										.toString() + "\u5143");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								// Dismissing the success dialog opens the signature pad (message
								// 3), so every successful transfer asks for a signature.
								addLoadingMask();
								mStartHandler.sendEmptyMessage(3);
							}
						});
						dialog.show();
					} else {
						// On failure, commit is re-enabled and the error text is looked up by the
						// returned resno. If no match is found, the error text is empty.
						btn_commit.setEnabled(true);
						ResNO resNO = new ResNOData().findResNo(cashierInfo
								.getResno());

						closeLoadingMask();
						AlertDialogUtil dialog = new AlertDialogUtil(
								PayBankTransferActivity.this,
								R.drawable.payment_error, cashierInfo.getMsg(),
								resNO != null ? resNO.getErrorInfo() : "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}

					// 清空
					et_bank_card_in.setText("");
					// The form is cleared on success and on failure alike, right after the dialog
					// is shown.
					et_bank_card_out.setText("");
					tv_password.setText("");
					ll_bank_info.setVisibility(View.GONE);
					tv_bank_name.setText("");
					tv_real_name.setText("");
					tv_money.setText(R.string.pay_bank_transfer_hint_payment_money);
					tv_money.setTextColor(getResources().getColor(
							R.color.hint_dark));
					tv_yuan.setText("");
					isPassword = true;
					ch_no_password.setBackgroundResource(R.drawable.switch_off);

					// Fresh objects keep a later attempt from reusing this swipe's PIN, MAC or
					// card data. orderNumber is kept, so the signature upload still refers to this
					// transfer.
					macValue = new StringBuffer();
					readCard = new ReadCard();
					cashierInfo = new CashierInfo();
					excelCardBinInfo = new ExcelCardBinInfo();
					break;
				case GET_NUMBER:
					closeLoadingMask();
					if ("0".equals(cashierInfo.getStatus())) {
						AlertDialogUtil dialog = new AlertDialogUtil(
								PayBankTransferActivity.this,
								R.drawable.tips_success, "\u7b7e\u540d\u6210\u529f", "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								// A successful signature upload closes the screen.
								finish();
							}
						});
						dialog.show();
					} else {
						AlertDialogUtil dialog = new AlertDialogUtil(
								PayBankTransferActivity.this,
								R.drawable.tips_error, "\u7b7e\u540d\u5931\u8d25", "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								// A failed upload reopens the signature pad. The user stays in the
								// sign-and-upload loop until an upload succeeds.
								addLoadingMask();
								mStartHandler.sendEmptyMessage(3);
							}
						});
						dialog.show();
					}

					break;

				case 2:
					closeLoadingMask();
					// Opens the PIN keypad pre-filled with the current PIN text. A non-empty entry
					// is stored and switches back to PIN mode.
					KeyBoardDialog keyBoardDialog = new KeyBoardDialog(
							PayBankTransferActivity.this, tv_password.getText()
									.toString()) {
						@Override
						public String doGetNumber() {
							dismiss();
							String number = super.doGetNumber();
							if (number != null
									&& StringUtils.isNotEmpty(number)) {
								tv_password.setText(number);

								isPassword = true;
								ch_no_password
										.setBackgroundResource(R.drawable.switch_off);
							}
							return number;
						}
					};
					keyBoardDialog.show();
					break;
				case 3:// 签名
					closeLoadingMask();
					WritePadDialog writeTabletDialog = new WritePadDialog(
							PayBankTransferActivity.this) {
						@Override
						public Bitmap doGetBitmap() {
							dismiss();
							// Keeps the drawn bitmap and uploads it on a new thread. The result is
							// posted as message 1 (GET_NUMBER).
							PayBankTransferActivity.this.bitmap = super.doGetBitmap();

							addLoadingMask();
							new Thread() {
								@Override
								public void run() {
									// 签名后，上传
									jsonData.put("mobile", mobile);
									// The signature is compressed, then Base64-encoded, before it
									// is put in the shared jsonData map with the order number.
									jsonData.put("pic", BitmapUtil
											.getBitmapToBase64(BitmapUtil
													.compressBitmap(PayBankTransferActivity.this.bitmap)));
									jsonData.put("orderNumber", orderNumber);

									cashierInfo = CashierData.uploadPIC(jsonData);
									mStartHandler.sendEmptyMessage(1);
								}
							}.start();
							return PayBankTransferActivity.this.bitmap;
						}
					};
					writeTabletDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Only a back-key press is consumed, so the pad cannot be dismissed
							// with back. All other keys pass through.
							boolean consumed = false;
							if (event.getAction() == KeyEvent.ACTION_DOWN
									&& KeyEvent.KEYCODE_BACK == keyCode) {
								new ToastUtil(PayBankTransferActivity.this)
										.showShortToast("\u8bf7\u5b8c\u6210\u7535\u5b50\u7b7e\u540d...");
								consumed = true;
							}
							return consumed;
						}
					});
					writeTabletDialog.show();
					break;

				case 4:// 验证银行卡
					closeLoadingMask();
					// In no-PIN mode, the type from the card-bin lookup must equal one fixed
					// string; otherwise a toast is shown and PIN mode is restored. In PIN mode the
					// check short-circuits, and excelCardBinInfo is not read.
					if (!isPassword
							&& !"\u8d37\u8bb0\u5361".equalsIgnoreCase(excelCardBinInfo
									.getType())) {
						new ToastUtil(PayBankTransferActivity.this)
								.showShortToast("\u975e\u4fe1\u7528\u5361\u4e0d\u652f\u6301\u65e0\u5bc6\u7801\u652f\u4ed8");
						
						isPassword = true;
						ch_no_password.setBackgroundResource(R.drawable.switch_off);
					} else {
						addLoadingMask("\u4ea4\u6613\u4e2d...", false);
						btn_commit.setEnabled(false);
						// 成功，转账
						orderNumber = new SimpleDateFormat("HHmmss")
								.format(new Date());
						if (isPassword) {
							input_type_code = "021";// 刷卡，有密码
						} else {
							input_type_code = "022";// 刷卡，无密码
							// 不需要按密码按钮
						}
						isEncodeError = false;
						macValue = new StringBuffer();
						// Feeds the stored swipe data into the listener's onDecodeCompleted. With
						// a PIN typed, that call requests a PIN value; onEncodePinCompleted then
						// requests a MAC over macValue. macValue is filled only after this call,
						// so it is complete only if the PIN callback arrives later.
						scc_out.onDecodeCompleted(readCard.getFormatID(),
								readCard.getKsn(), readCard.getEncTracks(),
								readCard.getTrack1Length(),
								readCard.getTrack2Length(),
								readCard.getTrack3Length(),
								readCard.getMaskedPAN(),
								readCard.getExpiryDate(),
								readCard.getCardHolderName(),
								readCard.getCardTerSerialNo());// MAC异步

						// Uses the same field order as the request: trans code, order number,
						// input type, type code, terminal, merchant, masked card number and
						// amount. The amount is taken without its dot, so "12.50" becomes "1250".
						macValue.append("000000");
						macValue.append(orderNumber);
						macValue.append(input_type_code);
						macValue.append("00");
						macValue.append("95999999");// 终端
						macValue.append("950999999999999");// 商户
						macValue.append(readCard.getMaskedPAN());// 返回卡号
						macValue.append(tv_money.getText().toString()
								.replace(".", ""));// 转账金额

						new Thread() {
							@Override
							public void run() {
								// 使用密码时，等待返回pin和mac结果
								while (isPassword && !isEncodeError && !StringUtils.isNotEmpty(readCard.getMacValue())) {
									TOOL.ProgramSleep(100);
								}
								// 刷卡器报错或没有读到卡时交易结束
								if (isEncodeError) {
									return;
								}

								src_out.stopSWRreadCard();// 停止刷卡

								String encTracks = readCard.getEncTracks();

								// 按二磁道长度拆分磁道数据
								String c2data = String.valueOf(readCard
										.getTrack2Length());
								String c3data = String.valueOf(readCard
										.getTrack3Length());

								// Splits encTracks at twice the reported track-2 length. For
								// example, with length 24 and 80 characters, c2data is characters
								// 0–47 and c3data is 48–79. If the data is not longer than the
								// split point, c3data keeps the decimal string of track3Length.
								// For any other track-2 length, both fields keep those length
								// strings.
								if (readCard.getTrack2Length() == 24) {
									if (encTracks.length() <= 48) {
										c2data = encTracks;
									} else {
										c2data = encTracks.substring(0, 48);
										c3data = encTracks.substring(48,
												encTracks.length());
									}
								} else if (readCard.getTrack2Length() == 16) {
									if (encTracks.length() <= 32) {
										c2data = encTracks;
									} else {
										c2data = encTracks.substring(0, 32);
										c3data = encTracks.substring(32,
												encTracks.length());
									}
								}

								// 设置请求字段
								jsonData.put("mobile", mobile);
								jsonData.put("bankno", et_bank_card_in.getText()
										.toString());// 收款卡号
								jsonData.put("trans_code", "000000");
								jsonData.put("trans_order_id", orderNumber);
								jsonData.put("input_type_code", input_type_code);
								jsonData.put("type_code", "00");
								jsonData.put("psam_id",
										readCard.getCardTerSerialNo());// 设备sn
								jsonData.put("trans_at", tv_money.getText()
										.toString());
								jsonData.put("c2data", c2data);
								jsonData.put("c3data", c3data);
								jsonData.put("pin_value", readCard
										.getPinValue());
								jsonData.put("mac_value", readCard.getMacValue());

								// The network call runs on this worker thread. The handler reads
								// the stored result after GET_BANK_CARD arrives.
								cashierInfo = CashierData
										.cardTransferAccounts(jsonData);
								mStartHandler.sendEmptyMessage(GET_BANK_CARD);
							}
						}.start();
					}
					break;
				default:
					break;
				}
			}
		};

		// findView must run before initView, which wires listeners onto the found views.
		this.findView();
		this.initData();
		this.initView();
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
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_yuan = (TextView) findViewById(R.id.tv_yuan);

		et_bank_card_out = (EditText) findViewById(R.id.et_bank_card_out);
		tv_password = (TextView) findViewById(R.id.tv_password);

		tv_no_password = (TextView) findViewById(R.id.tv_no_password);
		ch_no_password = (CheckBox) findViewById(R.id.ch_no_password);

		btn_bank_card = (Button) findViewById(R.id.btn_bank_card);
		btn_gain_num_in = (Button) findViewById(R.id.btn_gain_num_in);
		btn_gain_num_out = (Button) findViewById(R.id.btn_gain_num_out);
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_right.setBackgroundResource(R.drawable.button_help);
		tv_title_text.setText(R.string.pay_bank_transfer_title);
		tv_money.setText(R.string.pay_bank_transfer_hint_payment_money);
		tv_money.setTextColor(getResources().getColor(R.color.hint_dark));
		tv_yuan.setText("");
		// The receiving card comes only from the selection screen, so its reader button stays
		// hidden.
		btn_gain_num_in.setVisibility(View.GONE);

		btn_title_left.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);

		ll_money.setOnClickListener(this);
		tv_password.setOnClickListener(this);
		tv_no_password.setOnClickListener(this);
		ch_no_password.setOnClickListener(this);

		btn_bank_card.setOnClickListener(this);
		btn_gain_num_in.setOnClickListener(this);
		btn_gain_num_out.setOnClickListener(this);

		btn_commit.setOnClickListener(this);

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
				// Hides the bank name and holder whenever the typed number differs (ignoring case)
				// from the selected card. This keeps the shown details tied to the number in the
				// field.
				String bank_no = et_bank_card_in.getText().toString();
				if (bankCardInfo == null
						|| !bank_no.equalsIgnoreCase(bankCardInfo
								.getBankCard())) {
					ll_bank_info.setVisibility(View.GONE);
					tv_bank_name.setText("");
					tv_real_name.setText("");
				}
			}
		});

		// 刷卡器
		src_out = new SWReadCardController(this, scc_out);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			Bundle bundle = new Bundle();
			bundle.putInt("title", R.string.protocol_skzz);
			openActivity(ProtocolActivity.class, bundle);
			break;
		case R.id.btn_bank_card:
			// The result comes back in onActivityResult under GET_BANK_CARD and fills the
			// receiving card fields.
			startActivityForResult(new Intent(
					PayBankTransferActivity.this,
					SelectBankCardActivity.class)
							.putExtra("type", 4),
					GET_BANK_CARD);
			break;

		case R.id.ll_money:
			// The amount comes back as the "number" extra under GET_NUMBER.
			startActivityForResult(new Intent(PayBankTransferActivity.this,
					AmountActivity.class).putExtra("data", "1"), GET_NUMBER);
			break;

		case R.id.tv_password:
			// The keypad needs a paying card number first. It opens through handler message 2
			// after the loading mask is shown.
			if (et_bank_card_out.getText().toString().length() == 0) {
				new ToastUtil(PayBankTransferActivity.this)
						.showShortToast("\u8bf7\u8f93\u5165\u4ed8\u6b3e\u94f6\u884c\u5361\u53f7");
			} else {
				addLoadingMask();
				mStartHandler.sendEmptyMessage(2);
			}
			break;

		case R.id.btn_gain_num_out:
			// Clears the old paying card number before reading again. onDecodeCompleted fills it
			// in after the swipe.
			et_bank_card_out.setText("");
			src_out.startSWReadCard(50);
			break;

		case R.id.tv_no_password:
		case R.id.ch_no_password:
			if (isPassword) {
				isPassword = false;
				ch_no_password.setBackgroundResource(R.drawable.switch_on);
			} else {
				isPassword = true;
				ch_no_password.setBackgroundResource(R.drawable.switch_off);
			}
			break;

		case R.id.btn_commit:
			// Checks run in order, and the first failure shows a toast: receiving card, amount
			// (empty or still the hint text), paying card, both cards equal, then a missing PIN in
			// PIN mode.
			if (et_bank_card_in.getText().toString().length() == 0) {
				new ToastUtil(PayBankTransferActivity.this)
						.showShortToast("\u8bf7\u9009\u62e9\u6536\u6b3e\u94f6\u884c\u5361");
			} else if (tv_money.getText().toString().length() == 0
					|| getResources().getString(
							R.string.pay_bank_transfer_hint_payment_money)
							.equalsIgnoreCase(
									tv_money.getText().toString())) {
				new ToastUtil(PayBankTransferActivity.this)
						.showShortToast("\u8bf7\u8f93\u5165\u8f6c\u8d26\u91d1\u989d");
			} else if (et_bank_card_out.getText().toString().length() == 0) {
				new ToastUtil(PayBankTransferActivity.this)
						.showShortToast("\u8bf7\u5237\u5165\u4ed8\u6b3e\u94f6\u884c\u5361\u53f7");
			} else if (et_bank_card_in
					.getText()
					.toString()
					.equalsIgnoreCase(
							et_bank_card_out.getText().toString())) {
				new ToastUtil(PayBankTransferActivity.this)
						.showShortToast("\u6536\u6b3e\u94f6\u884c\u5361\u4e0e\u4ed8\u6b3e\u94f6\u884c\u5361\u53f7\u4e00\u81f4\uff0c\u8bf7\u786e\u8ba4");
			} else if (isPassword
					&& tv_password.getText().toString().length() == 0) {// 如果使用密码，但是密码还没输入
				new ToastUtil(PayBankTransferActivity.this)
						.showShortToast("\u8bf7\u8f93\u5165\u4ed8\u6b3e\u94f6\u884c\u5361\u5bc6\u7801");
			} else {
				// The bin lookup is a database read, so it runs off the main thread and only in
				// no-PIN mode. Message 4 is posted either way.
				addLoadingMask("\u6821\u9a8c\u4e2d...", false);
				new Thread() {
					@Override
					public void run() {
						// 如果用无密码支付，先验证
						if (!isPassword) {
							DatabaseData data = new DatabaseData(
									PayBankTransferActivity.this);
							excelCardBinInfo = data.hasExistsCardInfo(et_bank_card_out.getText().toString());
						}
						
						mStartHandler.sendEmptyMessage(4);
					}
				}.start();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled, so a cancelled selection leaves the current values unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case GET_BANK_CARD:
				bankCardInfo = (BankCardInfo) data
						.getSerializableExtra("BankCardInfo");
				if (bankCardInfo != null) {
					ll_bank_info.setVisibility(View.VISIBLE);
					et_bank_card_in.setText(bankCardInfo.getBankCard());// 收款卡号
					tv_bank_name.setText(bankCardInfo.getBankName());// 银行名称
					tv_real_name.setText(bankCardInfo.getRealName());// 用户姓名
				}
				break;
			case GET_NUMBER:
				String number = data.getStringExtra("number");
				// The remark is read but not used.
				data.getStringExtra("remark");
				tv_money.setText(number);
				tv_money.setTextColor(getResources()
						.getColor(R.color.goldyellow));
				tv_yuan.setText(R.string.alipay_cashier_yuan);
				break;
			}
			break;
		}
	}

	/******************************** 刷卡器事件 *****************************/
	// 对付款卡进行刷卡，异步获取数据
	private SWReadCardController.SWReadCardStateChangedListener scc_out = new SWReadCardController.SWReadCardStateChangedListener() {
		// Called once after a swipe from btn_gain_num_out and again from message 4. An empty card
		// number sets the error flag, which also stops the worker's wait. With PIN text, a PIN
		// block built from the PIN and the card number is sent to the reader. Without it, the card
		// number is shown in the paying field and the reader is stopped.
		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String maskedPAN,
				String expiryDate, String cardHolderName, String cardTerSerialNo) {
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

			if (StringUtils.isEmpty(maskedPAN)) {
				isEncodeError = true;
				btn_commit.setEnabled(true);
				closeLoadingMask();
				new ToastUtil(PayBankTransferActivity.this).showTipsToast(
						R.drawable.tips_warning, "\u5237\u5361\u5f02\u5e38\u8bf7\u91cd\u65b0\u5237\u5361\uff01\uff01\uff01");
			} else {
				String password = tv_password.getText().toString();
				if (StringUtils.isNotEmpty(password)) {// 有密码，计算PIN
					byte[] incoming_pin = ReadCardUtil.pinBlock(password,
							maskedPAN);
					src_out.makePINValue(incoming_pin);
				} else {// 无密码
					if (StringUtils.isNotEmpty(readCard.getMaskedPAN())) {
						et_bank_card_out.setText(readCard.getMaskedPAN());
					}
					src_out.stopSWRreadCard();
				}
			}

		}

		@Override
		public void onWaitingForDevice() {
			// Replaces whatever mask is showing with the device-search mask.
			closeLoadingMask();
			addLoadingMask("\u67e5\u627e\u8bbe\u5907\u4e2d...", false);

		}

		@Override
		public void onWaitingForCardRead() {
			closeLoadingMask();
			addLoadingMask("\u8bf7\u5237\u5361...", true);
		}

		@Override
		public void onNoDeviceDetected() {
			closeLoadingMask();
			new ToastUtil(PayBankTransferActivity.this).showTipsToast(
					R.drawable.tips_error, "\u672a\u68c0\u6d4b\u5230\u5237\u5361\u8bbe\u5907");
		}

		@Override
		public void onInterrupted() {
			closeLoadingMask();

			// 取消交易或超时
			if (StringUtils.isEmpty(readCard.getMaskedPAN())) {
				new ToastUtil(PayBankTransferActivity.this).showTipsToast(
						R.drawable.tips_warning, "\u53d6\u6d88\u5237\u5361");
			}
		}

		@Override
		public void onDevicePlugged() {
			closeLoadingMask();
			new ToastUtil(PayBankTransferActivity.this).showTipsToast(
					R.drawable.tips_warning, "\u5237\u5361\u5668\u63d2\u5165\u624b\u673a");
		}

		@Override
		public void onDeviceUnplugged() {
			// Unplugging sets the error flag, so a worker waiting for the MAC returns without
			// sending, and commit is re-enabled.
			isEncodeError = true;
			btn_commit.setEnabled(true);
			closeLoadingMask();
			new ToastUtil(PayBankTransferActivity.this).showTipsToast(
					R.drawable.tips_error, "\u672a\u68c0\u6d4b\u5230\u5237\u5361\u8bbe\u5907");
		}

		@Override
		public void onDecodingStart() {
			closeLoadingMask();
			addLoadingMask("\u5f00\u59cb\u89e3\u7801...", false);
		}

		@Override
		public void onDecodeError(SWReadCardController.DecodeResult decodeResult) {
			closeLoadingMask();
			new ToastUtil(PayBankTransferActivity.this).showTipsToast(
					R.drawable.tips_error, "\u89e3\u7801\u9519\u8bef");
		}

		@Override
		public void onError(int errorState, String theError) {
			// Same as unplugging, but the reader is also stopped.
			isEncodeError = true;
			btn_commit.setEnabled(true);
			closeLoadingMask();
			src_out.stopSWRreadCard();

			new ToastUtil(PayBankTransferActivity.this).showTipsToast(
					R.drawable.tips_warning, "\u5237\u5361\u5f02\u5e38");
		}

		@Override
		public void onTimeout() {
			closeLoadingMask();
			new ToastUtil(PayBankTransferActivity.this).showTipsToast(
					R.drawable.tips_error, "\u64cd\u4f5c\u8d85\u65f6");
		}

		@Override
		public void onCardReadDetected() {
			closeLoadingMask();
			addLoadingMask("\u7528\u6237\u5df2\u5237\u5361", false);
		}

		@Override
		public void onEncodeMacCompleted(String macResult) {
			// Storing the MAC ends the worker's wait loop in PIN mode.
			readCard.setMacValue(macResult);
		}

		@Override
		public void onEncodePinCompleted(String pinValue) {
			// The PIN is stored before the MAC is requested, so both are present when the wait
			// ends. The MAC input is macValue's bytes in the platform default charset.
			readCard.setPinValue(pinValue);

			byte[] mab = macValue.toString().getBytes();
			src_out.makeMACValue(mab);
		}
	};

}
