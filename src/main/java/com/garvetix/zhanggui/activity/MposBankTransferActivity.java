/*
 * Runs a card-swipe bank transfer screen: the user picks a payee card and an amount, connects a
 * Bluetooth card reader from one of two pager lists, and submits a SALE through MposMain, which
 * reports back through the TradeListener methods. When the reader has built the message,
 * onComplateTrans posts it with the order and card data to the cashier service on a worker thread,
 * passes any host reply back to the reader, and posts GET_BANK_CARD to the main-thread handler.
 * The handler shows the result and resets the form. On success it opens a signature pad
 * (GET_NUMBER), whose upload result arrives as GET_ENABLE_BT. Menu actions check a password on a
 * worker thread and then post codes 10 to 13. The request-code constants are also used as handler
 * message codes, so each value means different things in onActivityResult and in the handler.
 */
package com.garvetix.zhanggui.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.dortemex.merchant.garvetix.DeviceAdater;
import cn.dortemex.merchant.garvetix.bean.TransResult;
import cn.dortemex.merchant.garvetix.mpos.Device;
import cn.dortemex.merchant.garvetix.mpos.LogUtil;
import cn.dortemex.merchant.garvetix.mpos.MposListener;
import cn.dortemex.merchant.garvetix.mpos.MposMain;
import cn.dortemex.merchant.garvetix.trans.Trans8583;

import com.ixvazo.mpossdk.bluetooth.MposDevice;
import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.appcenter.AmountActivity;
import com.garvetix.zhanggui.adapter.FunctionViewPagerAdapter;
import com.garvetix.zhanggui.config.Constant;
import com.garvetix.zhanggui.data.AccountData;
import com.garvetix.zhanggui.data.CashierData;
import com.garvetix.zhanggui.data.ResNOData;
import com.garvetix.zhanggui.po.AccountInfo;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.po.CashierInfo;
import com.garvetix.zhanggui.po.ResNO;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.BitmapUtil;
import com.garvetix.zhanggui.utils.MposMenuPopupWindow;
import com.garvetix.zhanggui.utils.ToastUtil;
import com.garvetix.zhanggui.utils.WritePadDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/************************************************************************
 * MPOS刷卡转账界面
 ***********************************************************************/
public class MposBankTransferActivity extends BaseActivity implements View.OnClickListener, MposListener.TradeListener{

