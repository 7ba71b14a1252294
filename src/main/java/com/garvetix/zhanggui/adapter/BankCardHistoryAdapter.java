/*
 * Shows each saved receiving card as one text row holding the card number and, when known, the
 * account holder's name.
 */
package com.garvetix.zhanggui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvetix.zhanggui.po.BankCardHistoryInfo;

import java.util.List;

/**
 * 收款卡历史记录：卡号和户名
 */
public class BankCardHistoryAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<BankCardHistoryInfo> mData;

	public BankCardHistoryAdapter(Context context, List<BankCardHistoryInfo> data) {
		mContext = context;
		mData = data;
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
		TextView view = convertView != null ? (TextView) convertView : new TextView(mContext);
		BankCardHistoryInfo info = mData.get(position);
		view.setPadding(24, 24, 24, 24);
		// A null real name shows only the card number; otherwise the card number and the name are
		// joined by two spaces.
		view.setText(info.getRealName() == null ? info.getBankCard() : info.getBankCard() + "  " + info.getRealName());
		return view;
	}
}
