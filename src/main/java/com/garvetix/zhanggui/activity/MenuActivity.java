/*
 * Hosts three tabs (function, account, more), each backed by its own activity and switched through
 * a radio group kept in step with the TabHost. Before the tabs are built, a non-empty "first" or
 * "old" launch extra starts an authorization or quick-open screen and finishes this one. It also
 * initializes JPush and registers a MessageReceiver with the app's LocalBroadcastManager, which
 * toasts pushed messages, while the static isForeground flag tracks whether this screen is
 * resumed. The options menu leads to settings, an update check, feedback, help, about and an exit
 * confirmation that shuts the app down through AppManager.
 */
package com.garvetix.zhanggui.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvetix.zhanggui.AppManager;
import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.account.AccountActivity;
import com.garvetix.zhanggui.activity.account.AccountAuthorActivity;
import com.garvetix.zhanggui.activity.appcenter.FunctionActivity;
import com.garvetix.zhanggui.activity.appcenter.UnionQuickOpenActivity;
import com.garvetix.zhanggui.activity.more.AboutActivity;
import com.garvetix.zhanggui.activity.more.FeedbackActivity;
import com.garvetix.zhanggui.activity.more.HelpActivity;
import com.garvetix.zhanggui.activity.more.MoreActivity;
import com.garvetix.zhanggui.service.ExampleUtil;
import com.garvetix.zhanggui.service.LocalBroadcastManager;
import com.garvetix.zhanggui.utils.AndroidUtils;
import com.garvetix.zhanggui.utils.CustomerDialog;
import com.garvetix.zhanggui.utils.PreferencesUtil;
import com.garvetix.zhanggui.utils.StringUtil;
import com.garvetix.zhanggui.utils.UpdateManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class MenuActivity extends TabActivity {

	/**
	 * Extra keys read by MessageReceiver; KEY_MESSAGE and KEY_EXTRAS also serve as the labels in
	 * the toast text.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Starts empty; initData uses its current value as the extra key and replaces it with what
	 * that extra holds, and initView then compares the result case-insensitively with the tab
	 * tags.
	 */
	public static String TAB_TAG_MENU = "";
	/**
	 * Each tag is both the TabHost tag used by setCurrentTabByTag and the tab's indicator text.
	 */
	public static String TAB_TAG_FUNCTION = "FUNCTION_ACTIVITY";
	public static String TAB_TAG_ACCOUNT = "ACCOUNT_ACTIVITY";
	public static String TAB_TAG_MORE = "MORE_ACTIVITY";

	private TabHost mTabHost;
	private RadioGroup mTabButtonGroup;
	private RadioButton mFunctionRadioButton;
	private RadioButton mAccountRadioButton;
	private RadioButton mMoreRadioButton;

	// for jpush
	public static boolean isForeground = false;
	/**
	 * The receiver only reacts to broadcasts carrying exactly this action.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	private MessageReceiver mMessageReceiver;

	/**
	 * LinkedHashMap keeps the entries in the order getVersion puts them.
	 */
	protected Map<String, Object> jsonData = new LinkedHashMap<String, Object>();

	/**
	 * Read from preferences, whereas phone comes from the launch intent's "mobile" extra.
	 */
	String mobile;
	private String versionName;

	/**
	 * A non-empty first or old makes initView start another screen and finish this one.
	 */
	String first;
	String phone;

	String old;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before setContentView below, which the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		first = intent.getStringExtra("first");
		phone = intent.getStringExtra("mobile");
		old = intent.getStringExtra("old");
		init();
		registerMessageReceiver();
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_menu);
		PreferencesUtil preferencesUtil = new PreferencesUtil(this);
		mobile = preferencesUtil.readPrefs("mobile");
		versionName = AndroidUtils.getAppVersionName(this);
		Log.e("version", versionName);
		// Only fills jsonData; no request is made here.
		getVersion();
		findView();
		initData();
		initView();
	}

	private void init() {
		JPushInterface.init(getApplicationContext());
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerMessageReceiver in onCreate so the receiver does not outlive the
		// activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Other actions are ignored, and any exception during handling is swallowed.
				if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
					String messge = intent.getStringExtra(KEY_MESSAGE);
					String extras = intent.getStringExtra(KEY_EXTRAS);
					StringBuilder showMsg = new StringBuilder();
					// A missing message still produces a line, for example "message : null".
					showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
					if (!ExampleUtil.isEmpty(extras)) {
						showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
					}
					android.widget.Toast.makeText(context, showMsg.toString(), android.widget.Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}
	}

	private void getVersion() {
		// Map keys are case-sensitive, so sysAreaId, sysareaid and SysAreaId are three separate
		// entries holding the same value, as are reqsource and Reqsource.
		jsonData.put("mobile", mobile);
		jsonData.put("sysAreaId", "999");
		jsonData.put("sysareaid", "999");
		jsonData.put("reqsource", "3");
		jsonData.put("SysAreaId", "999");
		jsonData.put("Reqsource", "3");
		jsonData.put("appType", "1");
	}

	private void findView() {
		mTabButtonGroup = (RadioGroup) findViewById(R.id.menu_radio_button_group);
		mFunctionRadioButton = (RadioButton) findViewById(R.id.menu_tab_function);
		mAccountRadioButton = (RadioButton) findViewById(R.id.menu_tab_account);
		mMoreRadioButton = (RadioButton) findViewById(R.id.menu_tab_more);
	}

	private void initData() {
		try {
			// When the extra is absent the field becomes null, which is why initView checks for
			// null before comparing.
			TAB_TAG_MENU = getIntent().getStringExtra(TAB_TAG_MENU);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// finish() does not return from this method, so tab setup below still runs, and if both
		// first and old are set, both activities are started.
		if (!StringUtil.isEmpty(first)) {
			Intent intent = new Intent(MenuActivity.this,
					AccountAuthorActivity.class);
			intent.putExtra("zizhu", "zizhu");
			intent.putExtra("mobile", phone);
			startActivity(intent);
			finish();
		}
		
		if (!StringUtil.isEmpty(old)) {
			Intent intent = new Intent(MenuActivity.this,
					UnionQuickOpenActivity.class);
			intent.putExtra("old", "1");
			intent.putExtra("phone", phone);
			startActivity(intent);
			finish();
		}
		mTabHost = getTabHost();
		Intent i_function = new Intent(this, FunctionActivity.class);
		Intent i_account = new Intent(this, AccountActivity.class);
		Intent i_more = new Intent(this, MoreActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_FUNCTION)
				.setIndicator(TAB_TAG_FUNCTION).setContent(i_function));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_ACCOUNT)
				.setIndicator(TAB_TAG_ACCOUNT).setContent(i_account));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_MORE)
				.setIndicator(TAB_TAG_MORE).setContent(i_more));

		// For example, a value of "more_activity" matches MORE_ACTIVITY ignoring case and opens
		// the more tab; null or any unmatched value falls back to the function tab.
		if (TAB_TAG_MENU != null
				&& TAB_TAG_MORE.equalsIgnoreCase(TAB_TAG_MENU)) {
			mTabHost.setCurrentTabByTag(TAB_TAG_MORE);
			// The radio button is checked before the listener is attached, so this initial
			// selection does not fire onCheckedChanged.
			mMoreRadioButton.setChecked(true);
		} else if (TAB_TAG_MENU != null
				&& TAB_TAG_ACCOUNT.equalsIgnoreCase(TAB_TAG_MENU)) {
			mTabHost.setCurrentTabByTag(TAB_TAG_ACCOUNT);
			mAccountRadioButton.setChecked(true);

		} else {
			mTabHost.setCurrentTabByTag(TAB_TAG_FUNCTION);
			mFunctionRadioButton.setChecked(true);
		}

		mTabButtonGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						switch (checkedId) {
						case R.id.menu_tab_function:
							mTabHost.setCurrentTabByTag(TAB_TAG_FUNCTION);
							break;
						case R.id.menu_tab_account:
							mTabHost.setCurrentTabByTag(TAB_TAG_ACCOUNT);
							break;
						case R.id.menu_tab_more:
							mTabHost.setCurrentTabByTag(TAB_TAG_MORE);
							break;
						default:
							break;
						}

					}
				});
	}

	@Override
	public boolean onSearchRequested() {

		return super.onSearchRequested();
	}

	// 屏蔽返回键
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// One Intent is reused; only the chosen case gives it a target class.
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case R.id.menu_setting:
			intent.setClass(MenuActivity.this, BuildActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_update:
			UpdateManager updateManager = new UpdateManager(MenuActivity.this);
			updateManager.checkToUpdate(true);
			break;
		case R.id.menu_feedback:
			intent.setClass(MenuActivity.this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_help:
			intent.setClass(MenuActivity.this, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_about:
			intent.setClass(MenuActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_exit:
			CustomerDialog.Builder dialog = new CustomerDialog.Builder(
					MenuActivity.this);
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(R.string.hint_confirm_exit);
			dialog.setPositiveButton(R.string.text_ok, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is dismissed before AppExit, then the image loader's memory cache
					// is cleared.
					dialog.dismiss();
					AppManager.getInstance().AppExit(getApplicationContext());
					ImageLoader.getInstance().clearMemoryCache();
				}
			});
			dialog.setNegativeButton(R.string.text_cancel,
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.create().show();
			break;
		default:
			break;
		}
		// Reports every item as handled, including ids not matched above.
		return true;
	}
}
