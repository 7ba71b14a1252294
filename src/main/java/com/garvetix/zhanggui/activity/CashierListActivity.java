/*
 * Menu screen with a back button and two rows that open the current and the history cashier
 * transaction lists. Each row passes its own title string resource id in the bundle under "title".
 */
package com.garvetix.zhanggui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvetix.zhanggui.R;

/**
 * 功能界面:支付宝收银员
 */
public class CashierListActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_title_left;
	private TextView tv_title_text;
	private RelativeLayout rl_now, rl_history;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashier_list);
		findView();
		initData();
		initView();
	}

	/* 获取控件ID */
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		rl_now = (RelativeLayout) findViewById(R.id.rl_now);
		rl_history = (RelativeLayout) findViewById(R.id.rl_history);
	}

	/* 初始化数据 */
	protected void initData() {
	}

	/* 初始化界面 */
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.cashier_title);
		
		btn_title_left.setOnClickListener(this);
		rl_now.setOnClickListener(this);
		rl_history.setOnClickListener(this);
	}

	/* 按钮事件触发 */
	public void onClick(View v) {
		// One bundle is built per click; only the two row cases fill and use it.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.rl_now:
			// Both target activities set their own title to R.string.cashier_title in initView.
			bundle.putInt("title", R.string.cashier_now);
			openActivity(CashierNowListActivity.class, bundle);
			break;
		case R.id.rl_history:
			bundle.putInt("title", R.string.cashier_history);
			openActivity(CashierHistoryListActivity.class, bundle);
			break;
		case R.id.btn_title_left:
			finish();
			break;
		}
	}
}
