/*
 * Runs a Bluetooth card terminal from one screen through the MposMain object: buttons start device
 * lookup, merchant setup, sign-on, key download, sale, balance query, card-number reads and
 * signature upload. A tapped row in the device list connects to that device. Progress and results
 * come back through the TradeListener callbacks, which mostly write to txtMsg. onComplateTrans
 * stores the assembled Sale or Balance in currentTrans or balanceTrans. The trans_result and
 * balance_result buttons need that stored transaction, so a sale or balance query must be
 * assembled before its result button does anything.
 */
package cn.dortemex.merchant.garvetix;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dortemex.merchant.garvetix.bean.TransResult;
import cn.dortemex.merchant.garvetix.mpos.Constants;
import cn.dortemex.merchant.garvetix.mpos.Device;
import cn.dortemex.merchant.garvetix.mpos.LogUtil;
import cn.dortemex.merchant.garvetix.mpos.MposListener;
import cn.dortemex.merchant.garvetix.mpos.MposListener.ConnectListerner;
import cn.dortemex.merchant.garvetix.mpos.MposListener.SaleTradeResultListener;
import cn.dortemex.merchant.garvetix.mpos.MposListener.SearchListerner;
import cn.dortemex.merchant.garvetix.mpos.MposListener.TradeListener;
import cn.dortemex.merchant.garvetix.mpos.MposListener.UploadListener;
import cn.dortemex.merchant.garvetix.mpos.MposMain;
import cn.dortemex.merchant.garvetix.mpos.TOOL;
import cn.dortemex.merchant.garvetix.trans.Balance;
import cn.dortemex.merchant.garvetix.trans.Sale;
import cn.dortemex.merchant.garvetix.trans.Trans8583;
import cn.dortemex.merchant.garvetix.trans.Trans8583.MyTransType;

import com.ixvazo.mpossdk.bluetooth.MposDevice;
import com.garvetix.zhanggui.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is its own click handler for every button and its own TradeListener for each
 * startTrans, startGetCardNo and key-download call.
 */
