/*
 * Runs a card balance query through a Bluetooth card reader, plus the reader's setup actions. The
 * activity shows two paged lists of devices and connects the one tapped through MposMain. The
 * commit button starts a BALANCE transaction on a worker thread. MposMain then reports progress
 * through the TradeListener callbacks, and onComplateTrans packs the result into jsonData and
 * sends it to BankCardData.dmsearch on another thread. The reply comes back to mStartHandler as
 * message 0. The title menu runs a password check on a worker thread first, and its result arrives
 * as message 10 to 13, shared through the accountInfo field.
 */
package com.garvetix.zhanggui.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.dortemex.merchant.garvetix.DeviceAdater;
import cn.dortemex.merchant.garvetix.bean.TransResult;
import cn.dortemex.merchant.garvetix.mpos.Device;
import cn.dortemex.merchant.garvetix.mpos.LogUtil;
import cn.dortemex.merchant.garvetix.mpos.MposListener;
import cn.dortemex.merchant.garvetix.mpos.MposListener.ConnectListerner;
import cn.dortemex.merchant.garvetix.mpos.MposListener.TradeListener;
import cn.dortemex.merchant.garvetix.mpos.MposMain;
import cn.dortemex.merchant.garvetix.trans.Trans8583;
import cn.dortemex.merchant.garvetix.trans.Trans8583.MyTransType;

import com.ixvazo.mpossdk.bluetooth.MposDevice;
import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.adapter.FunctionViewPagerAdapter;
import com.garvetix.zhanggui.config.Constant;
import com.garvetix.zhanggui.data.AccountData;
import com.garvetix.zhanggui.data.BankCardData;
import com.garvetix.zhanggui.data.ResNOData;
import com.garvetix.zhanggui.po.AccountInfo;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.po.ResNO;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.MposMenuPopupWindow;
import com.garvetix.zhanggui.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * @ClassName: MposBankCardSearchActivity
 * @Description: mpos银行卡查询
 *
 */
