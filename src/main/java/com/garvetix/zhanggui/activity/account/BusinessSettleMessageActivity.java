/*
 * Displays a merchant's settlement account: merchant name, account holder, account number and
 * bank, all parsed from the JSON result string of a BusinessInfo. The first display comes from the
 * BusinessInfo and merCode that BusinessManageActivity put in the launching intent's extras, so
 * opening the screen makes no request. The refresh button repeats the settlement query for the
 * same merCode on a worker thread. When the return code is "00" it redraws the four fields on the
 * UI thread; otherwise it shows a failure dialog.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 商户结算信息
 */
public class BusinessSettleMessageActivity extends BaseActivity{

	/** 返回 **/
	private Button btn_title_left;

	/** 标题 **/
	private TextView tv_title_text;

	/** 商户信息 **/
	private TextView mMerchantText;

	/** 用户 **/
	private TextView mUserText;

	/** 账号 **/
	private TextView mAccountText;

	/** 银行 **/
	private TextView mBankText;
	
	/**刷新**/
	private Button mRefreshBtn;
	
	/**商户号**/
	private String merCode;
	
	/**
	 * Holds the settlement result received in the extras; it is null when none was passed, and
	 * then initView leaves the four text fields as the layout set them.
	 */
	private BusinessInfo mBusinessInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_message);

		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		mMerchantText = (TextView) findViewById(R.id.tv_merchant);
		mUserText = (TextView) findViewById(R.id.tv_user);
		mAccountText = (TextView) findViewById(R.id.tv_account);
		mBankText = (TextView) findViewById(R.id.tv_bank);
		mRefreshBtn = (Button) findViewById(R.id.btn_refresh);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		mBusinessInfo = (BusinessInfo) bundle.getSerializable("businessInfo");
		// The caller stored merCode with putSerializable; getString still reads it back because
		// the stored value is a String.
		merCode = bundle.getString("merCode");
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText("商户结算信息");
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mRefreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getMerOutInfo();
			}
		});
		// Parsing is skipped entirely when the intent carried no businessInfo.
		if (mBusinessInfo != null){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(mBusinessInfo.getResult());
				// optString yields an empty string for a missing key, so an absent merName shows
				// only the label "商户  ". A malformed result string throws JSONException, which is
				// printed, and the remaining fields are not set.
				mMerchantText.setText("商户  " + jsonObject.optString("merName"));
				mUserText.setText("用户  " + jsonObject.optString("accountName"));
				mAccountText.setText("账号  " + jsonObject.optString("accountNo"));
				mBankText.setText("银行  " + jsonObject.optString("bankName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 商户结算 **/
	private void getMerOutInfo() {
		addLoadingMask();
		new Thread() {
			@Override
			public void run() {
				// The same keys and the same MyBusinessData call as in BusinessManageActivity are
				// used, so a refresh returns a result of the same shape as the one first
				// displayed.
				jsonData.put("loginName", mobile);
				jsonData.put("merCode", merCode);
				final BusinessInfo businessInfo = MyBusinessData.getMerchantSettleMessage(jsonData);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeLoadingMask();
						if ("00".equals(businessInfo.getRetcode())) {
							JSONObject jsonObject;
							try {
								// This repeats the parsing in initView; on success the four fields
								// overwrite whatever they showed before.
								jsonObject = new JSONObject(businessInfo.getResult());
								mMerchantText.setText("商户  " + jsonObject.optString("merName"));
								mUserText.setText("用户  " + jsonObject.optString("accountName"));
								mAccountText.setText("账号  " + jsonObject.optString("accountNo"));
								mBankText.setText("银行  " + jsonObject.optString("bankName"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							AlertDialogUtil dialog = new AlertDialogUtil(BusinessSettleMessageActivity.this, R.drawable.fail, businessInfo.getErrMsg(), "");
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
