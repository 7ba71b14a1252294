/*
 * Binds card trade records to rows of view_list_trade_details. Each row shows the trade type, the
 * time without any fractional part, the current amount with a 新币 suffix, and the cny amount with
 * an explicit sign and a 人民币 suffix. A ViewHolder in each row's tag holds the row's views, and
 * setmData swaps the list the rows read from.
 */
package com.garvetix.zhanggui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.po.SinocardInfo;

import java.util.ArrayList;
import java.util.List;

public class SinoCardTradeDetailsAdapter extends BaseAdapter {
    private Context mContext;
    private List<SinocardInfo> mData = new ArrayList<>();
    private String type;

    public SinoCardTradeDetailsAdapter(Context context, List<SinocardInfo> data, String type) {
        this.mContext = context;
        this.mData = data;
        this.type = type;
    }

    public List<SinocardInfo> getmData() {
        return mData;
    }

    /**
     * This only replaces the reference, so the rows change only after the caller calls
     * notifyDataSetChanged.
     */
    public void setmData(List<SinocardInfo> data) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_list_trade_details, null);
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.text_trade_type);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.text_trade_time);
            viewHolder.tv_new_b = (TextView) convertView.findViewById(R.id.text_new_b);
            viewHolder.tv_rmb = (TextView) convertView.findViewById(R.id.text_rmb);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SinocardInfo sinocardInfo = mData.get(position);
        viewHolder.tv_type.setText(sinocardInfo.getTransType());
        String time = sinocardInfo.getTime();
        // 去掉时间末尾的小数部分
        int index = time.indexOf(".");
        viewHolder.tv_time.setText(index != -1 ? time.substring(0, index) : time);
        viewHolder.tv_new_b.setText(sinocardInfo.getCurramount() + "新币");
        String currcnyamount = sinocardInfo.getCurrcnyamount();
        // A minus sign anywhere counts as already signed, so -12.50 is shown unchanged before 人民币.
        // Every other value, zero included, gets a plus in front, so 12.50 shows as +12.50.
        if(currcnyamount.indexOf("-") != -1){
            viewHolder.tv_rmb.setText(currcnyamount + "人民币");
        }else {
            viewHolder.tv_rmb.setText("+" + currcnyamount + "人民币");
        }

        return convertView;
    }

    public class ViewHolder {
        private TextView tv_type;
        private TextView tv_time;
        private TextView tv_new_b;
        private TextView tv_rmb;
    }
}
