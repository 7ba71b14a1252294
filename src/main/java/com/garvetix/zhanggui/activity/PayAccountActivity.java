/*
 * Runs one payment screen for three kinds of trade: type 1, 2 or 3, chosen from the "title" extra,
 * each in a normal mode or a real-time (shishi) mode. onCreate installs a main-looper Handler and
 * then calls findView, initData and initView. Worker threads write shared fields (balanceInfo,
 * realPercentageInfo, rateInfo, excelCardBinInfo, cashierInfo) and the shared jsonData, then post
 * a message code. The Handler reads those fields on the UI thread. A commit runs in a fixed order:
 * fee query (5), confirm dialog, local card-bin check (3), transaction (GET_BANK_CARD), then
 * result dialog, history save, form reset and a fresh balance query.
 */
package com.garvetix.zhanggui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.appcenter.AmountActivity;
import com.garvetix.zhanggui.config.Constant;
import com.garvetix.zhanggui.data.BalanceData;
import com.garvetix.zhanggui.data.CashierData;
import com.garvetix.zhanggui.data.DatabaseData;
import com.garvetix.zhanggui.data.RateData;
import com.garvetix.zhanggui.data.ResNOData;
import com.garvetix.zhanggui.po.BalanceInfo;
import com.garvetix.zhanggui.po.BankCardHistoryInfo;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.po.CashierInfo;
import com.garvetix.zhanggui.po.ExcelCardBinInfo;
import com.garvetix.zhanggui.po.ExcelCardLianInfo;
import com.garvetix.zhanggui.po.RateInfo;
import com.garvetix.zhanggui.po.ResNO;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.BankCardHistoryPopupWindow;
import com.garvetix.zhanggui.utils.CustomerDialog;
import com.garvetix.zhanggui.utils.KeyBoardDialog;
import com.garvetix.zhanggui.utils.ToastUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 提现,转账,付款
 */
