/*
 * Lists bank cards with a checkbox on each row and keeps the checked state in a map keyed by card
 * value, apart from the recycled row views. It works in one of two modes, chosen by whether
 * setmDelete has supplied a delete button. With a button, every check change shows it while any
 * card is checked and hides it otherwise. Without one, checking or unchecking a row returns that
 * card as the calling activity's result and finishes the activity. notifyDataSetChanged adds
 * unchecked entries for new cards and then refreshes the button.
 */
package com.garvetix.zhanggui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.po.BankCardInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountBankCardAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * The constructor replaces this list with the caller's own reference, so later changes to that
     * list show up here after notifyDataSetChanged.
     */
    private List<BankCardInfo> mData = new ArrayList<>();
    /**
     * Keys are getBankCard values, so two rows with the same card value share one checked state. A
     * missing key reads as unchecked in getView.
     */
    private Map<String, Boolean> isSelected = new HashMap<>();

    private Button mDelete;

    public AccountBankCardAdapter(Context context, List<BankCardInfo> data) {
        this.mContext = context;
        this.mData = data;
    }


    @Override
    public void notifyDataSetChanged() {
        // Passing null to setStatus refreshes the button in delete mode and does nothing in picker
        // mode, so a data refresh never finishes the activity.
        super.notifyDataSetChanged();
        //初始化数据
        initDate();
        //刷新状态
        setStatus(null);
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
        final ViewHolder control;
        if (convertView == null) {
            control = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bankcard_listview_item, null);
            control.rr_bank_card = (RelativeLayout) convertView.findViewById(R.id.rr_bank_card);
            control.bank_logo = (ImageView) convertView.findViewById(R.id.img_bank_logo);
            control.bank_name = (TextView) convertView.findViewById(R.id.tv_bank_name);
            control.last_no = (TextView) convertView.findViewById(R.id.tv_last_no);
            control.real_name = (TextView) convertView.findViewById(R.id.tv_real_name);
            control.check_box = (CheckBox) convertView.findViewById(R.id.check_box);
            convertView.setTag(control);
        } else {
            control = (ViewHolder)convertView.getTag();
        }

        final BankCardInfo bankCard = mData.get(position);

        control.bank_logo.setBackgroundResource(R.drawable.img_bank_card);
        control.bank_name.setText(bankCard.getBankName());
        control.last_no.setText(bankCard.getLastNo());
        control.real_name.setText(bankCard.getRealName());
        //选择的改变状态
        control.check_box.setTag(bankCard);
        control.check_box.setChecked(Boolean.TRUE.equals(isSelected.get(bankCard.getBankCard())));
        control.check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                if(isCheck){
                    control.check_box.setButtonDrawable(R.drawable.checkbox_checked);
                }else{
                    control.check_box.setButtonDrawable(R.drawable.checkbox_uncheck);
                }
                BankCardInfo bankCard = (BankCardInfo) control.check_box.getTag();
                if(bankCard != null){
                    // The map, not the view, holds the checked state, so the state survives when
                    // the row scrolls away and its view is reused.
                    isSelected.put(bankCard.getBankCard(), isCheck);
                }

                setStatus(bankCard);
            }
        });

        return convertView;
    }

    private void initDate() {
        if(mData != null && mData.size() > 0){
            for(BankCardInfo bankCardInfo : mData){
                // Existing keys are left alone so checks made before a refresh are kept. Keys for
                // cards removed from mData are not cleared.
                if(!isSelected.containsKey(bankCardInfo.getBankCard())){
                    isSelected.put(bankCardInfo.getBankCard(), false);
                }
            }
        }
    }

    /**
     * 根据勾选状态刷新删除按钮；没有删除按钮时返回所选银行卡并关闭页面
     */
    public void setStatus(BankCardInfo bankCard) {
        if(mDelete != null){
            for(String key : isSelected.keySet()){
                // Each value is unboxed here, so every value in the map must be non-null,
                // including those in a map passed to setIsSelected. The first checked entry shows
                // the button and returns, the button ends hidden only when every entry is
                // unchecked, and an empty map leaves it as it was.
                if(isSelected.get(key)){
                    mDelete.setEnabled(true);
                    mDelete.setVisibility(View.VISIBLE);
                    return;
                }else{
                    mDelete.setEnabled(false);
                    mDelete.setVisibility(View.GONE);
                }
            }
        }else if(bankCard != null){
            // In picker mode mContext must be an Activity, because it is cast to set the result
            // and finish.
            Activity activity = (Activity) mContext;
            Intent intent = new Intent();
            intent.putExtra("BankCardInfo", bankCard);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }


    public class ViewHolder {
        private RelativeLayout rr_bank_card;
        private ImageView bank_logo;
        private TextView bank_name;
        private TextView last_no;
        private TextView real_name;
        private CheckBox check_box;
    }

    public Map<String, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Map<String, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    public Button getmDelete() {
        return mDelete;
    }

    public void setmDelete(Button mDelete) {
        this.mDelete = mDelete;
    }
}
