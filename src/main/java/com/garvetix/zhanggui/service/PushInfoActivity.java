/*
 * Shows a push notification opened from the JPush notification bar. onCreate reads the
 * notification title and alert text from the launching intent, then runs findView, initView and
 * initData in that order, because initData writes into the views that findView looks up. When the
 * alert equals one fixed notice text, the screen opens a web link with ACTION_VIEW; any other
 * alert is shown as the trade details text.
 */
package com.garvetix.zhanggui.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;

public class PushInfoActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_title_left;
	private TextView tv_title_text,tv_push;

	String title,content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_info);

		Intent intent = this.getIntent();
		if(intent!=null){
			// The extras are keyed by JPush constants; title is read here, but only content
			// decides what the screen shows.
			Bundle extras = this.getIntent().getExtras();
			title = extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			content = extras.getString(JPushInterface.EXTRA_ALERT);
		}
		findView();
		initView();
		initData();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_push=(TextView)findViewById(R.id.tv_push);
	}

	@Override
	protected void initData() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		// content must have been set in onCreate before this runs, because equals is called on it.
		if(content.equals("发现新版本,请下载更新")){
			tv_title_text.setText("示例收银台");
			Uri uri=Uri.parse("http://appurl.me/14473561");
			Intent it =new Intent(Intent.ACTION_VIEW,uri);
			startActivity(it);

		}else{
			tv_title_text.setText("交易详情");
			tv_push.setText(content);
		}
	}

	@Override
	protected void initView() {
		btn_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;

		default:
			break;
		}

	}
}
