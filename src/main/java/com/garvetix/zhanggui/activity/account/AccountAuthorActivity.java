/*
 * Collects identity details for an account, either a personal set (real name, ID number, a
 * relative's name and phone, a head photo and both sides of the ID card) or a company set, checks
 * them on commit, and posts them from a background thread. Each worker thread stores its response
 * in a field (accountInfo or unionPayInfo) and then sends a message number to a main-looper
 * Handler, which updates the UI and decides the next step. The chain runs 0 (authorization answer)
 * to 1 (profile update answer). When the "zizhu" extra is set, it goes on to 3 (check answer) and
 * then 4 (register answer). Photos arrive through onActivityResult, and the shared type field (0
 * head, 1 front, 2 back) tells which image slot a result fills. Head photos pass through a crop
 * screen before they are stored.
 */
package com.garvetix.zhanggui.activity.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.activity.CropImageActivity;
import com.garvetix.zhanggui.activity.MenuActivity;
import com.garvetix.zhanggui.activity.ProtocolActivity;
import com.garvetix.zhanggui.activity.appcenter.UnionQuickOpenActivity;
import com.garvetix.zhanggui.activity.login.LoginActivity;
import com.garvetix.zhanggui.config.Constant;
import com.garvetix.zhanggui.data.AccountData;
import com.garvetix.zhanggui.data.UnionQrPayData;
import com.garvetix.zhanggui.po.AccountInfo;
import com.garvetix.zhanggui.po.UnionPayInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.BitmapUtil;
import com.garvetix.zhanggui.utils.ChooseDialog;
import com.garvetix.zhanggui.utils.CustomerDialog;
import com.garvetix.zhanggui.utils.MD5Util;
import com.garvetix.zhanggui.utils.SharedPreferencesHelper;
import com.garvetix.zhanggui.utils.StringUtil;
import com.garvetix.zhanggui.utils.ToastUtil;
import com.garvetix.zhanggui.utils.ValidateUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Registers itself as the click listener for every tappable view in initView, so onClick
 * dispatches on view id instead of using one listener per view.
 */
