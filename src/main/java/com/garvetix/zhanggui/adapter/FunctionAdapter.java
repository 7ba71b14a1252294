/*
 * Fills grid cells with centered TextViews that show each item's icon above its name.
 */
package com.garvetix.zhanggui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvetix.zhanggui.po.ItemInfo;

import java.util.List;

/**
 * 功能宫格：图标在上，名称在下
 */
public class FunctionAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<ItemInfo> mData;

	public FunctionAdapter(Context context, List<ItemInfo> data) {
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
		ItemInfo item = mData.get(position);
		view.setGravity(Gravity.CENTER);
		view.setPadding(8, 16, 8, 16);
		view.setText(item.getName());
		// The icon resource id goes in the top drawable slot at its intrinsic size; 0 in the other
		// slots means no drawable there.
		view.setCompoundDrawablesWithIntrinsicBounds(0, item.getImage(), 0, 0);
		return view;
	}
}
