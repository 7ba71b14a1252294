/*
 * Lets the user pick a start and end date for the card passed in the intent under "info", checks
 * the range, and runs a trade query on a worker thread. The two date pickers and the query check
 * share startTime and endTime as local-midnight milliseconds. The worker thread stores its result
 * in sinocardInfos and then sends message 0. A main-thread handler then either opens the details
 * screen with the whole list or shows a warning dialog. findView, initData and initView must run
 * in that order, since initView uses both the views and cardInfo.
 */
package com.garvetix.zhanggui.activity.account;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.SinoCardData;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.po.SinocardInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class AccountSinoCardTraceQueryActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_title_left;
    private Button btn_query;
    private TextView tv_title_text;
    private BankCardInfo cardInfo;
    private TextView sinocardText;
    private TextView startDateText;
    private TextView endDataText;
    /**
     * Holds the latest query result; the worker thread writes it, and the handler reads it only
     * after message 0 arrives.
     */
    private ArrayList<SinocardInfo> sinocardInfos = null;
    /**
     * Midnight in local time of the chosen start day, in epoch milliseconds; endTime holds the
     * same for the end day.
     */
    private long startTime;
    private long endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sinocard_tracequery);
        //界面开启前的初始化工作，setContentView之后，view绑定之前
        mStartHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 0 is the only one sent, right after the worker thread has stored its
                    // result.
                    case 0:
                        closeLoadingMask();
                        Log.d("accountSinocard", "update");
                        Log.d("accountSinocard ", "" + sinocardInfos.size());
                        if (sinocardInfos.size() > 0) {
                            Log.d("accountSinocard", "" + sinocardInfos.get(0).getBankCard());
                        }
                        // The result counts as usable only if its first entry carries a non-empty
                        // card number; an empty list, or a first entry with a blank card number,
                        // falls through to the no-records dialog.
                        if (sinocardInfos.size() > 0 && StringUtils.isNotEmpty(sinocardInfos.get(0).getBankCard())) {
                            // The status of the first entry decides the case for the whole list:
                            // "0" opens the details screen, and any other value shows that entry's
                            // message.
                            if ("0".equals(sinocardInfos.get(0).getStatus())) {

                                Bundle bundle = new Bundle();
                                // The details activity reads the whole list back from the same
                                // "info" key.
                                bundle.putSerializable("info", sinocardInfos);
                                openActivity(AccountSinoCardTraceQueryDetailsActivity.class, bundle);
                            } else {
                                // The server-supplied message of the first entry becomes the
                                // dialog text when its status is not "0".
                                AlertDialogUtil dialog = new AlertDialogUtil(AccountSinoCardTraceQueryActivity.this, R.drawable.tips_warning, sinocardInfos.get(0).getMsg(), "");
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }

                                });
                                dialog.show();
                            }
                        } else {
                            // Shown when the query came back empty or the first entry has no card
                            // number.
                            AlertDialogUtil dialog = new AlertDialogUtil(AccountSinoCardTraceQueryActivity.this, R.drawable.tips_warning, "无交易记录", "");
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                }

                            });
                            dialog.show();
                        }
                        break;
                }
            }
        };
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
        sinocardText = (TextView) findViewById(R.id.text_sinocard_number);
        startDateText = (TextView) findViewById(R.id.text_start_date);
        endDataText = (TextView) findViewById(R.id.text_end_date);
        btn_query = (Button) findViewById(R.id.btn_query);

        startDateText.setOnClickListener(this);
        endDataText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        cardInfo = (BankCardInfo) getIntent().getSerializableExtra("info");
    }

    @Override
    protected void initView() {
        btn_title_left.setOnClickListener(this);
        btn_title_left.setBackgroundResource(R.drawable.button_back);
        btn_query.setOnClickListener(this);
        sinocardText.setText(cardInfo.getBankCard());
        // Formatting now as yyyy-MM-dd and parsing it back drops the time of day, so both bounds
        // start at today's local midnight, the same form the date pickers produce.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        Date date;
        try {
            date = formatter.parse(str);
            startTime = endTime = date.getTime();
            Log.d("", "org:" + startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both labels show today's date, so a query with no picks covers a single day.
        startDateText.setText(str);
        endDataText.setText(str);
        tv_title_text.setText("交易查询");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_title_left) {
            this.finish();//结束当前Activity
        }
        if (v.getId() == R.id.btn_query) {
            // Both bounds are local midnights, so the difference divides into whole days; the same
            // day gives 0, and an end 29 days after the start gives 29.
            int days = (int) ((endTime - startTime) / (24 * 3600 * 1000));
            Log.d("", "start days =" + days);
            if (days < 0) {
                new ToastUtil(this).showShortToast("起始时间不能大于结束时间");
                return;
            }
            // The limit is on the difference in days. Start and end both count, so 29 allows a
            // range of 30 calendar days, and 30 is rejected.
            if (days > 29) {
                new ToastUtil(this).showShortToast("查询时间不能超过30天");
                return;
            }
            addLoadingMask();
            // The query runs off the UI thread while the loading mask blocks input; the handler
            // closes the mask when message 0 arrives.
            new Thread() {
                @Override
                public void run() {
                    // The request sends the card number and the two label texts in yyyy-MM-dd
                    // form, not the millisecond values.
                    jsonData.put("sinoCard", cardInfo.getBankCard());
                    jsonData.put("starttime", startDateText.getText().toString());
                    jsonData.put("endtime", endDataText.getText().toString());
                    sinocardInfos = SinoCardData.sinoCardSerch(jsonData);
                    // Message 0 is sent only after sinocardInfos is assigned, so the handler sees
                    // this query's result.
                    mStartHandler.sendEmptyMessage(0);
                }
            }.start();
        }
        if (v.getId() == R.id.text_start_date) {
            Calendar calendar = Calendar.getInstance();
            // The picker opens on the current start day rather than on today.
            calendar.setTimeInMillis(startTime);
            int mYear = calendar.get(Calendar.YEAR);
            int mMonth = calendar.get(Calendar.MONTH);
            int mDay = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(AccountSinoCardTraceQueryActivity.this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            // DatePicker months start at 0, so the increment makes them 1-based,
                            // and %02d pads the result; monthOfYear 2 becomes "03".
                            String mouth = String.format("%02d", ++monthOfYear);
                            String day = String.format("%02d", dayOfMonth);
                            String date = year + "-" + mouth + "-" + day;
                            startDateText.setText(date);
                            Date d1;
                            try {
                                d1 = formatter.parse(date);
                                // Parsing the built string gives local midnight of the picked day,
                                // which keeps the day-difference check in whole days.
                                startTime = d1.getTime();
                                Log.d("", "start:" + startTime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, mYear, mMonth, mDay);
            dialog.show();
        }
        if (v.getId() == R.id.text_end_date) {
            Calendar calendar = Calendar.getInstance();
            // The picker opens on the current end day.
            calendar.setTimeInMillis(endTime);
            int mYear = calendar.get(Calendar.YEAR);
            int mMonth = calendar.get(Calendar.MONTH);
            int mDay = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(AccountSinoCardTraceQueryActivity.this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            SimpleDateFormat formatter = new SimpleDateFormat(
                                    "yyyy-MM-dd");
                            String mouth = String.format("%02d", ++monthOfYear);
                            String day = String.format("%02d", dayOfMonth);
                            String date = year + "-" + mouth + "-" + day;
                            endDataText.setText(date);
                            Date d1;
                            try {
                                d1 = formatter.parse(date);
                                // Like the start picker, this stores local midnight of the picked
                                // end day.
                                endTime = d1.getTime();
                                Log.d("", "end:" + endTime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, mYear, mMonth, mDay);
            dialog.show();
        }
    }
}
