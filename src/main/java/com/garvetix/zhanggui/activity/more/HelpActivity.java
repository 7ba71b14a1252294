/*
 * Shows the help text from a string resource in the protocol layout; the back button closes the
 * screen.
 */
package com.garvetix.zhanggui.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_title_left;
	private TextView tv_title_text;
	private TextView tv_protocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the protocol layout, so tv_protocol holds the help text here.
		setContentView(R.layout.activity_protocol);
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
	}

	/**
	 * Nothing to load; the title and body both come from resources set in initView.
	 */
	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_left.setOnClickListener(this);
		tv_title_text.setText(R.string.help_title);
		tv_protocol.setText(R.string.help_text);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
