/*
 * Reuses FunctionAdapter's icon-over-label grid cells unchanged for the menu of utility bill
 * types.
 */
package com.garvetix.zhanggui.adapter;

import android.content.Context;

import com.garvetix.zhanggui.po.ItemInfo;

import java.util.List;

/**
 * 公共事业费类型宫格，与首页功能宫格相同
 */
public class GGSYFMenuAdapter extends FunctionAdapter {

	public GGSYFMenuAdapter(Context context, List<ItemInfo> data) {
		super(context, data);
	}
}
