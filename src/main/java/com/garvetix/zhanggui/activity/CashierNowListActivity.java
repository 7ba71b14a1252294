/*
 * Lists the user's current cashier transactions over the same three-month range as the history
 * screen. Unlike that screen, the worker thread collects results into its own list and hands it
 * over in the message, and the main-looper handler appends it to mData. mData is therefore changed
 * only on the UI thread, where the adapter reads it. The handler then either refreshes the list or
 * hides it and shows a no-records dialog that finishes the activity. Tapping a row opens
 * CashierDetailActivity with that row's CashierInfo.
 */
package com.garvetix.zhanggui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.appcenter.CashierDetailActivity;
import com.garvetix.zhanggui.adapter.CashierListAdapter;
import com.garvetix.zhanggui.data.CashierData;
import com.garvetix.zhanggui.po.CashierInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * 功能界面:支付宝收银员交易当前
 */
public class CashierNowListActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_title_left;
	private TextView tv_title_text;
	private ListView mListView;
	private CashierListAdapter mCashierListAdapter;
	private List<CashierInfo> mData = new ArrayList<CashierInfo>();
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashier_listview);

		mStartHandler = new Handler(getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					closeLoadingMask();
					// The unchecked cast holds because initData's worker sends the only message 0,
					// with its fetched list as obj.
					mData.addAll((List<CashierInfo>) msg.obj);
					// Rows count as data only if the first has a trade status; an empty or
					// status-less first row leads to the no-records dialog.
					if (mData.size() > 0 && StringUtils.isNotEmpty(mData.get(0).getTradeStatus())) {
						mCashierListAdapter.notifyDataSetChanged();
					} else {
						mListView.setVisibility(View.GONE);
						AlertDialogUtil dialog = new AlertDialogUtil(CashierNowListActivity.this, R.drawable.tips_warning, "暂无交易记录", "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								CashierNowListActivity.this.finish();
							}
						});
						dialog.show();
					}
					break;
				}
			}
		};
		
		// Shown before the worker starts; the handler's case 0 closes it.
		addLoadingMask();
		findView();
		initData();
		initView();
	}

	/* 获取控件ID */
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		mListView = (ListView) findViewById(R.id.lv_data);
	}

	/* 初始化数据 */
	protected void initData() {
		new Thread() {
			
			@Override
			public void run() {
				// A fresh list, so a failed request still posts a list, just an empty one, and the
				// mask still closes.
				List<CashierInfo> fetched = new ArrayList<CashierInfo>();
				try {
					jsonData.put("mobile", mobile);
					jsonData.put("startDate", new SimpleDateFormat("yyyy-MM-dd").format(DateUtils.addMonths(new Date(), -3)));
					jsonData.put("endDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
					
					// Uses the same mobile and date-range keys as the history request, but calls
					// nowSearch.
					fetched.addAll(CashierData.nowSearch(jsonData));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// obtainMessage(0, fetched) sets what to 0 and obj to the list, matching the
				// handler's case 0.
				mStartHandler.obtainMessage(0, fetched).sendToTarget();
			}
			
		}.start();
	}

	/* 初始化界面 */
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.cashier_title);
		// The adapter wraps mData itself, so what the handler appends shows after
		// notifyDataSetChanged.
		mCashierListAdapter = new CashierListAdapter(CashierNowListActivity.this, mData);
		mListView.setAdapter(mCashierListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView< ? > parent, View v, int position, long id) {
				CashierInfo cashierInfo = mData.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("CashierInfo", cashierInfo);
				openActivity(CashierDetailActivity.class, bundle);
			}
		});
		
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
