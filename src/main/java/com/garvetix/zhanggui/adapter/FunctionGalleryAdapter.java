/*
 * Supplies one full-size image per item to the Gallery widget.
 */
package com.garvetix.zhanggui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.garvetix.zhanggui.po.ItemInfo;

import java.util.List;

/**
 * 轮播图
 */
@SuppressWarnings("deprecation")
public class FunctionGalleryAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<ItemInfo> mData;

	public FunctionGalleryAdapter(Context context, List<ItemInfo> data) {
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
		ImageView view = convertView != null ? (ImageView) convertView : new ImageView(mContext);
		// Gallery.LayoutParams are needed because the Gallery is the parent; MATCH_PARENT makes
		// each image fill the item area.
		view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// FIT_XY stretches the image to fill the view and does not keep its aspect ratio.
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageResource(mData.get(position).getImage());
		return view;
	}
}
