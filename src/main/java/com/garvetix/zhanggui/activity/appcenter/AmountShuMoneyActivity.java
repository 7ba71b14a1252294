/*
 * Collects the details for a QR-code payment and hands them back to the screen that started it as
 * an activity result. The phone number comes from the inherited mobile field. Card number, bank
 * name and holder name are filled in only after the user picks a card in AccountBankCardActivity
 * under request code 100. On submit the screen checks that phone, card number and bank name are
 * non-empty, returns them with the entered amount and holder name under RESULT_OK, and closes.
 */
package com.garvetix.zhanggui.activity.appcenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.activity.MenuActivity;
import com.garvetix.zhanggui.activity.account.AccountBankCardActivity;
import com.garvetix.zhanggui.utils.StringUtil;
import com.garvetix.zhanggui.utils.ToastUtil;

import org.apache.commons.lang.StringUtils;

public class AmountShuMoneyActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_title_left;// 返回按钮
	private TextView tv_title_text;// 标题文字
	private EditText et_payMoney, et_comment;// 金额，备注
	private TextView tv_mobile, tv_cardNum, tv_cardName, tv_userName;
	private ImageView iv_bankCard;
	private Button btn_pay;
	private LinearLayout ll_bankName, ll_userName;
	String cardName, cardNum, username;
	/**
	 * Holds the "data" extra from the starting intent. Only the value "1" makes the back button
	 * just close this screen; any other value, including null when the extra is absent, opens
	 * MenuActivity instead.
	 */
	private String backData = "0";// 返回动作 menu

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unionc2b_pay);

		findView();
		initView();
		initData();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		et_payMoney = (EditText) findViewById(R.id.et_txn_unionpay_c2b);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile_unionpay_c2b);
		et_comment = (EditText) findViewById(R.id.et_content_unionpay_c2b);
		tv_cardNum = (TextView) findViewById(R.id.tv_cardnum_unionpay);
		tv_cardName = (TextView) findViewById(R.id.tv_bankname_c2b);
		iv_bankCard = (ImageView) findViewById(R.id.iv_bankcard_c2b);
		tv_userName = (TextView) findViewById(R.id.tv_username_c2b);
		ll_bankName = (LinearLayout) findViewById(R.id.ll_bankname_c2b);
		ll_userName = (LinearLayout) findViewById(R.id.ll_username_c2b);
		btn_pay = (Button) findViewById(R.id.btn_commit_c2b);
	}

	@Override
	protected void initData() {
		try {
			backData = getIntent().getStringExtra("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText("二维码付款");
		tv_mobile.setText(mobile); // 手机号

		iv_bankCard.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		btn_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			// The null check comes first, so equalsIgnoreCase is never called on a missing extra.
			// For example, "1" finishes, while "0" or null goes to the menu.
			if (backData != null && StringUtils.isNotEmpty(backData)
					&& backData.equalsIgnoreCase("1")) {
				finish();
			} else {
				openActivity(MenuActivity.class);
			}
			break;
		case R.id.iv_bankcard_c2b:
			Intent intent = new Intent(this, AccountBankCardActivity.class);
			// Request code 100 is the only case onActivityResult handles, so the picked card
			// arrives there.
			startActivityForResult(intent, 100);
			break;
		case R.id.btn_commit_c2b:
			// Values are packed only when isNull returns true. The amount and holder name are sent
			// trimmed as they stand.
			if (isNull()) {
				Log.e("info", "info");
				Intent pay = new Intent();
				pay.putExtra("money", et_payMoney.getText().toString().trim());
				pay.putExtra("mobile", tv_mobile.getText().toString().trim());
				pay.putExtra("cardNum", tv_cardNum.getText().toString().trim());
				pay.putExtra("cardName", tv_cardName.getText().toString()
						.trim());
				pay.putExtra("name", tv_userName.getText().toString().trim());
				// RESULT_OK with these extras is how the caller receives the payment details, and
				// finish returns control to it.
				setResult(RESULT_OK, pay);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when phone, card number and bank name are all non-empty after trimming.
	 * The checks run in that order, and only the first empty field gets a toast, so an empty phone
	 * also hides a missing card number.
	 */
	private boolean isNull() {
		boolean isNull = false;
		if (StringUtil.isEmpty(tv_mobile.getText().toString().trim())) {
			ToastUtil.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(tv_cardNum.getText().toString().trim())) {
			ToastUtil.makeText(this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(tv_cardName.getText().toString().trim())) {
			ToastUtil.makeText(this, "银行名称不能为空", Toast.LENGTH_SHORT).show();
		} else {
			isNull = true;
		}
		return isNull;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the card rows and fields unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				// The bank-name and holder rows become visible once a card is chosen. The three
				// extras are copied into both the fields and the TextViews that submission reads.
				ll_bankName.setVisibility(View.VISIBLE);
				ll_userName.setVisibility(View.VISIBLE);
				cardName = data.getStringExtra("cardName");
				cardNum = data.getStringExtra("cardNum");
				username = data.getStringExtra("name");
				tv_cardNum.setText(cardNum);
				tv_userName.setText(username);
				tv_cardName.setText(cardName);
				break;
			default:
				break;
			}
		}
	}
}
