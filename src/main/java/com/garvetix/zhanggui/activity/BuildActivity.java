/*
 * Shows a placeholder screen, titled as still under development, whose back button closes it.
 * onCreate sets the layout, then looks up the views, then sets them up; initView depends on
 * findView having run first.
 */
package com.garvetix.zhanggui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvetix.zhanggui.R;

/**
 * 功能界面:正在建设中...
 */
public class BuildActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_title_left;
	private TextView tv_title_text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build);
		findView();
		initData();
		initView();
	}

	/* 获取控件ID */
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
	}

	/* 初始化数据 */
	protected void initData() {
	}

	/* 初始化界面 */
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		// The title is hardcoded text rather than a string resource.
		tv_title_text.setText("功能开发中");
		btn_title_left.setOnClickListener(this);
	}


	/* 按钮事件触发 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		}
	}
}