public class PayAccountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used in two roles: as the Handler code for a finished transaction and as the request code
	 * for the card picker; the two switches never mix.
	 */
	private static final int GET_BANK_CARD = 0;
	private Button btn_title_left, btn_title_right, btn_priolv, btn_cuspriolv, btn_history, btn_bank_card, btn_commit;
	private LinearLayout ll_bank_info, ll_money, ll_hint_money, ll_hint_percentage;
	private RadioButton rb_left, rb_right;
	private RadioGroup rg_button;
	private EditText et_bank_card;
	private TextView tv_title_text, tv_phonenum, tv_bank_name, tv_real_name, tv_money, tv_yuan, tv_hint_money, tv_hint_percentage, tv_password, tv_cash_notice,
			tv_all_balance, tv_priolv, tv_cuspriolv;
	private RelativeLayout rl_priolv, rl_cuspriolv;
	/**
	 * title holds a string resource id from the intent; type is derived from it in initData and
	 * stays 1 if title matches none of the three ids.
	 */
	private int title, type = 1;
	/**
	 * shishi is set by rb_right and cleared by rb_left; priolv and cuspriolv are toggles sent as
	 * "1" or "0" only in the real-time request.
	 */
	private boolean shishi = false, priolv = false, cuspriolv = false;
	/**
	 * Filled from the amount screen's result and sent with both kinds of transaction request.
	 */
	private String remark = "";
	/**
	 * cashierInfo is replaced by each transaction thread; realPercentageInfo is replaced by the
	 * percentage query in initData.
	 */
	private CashierInfo cashierInfo = new CashierInfo(), realPercentageInfo = new CashierInfo();
	private BalanceInfo balanceInfo = new BalanceInfo();
	private BankCardInfo bankCardInfo = new BankCardInfo();
	private RateInfo rateInfo = new RateInfo();
	private ExcelCardBinInfo excelCardBinInfo = new ExcelCardBinInfo();
	/**
	 * Handler code that opens the password keypad.
	 */
	private static final int GET_NUMBER = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_account);
		// Each case reads a field that a worker thread assigned just before sending the code, so
		// the UI is updated only on the main looper.
		super.mStartHandler = new Handler(getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2://余额查询结果
					closeLoadingMask();
					// A null balance shows as "0.00"; this text is parsed back as a double by the
					// real-time limit check in onClick.
					String balance = (balanceInfo.getBalance() != null) ? balanceInfo.getBalance() : "0.00";
					tv_hint_money.setText(balance);
					break;
				case 4://实时比例查询结果
					closeLoadingMask();
					// A null percentage shows as "0", which makes the real-time limit zero.
					String percentage = (realPercentageInfo.getPercentage() != null) ? realPercentageInfo.getPercentage() : "0";
					tv_hint_percentage.setText(percentage);
					break;
				case GET_BANK_CARD://交易结果，并保存银行卡历史记录
					// Status "0" means success; dismissing the success dialog finishes the
					// activity, so the commit button is not re-enabled here.
					if ("0".equals(cashierInfo.getStatus())) {
						closeLoadingMask();
						playBeep();
						AlertDialogUtil dialog = new AlertDialogUtil(PayAccountActivity.this, R.drawable.payment_success, cashierInfo.getMsg(), tv_money
								.getText().toString() + "元");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								PayAccountActivity.this.finish();
							}
						});
						dialog.show();
					} else {
						btn_commit.setEnabled(true);
						// The error detail comes from a local table keyed by the result's resno;
						// an unknown code leaves the second line empty.
						ResNO resNO = new ResNOData().findResNo(cashierInfo.getResno());
						closeLoadingMask();
						AlertDialogUtil dialog = new AlertDialogUtil(PayAccountActivity.this, R.drawable.payment_error, cashierInfo.getMsg(),
								(resNO != null) ? resNO.getErrorInfo() : "");
						dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					// History is saved on success and on failure alike, and it reads the card
					// number before the field is cleared below.
					DatabaseData db = new DatabaseData(PayAccountActivity.this);
					db.existBankCardHistory(mobile, type, shishi, bankCardInfo.getBankName(), et_bank_card.getText().toString(),
							bankCardInfo.getBankProvince(), bankCardInfo.getBankCity(), bankCardInfo.getBankDistrict(), bankCardInfo.getRealName());
					//清空输入
					et_bank_card.setText("");
					tv_password.setText("");
					ll_bank_info.setVisibility(View.GONE);
					tv_bank_name.setText("");
					tv_real_name.setText("");
					tv_money.setText(R.string.pay_hint_payment_money);
					tv_money.setTextColor(getResources().getColor(R.color.hint_dark));
					tv_yuan.setText("");
					// Fresh objects stop the next trade from reusing the previous card, bin or
					// result.
					cashierInfo = new CashierInfo();
					balanceInfo = new BalanceInfo();
					bankCardInfo = new BankCardInfo();
					excelCardBinInfo = new ExcelCardBinInfo();
					priolv = false;
					cuspriolv = false;
					btn_priolv.setBackgroundResource(R.drawable.select_btn_normal);
					btn_cuspriolv.setBackgroundResource(R.drawable.select_btn_normal);
					// Reruns the mode setup from the intent and starts both the balance query and
					// the percentage query again.
					initData();//refresh balance and percentage
					break;
				case GET_NUMBER:
					closeLoadingMask();
					// The keypad opens prefilled with the current password text; the override only
					// writes a non-empty entry back, so an empty entry keeps the old value.
					KeyBoardDialog keyBoardDialog = new KeyBoardDialog(PayAccountActivity.this, tv_password.getText().toString()) {
						@Override
						public String doGetNumber() {
							dismiss();
							String s = super.doGetNumber();
							if (s != null && StringUtils.isNotEmpty(s)) {
								tv_password.setText(s);
							}
							return s;
						}
					};
					keyBoardDialog.show();
					break;
				case 5://查询费率结果
					closeLoadingMask();
					// Status "0" means the fee was found; the dialog shows amount, fee and total,
					// and only OK continues the trade.
					if ("0".equals(rateInfo.getStatus())) { // 获取费率成功
						final CustomerDialog.Builder dialog = new CustomerDialog.Builder(PayAccountActivity.this);
						dialog.setTitle(R.string.app_name);
						String message = "交易金额 " + tv_money.getText() + "元\r\n手续费:" + rateInfo.getPayFee() + "元\r\n实付金额:" + rateInfo.getPayMoney()
								+ "元\r\n";
						dialog.setMessage(message);
						dialog.setPositiveButton(R.string.text_ok, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								//从本地数据库查询卡bin信息
								addLoadingMask("校验中...", false);
								// The card-bin lookup runs off the main thread; its result lands
								// in excelCardBinInfo and code 3 continues the flow.
								new Thread() {
									public void run() {
										DatabaseData cardInfoData = new DatabaseData(PayAccountActivity.this);
										excelCardBinInfo = cardInfoData.hasExistsCardInfo(et_bank_card.getText().toString());
										mStartHandler.sendEmptyMessage(3);
									};
								}.start();
							}
						});
						dialog.setNegativeButton(R.string.text_cancel, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Cancelling the fee dialog ends the flow, so the button must be
								// freed here.
								btn_commit.setEnabled(true);
							}
						});
						dialog.create().show();
					} else {// 获取费率失败
						btn_commit.setEnabled(true);
						closeLoadingMask();
						AlertDialogUtil dialog = new AlertDialogUtil(PayAccountActivity.this, R.drawable.tips_error, rateInfo.getMsg(), "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					break;
				case 3://卡类型校验后发起交易
					closeLoadingMask();
					String cardType = excelCardBinInfo.getType();
					// A null or empty card type rejects the number before any request is sent.
					if (cardType == null || StringUtils.isEmpty(excelCardBinInfo.getType())) {
						new ToastUtil(PayAccountActivity.this).showShortToast("请输入有效的收款银行卡号");
						btn_commit.setEnabled(true);
						return;
					}
					// Type 1 accepts only cards typed "借记卡"; type 3 accepts only "贷记卡" or "准贷记卡";
					// type 2 accepts any known type.
					if (PayAccountActivity.this.type == 1) {
						if (!"借记卡".equalsIgnoreCase(cardType)) { // 不是借记卡
							new ToastUtil(PayAccountActivity.this).showShortToast("非借记卡不能提现");
							btn_commit.setEnabled(true);
							return;
						}
					} else if (PayAccountActivity.this.type == 3) {
						if (!"贷记卡".equalsIgnoreCase(cardType) && !"准贷记卡".equalsIgnoreCase(cardType)) {
							new ToastUtil(PayAccountActivity.this).showShortToast("非信用卡不能还款");
							btn_commit.setEnabled(true);
							return;
						}
					}
					addLoadingMask("交易中...", false);
					btn_commit.setEnabled(false);
					new Thread() {
						public void run() {
							try {
								// Real-time mode looks up a bank-branch number in a local table by
								// province, city and bank name; the first match is used, and none
								// gives an empty string.
								if (shishi) {// 实时
									String boFullName = bankCardInfo.getRealName();
									String tobknm = bankCardInfo.getBankName();
									String tobknmProvice = bankCardInfo.getBankProvince();
									String tobknmCity = bankCardInfo.getBankCity();
									DatabaseData cardInfoData = new DatabaseData(PayAccountActivity.this);
									List<ExcelCardLianInfo> cardBin = cardInfoData.getCardLianInfoDataList(tobknmProvice, tobknmCity, tobknm);
									String toibkn = "";
									if (cardBin != null && cardBin.size() > 0) {
										toibkn = cardBin.get(0).getNo();
									}
									// Keys written by earlier requests stay in the shared
									// jsonData, because it is added to and never cleared.
									jsonData.put("merchantNo", Constant.MPOS_MERCHANT_NO);
									jsonData.put("terminalNo", Constant.MPOS_TERMINAL_NO);
									jsonData.put("mobile", mobile);
									jsonData.put("money", tv_money.getText().toString());
									jsonData.put("type", type);
									jsonData.put("banknoIn", et_bank_card.getText().toString());
									jsonData.put("paypassword", tv_password.getText().toString());
									jsonData.put("trncod", "b2e0061");
									// acttyp is "103" for type 3 and "119" for types 1 and 2.
									jsonData.put("acttyp", (PayAccountActivity.this.type == 3) ? "103" : "119");
									jsonData.put("toibkn", toibkn);// 联行号
									jsonData.put("toname", boFullName);// 姓名
									jsonData.put("tobknm", tobknm);
									jsonData.put("toaddr", "中国");
									jsonData.put("trncur", "001");
									jsonData.put("priolv", priolv ? "1" : "0");
									jsonData.put("cuspriolv", cuspriolv ? "1" : "0");
									// bocflag is "1" only when the bank name matches this fixed
									// bank name, ignoring case.
									jsonData.put("bocflag", "中国银行".equalsIgnoreCase(tobknm) ? "1" : "0");
									jsonData.put("remark", remark);
									cashierInfo = CashierData.realtimecashmoney(jsonData);
								} else {// 普通
									jsonData.put("merchantNo", Constant.MPOS_MERCHANT_NO);
									jsonData.put("terminalNo", Constant.MPOS_TERMINAL_NO);
									jsonData.put("mobile", mobile);
									jsonData.put("bankno", et_bank_card.getText().toString());
									jsonData.put("money", tv_money.getText().toString());
									jsonData.put("paypassword", tv_password.getText().toString());
									jsonData.put("type", type);
									jsonData.put("remark", remark);
									cashierInfo = CashierData.withdrawdeposit(jsonData);
								}
							} catch (Exception e) {
								// On an exception cashierInfo keeps its previous object, and the
								// message below is still sent, so the mask closes and the result
								// is reported from that object.
								e.printStackTrace();
							}
							mStartHandler.sendEmptyMessage(GET_BANK_CARD);
						}
					}.start();
					break;
				default:
					break;
				}
			}
		};
		// findView must run first because initData and initView use the views; initView follows
		// initData because it reads title.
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
		tv_phonenum = (TextView) findViewById(R.id.tv_phonenum);
		et_bank_card = (EditText) findViewById(R.id.et_bank_card);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_real_name = (TextView) findViewById(R.id.tv_real_name);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_yuan = (TextView) findViewById(R.id.tv_yuan);
		tv_hint_money = (TextView) findViewById(R.id.tv_hint_money);
		tv_hint_percentage = (TextView) findViewById(R.id.tv_hint_percentage);
		tv_password = (TextView) findViewById(R.id.tv_password);
		tv_cash_notice = (TextView) findViewById(R.id.tv_cash_notice);
		tv_all_balance = (TextView) findViewById(R.id.tv_all_balance);
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
		ll_bank_info = (LinearLayout) findViewById(R.id.ll_bank_info);
		ll_hint_money = (LinearLayout) findViewById(R.id.ll_hint_money);
		ll_hint_percentage = (LinearLayout) findViewById(R.id.ll_hint_percentage);
		rl_priolv = (RelativeLayout) findViewById(R.id.rl_priolv);
		rl_cuspriolv = (RelativeLayout) findViewById(R.id.rl_cuspriolv);
		tv_priolv = (TextView) findViewById(R.id.tv_priolv);
		tv_cuspriolv = (TextView) findViewById(R.id.tv_cuspriolv);
		btn_priolv = (Button) findViewById(R.id.btn_priolv);
		btn_cuspriolv = (Button) findViewById(R.id.btn_cuspriolv);
		btn_history = (Button) findViewById(R.id.btn_history);
		btn_bank_card = (Button) findViewById(R.id.btn_bank_card);
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	protected void initData() {
		// A missing extra gives 0, which matches no branch and keeps the current type.
		title = getIntent().getIntExtra("title", 0);
		if (R.string.pay_cash_title == title) {
			type = 1;
			// For type 1 the card cannot be typed, so it must come from the picker or the history
			// list.
			et_bank_card.setEnabled(false);
			rb_left.setText(R.string.pay_cash_putong);
			rb_right.setText(R.string.pay_cash_shishi);
			tv_cash_notice.setVisibility(View.VISIBLE);
			tv_all_balance.setVisibility(View.VISIBLE);
		} else if (R.string.pay_transfer_title == title) {
			type = 2;
			rb_left.setText(R.string.pay_transfer_putong);
			rb_right.setText(R.string.pay_transfer_shishi);
			tv_cash_notice.setVisibility(View.GONE);
			tv_all_balance.setVisibility(View.GONE);
		} else if (R.string.pay_payment_title == title) {
			type = 3;
			rb_left.setText(R.string.pay_payment_putong);
			rb_right.setText(R.string.pay_payment_shishi);
			tv_cash_notice.setVisibility(View.GONE);
			tv_all_balance.setVisibility(View.GONE);
		}
		// The two queries run in parallel on the shared jsonData; each posts its code even after
		// an exception, so the loading mask is always closed.
		new Thread() {
			public void run() {
				try {
					jsonData.put("mobile", mobile);
					balanceInfo = BalanceData.getBalanceData(jsonData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mStartHandler.sendEmptyMessage(2);
			};
		}.start();
		new Thread() {
			public void run() {
				try {
					jsonData.put("mobile", mobile);
					jsonData.put("merchantNo", Constant.MPOS_MERCHANT_NO);
					jsonData.put("terminalNo", Constant.MPOS_TERMINAL_NO);
					realPercentageInfo = CashierData.seachPercentage(jsonData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mStartHandler.sendEmptyMessage(4);
			};
		}.start();
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_right.setBackgroundResource(R.drawable.button_help);
		// With no title extra (0) the title bar shows the app name.
		tv_title_text.setText((title == 0) ? R.string.app_name : title);
		tv_phonenum.setText(mobile);
		tv_money.setText(R.string.pay_hint_payment_money);
		tv_money.setTextColor(getResources().getColor(R.color.hint_dark));
		tv_yuan.setText("");
		ll_hint_money.setVisibility(View.VISIBLE);
		// The percentage line stays hidden until the real-time option is picked.
		ll_hint_percentage.setVisibility(View.GONE);

		btn_title_left.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
		ll_money.setOnClickListener(this);
		tv_all_balance.setOnClickListener(this);
		tv_password.setOnClickListener(this);
		tv_priolv.setOnClickListener(this);
		tv_cuspriolv.setOnClickListener(this);
		btn_priolv.setOnClickListener(this);
		btn_cuspriolv.setOnClickListener(this);
		btn_history.setOnClickListener(this);
		btn_bank_card.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		rb_left.setOnClickListener(this);
		rb_right.setOnClickListener(this);
		et_bank_card.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing a number that differs from the picked card, ignoring case, hides the name
				// and bank lines but leaves bankCardInfo as it was; a null bankCardInfo always
				// hides them.
				String bank_no = et_bank_card.getText().toString();
				if (bankCardInfo != null) {
					if (!bank_no.equalsIgnoreCase(bankCardInfo.getBankCard())) {
						ll_bank_info.setVisibility(View.GONE);
						tv_bank_name.setText("");
						tv_real_name.setText("");
					}
				} else {
					ll_bank_info.setVisibility(View.GONE);
					tv_bank_name.setText("");
					tv_real_name.setText("");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// Checks run in order: phone, card, amount (empty or still the hint text), the
			// real-time limit, and finally the password.
			if (tv_phonenum.getText().toString().length() == 0) {
				new ToastUtil(this).showShortToast("请输入收款人手机号码");
			} else if (et_bank_card.getText().toString().length() == 0) {
				new ToastUtil(this).showShortToast("请选择收款银行卡号");
			} else if (tv_money.getText().toString().length() == 0
					|| this.getResources().getString(R.string.pay_hint_payment_money).equalsIgnoreCase(tv_money.getText().toString())) {
				new ToastUtil(this).showShortToast("请输入付款金额");
			} else {
				if (shishi) {
					// Limit = balance × percentage / 100; for example, a balance of 1000.00 at 80
					// gives 800, so an amount of 900 shows the over-limit toast.
					double balance = Double.valueOf(tv_hint_money.getText().toString());
					double percentage = Double.valueOf((realPercentageInfo.getPercentage() != null) ? realPercentageInfo.getPercentage() : "0");
					double m = Double.valueOf(tv_money.getText().toString());
					double result = balance * percentage / 100;
					if (m > result) {
						new ToastUtil(this).showShortToast("交易金额超限");
						return;
					}
				}
				if (tv_password.getText().toString().length() == 0) {
					new ToastUtil(this).showShortToast("请输入支付密码");
				} else {
					//调用接口查询手续费
					addLoadingMask();
					// Enabled again on a failed fee query, on cancelling the fee dialog, on a card
					// that the trade does not take, and on a failed transaction.
					btn_commit.setEnabled(false);
					new Thread() {
						public void run() {
							jsonData.put("money", tv_money.getText());
							jsonData.put("merchantNo", Constant.MPOS_MERCHANT_NO);
							jsonData.put("terminalNo", Constant.MPOS_TERMINAL_NO);
							jsonData.put("mobile", mobile);
							jsonData.put("payFlag", "10");
							// payType depends on both type and mode; for any type other than 1, 2
							// or 3 no payType is added.
							if (type == 1) {
								//提现
								jsonData.put("payType", shishi ? "10000008" : "10000007");
							} else if (type == 2) {
								//转账
								jsonData.put("payType", shishi ? "10000004" : "10000003");
							} else if (type == 3) {
								//信用卡还款
								jsonData.put("payType", shishi ? "10000010" : "10000009");
							}
							jsonData.put("flag", "1");
							rateInfo = RateData.seachRate(jsonData);
							mStartHandler.sendEmptyMessage(5);
						}
					}.start();
				}
			}
			break;
		case R.id.tv_password:
			if (et_bank_card.getText().toString().length() == 0) {
				new ToastUtil(this).showShortToast("请输入收款银行卡号");
			} else {
				// The keypad is opened through the Handler, and its GET_NUMBER case closes this
				// mask.
				addLoadingMask();
				mStartHandler.sendEmptyMessage(GET_NUMBER);
			}
			break;
		case R.id.ll_money:
			// Request code 1 matches the amount case in onActivityResult, which fills tv_money and
			// remark.
			startActivityForResult(new Intent(this, AmountActivity.class).putExtra("data", "1"), 1);
			break;
		case R.id.btn_bank_card:
			// The picker gets the current type; its result returns under GET_BANK_CARD.
			startActivityForResult(new Intent(this, SelectBankCardActivity.class).putExtra("type", type), GET_BANK_CARD);
			break;
		case R.id.rb_left:
			shishi = false;
			// Normal mode makes the card field editable again for types 2 and 3; type 1 stays
			// locked.
			if (type != 1) {
				et_bank_card.setEnabled(true);
			}
			if (type == 1) {
				tv_cash_notice.setText(R.string.pay_cash_putong_notice);
				tv_all_balance.setVisibility(View.VISIBLE);
			}
			rl_priolv.setVisibility(View.GONE);
			rl_cuspriolv.setVisibility(View.GONE);
			ll_hint_percentage.setVisibility(View.GONE);
			break;
		case R.id.rb_right:
			shishi = true;
			ll_hint_percentage.setVisibility(View.VISIBLE);
			if (type != 1) {
				rl_priolv.setVisibility(View.VISIBLE);
				rl_cuspriolv.setVisibility(View.VISIBLE);
			} else {
				tv_cash_notice.setText(R.string.pay_cash_shishi_notice);
				tv_all_balance.setVisibility(View.GONE);
			}
			// Real-time mode clears and locks the card field, so the card must come from the
			// picker or the history list.
			et_bank_card.setText("");
			et_bank_card.setEnabled(false);
			break;
		case R.id.btn_history:
			DatabaseData db = new DatabaseData(this);
			// History is filtered by mobile, type and mode, the same keys used when it is saved
			// after a transaction.
			List<BankCardHistoryInfo> historyInfoList = db.findBankCardHistory(mobile, type, shishi);
			if (historyInfoList != null && historyInfoList.size() > 0) {
				new BankCardHistoryPopupWindow(this, et_bank_card, historyInfoList, mobile, type) {
					@Override
					public BankCardHistoryInfo doGetInfo() {
						BankCardHistoryInfo bankCardHistory = super.doGetInfo();
						// Copies the chosen entry into the current bankCardInfo; the district is
						// not copied.
						bankCardInfo.setRealName(bankCardHistory.getRealName());
						bankCardInfo.setBankName(bankCardHistory.getBankName());
						bankCardInfo.setBankCard(bankCardHistory.getBankCard());
						bankCardInfo.setBankProvince(bankCardHistory.getBankProvince());
						bankCardInfo.setBankCity(bankCardHistory.getBankCity());
						if (bankCardInfo != null) {
							ll_bank_info.setVisibility(View.VISIBLE);
							// The TextWatcher fires here, but the text equals bankCardInfo's card,
							// so the bank line stays visible.
							et_bank_card.setText((bankCardInfo.getBankCard() != null) ? bankCardInfo.getBankCard() : "");
							tv_bank_name.setText((bankCardInfo.getBankName() != null) ? bankCardInfo.getBankName() : "");
							tv_real_name.setText((bankCardInfo.getRealName() != null) ? bankCardInfo.getRealName() : "");
						}
						return bankCardHistory;
					}
				};
			} else {
				new ToastUtil(this).showShortToast("暂无历史记录");
			}
			break;
		case R.id.tv_all_balance:
			// Copies the shown balance into the amount and switches it from hint colour to the
			// value colour.
			tv_money.setText(tv_hint_money.getText());
			tv_money.setTextColor(getResources().getColor(R.color.goldyellow));
			tv_yuan.setText(R.string.alipay_cashier_yuan);
			break;
		case R.id.btn_priolv:
			// The button and its label share one toggle, so a tap on either flips the same flag
			// and background.
			if (priolv) {
				priolv = false;
				btn_priolv.setBackgroundResource(R.drawable.select_btn_normal);
			} else {
				priolv = true;
				btn_priolv.setBackgroundResource(R.drawable.select_btn_touch);
			}
			break;
		case R.id.tv_priolv:
			if (priolv) {
				priolv = false;
				btn_priolv.setBackgroundResource(R.drawable.select_btn_normal);
			} else {
				priolv = true;
				btn_priolv.setBackgroundResource(R.drawable.select_btn_touch);
			}
			break;
		case R.id.btn_cuspriolv:
			if (cuspriolv) {
				cuspriolv = false;
				btn_cuspriolv.setBackgroundResource(R.drawable.select_btn_normal);
			} else {
				cuspriolv = true;
				btn_cuspriolv.setBackgroundResource(R.drawable.select_btn_touch);
			}
			break;
		case R.id.tv_cuspriolv:
			if (cuspriolv) {
				cuspriolv = false;
				btn_cuspriolv.setBackgroundResource(R.drawable.select_btn_normal);
			} else {
				cuspriolv = true;
				btn_cuspriolv.setBackgroundResource(R.drawable.select_btn_touch);
			}
			break;
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			Bundle bundle = new Bundle();
			// Opens the agreement screen that fits the current type.
			if (type == 1) {
				bundle.putInt("title", R.string.protocol_zhtx);
			} else if (type == 2) {
				bundle.putInt("title", R.string.protocol_zzhk);
			} else if (type == 3) {
				bundle.putInt("title", R.string.protocol_xykhk);
			}
			openActivity(ProtocolActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the screen keeps its earlier card and amount.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GET_BANK_CARD:
				// bankCardInfo is assigned before the text is set, so the TextWatcher sees a
				// matching number and keeps the bank line visible.
				bankCardInfo = (BankCardInfo) data.getSerializableExtra("BankCardInfo");
				if (bankCardInfo != null) {
					ll_bank_info.setVisibility(View.VISIBLE);
					et_bank_card.setText((bankCardInfo.getBankCard() != null) ? bankCardInfo.getBankCard() : "");
					tv_bank_name.setText((bankCardInfo.getBankName() != null) ? bankCardInfo.getBankName() : "");
					tv_real_name.setText((bankCardInfo.getRealName() != null) ? bankCardInfo.getRealName() : "");
				}
				break;
			case 1:
				// The amount is kept only as text in tv_money; the commit check compares it to the
				// hint string and parses it as a double.
				String number = data.getStringExtra("number");
				remark = data.getStringExtra("remark");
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
