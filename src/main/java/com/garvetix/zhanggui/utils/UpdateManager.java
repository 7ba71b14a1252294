/*
 * Asks the server for the latest version on a background thread, then shows the result on the main
 * thread. The request carries the saved mobile number and the app type. The reply is parsed into
 * an ApkInfo, which show compares with the installed versionCode and reports in an AlertDialog.
 */
package com.garvetix.zhanggui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import com.garvetix.zhanggui.config.Constant;
import com.garvetix.zhanggui.data.MapConvertObject;
import com.garvetix.zhanggui.po.ApkInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 检查服务器上的最新版本
 */
public class UpdateManager {

	private final Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/** @param showLatest 已是最新版本时是否提示 */
	public void checkToUpdate(final boolean showLatest) {
		// Created on the caller's thread but bound to the main looper, so the dialog is built on
		// the UI thread even though the request runs elsewhere.
		final Handler handler = new Handler(context.getMainLooper());
		final Map<String, Object> jsonData = new LinkedHashMap<String, Object>();
		jsonData.put("mobile", new PreferencesUtil(context).readPrefs("mobile"));
		jsonData.put(Constant.JSONKEY_APPTYPE, Constant.APPTYPE_PERSON);
		new Thread() {
			@Override
			public void run() {
				ApkInfo apkInfo;
				try {
					String reply = HTTPRequestUtil.requestAES(Constant.HTTP_PATH + "version", jsonData, "");
					apkInfo = new MapConvertObject().getApkInfo(JSONUtil.jsonToMap(reply));
				} catch (Exception e) {
					// Any network or parsing failure yields an empty ApkInfo, which show reports
					// as a failed check.
					apkInfo = new ApkInfo();
				}
				final ApkInfo apk = apkInfo;
				handler.post(new Runnable() {
					@Override
					public void run() {
						show(apk, showLatest);
					}
				});
			}
		}.start();
	}

	private void show(ApkInfo apk, boolean showLatest) {
		int current = AndroidUtils.getPackageInfo(context).versionCode;
		String message;
		if (StringUtil.isEmpty(apk.getVersionCode())) {
			message = "检查更新失败";
		} else if (Integer.parseInt(apk.getVersionCode()) > current) {
			message = "发现新版本 " + apk.getVersionName();
		} else if (showLatest) {
			message = "已是最新版本";
		} else {
			// Nothing is shown when the app is up to date and showLatest is false, so silent
			// checks stay silent.
			return;
		}
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
	}
}
