/*
 * Lets the user pick a bank, province or city from the card-link records read through
 * DatabaseData, and returns the choice to the caller. The intent extra "type" picks which field is
 * listed, while the "bank" and "province" extras narrow the province and city queries. initData
 * runs the query on a worker thread, keeps the first record for each distinct value, and posts the
 * list to mStartHandler on the main looper. The handler appends it to mData and refreshes the
 * adapter, or shows a warning dialog and finishes when nothing came back. Tapping a row returns
 * the chosen value in the "name" extra with RESULT_OK.
 */
package com.garvetix.zhanggui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.adapter.BankBranchAdapter;
import com.garvetix.zhanggui.data.DatabaseData;
import com.garvetix.zhanggui.po.ExcelCardLianInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SelectBPCInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private Button						 btn_title_left;
	
	private TextView					 tv_title_text;
	
	private EditText					 et_keyword;
	private Button						 btn_search;

	private ListView					 mListView;
	
	private BankBranchAdapter			 mBankBranchAdapter;
	
	/**
	 * Changed only on the main thread by mStartHandler; the worker thread builds its own list and
	 * hands it over in the message.
	 */
	private List<ExcelCardLianInfo> 	 mData = new ArrayList<ExcelCardLianInfo>();
	
	//type: bank, province or city
	private String						type;
	/**
	 * bank filters the province query, and province filters the city query.
	 */
	private String						bank;
	private String						province;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_branch);
		
		// Created before initData starts the worker thread, because that thread posts its result
		// to this handler.
		mStartHandler = new Handler(this.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					closeLoadingMask();
					// The message object is the worker's own list, which is never null because the
					// thread sends it even after an exception.
					mData.addAll((List<ExcelCardLianInfo>) msg.obj);
					
					if (mData!=null && mData.size()>0) {
						mBankBranchAdapter.notifyDataSetChanged();
						
					}else{
						mListView.setVisibility(View.GONE);
						// On an empty result the list is hidden and dismissing the dialog finishes
						// the activity without setResult, so the caller gets RESULT_CANCELED.
						AlertDialogUtil dialog = new AlertDialogUtil(SelectBPCInfoActivity.this, R.drawable.tips_warning, "暂无记录", "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								finish();
							}
						});
						dialog.show();
					}
					
					break;
				default:
					break;
				}
			}
		};

		// The mask stays up until the handler receives message 0.
		addLoadingMask();

		
		findView();
		// initData starts the thread before initView creates the adapter; this is workable because
		// the handler message is only processed on the main looper after onCreate returns.
		initData();
		initView();
	}
	
	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		btn_search = (Button) findViewById(R.id.btn_search);
		
		mListView = (ListView) findViewById(R.id.lv_data);
	}
	
	@Override
	protected void initData() {
		try {
			type = getIntent().getStringExtra("type");
			bank = getIntent().getStringExtra("bank");
			province = getIntent().getStringExtra("province");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new Thread() {
			public void run() {
				final List<ExcelCardLianInfo> result = new ArrayList<ExcelCardLianInfo>();
				try {
					// A missing or unrecognised type leaves result empty, which leads to the
					// empty-result dialog.
					if (type!=null && StringUtils.isNotEmpty(type)) {
						// The map acts as a seen set keyed by the field value, keeping the first
						// record per value in query order; for records (A, p1), (A, p2), (B, p1)
						// with type "bank", the rows are the (A, p1) and (B, p1) records.
						Map<String, String> map = new HashMap<String, String>();
						DatabaseData cardInfoData = new DatabaseData(SelectBPCInfoActivity.this);
						List<ExcelCardLianInfo> list = null;
						List<ExcelCardLianInfo> _list = new ArrayList<ExcelCardLianInfo>();
						if ("bank".equalsIgnoreCase(type)) {
							list = cardInfoData.getCardLianInfoDataList(null, null, null);
							for (int i=0; i<list.size(); i++) {
								String _bank = list.get(i).getBank();
								if (map.get(_bank) == null) {
									map.put(_bank, _bank);
									_list.add(list.get(i));
								}
							}
							result.addAll(_list);
						}else if ("province".equalsIgnoreCase(type)) {
							list = cardInfoData.getCardLianInfoDataList(null, null, bank);
							for (int i=0; i<list.size(); i++) {
								String _province = list.get(i).getProvince();
								if (map.get(_province) == null) {
									map.put(_province, _province);
									_list.add(list.get(i));
								}
							}
							result.addAll(_list);
						}else if ("city".equalsIgnoreCase(type)) {
							list = cardInfoData.getCardLianInfoDataList(province, null, null);
							for (int i=0; i<list.size(); i++) {
								String _city = list.get(i).getCity();
								if (map.get(_city) == null) {
									map.put(_city, _city);
									_list.add(list.get(i));
								}
							}
							result.addAll(_list);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent outside the try so the mask always closes and the screen always gets an
				// answer, even when the query fails.
				mStartHandler.obtainMessage(0, result).sendToTarget();
			};
		}.start();
	}
	
	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.bankbranch_title);
		
		btn_title_left.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		
		// The adapter holds the same mData list the handler fills, so notifyDataSetChanged shows
		// the new rows. mData must not be reassigned.
		mBankBranchAdapter = new BankBranchAdapter(this, mData, type);
		mListView.setAdapter(mBankBranchAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// position indexes mData directly, since the adapter shows that same list.
				ExcelCardLianInfo excelCardLian = mData.get(position);
				String name = "";
				// Reads the same field that was used for de-duplication, so the returned name is
				// the distinct value for that row.
				if ("bank".equalsIgnoreCase(type)) {
					name = excelCardLian.getBank();
				}else if ("province".equalsIgnoreCase(type)) {
					name = excelCardLian.getProvince();
				}else if ("city".equalsIgnoreCase(type)) {
					name = excelCardLian.getCity();
				}
				
				Intent intent = new Intent();
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);
				SelectBPCInfoActivity.this.finish();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_search:
			// Only an empty keyword is handled here, by a short toast prompt.
			if (et_keyword.getText().toString().length() == 0) {
				new ToastUtil(this).showShortToast("请输入查询条件");
			}
			break;
		default:
			break;
		}
	}
}
