/*
 * Lists city names sorted by pinyin and maps index letters to rows for fast scrolling. The
 * constructor sorts the caller's array in place, so the caller sees the new order and row numbers
 * are array indices. Section lookups are computed on demand from the first character of each
 * name's pinyin.
 */
package com.garvetix.zhanggui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garvetix.zhanggui.utils.PinYinUtil;
import com.garvetix.zhanggui.utils.PinyinComparator;

import java.util.Arrays;

/**
 * 城市列表：按拼音排序传入的数组本身，行号即数组下标；按首字母索引
 */
public class LetterAdapter extends BaseAdapter implements SectionIndexer {

	private final Context mContext;
	private final String[] mData;

	public LetterAdapter(Context context, String[] data) {
		mContext = context;
		// A null array is treated as an empty list.
		mData = data != null ? data : new String[0];
		Arrays.sort(mData, new PinyinComparator());
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView != null ? (TextView) convertView : new TextView(mContext);
		view.setPadding(24, 24, 24, 24);
		view.setText(mData[position]);
		return view;
	}

	/** @param section 大写首字母 */
	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first row whose section equals the requested one; because the array
		// is sorted by pinyin, that row starts the letter's group. Returns -1 when no name has
		// that initial.
		for (int i = 0; i < mData.length; i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		String py = PinYinUtil.getPingYin(mData[position]);
		// The section is the character code of the first pinyin character, or 0 when the pinyin is
		// empty. Pinyin is recomputed on every call.
		return py.length() > 0 ? py.charAt(0) : 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
