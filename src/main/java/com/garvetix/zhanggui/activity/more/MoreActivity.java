/*
 * Serves as the More menu, where onClick routes each of four rows by view id. Three rows open the
 * help, feedback and about screens through the inherited openActivity. The update row only shows a
 * short toast saying the app is already the latest version and makes no check. onCreate runs
 * findView before initView so the rows exist before listeners are set on them.
 */
package com.garvetix.zhanggui.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.utils.ToastUtil;

public class MoreActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_title_text;
    /**
     * Each RelativeLayout acts as one whole clickable row, and all four share this activity's
     * onClick.
     */
    private RelativeLayout mHelp,mFeedback,mAbout,mUpdate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        findView();
        initData();
        initView();
    }

    @Override
    protected void findView() {
        tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        mHelp = (RelativeLayout) findViewById(R.id.more_help);
        mFeedback = (RelativeLayout) findViewById(R.id.more_feedback);
        mAbout = (RelativeLayout) findViewById(R.id.more_about);
        mUpdate = (RelativeLayout) findViewById(R.id.more_update);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_title_text.setText(R.string.more_title);

        mHelp.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so a new row needs both a listener in initView and a case here.
        switch (v.getId()) {
            case R.id.more_help:
                openActivity(HelpActivity.class);
                break;
            case R.id.more_feedback:
                openActivity(FeedbackActivity.class);
                break;
            case R.id.more_about:
                openActivity(AboutActivity.class);
                break;
            case R.id.more_update:
                new ToastUtil(this).showShortToast("您当前已经是最新版本了");
                break;
            default:
                break;
        }
    }
}
