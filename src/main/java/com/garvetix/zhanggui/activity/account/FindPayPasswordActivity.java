/*
 * Lets the user reset the pay password for the account's mobile number using an SMS code. Clicks
 * go through onClick, which validates the form and then either runs a network call on a new thread
 * or sends a message straight to mStartHandler. The handler is built on the main looper in
 * onCreate and does all UI work for the results. Message 0 starts the resend countdown, 1 shows
 * the reset result held in accountInfo, and 2 and 3 open a numeric keypad dialog for the new and
 * confirm fields. The worker thread writes accountInfo before sending message 1, and the handler
 * reads it only after that message arrives.
 */
package com.garvetix.zhanggui.activity.account;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.garvetix.zhanggui.utils.KeyBoardDialog;
import com.garvetix.zhanggui.utils.ToastUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 重置支付密码
 */
public class FindPayPasswordActivity extends BaseActivity implements View.OnClickListener {

    // 控件
    private Button btn_title_left, btn_get_validate_code, btn_commit;
    private TextView tv_title_text;
    private EditText et_mobile, et_validate_code;
    private TextView tv_new_pwd, tv_confirm_pwd;

    /**
     * Read only by the validation-code click. While it is false, which is its starting value, each
     * click requests a code.
     */
    private boolean isValidate = false;

