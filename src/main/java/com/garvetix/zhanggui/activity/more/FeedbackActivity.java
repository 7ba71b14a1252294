/*
 * Shows the feedback screen with a back button and a submit button: back finishes the activity,
 * and submit only shows a warning tip toast saying the feature is still being built. onCreate runs
 * findView before initView because initView sets this activity as the click listener on the views
 * that findView looks up.
 */
package com.garvetix.zhanggui.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.utils.ToastUtil;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_title_left;
    private TextView tv_title_text;
    private Button feedback_submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        findView();
        initData();
        initView();
    }

    @Override
    protected void findView() {
        btn_title_left = (Button) findViewById(R.id.btn_title_left);
        tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        feedback_submit = (Button) findViewById(R.id.feedback_submit);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        btn_title_left.setBackgroundResource(R.drawable.button_back);
        tv_title_text.setText(R.string.feedback_title);

        btn_title_left.setOnClickListener(this);
        feedback_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_submit:
                // A new ToastUtil is built on each tap, with this activity as its context.
                new ToastUtil(this).showTipsToast(R.drawable.tips_warning, "功能实现中，敬请期待...");
                break;
            case R.id.btn_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
