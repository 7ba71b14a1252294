/*
 * Binds a list of bank card records to rows of view_list_sinocard, showing each record's real name
 * and full card value. The type passed to the constructor is stored alongside the list. A
 * ViewHolder in each row's tag holds the row's views.
 */
package com.garvetix.zhanggui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.po.BankCardInfo;

import java.util.ArrayList;
import java.util.List;

public class SinoCardBranchAdapter extends BaseAdapter {
    private Context mContext;
    private List<BankCardInfo> mData = new ArrayList<>();
    private String type;

    public SinoCardBranchAdapter(Context context, List<BankCardInfo> data,String type) {
        this.mContext = context;
        this.mData = data;
        this.type = type;
    }

    public List<BankCardInfo> getmData() {
        return mData;
    }

    /**
     * This only swaps the list reference, so the caller must call notifyDataSetChanged for the
     * rows to be redrawn from the new list.
     */
    public void setmData(List<BankCardInfo> data) {
        this.mData = data;
    }

    @Override
    public int getCount() {
        // getCount reads whichever list was set last, so a null list passed to the constructor or
        // setmData throws here.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_list_sinocard, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.text_sinocard_keeper);
            viewHolder.tv_number = (TextView) convertView.findViewById(R.id.text_sinocard_number);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BankCardInfo sinocardInfo = mData.get(position);
        viewHolder.tv_name.setText(sinocardInfo.getRealName());
        // The card value is shown in full, not shortened to its last digits.
        viewHolder.tv_number.setText(sinocardInfo.getBankCard());
        return convertView;
    }

    public class ViewHolder {
        private TextView tv_name;
        private TextView tv_number;
    }
}