public class MainActivity extends Activity implements OnClickListener,TradeListener {
	/**
	 * Request code used when a connect or a scan finds Bluetooth off. onActivityResult checks for
	 * it and ignores any other code.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Obtained once in onCreate and released in onDestroy; every button and callback goes through
	 * it.
	 */
	MposMain mposMain;
	TextView txtMsg;
	Button btnSearch;
	Button btnDevice;
	Button btnBinedDevice;
	Button btntransResult;
	Button btnTestLcd;
	Button btnTrack;
	Button btnStop;
	Button btnInitKey;
	Button btnInitDevive;
	Button btnUploadPicture;
	Button btnDownKey;
	Button btnBalance;
	Button btnResultBalance;
	ListView listView;
	DeviceAdater deviceAdater;
	/**
	 * Last Sale assembled by onComplateTrans. It stays null until one succeeds and is never
	 * cleared, so trans_result can reuse it.
	 */
	Sale currentTrans ;
	/**
	 * Last Balance assembled by onComplateTrans. The balance_result button reads it in the same
	 * way trans_result reads currentTrans.
	 */
	Balance balanceTrans;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mpos_main);
		// Both device-level callbacks only log, so SDK errors and unexpected disconnects leave the
		// screen unchanged.
		mposMain = MposMain.getMposMain(this, new MposListener() {

			@Override
			public void onYJEMVError(int errorCode, String errorMessage) {
				LogUtil.i("MposListener", errorCode +":"+errorMessage);

			}

			@Override
			public void onDeviceDisConnected() {
				LogUtil.i("MposListener","设备异常断开");
			}

		});
		// initView must run first because addEventListener attaches listeners to the fields it
		// fills; reversing them would dereference null views.
		initView();
		addEventListener();

	}

	void initView(){

		txtMsg = (TextView) findViewById(R.id.get_device_msg);
		btnSearch = (Button) findViewById(R.id.serch);
		btnDevice = (Button) findViewById(R.id.getdevice);
		btnBinedDevice = (Button) findViewById(R.id.bind_device);
		btntransResult=(Button) findViewById(R.id.trans_result);
		btnTestLcd=(Button) findViewById(R.id.test_lcd);
		btnUploadPicture=(Button) findViewById(R.id.upload_picture);
		btnTrack=(Button)findViewById(R.id.get_txt_pan);
		btnStop=(Button)findViewById(R.id.stop_swipe);
		btnInitKey = (Button) findViewById(R.id.initkey);
		btnInitDevive = (Button) findViewById(R.id.initdevice);
		btnDownKey = (Button) findViewById(R.id.downKey);
		btnBalance = (Button) findViewById(R.id.balance);
		listView = (ListView) findViewById(R.id.list_data);
		btnResultBalance=(Button) findViewById(R.id.balance_result);
		// The adapter starts with an empty list. This activity fills it through setDatas after the
		// bonded-device lookup and through addFound after each device found by the scan.
		deviceAdater = new DeviceAdater(this, new ArrayList<MposDevice>());
		listView.setAdapter(deviceAdater);
	}

	void addEventListener(){
		btnSearch.setOnClickListener(this);
		btnDevice.setOnClickListener(this);
		btnTrack.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnInitKey.setOnClickListener(this);
		btnInitDevive.setOnClickListener(this);
		btnBinedDevice.setOnClickListener(this);
		btntransResult.setOnClickListener(this);
		btnTestLcd.setOnClickListener(this);
		btnDownKey.setOnClickListener(this);
		btnUploadPicture.setOnClickListener(this);
		btnBalance.setOnClickListener(this);
		btnResultBalance.setOnClickListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row starts a connection only while nothing is connected; otherwise a toast
				// asks the user to disconnect first. The row position is mapped to the adapter
				// item, and only its address is passed on.
				if(!mposMain.getConnectionState()) {
					MposDevice mposDevice = deviceAdater.getItem(position);
					mposMain.conectionDevice(mposDevice.getAddress(),new ConnectListerner() {
						
						@Override
						public void onStartConnect() {
								LogUtil.e("ConnectListerner","onStartConnect");
						}
						
						@Override
						public void onDeviceConnectedFail() {
							LogUtil.e("ConnectListerner","设备连接失败");
							txtMsg.setText("设备连接失败");
						}
						
						@Override
						public void onDeviceConnected() {
							LogUtil.e("ConnectListerner","设备连接成功");
							txtMsg.setText("设备连接成功");
							
						}
						
						@Override
						public void onBloothNotOpen() {
							LogUtil.e("ConnectListerner","请打开设备蓝牙");
							Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							// The system's answer comes back to onActivityResult under
							// REQUEST_ENABLE_BT. That handler starts a scan; it does not retry
							// this connection.
							startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
						}
					});
				}else {
					Toast.makeText(MainActivity.this, "请先断开当前设备", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onFlotCardCancer() {
		// Reports that the user cancelled during a transaction; nothing else is reset.
		txtMsg.setText("交易中用户取消交易");
	}
	@Override
	public void onTransStatusChange(int transStatus) {
		// The numeric status is turned into display text by Constants.TransStatus.
		txtMsg.setText(Constants.TransStatus.getTransStatus(transStatus));

	}
	@Override
	public void onTransError(int errorCode, String errorMessage) {
		// Transaction errors are only logged; txtMsg keeps whatever it showed last.
		LogUtil.d("transResult......","交易失败："+errorCode+" ...."+errorMessage);
	}
	@Override
	public void onBackCardNo(String cardNo) {
		txtMsg.setText("获取到卡号");
		LogUtil.d("onBackCardNo..","onBackCardNo...."+cardNo);
	}
	@Override
	public void onBackTransResult(boolean result, TransResult transResult) {
		// Only sign-on and the three key-download stages have messages. Any other type falls to
		// default and shows nothing. The three key stages share identical texts, so the display
		// does not tell which stage finished.
		switch (transResult.transType) {
		case LOGON:
			if(result){
				LogUtil.d("签到","签到成功........");
				txtMsg.setText("签到成功........");
			}else{
				LogUtil.d("签到","签到失败，错误码："+transResult.respCode );
				txtMsg.setText("签到失败，错误码："+transResult.respCode);
			}
			break;
		case TRANS_RSA_KEY_DOWNLOAD:
			if(result){
				LogUtil.d("下载主密钥","下载主密钥成功........");
				txtMsg.setText("下载主密钥成功........");
			}else{
				LogUtil.d("下载主密钥","下载主密钥失败,获取RSA公钥失败，错误码："+transResult.respCode );
				txtMsg.setText("下载主密钥失败,获取RSA公钥失败，错误码："+transResult.respCode);
			}
			break;
		case TRANS_TMK_DOWNLOAD:
			if(result){
				LogUtil.d("下载主密钥","下载主密钥成功........");
				txtMsg.setText("下载主密钥成功........");
			}else{
				LogUtil.d("下载主密钥","下载主密钥失败,获取RSA公钥失败，错误码："+transResult.respCode );
				txtMsg.setText("下载主密钥失败,获取RSA公钥失败，错误码："+transResult.respCode);
			}
			break;
		case TRANS_TMK_ENABLE:
			if(result){
				LogUtil.d("下载主密钥","下载主密钥成功........");
				txtMsg.setText("下载主密钥成功........");
			}else{
				LogUtil.d("下载主密钥","下载主密钥失败,获取RSA公钥失败，错误码："+transResult.respCode );
				txtMsg.setText("下载主密钥失败,获取RSA公钥失败，错误码："+transResult.respCode);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onComplateTrans(boolean result, Trans8583 trans) {
		// On success the assembled message is kept by its type so the matching result button can
		// send a response for it. Other Trans8583 subtypes are not stored. On failure only a log
		// line is written, and any earlier stored transaction stays.
		if(result){
			if(trans instanceof Sale){
				LogUtil.d("开始消费","消费报文 组装成功报文："+trans.getSendDataStr());
				currentTrans=(Sale)trans;
				txtMsg.setText("消费报文 组装成功........");
			}else if(trans instanceof Balance){
				LogUtil.d("开始查询余额","开始查询余额   组装成功报文："+trans.getSendDataStr());
				balanceTrans=(Balance)trans;
				txtMsg.setText("开始查询余额  组装成功........");
			}
		}else{
			LogUtil.d("消费过程中失败","错误原因" );
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.serch:
			// Empties the list by handing the adapter a new empty list; notifyDataSetChanged
			// redraws the rows.
			deviceAdater.setDatas(new ArrayList<MposDevice>(), true);
			deviceAdater.notifyDataSetChanged();
			break;
		// 获取已配对设备
		case R.id.bind_device:
			// The bonded devices fill the list, as the search results do; then the adapter is refreshed.
			ArrayList<MposDevice> bonded = new ArrayList<MposDevice>();
			// Each bonded device is copied into an MposDevice with name and address. The address
			// is what the row-tap handler later connects to.
			for (BluetoothDevice device : mposMain.getBondedDevices()) {
				bonded.add(new MposDevice().setName(device.getName()).setAddress(device.getAddress()));
			}
			deviceAdater.setDatas(bonded, false);
			deviceAdater.notifyDataSetChanged();
			break;
		case R.id.test_lcd:
			// The test_lcd button actually starts a sign-on (LOGON) with an empty parameter map.
			// Its outcome arrives in onBackTransResult under the LOGON case.
			HashMap<String ,String> map =new HashMap<String, String>();
			mposMain.startTrans(map,MyTransType.LOGON,this);
			txtMsg.setText("开始签到.....");
			break;
		case R.id.initdevice:
			String terminalId="12000197";
			String merhant="403310054115401";
			String traceNo="000300";
			// A count of zero or more is treated as success; a negative count leaves the text
			// unchanged.
			int count= mposMain.saveMerchInfo(traceNo,terminalId,merhant); 
			if(count>=0){
				txtMsg.setText("设置商户信息成功");
			}
			break;
		case R.id.getdevice:
			Device device = mposMain.getDeviceInfo();
			// getDeviceInfo may return null, for example when nothing is connected, and then
			// nothing is shown.
			if(device != null) {
				txtMsg.setText("getdevice....." + device.getPsam());
			}
			break;
		case R.id.get_txt_pan:
			HashMap<String ,String> map3 =new HashMap<String, String>();
			// The amount goes in as a decimal string under the key "amount". If the message is
			// assembled, onComplateTrans receives a Sale and stores it in currentTrans.
			map3.put("amount", "0.10");
			mposMain.startTrans(map3,MyTransType.SALE,this);
			
			txtMsg.setText("开始消费.....");
			break;
		case R.id.upload_picture:
			File file = new File(getExternalCacheDir(),"image.png");
			// The upload is given a file that exists: an empty one is created in the external
			// cache if needed. If creation fails, the exception is only printed and the upload is
			// still attempted.
			if(!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mposMain.sigtureUpload(file, 0.01, new UploadListener() {
				
				@Override
				public void onUploadFile(boolean result, String reason) {
					if(result){
						txtMsg.setText("上传签名成功");
						LogUtil.d("上传签名","上传签名成功........");	
					}else{
						txtMsg.setText("上传签名失败"+reason);
						LogUtil.d("上传签名","上传签名失败........");	
					}
				}
			});
			break;
			
		case R.id.trans_result:
			// 测试用的后台应答报文
			String respondData="011260000400006031003113010210703C02C00AC09A1118620522003350176366000000000000000010000304104519062924070000001230303030303030303030303041303132303030313937343033333130303534313135343031313536792C0231FFE59C09260000000000000001459F26082356F18E960FBABC9F2701809F101307800103A02002010A010000000000127ED04E9F3704622AFD0F9F360200B79505000004E0009A031506299C01019F02060000000000105F2A02015682027C009F1A0201569F03060000000000009F3303E0D9C89F34034203009F3501229F1E0861616666626263638408A0000003330101019F090200209F4104000000430013220000010005003336323531423139";
			// Without a stored Sale, only a message and toast appear. Otherwise the fixed response
			// string and the stored Sale go to sendSaleTransResult, and the outcome arrives in the
			// listener below.
			if(currentTrans==null){
				txtMsg.setText("请先做消费。。。");
				Toast.makeText(this, "请先做消费", Toast.LENGTH_SHORT).show();
				LogUtil.d("sendSaleTransResult","sendSaleTransResult........");
			}else{
				txtMsg.setText("解析消费结果。。。");
				mposMain.sendSaleTransResult(currentTrans,respondData, new SaleTradeResultListener() {
					@Override
					public void onBackTransResult(boolean result,TransResult transResult) {
						// Success and failure log the same fields. Only the text shown differs:
						// amount and auth code on success, response code on failure.
						if(result){
							LogUtil.d("消费","消费成功........");
							txtMsg.setText("消费成功........"+"金额："+transResult.amount+"金额："+transResult.authCode);
							LogUtil.d("transResult......","金额："+transResult.amount);
							LogUtil.d("transResult......","卡号："+transResult.pan);
							LogUtil.d("transResult......","卡片序列号："+transResult.panSer);
							LogUtil.d("transResult......","授权码："+transResult.authCode);
							LogUtil.d("transResult......","交易参考号："+transResult.rnn);
							LogUtil.d("transResult......","金额："+transResult.amount);
						}else{
							LogUtil.d("消费","消费失败，错误码："+transResult.respCode );
							txtMsg.setText("消费失败，错误码："+transResult.respCode );
							LogUtil.d("transResult......","金额："+transResult.amount);
							LogUtil.d("transResult......","卡号："+transResult.pan);
							LogUtil.d("transResult......","卡片序列号："+transResult.panSer);
							LogUtil.d("transResult......","授权码："+transResult.authCode);
							LogUtil.d("transResult......","交易参考号："+transResult.rnn);
							LogUtil.d("transResult......","金额："+transResult.amount);
						}
					}
				});
			}
			break;
			// 获取卡号
		case R.id.initkey:	
			// The card number read by the device is delivered to onBackCardNo. The toast only
			// confirms the request was made.
			mposMain.startGetCardNo(this);
			Toast.makeText(this, "获取卡号", Toast.LENGTH_LONG).show();
			break;
		case R.id.stop_swipe:
			// As with saveMerchInfo, zero or more counts as success; a negative result shows
			// nothing.
			int result= mposMain.cancelWaitForYLCard();
			if(result>=0){
				txtMsg.setText("停止刷卡.....");
			}
			break;
		case R.id.balance:
			HashMap<String ,String> balance =new HashMap<String, String>();
			balance.put("amount", "0.10");
			// Uses the same startTrans path as a sale with the BALANCE type. onComplateTrans
			// stores the resulting Balance for the balance_result button.
			mposMain.startTrans(balance,MyTransType.BALANCE,this);
			txtMsg.setText("开始查询.....");
			break;
		case R.id.downKey:
			HashMap<String ,String> downKey =new HashMap<String, String>();
			// Starts key download at the RSA stage. Later stages report through onBackTransResult
			// under the TMK cases.
			mposMain.startTrans(downKey,MyTransType.TRANS_RSA_KEY_DOWNLOAD,this);
			txtMsg.setText("主密钥下载.....");
			break;
			
		case R.id.balance_result:
			// 测试用的后台应答报文
			String balance_result="00C560000000046031003113010210603C02810AD18E11196222620110014521646031000000041511191407082412001000080009290031313139313435333135343330303132303030313937343033333130303534313135343031223033303130303030202020303430333239303020202000354033100541154011200019700001700104603135362600000000000000002031303032313536433030303030303030303030300012910A96403BCAA7DBCF8C30300013010000030005004132394344354131";
			// The balance response goes through the same sendSaleTransResult call as a sale, only
			// with the stored Balance. The balance shown is formatted by TOOL.getBalanceShowStr.
			if(balanceTrans==null){
				txtMsg.setText("请先做余额查询。。。");
				Toast.makeText(this, "请先做余额查询", Toast.LENGTH_SHORT).show();
				LogUtil.d("sendBalaceTransResult","sendBalaceTransResult........");
			}else{
				txtMsg.setText("请先做余额结果。。。");
				mposMain.sendSaleTransResult(balanceTrans,balance_result, new SaleTradeResultListener() {
					@Override
					public void onBackTransResult(boolean result,TransResult transResult) {
						if(result){
							LogUtil.d("查询余额成功","消费成功........");
							txtMsg.setText("查询余额........"+"金额："+TOOL.getBalanceShowStr(transResult.balance));
							LogUtil.d("transResult......","金额："+transResult.amount);
							LogUtil.d("transResult......","卡号："+transResult.pan);
							LogUtil.d("transResult......","卡片序列号："+transResult.panSer);
							LogUtil.d("transResult......","授权码："+transResult.authCode);
							LogUtil.d("transResult......","交易参考号："+transResult.rnn);
						}else{
							LogUtil.d("消费","消费失败，错误码："+transResult.respCode );
							txtMsg.setText("消费失败，错误码："+transResult.respCode );
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("onActivityResult..",
				"OnActivityResult" + " requestCode = " + requestCode);
		
		// Only REQUEST_ENABLE_BT is handled; other request codes are logged above and then
		// ignored.
		switch (requestCode) {
		case REQUEST_ENABLE_BT:

			// If the user refuses to enable Bluetooth, only a log line is written and no scan
			// starts.
			if (resultCode == RESULT_OK) {
				// Once Bluetooth is on, a scan starts. Each device found is added to the list, and a
				// row tap then connects to it.
				mposMain.startScanDevice(new SearchListerner() {
					@Override
					public void onStartSearch() {
						LogUtil.i("SearchListerner","onStartSearch()");
					}
					
					@Override
					public void onFinishFindDevice() {
						LogUtil.i("SearchListerner","onFinishFindDevice()");
					}
					
					@Override
					public void onFindDevice(BluetoothDevice dev) {
						LogUtil.i("SearchListerner","onFindDevice()");
						// Each found device is handed to the adapter one at a time as it is
						// discovered.
						deviceAdater.addFound(dev);
					}
					
					@Override
					public void onBloothNotOpen() {
						LogUtil.i("SearchListerner","onBloothNotOpen()");
						Intent enableIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// If Bluetooth is off again when the scan starts, the same request is
						// made. Its answer returns here, so a scan runs again once the user
						// agrees.
						startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
					}
				});
			} else {
				LogUtil.d("onActivityResult..",
						"BT not enabled");
			}
		}

	}

	@Override
	protected void onDestroy() {
		// The adapter and the device connection are released before the framework tears down the
		// activity.
		deviceAdater.release();
		mposMain.releaseDevice();
		super.onDestroy();
	}
	
}
