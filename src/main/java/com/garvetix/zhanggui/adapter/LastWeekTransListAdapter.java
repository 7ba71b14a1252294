/*
 * Binds last week's transaction records to rows, reusing the cashier row layout and its four view
 * ids. The account field shows a labelled card number, the money field a labelled amount, then
 * come the normalized transaction time and the status. A ViewHolder in each row's tag holds the
 * row's views, so recycled rows are rebound without new lookups.
 */
package com.garvetix.zhanggui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.po.LastWeekTransInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LastWeekTransListAdapter extends BaseAdapter {
    private Context mContext;
    private List<LastWeekTransInfo> mData = new ArrayList<>();

    public LastWeekTransListAdapter(Context context, List<LastWeekTransInfo> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cashier_listview_item, null);
            viewHolder.account = (TextView) convertView.findViewById(R.id.tv_account);
            viewHolder.money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LastWeekTransInfo cashierInfo = mData.get(position);
        // The labels are added in code, so these rows carry labels that the cashier rows built on
        // the same layout do not.
        viewHolder.account.setText("卡号:" + cashierInfo.getCardNo());
        viewHolder.money.setText("金额:" + cashierInfo.getTransAmount());
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Using the same pattern to parse and format drops anything after the seconds and
            // rolls out-of-range fields over. Text that does not start in this shape is shown
            // exactly as getTransTime returns it.
            viewHolder.date.setText(sdf.format(sdf.parse(cashierInfo.getTransTime())));
        } catch (ParseException e) {
            e.printStackTrace();
            viewHolder.date.setText(cashierInfo.getTransTime());
        }
        // A null or empty status falls back to a fixed text saying the transaction status could
        // not be fetched.
        if(TextUtils.isEmpty(cashierInfo.getTransStatus())){
            viewHolder.state.setText("获取交易状态失败");
        }else{
            viewHolder.state.setText(cashierInfo.getTransStatus());
        }
        return convertView;
    }

    public class ViewHolder {
        private TextView account;
        private TextView money;
        private TextView date;
        private TextView state;
    }
}
