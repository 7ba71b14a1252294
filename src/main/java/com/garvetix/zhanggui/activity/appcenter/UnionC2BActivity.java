/*
 * Runs a scan-to-collect payment flow. It asks one screen for an amount and remark, opens a
 * scanner for the payer's code, then sends a signed pay request on a background thread and hands
 * the reply to a main-looper handler. On a reply code of "00" or "02", the handler starts a timer
 * that queries the order every 25 seconds, and each query posts its reply back to the same
 * handler. The handler shows success on "00" and failure on "38", and reports failure once three
 * queries pass without either. The fields unionPayInfo, timer and requestNumber are shared between
 * the timer thread and the main thread.
 */
package com.garvetix.zhanggui.activity.appcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.UnionQrPayData;
import com.garvetix.zhanggui.po.UnionPayInfo;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.MD5Util;
import com.garvetix.zhanggui.utils.PreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 银联C2B扫一扫收款
 * 
 */
public class UnionC2BActivity extends BaseActivity
{

	/**
	 * These values serve as the request codes for the two child screens and as handler message
	 * kinds: GET_NUMBER also marks the pay reply and GET_CAPTURE a query reply, while message 2 is
	 * the give-up case.
	 */
	private static final int GET_NUMBER = 0;
	private static final int GET_CAPTURE = 1;

