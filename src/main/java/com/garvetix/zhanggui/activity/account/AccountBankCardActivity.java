/*
 * Lists the user's bound bank cards, lets the activity that opened this one pick a card, and
 * deletes the selected cards after confirmation. initData loads the card list and the account info
 * on a background thread and posts message 0. The handler then either fills the list through
 * AccountBankCardAdapter, or hides the list and shows a warning that no cards are bound. Deletion
 * runs on a second thread that posts message 1, and a successful delete reopens this activity so
 * the list is loaded again. mData, accountInfo and bankCardInfo are written on those threads and
 * read by the handler only after the matching message arrives.
 */
package com.garvetix.zhanggui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.adapter.AccountBankCardAdapter;
import com.garvetix.zhanggui.data.AccountData;
import com.garvetix.zhanggui.data.BankCardData;
import com.garvetix.zhanggui.po.AccountInfo;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.CustomerDialog;
import com.garvetix.zhanggui.utils.PreferencesUtil;
import com.garvetix.zhanggui.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AccountBankCardActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_title_text;
	private Button btn_title_right;
	private Button btn_title_left;
	private ListView mListView;
	private Button mBtnCommit;

	/**
	 * Replaced by initData; onClick reads its status and authorization status to decide whether a
	 * new card may be added.
	 */
	private AccountInfo accountInfo = new AccountInfo();
	/**
	 * Holds the response to the latest delete request, which the handler reads when message 1
	 * arrives.
	 */
	private BankCardInfo bankCardInfo = new BankCardInfo();
	/**
	 * Cards loaded from the server. The adapter, the item-click handler and the delete loop all
	 * index this same list.
	 */
	private List<BankCardInfo> mData = new ArrayList<BankCardInfo>();
	/**
	 * Rebuilt on each delete tap from the cards marked in the adapter's selection map.
	 */
	private List<BankCardInfo> bankCardList = new ArrayList<BankCardInfo>();

	private AccountBankCardAdapter mAccountBankCardAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_bank_card);
		mStartHandler = new Handler(getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					closeLoadingMask();
					Log.e("info", mData.size() + "");
					// Only the first card's number is checked, so a list whose first entry has an
					// empty number is treated as having no cards. A failed load leaves the empty
					// initial list and also ends in the else branch.
					if (mData.size() > 0
							&& StringUtils
									.isNotEmpty(mData.get(0).getBankCard())) {
						mAccountBankCardAdapter = new AccountBankCardAdapter(
								AccountBankCardActivity.this, mData);
						mAccountBankCardAdapter.setmDelete(mBtnCommit);
						mListView.setAdapter(mAccountBankCardAdapter);
						mAccountBankCardAdapter.notifyDataSetChanged();
						mListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// position indexes mData directly because the adapter was
										// built from this same list.
										BankCardInfo cardInfo = mData
												.get(position);
										Intent intent = new Intent();
										intent.putExtra("cardNum",
												cardInfo.getBankCard());
										intent.putExtra("cardName",
												cardInfo.getBankName());
										intent.putExtra("name",
												cardInfo.getRealName());
										// Returns the chosen card's number, bank name and holder
										// name to the activity that started this one, then closes
										// this screen.
										setResult(RESULT_OK, intent);
										finish();
									}
								});
					} else {
						mListView.setVisibility(View.GONE);
						AlertDialogUtil dialog = new AlertDialogUtil(
								AccountBankCardActivity.this,
								R.drawable.tips_warning, "暂无绑定记录", "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					break;
				case 1:
					closeLoadingMask();
					// A status of "0" in the delete response counts as success.
					if ("0".equals(bankCardInfo.getStatus())) {
						new ToastUtil(AccountBankCardActivity.this)
								.showShortToast(bankCardInfo.getLastNo()
										+ "银行卡删除成功");
						// Starting this activity again and finishing the current one makes
						// initData run again and reload the card list.
						openActivity(AccountBankCardActivity.class);
						finish();
					} else {
						AlertDialogUtil dialog = new AlertDialogUtil(
								AccountBankCardActivity.this,
								R.drawable.tips_warning, bankCardInfo
										.getLastNo() + "银行卡删除失败", "");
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
			};
		};
		addLoadingMask();
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		mListView = (ListView) findViewById(R.id.lv_data);
		mBtnCommit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	protected void initData() {
		new Thread() {
			public void run() {
				try {
					jsonData.put("mobile", mobile);
					// jsonData is shared, so the account lookup on the next line is passed the
					// same mobile and type "1" as the card request.
					jsonData.put("type", "1");
					mData = BankCardData.getBankCardData(jsonData);
					accountInfo = AccountData.getAccountData(jsonData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted even when a request throws. mData then keeps the empty list it started
				// with unless the card request itself succeeded.
				mStartHandler.sendEmptyMessage(0);
			};
		}.start();
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_right.setBackgroundResource(R.drawable.button_new);
		tv_title_text.setText(R.string.bankcard_title);
		btn_title_left.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
		mBtnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			// A card can be added only when the status is "0" and the authorization status equals
			// the approved string. The username is saved to preferences before
			// BankCardEditActivity opens; otherwise a warning dialog is shown.
			if ("0".equals(accountInfo.getStatus())
					&& "审核通过".equals(accountInfo.getAuthstatus())) {
				PreferencesUtil prefs = new PreferencesUtil(this);
				prefs.writePrefs("username", accountInfo.getUsername());
				openActivity(BankCardEditActivity.class);
				finish();
			} else {
				AlertDialogUtil dialog = new AlertDialogUtil(
						AccountBankCardActivity.this, R.drawable.tips_warning,
						"请优先实名认证", "");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}

			break;
		case R.id.rl_bank_card:
			openActivity(AccountAuthorActivity.class);
			break;
		case R.id.btn_commit:
			bankCardList = new ArrayList<BankCardInfo>();
			Map<String, Boolean> isSelected = mAccountBankCardAdapter
					.getIsSelected();
			for (int i = 0; i < mData.size(); i++) {
				BankCardInfo bankInfo = mData.get(i);
				String bankCard = bankInfo.getBankCard();
				// Cards missing from the selection map, or mapped to false, are skipped. For
				// example, cards A, B and C with the map {A: true, B: false} give a list holding
				// only A.
				if (isSelected.containsKey(bankCard)) {
					if (isSelected.get(bankCard)) {
						bankCardList.add(bankInfo);
					}
				}
			}
			// With nothing selected the tap does nothing and no confirmation dialog appears.
			if (bankCardList.isEmpty()) {
				break;
			}
			CustomerDialog.Builder dialog = new CustomerDialog.Builder(this);
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(R.string.hint_confirm_delete);
			dialog.setPositiveButton(R.string.text_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							addLoadingMask();
							// Cards are deleted one request at a time. Each request overwrites
							// mobile, cardNo and type in jsonData; message 1 is posted once, after
							// the last, and shows its result.
							new Thread() {
								public void run() {
									for (int i = 0; i < bankCardList.size(); i++) {
										BankCardInfo bankCard = bankCardList
												.get(i);
										jsonData.put("mobile", mobile);
										jsonData.put("cardNo",
												bankCard.getBankCard());
										jsonData.put("type", "1");
										bankCardInfo = BankCardData
												.deletebankcard(jsonData);
										// The card's last number is copied onto the response so
										// the message shown for message 1 can name the card.
										bankCardInfo.setLastNo(bankCard
												.getLastNo());
									}
									mStartHandler.sendEmptyMessage(1);

								};
							}.start();
						}
					});
			dialog.setNegativeButton(R.string.text_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.create().show();
			break;
		default:
			break;
		}
	}

}