	/**选择银行卡回调**/
	private static final int GET_BANK_CARD = 0;
	/**输入金额回调**/
	private static final int GET_NUMBER = 1;
	/**打开蓝牙回调**/
	private static final int GET_ENABLE_BT = 2;
	/**views**/
	private Button btn_title_left, btn_title_right, btn_bank_card, btn_commit;
	/**
	 * tv_device is the single status line for connection, reader, key and sign-in messages.
	 * tv_track shows the card number the reader returns.
	 */
	private TextView tv_title_text, tv_bank_name, tv_real_name, tv_money, tv_yuan, tv_device, tv_track; 
	private EditText et_bank_card_in;
	private RadioButton rd1, rd2;
	private LinearLayout ll_bank_info, ll_money;
	private ViewPager mViewPager;
	/**
	 * Holds the two pager pages. initView adds them in order, so index 0 is the first device list
	 * and index 1 the second, matching rd1 and rd2.
	 */
	private List<View> listView = new ArrayList<View>();
	private FunctionViewPagerAdapter mViewPagerAdapter;	
	/**蓝牙**/
	private DeviceAdater deviceAdapter1, deviceAdapter2;
	/**
	 * Backing list for the first device page. initBluetooth never refills it; it only hands the
	 * adapter a fresh empty list.
	 */
	private List<MposDevice> mData1 = new ArrayList<MposDevice>();
	/**
	 * Backing list for the second device page. initBluetooth clears it and rebinds it to
	 * deviceAdapter2.
	 */
	private List<MposDevice> mData2 = new ArrayList<MposDevice>();
	/**
	 * The device last tapped in either list. It is set before connecting so the connect callbacks
	 * can show its name.
	 */
	private MposDevice device = null;
	/**
	 * Reader facade obtained in onCreate. Connection, transactions, key setup and server settings
	 * all go through it.
	 */
	private MposMain mposMain;
	/**商户订单数据**/
	private CashierInfo cashierInfo = new CashierInfo();
	/**
	 * Card returned by SelectBankCardActivity. The text watcher compares the card-number field
	 * against it.
	 */
	private BankCardInfo bankCardInfo = new BankCardInfo();
	/**
	 * Result of the last password check. Worker threads replace it, and handler cases 10 to 13
	 * read it.
	 */
	private AccountInfo accountInfo = new AccountInfo();
	/**
	 * Last captured signature. It is compressed and Base64-encoded for upload.
	 */
	private Bitmap bitmap;
	/**订单号**/
	private String orderNumber;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mpos_bank_transfer);
		// Bound to the main looper so worker threads can post results here and every UI change
		// below runs on the main thread.
		mStartHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
	                case GET_BANK_CARD://刷卡以后结果
	                	// Stops waiting for a card before any result is shown, on both branches.
	                	mposMain.cancelWaitForYLCard();
	                	// A status of "0" from the cashier service counts as success; any other
	                	// value, including null, takes the failure branch.
	                	if ("0".equals(cashierInfo.getStatus())) {
	                		closeLoadingMask();
	                		playBeep();
							// The amount text is read when the dialog is built, before the reset
							// below replaces tv_money with the hint.
							final AlertDialogUtil dialog = new AlertDialogUtil(MposBankTransferActivity.this, R.drawable.payment_success, cashierInfo.getMsg(), tv_money.getText().toString() + "元");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();
									addLoadingMask();
									// Dismissing the success dialog leads straight to the
									// signature pad.
									mStartHandler.sendEmptyMessage(GET_NUMBER);
								}
							});
							dialog.show();
	                	} else {
	                		//失败后允许重新提交
	                		btn_commit.setEnabled(true);
	                		// Looks up extra error text for the response code; if the lookup
	                		// returns null, the dialog detail is empty.
	                		ResNO resNO = new ResNOData().findResNo(cashierInfo.getResno());
	                		closeLoadingMask();
							final AlertDialogUtil dialog = new AlertDialogUtil(MposBankTransferActivity.this, R.drawable.payment_error, cashierInfo.getMsg(), resNO != null ? resNO.getErrorInfo() : "");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
							dialog.show();
	                	}
						//归零重置
						et_bank_card_in.setText("");
						ll_bank_info.setVisibility(View.GONE);
						tv_bank_name.setText("");
						tv_real_name.setText("");
						tv_money.setText(R.string.pay_bank_transfer_hint_payment_money);
						tv_money.setTextColor(getResources().getColor(R.color.hint_dark));
						tv_yuan.setText("");
						cashierInfo = new CashierInfo();
					break;
	                case GET_NUMBER://弹出电子签名板
	                	closeLoadingMask();
	                	// doGetBitmap is overridden so that confirming the pad closes it, keeps
	                	// the bitmap, and uploads it on a worker thread.
	                	WritePadDialog writePadDialog = new WritePadDialog(MposBankTransferActivity.this) {
							@Override
							public Bitmap doGetBitmap() {
								dismiss();
								MposBankTransferActivity.this.bitmap = super.doGetBitmap();
								addLoadingMask();
								new Thread() {
									public void run() {
										// jsonData is the same map that was filled for the
										// transfer, so these keys are added to it or overwrite
										// entries already there.
										jsonData.put("mobile", mobile);
										jsonData.put("pic", BitmapUtil.getBitmapToBase64(BitmapUtil.compressBitmap(MposBankTransferActivity.this.bitmap)));
										jsonData.put("orderNumber", orderNumber);
										cashierInfo = CashierData.uploadPIC(jsonData);
										// Here GET_ENABLE_BT means "signature upload finished"; it
										// has nothing to do with the Bluetooth request code.
										mStartHandler.sendEmptyMessage(GET_ENABLE_BT);
									}
								}.start();
								return MposBankTransferActivity.this.bitmap;
							}
						};
						writePadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {   
							@Override  
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {     
								// Consumes only the back-key press so the pad cannot be closed
								// before signing. Other keys pass through.
								if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
									new ToastUtil(MposBankTransferActivity.this).showShortToast("请完成电子签名...");  
									return true;
								} else {
									return false;
								} 
							}
						});
						writePadDialog.show();
                    break;
	                // On upload success the activity finishes. On failure dismissing the dialog
	                // reopens the pad through GET_NUMBER, so this repeats until an upload
	                // succeeds.
	                case GET_ENABLE_BT://签收完成
	                	closeLoadingMask();
						if ("0".equals(cashierInfo.getStatus())) {
							final AlertDialogUtil dialog = new AlertDialogUtil(MposBankTransferActivity.this, R.drawable.tips_success, "签名成功", "");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();
									finish();
								}
							});
							dialog.show();
						} else {
							final AlertDialogUtil dialog = new AlertDialogUtil(MposBankTransferActivity.this, R.drawable.tips_error, "签名失败", "");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				                @Override
								public void onDismiss(DialogInterface dialog) {
				                    dialog.dismiss();
				                    addLoadingMask();
				                    mStartHandler.sendEmptyMessage(GET_NUMBER);
				                }
				            });
				            dialog.show();
						}
                    break;
                    // Posted after the password check from the IP/PORT menu item. It needs both a
                    // status of "0" and device info from a connected reader.
                    case 10://验证密码
                    	closeLoadingMask();
                    	if (accountInfo != null && "0".equals(accountInfo.getStatus())) {
                    		final Device device = mposMain.getDeviceInfo();
    						if (device == null) {
    							new ToastUtil(MposBankTransferActivity.this).showShortToast("请连接设备后，再设置IP和PORT信息");
    							// This break leaves the switch, so no dialog is built when there
    							// is no device.
    							break;
    						}
    						AlertDialog.Builder builder = new AlertDialog.Builder(MposBankTransferActivity.this);
    						builder.setTitle("输入IP和PORT");
    						builder.setCancelable(false);
    						final View view  = LayoutInflater.from(MposBankTransferActivity.this).inflate(R.layout.view_input_dialog, null);
    						builder.setView(view);
    						final EditText et_t1 = (EditText)view.findViewById(R.id.et_t1);
    						final EditText et_t2 = (EditText)view.findViewById(R.id.et_t2);		
    						et_t1.setHint("请输入IP");
    						et_t2.setHint("请输入PORT");
    						// Limits the port field to digits.
    						et_t2.setInputType(InputType.TYPE_CLASS_NUMBER);
    						// Pre-fills both fields with the reader's current values, or leaves
    						// them blank when those are empty.
    						et_t1.setText(StringUtils.isNotEmpty(device.getIp()) ? device.getIp() : "");
    						et_t2.setText(StringUtils.isNotEmpty(device.getPort()) ? device.getPort() : "");
    						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog, int which) {
									// An empty field only shows a toast and skips saving.
									if (et_t1.getText().toString().length() == 0) {
										new ToastUtil(MposBankTransferActivity.this).showShortToast("请输入IP");
										return;
									} else if (et_t2.getText().toString().length() == 0) {
										new ToastUtil(MposBankTransferActivity.this).showShortToast("请输入PORT");
										return;
									} else {
										String ip = et_t1.getText().toString();
	    								String port = et_t2.getText().toString();
	    								// The settings are stored through the reader. A result of
	    								// 0 or more is reported as success.
	    								int result = mposMain.saveServerInfo(ip, port);
										if (result >= 0) {
											tv_device.setText("设置IP和PORT信息成功");
										} else {
											tv_device.setText("设置IP和PORT信息失败");
										}	
									}
								}
    						});
    						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
    							@Override
    							public void onClick(DialogInterface dialog, int which) {
    								dialog.dismiss();
    							}
    						});
    						builder.show();
                    	} else {
                    		new ToastUtil(MposBankTransferActivity.this).showTipsToast(R.drawable.tips_warning, "验证密码错误");
                    	}
					break;
                    // Posted after the password check from the merchant-settings menu item. It
                    // follows the same device check as case 10.
                    case 11://验证密码
                    	closeLoadingMask();
                    	if (accountInfo != null && "0".equals(accountInfo.getStatus())) {
                    		final Device device = mposMain.getDeviceInfo();
    						if (device == null) {
    							new ToastUtil(MposBankTransferActivity.this).showShortToast("请连接设备后，再设置商户信息");
    							break;
    						}
    						AlertDialog.Builder builder = new AlertDialog.Builder(MposBankTransferActivity.this);
    						builder.setTitle("输入商户号和终端号");
    						builder.setCancelable(false);
    						final View view  = LayoutInflater.from(MposBankTransferActivity.this).inflate(R.layout.view_input_dialog, null);
    						builder.setView(view);
    						final EditText et_t1 = (EditText)view.findViewById(R.id.et_t1);
    						final EditText et_t2 = (EditText)view.findViewById(R.id.et_t2);		
    						et_t1.setHint("请输入商户号");
    						et_t2.setHint("请输入终端号");
    						et_t1.setText(StringUtils.isNotEmpty(device.getMerchNo()) ? device.getMerchNo() : "");
    						et_t2.setText(StringUtils.isNotEmpty(device.getTermNo()) ? device.getTermNo() : "");
    						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog, int which) {
									if (et_t1.getText().toString().length() == 0) {
										new ToastUtil(MposBankTransferActivity.this).showShortToast("请输入商户号");
										return;
									} else if (et_t2.getText().toString().length() == 0) {
										new ToastUtil(MposBankTransferActivity.this).showShortToast("请输入终端号");
										return;
									} else {
										// The trace number comes from the current time, for
										// example 14:05:09 gives "140509".
										String traceNo = new SimpleDateFormat("HHmmss").format(new Date());
										String merchantNo = et_t1.getText().toString();
										String terminalNo = et_t2.getText().toString();
										// The argument order is trace, terminal, merchant, which
										// differs from the order of the input fields.
										int result = mposMain.saveMerchInfo(traceNo, terminalNo, merchantNo);
										if (result >= 0) {
											tv_device.setText("设置商户信息成功");
										} else {
											tv_device.setText("设置商户信息失败");
										}		
									}
								}
    						});
    						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
    							@Override
    							public void onClick(DialogInterface dialog, int which) {
    								dialog.dismiss();
    							}
    						});
    						builder.show();
                    	} else {
                    		new ToastUtil(MposBankTransferActivity.this).showTipsToast(R.drawable.tips_warning, "验证密码错误");
                    	}
					break;
                    // Posted after the password check from the online-key item. It starts an RSA
                    // key download with no parameters, and the outcome arrives in
                    // onBackTransResult.
                    case 12://验证密码
                    	closeLoadingMask();
                    	if (accountInfo != null && "0".equals(accountInfo.getStatus())) {
                    		addLoadingMask();
                    		mposMain.startTrans(new HashMap<String, String>(), Trans8583.MyTransType.TRANS_RSA_KEY_DOWNLOAD, MposBankTransferActivity.this);
                    	} else {
                    		new ToastUtil(MposBankTransferActivity.this).showTipsToast(R.drawable.tips_warning, "验证密码错误");
                    	}
					break;
                    // Posted after the password check from the key-update item. Unlike cases 10
                    // and 11, it does not check for device info.
                    case 13://验证密码
                    	closeLoadingMask();
                    	if (accountInfo != null && "0".equals(accountInfo.getStatus())) {
                    		AlertDialog.Builder builder = new AlertDialog.Builder(MposBankTransferActivity.this);
    						builder.setTitle("输入商户号和终端号");
    						builder.setCancelable(false);
    						final View view  = LayoutInflater.from(MposBankTransferActivity.this).inflate(R.layout.view_input_dialog, null);
    						builder.setView(view);
    						final EditText et_t1 = (EditText)view.findViewById(R.id.et_t1);
    						final EditText et_t2 = (EditText)view.findViewById(R.id.et_t2);		
    						et_t1.setHint("请输入密钥");
    						// The key is entered masked, and the second field is hidden.
    						et_t1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    						et_t2.setVisibility(View.GONE);
    						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog, int which) {
									if (et_t1.getText().toString().length() == 0) {
										new ToastUtil(MposBankTransferActivity.this).showShortToast("请输入密钥");
										return;
									} else {
										addLoadingMask();
										String key = et_t1.getText().toString();
										mposMain.updateMasterKey(key);
									}
								}
    						});
    						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
    							@Override
    							public void onClick(DialogInterface dialog, int which) {
    								dialog.dismiss();
    							}
    						});
    						builder.show();
                    	} else {
                    		new ToastUtil(MposBankTransferActivity.this).showTipsToast(R.drawable.tips_warning, "验证密码错误");
                    	}
					break;
                    default:
                    break;
                }
            }
        };
        // Reader-level errors and unexpected disconnects close any loading mask and are written to
        // the status line.
        mposMain = MposMain.getMposMain(this, new MposListener(){
			@Override
			public void onYJEMVError(int errorCode, String errorMessage) {
				closeLoadingMask();
				LogUtil.i("MposListener", errorCode + "：" + errorMessage);
				tv_device.setText(errorCode + "：" + errorMessage);
			}

			@Override
			public void onDeviceDisConnected() {
				closeLoadingMask();
				LogUtil.i("MposListener", "设备异常断开");
				tv_device.setText("蓝牙已断开，请重新选择设备");
			}
        });
		// findView must run before initView, because initView configures the fields it fills.
		findView();
		initData(); 
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button)findViewById(R.id.btn_title_left);
		btn_title_right = (Button)findViewById(R.id.btn_title_right);
		tv_title_text = (TextView)findViewById(R.id.tv_title_text);
		et_bank_card_in = (EditText)findViewById(R.id.et_bank_card_in);
		tv_bank_name = (TextView)findViewById(R.id.tv_bank_name);
		tv_real_name = (TextView)findViewById(R.id.tv_real_name);
		ll_bank_info = (LinearLayout)findViewById(R.id.ll_bank_info);
		ll_money = (LinearLayout)findViewById(R.id.ll_money);
		tv_money = (TextView)findViewById(R.id.tv_money);
		tv_yuan = (TextView)findViewById(R.id.tv_yuan);
		tv_track = (TextView)findViewById(R.id.tv_track);
		tv_device = (TextView)findViewById(R.id.tv_device);
		btn_bank_card = (Button)findViewById(R.id.btn_bank_card);
		btn_commit = (Button)findViewById(R.id.btn_commit);
		mViewPager = (ViewPager) findViewById(R.id.vp_menu);
		rd1 = (RadioButton)findViewById(R.id.radioButton1);
		rd2 = (RadioButton)findViewById(R.id.radioButton2);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_right.setBackgroundResource(R.drawable.button_more);
		tv_title_text.setText(R.string.pay_bank_transfer_title);
		tv_money.setText(R.string.pay_bank_transfer_hint_payment_money);
		tv_money.setTextColor(getResources().getColor(R.color.hint_dark));
		tv_yuan.setText("");
		View v1 = getLayoutInflater().inflate(R.layout.view_listview, null);
		ListView gv1 = (ListView)v1.findViewById(R.id.lv_data);
		deviceAdapter1 = new DeviceAdater(this, mData1);
		gv1.setAdapter(deviceAdapter1);
		gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A new connection is attempted only when none is active; otherwise the user is
				// asked to disconnect first.
				if (!mposMain.getConnectionState()) {
					device = deviceAdapter1.getItem(position);
					mposMain.conectionDevice(device.getAddress(), new MposListener.ConnectListerner() {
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
							if (device != null) {
								tv_device.setText("【" + device.getName() + "】连接成功");
							}
						}

						@Override
						public void onBloothNotOpen() {
							closeLoadingMask();
							LogUtil.e("ConnectListerner", "请打开设备蓝牙");
							tv_device.setText("蓝牙连接关闭");
							// The result comes back to onActivityResult as GET_ENABLE_BT, which
							// refreshes the device lists.
							Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, GET_ENABLE_BT);
						}

						@Override
						public void onStartConnect() {
							closeLoadingMask();
							LogUtil.e("ConnectListerner", "onStartConnect");
							tv_device.setText("【" + device.getName() + "】正在连接");
						}});
				} else {
					new ToastUtil(MposBankTransferActivity.this).showShortToast("请先断开当前设备");
				}
			}
		});
		listView.add(v1);
		View v2 = getLayoutInflater().inflate(R.layout.view_listview, null);
		ListView gv2 = (ListView)v2.findViewById(R.id.lv_data);
		deviceAdapter2 = new DeviceAdater(this, mData2);
		gv2.setAdapter(deviceAdapter2);
		// Same connect flow as the first list, but it reads the tapped item from deviceAdapter2.
		gv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (!mposMain.getConnectionState()) {
					device = deviceAdapter2.getItem(position);
					mposMain.conectionDevice(device.getAddress(), new MposListener.ConnectListerner() {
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
							if (device != null) {
								tv_device.setText("【" + device.getName() + "】连接成功");
							}
						}
						
						@Override
						public void onBloothNotOpen() {
							closeLoadingMask();
							LogUtil.e("ConnectListerner", "请打开设备蓝牙");
							tv_device.setText("蓝牙连接关闭");
							Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, GET_ENABLE_BT);
						}
						
						@Override
						public void onStartConnect() {
							closeLoadingMask();
							LogUtil.e("ConnectListerner", "onStartConnect");
							tv_device.setText("【" + device.getName() + "】正在连接");
						}});
				} else {
					new ToastUtil(MposBankTransferActivity.this).showShortToast("请先断开当前设备");
				}
			}
		});
		listView.add(v2);
		mViewPagerAdapter = new FunctionViewPagerAdapter(listView);
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setCurrentItem(0);
		// Keeps the radio buttons in step with swipes. Radio clicks in onClick move the pager the
		// other way.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					rd1.setChecked(true);
				} else {
					rd2.setChecked(true);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		btn_title_left.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
		btn_bank_card.setOnClickListener(this);
		ll_money.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		rd1.setOnClickListener(this);
		rd2.setOnClickListener(this);
		et_bank_card_in.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				String bank_no = et_bank_card_in.getText().toString();
				if (bankCardInfo == null || !bank_no.equalsIgnoreCase(bankCardInfo.getBankCard())) {
					ll_bank_info.setVisibility(View.GONE);
					tv_bank_name.setText("");
					tv_real_name.setText("");
				}
			}
        });
		// The amount screen opens as soon as the view is set up; its result fills tv_money in
		// onActivityResult.
		startActivityForResult(new Intent(this, AmountActivity.class), GET_NUMBER);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**蓝牙刷新**/
		initBluetooth();
	}

	@Override
	protected void onDestroy() {
		// Only the second adapter is released here.
		deviceAdapter2.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_title_left://返回
				finish();
			break;

			case R.id.btn_title_right://更多
				// doGetValue compares the chosen item against these same literals, so renaming an
				// item means changing both places.
				String[] data = new String[]{"配置IP和PORT", "设置商户", "联机密钥", "更新密钥", "商户签到", "断开设备", "关于帮助"};
				new MposMenuPopupWindow(this, btn_title_right, data) {
					@Override
					public String doGetValue(String value) {
						try {
							// The first four items share one password dialog. They differ only in
							// the message code the worker thread posts: 10, 11, 12 or 13.
							if ("配置IP和PORT".equalsIgnoreCase(value)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(MposBankTransferActivity.this);
								builder.setTitle("输入验证密码");
								builder.setCancelable(false);
								final View view  = LayoutInflater.from(MposBankTransferActivity.this).inflate(R.layout.view_input_dialog, null);
								builder.setView(view);
								final EditText et_t1 = (EditText)view.findViewById(R.id.et_t1);
								final EditText et_t2 = (EditText)view.findViewById(R.id.et_t2);		
								et_t1.setHint("请输入密码");
								et_t1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
								et_t2.setVisibility(View.GONE);
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										if (et_t1.getText().toString().length() == 0) {
											new ToastUtil(MposBankTransferActivity.this).showShortToast("验证密码不能为空，请重新操作");
										} else {
											addLoadingMask();
											new Thread() {
												public void run() {
													// If termcheck throws, accountInfo keeps its earlier
													// value, but the message is still posted so the
													// handler closes the mask.
													try {
														jsonData.put("password", et_t1.getText().toString());
														accountInfo = AccountData.termcheck(jsonData);
													} catch (Exception e) {
														e.printStackTrace();
													}
													mStartHandler.sendEmptyMessage(10);
												}
											}.start();
										}
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.show();
							} else if ("设置商户".equalsIgnoreCase(value)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(MposBankTransferActivity.this);
								builder.setTitle("输入验证密码");
								builder.setCancelable(false);
								final View view  = LayoutInflater.from(MposBankTransferActivity.this).inflate(R.layout.view_input_dialog, null);
								builder.setView(view);
								final EditText et_t1 = (EditText)view.findViewById(R.id.et_t1);
								final EditText et_t2 = (EditText)view.findViewById(R.id.et_t2);		
								et_t1.setHint("请输入密码");
								et_t1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
								et_t2.setVisibility(View.GONE);
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (et_t1.getText().toString().length() == 0) {
											new ToastUtil(MposBankTransferActivity.this).showShortToast("验证密码不能为空，请重新操作");
										} else {
											addLoadingMask();
											new Thread() {
												public void run() {
													try {
														jsonData.put("password", et_t1.getText().toString());
														accountInfo = AccountData.termcheck(jsonData);
													} catch (Exception e) {
														e.printStackTrace();
													}
													mStartHandler.sendEmptyMessage(11);
												}
											}.start();
										}
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.show();
							} else if ("联机密钥".equalsIgnoreCase(value)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(MposBankTransferActivity.this);
								builder.setTitle("输入验证密码");
								builder.setCancelable(false);
								final View view  = LayoutInflater.from(MposBankTransferActivity.this).inflate(R.layout.view_input_dialog, null);
								builder.setView(view);
								final EditText et_t1 = (EditText)view.findViewById(R.id.et_t1);
								final EditText et_t2 = (EditText)view.findViewById(R.id.et_t2);		
								et_t1.setHint("请输入密码");
								et_t1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
								et_t2.setVisibility(View.GONE);
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (et_t1.getText().toString().length() == 0) {
											new ToastUtil(MposBankTransferActivity.this).showShortToast("验证密码不能为空，请重新操作");
										} else {
											addLoadingMask();
											new Thread() {
												public void run() {
													try {
														jsonData.put("password", et_t1.getText().toString());
														accountInfo = AccountData.termcheck(jsonData);
													} catch (Exception e) {
														e.printStackTrace();
													}
													mStartHandler.sendEmptyMessage(12);
												}
											}.start();
										}
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.show();
							} else if ("更新密钥".equalsIgnoreCase(value)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(MposBankTransferActivity.this);
								builder.setTitle("输入验证密码");
								builder.setCancelable(false);
								final View view  = LayoutInflater.from(MposBankTransferActivity.this).inflate(R.layout.view_input_dialog, null);
								builder.setView(view);
								final EditText et_t1 = (EditText)view.findViewById(R.id.et_t1);
								final EditText et_t2 = (EditText)view.findViewById(R.id.et_t2);		
								et_t1.setHint("请输入密码");
								et_t1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
								et_t2.setVisibility(View.GONE);
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (et_t1.getText().toString().length() == 0) {
											new ToastUtil(MposBankTransferActivity.this).showShortToast("验证密码不能为空，请重新操作");
										} else {
											addLoadingMask();
											new Thread() {
												public void run() {
													try {
														jsonData.put("password", et_t1.getText().toString());
														accountInfo = AccountData.termcheck(jsonData);
													} catch (Exception e) {
														e.printStackTrace();
													}
													mStartHandler.sendEmptyMessage(13);
												}
											}.start();
										}
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.show();
							} else if ("商户签到".equalsIgnoreCase(value)) {
								addLoadingMask("商户签到中...", false);
								// Starts a sign-in transaction. The reply is handled in
								// onBackTransResult under LOGON.
								mposMain.startTrans(new HashMap<String, String>(), Trans8583.MyTransType.LOGON, MposBankTransferActivity.this);
							}  else if ("断开设备".equalsIgnoreCase(value)) {
								addLoadingMask("断开设备中...", false);
								mposMain.releaseDevice();
							} else {
								// Any other item, which here means the about/help entry, opens the
								// protocol page.
								Bundle bundle = new Bundle();
								bundle.putInt("title", R.string.protocol_skzz);
								openActivity(ProtocolActivity.class, bundle);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return super.doGetValue(value);
					};
				};

			break;
			
			case R.id.btn_bank_card://选择结算银行卡
				// The type extra 4 is passed to the card picker; the result comes back as
				// GET_BANK_CARD.
				startActivityForResult(new Intent(this, SelectBankCardActivity.class).putExtra("type", 4), GET_BANK_CARD);
			break;
			
			case R.id.ll_money://输入订单金额
				// Unlike the first launch in initView, this one passes a "data" extra of "1".
				startActivityForResult(new Intent(this, AmountActivity.class).putExtra("data", "1"), GET_NUMBER);
			break;

			case R.id.radioButton1://第一页设备列表
				mViewPager.setCurrentItem(0);
				break;
			case R.id.radioButton2://第二页设备列表
				mViewPager.setCurrentItem(1);
				break;

			case R.id.btn_commit://提交订单
				// Only the card-number text is required, so a typed number works without choosing
				// a card from the list.
				if (et_bank_card_in.getText().toString().length() == 0) {
					new ToastUtil(this).showShortToast("请选择收款银行卡");
					break;
				}
				Device device = mposMain.getDeviceInfo();
				// A reader counts as ready only when device info exists and its terminal id is
				// non-empty; otherwise the lists are refreshed.
				if (device == null || StringUtils.isEmpty(device.getTermId())) {
					new ToastUtil(this).showShortToast("请选择连接设备");
					initBluetooth();
					break;
				}
				addLoadingMask("准备转账中...", false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// the hint shows in the amount view until an amount is entered
						String money = tv_money.getText().toString();
						// If tv_money still shows the hint or is empty, the amount is "0.00".
						// After the user enters 12.50 it is "12.50".
						String amount = StringUtils.isNotEmpty(money) && !money.equals(getString(R.string.pay_bank_transfer_hint_payment_money)) ? money : "0.00";
						final HashMap<String, String> params = new HashMap<String, String>();
						params.put("amount",amount.toString());
						// The sale is started off the main thread. Its progress and result arrive
						// through the TradeListener callbacks.
						mposMain.startTrans(params, Trans8583.MyTransType.SALE, MposBankTransferActivity.this);
					}
				}).start();
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from the launched screens are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case GET_BANK_CARD:
				    // The picked card is shown only when the extra deserialises to a non-null
				    // BankCardInfo.
				    bankCardInfo = (BankCardInfo)data.getSerializableExtra("BankCardInfo");
				    if (bankCardInfo != null) {
				    	ll_bank_info.setVisibility(View.VISIBLE);
	    				et_bank_card_in.setText(bankCardInfo.getBankCard());
	    				tv_bank_name.setText(bankCardInfo.getBankName());
	    				tv_real_name.setText(bankCardInfo.getRealName());
	    			}
				break;
				case GET_NUMBER:
					String number = data.getStringExtra("number");
					// Replacing the hint text and changing its colour means the hint comparison
					// when submitting no longer matches.
					tv_money.setText(number);
					tv_money.setTextColor(getResources().getColor(R.color.goldyellow));
					tv_yuan.setText(R.string.alipay_cashier_yuan);
				break;
				case GET_ENABLE_BT:
					// Refreshes the device lists once Bluetooth has been enabled.
					initBluetooth();
				break;
			}
		}
	}
	
	private void initBluetooth() {
		// Both adapters are first given fresh empty lists. Then the second is rebound to the
		// cleared mData2 with the flag set to true.
		deviceAdapter1.setDatas(new ArrayList<MposDevice>(), false);
		deviceAdapter1.notifyDataSetChanged();
		deviceAdapter2.setDatas(new ArrayList<MposDevice>(), false);
		deviceAdapter2.notifyDataSetChanged();
		mData2.clear();
		deviceAdapter2.setDatas(mData2, true);
		deviceAdapter2.notifyDataSetChanged();
	}
	
	@Override
	public void onTransError(int rep, String msg) {
		// Reader transaction errors are shown on the status line as code and message.
		LogUtil.d("transResult......", rep + "：" + msg);
		tv_device.setText(rep + "：" + msg);
	}

	@Override
	public void onFlotCardCancer() {
		// Called when the cardholder cancels on the reader.
		tv_device.setText("交易中用户取消交易");
	}
	
	@Override
	public void onTransStatusChange(int status) {
		// Replaces the current mask: 0 prompts for swipe or chip, 1 prompts for PIN, and any other
		// value just closes it.
		closeLoadingMask();
		if (status == 0) {
			addLoadingMask("请刷卡或插入IC卡", false);
		} else if (1 == status) {
			addLoadingMask("请输入密码", false);
		}
	}

	@Override
	public void onBackCardNo(String cardNo) {
		// Shows the card number from the reader and then waits for PIN entry.
		closeLoadingMask();
		LogUtil.d("onBackCardNo..", "onBackCardNo....");
		tv_track.setText(cardNo);
		addLoadingMask("确认卡号，输入密码", false);
	}

	@Override
	public void onBackTransResult(boolean b, TransResult result) {
		closeLoadingMask();
		switch (result.transType) {
			case LOGON:
				if (b) {
					LogUtil.d("签到", "签到成功........");
					tv_device.setText("签到成功........");
				} else {
					LogUtil.d("签到", "签到失败，错误码：" + result.respCode);
					tv_device.setText("签到失败，错误码：" + result.respCode);
				}
				break;
			case TRANS_RSA_KEY_DOWNLOAD:
				if (b) {
					LogUtil.d("下载主密钥", "下载主密钥成功........");
					tv_device.setText("下载主密钥成功........");
				} else {
					LogUtil.d("下载主密钥", "下载主密钥失败,获取RSA公钥失败，错误码：" + result.respCode);
					tv_device.setText("下载主密钥失败,获取RSA公钥失败，错误码：" + result.respCode);
				}
				break;
			case TRANS_TMK_DOWNLOAD:
				if (b) {
					LogUtil.d("下载主密钥", "下载主密钥成功........");
					tv_device.setText("下载主密钥成功........");
				} else {
					LogUtil.d("下载主密钥", "下载主密钥失败,获取RSA公钥失败，错误码：" + result.respCode);
					tv_device.setText("下载主密钥失败,获取RSA公钥失败，错误码：" + result.respCode);
				}
				break;
			case TRANS_TMK_ENABLE:
				if (b) {
					LogUtil.d("下载主密钥", "下载主密钥成功........");
					tv_device.setText("下载主密钥成功........");
				} else {
					LogUtil.d("下载主密钥", "下载主密钥失败,获取RSA公钥失败，错误码：" + result.respCode);
					tv_device.setText("下载主密钥失败,获取RSA公钥失败，错误码：" + result.respCode);
				}
				break;
			default :
			break;
		}
	}

	@Override
	public void onComplateTrans(boolean b, Trans8583 trans) {
		closeLoadingMask();
		if (b) {
			LogUtil.d("onComplateTrans", "组装报文完成");
			tv_device.setText("消费报文 组装成功...");
			addLoadingMask("交易中...", false);
			// Submit stays disabled until the failure branch of GET_BANK_CARD re-enables it.
			btn_commit.setEnabled(false);
			// The same order number is sent again with the signature upload.
			orderNumber = new SimpleDateFormat("HHmmss").format(new Date());
			Device device = mposMain.getDeviceInfo();
			if (device == null) {
				new ToastUtil(this).showShortToast("请连接设备后，再设置商户信息");
			} else {
				String merchantNo = device.getMerchNo();
				String terminalNo = device.getTermNo();
				// The request's merchant and terminal fields come from constants. The reader's own
				// values go under the sw-prefixed keys.
				jsonData.put("merchantNo", Constant.MPOS_MERCHANT_NO);
				jsonData.put("terminalNo", Constant.MPOS_TERMINAL_NO);
				jsonData.put("mobile", mobile);
				jsonData.put("bankno", et_bank_card_in.getText().toString());
				jsonData.put("J8583", trans.getSendDataStr());
				jsonData.put("trans_code", "000000");
				jsonData.put("trans_order_id", orderNumber);
				jsonData.put("input_type_code", "021");
				jsonData.put("type_code", "00");
				// The amount is sent as the text shown in tv_money.
				jsonData.put("trans_at", tv_money.getText().toString());
				jsonData.put("c2data", trans.sendData.track2);
				jsonData.put("c3data", trans.sendData.track3);
				jsonData.put("pin_value", "");
				jsonData.put("mac_value", "");
				jsonData.put("swmerchantNo", merchantNo);
				jsonData.put("swterminalNo", terminalNo);
				new Thread() {
					public void run() {
						// The network call runs off the main thread and replaces cashierInfo,
						// which the handler then reads.
						cashierInfo = CashierData.cardTransferAccounts(jsonData);
						// 主机应答交给刷卡器
						if (StringUtils.isNotEmpty(cashierInfo.getJ8583())) {
							mposMain.sendSaleTransResult(trans, cashierInfo.getJ8583(), MposBankTransferActivity.this::onBackTransResult);
						}
						// Posted whether or not a reply was forwarded, so the handler always shows
						// an outcome.
						mStartHandler.sendEmptyMessage(GET_BANK_CARD);
					}
				}.start();
			}
		} else {
			// A failed build only logs; the loading mask was already closed above.
			LogUtil.d("消费过程中失败", "错误原因");
		}
	}	
}