    /**
     * Holds the last reset result. It starts empty and is replaced by the worker thread before
     * message 1 is sent, so the handler reads the new status and msg.
     */
    private AccountInfo accountInfo = new AccountInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pay_password);
        // The handler is built before findView and initView attach the click listeners, so it
        // exists before any click can send it a message.
        mStartHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        closeLoadingMask();
                        mStartHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                btn_get_validate_code.setEnabled(false);
                                // 62000 ms with 1000 ms ticks gives about a minute of countdown,
                                // during which the button stays disabled.
                                new CountDownTimer(62000, 1000) {

                                    @Override
                                    public void onFinish() {
                                        btn_get_validate_code.setEnabled(true);
                                        btn_get_validate_code.setText(R.string.find_password_get_validate_code);
                                    }

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Worked example: the first tick at about 61999 ms left
                                        // gives 61999/1000 = 61, minus 1 = 60, so the button shows
                                        // 60 秒. Once fewer than 2000 ms remain, second is 0 and
                                        // the text is left as is; onFinish then re-enables the
                                        // button and restores its label.
                                        int second = (int) ((int) (millisUntilFinished / 1000) - 1);
                                        if (second > 0) {
                                            btn_get_validate_code.setText(second + " 秒");
                                        }
                                    }
                                }.start();
                            }
                        });
                        break;
                    case 1:
                        closeLoadingMask();
                        // Status "0" counts as success. Any other status shows the message from
                        // getMsg with a warning icon. In both cases the activity stays open after
                        // the dialog closes.
                        if ("0".equals(accountInfo.getStatus())) {
                            AlertDialogUtil dialog = new AlertDialogUtil(FindPayPasswordActivity.this, R.drawable.tips_smile, "操作成功", "");
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            AlertDialogUtil dialog = new AlertDialogUtil(FindPayPasswordActivity.this, R.drawable.tips_warning, accountInfo.getMsg(), "");
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                        break;
                    case 2:
                        closeLoadingMask();
                        // The keypad dialog starts from the field's current text. The override
                        // closes the dialog, takes the entered digits from super.doGetNumber, and
                        // writes them back only if they are non-empty, so entering nothing keeps
                        // the old value.
                        KeyBoardDialog keyBoardDialog = new KeyBoardDialog(FindPayPasswordActivity.this, tv_new_pwd.getText().toString()) {
                            @Override
                            public String doGetNumber() {
                                dismiss();
                                String pwd = super.doGetNumber();
                                if (pwd != null && StringUtils.isNotEmpty(pwd)) {
                                    tv_new_pwd.setText(pwd);
                                }
                                return pwd;
                            }
                        };
                        keyBoardDialog.show();
                        break;
                    case 3:
                        closeLoadingMask();
                        // Same keypad flow as case 2, but the result is written to the confirm
                        // field.
                        KeyBoardDialog keyBoardDialog2 = new KeyBoardDialog(FindPayPasswordActivity.this, tv_confirm_pwd.getText().toString()) {
                            @Override
                            public String doGetNumber() {
                                dismiss();
                                String pwd = super.doGetNumber();
                                if (pwd != null && StringUtils.isNotEmpty(pwd)) {
                                    tv_confirm_pwd.setText(pwd);
                                }
                                return pwd;
                            }
                        };
                        keyBoardDialog2.show();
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
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        tv_new_pwd = (TextView) findViewById(R.id.tv_new_password);
        tv_confirm_pwd = (TextView) findViewById(R.id.tv_confirm_password);
        et_validate_code = (EditText) findViewById(R.id.et_validate_code);
        btn_get_validate_code = (Button) findViewById(R.id.btn_get_validate_code);
        btn_commit = (Button) findViewById(R.id.btn_commit);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        btn_title_left.setBackgroundResource(R.drawable.button_back);
        tv_title_text.setText(R.string.find_pay_password_title);
        // The mobile field is filled from the inherited mobile value and locked, so the number
        // checks in onClick fail only when that value is empty or short.
        et_mobile.setText(mobile);
        et_mobile.setEnabled(false);

        btn_title_left.setOnClickListener(this);
        tv_new_pwd.setOnClickListener(this);
        tv_confirm_pwd.setOnClickListener(this);
        btn_get_validate_code.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }

    /**
     * Dispatches on the clicked view's id. Each validation failure shows a toast and returns
     * before any mask or thread is started.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit: {
                if (et_mobile.getText().toString().length() == 0) {
                    new ToastUtil(this).showShortToast("请输入手机号码");
                    return;
                }
                // Only lengths below 11 are rejected; a longer number passes this check.
                if (et_mobile.getText().toString().length() < 11) {
                    new ToastUtil(this).showShortToast("手机号应为11位");
                    return;
                }
                if (tv_new_pwd.getText().toString().length() == 0) {
                    new ToastUtil(this).showShortToast("请输入新密码");
                    return;
                }
                if (tv_new_pwd.getText().toString().length() < 6) {
                    new ToastUtil(this).showShortToast("密码长度不能小于6位");
                    return;
                }
                if (tv_new_pwd.getText().toString().contains(".")) {
                    new ToastUtil(this).showShortToast("密码不能包含小数点");
                    return;
                }
                // The confirm field gets no length or dot check of its own. It must equal the new
                // password in the next check, which carries those rules over to it.
                if (tv_confirm_pwd.getText().toString().length() == 0) {
                    new ToastUtil(this).showShortToast("请输入确认密码");
                    return;
                }
                if (!tv_new_pwd.getText().toString().equals(tv_confirm_pwd.getText().toString())) {
                    new ToastUtil(this).showShortToast("两次输入的密码不一致");
                    return;
                }
                if (et_validate_code.getText().toString().length() == 0) {
                    // The toast text reuses the field's hint, so changing the hint in the layout
                    // changes this message.
                    new ToastUtil(this).showShortToast("请输入" + et_validate_code.getHint().toString());
                    return;
                }
                // The mask stays up until the handler's case 1 closes it after the reset call
                // returns.
                addLoadingMask();
                new Thread() {
                    @Override
                    public void run() {
                        // Four entries go into the inherited jsonData map: the mobile, the SMS
                        // code and the new password twice. AccountData.resetpaypassword builds the
                        // result that case 1 reads.
                        jsonData.put("mobile", et_mobile.getText().toString());
                        jsonData.put("smscode", et_validate_code.getText().toString());
                        jsonData.put("newpaypassword", tv_new_pwd.getText().toString());
                        jsonData.put("qrynewpaypassword", tv_confirm_pwd.getText().toString());
                        accountInfo = AccountData.resetpaypassword(jsonData);
                        mStartHandler.sendEmptyMessage(1);
                    }
                }.start();
                break;
            }
            case R.id.btn_get_validate_code:
                // No request is made while isValidate is true. The button is also disabled during
                // the countdown, which blocks repeat requests.
                if (!isValidate) {
                    if (et_mobile.getText().toString().length() == 0) {
                        new ToastUtil(this).showShortToast("请输入手机号码");
                        return;
                    }
                    addLoadingMask();
                    new Thread() {
                        @Override
                        public void run() {
                            // Sends the mobile with flag "2" to AccountData.smscode. Its return
                            // value is not used, and message 0 follows once the call returns,
                            // closing the mask and starting the countdown.
                            jsonData.put("mobile", et_mobile.getText().toString());
                            jsonData.put("flag", "2");
                            // 获取验证码
                            AccountData.smscode(jsonData);
                            // 倒计时
                            mStartHandler.sendEmptyMessage(0);
                        }
                    }.start();
                }
                break;
            case R.id.tv_new_password: {
                // The mask is shown here and closed by case 2 on the main thread just before the
                // keypad opens.
                addLoadingMask();
                mStartHandler.sendEmptyMessage(2);
                break;
            }
            case R.id.tv_confirm_password: {
                addLoadingMask();
                mStartHandler.sendEmptyMessage(3);
                break;
            }
            // The back button closes the screen without sending anything.
            case R.id.btn_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
