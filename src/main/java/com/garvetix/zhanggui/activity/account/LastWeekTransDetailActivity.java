/*
 * Shows a list of transaction details passed in as a JSON array string under the intent extra
 * "result". initData reads the string. initView then either reports that there are no records and
 * closes the screen, or parses each array element into a LastWeekTransInfo and hands the list to
 * LastWeekTransListAdapter.
 */
package com.garvetix.zhanggui.activity.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.adapter.LastWeekTransListAdapter;
import com.garvetix.zhanggui.po.LastWeekTransInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LastWeekTransDetailActivity extends BaseActivity implements View.OnClickListener {

    //控件
    private Button btn_title_left;
    private TextView tv_title_text;
    private ListView mListView;

    private LastWeekTransListAdapter mCashierListAdapter;//适配器
    private List<LastWeekTransInfo> mData = new ArrayList<>();
    /**
     * Replaced in initData by the intent extra, which is null when the extra is absent. initView
     * treats null and empty alike.
     */
    private String transDetailJson = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_listview);
        findView();
        initData();
        initView();
    }

    @Override
    protected void findView() {
        btn_title_left = (Button) findViewById(R.id.btn_title_left);
        tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        mListView = (ListView) findViewById(R.id.lv_data);
    }

    @Override
    protected void initData() {
        transDetailJson = getIntent().getStringExtra("result");
    }

    @Override
    protected void initView() {
        btn_title_left.setBackgroundResource(R.drawable.button_back);
        tv_title_text.setText("交易明细");

        // With no data the list is hidden, and dismissing the dialog finishes the activity. The
        // back-button listener is set only in the other branch.
        if (TextUtils.isEmpty(transDetailJson)) {
            mListView.setVisibility(View.GONE);
            AlertDialogUtil dialog = new AlertDialogUtil(this, R.drawable.tips_warning, "暂无交易记录", "");
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        } else {
            JSONArray transArray;
            try {
                transArray = new JSONArray(transDetailJson);
                // optString yields an empty string for a missing key, so a partial object still
                // adds a row. revFlag feeds transStatus and tranState feeds transState.
                for (int i = 0; i < transArray.length(); i++) {
                    LastWeekTransInfo info = new LastWeekTransInfo();
                    info.setCardNo(transArray.getJSONObject(i).optString("cardNo"));
                    info.setReferenceNumber(transArray.getJSONObject(i).optString("referenceNum"));
                    info.setTransAmount(transArray.getJSONObject(i).optString("tranAmt"));
                    info.setTransState(transArray.getJSONObject(i).optString("tranState"));
                    info.setTransStatus(transArray.getJSONObject(i).optString("revFlag"));
                    info.setTransTime(transArray.getJSONObject(i).optString("tranTime"));
                    mData.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCashierListAdapter = new LastWeekTransListAdapter(this, mData);
            mListView.setAdapter(mCashierListAdapter);
            mCashierListAdapter.notifyDataSetChanged();
            btn_title_left.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
        }
    }
}
