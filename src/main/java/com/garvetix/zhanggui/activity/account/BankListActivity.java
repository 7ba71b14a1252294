/*
 * Lists the banks from BankCardData.getBankListData, one row per map showing its bankLogo and
 * bankName. Tapping a row returns that bankName as the "name" extra with RESULT_OK, which
 * BankCardEditActivity reads for its GET_BANK request. The back button finishes with no result
 * set.
 */
package com.garvetix.zhanggui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.BankCardData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BankListActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_title_left;
	private TextView tv_title_text;
	private ListView mListView;
	private SimpleAdapter listItemAdapter;
	/**
	 * Replaced in initData, which onCreate runs before initView, so the adapter binds the loaded
	 * list.
	 */
	private List<Map<String,Object>> mData = new ArrayList<Map<String,Object>>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_listview);
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) this.findViewById(R.id.tv_title_text);
		mListView = (ListView) findViewById(R.id.lv_data);
	}

	@Override
	protected void initData() {
		mData = BankCardData.getBankListData();
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.banklist_title);
		btn_title_left.setOnClickListener(this);
		// Each row map must hold the keys bankLogo and bankName, bound in that order to the logo
		// and name views.
		listItemAdapter = new SimpleAdapter(this, mData, R.layout.banklist_listview_item, 
				new String[] {"bankLogo","bankName"},new int[] {R.id.bank_logo, R.id.bank_name} );
		mListView.setAdapter(listItemAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The list position indexes mData directly because the adapter is built on the
				// same list.
				String name = (String) ((Map<String, Object>) (mData.get(position))).get("bankName");
				Intent intent = new Intent();
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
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
