/*
 * Pays a utility bill found by an earlier query. The caller's Intent supplies a title string id,
 * the queried GGSYF record and a map from company name to company id, and initView shows the
 * record's name, account code and arrears. The amount is picked in AmountActivity and returned
 * through onActivityResult. The commit button checks code and amount, then a background thread
 * fills jsonData, calls GGSYFData.ggsyf_charge and replaces ggsyf with its answer. The main-thread
 * handler reads ggsyf's status, where "0" means success, and shows a dialog.
 */
package com.garvetix.zhanggui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.appcenter.AmountActivity;
import com.garvetix.zhanggui.config.Constant;
import com.garvetix.zhanggui.data.GGSYFData;
import com.garvetix.zhanggui.po.GGSYF;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.MD5Util;
import com.garvetix.zhanggui.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 功能:缴费页
 */
public class GGSYFPaymentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * String id from the Intent's "title" extra, 0 if absent; it sets the title bar text and
	 * chooses busType.
	 */
	private int title;

	private Button btn_title_left;
	private TextView tv_title_text;
	private RelativeLayout rl_money;
	private TextView tv_name;
	private TextView tv_code;
	private TextView tv_history;
	private TextView tv_money;
	private TextView tv_yuan;
	private Button btn_commit;
	
	/**
	 * Shared by the charge thread and the handler: the thread overwrites it with the charge reply
	 * before posting what 1, and the handler reads status and msg from it.
	 */
	private GGSYF ggsyf = new GGSYF();
	/**
	 * Keyed by the company name as given by ggsyf.getCompanyName, so the charge can send the
	 * matching company id.
	 */
	private Map<String, String> mUnitMap = null;//单位名称和单位id一一对应map
	
	private static final int GET_NUMBER = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ggsyf_payment);
		
		mStartHandler = new Handler(getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					closeLoadingMask();
					// For what 0, a status other than "0" shows a warning, and dismissing it
					// closes the screen.
					if (!"0".equals(ggsyf.getStatus())) {
						AlertDialogUtil dialog = new AlertDialogUtil(GGSYFPaymentActivity.this,
								R.drawable.tips_warning, ggsyf.getMsg(), "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								GGSYFPaymentActivity.this.finish();
							}
						});
						dialog.show();
					}
					break;
				case 1:
					closeLoadingMask();
					// On success, dismissing the dialog closes the screen so the paid bill is not
					// submitted again; on failure the dialog only dismisses, leaving the form open
					// for another try.
					if ("0".equals(ggsyf.getStatus())) {
						AlertDialogUtil dialog = new AlertDialogUtil(GGSYFPaymentActivity.this,
								R.drawable.tips_smile, ggsyf.getMsg(), "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								GGSYFPaymentActivity.this.finish();
							}
						});
						dialog.show();
					} else {
						AlertDialogUtil dialog = new AlertDialogUtil(GGSYFPaymentActivity.this,
								R.drawable.tips_warning, ggsyf.getMsg(), "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					break;
				default:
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
		rl_money = (RelativeLayout) findViewById(R.id.rl_money);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_history = (TextView) findViewById(R.id.tv_history);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_yuan = (TextView) findViewById(R.id.tv_yuan);
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	protected void initData() {
		try {
			title = this.getIntent().getIntExtra("title", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		// For example, with title R.string.ggsyf_dianfei the bar shows that string followed by
		// "缴费".
		tv_title_text.setText(getResources().getString(title)+"缴费");

		// The hint is set as tv_money's real text, so commit compares against it to tell that no
		// amount was chosen yet.
		tv_money.setText(R.string.ggsyf_hint_money);
		tv_money.setTextColor(getResources().getColor(R.color.hint_dark));
		
		btn_title_left.setOnClickListener(this);
		rl_money.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		
		// Replaces the empty GGSYF made at field init; if the extra is missing it becomes null and
		// the labels keep their layout defaults.
		ggsyf = (GGSYF) getIntent().getSerializableExtra("GGSYF");
		mUnitMap = (HashMap<String, String>) getIntent().getSerializableExtra("mUnitMap");
		
		if(ggsyf != null){
			// Fallbacks are "***" for a missing username, "" for a missing code and "0.0" for
			// missing arrears.
			tv_name.setText(StringUtils.isNotEmpty(ggsyf.getUsername())?ggsyf.getUsername():"***");
			tv_code.setText(StringUtils.isNotEmpty(ggsyf.getCode())?ggsyf.getCode():"");
			tv_history.setText(StringUtils.isNotEmpty(ggsyf.getArrearsMoney())?ggsyf.getArrearsMoney():"0.0");
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			if(tv_code.getText().toString().length() == 0){
				new ToastUtil(this).showShortToast(tv_code.getText().toString()+"为空");
				break;
			}
			// An amount counts as missing when the text is empty or still equals the hint string,
			// compared case-insensitively.
			if(tv_money.getText().toString().length() == 0 || getResources().getString(R.string.ggsyf_hint_money).equalsIgnoreCase(tv_money.getText().toString())){
				new ToastUtil(this).showShortToast("请输入缴费金额");
				break;
			}
			// The handler closes this mask on what 1, which the thread sends whether the charge
			// returned or threw.
			addLoadingMask();
			new Thread(){
				@Override
				public void run() {
					try {
						// The sign is the MD5 digest of merchant number, terminal number and key
						// joined in that order.
						String sign = MD5Util.md5Digest(Constant.MPOS_MERCHANT_NO + Constant.MPOS_TERMINAL_NO
								+ "YOUR_SIGN_KEY");
						// Water maps to 0, electricity to 1 and gas to 2; any other title keeps
						// the initial 0.
						int busType = 0;
						if(R.string.ggsyf_shuifei == title){
							busType = 0;
						}else if(R.string.ggsyf_dianfei == title){
							busType = 1;
						}else if(R.string.ggsyf_ranqifei == title){
							busType = 2;
						}
						jsonData.put("merchantNo", Constant.MPOS_MERCHANT_NO);
						jsonData.put("terminalNo", Constant.MPOS_TERMINAL_NO);
						jsonData.put("key", "YOUR_SIGN_KEY");
						jsonData.put("sign", sign);
						jsonData.put("busType", busType);
						jsonData.put("money", tv_money.getText().toString());//金额
						jsonData.put("accountval", tv_code.getText().toString());//缴费号码
						// The company id is looked up by the queried record's company name.
						jsonData.put("companyid", mUnitMap.get(ggsyf.getCompanyName()));//单位
						jsonData.put("arrearId", ggsyf.getArrearId());//缴费id
						ggsyf = GGSYFData.ggsyf_charge(jsonData);
					} catch (Exception e) {
						e.printStackTrace();
						// ggsyf still holds the query's answer: the charge failed
						ggsyf.setStatus("-1");
						ggsyf.setMsg("缴费失败");
					}
					mStartHandler.sendEmptyMessage(1);
				}
			}.start();
			break;
		case R.id.rl_money:
			// AmountActivity is started with extra "data" set to "1"; its answer comes back under
			// GET_NUMBER.
			startActivityForResult(new Intent(this, AmountActivity.class).putExtra("data", "1"), GET_NUMBER);
			break;
		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled picker leaves the hint in place and commit
		// still refuses.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			//收款金额
			case GET_NUMBER:
				// The returned "number" text becomes the amount; the gold colour and the yuan unit
				// mark it as a chosen value rather than the hint.
				String number = data.getStringExtra("number");
				tv_money.setText(number);
				tv_money.setTextColor(getResources().getColor(R.color.goldyellow));
				tv_yuan.setText(R.string.alipay_cashier_yuan);
				break;
			default:
				break;
			}
		}
	}
}
