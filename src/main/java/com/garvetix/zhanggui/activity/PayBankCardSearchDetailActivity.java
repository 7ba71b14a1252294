/*
 * Shows the result of a card balance query. The BankCardInfo passed as the "BankCardSearch" extra
 * is read in initData, and initView shows its masked card number and, when positive, its balance.
 * Both the back and commit buttons just close the screen.
 */
package com.garvetix.zhanggui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.utils.ToastUtil;

public class PayBankCardSearchDetailActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_title_left;
	private TextView tv_title_text;
	
	private TextView tv_bank_card;
	private TextView tv_money;
	private Button btn_commit;
	
	private BankCardInfo bankCardInfo = new BankCardInfo();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_bank_card_search_detail);
		//初始化View
		findView();
		//逻辑初始化
		initData();
		initView();
	}
	
	/**
	 * 初始化View
	 */
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		
		tv_bank_card = (TextView) findViewById(R.id.tv_bank_card);
		tv_money = (TextView) findViewById(R.id.tv_money);
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}
	
	/**
	 * 初始化Data
	 */
	protected void initData() {
		try {
			Intent intent = getIntent();
			// If the extra is missing, the field becomes null and initView shows a failure toast.
			// If the cast throws, the field keeps its empty initial object and the views stay
			// blank.
			bankCardInfo = (BankCardInfo)intent.getSerializableExtra("BankCardSearch");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化View
	 */
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.bank_search_detail_title);
		if(bankCardInfo != null){
			tv_bank_card.setText(bankCardInfo.getBankCard());
			// Grouping commas are removed and the rest is compared as a decimal number. For example,
			// "12.50" is shown, while "0.00" or a missing balance leaves the field unset.
			String balance = bankCardInfo.getAcct_balance();
			if(balance != null && new BigDecimal(balance.replace(",", "")).signum() > 0){
				tv_money.setText(bankCardInfo.getAcct_balance());
			}
		}else{
			ToastUtil toastUtil = new ToastUtil(this);
			toastUtil.showTipsToast(R.drawable.tips_warning,"加载失败");
		}
		btn_title_left.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_title_left:
				finish();
				break;
			case R.id.btn_commit:
				finish();
				break;
		}
	}

}
