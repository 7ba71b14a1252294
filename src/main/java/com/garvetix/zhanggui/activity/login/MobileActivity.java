/*
 * Asks a merchant for a mobile number and checks that it is non-empty and at least 11 characters.
 * It then opens UnionQuickOpenActivity with the trimmed number and first="1", and closes this
 * screen. Errors show as short toasts, and the back button just finishes.
 */
package com.garvetix.zhanggui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.activity.appcenter.UnionQuickOpenActivity;
import com.garvetix.zhanggui.utils.StringUtil;

public class MobileActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_title_text;
	private Button btn_title_left;
	private EditText et_mobile;
	private Button openStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile);
		findView();
		// initView runs before initData here. initData is empty, so the order has no effect.
		initView();
		initData();
	}

	@Override
	protected void findView() {
		this.btn_title_left = (Button) findViewById(R.id.btn_title_left);
		this.tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		this.openStore = (Button) findViewById(R.id.btn_openStore);
		this.et_mobile = (EditText) findViewById(R.id.et_phonenum_open);
	}

	@Override
	protected void initData() {
	
	}

	@Override
	protected void initView() {
		this.btn_title_left.setBackgroundResource(R.drawable.button_back);
		this.tv_title_text.setText("商户手机号");
		this.btn_title_left.setOnClickListener(this);
		this.openStore.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_openStore:
			// Despite its name, isNull returns true only when the input is valid.
			if(isNull()){
				Intent intent = new Intent(MobileActivity.this,UnionQuickOpenActivity.class);
				intent.putExtra("first", "1");
				intent.putExtra("phone", et_mobile.getText().toString().trim());
				startActivity(intent);
				// Finishing here means pressing back in the opened screen skips this one.
				finish();
			}
			
			break;
		}
	}
	/**
	 * Trims before each check. For example, "  1380013800  " trims to 10 characters and is
	 * rejected with the 11-digit toast. Numbers longer than 11 characters are accepted.
	 */
	private boolean isNull(){
		boolean isAll = false;
		if (StringUtil.isEmpty(et_mobile.getText().toString().trim())) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			
		} else if (et_mobile.getText().toString().trim().length()<11) {
			Toast.makeText(this, "手机号应为11位", Toast.LENGTH_SHORT).show();
		}else {
			isAll = true;
		}
		return isAll;
	}
}
