/*
 * Loads the user's bank cards and account details on a worker thread, then shows the cards in a
 * list filtered by the "type" intent extra, or offers to open BankCardEditActivity when nothing is
 * left. onCreate builds mStartHandler and adds the loading mask before initData starts the thread,
 * because the thread posts message 0 to that handler when it finishes. mData and accountInfo are
 * written by the worker and read by the handler only after that message arrives. The right title
 * button opens card editing only for an account that passes a status and verification check.
 */
package com.garvetix.zhanggui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.account.BankCardEditActivity;
import com.garvetix.zhanggui.adapter.AccountBankCardAdapter;
import com.garvetix.zhanggui.data.AccountData;
import com.garvetix.zhanggui.data.BankCardData;
import com.garvetix.zhanggui.po.AccountInfo;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.CustomerDialog;
import com.garvetix.zhanggui.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SelectBankCardActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_title_left,btn_title_right;
	private TextView mTvTitle;
	private ListView mListView;	
	
	private AccountBankCardAdapter mAccountBankCardAdapter;
	/**
	 * Filled by the worker thread, then filtered in place by the handler; the adapter is given
	 * this same list object.
	 */
	private List<BankCardInfo> mData;
	/**
	 * Starts as an empty AccountInfo so onClick can call its getters before loading finishes; the
	 * worker replaces it.
	 */
	private AccountInfo accountInfo;
	/**
	 * Types 1 and 3 keep only the owner's cards, 2 keeps only other holders' cards, and 4 keeps
	 * all but still prompts when empty. Any other value, including the default 0, shows every card
	 * with no extra prompt.
	 */
	private int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.account_bank_card);
		mData = new ArrayList<BankCardInfo>();
		accountInfo = new AccountInfo();

		// Bound to the main looper so the list and dialogs are touched only on the UI thread,
		// although the worker thread sends the message.
		mStartHandler = new Handler(getMainLooper()){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				switch(msg.what){
				case 0:
					closeLoadingMask();
					// The first record also carries the response status: an empty list or a blank
					// card number on it leads to the plain "bind a card?" prompt below, and a
					// status other than "0" shows its message.
					if(mData.size() > 0 && StringUtils.isNotEmpty(mData.get(0).getBankCard())){
						if("0".equals(mData.get(0).getStatus())){
							List<BankCardInfo> list = new ArrayList<BankCardInfo>();
							// types 1 and 3 keep only cards held by the account owner
							if(type == 1 || type == 3){
								// The copy lets mData be cleared and refilled in place. For
								// example, with owner "Li" and holders "li" and "Wang", only "li"
								// remains, since the match ignores case.
								list.addAll(mData);
								mData.clear();
								for (int i = 0; i < list.size(); i++) {
									BankCardInfo bankCardinfo = list.get(i);
									if(StringUtils.equalsIgnoreCase(accountInfo.getUsername(), bankCardinfo.getRealName())){
										mData.add(bankCardinfo);
									}
								}
								// When filtering leaves nothing, the list is hidden and the user
								// is asked to bind a card. Both buttons finish this screen, and OK
								// first opens the edit screen. The adapter below is still set with
								// the empty list.
								if(mData == null || mData.size() <= 0){
									mListView.setVisibility(View.GONE);
									CustomerDialog.Builder dialog = new CustomerDialog.Builder(SelectBankCardActivity.this);
									dialog.setTitle(R.string.app_name);
									String message = "";
									// A blank or missing username switches to the wording that
									// names no holder.
									if(StringUtils.isNotEmpty(accountInfo.getUsername())){
										message = "暂无绑定持卡人『"+accountInfo.getUsername()+"』的银行卡记录，是否绑定？";	
									} else {
										message = "暂无绑定本人的银行卡记录，是否绑定？";	
									}									
									dialog.setMessage(message);
									dialog.setPositiveButton(R.string.text_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int whichButton) {
												dialog.dismiss();
												openActivity(BankCardEditActivity.class);
												finish();
												}
											});
									dialog.setNegativeButton(R.string.text_cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													dialog.dismiss();
													finish();
												}
											});
									dialog.create().show();
								}
							}
							// type 2 keeps only cards held by someone other than the account owner
							if(type == 2){
								list.addAll(mData);
								mData.clear();
								for (int i = 0; i < list.size(); i++) {
									BankCardInfo bankCardinfo = list.get(i);
									// This is the inverse of the type 1/3 test: with owner "Li",
									// "Wang" is kept and "LI" is dropped.
									if(!StringUtils.equalsIgnoreCase(accountInfo.getUsername(), bankCardinfo.getRealName())){
										mData.add(bankCardinfo);
									}
								}
								if(mData == null || mData.size() <= 0){
									mListView.setVisibility(View.GONE);
									CustomerDialog.Builder dialog = new CustomerDialog.Builder(SelectBankCardActivity.this);
									dialog.setTitle(R.string.app_name);
									String message = "";
									if(StringUtils.isNotEmpty(accountInfo.getUsername())){
										message = "暂无绑定非持卡人『"+accountInfo.getUsername()+"』的银行卡记录，是否绑定？";	
									} else {
										message = "暂无绑定非本人的银行卡记录，是否绑定？";	
									}			
									dialog.setMessage(message);
									dialog.setPositiveButton(R.string.text_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int whichButton) {
												dialog.dismiss();
												openActivity(BankCardEditActivity.class);
												finish();
												}
											});
									dialog.setNegativeButton(R.string.text_cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													dialog.dismiss();
													finish();
												}
											});
									dialog.create().show();
								}
							}
							// Nothing is filtered here. The name test only checks for null, so an
							// empty username still selects the message that quotes the name.
							if(type == 4){
								if(mData == null || mData.size() <= 0){
									mListView.setVisibility(View.GONE);
									CustomerDialog.Builder dialog = new CustomerDialog.Builder(SelectBankCardActivity.this);
									dialog.setTitle(R.string.app_name);
									String message = "";
									if(accountInfo != null && accountInfo.getUsername() != null){
										message = "暂无绑定非持卡人『"+accountInfo.getUsername()+"』的银行卡记录，是否绑定？";	
									} else {
										message = "暂无绑定非本人的银行卡记录，是否绑定？";	
									}			
									dialog.setMessage(message);
									dialog.setPositiveButton(R.string.text_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int whichButton) {
												dialog.dismiss();
												openActivity(BankCardEditActivity.class);
												finish();
												}
											});
									dialog.setNegativeButton(R.string.text_cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													dialog.dismiss();
													finish();
												}
											});
									dialog.create().show();
								}
							}
							// Reached for every status "0" response, even when filtering emptied
							// the list.
							mAccountBankCardAdapter = new AccountBankCardAdapter(SelectBankCardActivity.this,mData);
							mAccountBankCardAdapter.setmDelete(null);
							mListView.setAdapter(mAccountBankCardAdapter);
							mAccountBankCardAdapter.notifyDataSetChanged();
						}else{
							// The list is given no adapter on this path, and closing the dialog
							// does not finish the screen.
							AlertDialogUtil dialog = new AlertDialogUtil(SelectBankCardActivity.this,R.drawable.tips_warning,mData.get(0).getMsg(),"");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					}else{
						// Reached when nothing was loaded, including when the worker thread failed
						// before adding any cards.
						mListView.setVisibility(View.GONE);
						CustomerDialog.Builder dialog = new CustomerDialog.Builder(SelectBankCardActivity.this);
						dialog.setTitle(R.string.app_name);
						dialog.setMessage("暂无绑定银行卡记录，是否绑定？");
						dialog.setPositiveButton(R.string.text_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
									dialog.dismiss();
									openActivity(BankCardEditActivity.class);
									finish();
									}
								});
						dialog.setNegativeButton(R.string.text_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										finish();
									}
								});
						dialog.create().show();
					}
					break;
				}
			}
		};		
		
		// Closed again by the handler when it receives message 0.
		addLoadingMask();
		
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		mTvTitle = (TextView) findViewById(R.id.tv_title_text);
		mListView = (ListView) findViewById(R.id.lv_data);
	}

	@Override
	protected void initData() {
		// Read before the thread starts, so the handler always sees the final type.
		type = getIntent().getIntExtra("type", 0);		
		new Thread(){
			@Override
			public void run(){
				try {
					// Both queries use the same request: the stored mobile number plus type "1".
					jsonData.put("mobile", mobile);
					jsonData.put("type", "1");
					mData.addAll(BankCardData.getBankCardData(jsonData));
					accountInfo = AccountData.getAccountData(jsonData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mStartHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_right.setBackgroundResource(R.drawable.button_new);
		mTvTitle.setText(R.string.bankbranch_title);
		btn_title_left.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button closes the screen with no result.
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			// Card editing is allowed only when the status is "0" and the verification text equals
			// this exact literal. The username is stored in preferences under "username" before
			// the edit screen opens. Otherwise a warning asks the user to complete real-name
			// verification first.
			if("0".equals(accountInfo.getStatus()) && "审核通过".equals(accountInfo.getAuthstatus())){
				PreferencesUtil prefs = new PreferencesUtil(SelectBankCardActivity.this);
				prefs.writePrefs("username", accountInfo.getUsername());
				openActivity(BankCardEditActivity.class);
				finish();
			}else{
				AlertDialogUtil dialog = new AlertDialogUtil(SelectBankCardActivity.this,R.drawable.tips_warning,"请优先实名认证","");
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
}
