/*
 * Binds cashier trade records to rows of cashier_listview_item, showing the trade name, the money
 * flag with the amount, a normalized date and the trade status. A ViewHolder kept in each row's
 * tag holds the row's views, so recycled rows skip the id lookups.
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
import com.garvetix.zhanggui.po.CashierInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CashierListAdapter extends BaseAdapter{
    private Context mContext;
    private List<CashierInfo> mData = new ArrayList<>();

    public CashierListAdapter(Context context, List<CashierInfo> data) {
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

        CashierInfo cashierInfo = mData.get(position);
        viewHolder.account.setText(cashierInfo.getTradeName());
        viewHolder.money.setText(cashierInfo.getTransMoneyFlag() + cashierInfo.getCzMoney());
        try {
            // Parsing and then formatting with the same pattern normalizes the stored date. parse
            // reads from the start and ignores trailing text such as fractional seconds, and by
            // default it is lenient, so out-of-range fields roll over. A value that does not start
            // in this shape throws ParseException, and the raw string is shown instead.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            viewHolder.date.setText(sdf.format(sdf.parse(cashierInfo.getAdate())));
        } catch (ParseException e) {
            e.printStackTrace();
            viewHolder.date.setText(cashierInfo.getAdate());
        }
        // TextUtils.isEmpty is true for both null and an empty status. Either case shows a fixed
        // text saying the trade status could not be fetched.
        if(TextUtils.isEmpty(cashierInfo.getTradeStatus())){
            viewHolder.state.setText("获取交易状态失败");
        }else{
            viewHolder.state.setText(cashierInfo.getTradeStatus());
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