public class MposBankCardSearchActivity extends BaseActivity implements
		OnClickListener, TradeListener {
	// 蓝牙
	private final static int GET_ENABLE_BT = 0x00;
	/**
	 * Holds the two device-list pages; rd1 and rd2 track which page is shown, and clicking either
	 * one moves the pager.
	 */
	private ViewPager mViewPager;
	private RadioButton rd1, rd2;
	/**
	 * Pages in display order: index 0 is the first device list and index 1 the second, matching
	 * the setCurrentItem calls in onClick.
	 */
	private List<View> listView = new ArrayList<View>();
	private FunctionViewPagerAdapter mViewPagerAdapter;
	private ListView lv1, lv2;
	private DeviceAdater deviceAdapter1, deviceAdapter2;
	/**
	 * Backing lists for the two adapters; initBluetooth clears mData2 and binds it to
	 * deviceAdapter2 again on every resume.
	 */
	private List<MposDevice> mData1 = new ArrayList<MposDevice>();
	private List<MposDevice> mData2 = new ArrayList<MposDevice>();

	/**
	 * btn_commit is disabled while a query is in flight and enabled again on the failure path of
	 * message 0.
	 */
	private Button btn_title_left, btn_title_right, btn_commit;
	private TextView tv_title_text, tv_track, tv_device;
	// pos对象
	private MposMain mposMain;
	/**
	 * Replaced wholesale by the worker thread in onComplateTrans and then read on the main thread
	 * by message 0, so the handler only ever sees the latest query result.
	 */
	private BankCardInfo bankCardInfo = new BankCardInfo();
	/**
	 * Written by each password-check thread (null when termcheck throws) and read by messages 10
	 * to 13; the last check to finish decides what the handler sees.
	 */
	private AccountInfo accountInfo = new AccountInfo();

	/**
	 * The list entry most recently tapped, kept so the connect callbacks can show its name; it is
	 * not cleared on disconnect.
	 */
	private MposDevice device = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mpos_bank_card_search);
		// Bound to the main looper so worker threads can post results and have dialogs and views
		// touched on the UI thread. Message 0 carries the balance-query outcome; 10, 11, 12 and 13
		// carry the password check for the IP/port, merchant, online-key and update-key menu
		// items.
		mStartHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// Status "0" is success: the result object is passed under the key
					// "BankCardSearch" to the detail screen and this activity closes, so no back
					// navigation returns here.
					if ("0".equals(bankCardInfo.getStatus())) {
						closeLoadingMask();
						Bundle bundle = new Bundle();
						bundle.putSerializable("BankCardSearch", bankCardInfo);
						openActivity(PayBankCardSearchDetailActivity.class,
								bundle);
						finish();
					} else {
						// Re-enables the commit button that onComplateTrans disabled, so the user
						// can retry after the error dialog.
						btn_commit.setEnabled(true);
						// Looks up a readable error text for the host's resno; when no entry is
						// found, an empty string is shown under the message instead.
						ResNOData resNoData = new ResNOData();
						ResNO resNO = resNoData
								.findResNo(bankCardInfo.getResno());
						closeLoadingMask();
						AlertDialogUtil dialog = new AlertDialogUtil(
								MposBankCardSearchActivity.this,
								R.drawable.tips_warning,
								bankCardInfo.getMsg(),
								resNO != null ? resNO.getErrorInfo() : "");
						dialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					break;
				// After a passed password check, edits the reader's server address; reading the
				// current device info first lets the fields start with the saved IP and port.
				case 10:
					closeLoadingMask();
					// A null result from termcheck is treated the same as a wrong password.
					// termcheck runs in its own thread, and the message is sent even when it
					// throws, in which case accountInfo is cleared first and the check fails.
					if (null != accountInfo && "0".equals(accountInfo.getStatus())) {
						final Device device = mposMain.getDeviceInfo();
						if (device == null) {
							new ToastUtil(MposBankCardSearchActivity.this)
									.showShortToast("请连接设备后，再设置IP和PORT信息");
							// Returning leaves handleMessage early; the mask was already closed
							// above, so only the toast remains.
							return;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MposBankCardSearchActivity.this);
						builder.setTitle("输入IP和PORT");
						builder.setCancelable(false);
						LayoutInflater inflater = LayoutInflater
								.from(MposBankCardSearchActivity.this);
						View view = inflater.inflate(
								R.layout.view_input_dialog, null);
						builder.setView(view);
						final EditText et_t1 = (EditText) view
								.findViewById(R.id.et_t1);
						final EditText et_t2 = (EditText) view
								.findViewById(R.id.et_t2);
						et_t1.setHint("请输入IP");
						et_t2.setHint("请输入PORT");
						// Port takes digits only; the IP field keeps the default text input, so
						// dots are allowed there.
						et_t2.setInputType(InputType.TYPE_CLASS_NUMBER);
						et_t1.setText(StringUtils.isNotEmpty(device.getIp())?device.getIp():"");
						et_t2.setText(StringUtils.isNotEmpty(device.getPort())?device.getPort():"");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Both fields are required; on an empty field only a toast
										// is shown and nothing is saved.
										if (et_t1.getText().toString()
												.length() == 0) {
											new ToastUtil(
													MposBankCardSearchActivity.this)
													.showShortToast("请输入IP");
											return;
										} else if (et_t2.getText().toString()
												.length() == 0) {
											new ToastUtil(
													MposBankCardSearchActivity.this)
													.showShortToast("请输入PORT");
											return;
										} else {
											String ip = et_t1.getText()
													.toString();
											String port = et_t2.getText()
													.toString();
											// 保存ip和port
											int result = mposMain
													.saveServerInfo(ip, port);
											// saveServerInfo reports success as any value of zero
											// or more and failure as a negative value; the outcome
											// only goes to the status line.
											if (result >= 0) {
												tv_device
														.setText("设置IP和PORT信息成功");
											} else {
												tv_device
														.setText("设置IP和PORT信息失败");
											}
											return;
										}
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.show();
					} else {
						new ToastUtil(MposBankCardSearchActivity.this)
								.showTipsToast(R.drawable.tips_warning, "验证密码错误");
					}
					break;
				// Same flow as message 10, but it edits the merchant and terminal numbers kept on
				// the reader.
				case 11:
					closeLoadingMask();
					if (null != accountInfo && "0".equals(accountInfo.getStatus())) {
						final Device device = mposMain.getDeviceInfo();
						if (device == null) {
							new ToastUtil(MposBankCardSearchActivity.this)
									.showShortToast("请连接设备后，再设置商户信息");
							return;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MposBankCardSearchActivity.this);
						builder.setTitle("输入商户号和终端号");
						builder.setCancelable(false);
						LayoutInflater inflater = LayoutInflater
								.from(MposBankCardSearchActivity.this);
						View view = inflater.inflate(
								R.layout.view_input_dialog, null);
						builder.setView(view);
						final EditText et_t1 = (EditText) view
								.findViewById(R.id.et_t1);
						final EditText et_t2 = (EditText) view
								.findViewById(R.id.et_t2);
						et_t1.setHint("请输入商户号");
						et_t2.setHint("请输入终端号");
						et_t1.setText(StringUtils.isNotEmpty(device.getMerchNo())?device.getMerchNo():"");
						et_t2.setText(StringUtils.isNotEmpty(device.getTermNo())?device.getTermNo():"");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (et_t1.getText().toString()
												.length() == 0) {
											new ToastUtil(
													MposBankCardSearchActivity.this)
													.showShortToast("请输入商户号");
											return;
										} else if (et_t2.getText().toString()
												.length() == 0) {
											new ToastUtil(
													MposBankCardSearchActivity.this)
													.showShortToast("请输入终端号");
											return;
										} else {
											// The trace number is the current time of day, so
											// 14:05:09 yields "140509"; the same value recurs each
											// day at that second.
											SimpleDateFormat sdf = new SimpleDateFormat(
													"HHmmss");
											String traceNo = sdf
													.format(new Date());
											String merchantNo = et_t1.getText()
													.toString();
											String terminalNo = et_t2.getText()
													.toString();
											// 保存商户号和终端号
											int result = mposMain
													.saveMerchInfo(traceNo,
															terminalNo,
															merchantNo);
											if (result >= 0) {
												tv_device.setText("设置商户信息成功");
											} else {
												tv_device.setText("设置商户信息失败");
											}
											return;
										}
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.show();
					} else {
						new ToastUtil(MposBankCardSearchActivity.this)
								.showTipsToast(R.drawable.tips_warning, "验证密码错误");
					}
					break;
				// Starts the RSA key download transaction with an empty parameter map; its outcome
				// arrives in onBackTransResult under TRANS_RSA_KEY_DOWNLOAD.
				case 12:
					closeLoadingMask();
					if (null != accountInfo && "0".equals(accountInfo.getStatus())) {
						addLoadingMask();
						addLoadingMask();
						mposMain.startTrans(new HashMap<String, String>(),
								MyTransType.TRANS_RSA_KEY_DOWNLOAD,
								MposBankCardSearchActivity.this);
					} else {
						new ToastUtil(MposBankCardSearchActivity.this)
								.showTipsToast(R.drawable.tips_warning, "验证密码错误");
					}
					break;
				// Asks for a key in a masked field and hands it to updateMasterKey. Unlike
				// messages 10 and 11, it does not check for a connected device first.
				case 13:
					closeLoadingMask();
					if (null != accountInfo && "0".equals(accountInfo.getStatus())) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MposBankCardSearchActivity.this);
						builder.setTitle("输入商户号和终端号");
						builder.setCancelable(false);
						LayoutInflater inflater = LayoutInflater
								.from(MposBankCardSearchActivity.this);
						View view = inflater.inflate(
								R.layout.view_input_dialog, null);
						builder.setView(view);
						final EditText et_t1 = (EditText) view
								.findViewById(R.id.et_t1);
						final EditText et_t2 = (EditText) view
								.findViewById(R.id.et_t2);
						et_t1.setHint("请输入密钥");
						// The password variation masks the typed key; the second field is hidden
						// because only one value is needed.
						et_t1.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						et_t2.setVisibility(View.GONE);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (et_t1.getText().toString()
												.length() == 0) {
											new ToastUtil(
													MposBankCardSearchActivity.this)
													.showShortToast("请输入密钥");
											return;
										} else {
											addLoadingMask();
											String key = et_t1.getText().toString();
											mposMain.updateMasterKey(key);
										}
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.show();
					} else {
						new ToastUtil(MposBankCardSearchActivity.this)
								.showTipsToast(R.drawable.tips_warning, "验证密码错误");
					}
					break;
				}
			}
		};
		// The listener covers SDK-level errors and unexpected disconnects: both close the loading
		// mask and write the reason to tv_device.
		mposMain = MposMain.getMposMain(this, new MposListener() {
			@Override
			public void onYJEMVError(int errCode, String errorMsg) {
				closeLoadingMask();
				LogUtil.i("MposListener", "" + errCode + "：" + errorMsg);
				tv_device.setText(errCode + "：" + errorMsg);
			}

			@Override
			public void onDeviceDisConnected() {
				closeLoadingMask();
				LogUtil.i("MposListener", "设备异常断开");
				tv_device.setText("蓝牙已断开，请重新选择设备");
			}
		});
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_track = (TextView) findViewById(R.id.tv_track);
		tv_device = (TextView) findViewById(R.id.tv_device);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		mViewPager = (ViewPager) findViewById(R.id.vp_menu);
		rd1 = (RadioButton) findViewById(R.id.radioButton1);
		rd2 = (RadioButton) findViewById(R.id.radioButton2);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_right.setBackgroundResource(R.drawable.button_more);
		tv_title_text.setText(R.string.bank_search_title);

		// view1
		View v1 = getLayoutInflater().inflate(R.layout.view_listview, null);
		lv1 = (ListView) v1.findViewById(R.id.lv_data);
		deviceAdapter1 = new DeviceAdater(this, mData1);
		lv1.setAdapter(deviceAdapter1);
		lv1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Only one reader may be connected at a time; tapping while connected just asks
				// the user to disconnect first, using the menu's disconnect item.
				if (!mposMain.getConnectionState()) {
					// Stored in the field so the callbacks below can show the name;
					// onDeviceConnected guards against null, but onStartConnect reads it directly.
					device = deviceAdapter1.getItem(position);
					// Connects by Bluetooth address; each callback closes the loading mask and
					// reports the state in tv_device.
					mposMain.conectionDevice(device.getAddress(),
							new ConnectListerner() {
								@Override
								public void onDeviceConnectedFail() {
									closeLoadingMask();
									LogUtil.e("ConnectListerner", "设备连接失败");
									tv_device.setText("设备连接失败");
								}

								@Override
								public void onDeviceConnected() {
									closeLoadingMask();
									LogUtil.e("ConnectListerner", "设备连接成功");
									if (device != null)
										tv_device.setText("【"
												+ device.getName() + "】连接成功");
								}

								@Override
								public void onBloothNotOpen() {
									closeLoadingMask();
									LogUtil.e("ConnectListerner", "请打开设备蓝牙");
									tv_device.setText("蓝牙连接关闭");
									startActivityForResult(
											new Intent(
													BluetoothAdapter.ACTION_REQUEST_ENABLE),
											GET_ENABLE_BT);
								}

								@Override
								public void onStartConnect() {
									closeLoadingMask();
									LogUtil.e("ConnectListerner",
											"onStartConnect");
									tv_device.setText("【" + device.getName()
											+ "】正在连接");
								}
							});
				} else {
					new ToastUtil(MposBankCardSearchActivity.this)
							.showShortToast("请先断开当前设备");
				}
			}
		});
		listView.add(v1);

		// view2
		View v2 = getLayoutInflater().inflate(R.layout.view_listview, null);
		lv2 = (ListView) v2.findViewById(R.id.lv_data);
		deviceAdapter2 = new DeviceAdater(this, mData2);
		lv2.setAdapter(deviceAdapter2);
		lv2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (!mposMain.getConnectionState()) {
					device = deviceAdapter2.getItem(position);
					mposMain.conectionDevice(device.getAddress(),
							new ConnectListerner() {
								@Override
								public void onDeviceConnectedFail() {
									closeLoadingMask();
									LogUtil.e("ConnectListerner", "设备连接失败");
									tv_device.setText("设备连接失败");
								}

								@Override
								public void onDeviceConnected() {
									closeLoadingMask();
									LogUtil.e("ConnectListerner", "设备连接成功");
									if (device != null)
										tv_device.setText("【"
												+ device.getName() + "】连接成功");
								}

								@Override
								public void onBloothNotOpen() {
									closeLoadingMask();
									LogUtil.e("ConnectListerner", "请打开设备蓝牙");
									tv_device.setText("蓝牙连接关闭");
									startActivityForResult(
											new Intent(
													BluetoothAdapter.ACTION_REQUEST_ENABLE),
											GET_ENABLE_BT);
								}

								@Override
								public void onStartConnect() {
									closeLoadingMask();
									LogUtil.e("ConnectListerner",
											"onStartConnect");
									tv_device.setText("【" + device.getName()
											+ "】正在连接");
								}
							});
				} else {
					new ToastUtil(MposBankCardSearchActivity.this)
							.showShortToast("请先断开当前设备");
				}
			}
		});
		listView.add(v2);

		mViewPagerAdapter = new FunctionViewPagerAdapter(listView);
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setCurrentItem(0);

		// Keeps the radio buttons in step with swipes: page 0 checks rd1, and any other page
		// checks rd2.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0)
					rd1.setChecked(true);
				else
					rd2.setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		btn_title_left.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		rd1.setOnClickListener(this);
		rd2.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initBluetooth();
	}

	@Override
	protected void onDestroy() {
		deviceAdapter2.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// A query needs a connected device with a non-empty terminal id; otherwise the user is
			// prompted and the lists are reset.
			Device device = mposMain.getDeviceInfo();
			if (device == null || !StringUtils.isNotEmpty(device.getTermId())) {
				new ToastUtil(MposBankCardSearchActivity.this)
						.showShortToast("请选择连接设备");
				initBluetooth();
				return;
			}
			addLoadingMask("准备查询中...", false);
			// startTrans runs off the UI thread. Progress then comes back through
			// onTransStatusChange, onBackCardNo and finally onComplateTrans.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mposMain.startTrans(new HashMap<String, String>(),
							MyTransType.BALANCE, MposBankCardSearchActivity.this);
				}
			}).start();
			break;
		case R.id.radioButton1:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.radioButton2:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.btn_title_left:
			finish();
			break;
		// Six actions. The first four ask for a password and post message 10 to 13 after
		// termcheck; sign-in and disconnect run at once.
		case R.id.btn_title_right:
			/**
			 * 更多菜单
			 */
			String[] mData = new String[] { "配置IP和PORT", "设置商户", "联机密钥",
					"更新密钥", "商户签到", "断开设备" };
			new MposMenuPopupWindow(this, btn_title_right, mData) {
				@Override
				public String doGetValue(String text) {
					try {
						if ("配置IP和PORT".equalsIgnoreCase(text)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MposBankCardSearchActivity.this);
							builder.setTitle("输入验证密码");
							builder.setCancelable(false);
							LayoutInflater inflater = LayoutInflater
									.from(MposBankCardSearchActivity.this);
							View view = inflater.inflate(
									R.layout.view_input_dialog, null);
							builder.setView(view);
							final EditText et_t1 = (EditText) view
									.findViewById(R.id.et_t1);
							final EditText et_t2 = (EditText) view
									.findViewById(R.id.et_t2);
							et_t1.setHint("请输入密码");
							et_t1.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							et_t2.setVisibility(View.GONE);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (et_t1.getText().toString()
													.length() == 0) {
												new ToastUtil(
														MposBankCardSearchActivity.this)
														.showShortToast("验证密码不能为空，请重新操作");
												return;
											} else {
												// The worker puts the password into jsonData, runs
												// termcheck and always posts message 10 afterward,
												// with accountInfo set to null if termcheck threw.
												addLoadingMask();
												new Thread() {
													public void run() {
														try {
															jsonData.put(
																	"password",
																	et_t1.getText()
																			.toString());
															accountInfo = AccountData
																	.termcheck(jsonData);
														} catch (Exception e) {
															e.printStackTrace();
															accountInfo = null;
														}
														mStartHandler
																.sendEmptyMessage(10);
													}
												}.start();
											}
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.show();
						} else if ("设置商户".equalsIgnoreCase(text)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MposBankCardSearchActivity.this);
							builder.setTitle("输入验证密码");
							builder.setCancelable(false);
							LayoutInflater inflater = LayoutInflater
									.from(MposBankCardSearchActivity.this);
							View view = inflater.inflate(
									R.layout.view_input_dialog, null);
							builder.setView(view);
							final EditText et_t1 = (EditText) view
									.findViewById(R.id.et_t1);
							final EditText et_t2 = (EditText) view
									.findViewById(R.id.et_t2);
							et_t1.setHint("请输入密码");
							et_t1.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							et_t2.setVisibility(View.GONE);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (et_t1.getText().toString()
													.length() == 0) {
												new ToastUtil(
														MposBankCardSearchActivity.this)
														.showShortToast("验证密码不能为空，请重新操作");
												return;
											} else {
												// Same password flow as the IP/port item, but it
												// ends in message 11.
												addLoadingMask();
												new Thread() {
													public void run() {
														try {
															jsonData.put(
																	"password",
																	et_t1.getText()
																			.toString());
															accountInfo = AccountData
																	.termcheck(jsonData);
														} catch (Exception e) {
															e.printStackTrace();
															accountInfo = null;
														}
														mStartHandler
																.sendEmptyMessage(11);
													}
												}.start();
											}
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.show();
						} else if ("联机密钥".equalsIgnoreCase(text)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MposBankCardSearchActivity.this);
							builder.setTitle("输入验证密码");
							builder.setCancelable(false);
							LayoutInflater inflater = LayoutInflater
									.from(MposBankCardSearchActivity.this);
							View view = inflater.inflate(
									R.layout.view_input_dialog, null);
							builder.setView(view);
							final EditText et_t1 = (EditText) view
									.findViewById(R.id.et_t1);
							final EditText et_t2 = (EditText) view
									.findViewById(R.id.et_t2);
							et_t1.setHint("请输入密码");
							et_t1.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							et_t2.setVisibility(View.GONE);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (et_t1.getText().toString()
													.length() == 0) {
												new ToastUtil(
														MposBankCardSearchActivity.this)
														.showShortToast("验证密码不能为空，请重新操作");
												return;
											} else {
												// Same password flow, ending in message 12, which
												// starts the RSA key download.
												addLoadingMask();
												new Thread() {
													public void run() {
														try {
															jsonData.put(
																	"password",
																	et_t1.getText()
																			.toString());
															accountInfo = AccountData
																	.termcheck(jsonData);
														} catch (Exception e) {
															e.printStackTrace();
															accountInfo = null;
														}
														mStartHandler
																.sendEmptyMessage(12);
													}
												}.start();
											}
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.show();
						} else if ("更新密钥".equalsIgnoreCase(text)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MposBankCardSearchActivity.this);
							builder.setTitle("输入验证密码");
							builder.setCancelable(false);
							LayoutInflater inflater = LayoutInflater
									.from(MposBankCardSearchActivity.this);
							View view = inflater.inflate(
									R.layout.view_input_dialog, null);
							builder.setView(view);
							final EditText et_t1 = (EditText) view
									.findViewById(R.id.et_t1);
							final EditText et_t2 = (EditText) view
									.findViewById(R.id.et_t2);
							et_t1.setHint("请输入密码");
							et_t1.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							et_t2.setVisibility(View.GONE);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (et_t1.getText().toString()
													.length() == 0) {
												new ToastUtil(
														MposBankCardSearchActivity.this)
														.showShortToast("验证密码不能为空，请重新操作");
												return;
											} else {
												// Same password flow, ending in message 13, which
												// asks for the new key.
												addLoadingMask();
												new Thread() {
													public void run() {
														try {
															jsonData.put(
																	"password",
																	et_t1.getText()
																			.toString());
															accountInfo = AccountData
																	.termcheck(jsonData);
														} catch (Exception e) {
															e.printStackTrace();
															accountInfo = null;
														}
														mStartHandler
																.sendEmptyMessage(13);
													}
												}.start();
											}
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.show();
						} else if ("商户签到".equalsIgnoreCase(text)) {
							// Sign-in runs on the calling thread, and its result is reported in
							// onBackTransResult under LOGON.
							addLoadingMask("商户签到中...", false);
							mposMain.startTrans(new HashMap<String, String>(),
									MyTransType.LOGON, MposBankCardSearchActivity.this);
						} else if ("断开设备".equalsIgnoreCase(text)) {
							// The mask shown here is closed by onDeviceDisConnected when the
							// listener reports the disconnect.
							addLoadingMask("断开设备中...", false);
							mposMain.releaseDevice();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return super.doGetValue(text);
				}
			};
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case GET_ENABLE_BT:
			initBluetooth();
			break;
		}
	}

	/**
	 * Empties both device lists and rebinds deviceAdapter2 to the cleared mData2 with the flag
	 * true, the only call here that passes true.
	 */
	private void initBluetooth() {
		deviceAdapter1.setDatas(new ArrayList<MposDevice>(), false);
		deviceAdapter1.notifyDataSetChanged();
		deviceAdapter2.setDatas(new ArrayList<MposDevice>(), false);
		deviceAdapter2.notifyDataSetChanged();
		mData2.clear();
		deviceAdapter2.setDatas(mData2, true);
		deviceAdapter2.notifyDataSetChanged();
	}

	@Override
	public void onTransError(int errCode, String errMsg) {
		closeLoadingMask();
		LogUtil.d("transResult......", errCode + "：" + errMsg);
		tv_device.setText(errCode + "：" + errMsg);
	}

	@Override
	public void onFlotCardCancer() {
		tv_device.setText("交易中用户取消交易");
	}

	@Override
	public void onTransStatusChange(int transStatus) {
		closeLoadingMask();
		if (0 == transStatus) {
			addLoadingMask("请刷卡或插入IC卡", false);
		} else if (1 == transStatus) {
			addLoadingMask("请输入密码", false);
		}
	}

	@Override
	public void onBackCardNo(String cardNo) {
		closeLoadingMask();
		LogUtil.d("onBackCardNo..", "onBackCardNo....");
		tv_track.setText(cardNo);
		addLoadingMask("确认卡号，输入密码", false);
	}

	@Override
	public void onBackTransResult(boolean success, TransResult result) {
		closeLoadingMask();
		switch (result.transType) {
		case LOGON:
			if (success) {
				LogUtil.d("签到", "签到成功........");
				tv_device.setText("签到成功........");
			} else {
				LogUtil.d("签到", "签到失败，错误码：" + result.respCode);
				tv_device.setText("签到失败，错误码：" + result.respCode);
			}
			break;
		case TRANS_RSA_KEY_DOWNLOAD:
			if (success) {
				LogUtil.d("下载主密钥", "下载主密钥成功........");
				tv_device.setText("下载主密钥成功........");
			} else {
				LogUtil.d("下载主密钥", "下载主密钥失败,获取RSA公钥失败，错误码：" + result.respCode);
				tv_device.setText("下载主密钥失败,获取RSA公钥失败，错误码：" + result.respCode);
			}
			break;
		case TRANS_TMK_DOWNLOAD:
			if (success) {
				LogUtil.d("下载主密钥", "下载主密钥成功........");
				tv_device.setText("下载主密钥成功........");
			} else {
				LogUtil.d("下载主密钥", "下载主密钥失败,获取RSA公钥失败，错误码：" + result.respCode);
				tv_device.setText("下载主密钥失败,获取RSA公钥失败，错误码：" + result.respCode);
			}
			break;
		case TRANS_TMK_ENABLE:
			if (success) {
				LogUtil.d("下载主密钥", "下载主密钥成功........");
				tv_device.setText("下载主密钥成功........");
			} else {
				LogUtil.d("下载主密钥", "下载主密钥失败,获取RSA公钥失败，错误码：" + result.respCode);
				tv_device.setText("下载主密钥失败,获取RSA公钥失败，错误码：" + result.respCode);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplateTrans(boolean success, Trans8583 trans) {
		closeLoadingMask();
		if (success) {
			LogUtil.d("onComplateTrans", "组装报文完成");
			tv_device.setText("消费报文 组装成功...");
			addLoadingMask("查询中...", false);
			// Blocks a second query until message 0 reports a failure and enables the button
			// again; on success the activity finishes instead.
			btn_commit.setEnabled(false);
			// The order id is the time of day, so 09:30:00 gives "093000".
			SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
			String orderNumber = sdf.format(new Date());
			// The device is needed for the sw merchant and terminal fields; without it the mask
			// and button are reset and nothing is sent.
			Device device = mposMain.getDeviceInfo();
			if (device == null) {
				new ToastUtil(MposBankCardSearchActivity.this)
						.showShortToast("请连接设备后，再设置商户信息");
				closeLoadingMask();
				btn_commit.setEnabled(true);
				return;
			}
			String merchantNo = device.getMerchNo();
			String terminalNo = device.getTermNo();
			// The top-level merchant and terminal fields carry the Constant values, while the
			// numbers saved on the reader go in swmerchantNo and swterminalNo.
			jsonData.put("merchantNo", Constant.MPOS_MERCHANT_NO);
			jsonData.put("terminalNo", Constant.MPOS_TERMINAL_NO);
			jsonData.put("mobile", mobile);// 手机号
			// J8583 carries the packed message as a string, and c2data and c3data carry the second
			// and third track data; PIN and MAC go out empty.
			jsonData.put("J8583", trans.getSendDataStr());
			jsonData.put("trans_code", "310000");
			jsonData.put("trans_order_id", orderNumber);
			jsonData.put("input_type_code", "021");
			jsonData.put("type_code", "00");
			jsonData.put("c2data", trans.sendData.track2);
			jsonData.put("c3data", trans.sendData.track3);
			jsonData.put("pin_value", "");
			jsonData.put("mac_value", "");
			jsonData.put("swmerchantNo", merchantNo);
			jsonData.put("swterminalNo", terminalNo);
			new Thread() {
				public void run() {
					// The host call is made on this worker thread; its reply replaces bankCardInfo
					// before message 0 is posted.
					bankCardInfo = BankCardData.dmsearch(jsonData);
					// 主机应答交给刷卡器
					if (StringUtils.isNotEmpty(bankCardInfo.getJ8583())) {
						mposMain.sendSaleTransResult(trans, bankCardInfo.getJ8583(), MposBankCardSearchActivity.this::onBackTransResult);
					}
					// Drops the final character of the PAN before storing it, so a 17-character
					// value becomes 16 characters.
					String bankCard = trans.getSendData().pan;
					if (null != bankCard && StringUtils.isNotEmpty(bankCard)) {
						bankCardInfo.setBankCard(bankCard.substring(0,
								bankCard.length() - 1));
					}
					// Posted in every case, so the handler always decides between the detail
					// screen and the error dialog.
					mStartHandler.sendEmptyMessage(0);
				}
			}.start();
		} else {
			// The failure is only logged; the mask was already closed at the top.
			LogUtil.d("消费过程中失败", "错误原因");
		}
	}
}
