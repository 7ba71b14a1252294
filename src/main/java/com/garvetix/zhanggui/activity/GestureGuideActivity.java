/*
 * Shows a guide screen before gesture password setup. The title back button just closes it. The
 * guide button opens GestureCreateActivity and finishes this screen, so leaving setup does not
 * bring the guide back.
 */
package com.garvetix.zhanggui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvetix.zhanggui.R;

/**
 * 手势密码引导
 *
 */
public class GestureGuideActivity extends BaseActivity implements View.OnClickListener {

	/* 标题栏返回 */
	private Button btn_title_left;
	/* 标题栏文字 */
	private TextView tv_title_text;
	/* 设置手势密码 */
	private Button btn_guide;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_guide);

		// Views must be looked up before initView, which sets their text, background and click
		// listeners.
		findView();
		initData();
		initView();
	}
	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		btn_guide = (Button) findViewById(R.id.btn_guide);
	}
	/**
	 * Nothing to load, because the screen shows only fixed text.
	 */
	@Override
	protected void initData() {
		
	}
	@Override
	protected void initView() {
		// 设置标题栏
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText( R.string.gesture_guide_title );
		btn_title_left.setOnClickListener(this);
		btn_guide.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch( v.getId() ){
		
		//标题栏退出
		case R.id.btn_title_left:
			GestureGuideActivity.this.finish();
			break;
			
		//设置手势密码
		case R.id.btn_guide:
			Intent intent = new Intent(GestureGuideActivity.this, GestureCreateActivity.class);
			startActivity( intent );
			GestureGuideActivity.this.finish();
			break;
		}
	}
}
