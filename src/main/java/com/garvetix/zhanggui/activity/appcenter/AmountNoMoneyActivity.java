/*
 * Collects the payer's bank card details for a QR payment and returns them to the caller. The
 * mobile number shown comes from the inherited mobile field. Tapping the card image starts
 * AccountBankCardActivity with request code 100, and its result fills cardName, cardNum and name
 * along with their text views. The pay button runs the empty-field checks in isNull and, when they
 * pass, finishes with RESULT_OK carrying mobile, cardName, cardNum and name. The title back button
 * finishes when the "data" extra is "1" and otherwise opens MenuActivity.
 */
package com.garvetix.zhanggui.activity.appcenter;

import android.content.Intent;
import android.os.Bundle;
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

public class AmountNoMoneyActivity extends BaseActivity implements View.OnClickListener
{
	private Button btn_pay, btn_title_left;
	private EditText et_comment;
	private TextView tv_mobile, tv_cardNum, tv_cardName, tv_title_text, tv_username;
	private ImageView iv_bankcard;
	private LinearLayout ll_username, ll_bankName;
	/**
	 * Card details from the last successful bank-card selection. They stay null until
	 * onActivityResult receives a selection, and they are sent as they are when pay is pressed.
	 */
	String cardNum, cardName, name;
	/**
	 * Set from the "data" extra in initData and null when that extra is absent; only the value "1"
	 * makes the back button finish instead of opening MenuActivity.
	 */
	private String backData = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_union_qrpay);
		findView();
		// initView runs before initData here, which is harmless because initView uses only the
		// views and the inherited mobile, not backData.
		initView();
		initData();
	}

	@Override
	protected void findView()
	{
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile_unionpay);
		et_comment = (EditText) findViewById(R.id.et_content_unionpay);
		tv_cardNum = (TextView) findViewById(R.id.tv_cardnum_unionpay);
		tv_cardName = (TextView) findViewById(R.id.tv_bankname);
		iv_bankcard = (ImageView) findViewById(R.id.iv_bankcard);
		btn_pay = (Button) findViewById(R.id.btn_unionpay);
		tv_username = (TextView) findViewById(R.id.tv_username);
		ll_bankName = (LinearLayout) findViewById(R.id.ll_bankName);
		ll_username = (LinearLayout) findViewById(R.id.ll_username);
	}

	@Override
	protected void initData()
	{
		try
		{
			backData = getIntent().getStringExtra("data");

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void initView()
	{
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		this.tv_title_text.setText("二维码付款");
		this.tv_mobile.setText(mobile);
		this.iv_bankcard.setOnClickListener(this);
		this.btn_pay.setOnClickListener(this);
		this.btn_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_title_left:
				if (backData != null && StringUtils.isNotEmpty(backData) && backData.equalsIgnoreCase("1"))
				{
					finish();
				} else
				{
					openActivity(MenuActivity.class);
				}
				break;
			case R.id.iv_bankcard:
				 Intent intent = new Intent(this, AccountBankCardActivity.class);	
				 // Request code 100 is the only code onActivityResult acts on.
				 startActivityForResult(intent, 100);
				break;
			case R.id.btn_unionpay:
				if (isNull())
				{
					Intent pay = new Intent();
					pay.putExtra("mobile", mobile);
					pay.putExtra("cardName", cardName);
					pay.putExtra("cardNum", cardNum);
					pay.putExtra("name", name);
					setResult(RESULT_OK, pay);
					finish();
				}
				break;
		}
	}
	
	/**
	 * Returns true only when the mobile, card name and card number texts are all non-blank after
	 * trimming. The fields are checked in that order, and only the first empty one gets a toast.
	 */
	private boolean isNull(){
		boolean is = false;
		if(StringUtil.isEmpty(tv_mobile.getText().toString().trim())){
			ToastUtil.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		}else if(StringUtil.isEmpty(tv_cardName.getText().toString().trim())){
			ToastUtil.makeText(this, "银行卡名称不能为空", Toast.LENGTH_SHORT).show();
		}else if(StringUtil.isEmpty(tv_cardNum.getText().toString().trim())){
			ToastUtil.makeText(this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
		}else{
			is = true;
		}
		return is;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed selection leaves the previous card details and views as they were.
		if(resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 100:
					 cardName = data.getStringExtra("cardName");
	                 cardNum = data.getStringExtra("cardNum");
	                 name = data.getStringExtra("name");
	                // Makes the holder-name and bank-name rows visible once a card has been
	                // chosen.
	                ll_username.setVisibility(View.VISIBLE);
	                ll_bankName.setVisibility(View.VISIBLE);
	                tv_cardNum.setText(cardNum);
	                tv_cardName.setText(cardName);
	                tv_username.setText(name);
				break;
			default:
				break;
			}
		}
	}

}
