/*
 * Shows a text document stored in the app's raw resources, chosen by the string resource ID passed
 * in the intent extra "title", which also becomes the screen heading. onCreate finds the views,
 * reads the extra, then initView loads the matching raw file, decodes it as UTF-8, normalises line
 * endings and fills MessageFormat placeholders before display. The back button closes the screen.
 */
package com.garvetix.zhanggui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvetix.zhanggui.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener {

	private Button					btn_title_left;

	private TextView				mTvTitle;
	private TextView				mTvProtocol;

	/**
	 * String resource ID used both as the heading text and as the key that picks the raw file; it
	 * falls back to app_name when the extra is absent.
	 */
	private int								title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);

		findView();
		// initData must run before initView, because initView reads title for both the heading and
		// the file choice.
		initData();
		initView();
	}
	
	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		mTvTitle = (TextView) findViewById(R.id.tv_title_text);
		mTvProtocol = (TextView) findViewById(R.id.tv_protocol);
	}

	@Override
	protected void initData() {
		try {
			title = getIntent().getIntExtra("title", R.string.app_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_left.setOnClickListener(this);

		mTvTitle.setText(title);

		// Starts at 10 KB; ByteArrayBuffer grows as bytes are appended, so longer files still fit.
		ByteArrayBuffer bb = new ByteArrayBuffer(1024*10);

		InputStream is = null;
		try {
			// Matching is by resource integer ID, so the caller must pass exactly one of these
			// string IDs.
			if (title == R.string.protocol_title) {
				is = getResources().openRawResource(R.raw.protocol);
			} else if (title == R.string.protocol_introduce) {
				is = getResources().openRawResource(R.raw.introduce);
			} else if (title == R.string.protocol_sksk) {
				is = getResources().openRawResource(R.raw.sksk);
			} else if (title == R.string.protocol_skzz) {
				is = getResources().openRawResource(R.raw.zzhk);
			} else if (title == R.string.protocol_zfbsk) {
				is = getResources().openRawResource(R.raw.zfbsk);
			} else if (title == R.string.protocol_xykhk) {
				is = getResources().openRawResource(R.raw.xykhk);
			}else if (title == R.string.protocol_zzhk) {
				is = getResources().openRawResource(R.raw.zzhk);
			}else if (title == R.string.protocol_zhtx) {
				is = getResources().openRawResource(R.raw.zhtx);
			}else if (title == R.string.protocol_sjcz) {
				is = getResources().openRawResource(R.raw.sjcz);
			}else if (title == R.string.protocol_ggsyf) {
				is = getResources().openRawResource(R.raw.ggsyf);
			}
			int current = 0;
			// Bytes are collected whole before decoding, so multi-byte UTF-8 characters are never
			// split across reads.
			while ((current = is.read()) != -1) {
				bb.append(current);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 注意要确定好编码格式,不然取出来的中文就乱码.
		String content = EncodingUtils.getString(bb.toByteArray(), "UTF-8");

		// Collapses CRLF pairs to single newlines so each line break shows once in the TextView.
		content = content.replaceAll("\r\n", "\n");
		
		// Every file passes through MessageFormat, so braces and single quotes in the raw text act
		// as format syntax; the protocol text gets app name, company and app name for {0} to {2},
		// the introduction gets the app name for {0}, and all others get an empty string for {0}.
		if (title == R.string.protocol_title) {
			mTvProtocol.setText(MessageFormat.format(content,getResources().getString(R.string.app_name),
					getResources().getString(R.string.app_company),getResources().getString(R.string.app_name)));
		}else if (title == R.string.protocol_introduce) {
			mTvProtocol.setText(MessageFormat.format(content,getResources().getString(R.string.app_name)));
		}else{
			mTvProtocol.setText(MessageFormat.format(content,""));
		}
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