	private Button btn_title_left;
	private TextView tv_title_text;
	private UnionPayInfo unionPayInfo;
	private String remark = "";
	private String amount = "";
	private String scanCode = "";
	private UnionPayInfo qrUnionPayInfo = null;
	private String merchantName = "商户名称:掌柜";
	private boolean paySuccess = false;// 表示交易是否成功，防止多次交易成功提示
	private Timer timer = null;
	private int requestNumber = 0;// 已发起的结果查询次数
	private boolean pollingStopped = false;// 结果查询是否因界面不可见而暂停

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_union_c2b);

		// The handler is bound to the main looper so the worker thread and the timer thread can
		// post results that then touch the UI; each case reads whatever unionPayInfo the sending
		// thread last stored.
		mStartHandler = new Handler(getMainLooper())
		{

			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				AlertDialogUtil dialog = null;
				String code = "";
				String msgText = "";
				switch (msg.what)
				{
				case GET_NUMBER:
					closeLoadingMask();
					// If no reply object was stored, there is nothing to report, so the screen
					// simply closes.
					if (unionPayInfo == null)
					{
						finish();
						break;
					}
					Log.e("code", unionPayInfo.getResponseCode());
					// Both "00" and "02" lead to polling; any earlier timer is cancelled first so
					// only one query loop runs.
					if ("00".equals(unionPayInfo.getResponseCode())
							|| "02".equals(unionPayInfo.getResponseCode()))
					{
						addLoadingMask("查询收款结果...");
						if (timer != null)
						{
							timer.cancel();
							timer = null;
						}
						timer = new Timer();
						MyTimerTask myTimerTask = new MyTimerTask();
						// A delay of 0 makes the first query fire at once, followed by one every
						// 25000 ms.
						timer.schedule(myTimerTask, 0, 25000);// 每隔25秒请求一次

					} else
					{
						// When the reply carries no response code, the status and msg fields are
						// shown instead, formatted as code:message.
						if (TextUtils.isEmpty(unionPayInfo.getResponseCode()))
						{
							code = unionPayInfo.getStatus();
							msgText = unionPayInfo.getMsg();
						} else
						{
							code = unionPayInfo.getResponseCode();
							msgText = unionPayInfo.getResponseComment();
						}
						dialog = new AlertDialogUtil(UnionC2BActivity.this,
								R.drawable.tips_warning, "收款失败！", code + ":" + msgText);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
						{

							@Override
							public void onDismiss(DialogInterface dialog)
							{
								dialog.dismiss();
								finish();

							}
						});
						dialog.show();
					}

					break;
				case GET_CAPTURE:
					// Any code other than "00" or "38" leaves the timer running, so the next tick
					// simply queries again.
					if ("00".equals(unionPayInfo.getResponseCode()))
					{
						closeLoadingMask();
						if (timer != null)
						{
							timer.cancel();
							timer = null;
						}
						// Keeps a late reply that also reads "00" from raising a second success
						// dialog.
						if (!paySuccess)
						{
							paySuccess = true;
							int icon = R.drawable.alipay_pay_success;
							dialog = new AlertDialogUtil(
									UnionC2BActivity.this, icon, "收款成功", "金额:"
											+ amount);
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
							{

								@Override
								public void onDismiss(DialogInterface dialog)
								{
									dialog.dismiss();
									finish();

								}
							});
							dialog.show();
						}

					} else if ("38".equals(unionPayInfo.getResponseCode()))
					{
						closeLoadingMask();
						if (timer != null)
						{
							timer.cancel();
							timer = null;
						}
						if (TextUtils.isEmpty(unionPayInfo.getResponseCode()))
						{
							code = unionPayInfo.getStatus();
							msgText = unionPayInfo.getMsg();
						} else
						{
							code = unionPayInfo.getResponseCode();
							msgText = unionPayInfo.getResponseComment();
						}
						dialog = new AlertDialogUtil(UnionC2BActivity.this,
								R.drawable.tips_warning, "收款失败！", code + ":" + msgText);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
						{

							@Override
							public void onDismiss(DialogInterface dialog)
							{
								dialog.dismiss();
								finish();

							}
						});
						dialog.show();
					}

					break;
				// Posted by the timer task on its fourth run, after three queries have produced
				// neither "00" nor "38".
				case 2:
					closeLoadingMask();
					if (TextUtils.isEmpty(unionPayInfo.getResponseCode()))
					{
						code = unionPayInfo.getStatus();
						msgText = unionPayInfo.getMsg();
					} else
					{
						code = unionPayInfo.getResponseCode();
						msgText = unionPayInfo.getResponseComment();
					}
					playBeep();
					dialog = new AlertDialogUtil(UnionC2BActivity.this,
							R.drawable.tips_warning, "收款失败！", code + ":" + msgText);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{

						@Override
						public void onDismiss(DialogInterface dialog)
						{
							dialog.dismiss();
							finish();

						}
					});
					dialog.show();
					break;
				}
			}
		};

		findView();
		initData();
		initView();
	}

	@Override
	protected void findView()
	{
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);

	}

	@Override
	protected void initData()
	{

	}

	@Override
	protected void initView()
	{
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText("收款扫一扫");
		btn_title_left.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (timer != null)
				{
					timer.cancel();
					timer = null;
				}
				finish();

			}
		});

		// Starts the chain: the amount screen's result comes back through onActivityResult under
		// GET_NUMBER.
		Intent intent = new Intent(UnionC2BActivity.this,
				AmountShouActivity.class);
		startActivityForResult(intent, GET_NUMBER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child screen, or any unexpected request code, ends this screen.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case GET_NUMBER:
				// The amount is kept as the entered string, for example "12.50", and is reused
				// both for the request and for the success message.
				amount = data.getStringExtra("number");
				remark = data.getStringExtra("remark");
				Intent intent = new Intent(UnionC2BActivity.this,
						CaptureActivity.class);
				startActivityForResult(intent, GET_CAPTURE);
				break;
			case GET_CAPTURE:
				addLoadingMask("发起收款请求...");
				scanCode = data.getStringExtra("result");
				Log.e("scanCode", scanCode);
				// The network call runs off the main thread; its outcome reaches the UI only
				// through the handler message sent at the end.
				new Thread()
				{
					@Override
					public void run()
					{

						requestScanResult();
					};

				}.start();
				break;

			default:
				finish();
				break;
			}
		} else
		{
			finish();
		}
	}

	// 扫描支付
	private void requestScanResult()
	{
		new PreferencesUtil(UnionC2BActivity.this);
		String merNO = "990290086990001";
		String terNo = "77700023";
		String swMerchantNo = "";// 商户号
		String swTerminalNo = "";// 终端号
		String inTradeOrderNo = "";// 商户订单号
		String limitCount = "";// 交易有效次数
		String qrValidTime = "";// 二维码有效时间
		String validDate = "";// 二维码有效期
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// The order number is a 14-digit timestamp followed by four digits, each 0 to 9 from
			// Math.round(random * 9), giving 18 characters in all.
			inTradeOrderNo = sdf.format(new Date());
			for (int i = 0; i < 4; i++)
			{
				inTradeOrderNo += Math.round(Math.random() * 9);
			}
			// Strips the decimal point, so "12.50" is sent as "1250".
			String payMoney = amount.replace(".","");// 交易金额
			String productName = merchantName;// 产品名称
			String productPrice = "1";
			String dynamicId = scanCode;
			String productDescription = merchantName;// 产品描述
			jsonData.put("mobile", mobile);
			jsonData.put("merchantNo", merNO);
			jsonData.put("terminalNo", terNo);
			jsonData.put("inTradeOrderNo", inTradeOrderNo);
			jsonData.put("payMoney", payMoney);
			jsonData.put("productName", productName);
			jsonData.put("dynamicId", dynamicId);
			jsonData.put("limitCount", limitCount);
			jsonData.put("validDate", validDate);
			jsonData.put("qrValidTime", qrValidTime);
			jsonData.put("productDescription", productDescription);
			jsonData.put("productPrice", productPrice);
			jsonData.put("sysareaid", "999");
			jsonData.put("swMerchantNo", swMerchantNo);
			jsonData.put("swTerminalNo", swTerminalNo);
			// The signature concatenates these fields in a fixed order with the key, then takes an
			// uppercase MD5 hex digest; reordering or adding a field changes the digest.
			String sign = merNO + terNo + payMoney + productName
					+ inTradeOrderNo + dynamicId + mobile + "999" + IMEI
					+ "YOUR_PAY_SIGN_KEY";
			String signMD5 = MD5Util.md5Digest(sign).toUpperCase();
			jsonData.put("signMsg", signMD5);
			unionPayInfo = UnionQrPayData.unionPayBarCode(jsonData);
			// Keeps the pay reply separately, because unionPayInfo is overwritten by each query
			// reply while queries still need this order's inTradeOrderNo and webOrderId.
			qrUnionPayInfo = unionPayInfo;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Sent even after an exception, so the handler sees either a null or an earlier
		// unionPayInfo in that case.
		mStartHandler.sendEmptyMessage(GET_NUMBER);
	}

	private void requestUnionPayQuery()
	{
		try
		{
			// Each query starts from a fresh map, so no fields from the pay request carry over.
			jsonData = new LinkedHashMap<String, String>();
			jsonData.put("sysAreaId", "999");
			jsonData.put("sysareaid", "999");
			jsonData.put("reqsource", "3");
			jsonData.put("SysAreaId", "999");
			jsonData.put("Reqsource", "3");
			jsonData.put("appType", "1");
			jsonData.put("userKey", userKey);
			String merNO = "990290086990001";
			String terNo = "77700023";
			String swMerchantNo = "";// 商户号
			String swTerminalNo = "";// 终端号
			jsonData.put("mobile", mobile);
			jsonData.put("merchantNo", merNO);
			jsonData.put("terminalNo", terNo);
			jsonData.put("swMerchantNo", swMerchantNo);
			jsonData.put("swTerminalNo", swTerminalNo);
			String inTradeOrderNo = qrUnionPayInfo.getInTradeOrderNo();
			String webOrderId = qrUnionPayInfo.getWebOrderId();
			jsonData.put("inTradeOrderNo", inTradeOrderNo);
			jsonData.put("webOrderId", webOrderId);
			jsonData.put("sysareaid", "999");
			String key = "YOUR_QUERY_SIGN_KEY";
			// The query signature uses its own field order and key: merchant, terminal,
			// webOrderId, inTradeOrderNo, mobile, area, IMEI.
			String sign = merNO + terNo + webOrderId + inTradeOrderNo + mobile
					+ "999" + IMEI + key;
			String signMD5 = MD5Util.md5Digest(sign).toUpperCase();
			jsonData.put("signMsg", signMD5);
			unionPayInfo = UnionQrPayData.queryOrder(jsonData);
		} catch (Exception e)
		{
			e.printStackTrace();
			// On failure no message is posted, and the timer's next tick tries again, still
			// counting toward the limit.
			return;
		}
		mStartHandler.sendEmptyMessage(GET_CAPTURE);
	}

	private class MyTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			// The counter is never reset, including in onRestart, so ticks 1 to 3 query, and tick
			// 4 stops the timer and posts message 2.
			requestNumber++;
			if (requestNumber > 3)
			{
				if (timer != null)
				{
					timer.cancel();
					timer = null;
				}
				mStartHandler.sendEmptyMessage(2);
			} else
			{
				requestUnionPayQuery();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back stops polling before the default key handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (timer != null)
			{
				timer.cancel();
				timer = null;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The pause flag is set only when a timer was actually running, so onRestart resumes
		// polling only in that case.
		if (timer != null)
		{
			pollingStopped = true;
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (pollingStopped)
		{
			pollingStopped = false;
			timer = new Timer();
			// Polling resumes immediately with the existing requestNumber, so queries made before
			// the stop still count toward the three-query limit.
			timer.schedule(new MyTimerTask(), 0, 25000);// 每隔25秒请求一次
		}
	}

}