public class AccountAuthorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 定义按钮view
     */
    private Button btn_title_left;
    private TextView tv_title_text;
    private LinearLayout ll_user;
    private LinearLayout ll_company;//公司类型布局
    private ImageView img_head;
    private ImageView img_imgfront;
    private ImageView img_imgback;
    private TextView tv_mobile;
    private TextView tv_userType;
    private EditText et_realName; //真实姓名
    private EditText et_identity; //身份证号
    private EditText et_immediateName; //直系亲属名字
    private EditText et_immediatePhone; //直系亲属号码
    private EditText et_bankcard;

    private EditText et_companyName; //公司名称
    private EditText et_companyCode; //组织机构代码证号
    private EditText et_companyAddress;//公司地址
    private EditText et_companyEmail;//公司邮箱
    private EditText et_agentName;   //法人姓名
    private EditText et_agentIdentity;//法人身份证号
    private EditText et_contactName; //公司联系人姓名
    private EditText et_contactTel; //公司联系人电话

    private Button btn_userType;
    private Button btn_agree;
    private Button btn_protocol;
    private TextView tv_agree;
    private Button btn_commit;

    /**
     * Starts true, so the agreement check on commit passes unless the user toggles it off with
     * btn_agree or tv_agree.
     */
    private boolean isAgree = true; //判断是否同意
    /**
     * Image slot the next camera or gallery result belongs to: 0 head, 1 ID front, 2 ID back. It
     * is set just before takePhoto and read back in onActivityResult, so it must not change while
     * the camera is open.
     */
    private int type = 0;
    /**
     * Name of the file the camera was told to write. takePhoto sets it and the CHOOSE_PHONE result
     * rebuilds the same path from it, so both sides must use the same directory.
     */
    private String fileName = "";
    /**
     * Starts as an empty object rather than null, so the status check in message 0 still has
     * something to read if the commit request throws before assigning it.
     */
    private AccountInfo accountInfo = new AccountInfo();

    /**
     * These three flags mean "photo still missing". Each turns false only when its bitmap is
     * stored in onActivityResult, and commit refuses to proceed while any of them is true.
     */
    private boolean isHead = true;
    private boolean isFront = true;
    private boolean isBack = true;
    /**
     * Decoded images held until commit, when each is compressed and Base64-encoded into the
     * request; they stay null until their photo arrives.
     */
    private Bitmap imghead;
    private Bitmap imgfront;
    private Bitmap imgback;

    /**
     * Index 0 shows the personal layout and index 1 the company layout in the type picker dialogs.
     */
    private static final String[] typeArr = {"个人用户", "企业用户"};
    /**
     * Request codes that tell onActivityResult which flow returned: gallery pick, camera capture,
     * or crop finished.
     */
    private static final int CHOOSE_PHOTO = 5;
    private static final int CHOOSE_PHONE = 6;
    private static final int MODIFY_FINISH = 7;

    /**
     * Intent extras that pick the path after a successful upload: a non-empty zizhu leads to the
     * check and register chain, a non-empty saoma opens the quick-open screen, and with neither a
     * success dialog closes the screen.
     */
    private String saoma;
    private String phone;
    private String zizhu;
    private String open;

    /**
     * Holds the latest check or register response. It is written on a worker thread before the
     * matching message is sent, and the Handler reads it on the main thread.
     */
    private UnionPayInfo unionPayInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);
        // Only zizhu and saoma are read again in the code shown; the other extras are just stored.
        open = getIntent().getStringExtra("open");
        phone = getIntent().getStringExtra("mobile");
        zizhu = getIntent().getStringExtra("zizhu");
        saoma = getIntent().getStringExtra("saoma");

        // Bound to the main looper so that every dialog and view change runs on the UI thread.
        // Worker threads pass only a message number, and the result travels through fields set
        // before the send.
        mStartHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Reply to the authorization upload. A status of "0" triggers a second request
                    // carrying the bank card number; any other status shows the server message and
                    // leaves the screen open for retry.
                    case 0:
                        if ("0".equals(accountInfo.getStatus())) {
                            // The network call runs off the main thread, and control comes back
                            // through message 1.
                            new Thread() {
                                @Override
                                public void run() {

                                    // Adds to the same jsonData map the authorization request
                                    // filled, so keys written at commit time that are not
                                    // overwritten here, such as name or idcard, travel along with
                                    // this update.
                                    jsonData.put("bankCardNo", et_bankcard.getText().toString().trim());
                                    jsonData.put("nickname", "");
                                    jsonData.put("userMerNo", "");
                                    jsonData.put("userTermNo", "");
                                    jsonData.put("mobile", mobile);
                                    jsonData.put("company", "");
                                    jsonData.put("job", "");
                                    jsonData.put("school", "");
                                    jsonData.put("sex", "1");
                                    jsonData.put("area", "");
                                    jsonData.put("address", "");
                                    jsonData.put("memo", "");
                                    jsonData.put("flag", "1");

                                    // Replaces accountInfo, so message 1 checks this update's
                                    // status and not the authorization status.
                                    accountInfo = AccountData.updateAccountData(jsonData);

                                    // Sent whether or not the update succeeded; message 1 checks
                                    // the status itself.
                                    mStartHandler.sendEmptyMessage(1);
                                }
                            }.start();
                        } else {
                            // Removes the loading mask added at commit before the error dialog
                            // appears, so the form can be used again.
                            closeLoadingMask();
                            AlertDialogUtil dialog = new AlertDialogUtil(AccountAuthorActivity.this, R.drawable.tips_warning, accountInfo.getMsg(), "");
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                        break;
                    // Reply to the profile update. On status "0" the branch is chosen from the
                    // intent extras, with zizhu taking priority over saoma.
                    case 1:
                        if ("0".equals(accountInfo.getStatus())) {
                            // The loading mask stays up here, because the check request is still
                            // running and messages 3 and 4 close it.
                            if (!StringUtil.isEmpty(zizhu)) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        requestqrCodeCheck();//自助开通流程
                                    }
                                }.start();
                            } else if (!StringUtil.isEmpty(saoma)) {
                                // Opens the quick-open screen without finishing this one, so back
                                // navigation returns here.
                                closeLoadingMask();
                                Intent intent = new Intent(AccountAuthorActivity.this, UnionQuickOpenActivity.class);
                                startActivity(intent);
                            } else {
                                // With neither extra set, dismissing the success dialog closes the
                                // screen.
                                closeLoadingMask();
                                AlertDialogUtil dialog = new AlertDialogUtil(AccountAuthorActivity.this, R.drawable.tips_smile, "上传成功", "");
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                dialog.show();
                            }

                        } else {
                            // On a failed update the dialog also finishes the activity when
                            // dismissed, unlike the failure branch of message 0.
                            closeLoadingMask();
                            AlertDialogUtil dialog = new AlertDialogUtil(AccountAuthorActivity.this, R.drawable.tips_warning, accountInfo.getMsg(), "");
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                        break;
                    // Reply to the check request. Code "00" means the merchant is already open,
                    // "04" leads to registration, and any other value is shown as an error.
                    case 3://激活码查询
                        closeLoadingMask();
                        // unionPayInfo is never null here, because the check request replaces it
                        // with a fallback object when its call throws.
                        if ("00".equals(unionPayInfo.getResponseCode())) {
                            AlertDialogUtil dialog = new AlertDialogUtil(AccountAuthorActivity.this, R.drawable.tips_warning, "激活码查询成功", "商户已开通！");
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog.show();
                        } else if ("04".equals(unionPayInfo.getResponseCode())) {
                            Log.e("info", unionPayInfo.getResponseCode());
                            // A new mask with its own text is added because the one from commit
                            // was closed at the top of this case; message 4 closes it again.
                            addLoadingMask("自主开店中...");
                            new Thread() {
                                @Override
                                public void run() {
                                    requestRegister();
                                }
                            }.start();
                        } else {
                            // Picks which pair to show. When responseCode is empty, as with the
                            // fallback object built after an exception, status and msg are used,
                            // so that case shows "-1:" followed by the fallback message.
                            String errorCode = "";
                            String errorMsg = "";
                            if (TextUtils.isEmpty(unionPayInfo.getResponseCode())) {
                                errorCode = unionPayInfo.getStatus();
                                errorMsg = unionPayInfo.getMsg();
                            } else {
                                errorCode = unionPayInfo.getResponseCode();
                                errorMsg = unionPayInfo.getResponseComment();
                            }
                            AlertDialogUtil dialog = new AlertDialogUtil(AccountAuthorActivity.this, R.drawable.tips_warning, "激活码查询失败", errorCode + ":" + errorMsg);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }

                        break;
                    // Reply to the registration request. If that request threw, unionPayInfo still
                    // holds the check response with code "04", so the failure branch reports that
                    // code.
                    case 4:
                        closeLoadingMask();
                        if ("00".equals(unionPayInfo.getResponseCode())) {

                            // Both success branches show the same merchant code, terminal code and
                            // mobile, and differ only in where the confirm button leads.
                            if (!StringUtil.isEmpty(zizhu)) {

                                // In the zizhu path, confirming goes to the menu and closes this
                                // screen.
                                final SweetAlertDialog alertDialog = new SweetAlertDialog(AccountAuthorActivity.this);
                                alertDialog.setTitleText("注册成功!")
                                        .setContentText("商户号:" + unionPayInfo.getUnionMerCode() + "\n终端号:" + unionPayInfo.getUnionTermCode() + "\n手机号:" + mobile)
                                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        alertDialog.dismiss();
                                        openActivity(MenuActivity.class);
                                        finish();

                                    }
                                });
                                alertDialog.show();
                            } else if (StringUtil.isEmpty(zizhu)) {
                                // Without zizhu, confirming goes to the login screen in a fresh
                                // task, and the flags clear every activity beneath it.
                                final SweetAlertDialog alertDialog = new SweetAlertDialog(AccountAuthorActivity.this);
                                alertDialog.setTitleText("注册成功!")
                                        .setContentText("商户号:" + unionPayInfo.getUnionMerCode() + "\n终端号:" + unionPayInfo.getUnionTermCode() + "\n手机号:" + mobile)
                                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        alertDialog.dismiss();
                                        Intent intent = new Intent(AccountAuthorActivity.this, LoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                alertDialog.show();

                            }


                        } else {
                            // String.valueOf keeps the log call from receiving a null code, which
                            // would throw when the response has no code.
                            Log.e("info", String.valueOf(unionPayInfo.getResponseCode()));
                            String errorCode = "";
                            String errorMsg = "";
                            if (TextUtils.isEmpty(unionPayInfo.getResponseCode())) {
                                errorCode = unionPayInfo.getStatus();
                                errorMsg = unionPayInfo.getMsg();
                            } else {
                                errorCode = unionPayInfo.getResponseCode();
                                errorMsg = unionPayInfo.getResponseComment();
                            }
                            AlertDialogUtil dialog = new AlertDialogUtil(AccountAuthorActivity.this, R.drawable.tips_warning, "商户开通失败！", errorCode + ":" + errorMsg);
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

        // Order matters: initView uses the views that findView assigns, so swapping the two calls
        // would hit null fields.
        findView();
        initData();
        initView();
    }

    @Override
    protected void findView() {
        btn_title_left = findViewById(R.id.btn_title_left);
        tv_title_text = findViewById(R.id.tv_title_text);
        ll_user = findViewById(R.id.ll_user);
        ll_company = findViewById(R.id.ll_company);
        img_head = findViewById(R.id.img_head);
        img_imgfront = findViewById(R.id.img_imgfront);
        img_imgback = findViewById(R.id.img_imgback);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_userType = findViewById(R.id.tv_user_type);

        et_realName = findViewById(R.id.et_realName);
        et_identity = findViewById(R.id.et_identity);
        et_immediateName = findViewById(R.id.et_immediateName);
        et_immediatePhone = findViewById(R.id.et_immediatePhone);
        et_bankcard = findViewById(R.id.et_bankcard);
        et_companyName = findViewById(R.id.et_company_name);
        et_companyCode = findViewById(R.id.et_company_code);
        et_companyAddress = findViewById(R.id.et_company_address);
        et_companyEmail = findViewById(R.id.et_company_email);
        et_agentName = findViewById(R.id.et_agent_name);
        et_agentIdentity = findViewById(R.id.et_agent_identity);
        et_contactName = findViewById(R.id.et_company_contact_name);
        et_contactTel = findViewById(R.id.et_company_contact_tel);

        btn_userType = findViewById(R.id.btn_user_type);
        btn_agree = findViewById(R.id.btn_agree);
        btn_protocol = findViewById(R.id.btn_protocol);
        tv_agree = findViewById(R.id.tv_agree);
        btn_commit = findViewById(R.id.btn_commit);
    }

    /**
     * Nothing is loaded here. The view state is set entirely in initView, and the form starts
     * empty.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        btn_title_left.setBackgroundResource(R.drawable.button_back);
        tv_title_text.setText(R.string.author_title);
        // Shows the mobile field from the base class, not the "mobile" extra stored in phone.
        tv_mobile.setText("账户：" + mobile);
        // Starts in personal mode to match the visibility set just below; commit reads that
        // visibility to choose which fields to check.
        tv_userType.setText(typeArr[0]);
        ll_user.setVisibility(View.VISIBLE);
        ll_company.setVisibility(View.GONE);

        btn_title_left.setOnClickListener(this);
        btn_userType.setOnClickListener(this);
        img_head.setOnClickListener(this);
        img_imgfront.setOnClickListener(this);
        img_imgback.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        btn_agree.setOnClickListener(this);
        btn_protocol.setOnClickListener(this);
        tv_agree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks the fields in order and stops at the first failure. Each failed check shows a
            // toast and breaks out of the switch, so no request is sent until every check passes.
            case R.id.btn_commit:
                // isShown is true only when the company layout and all its parents are visible, so
                // the mode follows what the type picker last chose.
                if (ll_company.isShown()) {
                    if (et_companyName.getText().toString().length() == 0) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请输入企业名称");
                        break;
                    }
                    if (et_companyCode.getText().toString().length() == 0) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请输入企业组织机构代码");
                        break;
                    }
                    if (et_companyAddress.getText().toString().length() == 0) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请输入企业地址");
                        break;
                    }
                    if (et_companyEmail.getText().toString().length() == 0) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请输入企业邮箱");
                        break;
                    }
                    if (et_agentName.getText().toString().length() == 0) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请输入法人姓名");
                        break;
                    }
                    if (et_agentIdentity.getText().toString().length() == 0) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请输入法人证件号");
                        break;
                    }
                    if (et_contactName.getText().toString().length() == 0) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请输入企业联系人姓名");
                        break;
                    }
                    if (et_contactTel.getText().toString().length() == 0) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请输入企业联系人电话");
                        break;
                    }
                    if (!isAgree) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请先阅读并同意服务协议");
                        break;
                    }
                } else {
                    // Personal checks require a non-empty name that also passes the Chinese-name
                    // check, an ID number, a relative's name and phone, and all three photos.
                    if (et_realName.getText().toString().length() == 0) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请输入真实姓名");
                        break;
                    }
                    if (!ValidateUtil.checkChineseName(et_realName.getText().toString())) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请输入正确的中文姓名");
                        break;
                    }
                    if (et_identity.getText().toString().length() == 0) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请输入身份证号码");
                        break;
                    }
                    if (et_immediateName.getText().toString().length() == 0) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请输入直系亲属名字");
                        break;
                    }
                    if (et_immediatePhone.getText().toString().length() == 0) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请输入直系亲属联系方式");
                        break;
                    }
                    // The photo checks come after the text checks, so a user with empty fields
                    // sees the text prompts first.
                    if (isHead) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请选择头像照片");
                        break;
                    }
                    if (isFront) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请选择身份证正面照片");
                        break;
                    }
                    if (isBack) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请选择身份证反面照片");
                        break;
                    }
                    if (!isAgree) {
                        new ToastUtil(AccountAuthorActivity.this).showShortToast("请先阅读并同意服务协议");
                        break;
                    }
                }
                // The mask stays up until a later message closes it: message 0 on failure, or
                // messages 1, 3 or 4 further along.
                addLoadingMask();
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The payload always takes the personal fields and all three photos.
                            // Whatever the chosen layout, it is sent to the authorization call.
                            jsonData.put("mobile", mobile);
                            jsonData.put("name", et_realName.getText().toString());
                            jsonData.put("idcard", et_identity.getText().toString());
                            jsonData.put("immediateName", et_immediateName.getText().toString());
                            jsonData.put("immediatePhone", et_immediatePhone.getText().toString());
                            // The ID sides go through compressBitmap and the head photo through
                            // compressBp before Base64 encoding, so the two kinds of image are
                            // shrunk in different ways.
                            jsonData.put("imgfront", BitmapUtil.getBitmapToBase64(BitmapUtil.compressBitmap(imgfront)));
                            jsonData.put("imgback", BitmapUtil.getBitmapToBase64(BitmapUtil.compressBitmap(imgback)));
                            jsonData.put("imghead", BitmapUtil.getBitmapToBase64(BitmapUtil.compressBp(imghead)));
                            // Any exception while building or sending is caught and logged.
                            // accountInfo then keeps its previous value, and message 0 decides
                            // from that value's status.
                            accountInfo = AccountData.doAuthorData(jsonData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sent after the try block, so the Handler is reached even when the
                        // request threw.
                        mStartHandler.sendEmptyMessage(0);
                    }
                }.start();
                break;

            // Handles taps on the type label and behaves the same as the btn_user_type case below.
            // Picking item 0 shows the personal layout and item 1 the company layout.
            case R.id.tv_user_type:
                AlertDialog.Builder dialog = new AlertDialog.Builder(AccountAuthorActivity.this);
                dialog.setTitle("请选择");
                dialog.setIcon(android.R.drawable.ic_dialog_info);
                dialog.setItems(typeArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        tv_userType.setText(typeArr[which]);
                        if (which == 0) {
                            ll_user.setVisibility(View.VISIBLE);
                            ll_company.setVisibility(View.GONE);
                        } else {
                            ll_user.setVisibility(View.GONE);
                            ll_company.setVisibility(View.VISIBLE);
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.btn_user_type:  //选择用户类型
                AlertDialog.Builder dialog1 = new AlertDialog.Builder(AccountAuthorActivity.this);
                dialog1.setTitle("请选择");
                dialog1.setIcon(android.R.drawable.ic_dialog_info);
                dialog1.setItems(typeArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        tv_userType.setText(typeArr[which]);
                        if (which == 0) {
                            ll_user.setVisibility(View.VISIBLE);
                            ll_company.setVisibility(View.GONE);
                        } else {
                            ll_user.setVisibility(View.GONE);
                            ll_company.setVisibility(View.VISIBLE);
                        }
                    }
                });
                dialog1.show();
                break;
            // Shows the instructions for a hand-held ID photo first. Only OK sets the head slot
            // and opens the camera, and Cancel leaves type unchanged.
            case R.id.img_head:
                CustomerDialog.Builder customerDialog = new CustomerDialog.Builder(this);
                customerDialog.setTitle(R.string.app_name);
                customerDialog.setMessage("请手持身份证正面拍照，将身份证和肩部以上拍入照片");
                customerDialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        type = 0;
                        takePhoto();
                    }
                });
                customerDialog.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                customerDialog.create().show();

                break;
            // The ID sides skip the instruction dialog and open the camera straight away.
            case R.id.img_imgfront:
                type = 1;
                takePhoto();
                break;
            case R.id.img_imgback:
                type = 2;
                takePhoto();
                break;
            // Flips the agreement flag and swaps the checkbox drawable to match, so the flag and
            // the image stay in step. The tv_agree case does the same, which makes the label a
            // second tap target.
            case R.id.btn_agree:
                if (isAgree) {
                    isAgree = false;
                    btn_agree.setBackgroundResource(R.drawable.select_btn_normal);
                } else {
                    isAgree = true;
                    btn_agree.setBackgroundResource(R.drawable.select_btn_touch);
                }
                break;
            case R.id.tv_agree:  //服务协议
                if (isAgree) {
                    isAgree = false;
                    btn_agree.setBackgroundResource(R.drawable.select_btn_normal);
                } else {
                    isAgree = true;
                    btn_agree.setBackgroundResource(R.drawable.select_btn_touch);
                }
                break;
            // Opens the protocol screen and passes only the string resource id of its title.
            case R.id.btn_protocol: //用户协议
                Bundle bundle = new Bundle();
                bundle.putInt("title", R.string.protocol_introduce);
                openActivity(ProtocolActivity.class, bundle);
                break;
            case R.id.btn_title_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the image slot and its missing-photo flag
        // stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Gallery result. A non-empty authority means a content URI, whose file path is
                // looked up through the media DATA column; otherwise the URI's own path is used as
                // the file path.
                case CHOOSE_PHOTO:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            //查询选择图片
                            Cursor cursor = getContentResolver().query(
                                    uri,
                                    new String[]{MediaStore.Images.Media.DATA},
                                    null,
                                    null,
                                    null);
                            //返回 没找到选择图片
                            if (null == cursor) {
                                new ToastUtil(AccountAuthorActivity.this).showShortToast("没有找到图片");
                                return;
                            }
                            //光标移动至开头 获取图片路径
                            cursor.moveToFirst();
                            // Reads the first row only, because one picked image yields one row.
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            cursor.close();

                            // Decoded before the type check, so for the head slot this bitmap is
                            // not used; the crop screen gets the path and the head image comes
                            // back through MODIFY_FINISH.
                            Bitmap SDbitmap = decodeSampledBitmapFromResource(path, 400, 200);
                            if (type == 0) {
                                startActivityForResult(new Intent(AccountAuthorActivity.this, CropImageActivity.class).putExtra("path", path), MODIFY_FINISH);
                            } else if (type == 1) {
                                imgfront = SDbitmap;
                                img_imgfront.setImageBitmap(SDbitmap);
                                isFront = false;
                            } else if (type == 2) {
                                imgback = SDbitmap;
                                img_imgback.setImageBitmap(SDbitmap);
                                isBack = false;
                            }

                        } else {
                            // Same slot handling as the content-URI branch, but with the path
                            // taken straight from the URI.
                            Bitmap bitmap1 = decodeSampledBitmapFromResource(uri.getPath(), 400, 200);
                            if (type == 0) {
                                startActivityForResult(new Intent(AccountAuthorActivity.this, CropImageActivity.class).putExtra("path", uri.getPath()), MODIFY_FINISH);
                            } else if (type == 1) {
                                imgfront = bitmap1;
                                img_imgfront.setImageBitmap(bitmap1);
                                isFront = false;
                            } else if (type == 2) {
                                imgback = bitmap1;
                                img_imgback.setImageBitmap(bitmap1);
                                isBack = false;
                            }
                        }
                    }
                    break;
                // Camera result. The intent may carry no data here, so the file path is rebuilt
                // from the directory and the fileName that takePhoto set.
                case CHOOSE_PHONE:
                    File f = new File(Constant.SD_PATH + "/dcim/camera/");
                    String sd_path = f + File.separator + fileName;
                    Bitmap SDbitmap = decodeSampledBitmapFromResource(sd_path, 400, 200);
                    // Head photos are cropped first, while ID sides use the 400 by 200 sampled
                    // decode directly.
                    if (type == 0) {
                        startActivityForResult(new Intent(AccountAuthorActivity.this, CropImageActivity.class).putExtra("path", sd_path), MODIFY_FINISH);
                    } else if (type == 1) {
                        imgfront = SDbitmap;
                        img_imgfront.setImageBitmap(SDbitmap);
                        isFront = false;
                    } else if (type == 2) {
                        imgback = SDbitmap;
                        img_imgback.setImageBitmap(SDbitmap);
                        isBack = false;
                    }
                    break;
                // Crop result. The returned file is decoded at full size with no sampling, and it
                // is used only while type is still 0.
                case MODIFY_FINISH:
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        if (type == 0) {
                            imghead = bitmap;
                            img_head.setImageBitmap(bitmap);
                            isHead = false;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //照相选取
    private void avatarChoose() {
        // Gallery or camera chooser. doGetValue receives the picked option (1 gallery, 2 camera, 3
        // nothing), dismisses the dialog and returns the same value.
        ChooseDialog dialog = new ChooseDialog(this) {

            @Override
            public int doGetValue(int value) {
                dismiss();
                Intent intent = new Intent();
                switch (value) {

                    // 相册获取
                    case 1:
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, CHOOSE_PHOTO);
                        break;

                    // 拍照获取
                    case 2:

                        // The camera is launched only when external storage is mounted; otherwise
                        // nothing happens and no message is shown.
                        String SDstate = Environment.getExternalStorageState();
                        if (SDstate.equals(Environment.MEDIA_MOUNTED)) {
                            try {

                                File f = new File(Constant.SD_PATH + "/dcim/camera/");
                                if (!f.exists())
                                    f.mkdirs();

                                // Takes the same steps as takePhoto: a millisecond timestamp names
                                // the file, and the CHOOSE_PHONE result later rebuilds the path
                                // from it.
                                fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";

                                Uri u = Uri.fromFile(new File(f + File.separator + fileName));
                                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);    //照相
                                intent.putExtra("orientation", 0);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                                startActivityForResult(intent, CHOOSE_PHONE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 3:
                        break;
                }
                return value;
            }
        };

        //标题居中显示
        Layout.Alignment al = Layout.Alignment.ALIGN_CENTER;
        // The title is centred and set to 25 density-independent pixels by spanning the whole
        // string; SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing if text is added at either
        // end.
        AlignmentSpan alignMentSpan = new AlignmentSpan.Standard(al);
        AbsoluteSizeSpan AbsSpan = new AbsoluteSizeSpan(25, true);
        SpannableStringBuilder ma = new SpannableStringBuilder();
        String title = getString(R.string.choose_title);
        ma.append(title);
        ma.setSpan(alignMentSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ma.setSpan(AbsSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        dialog.setTitle(ma);
        dialog.show();
    }

    //拍照
    private void takePhoto() {
        // Exits silently when external storage is not mounted, so the user gets no camera and no
        // message.
        String SDstate = Environment.getExternalStorageState();
        if (SDstate.equals(Environment.MEDIA_MOUNTED)) {
            try {

                File f = new File(Constant.SD_PATH + "/dcim/camera/");
                if (!f.exists())
                    f.mkdirs();

                // A millisecond timestamp names the capture file, so repeated photos do not
                // overwrite each other. The CHOOSE_PHONE result needs this value unchanged.
                fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
                Log.e("fileName", new File(f + File.separator + fileName).getAbsolutePath());
                // Passing a file URI as EXTRA_OUTPUT tells the camera app where to write the full
                // image, which is why onActivityResult reads the file rather than the returned
                // intent.
                Uri u = Uri.fromFile(new File(f + File.separator + fileName));
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);    //照相
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                startActivityForResult(intent, CHOOSE_PHONE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the power-free sample step for BitmapFactory. Given outWidth and outHeight from a
     * bounds-only decode, it takes the smaller of the rounded width and height ratios. Example:
     * 1600 by 1200 with a 400 by 200 request gives width ratio 4 and height ratio 6, so the result
     * is 4 and the image decodes near 400 by 300. For 300 by 150, neither side is over the request
     * and the result is 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A small image keeps step 1, so it is never scaled up.
        if (height > reqHeight || width > reqWidth) {

            //Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // Rounding can bring a ratio down to 1, for example 500 over 400 gives 1.25, which
            // rounds to 1, and then no sampling takes place.
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            //Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // Taking the smaller ratio keeps both sides at or above the request where rounding allows,
        // so the decoded image is usually larger than asked for, not smaller.
        return inSampleSize;

    }

    /**
     * Decodes in two passes. The first pass with inJustDecodeBounds reads only the dimensions,
     * calculateInSampleSize turns them into a step, and the second pass decodes the pixels with
     * that step. The result is null when the file cannot be decoded, and callers store it and set
     * the flags as they are.
     */
    @SuppressLint("NewApi")
    public Bitmap decodeSampledBitmapFromResource(String pathName, int reqWidth, int reqHeight) {
        //First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight, which the next step needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        //calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        //Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The flag must be cleared first, or this call would again return no pixels.
        Bitmap SDbitmap = BitmapFactory.decodeFile(pathName, options);

        // A null bitmap skips logging, and null goes back to the caller.
        if (SDbitmap == null) {
            // the file can't be decoded, or the provider gave no path
        } else if (Build.VERSION.SDK_INT >= 12) {
            // getByteCount needs API 12, so older devices compute the same figure from row bytes
            // times height below.
            Log.w("", "bitmap count = " + SDbitmap.getByteCount());
            // Stores the byte count of the last decoded image in shared preferences under "count",
            // overwriting the earlier value on each decode.
            SharedPreferencesHelper.getInstance().init(AccountAuthorActivity.this).putStringValue("count", "" + SDbitmap.getByteCount());
        } else {
            Log.w("", "bitmap count = " + (SDbitmap.getRowBytes() * SDbitmap.getHeight()));
        }
        return SDbitmap;
    }

    /******
     * 自助开通流程
     ***/
    private void requestqrCodeCheck() {
        // Runs on a worker thread started from message 1. It always ends by sending message 3,
        // whether the call returned or threw.
        try {
            // A fresh map, so nothing from the earlier authorization or update requests goes with
            // this one.
            jsonData = new LinkedHashMap<>();
            // The case-differing keys are separate entries in the map. The later duplicate put of
            // "sysareaid" only rewrites its value and keeps its first position.
            jsonData.put("sysAreaId", "999");
            jsonData.put("sysareaid", "999");
            jsonData.put("reqsource", "3");
            jsonData.put("SysAreaId", "999");
            jsonData.put("Reqsource", "3");
            jsonData.put("appType", "1");
            jsonData.put("userKey", userKey);

            // This value doubles as a request field and as the first part of the signed string, so
            // the two must match.
            String mdFive = "https://merchant.example/PosMerchant/scanCode?appid=YOUR_APP_ID&pid=YOUR_PID";
            jsonData.put("mdFive", mdFive);
            jsonData.put("sysareaid", "999");
            jsonData.put("mobile", mobile);
            // The signature covers mdFive, mobile, the area value "999", the device IMEI and a
            // constant key, joined with no separator, and the MD5 hex digest is upper-cased. The
            // order of the parts has to match what the server expects.
            String sign = mdFive + mobile + "999" + IMEI + "YOUR_SIGN_KEY";
            String signMD5 = MD5Util.md5Digest(sign).toUpperCase();
            jsonData.put("signMsg", signMD5);

            // The reply is read only by message 3 on the main thread, after the send below.
            unionPayInfo = UnionQrPayData.qrCodeCheck(jsonData);

        } catch (Exception e) {
            e.printStackTrace();
            // no answer came: message 3 shows the query as failed
            unionPayInfo = new UnionPayInfo();
            unionPayInfo.setStatus("-1");
            unionPayInfo.setMsg("查询异常");
        }
        mStartHandler.sendEmptyMessage(3);
    }

    /**
     * Runs on a worker thread started from message 3 after code "04", and ends by sending message
     * 4. The catch sets no fallback, so on failure the earlier check response stays in
     * unionPayInfo.
     */
    private void requestRegister() {
        try {
            jsonData = new LinkedHashMap<>();
            jsonData.put("sysAreaId", "999");
            jsonData.put("sysareaid", "999");
            jsonData.put("reqsource", "3");
            jsonData.put("SysAreaId", "999");
            jsonData.put("Reqsource", "3");
            jsonData.put("appType", "1");
            jsonData.put("userKey", userKey);
            // Order number built from a 14-digit local timestamp followed by four random digits,
            // each 0 to 9, for 18 characters in all, so orders in the same second differ in their
            // tail.
            String inTradeOrderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // Math.round of random times 9 gives 0 to 9, with 0 and 9 each about half as likely as
            // the other digits.
            for (int i = 0; i < 4; i++) {
                inTradeOrderNo += Math.round(Math.random() * 9);
            }
            jsonData.put("inTradeOrderNo", inTradeOrderNo);
            jsonData.put("sysareaid", "999");
            jsonData.put("mobile", mobile);
            // Signed in the same way as the check request, but with the order number first in
            // place of mdFive.
            String sign = inTradeOrderNo + mobile + "999" + IMEI + "YOUR_SIGN_KEY";
            String signMD5 = MD5Util.md5Digest(sign).toUpperCase();
            jsonData.put("signMsg", signMD5);

            // If the call throws, the assignment never happens, and message 4 reads whatever
            // response is left over from the check.
            unionPayInfo = UnionQrPayData.register(jsonData);

        } catch (Exception e) {
            e.printStackTrace();
        }
        mStartHandler.sendEmptyMessage(4);
    }

}
