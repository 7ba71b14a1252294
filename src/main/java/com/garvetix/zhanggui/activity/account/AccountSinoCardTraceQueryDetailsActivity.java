/*
 * Lists the trade entries passed in the intent under "info" through SinoCardTradeDetailsAdapter,
 * and titles the screen with the last four digits of the first entry's card number. Tapping a row
 * opens a dialog showing that entry's type, amounts, deduction, creation time and order number.
 * The calling screen starts this activity only with a non-empty list whose first entry has a card
 * number, which initView relies on.
 */
package com.garvetix.zhanggui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.adapter.SinoCardTradeDetailsAdapter;
import com.garvetix.zhanggui.po.SinocardInfo;

import java.util.ArrayList;

public class AccountSinoCardTraceQueryDetailsActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_title_left;
    private TextView tv_title_text;
    private ArrayList<SinocardInfo> sinocardInfos = null;
    private SinoCardTradeDetailsAdapter sinoCardTradeDetailsAdapter;
    private ListView listSinoInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sinocard_tracequery_details);
        //ui绑定
        this.findView();
        //数据初始化
        this.initData();
        //view数据设置
        this.initView();
    }

    @Override
    protected void findView() {
        btn_title_left = (Button) findViewById(R.id.btn_title_left);
        tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        listSinoInfo = (ListView) findViewById(R.id.list_trade_query_detail);
    }

    @Override
    protected void initData() {
        // The calling screen stores the whole result list under this key.
        sinocardInfos = (ArrayList<SinocardInfo>) getIntent().getSerializableExtra("info");

    }

    @Override
    protected void initView() {
        btn_title_left.setOnClickListener(this);
        btn_title_left.setBackgroundResource(R.drawable.button_back);
        int len = sinocardInfos.get(0).getBankCard().length();
        // substring(len - 4, len) keeps the last four characters; a card number ending in "6789"
        // gives the title suffix "6789".
        String title = sinocardInfos.get(0).getBankCard().substring(len - 4, len);
        tv_title_text.setText("尾号" + title);
        // The adapter gets the same list object that the click handler indexes, so a row position
        // maps straight to an entry.
        sinoCardTradeDetailsAdapter = new SinoCardTradeDetailsAdapter(this, sinocardInfos, "");
        listSinoInfo.setAdapter(sinoCardTradeDetailsAdapter);
        sinoCardTradeDetailsAdapter.notifyDataSetChanged();
        listSinoInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Adapter positions follow the list order, so position picks the tapped entry.
                SinocardInfo info = sinocardInfos.get(position);
                String time = info.getTime();
                // The shown creation time is cut at the first "."; a time of "12:30:45.0" is
                // displayed as "12:30:45".
                int index = time.indexOf(".");
                info.getCurrcnyamount().indexOf("-");
                AlertDialog.Builder builder = new AlertDialog.Builder(AccountSinoCardTraceQueryDetailsActivity.this);
                builder.setTitle("交易详情");
                // Each field goes on its own line with a label, and the amounts get unit suffixes
                // appended.
                builder.setMessage("交易类型："+info.getTransType()+"\n新币交易金额："+info.getCurramount()+"新币\n人民币交易金额："+info.getCurrcnyamount()+"元\n实际扣账余额："+info.getTamount()+"\n实际扣账币种："+info.getTcurrency()+"\n创建时间："+time.substring(0, index)+"\n交易号："+info.getOrderno());
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // The positive button only dismisses the dialog; the list and its data stay
                // unchanged.
                builder.create().show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_title_left) {
            this.finish();//结束当前Activity
        }

    }
}
