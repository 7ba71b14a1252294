/*
 * Queries the balance of the Sino card handed in by the launching screen and shows it in a dialog.
 * onCreate installs a main-looper handler, then runs findView, initData and initView in that
 * order, so the card from the "info" extra is loaded before its number is displayed. Pressing
 * query checks the password, shows the loading mask and starts a worker thread. That thread stores
 * the reply in sinocardInfo and posts message 0. The handler then reads that field on the UI
 * thread, closes the mask and shows either the balances or the reply's own message.
 */
package com.garvetix.zhanggui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.SinoCardData;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.po.SinocardInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.ToastUtil;

public class AccountSinoCardBalanceQueryActivity extends BaseActivity implements OnClickListener {

	private EditText passwordEdit;
	private TextView sinoCardText;
	private TextView tv_title_text;
	private Button btn_title_left;
	private BankCardInfo cardInfo;
	/**
	 * Written by the worker thread and read only by the handler after message 0, which is posted
	 * after the assignment.
	 */
	SinocardInfo sinocardInfo = null ;
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sinocard_banlancequery);
		mStartHandler = new Handler(getMainLooper()){
			 @Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
					{	
						closeLoadingMask();
						// A status of "0" counts as success; any other value shows the reply's
						// message in a warning dialog instead of the balances.
						if("0".equals(sinocardInfo.getStatus())){
							AlertDialog.Builder builder = new AlertDialog.Builder(AccountSinoCardBalanceQueryActivity.this);
							builder.setTitle("余额查询成功");
							builder.setMessage("Sino卡号:" + cardInfo.getBankCard() +
									"\n新币余额:" + sinocardInfo.getAmount() + "新币" +
									"\n人民币余额:"+ sinocardInfo.getCnyamount() + "元");
							// Confirming the success dialog closes this screen, while the failure
							// dialog leaves it open so the password can be typed again.
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								   finish();
								}
							});
							builder.create().show();
						}else{
							AlertDialogUtil dialog = new AlertDialogUtil(AccountSinoCardBalanceQueryActivity.this, R.drawable.tips_warning, sinocardInfo.getMsg(), "");
							dialog.setOnDismissListener(new OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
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
		findViewById(R.id.btn_query).setOnClickListener(this);
		sinoCardText = (TextView)findViewById(R.id.text_sinocard_number);
		passwordEdit = (EditText)findViewById(R.id.edit_password);
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
	}

	@Override
	protected void initData() {
		// The card arrives as a serializable extra under "info"; initView reads it, so this must
		// run first.
		cardInfo = (BankCardInfo) getIntent().getSerializableExtra("info");
	}

	@Override
	protected void initView() {
		btn_title_left.setOnClickListener(this);
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		sinoCardText.setText(cardInfo.getBankCard());
		tv_title_text.setText("余额查询");
	}

	@Override
	public void onClick(View v) {
		// The id checks are separate ifs; a tap on the back button matches only the first one.
		if (v.getId() == R.id.btn_title_left) {
			finish();
		}
		if(v.getId() == R.id.btn_query){
			final String password = passwordEdit.getText().toString();
			// An empty password stops here with a toast, and no request is sent.
			if(TextUtils.isEmpty(password)){
				new ToastUtil(this).showShortToast("请输入密码");
			} else{
				addLoadingMask();
				new Thread(){
					public void run() {
						// jsonData is inherited from BaseActivity; the card number and password
						// are put in before the lookup reads it.
						jsonData.put("sinoCard", cardInfo.getBankCard());
						jsonData.put("passWord", password);
						sinocardInfo =  SinoCardData.seachSinoCardAccount(jsonData);
						mStartHandler.sendEmptyMessage(0);
					};
				}.start();
			}
		}
	}

}
