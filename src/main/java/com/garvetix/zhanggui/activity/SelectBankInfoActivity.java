/*
 * Shows the province names, city names or branches from the local bank code table and returns the
 * one the user taps to the caller. initData reads the "type", "provinceId" and "cityId" extras,
 * queries the rows and fills mData with distinct names. initView then binds mData to a plain text
 * list, so initData has to run first. The result carries "name" along with provinceId and cityId,
 * and the id for the level being chosen is replaced by the tapped name.
 */
package com.garvetix.zhanggui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.data.DatabaseData;
import com.garvetix.zhanggui.po.ExcelCardLianInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 从本地联行号表选择开户行的省份(type=province)、城市(city)或支行(district)。
 * 省份、城市以名称为id；返回name、provinceId、cityId。
 */
public class SelectBankInfoActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_title_left;
	private TextView tv_title_text;
	private ListView lv_data;
	private String type, provinceId, cityId;
	/**
	 * Distinct display strings in first-seen order; a list position is the index into this list.
	 */
	private final List<String> mData = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_listview);
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		lv_data = (ListView) findViewById(R.id.lv_data);
	}

	@Override
	protected void initData() {
		type = getIntent().getStringExtra("type");
		provinceId = getIntent().getStringExtra("provinceId");
		cityId = getIntent().getStringExtra("cityId");
		// For the province level it passes null so every row comes back; otherwise only rows of
		// the given province are returned. The other two filters are always null.
		List<ExcelCardLianInfo> rows = new DatabaseData(this).getCardLianInfoDataList(
				"province".equals(type) ? null : provinceId, null, null);
		for (ExcelCardLianInfo row : rows) {
			String name;
			if ("province".equals(type)) {
				name = row.getProvince();
			} else if ("city".equals(type)) {
				name = row.getCity();
			} else if (row.getCity().equals(cityId)) {
				name = row.getStr();
			} else {
				continue;
			}
			// Many rows share the same province or city, so contains keeps each name once; for
			// example, rows spread over two cities yield two entries.
			if (!mData.contains(name)) {
				mData.add(name);
			}
		}
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_left.setOnClickListener(this);
		tv_title_text.setText(R.string.bankbranch_title);
		lv_data.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mData));
		lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = mData.get(position);
				Intent intent = new Intent();
				intent.putExtra("name", name);
				// Only the id for the level being chosen changes. With type "city", provinceId is
				// passed back unchanged and cityId becomes the tapped name.
				intent.putExtra("provinceId", "province".equals(type) ? name : provinceId);
				intent.putExtra("cityId", "city".equals(type) ? name : cityId);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
