/*
 * Opens UnionPay collection for an existing user in one step and reports the outcome in a dialog.
 * The phone number comes from the "phone" extra, or from the logged-in mobile when that extra is
 * empty. On commit, a worker thread calls qrCodeoldCheck; when that answers "00" it calls
 * querMerchant with the same map. The final object, or null after an exception, is stored in
 * unionPayInfo for the handler, which builds the success or failure dialog from it.
 */
package com.garvetix.zhanggui.activity.appcenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.UnionQrPayData;
import com.garvetix.zhanggui.po.UnionPayInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.MD5Util;
import com.garvetix.zhanggui.utils.StringUtil;

/**
 * 老用户快速开通银联收款：校验已有用户，开通后显示银联商户号和终端号
 */
public class UnionQuickOpenActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_title_left, btn_commit;
	private TextView tv_title_text, tv_mobile;
	private String phone;
	private UnionPayInfo unionPayInfo = new UnionPayInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_union_quick_open);
		mStartHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				closeLoadingMask();
				// Success requires a non-null result with code "00". A null result gets a generic
				// failure text; any other code shows the server's comment.
				boolean ok = unionPayInfo != null && "00".equals(unionPayInfo.getResponseCode());
				String text = ok ? "商户号:" + unionPayInfo.getUnionMerCode() + "\n终端号:" + unionPayInfo.getUnionTermCode()
						: unionPayInfo != null ? unionPayInfo.getResponseComment() : "开通失败，请稍后重试";
				AlertDialogUtil dialog = new AlertDialogUtil(UnionQuickOpenActivity.this,
						ok ? R.drawable.tips_success : R.drawable.tips_warning, ok ? "开通成功" : "开通失败", text);
				// Only on success does dismissing the dialog close the screen; after a failure the
				// user stays here and can press commit again.
				if (ok) {
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							finish();
						}
					});
				}
				dialog.show();
			}
		};
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
	}

	@Override
	protected void initData() {
		phone = getIntent().getStringExtra("phone");
		// Falls back to the logged-in mobile when the extra is missing or empty.
		if (StringUtil.isEmpty(phone)) {
			phone = mobile;
		}
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_left.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		tv_title_text.setText("银联收款快速开通");
		tv_mobile.setText(phone);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		// Every click other than the commit button closes the screen; here that is the back
		// button.
		if (v.getId() != R.id.btn_commit) {
			finish();
			return;
		}
		addLoadingMask("开通中...");
		new Thread() {
			@Override
			public void run() {
				UnionPayInfo info = null;
				try {
					jsonData.put("sysareaid", "999");
					jsonData.put("mobile", phone);
					jsonData.put("userKey", userKey);
					// The signature uses the phone shown on screen, which may differ from the
					// logged-in mobile.
					jsonData.put("signMsg", MD5Util.md5Digest(phone + "999" + userKey).toUpperCase());
					info = UnionQrPayData.qrCodeoldCheck(jsonData);
					if (info != null && "00".equals(info.getResponseCode())) {
						// The merchant query replaces the check result, so after a successful
						// check the dialog shows this query's merchant and terminal numbers.
						info = UnionQrPayData.querMerchant(jsonData);
					}
				} catch (Exception e) {
					e.printStackTrace();
					info = null;
				}
				unionPayInfo = info;
				mStartHandler.sendEmptyMessage(0);
			}
		}.start();
	}
}
