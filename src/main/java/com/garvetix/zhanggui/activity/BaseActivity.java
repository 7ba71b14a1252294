package com.garvetix.zhanggui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.garvetix.zhanggui.AppManager;
import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.utils.PreferencesUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 所有界面的基类：登录用户的信息、请求参数、加载框和界面跳转
 */
public abstract class BaseActivity extends Activity {

	/** 工作线程通过它回到主线程 */
	protected Handler mStartHandler;
	/** 本界面的请求参数 */
	@SuppressWarnings("rawtypes")
	protected Map jsonData = new LinkedHashMap<String, Object>();
	protected String mobile;
	protected String password;
	protected String remember;
	protected String userKey;
	protected String IMEI;
	/** 登录、注册、找回密码界面置为true */
	protected boolean isLogin = false;

	private ProgressDialog loadingMask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		mStartHandler = new Handler(getMainLooper());
		PreferencesUtil prefs = new PreferencesUtil(this);
		mobile = prefs.readPrefs("mobile");
		password = prefs.readPrefs("password");
		remember = prefs.readPrefs("remember");
		userKey = prefs.readPrefs("userId");
		IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	protected void onDestroy() {
		closeLoadingMask();
		AppManager.getInstance().finishActivity(this);
		super.onDestroy();
	}

	protected abstract void findView();

	protected abstract void initData();

	protected abstract void initView();

	protected void addLoadingMask() {
		addLoadingMask("加载中...", true);
	}

	protected void addLoadingMask(String message) {
		addLoadingMask(message, true);
	}

	protected void addLoadingMask(String message, boolean cancelable) {
		closeLoadingMask();
		loadingMask = new ProgressDialog(this);
		loadingMask.setMessage(message);
		loadingMask.setCancelable(cancelable);
		loadingMask.show();
	}

	/** 交易结果提示音；播放完即释放播放器 */
	protected void playBeep() {
		MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
		beep.setOnCompletionListener(MediaPlayer::release);
		beep.start();
	}

	protected void closeLoadingMask() {
		if (loadingMask != null && loadingMask.isShowing()) {
			loadingMask.dismiss();
		}
		loadingMask = null;
	}

	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	protected void openActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}
}
