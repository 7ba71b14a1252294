/*
 * Shows the about screen: a back button, the app version filled into a text template, and a
 * contact row that opens a dialog listing phone numbers and calls the one chosen. onCreate sets
 * the layout and then runs findView, initData and initView in that order. The views must be looked
 * up before initView styles them and makes this activity their click listener.
 */
package com.garvetix.zhanggui.activity.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.config.Constant;

import java.text.MessageFormat;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_title_left;
    private TextView tv_title_text;
    private TextView tv_version;
    private RelativeLayout about_phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        findView();
        initData();
        initView();
    }

    @Override
    protected void findView() {
        btn_title_left = (Button) findViewById(R.id.btn_title_left);
        tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        tv_version = (TextView) findViewById(R.id.tv_version);
        about_phone = (RelativeLayout) findViewById(R.id.about_phone);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        btn_title_left.setBackgroundResource(R.drawable.button_back);
        tv_title_text.setText(R.string.about_title);

        // MessageFormat puts Constant.VERSION_NAME in place of argument {0} in the
        // about_version_info pattern. MessageFormat treats single quotes in a pattern as escapes,
        // so a literal quote in that resource has to be doubled.
        tv_version.setText(MessageFormat.format(getResources().getString(R.string.about_version_info), Constant.VERSION_NAME));

        btn_title_left.setOnClickListener(this);
        about_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.about_phone:
               // The array is final so the anonymous listener can read it. Its index matches the
               // which position the dialog reports, so adding a number here adds a choice without
               // changing the listener.
               final String phone[] = {getResources().getString(R.string.about_phone_4000)};
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("请选择联系电话");
                dialog.setItems(phone, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String number = phone[which];
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which Android allows only when the CALL_PHONE permission has been
                        // granted.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                        startActivity(intent);
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }
}
