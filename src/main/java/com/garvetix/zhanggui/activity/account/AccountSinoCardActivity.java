/*
 * Lists the user's bound cards of type "2" and lets the user open a card's details or bind a new
 * card. initData puts mobile and type into the shared jsonData map, fetches the cards through
 * BankCardData on a worker thread and posts the list to mStartHandler. The handler swaps the list
 * into mData and refreshes the adapter on the main thread. Both child screens are opened for
 * result, and a RESULT_OK return from either one reloads the list.
 */
package com.garvetix.zhanggui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.adapter.SinoCardBranchAdapter;
import com.garvetix.zhanggui.data.BankCardData;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的Sino卡：已绑定的卡（type 2），点卡进入详情，可绑定新卡
 */
public class AccountSinoCardActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code shared by the details screen and the bind screen; onActivityResult does not
	 * tell them apart.
	 */
	private static final int OPEN_CARD = 1;
	private Button btn_title_left, btn_commit;
	private TextView tv_title_text;
	private ListView lv_data;
	private final List<BankCardInfo> mData = new ArrayList<BankCardInfo>();
	private SinoCardBranchAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_bank_card);
		// Bound to the main looper, so clearing mData and calling notifyDataSetChanged happen on
		// the UI thread, the same thread the adapter reads from.
		mStartHandler = new Handler(getMainLooper()) {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				closeLoadingMask();
				List<BankCardInfo> list = (List<BankCardInfo>) msg.obj;
				mData.clear();
				// A non-empty list whose first entry has an empty card number counts as "no
				// cards": mData stays empty and a toast is shown instead.
				if (!list.isEmpty() && list.get(0).getBankCard().length() > 0) {
					mData.addAll(list);
				} else {
					new ToastUtil(AccountSinoCardActivity.this).showShortToast("暂无绑定的Sino卡");
				}
				mAdapter.notifyDataSetChanged();
			}
		};
		findView();
		// initView creates mAdapter, which the handler calls when the worker's reply arrives.
		initView();
		initData();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		lv_data = (ListView) findViewById(R.id.lv_data);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		addLoadingMask();
		new Thread() {
			@Override
			public void run() {
				// jsonData and mobile come from BaseActivity; these fields are written into that
				// shared map again on every reload.
				jsonData.put("mobile", mobile);
				jsonData.put("type", "2");
				mStartHandler.obtainMessage(0, BankCardData.getBankCardData(jsonData)).sendToTarget();
			}
		}.start();
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_left.setOnClickListener(this);
		btn_commit.setText(R.string.sinocard_bind);
		btn_commit.setOnClickListener(this);
		tv_title_text.setText("我的Sino卡");
		mAdapter = new SinoCardBranchAdapter(this, mData, "2");
		lv_data.setAdapter(mAdapter);
		lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivityForResult(new Intent(AccountSinoCardActivity.this, AccountSinoCardDetailsActivity.class)
						.putExtra("info", mData.get(position)), OPEN_CARD);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked: any child that returns RESULT_OK starts a full reload
		// behind the loading mask.
		if (resultCode == RESULT_OK) {
			initData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_commit:
			startActivityForResult(new Intent(this, AccountSinoCardBindActivity.class), OPEN_CARD);
			break;
		}
	}
}
