/*
 * Shows the page named by the "url" extra in an embedded WebView with JavaScript enabled. The back
 * button steps back through the WebView's history before it closes the screen.
 */
package com.garvetix.zhanggui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garvetix.zhanggui.R;

/**
 * 网页：打开extra "url"指定的链接
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_title_left;
	private TextView tv_title_text;
	private WebView wv_content;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		wv_content = (WebView) findViewById(R.id.wv_content);
	}

	@Override
	protected void initData() {
		url = getIntent().getStringExtra("url");
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_left.setOnClickListener(this);
		tv_title_text.setText(R.string.app_name);
		wv_content.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing the
		// link to an external browser.
		wv_content.setWebViewClient(new WebViewClient());
		wv_content.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		// Each press goes back one page; the screen finishes only when the WebView has no history
		// left.
		if (wv_content.canGoBack()) {
			wv_content.goBack();
		} else {
			finish();
		}
	}
}
