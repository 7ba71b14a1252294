/*
 * Shows a merchant menu with three buttons, each of which starts a background request for the
 * merchant code saved in shared preferences. initData must run before any click because it loads
 * merCode. Each handler shows the inherited loading mask, fills the inherited jsonData on a worker
 * thread, calls one MyBusinessData method, and then switches back to the UI thread to close the
 * mask and act on the return code. A retcode of "00" counts as success: the weekly detail opens
 * LastWeekTransDetailActivity, the 30-day total appears in a dialog, and settlement opens
 * BusinessSettleMessageActivity. Any other code shows the error message in a failure dialog.
 */
package com.garvetix.zhanggui.activity.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.MyBusinessData;
import com.garvetix.zhanggui.po.BusinessInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.SharedPreferencesHelper;

/**
 * 商户管理
 */
public class BusinessManageActivity extends BaseActivity implements View.OnClickListener {
	/**返回**/
	private Button btn_title_left;
	
	/** 标题 **/
	private TextView tv_title_text;
	
	/**d+6日交易**/
	private Button mD6TransDetailLayout;
	
	/**30日交易**/
	private Button m30DayTransLayout;
	
	/**商户结算**/
	private Button mBusinessSettleLayout;
	
	/**商户号**/
	private String merCode;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_manage);
		
		
		// findView must come before initView because initView uses the fields it assigns, and
		// initData must come before any click so that merCode is loaded.
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		
		mD6TransDetailLayout = (Button) findViewById(R.id.btn_d_6_trans_detail);
		m30DayTransLayout = (Button) findViewById(R.id.btn_30_day_trans);
		mBusinessSettleLayout = (Button) findViewById(R.id.btn_business_settle);
		
	}

	@Override
	protected void initData() {
		// The helper is initialised with this context before it is read; the stored merCode is the
		// one that BusinessSystemLoginActivity saves after its last successful login.
		SharedPreferencesHelper.getInstance().init(this);
		merCode = SharedPreferencesHelper.getInstance().getStringValue("merCode");
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText("商户管理");
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// All three buttons share this activity as their listener, and onClick tells them apart by
		// view id.
		mD6TransDetailLayout.setOnClickListener(this);
		m30DayTransLayout.setOnClickListener(this);
		mBusinessSettleLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// An id outside the three cases falls through and does nothing.
		switch (view.getId()) {
		case R.id.btn_d_6_trans_detail:
			getLastWeakTransDetail();//d+6日交易
			break;
		case R.id.btn_30_day_trans://30日交易
			getLastMonthTransAmount();
			break;
		case R.id.btn_business_settle://商户结算
			getMerOutInfo();
			break;

		}
	}
	
	private void getLastWeakTransDetail() {
		addLoadingMask();
		new Thread() {
			@Override
			public void run() {
				// The request body is filled on the worker thread with the inherited mobile as
				// loginName and the stored merCode.
				jsonData.put("loginName", mobile);
				jsonData.put("merCode", merCode);
				// The request runs off the main thread, so its result is only used inside
				// runOnUiThread below.
				final BusinessInfo businessInfo = MyBusinessData.getD6TransDetails(jsonData);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The mask is closed before either branch, so it is removed whatever the
						// return code is.
						closeLoadingMask();
						// 成功时显示明细，失败时提示
						if (!"00".equals(businessInfo.getRetcode())) {
							AlertDialogUtil dialog = new AlertDialogUtil(BusinessManageActivity.this, R.drawable.fail, businessInfo.getErrMsg(), "");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
							dialog.show();
						} else {
							// On success the raw result string is passed on as the "result" extra,
							// and this screen stays underneath.
							startActivity(new android.content.Intent(BusinessManageActivity.this, LastWeekTransDetailActivity.class).putExtra("result", businessInfo.getResult()));
						}
					}
				});
			}
		}.start();
		
	}
	/**30日交易**/
	private void getLastMonthTransAmount(){
		addLoadingMask();
		new Thread() {
			@Override
			public void run() {
				jsonData.put("loginName", mobile);
				jsonData.put("merCode", merCode);
				final BusinessInfo businessInfo = MyBusinessData.get30DayTransAmount(jsonData);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeLoadingMask();
						if ("00".equals(businessInfo.getRetcode())) {
							playBeep();
							// The success dialog shows getErrMsg as its message and the amount
							// with 元 appended as its detail; for example, an amount of 1500 is
							// displayed as "1500元".
							AlertDialogUtil dialog = new AlertDialogUtil(BusinessManageActivity.this, R.drawable.success, businessInfo.getErrMsg(), businessInfo.getAmount() + "元");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
							dialog.show();
						} else {
							// The failure dialog shows the server message with an empty detail
							// line.
							AlertDialogUtil dialog = new AlertDialogUtil(BusinessManageActivity.this, R.drawable.fail, businessInfo.getErrMsg(), "");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					}
				});
			}
		}.start();
	}
	
	/**商户结算**/
	private void getMerOutInfo(){
		addLoadingMask();
		new Thread() {
			@Override
			public void run() {
				jsonData.put("loginName", mobile);
				jsonData.put("merCode", merCode);
				final BusinessInfo businessInfo = MyBusinessData.getMerchantSettleMessage(jsonData);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeLoadingMask();
						if ("00".equals(businessInfo.getRetcode())) {
							Bundle bundle = new Bundle();
							// Both the whole BusinessInfo and merCode are passed on, so the next
							// screen can display the result without a new request and can reuse
							// merCode for its refresh.
							bundle.putSerializable("businessInfo", businessInfo);
							bundle.putSerializable("merCode", merCode);
							openActivity(BusinessSettleMessageActivity.class, bundle);
						} else {
							AlertDialogUtil dialog = new AlertDialogUtil(BusinessManageActivity.this, R.drawable.fail, businessInfo.getErrMsg(), "");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					}
				});
			}
		}.start();
		
	}	

}
