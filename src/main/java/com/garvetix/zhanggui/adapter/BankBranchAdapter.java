/*
 * Turns bank code table rows into plain text list rows, with type choosing whether the bank,
 * province, city or branch field is shown.
 */
package com.garvetix.zhanggui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvetix.zhanggui.po.ExcelCardLianInfo;

import java.util.List;

/**
 * 银行、省份、城市或支行列表，type决定显示哪一列
 */
public class BankBranchAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<ExcelCardLianInfo> mData;
	private final String type;

	public BankBranchAdapter(Context context, List<ExcelCardLianInfo> data, String type) {
		mContext = context;
		mData = data;
		this.type = type;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast on a recycled view holds because getView only ever creates TextViews.
		TextView view = convertView != null ? (TextView) convertView : new TextView(mContext);
		ExcelCardLianInfo info = mData.get(position);
		view.setPadding(24, 24, 24, 24);
		// type is compared without case: "bank", "province" and "city" select those fields, and
		// any other value, including null, falls through to getStr.
		if ("bank".equalsIgnoreCase(type)) {
			view.setText(info.getBank());
		} else if ("province".equalsIgnoreCase(type)) {
			view.setText(info.getProvince());
		} else if ("city".equalsIgnoreCase(type)) {
			view.setText(info.getCity());
		} else {
			view.setText(info.getStr());
		}
		return view;
	}
}
