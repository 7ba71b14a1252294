/*
 * Collects a cashier amount through the activity_amount keypad layout and returns it, with a
 * remark, to the caller. The remark field's hint is filled with a sample merchant name and the
 * inherited mobile number. onCreate finds the views, reads the "data" extra and wires every key to
 * onClick. Each key edits the number buffer, and onKeypadPressed then normalises it and writes it
 * to et_number. Enter rejects amounts below 0.01 and otherwise finishes with RESULT_OK, returning
 * the extras "number" (two-decimal text) and "remark". Back, from the title button or the hardware
 * key, finishes when "data" is "1" and opens MenuActivity otherwise.
 */
package com.garvetix.zhanggui.activity.appcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.activity.MenuActivity;
import com.garvetix.zhanggui.config.Constant;
import com.garvetix.zhanggui.data.RateData;
import com.garvetix.zhanggui.po.RateInfo;
import com.garvetix.zhanggui.utils.ToastUtil;

import org.apache.commons.lang.StringUtils;

import java.util.Locale;

public class AmountShouActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_title_left;
	
	private TextView tv_title_text,et_number;
	
	private EditText et_remark;
	
	private ImageButton img_key1,img_key2,img_key3,img_key4,img_key5,img_key6,img_key7,
	img_key8,img_key9,img_key0, img_keydot,img_clean, img_backspace,img_enter;
	
	/**
	 * The typed amount as text. It is never left empty: it starts at "0", and clean or a final
	 * backspace put "0" back.
	 */
	private StringBuffer number = new StringBuffer("0");
	/**
	 * Taken from the "data" extra and null when that extra is missing, hence the null checks
	 * before comparing it with "1".
	 */
	private String backData = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amount);
		// The views must be found before initView configures them and sets their listeners.
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left=(Button) findViewById(R.id.btn_title_left);
		tv_title_text=(TextView) findViewById(R.id.tv_title_text);
		et_remark =(EditText) findViewById(R.id.et_remark);
		et_number =(TextView) findViewById(R.id.et_number);
		img_key1  =(ImageButton) findViewById(R.id.img_key1);
		img_key2  =(ImageButton) findViewById(R.id.img_key2);
		img_key3  =(ImageButton) findViewById(R.id.img_key3);
		img_key4  =(ImageButton) findViewById(R.id.img_key4);
		img_key5  =(ImageButton) findViewById(R.id.img_key5);
		img_key6  =(ImageButton) findViewById(R.id.img_key6);
		img_key7  =(ImageButton) findViewById(R.id.img_key7);
		img_key8  =(ImageButton) findViewById(R.id.img_key8);
		img_key9  =(ImageButton) findViewById(R.id.img_key9);
		img_key0  =(ImageButton) findViewById(R.id.img_key0);
		img_keydot=(ImageButton) findViewById(R.id.img_keydot);
		img_clean =(ImageButton) findViewById(R.id.img_clean);
		img_backspace=(ImageButton) findViewById(R.id.img_backspace);
		img_enter =(ImageButton) findViewById(R.id.img_enter);
	}

	@Override
	protected void initData() {
		try{
		backData = getIntent().getStringExtra("data");
		   }catch(Exception e){
			   e.printStackTrace();
		   }
	}

	@Override
	protected void initView() {
		
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.alipay_cashier_title);
		
		// Only the hint is set, so the remark returned on enter is just what the user typed, or an
		// empty string; the hint text is never sent.
		et_remark.setHint("商户名称:示例商户\n手机号码:"+mobile);
		et_number.setText("0");
		
		btn_title_left.setOnClickListener(this);
		img_key1 .setOnClickListener(this);
		img_key2 .setOnClickListener(this);
		img_key3 .setOnClickListener(this);
		img_key4 .setOnClickListener(this);
		img_key5 .setOnClickListener(this);
		img_key6 .setOnClickListener(this);
		img_key7 .setOnClickListener(this);
		img_key8 .setOnClickListener(this);
		img_key9 .setOnClickListener(this);
		img_key0 .setOnClickListener(this);
		img_keydot .setOnClickListener(this);
		img_clean .setOnClickListener(this);
		img_backspace .setOnClickListener(this);
		img_enter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each digit is appended raw, and onKeypadPressed afterwards trims a leading zero and
		// applies the nine-digit and two-decimal limits.
		case R.id.img_key1:
			number.append(1);
			onKeypadPressed();
			break;
		case R.id.img_key2:
			number.append(2);
			onKeypadPressed();
			break;
		case R.id.img_key3:
			number.append(3);
			onKeypadPressed();
			break;
		case R.id.img_clean:
			number = new StringBuffer("0");
			onKeypadPressed();
			break;
		case R.id.img_key4:
			number.append(4);
			onKeypadPressed();
			break;
		case R.id.img_key5:
			number.append(5);
			onKeypadPressed();
			break;
		case R.id.img_key6:
			number.append(6);
			onKeypadPressed();
			break;
		case R.id.img_backspace:
			// Removes the last character; an empty result becomes "0", so "3" turns into "0" and
			// "4.5" into "4.".
			if(!number.toString().equals("0")){
				String str = number.toString().substring(0, number.toString().length()-1);				
				if (!StringUtils.isNotBlank(str)) {
						str = "0";
				}
				number = new StringBuffer(str);
			}			
			onKeypadPressed();
			break;
		case R.id.img_key7:
			number.append(7);
			onKeypadPressed();
			break;
		case R.id.img_key8:
			number.append(8);
			onKeypadPressed();
			break;
		case R.id.img_key9:
			number.append(9);
			onKeypadPressed();
			break;
		case R.id.img_key0:
			// Zero is refused while the text starts with "0.0", so no further zero can follow
			// "0.0".
			if (!number.toString().startsWith("0.0")) {
				number.append(0);				
			}
			onKeypadPressed();
			break;
		case R.id.img_keydot:
			// A second decimal point is refused; the display is still refreshed.
			if (!number.toString().contains(".")) {
				number.append(".");				
			}
			onKeypadPressed();
			break;
		case R.id.img_enter:
			// A trailing point is accepted by the parser, so "8." is read as 8.0.
			double money = Double.parseDouble(number.toString());
			// Amounts under 0.01, such as the untouched "0" or "0.0", show a toast and return
			// without finishing.
			if (money < 0.01) {
				new ToastUtil(this).showShortToast("请输入收银金额");
				return;
			}
			// Rounds to two decimals with a point separator on any locale, so "7" is returned as
			// "7.00".
			number = new StringBuffer(String.format(Locale.US, "%.2f", money));
			Intent intent = new Intent();
			intent.putExtra("number", number.toString());
			intent.putExtra("remark", et_remark.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_title_left:
			   if(backData !=null && StringUtils.isNotEmpty(backData) && backData.equalsIgnoreCase("1")){
					finish();
				}else{
				openActivity(MenuActivity.class);	
				}
			  break;
		}
	}
	
	/**
	 * 查询是否收费
	 */
	private RateInfo getCounterFee(String amount, String payFlag, String playType) {
		jsonData.put(Constant.JSONKEY_MERCHANT_NO,Constant.MPOS_MERCHANT_NO);
		jsonData.put(Constant.JSONKEY_TERIMINAL_NO, Constant.MPOS_TERMINAL_NO);
		jsonData.put(Constant.JSONKEY_RATE_MONEY, amount);		
		jsonData.put(Constant.JSONKEY_RATE_PAY_FLAG, payFlag);
		jsonData.put(Constant.JSONKEY_RATE_PAY_TYPE, playType);
		jsonData.put(Constant.JSONKEY_RATE_FLAG, "1");
		jsonData.put(Constant.JSONKEY_MOBILE, mobile);
		RateInfo result= RateData.seachRate(jsonData);
		// Any status other than "0" or any resno other than "00" turns the result into null.
		if(!result.getStatus().equals("0") || !result.getResno().equals("00")){
			result =null;
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断是否是按下键
		boolean flag;
		// Handles the back key on ACTION_DOWN and reports it as consumed, so the framework's own
		// back behaviour does not also run.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_BACK == keyCode)) {
			if(backData !=null && StringUtils.isNotEmpty(backData) && backData.equalsIgnoreCase("1")){
				finish();
			}else{				
			openActivity(MenuActivity.class);	
			}
			flag = true;// 关闭back键
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void onKeypadPressed() {
		String str;
		try {
			str = number.toString();
			// Strips one leading zero but keeps "0" and "0."-prefixed text, so "09" is shown as
			// "9" and "0.9" stays.
			if(str.startsWith("0") && !str.startsWith("0.") && !str.equals("0")){
				str = str.substring(1, str.length());
			}
			if(str.indexOf(".") != -1){
				String start = str.substring(0, str.indexOf(".")+1);
				if(start.length()>9){
					str = number.toString().substring(0, str.toString().length());
				}
				String end = str.substring(str.indexOf(".")+1, str.length());				
				// Keeps at most two digits after the point: for "3.456" the point is at index 1,
				// so the cut at index 4 gives "3.45".
				if(end.length()>2){
					int index = str.indexOf(".") != -1 ? str.indexOf(".")+3: str.length();
					str = number.toString().substring(0, index);
				}
			}else{
				// With no point, text longer than nine characters is cut to its first nine, so
				// "9876543210" becomes "987654321".
				if(str.length()>9){
					str = number.toString().substring(0, 9);
				}
			}			
			number = new StringBuffer(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always refreshes the display, showing the unchanged buffer if normalisation threw.
		et_number.setText(number.toString());
	}

	
}
