/*
 * Shows the string array passed in the launching intent's "data" extra as a list with a side index
 * bar, and returns the tapped entry to the caller as the "name" extra with RESULT_OK. onCreate
 * builds a main-looper handler, shows the loading mask, then initData reads the array on a worker
 * thread and posts message 0. The handler then creates the adapter, wires item clicks and the
 * SideBar, and adds a floating letter TextView straight to the WindowManager before closing the
 * mask. onDestroy removes that overlay window.
 */
package com.garvetix.zhanggui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.adapter.LetterAdapter;
import com.garvetix.zhanggui.widgets.SideBar;

public class LetterActivity extends BaseActivity implements OnClickListener {

	private Button btn_title_left;
	private TextView tv_title_text;
	private ListView mListView;
	private SideBar indexBar;
	private LetterAdapter mLetterAdapter;
	/**
	 * Static, so it is shared by every instance; written on the worker thread in initData and read
	 * on the main thread by the handler and the click listener.
	 */
	private static String[] mData;
	private TextView mDialogText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_letter);
		// Created before addLoadingMask and initData because the worker thread posts to it; the
		// main looper keeps all view work on the UI thread.
		mStartHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					mLetterAdapter = new LetterAdapter(LetterActivity.this,
							mData);
					mListView.setAdapter(mLetterAdapter);
					mListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The list position indexes mData directly, so the adapter must keep
							// the array's order.
							String name = mData[position];
							Intent intent = new Intent();
							intent.putExtra("name", name);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
					indexBar.setListView(mListView);

					// Floating letter overlay shown while dragging the side bar
					mDialogText = (TextView) LayoutInflater.from(
							LetterActivity.this).inflate(
							R.layout.letter_listview_position, null);
					mDialogText.setVisibility(View.INVISIBLE);

					// Wrap-content, translucent window that can take neither touches nor focus, so
					// taps pass through to the list and side bar underneath.
					LayoutParams lp = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
									| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							PixelFormat.TRANSLUCENT);
					WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					// Added to the WindowManager rather than the layout, so it is not torn down
					// with the activity's views and must be removed explicitly in onDestroy.
					mWindowManager.addView(mDialogText, lp);
					indexBar.setTextView(mDialogText);
					closeLoadingMask();
					break;
				default:
					break;
				}
			}
		};
		addLoadingMask();
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		mListView = (ListView) findViewById(R.id.lv_data);
		indexBar = (SideBar) findViewById(R.id.sideBar);
	}

	@Override
	protected void initData() {
		new Thread() {
			@Override
			public void run() {
				try {
					// getStringArrayExtra yields null when the extra is absent; a caught exception
					// still falls through to the message below, so the mask is closed either way.
					mData = getIntent().getStringArrayExtra("data");
				} catch (Exception e) {
					e.printStackTrace();
				}
				mStartHandler.sendEmptyMessage(0);
			}
		}.start();

	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.ggsyf_city);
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

	@Override
	protected void onDestroy() {
		// mDialogText is only set once message 0 has been handled, so there is nothing to remove
		// if the activity is destroyed before that.
		if (mDialogText != null) {
			WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			mWindowManager.removeView(mDialogText);
			mDialogText = null;
		}
		super.onDestroy();
	}

}
