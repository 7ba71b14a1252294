/*
 * Lets the user change the password by giving the old one and the new one twice. onClick checks
 * the form on the main thread. A worker thread then sends the fields, with the inherited mobile
 * value, to AccountData.updatepwd and stores the result in accountInfo. Message 0 on mStartHandler
 * closes the loading mask and shows a success or failure dialog.
 */
package com.garvetix.zhanggui.activity.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.AccountData;
import com.garvetix.zhanggui.po.AccountInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.ToastUtil;

/**
 * 更新密码
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_title_left, btn_commit;
    private TextView tv_title_text;
    private EditText et_old_pwd, et_new_pwd, et_confirm_pwd;

    /**
     * Written by the worker thread before message 0 is sent. The handler reads its status and msg
     * only after that message arrives.
     */
    private AccountInfo accountInfo = new AccountInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // The handler runs on the main looper so the dialog work stays on the UI thread. It is set
        // before initView attaches the listeners, so a result message always has a receiver.
        mStartHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        closeLoadingMask();
                        // Status "0" means success, and dismissing that dialog finishes the
                        // activity. Any other status shows the returned message and leaves the
                        // form open for another try.
                        if ("0".equals(accountInfo.getStatus())) {
                            AlertDialogUtil dialog = new AlertDialogUtil(ModifyPasswordActivity.this, R.drawable.tips_smile, "更新成功", "");
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog.show();
                        } else {
                            AlertDialogUtil dialog = new AlertDialogUtil(ModifyPasswordActivity.this, R.drawable.tips_warning, accountInfo.getMsg(), "");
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
        findView();
        initData();
        initView();
    }

    @Override
    protected void findView() {
        btn_title_left = (Button) findViewById(R.id.btn_title_left);
        tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        et_old_pwd = (EditText) findViewById(R.id.et_old_password);
        et_new_pwd = (EditText) findViewById(R.id.et_new_password);
        et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_password);
        btn_commit = (Button) findViewById(R.id.btn_commit);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        btn_title_left.setBackgroundResource(R.drawable.button_back);
        tv_title_text.setText(R.string.modify_password_title);

        btn_title_left.setOnClickListener(this);
        // The password fields get this listener too, but onClick has no case for their ids, so
        // clicking them does nothing there.
        et_old_pwd.setOnClickListener(this);
        et_new_pwd.setOnClickListener(this);
        et_confirm_pwd.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in order and the first failure shows a toast and returns. The old
            // password only has to be non-empty, the new one needs at least 6 characters, and the
            // confirm field must match it exactly; for example, 123456 against 123457 is rejected.
            case R.id.btn_commit:
                if (et_old_pwd.getText().toString().length() == 0) {
                    new ToastUtil(this).showShortToast("请输入原密码");
                    return;
                }
                if (et_new_pwd.getText().toString().length() == 0) {
                    new ToastUtil(this).showShortToast("请输入新密码");
                    return;
                }
                if (et_new_pwd.getText().toString().length() < 6) {
                    new ToastUtil(this).showShortToast("密码长度不能小于6位");
                    return;
                }
                if (et_confirm_pwd.getText().toString().length() == 0) {
                    new ToastUtil(this).showShortToast("请输入确认密码");
                    return;
                }
                if (!et_new_pwd.getText().toString().equals(et_confirm_pwd.getText().toString())) {
                    new ToastUtil(this).showShortToast("两次输入的密码不一致");
                    return;
                }
                // The mask stays up until case 0 closes it after updatepwd returns.
                addLoadingMask();
                new Thread() {
                    @Override
                    public void run() {
                        // Uses the inherited mobile value rather than a field on this screen, and
                        // sends the confirm password alongside the new one.
                        jsonData.put("mobile", mobile);
                        jsonData.put("password", et_old_pwd.getText().toString());
                        jsonData.put("newpassword", et_new_pwd.getText().toString());
                        jsonData.put("qrynewpassword", et_confirm_pwd.getText().toString());
                        accountInfo = AccountData.updatepwd(jsonData);
                        mStartHandler.sendEmptyMessage(0);
                    }
                }.start();
                break;
            case R.id.btn_title_left:
                finish();
                break;
        }
    }
}
