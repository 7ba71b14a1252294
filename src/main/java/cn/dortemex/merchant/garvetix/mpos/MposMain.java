/*
 * Provides a single shared entry point that links a card terminal over classic or Low Energy
 * Bluetooth and then runs card reads, key loading and ISO 8583 transactions through the arqII
 * library. getMposMain picks the transport and its chat service. The chat service's state callback
 * creates or tears down the static ArqService that every device helper wraps. startTrans sets
 * currentTrans and either sends it straight to the host through selfStartTrans, or first reads a
 * card through YLFlogCardImpl, whose listener fills and packs the data. dataProcessListener
 * handles each host reply, loads keys and chains RSA key download into master key download and
 * enable. Every callback to the app is posted as a numbered message to mHandler.
 */
package cn.dortemex.merchant.garvetix.mpos;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.witsi.arqII.ArqEmvCommon;
import android.witsi.arqII.ArqEmvFile;
import android.witsi.arqII.ArqEncryption;
import android.witsi.arqII.ArqKeyRel;
import android.witsi.arqII.ArqLcd;
import android.witsi.arqII.ArqMisc;
import android.witsi.arqII.ArqSecurity;
import android.witsi.arqII.ArqService;
import android.witsi.arqII.ConnectionLostListener;
import android.witsi.arqII.DataTransmit;
import android.witsi.arqII.EmvParam;
import android.witsi.arqII.MposDialogContent;

import cn.dortemex.merchant.garvetix.bean.TransResult;
import cn.dortemex.merchant.garvetix.mpos.bluetooth.four.Blue4toothChatService;
import cn.dortemex.merchant.garvetix.mpos.bluetooth.three.Blue3toothChatService;
import cn.dortemex.merchant.garvetix.net.DesUtil;
import cn.dortemex.merchant.garvetix.net.RSAKey;
import cn.dortemex.merchant.garvetix.trans.AbstractTransaction;
import cn.dortemex.merchant.garvetix.trans.Balance;
import cn.dortemex.merchant.garvetix.trans.Logon;
import cn.dortemex.merchant.garvetix.trans.RequestRSA;
import cn.dortemex.merchant.garvetix.trans.Sale;
import cn.dortemex.merchant.garvetix.trans.SettingModel;
import cn.dortemex.merchant.garvetix.trans.TMKDownload;
import cn.dortemex.merchant.garvetix.trans.TMKEnable;
import cn.dortemex.merchant.garvetix.trans.Trans8583;
import cn.dortemex.merchant.garvetix.trans.TransBase;
import cn.dortemex.merchant.garvetix.trans.TransSignAction;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

/**
 * 中付调用主入口实现,通过getMposMain静态获取实例后才能调用其他方法，并使用完后还需要调用releaseDevice方法去释放蓝牙。
 */
public class MposMain {

	static final boolean needReInit = false;
	private MposListener listener;
	/**
	 * Set true only after key group 0 has been made current on the device. Disconnect and
	 * releaseDevice clear it, so the first transaction on a new link selects the group again.
	 */
	private boolean selectKeyNo = false;

	/**
	 * Delay in milliseconds after which a runnable posted on mHandler stops the LE scan.
	 */
	private int SCAN_PERIOD = 10000;
	/**
	 * Static and shared by every Arq* helper built in this class. initArqService creates it when
	 * the link reports connected, and closeArqService nulls it when the link drops or is released.
	 */
	static ArqService mArqService = null;
	ArqSecurity mArqSecurity = null;

    public static final int MESSAGE_CONFIG_END = 1;
    
	final String softVersion = "0.8";
	final int DEFAULT_NO = 0;

	// Member object for the chat services
	private BluetoothChatService mChatService = null;
	/**
	 * Set in setupChat to mBleDataTransmit or m3dataTransmit, matching the chat service built
	 * beside it. It is handed to each new ArqService, so it must be set before the first connected
	 * state arrives.
	 */
	DataTransmit dataTransmit;

	// Local Bluetooth adapter
	private BluetoothAdapter mBtAdapter;

	/**
	 * Singleton slot. releaseDevice sets it back to null, so the next getMposMain builds a fresh
	 * instance.
	 */
	private static MposMain mposMian = null;
	Context context;
	/**
	 * The transaction in progress. startTrans replaces it, and so do the RSA-to-master-key chain
	 * steps. The failure branch of onTransComplete writes its response text here rather than into
	 * the trans argument.
	 */
	private Trans8583 currentTrans;
	private Device device;
	private MposListener.ConnectListerner connectListener;
	private MposListener.SearchListerner searchListener;
	private MposListener.TradeListener transListener;
	private MposListener.SaleTradeResultListener saleResultListener;
	
	@SuppressLint("NewApi")
	private static BluetoothAdapter.LeScanCallback mLeScanCallback;
	/**
	 * True only while an LE scan accepted by startLeScan is running. isDiscovering reports only
	 * classic discovery, so connect and stop use this flag to know an LE scan must be stopped.
	 */
	private volatile boolean leScanning = false;
	/**
	 * Classic transport: a receive returns whatever the chat service currently holds, or null when
	 * there is none or no chat service exists. A send writes the whole frame in one call and
	 * returns 0, or -1 when no chat service exists.
	 */
	DataTransmit m3dataTransmit = new DataTransmit() {

		@Override
		public byte[] _arq_receive_frame() {

			byte[] reCData = null;
			if (mChatService != null) {
				reCData = mChatService.read();
				if (reCData != null && reCData.length > 0) {
					LogUtil.i("_arq_receive_frame",
							"_arq_receive_frame():" + TOOL.hexByte2HexStr(reCData));
				}
			}
			return reCData;
		}

		@Override
		public int _arq_send_frame(byte[] sendData) {
			/* 发送数据 */
			if (mChatService != null) {
				if (sendData != null && sendData.length > 0) {
					LogUtil.i("_arq_send_frame",
							"_arq_send_frame():" + TOOL.hexByte2HexStr(sendData));
				}
				mChatService.write(sendData);
				return 0;
			}

			return -1;

		}
	};

	
	/**
	 * LE transport: receiving works as in the classic one, but sending splits each frame into
	 * chunks of at most 40 bytes.
	 */
	DataTransmit mBleDataTransmit=new DataTransmit() {
		
		@Override
		public byte[] _arq_receive_frame() {
			byte[] reCData = null;
			if (mChatService != null) {
				reCData = mChatService.read();
				if (reCData != null && reCData.length > 0) {
					LogUtil.i("mBleDataTransmit","333333333333333333333333333333333333");
					LogUtil.i("mBleDataTransmit",
							"_arq_receive_frame():" + TOOL.hexByte2HexStr(reCData));
				}
			}
			return reCData;
		}
		
		@Override
		public int _arq_send_frame(byte[] sendData) {
			/* 发送数据，每包最多40字节 */
			if (mChatService != null) {
				if (sendData != null && sendData.length > 0) {
					LogUtil.i("mBleDataTransmit",
							"_arq_send_frame():" + TOOL.hexByte2HexStr(sendData));
				}
				int tmpLen = 0;
				int len = 0;
				byte[] tmpBuf;
				len = 0;
				// Worked example: a 95-byte frame is written as chunks of 40, 40 and 15 bytes,
				// with len stepping 0, 40, 80, 95.
				while (len < sendData.length) {
					tmpLen = sendData.length - len;
					if (tmpLen > 40) {
						tmpBuf = new byte[40];
						System.arraycopy(sendData, len, tmpBuf, 0, 40);
						len += 40;
					} else {
						tmpBuf = new byte[tmpLen];
						System.arraycopy(sendData, len, tmpBuf, 0, tmpLen);
						len += tmpLen;
					}
					mChatService.write(tmpBuf);
					// The pause follows every chunk, the last one included, so a 95-byte frame
					// spends about 30 ms in sleeps.
					TOOL.ProgramSleep(10);
				}
			}
			return 0;
		}
	};
	/**
	 * Only code 16384 is acted on. Its state 3 builds the ArqService and posts message 0, and
	 * states 0 and 4 tear the service down, clear selectKeyNo and post message 1. All other codes
	 * and states are ignored.
	 */
	BluetoothChatService.BloothConnectListener myBloothConnectListener = new BluetoothChatService.BloothConnectListener() {
		@Override
		public void onStateChange(int code, Object state) {
			LogUtil.d("hler", "+++ handleMessage +++:" + code + ":" + state);

			switch (code) {
			case 16384: // 连接状态变化
				LogUtil.d("hler", "MESSAGE_STATE_CHANGE: " + state);
				switch ((Integer) state) {
				case 3: // 已连接
					// Must run before message 0 is posted, so the service exists by the time the
					// app's onDeviceConnected callback runs.
					initArqService();
					LogUtil.d("MESSAGE_STATE_CHANGE", "connected.......");

					mHandler.sendEmptyMessage(0);
					break;
				case 0:
				case 4: // 连接断开
					closeArqService();
					selectKeyNo = false;
					mHandler.sendEmptyMessage(1);
					break;
				}
				break;
			}
		}
	};

	private MposMain(MposListener listener) {
		this.listener = listener;
	}

	/**
	 * 获取实例，在使用前需要实例化。
	 * @param context
	 * @param listener
	 * @return
	 */
	public static MposMain getMposMain(Context context, MposListener listener) {
		if (mposMian == null) {
			mposMian = new MposMain(listener);
			mposMian.context = context;
			mposMian.initBluetooth();
		}
		SettingModel.finishSettingModel(context);
		mposMian.listener = listener;
		return mposMian;
	}

	/**
	 * 设置监听器
	 * @param listener
	 */
	public void setListener(MposListener listener) {
		this.listener = listener;
	}

	/**
	 * The LE path runs when the device reports the LE feature and API level 18 or higher.
	 * Otherwise the classic path runs and registers mReceiver for found devices and discovery end.
	 * releaseDevice unregisters it under the same condition. setupChat runs last, so a chat
	 * service exists even when the init method returned early because the adapter was off.
	 */
	private void initBluetooth() {

		// Build.VERSION.SDK is a string, so it is parsed here to compare with 18.
		int version = Integer.parseInt(android.os.Build.VERSION.SDK);
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
				&& version >= 18) { // 设备支持蓝牙4.0
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				mposMian.initBleDev4();
			}
		} else {
			mposMian.initBleDev3();
			// 注册Receiver来获取蓝牙设备相关的结果
			IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			context.registerReceiver(mposMian.mReceiver, intent); // 用BroadcastReceiver来取得搜索结果
			intent = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			context.registerReceiver(mposMian.mReceiver, intent);
		}
		setupChat();
	}
	/**
	 * Does nothing once a chat service exists. It always pairs the frame transport with the
	 * matching chat service, so dataTransmit and mChatService agree.
	 */
	private void setupChat() {
		LogUtil.d("setupChat", "setupChat()");
		if (mChatService == null) {
			if (context.getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
					&& Build.VERSION.SDK_INT >= 18) { // 设备支持蓝牙4.0
				if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					dataTransmit=mBleDataTransmit;
					mChatService = new Blue4toothChatService(context,
							myBloothConnectListener);
				}
			}  else {
				dataTransmit=m3dataTransmit;
				mChatService = new Blue3toothChatService(context,
						myBloothConnectListener);

			} 
		}
		
		
	}

	/** 设备信息未读过时先读取；读不到时返回false */
	private boolean deviceKnown() {
		// A failed read leaves device null, so the next call tries the device again.
		if (device == null) {
			initDevice();
		}
		return device != null;
	}

	/**
	 * Reads system info items 1, 3, 2, 4 and 6 in that order. The first non-positive return stops
	 * it with this.device unchanged. It then reads 100 bytes of NV SRAM laid out the way
	 * saveMerchInfo and saveServerInfo write them.
	 */
	private void initDevice() {
		LogUtil.d("initDevice...", "....initDevice");
		// A local object that shadows the field. The field is assigned only at the end, so a
		// partial read never shows through getDeviceInfo.
		Device device = new Device();
		ArqMisc arqMisc = new ArqMisc(context, mArqService);
		arqMisc.setDate(TOOL.getDate());
		byte[] reBuf = new byte[100];
		int ret = arqMisc.getSystemInfo(1, reBuf);

		if (ret > 0) {
			device.softVersion = TOOL.hexByte2HexStr(reBuf, 0, ret);
			reBuf = new byte[100];
			ret = arqMisc.getSystemInfo(3, reBuf);
		} else {
			return;
		}
		if (ret > 0) {
			device.hardVersion = TOOL.hexByte2HexStr(reBuf, 0, ret);
			reBuf = new byte[100];
			ret = arqMisc.getSystemInfo(2, reBuf);
		} else {
			return;
		}
		if (ret > 0) {
			device.termId = new String(reBuf, 0, ret);
			reBuf = new byte[100];
			ret = arqMisc.getSystemInfo(4, reBuf);
		} else {
			return;
		}
		if (ret > 0) {
			device.screenLight = TOOL.hexByte2HexStr(reBuf, 0, ret);
			reBuf = new byte[100];
			ret = arqMisc.getSystemInfo(6, reBuf);
		} else {
			return;
		}
		if (ret > 0) {
			device.psam = new String(reBuf, 0, ret);
			reBuf = new byte[100];
			ret = arqMisc.readNvSram(0, 100, reBuf);
		} else {
			return;
		}
		// Layout: chars 0–7 are the terminal number, 8–22 the merchant number, 23–24 a total
		// length, then a two-digit IP length, the IP, a two-digit port length and the port. Fewer
		// than 23 bytes leaves device unset.
		if (ret > 0) {
			if (ret >= 23) {
				// Decodes all 100 bytes of the buffer, not just ret of them. The substrings below
				// take only the fields they need.
				String content = new String(reBuf);
				device.termNo = content.substring(0, 8);
				SettingModel setting = SettingModel.getSettingModel();
				setting.setTermNo(device.termNo);
				device.merchNo = content.substring(8, 23);
				setting.setAcceptorNo(device.merchNo);

				String lengthStr = content.substring(23, 25);
				// Worked example: with a 12-char IP and a 4-char port, chars 25–26 read 12, the IP
				// is chars 27–38, the port length is at 39–40 and the port is at 41–44. A
				// non-numeric length field skips server info but keeps both numbers.
				if (TOOL.isNumber(lengthStr)) {
					int length = Integer.parseInt(lengthStr);
					if (length > 0) {
						int Iplength = Integer.parseInt(content.substring(25, 27));
						device.ip = content.substring(27, 27 + Iplength);
						setting.setIp(device.ip);
						int portlength = Integer
								.parseInt(content.substring(27 + Iplength, 27 + Iplength + 2));
						device.port = content.substring(27 + Iplength + 2, 27 + Iplength + 2
								+ portlength);
						setting.setPort(device.port);
					}
				}

				this.device = device;
			}
		}
	}

	/**
	 * Stops any running card read while mArqService still exists, and only then ends the service.
	 * Both fields become null, so later callers see no service.
	 */
	private void closeArqService() {
		
		YLFlogCardImpl flogCard = YLFlogCardImpl.getInstance(this,
				new MyYLFlotCardListener());
		
		if (flogCard.flogCardStatus()) {
			flogCard.stopFlogCard(false);
		}

		LogUtil.d("closeArqService", "closeArqService......");
		if (mArqService != null) {
			mArqService.OnFinishService();
			mArqService = null;
			mArqSecurity = null;
		}
		
	}

	/**
	 * 释放设备，这里是释放蓝牙
	 */
	public synchronized void releaseDevice() {
		// Make sure we're not doing discovery anymore
		if (mBtAdapter != null && mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}

		closeArqService();
		if (mChatService != null)
			mChatService.close();
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)
				|| Build.VERSION.SDK_INT < 18) {
			// 不管连同没连上，都尝试解除广播监听。
			mposMian.context.unregisterReceiver(mReceiver);
		}
		selectKeyNo = false;
		mposMian = null;
	}

	@SuppressLint("NewApi")
	public void disconnectDevice() {
		// Only stops a running classic discovery or LE scan. The Bluetooth link itself stays as it
		// is.
		if (mBtAdapter.isDiscovering() || leScanning) {
			
				if (context.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)
						&& Build.VERSION.SDK_INT >= 18) {// 设备支持蓝牙4.0
					mBtAdapter.stopLeScan(mLeScanCallback);
				} else {// 设备不支持蓝牙4.0
					mBtAdapter.cancelDiscovery();
				}
				leScanning = false;
		}
	}

	/**
	 * 获取API版本
	 * @return
	 */
	public String getApiVersion() {
		return softVersion;
	}

	/**
	 * 设置屏幕亮度
	 * @param gary
	 * @return 设备返回值，未连接时为-1
	 */
	public int setScreenLight(int gary) {
		int re = -1;
		if (getConnectionState()) {
			ArqLcd mArqLcd = new ArqLcd(context, mArqService);
			re = mArqLcd.lcdReverse(gary);
		}
		return re;
	}

	/**
	 * 获取设备信息
	 * @return
	 */
	public Device getDeviceInfo() {

		// On the first call after connecting, this initialises the EMV kernel through
		// finishInitDevice and then reads device info. It returns null when the link is down or
		// the read fails.
		if (mChatService.getConnectState() && device == null) {
			int ret = finishInitDevice(null, null, null);
			if (ret >= 0) {
				initDevice();
			}
		}
		return this.device;
	}

	/**
	 * Expects currentTrans already set by startTrans. Selects the key group once per connection
	 * and starts a card read unless one is already running (-996). Card results come back through
	 * MyYLFlotCardListener.
	 */
	private void startPOS(double cash, EmvParam.TransType transType) {
	
		if (mChatService.getConnectState()) {
			if (selectKeyNo == false) {
				/* 密钥未选择 */
				int ret = selectKeyGroup();
				if (ret < 0) {
					transListener.onTransError(ret, "选取秘钥失败，错误码：" + ret);
					return;
				}
			}
			
			YLFlogCardImpl flogCard = YLFlogCardImpl.getInstance(this,
					new MyYLFlotCardListener());
			if (!flogCard.flogCardStatus()) {
				int ret = flogCard.startFlogCard(transType, cash, false);
				if (ret < 0) {
					transListener.onTransError(ret, Constants.ErrorCode.getErrorDesc(ret));
				}
			} else {
				transListener.onTransError(-996, Constants.ErrorCode.getErrorDesc(-996));
			}
		} else {
			transListener.onTransError(-1, Constants.ErrorCode.getErrorDesc(-1));
		}
	}

	/**
	 * 开始获取卡号
	 * @param listener
	 */
	public void startGetCardNo(MposListener.TradeListener listener) {
		transListener = listener;
		if (mChatService.getConnectState()) {
			if (selectKeyNo == false) {
				/* 密钥未选择 */
				int ret = selectKeyGroup();
				if (ret < 0) {
					transListener.onTransError(ret, "选取秘钥失败，错误码：" + ret);
				}
			}
			YLFlogCardImpl flogCard = YLFlogCardImpl.getInstance(this,
					new MyYLFlotCardListener());
			if (!flogCard.flogCardStatus()) {
				int ret = flogCard.startFlogCard(EmvParam.TransType.EMV_TRANS_CASH, 0.0,
						true);
				if (ret < 0) {
					transListener.onTransError(ret, Constants.ErrorCode.getErrorDesc(ret));
				}
			} else {
				transListener.onTransError(-996, Constants.ErrorCode.getErrorDesc(-996));
			}
		} else {
			transListener.onTransError(-1, Constants.ErrorCode.getErrorDesc(-1));
		}
	}

	/**
	 * Hands the host's verdict and field 55 bytes back to the card reader. It returns 1 when the
	 * link is up and -1 otherwise.
	 */
	private int sendYLPayResult(boolean yl, String message, byte[] filed55) {
		if (mChatService.getConnectState()) {
			YLFlogCardImpl flogCard = YLFlogCardImpl.getInstance(this, new MyYLFlotCardListener());
			flogCard.senPayResult(yl, message, filed55);
			return 1;
		}
		else {
			return -1;
		}
		
	}
	/**
	 * 取消
	 * @return
	 */
	public int cancelWaitForYLCard() {
		
		if (getConnectionState()) {
			YLFlogCardImpl flogCard = YLFlogCardImpl.getInstance(this, new MyYLFlotCardListener());
			return flogCard.stopFlogCard(true);
		}
		return -1;
		
	}

	/**
	 * 发送无内容信息，用于检测与设备的连接是否正常
	 * @return
	 */
	public int sendNullContent() {
		if (mChatService.getConnectState()) {
			ArqMisc arqMisc = new ArqMisc(context, mArqService);
			int ret = arqMisc.echoWithOutPermission(3000);
			return ret;
		}
		return -1;
	}

	/**
	 * 获取连接过的蓝牙设备列表
	 * @return
	 */
	public Set<BluetoothDevice> getBondedDevices() {
		return mBtAdapter.getBondedDevices();
	}

	/**
	 * 搜索蓝牙设备
	 * @param listener
	 */
	@SuppressLint("NewApi")
	public void startScanDevice(MposListener.SearchListerner listener) {
		searchListener = listener;
		connectListener = null;
		if (!mBtAdapter.isEnabled()) {
			mHandler.sendEmptyMessage(7);
		} else if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)
				&& Build.VERSION.SDK_INT >= 18) {// 设备支持蓝牙4.0
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				BluetoothManager bluetoothManager = (BluetoothManager) context
						.getSystemService(Context.BLUETOOTH_SERVICE);
				mBtAdapter = bluetoothManager.getAdapter();
				if (mBtAdapter.isDiscovering() || leScanning) {
					mHandler.sendEmptyMessage(13);
					return;
				}
				mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

					@Override
					public void onLeScan(BluetoothDevice device, int rssi,
							byte[] scanRecord) {
						Message msg = new Message();
						msg.what = 8;
						msg.obj = device;
						mHandler.sendMessage(msg);
					}
				};

				boolean ok = mBtAdapter.startLeScan(mLeScanCallback);// 蓝牙4.0开始搜索
				// The flag follows whether startLeScan accepted the scan. The message 13 below is
				// posted either way.
				leScanning = ok;
				LogUtil.d("startLeScan..", ok + ".......");

				// This delayed stop runs even if a connect call has already stopped the scan. It
				// then just clears the flag again.
				mHandler.postDelayed(new Runnable() {

					@SuppressLint("NewApi")
					@Override
					public void run() {
						// 预置扫描一段时间后停止扫描
						mBtAdapter.stopLeScan(mLeScanCallback);
						leScanning = false;
					}
				}, SCAN_PERIOD);
				mHandler.sendEmptyMessage(13);
			} else {
				mHandler.sendEmptyMessage(7);
			}
		} else {// 设备不支持蓝牙4.0
			if (mChatService == null) {
				setupChat();
			}
			if (mBtAdapter.isDiscovering()) {
				mHandler.sendEmptyMessage(13);
				return;
			}
			// On the classic path onStartSearch fires only when discovery actually starts.
			if (mBtAdapter.startDiscovery()) {
				// 开始扫描
				mHandler.sendEmptyMessage(13);
			}

		}
	}

	/**
	 * 连接选择的蓝牙设备
	 * @param device 选择的设备
	 * @param connectLister 连接状态监听器
	 */
	@SuppressLint("NewApi")
	public void conectionDevice(BluetoothDevice device,
			MposListener.ConnectListerner connectLister) {
		if (!mBtAdapter.isEnabled()) {
			mHandler.sendEmptyMessage(7);
		} else {// 停止搜索设备，然后进行连接
			if (mBtAdapter.isDiscovering() || leScanning) {
				if (context.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)
						&& Build.VERSION.SDK_INT >= 18) {
					mBtAdapter.stopLeScan(mLeScanCallback);
					leScanning = false;
				} else {
					mBtAdapter.cancelDiscovery();
				}
			}

			// 先把旧的关闭连接。
			if (getConnectionState()) {
				// The service is closed before the link, so a running card read is stopped while
				// the service still exists.
				closeArqService();
				if (mChatService != null)
					mChatService.disconnect();
				try {
					// Blocks the calling thread for half a second before the new connect.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Stored before connect so that state callbacks raised during the connect find this
			// listener.
			connectListener = connectLister;
			int state = mChatService.connect(device, true);
			if (state == 1) {
				mHandler.sendEmptyMessage(14);
			} else {
				mHandler.sendEmptyMessage(1);
			}

		}
	}

	/**
	 * 连接选择的蓝牙设备
	 * @param address 选择的设备的地址
	 * @param connectLister 连接状态监听器
	 */
	@SuppressLint("NewApi")
	public void conectionDevice(String address,
			MposListener.ConnectListerner connectLister) {
		if (!mBtAdapter.isEnabled()) {
			mHandler.sendEmptyMessage(7);
		} else {// 停止搜索设备，然后进行连接
			if (mBtAdapter.isDiscovering() || leScanning) {
				if (context.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)
						&& Build.VERSION.SDK_INT >= 18) {
					mBtAdapter.stopLeScan(mLeScanCallback);
					leScanning = false;
				} else {
					mBtAdapter.cancelDiscovery();
				}
			}

			// 先把旧的关闭连接。
			if (getConnectionState()) {
				closeArqService();
				if (mChatService != null)
					mChatService.close();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			connectListener = connectLister;
			BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
			if (device != null) {
				int state = mChatService.connect(device, true);
				if (state == 1) {
					mHandler.sendEmptyMessage(14);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			} else {
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Builds a new ArqService over the current transport for each connection. On the classic path
	 * a lost connection also disconnects the chat service.
	 */
	private void initArqService() {
		mArqService = new ArqService(dataTransmit, new ConnectionLostListener() {

			@Override
			public void onConnectionLost() {
				if (!context.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)
						|| Build.VERSION.SDK_INT < 18) {
					
					mChatService.disconnect();
				}
			}
		});

		mArqSecurity = new ArqSecurity(context, mArqService);
	}

	/**
	 * With no adapter it posts message 3 with code -10002, which calls onYJEMVError, and returns
	 * false. With the adapter off it posts 7 and still returns true.
	 */
	private boolean initBleDev3() {
		boolean bReturn = true;
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter == null) {
			// Bluetooth不可用
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = -10002;
			msg.obj = "蓝牙不可用";
			mHandler.sendMessage(msg);
			bReturn = false;
		} else {
			if (!mBtAdapter.isEnabled()) {
				mHandler.sendEmptyMessage(7);
				return bReturn;
			}
			if (mChatService == null) {
				setupChat();
			}
		}
		return bReturn;
	}

	@SuppressLint("NewApi")
	private boolean initBleDev4() {
		boolean bReturn = true;
		BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBtAdapter = bluetoothManager.getAdapter();

		if (mBtAdapter == null) {
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = -10002;
			msg.obj = "蓝牙不可用";
			mHandler.sendMessage(msg);
			bReturn = false;
		} else {
			if (!mBtAdapter.isEnabled()) {
				mHandler.sendEmptyMessage(7);
				return bReturn;
			}
			if (mChatService == null) {
				setupChat();
			}
		}
		return bReturn;
	}

	/**
	 * Delivers every app callback on the Looper of the thread that built this instance. Message
	 * codes: 0 connected, 1 connect failed or disconnected, 3 device error, 4 and 11 status, 5
	 * card number, 6 cancel, 7 Bluetooth off, 8 device found, 10 and 15 results, 12 error, 13
	 * search start, 14 connect start, 16 packed trans.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LogUtil.d("handleMessage.....", "handleMessage...." + msg.what);

			switch (msg.what) {
			case 0:
				// Called with no null check and then cleared, so message 0 must only arrive while
				// a connect listener is set.
				connectListener.onDeviceConnected();
				connectListener = null;
				break;
			case 1:
				// While a connect is pending this reports failure. Otherwise the drop goes to the
				// main listener as a disconnect.
				if (connectListener != null) {
					connectListener.onDeviceConnectedFail();
				} else {
					listener.onDeviceDisConnected();
				}
				break;
			case 3:
				listener.onYJEMVError(msg.arg1, (String) msg.obj);
				break;
			case 4:
				if (transListener != null) {
					transListener.onTransStatusChange(3);
				}
				break;
			case 5:
				if (transListener != null) {
					transListener.onBackCardNo((String) msg.obj);
				}
				break;
			case 6:
				if (transListener != null) {
					transListener.onFlotCardCancer();
				}
				break;
			case 7:
				// The connect listener takes precedence over the search listener, and
				// startScanDevice clears it for that reason.
				if (connectListener != null) {
					connectListener.onBloothNotOpen();
					LogUtil.i("connectListener", "searchListener...."
							+ connectListener);
				} else if (searchListener != null) {
					searchListener.onBloothNotOpen();
					LogUtil.i("searchListener", "searchListener...."
							+ searchListener);
				}
				break;
			case 8:
				LogUtil.i("MSG_FIND_DEVICE..", "MSG_FIND_DEVICE....");
				if (searchListener != null) {
					searchListener.onFindDevice((BluetoothDevice) msg.obj);
				}
				break;
			case 10: {
				// 交易结束广播
				Trans8583 retrans = (Trans8583) msg.obj;
				TransResult transResult = TransResult.convertFrom(retrans);
				if (transListener != null) {
					// arg1 1 means success. dataProcessListener sets it to 0 or 1.
					transListener.onBackTransResult(msg.arg1 == 1 ? true
							: false, transResult);

				}
				break;
			}
			case 11:
				if (transListener != null) {
					transListener.onTransStatusChange(msg.arg1);
				}
				break;
			case 12:
				if (transListener != null) {
					transListener.onTransError(msg.arg1, (String) msg.obj);
				}
				break;
			case 13:
				if (searchListener != null) {
					searchListener.onStartSearch();
				}
				break;
			case 14:
				if (connectListener != null) {
					connectListener.onStartConnect();
				}
				break;
			case 15:
				// 发送交易结果。
				if (saleResultListener != null) {
					Trans8583 retrans = (Trans8583) msg.obj;
					TransResult transResult = TransResult.convertFrom(retrans);
					saleResultListener.onBackTransResult(msg.arg1 == 1 ? true : false, transResult);
				}
				
				break;
			case 16:
				if (transListener != null) {
					Trans8583 retrans = (Trans8583) msg.obj;
					// arg1 carries the startCombinData result, and any negative value means
					// packing failed.
					transListener.onComplateTrans(msg.arg1 < 0? false: true, retrans);
				}
				
				break;
			}
		}

	};
	/**
	 * Used only on the classic path. Each found device becomes message 8, the same as an LE hit.
	 * The end of discovery posts 9.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();// 从intent中获取到该广播信息的Action
			// 当搜索到蓝牙设备时执行该代码
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 从intent中获取设备对象
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				Message msg = new Message();
				msg.what = 8;
				msg.obj = device;
				mHandler.sendMessage(msg);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// 当搜索结束时，执行该段代码
				mHandler.sendEmptyMessage(9);
			}
		}
	};

	void transBeginShow(EmvParam.TransType transType, double cash, String content, boolean readCard) {
		if (mArqService != null) {
			ArqLcd mArqLcd = new ArqLcd(context, mArqService);
			MposDialogContent contentDialog = new MposDialogContent();
			if (readCard) {
				contentDialog.setTitle(0, "获取卡号");
			} else {
				contentDialog.setTitle(0, TOOL.convertTransType(transType));
				if (cash > 0) {
					contentDialog.setLine1(0, "金额:" + cash);
				}
			}
			
			if (content.contains("\n") || content.length() > 11) {
				if (content.equals("提示:请确认此卡是否纯磁条卡,如果为纯磁条卡请按确认键继续交易")) {
					contentDialog.setLine1(0, "提示:请确认此卡是否纯");
					contentDialog.setLine2(0, "磁条卡,如果为纯磁条卡");
					contentDialog.setLine3(0, "请按'确认'键继续交易");
					
				} else {
					contentDialog.setLine1(0, content);
				}
			} else {
				contentDialog.setLine2(0, content);
			}
			 
			mArqLcd.lcdShowDialog(contentDialog);
		}
	}
	
	/**
	 * 显示主界面，结束交易后需要调用，否则显示蓝牙通道正常连接的界面。
	 */
	public void showMainView() {
		if (getConnectionState() && mArqService != null) {
			ArqLcd mArqLcd = new ArqLcd(context, mArqService);
			mArqLcd.lcdShowDesk();
		}
	}

	/**
	 * If emvInit returns -3 or lower, this writes the config, then the AIDs, then the CAPKs, and
	 * returns the first negative result. In every other case it returns 1, including when emvInit
	 * returned -1 or -2.
	 */
	private int finishInitDevice(String terminalId, String merhant, String merhantName) {
		ArqEmvCommon mArqEmvCommon = new ArqEmvCommon(context, mArqService);// 内核初始化函数
		int ret = mArqEmvCommon.emvInit(0);
		/* 内核未配置时，写入配置、AID和CAPK */
		if (ret <= -3) {
			ArqEmvFile mArqEmvFile = new ArqEmvFile(context, mArqService);
			
			ret = DevAbout.initEmvConfigSet(mArqEmvFile, terminalId, merhant, merhantName);
			if (ret >= 0) {
				ret = DevAbout.setEmvAid(mArqEmvFile);
				if (ret >= 0) {
					ret = DevAbout.setEmvCapk(mArqEmvFile);
					if (ret < 0) {
						return ret;
					}
				} else {
					return ret;
				}
			} else {
				return ret;
			}
			
		}
		return 1;
	}
	
	
	/**
	 * Makes key group 0 current. The flag is set only on success, so a failure is retried on the
	 * next startPOS.
	 */
	private int selectKeyGroup() {
		int ret;
		ArqKeyRel arqKeyRel = new ArqKeyRel(context, mArqService);
		ret = arqKeyRel.setCurKeyGroup(0, 0); // 密钥组0
		if (ret >= 0) {
			selectKeyNo = true;
		}
		return ret;
	}

	/**
	 * 判断蓝牙通道是否连接
	 * @return true:连接 false:断开
	 */
	public boolean getConnectionState() {
		if (mChatService != null) {
			return mChatService.getConnectState();
		} else {
			return false;
		}
	}

	/**
	 * 计算mac值
	 * @param data 要计算的数据
	 * @return
	 */
	private String desmacData(byte[] data) {
		String mac = null;
		// Check Connected ?
		if (getConnectionState()) {
			ArqEncryption mArqEncryption = new ArqEncryption(context, mArqService);
			// pad data
			byte[] pad = null;
			// Worked example: 13 bytes are copied into a 16-byte buffer, and bytes 13–15 are set
			// to 0. Lengths that are already a multiple of 8 pass through as they are.
			if (data.length % 8 != 0) {
				pad = new byte[(data.length / 8 + 1) * 8];
				System.arraycopy(data, 0, pad, 0, data.length);
				for (int i = data.length; i < pad.length; i++) {
					pad[i] = (byte) 0x00;
				}
			} else {
				pad = data;
			}
			byte[] recbuf = new byte[1024];
			int ret = mArqEncryption
					.macCalculate(2, pad, pad.length, null, 0, recbuf);
			// Keeps only the first 8 result bytes as 16 hex characters. It returns null when the
			// link is down or the calculation fails.
			if (ret >= 0) {
				// 取前八字节
				mac = TOOL.hexByte2HexStr(recbuf, 0, 8);
			}
		}
		return mac;
	}

	/**
	 * Turns card-reader callbacks into handler messages, so the app listeners run on the handler's
	 * thread. A new instance is passed on each getInstance call.
	 */
	class MyYLFlotCardListener implements YLFlogCardImpl.YLFlotCardListener {

		public MyYLFlotCardListener() {
		}

		@Override
		public void onError(int respond, String desc) {
			Message msg = new Message();
			msg.what = 12;
			msg.arg1 = respond;
			msg.obj = desc;
			mHandler.sendMessage(msg);
		}
		
		@Override
		public void onFlotFinish(int cardType, String cardNo, String cardPin,
				String csn, String cardValid, String track2, String track3, String iccData,
				EmvParam.TransType transType, double cash) {
			// Only cash and inquiry results are packed. Device info must be known because the PSAM
			// value goes into the data.
			if (transType == EmvParam.TransType.EMV_TRANS_CASH || transType == EmvParam.TransType.EMV_TRANS_INQUIRY) {
				if (!deviceKnown()) {
					onError(-1, "获取设备信息失败");
					return;
				}
				// The amount is passed as text made from the double, so 12.5 becomes "12.5".
				currentTrans.finishFillData(cardType, cardNo, cardPin, csn, cardValid, track2, track3, iccData, "" + cash, device.psam);
				
				currentTrans.sendData.dataCopy(currentTrans.inputData);
				// Packing computes the MAC through dataProcessListener, which calls desmacData.
				// The packed currentTrans and the result go to the app as message 16.
				int result = currentTrans.startCombinData(dataProcessListener);// 组包交易数据
				Message msg = new Message();
				msg.what = 16;
				msg.obj = currentTrans;
				msg.arg1 = result;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void backStatus(int transStatus) {

			Message msg = new Message();
			msg.what = 11;
			msg.arg1 = transStatus;
			mHandler.sendMessage(msg);
		}

		@Override
		public void backCandNo(String cardNo) {
			// 刷卡新增
			Message msg = new Message();
			msg.what = 5;
			msg.obj = cardNo;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onBackCancelFlot() {
			// 获取取消操作
			mHandler.sendEmptyMessage(6);
		}

	}

	Trans8583.DataProcessCallback dataProcessListener = new Trans8583.DataProcessCallback() {

		@Override
		public String calMac8583(byte[] calData) {
			return desmacData(calData);
		}

		@Override
		public void onTransComplete(TransBase.EnumTransResult transResult, Trans8583 trans) {
			
			// Status 4 is posted before the result message 10, and the handler's queue order means
			// the app sees the status first.
			Message msg = new Message();
			msg.what = 11;
			msg.arg1 = 4;
			mHandler.sendMessage(msg);
					
			msg = new Message();
			msg.what = 10;
			msg.obj = trans;
			
			if (transResult == TransBase.EnumTransResult.TRANS_RESULT_SUCCESS) {
				if (trans.inputData.transType == Trans8583.MyTransType.LOGON) {
					// 签到结果
					if ("00".equals(trans.rspData.rspCode)) {
						// 签到成功，更新工作秘钥,checkValue可以为空，则不校验
						String keyTxt = trans.rspData.getText();
						
						// Key text layout: chars 0–31 are the 16-byte PIN key, 32–39 its check
						// value, 40–55 the 8-byte MAC key, and 72 onward the MAC check value.
						// Chars 56–71 are skipped.
						String pinKey = keyTxt.substring(0, 32);
						String pinCheckValue = keyTxt.substring(32, 40);
						String macKey = keyTxt.substring(40, 56);
						String macCheckValue = keyTxt.substring(72);
						int upWorksKeyResult = upadateworksKey(pinKey, pinCheckValue, macKey, macCheckValue, null, null);
						
						if (upWorksKeyResult >= 0) {
							newShowView("签到", 0, "签到成功");
							msg.arg1 = 1;
						} else {
							newShowView("签到", 0, "签到失败:" + upWorksKeyResult);
							trans.rspData.rspCode = upWorksKeyResult + "";
							msg.arg1 = 0;
						}
					} else {
						newShowView("签到", 0, "签到失败:" + trans.rspData.rspCode);
						msg.arg1 = 0;
					}
				}  else if (trans.inputData.transType == Trans8583.MyTransType.SALE) {
					// 消费结果
					if ("00".equals(trans.rspData.rspCode)) {
						// On a sale, the response text is sent back to the reader as hex bytes, as
						// field 55.
						sendYLPayResult(true, "交易成功", TOOL.hexStr2HexByte(trans.rspData.getText()));
						msg.arg1 = 1;
					} else {
						
						sendYLPayResult(true, "交易失败" + trans.rspData.rspCode, null);
						msg.arg1 = 0;
					}
				} else if (trans.inputData.transType == Trans8583.MyTransType.TRANS_RSA_KEY_DOWNLOAD) {
					// 公钥下载
					if ("00".equals(trans.rspData.rspCode)) {
						newShowView("下载RSA公钥", 0, "RSA秘钥下载成功,正在下载主密钥");
						// 成功后需要自动下载tmk
						RequestRSA requestRSA = (RequestRSA) trans;
						TMKDownload tmkDownload = new TMKDownload();
						if (!deviceKnown()) {
							trans.rspData.rspCode = "获取设备信息失败";
							newShowView("下载主密钥", 0, "主密钥下载失败" + trans.rspData.rspCode);
							msg.arg1 = 0;
							mHandler.sendMessage(msg);
							return;
						}
						tmkDownload.setRsaRID(requestRSA.getRsaRID());
						tmkDownload.setRsaModel(requestRSA.getRsaModel());
						tmkDownload.setRsaIndex(requestRSA.getRsaIndex());
						tmkDownload.setRsaExponent(requestRSA.getRsaExponent());
						tmkDownload.inputData.psam = device.psam;
						tmkDownload.setRandomKey(SettingModel.RANDKEY);
						try {
							String randomKeyCipher = RSAKey.publickeyEncrypt(requestRSA.getRsaModel(), requestRSA.getRsaExponent(), SettingModel.RANDKEY);
							tmkDownload.setRandomKeyCipher(randomKeyCipher);
							currentTrans = tmkDownload;
							
							// 用randomKey加密8字节的0作为校验值
							String checkValue = DesUtil.encrypt3DES("0000000000000000", SettingModel.RANDKEY);
							
							tmkDownload.setRandomKeyCheckValue(checkValue);
							
							//不用显示，直接去下秘钥
							selfStartTrans(tmkDownload);
							return ;
						} catch (Exception e) {
							e.printStackTrace();
							trans.rspData.rspCode = "其他错误";
							newShowView("下载主密钥", 0, "主密钥下载失败:" + trans.rspData.rspCode);
							msg.arg1 = 0;
						}
					} else {
						newShowView("下载RSA公钥", 0, "RSA秘钥下载失败" + trans.rspData.rspCode);
						msg.arg1 = 0;
						
					}
				} else if (trans.inputData.transType == Trans8583.MyTransType.TRANS_TMK_DOWNLOAD) {
					// 主密钥下载
					if ("00".equals(trans.rspData.rspCode)) {
						// Field 62 holds the new master key. When it loads, this moves on to
						// enable it and returns without posting a result yet.
						int updateTMKResult = TMKDownload_F62(trans.rspData.getText());
						if (updateTMKResult >= 0) {
							newShowView("启用主密钥", 0, "主密钥下载成功,正在启用主密钥");
							TMKEnable tmkEnable = new TMKEnable();
							if (!deviceKnown()) {
								trans.rspData.rspCode = "获取设备信息失败";
								newShowView("启用主密钥", 0, "主密钥启用失败" + trans.rspData.rspCode);
								msg.arg1 = 0;
								mHandler.sendMessage(msg);
								return;
							}
							tmkEnable.inputData.psam = device.psam;
							currentTrans = tmkEnable;
							
							selfStartTrans(tmkEnable);
							return ;
						} else {
							msg.arg1 = 0;
							// During the chain currentTrans is this trans, so the message 10 sent
							// below carries this text.
							currentTrans.rspData.rspCode = "请确认设备的初始秘钥是否匹配" + updateTMKResult;
						}
						
					} else {
						newShowView("下载主密钥", 0, "主密钥下载失败" + trans.rspData.rspCode);
						msg.arg1 = 0;
						
					}
				} else if (trans.inputData.transType == Trans8583.MyTransType.TRANS_TMK_ENABLE) {
					// 主密钥启用
					if ("00".equals(trans.rspData.rspCode)) {
						newShowView("主密钥启用", 0, "主密钥启用成功");
						msg.arg1 = 1;
					} else {
						newShowView("主密钥启用", 0, "主密钥启用失败" + trans.rspData.rspCode);
						msg.arg1 = 0;
					}
				}
			} else {
				// On a transport or packing failure the reason is stored as response text, and the
				// display title comes from the transaction type.
				msg.arg1 = 0;
				String title = "";
				if (transResult == TransBase.EnumTransResult.TRANS_RESULT_CONNECT_TIMEOUT || transResult == TransBase.EnumTransResult.TRANS_RESULT_RECV_TIMEOUT) {
					currentTrans.rspData.rspCode = "网络连接超时";
				} else if (transResult == TransBase.EnumTransResult.TRANS_RESULT_MAC_DES_ERROR) {
					currentTrans.rspData.rspCode = "报文信息错误";
				} else if (transResult == TransBase.EnumTransResult.TRANS_RESULT_MAX || transResult == TransBase.EnumTransResult.TRANS_RESULT_OTHER) {
					currentTrans.rspData.rspCode = "其他错误";
				} else if (transResult == TransBase.EnumTransResult.TRANS_RESULT_MERCH) {
					currentTrans.rspData.rspCode = "请先设置商户号或终端号";
				}
				title = TOOL.convertMyTransType(currentTrans.inputData.transType);
				newShowView(title, 0, title + "失败:" + currentTrans.rspData.rspCode);
			}
			mHandler.sendMessage(msg);
		}
	};
	
	private int TMKDownload_F62(String field62) {
		String mTmk = null;
		String mTmkCheck = null;
		short byteName;
		int tlvCount;
		int tlvTagCount = 0;
		int curPos = 0;
		int subStrLen;
		LogUtil.d("TMKDownload_F62", "length:" + field62.length());
		tlvCount = field62.length();
		while (curPos < tlvCount) {
			subStrLen = 4; // Tag 2 Byte 4Char
			tlvTagCount = curPos + subStrLen;
			String nameStr = field62.substring(curPos, tlvTagCount);
			curPos += subStrLen;
			byte[] tagName = TOOL.hexStr2HexByte(nameStr);
			// Worked example: tag text DF21 gives bytes -33 and 33, so -33*256+33 is -8415. That
			// equals (short)0xDF21, so the case matches.
			byteName = (short) (tagName[0] * 256 + tagName[1]);
			
			subStrLen = 2;// Len 1 Byte 2Char
			tlvTagCount = curPos + subStrLen;
			String lenCount = field62.substring(curPos, tlvTagCount);
			byte tagCount = (byte)Integer.parseInt(lenCount, 16);
			int tagCountInt = (int) tagCount;
			curPos += subStrLen;
			// A length byte with its high bit set, such as 81, is a marker, and the real length
			// comes from the next byte. Only one extra length byte is read.
			if ((byte) (tagCount & 0x80) == -128) {
				subStrLen = 2;// Len next 1 Byte 2Char
				tlvTagCount = curPos + subStrLen;
				lenCount = field62.substring(curPos, tlvTagCount);
				tagCountInt = Integer.parseInt(lenCount, 16);
				curPos += subStrLen;
			}
			// Worked example: DF21 10 followed by 32 hex chars gives a 16-byte value, so curPos
			// moves past 4+2+32 characters.
			subStrLen = tagCountInt * 2;// Value tagCount Byte Char Count
			tlvTagCount = curPos + subStrLen;
			String data = field62.substring(curPos, tlvTagCount);
			curPos += subStrLen;
			switch (byteName) {
			case (short) 0xDF21:
				mTmk = data;
				break;
			case (short) 0xDF22:
				mTmkCheck = data;
				break;
			default:
				break;
			}
		}

		LogUtil.i("updateMasterKey", "tmk check:" + mTmkCheck);
		// It returns -99 unless both the key (DF21) and its check value (DF22) were found.
		// Otherwise it returns the import result.
		return null == mTmk || null == mTmkCheck ? -99 : updateMasterKey(mTmk,
				mTmkCheck);
	}

	/**
	 * Imports the 16-byte master key into group 0 with its check value. A failure is posted as
	 * message 3, which calls onYJEMVError. On success the key group is selected again.
	 */
	private int updateMasterKey(String tmk, String chkVal) {
		ArqMisc arqMisc = new ArqMisc(context, mArqService);
		arqMisc.setDate(TOOL.getDate());

		int e;
		byte[] iV = new byte[8];

		iV[0] = 0;
		iV[1] = 0;
		iV[2] = 0;
		iV[3] = 0;
		iV[4] = 0;
		iV[5] = 0;
		iV[6] = 0;
		iV[7] = 0;

		ArqKeyRel arqKeyRel = new ArqKeyRel(context, mArqService);
		e = arqKeyRel.importMainKeyGroup(0, 0,
				TOOL.hexStr2HexByte(tmk), 16, iV, 0,
				TOOL.hexStr2HexByte(chkVal));
		if (e < 0) {
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = -1;
			msg.obj = "更新主密钥错误" + e;
			mHandler.sendMessage(msg);

		} else {
			// 启用主密钥组合工作密钥
			selectKeyGroup();
		}
		return e;
	}

	/**
	 * Message 4 reports status 3 before sending. The input is copied into the send data, and
	 * completion arrives at dataProcessListener.onTransComplete.
	 */
	private void selfStartTrans(Trans8583 trans8583) {
		mHandler.sendEmptyMessage(4);
		trans8583.sendData.dataCopy(trans8583.inputData);
		trans8583.startTrans(dataProcessListener);
	}
	
	void newShowView(String title, double cash, String content) {
		ArqLcd mArqLcd = new ArqLcd(context, mArqService);
		MposDialogContent contentDialog = new MposDialogContent();
		contentDialog.setTitle(0, title);
		
		if (content.contains("\n") || content.length() > 11) {
			if (content.equals("提示:请确认此卡是否纯磁条卡,如果为纯磁条卡请按确认键继续交易")) {
				contentDialog.setLine1(0, "提示:请确认此卡是否纯");
				contentDialog.setLine2(0, "磁条卡,如果为纯磁条卡");
				contentDialog.setLine3(0, "请按'确认'键继续交易");
				
			} else {
				contentDialog.setLine1(0, content);
			}
			
		} else {
			contentDialog.setLine2(0, content);
		}
		 
		mArqLcd.lcdShowDialog(contentDialog);
	}
	/**
	 * 保存商户号信息和交易流水号
	 * @param traceNo
	 * @param termNo
	 * @param merchNo
	 * @return 1成功
	 */
	public int saveMerchInfo(String traceNo, String termNo, String merchNo) {
		
		if (getConnectionState()) {
			SettingModel setting = SettingModel.getSettingModel();
			//先保存流水号
			if (traceNo != null) {
				setting.setTraceNo(traceNo);
			} else {
				return -1;
			}
			if (termNo != null || merchNo != null) {
				if ((termNo != null && merchNo == null) || (termNo == null && merchNo != null)) {
					return -1;
				}
			} else {
				return 1;
			}
			if (termNo != null && termNo.length() != 8) {
				return -1;
			}
			if (merchNo != null && merchNo.length() != 15) {
				return -1;
			}
			ArqMisc arqMisc = new ArqMisc(context, mArqService);
			String content = termNo + merchNo;
			
			
			int a = arqMisc.writeNvSram(0, content.length(), content.getBytes());
			
			if (a >= 0) {
				if (device != null) {
					device.setTermNo(termNo);
					device.setMerchNo(merchNo);
				}
				setting.setTermNo(termNo);
				setting.setAcceptorNo(merchNo);
				return 1;
			}
		
		}
		return -1;
	}

	/**
	 * 保存服务器信息
	 * @param ip
	 * @param port
	 * @return 1成功
	 */
	public int saveServerInfo(String ip, String port) {
		if (getConnectionState()) {
			if (ip != null && port != null) {
				ArqMisc arqMisc = new ArqMisc(context, mArqService);
				
				// Worked example: a 12-char IP and a 4-char port make 20 characters, and the
				// 2-char total prefix gives 22 characters. They are written at offset 23, right
				// after the merchant number, in the form initDevice parses.
				String content = TOOL.formatLength("" + ip.length(), 2) + ip 
						+ TOOL.formatLength("" + port.length(), 2) + port;
				
				content = TOOL.formatLength("" + content.length(), 2) + content;
				
				int a = arqMisc.writeNvSram(23, content.length(), content.getBytes());
				if (a >= 0) {
					SettingModel setting = SettingModel.getSettingModel();
					setting.setIp(ip);
					setting.setPort(port);
					if (device != null) {
						device.setIp(ip);
						device.setPort(port);
					}
					return 1;
				}
			}
		}
		return -1;
	}

	/**
	 * 签名上传
	 * @param signFile
	 * @param amount
	 * @param listener
	 */
	public void sigtureUpload(File signFile, double amount, MposListener.UploadListener listener) {
		final TransSignAction transSignAction = new TransSignAction();
		transSignAction.setSignFile(signFile);
		transSignAction.setAmount(amount);
		transSignAction.setTransferPayResponse(new AbstractTransaction.TransferPayResponse() {
			
			@Override
			public void transFailed(String httpCode, String error) {
				if (listener != null) {
					listener.onUploadFile(false, error);
				}
			}
			
			@Override
			public void transComplete() {
				if (listener != null) {
					if ("0000".equals(transSignAction.respondData.respCode)) {
						listener.onUploadFile(true, "交易成功");
					} else {
						listener.onUploadFile(false, transSignAction.respondData.respCode + ":" + transSignAction.respondData.respDesc);
					}
				}
			}
		});
		transSignAction.transStart();
	}
	
	/**
	 * 下载主密钥
	 * @param bitMapKey 密钥串
	 * @return
	 */
	public int updateMasterKey(String bitMapKey) {
		if (getConnectionState()) {
		try {
			String mTmk = DesUtil.encrypt3DES(bitMapKey, SettingModel.RANDKEY);
			String mTmkCheck = DesUtil.encrypt3DES("0000000000000000", bitMapKey).substring(0, 8);
			
			ArqMisc arqMisc = new ArqMisc(context, mArqService);
			arqMisc.setDate(TOOL.getDate());
			
			int e;
			byte[] iV = new byte[8];
			iV[0] = 0;
			iV[1] = 0;
			iV[2] = 0;
			iV[3] = 0;
			iV[4] = 0;
			iV[5] = 0;
			iV[6] = 0;
			iV[7] = 0;
			ArqKeyRel arqKeyRel = new ArqKeyRel(context, mArqService);
			e = arqKeyRel.importMainKeyGroup(0, 0, TOOL.hexStr2HexByte(mTmk), 16, iV, 8, TOOL.hexStr2HexByte(mTmkCheck));
			if (e < 0) {
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = -1;
				msg.obj = "更新主密钥失败" + e;
				mHandler.sendMessage(msg);
				return e;
			} else {
				// 启用主密钥组合工作密钥
				selectKeyGroup();
				return e;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		return -1;
	}
	
	
	/**
	 * Loads each non-empty key into group 0, using slot 1 for PIN, 2 for MAC and 3 for track, and
	 * stops at the first failure. The byte length is half the hex length, so 32 hex chars give 16
	 * bytes. It then selects the group, sets selectKeyNo and returns 1.
	 */
	private int upadateworksKey(String pinKey, String pinCheckValue,
			String macKey, String macCheckValue, String trackKey, String trackCheckValue) {
		byte[] iV = new byte[8];
		iV[0] = 0;
		iV[1] = 0;
		iV[2] = 0;
		iV[3] = 0;
		iV[4] = 0;
		iV[5] = 0;
		iV[6] = 0;
		iV[7] = 0;
		int e;
		ArqMisc arqMisc = new ArqMisc(context, mArqService);
		arqMisc.setDate(TOOL.getDate());
		
		ArqKeyRel arqKeyRel = new ArqKeyRel(context, mArqService);
		if (pinKey != null && pinKey.length() > 0) {
			//pin
			e = arqKeyRel.importWorkKeyGroup(0, 0, 1,
					TOOL.hexStr2HexByte(pinKey), pinKey.length()/2, iV, iV.length,
					TOOL.hexStr2HexByte(pinCheckValue));
			if (e < 0) {
				return e;
			}
			}
		if (macKey != null && macKey.length() > 0) {
			//mac
			e = arqKeyRel.importWorkKeyGroup(0, 0, 2,
					TOOL.hexStr2HexByte(macKey), macKey.length()/2, iV, iV.length,
					TOOL.hexStr2HexByte(macCheckValue));
			if (e < 0) {
				return e;
			}
			}
		if (trackKey != null && trackKey.length() > 0) {
			//track
			e = arqKeyRel.importWorkKeyGroup(0, 0, 3,
					TOOL.hexStr2HexByte(trackKey), trackKey.length()/2, iV, iV.length,
					TOOL.hexStr2HexByte(trackCheckValue));
			if (e < 0) {
				return e;
			}
			}
		
		e = arqKeyRel.setCurKeyGroup(0, 0);
		if (e < 0) {
			return e;
		}
		selectKeyNo = true;
		return 1;
	}

	
	/**
	 * Takes a host response from the app and parses it into trans. A sale sends field 55 to the
	 * reader. Any other type is treated as a balance inquiry, and the balance text is shown. The
	 * result reaches saleResultListener as message 15.
	 */
	public void sendSaleTransResult(Trans8583 trans, String respondData, MposListener.SaleTradeResultListener saleResultListener) {
		this.saleResultListener = saleResultListener;
		trans.startCheckData(respondData);
		// 交易结束广播Message
		Message msg = new Message();
		if (trans.inputData.transType == Trans8583.MyTransType.SALE) {
			// 消费结果
			if ("00".equals(trans.rspData.rspCode)) {
				sendYLPayResult(true, "交易成功", TOOL.hexStr2HexByte(trans.rspData.getText()));
				msg.arg1 = 1;
			} else {
				
				sendYLPayResult(true, "交易失败" + trans.rspData.rspCode, null);
				msg.arg1 = 0;
			}
		} else {
			// 查询余额
			if ("00".equals(trans.rspData.rspCode)) {
				sendYLPayResult(true, "交易成功.余额为：" + TOOL.getBalanceShowStr(trans.rspData.balance), null);
				msg.arg1 = 1;
			} else {
				sendYLPayResult(true, "交易失败" + trans.rspData.rspCode, null);
				msg.arg1 = 0;
			}
		}
		msg.what = 15;
		msg.obj = trans;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * The listener is stored first so that every error reaches it. Logon and the key transactions
	 * show a prompt and go straight to the host. Sale and balance first read a card through
	 * startPOS. A missing or non-numeric amount makes parseDouble throw.
	 */
	public synchronized void startTrans(HashMap<String, String> mapParams, Trans8583.MyTransType myTransType, MposListener.TradeListener tradeListener) {
		transListener =tradeListener;
		
		if (getConnectionState()) {
			if (myTransType == Trans8583.MyTransType.LOGON) {
				//开始交易
				newShowView("签到", 0, "开始签到");
				currentTrans = new Logon();
				selfStartTrans(currentTrans);
			} else if (myTransType == Trans8583.MyTransType.SALE) {
				currentTrans = new Sale();
				String amount = mapParams.get("amount");
				double cash = Double.parseDouble(amount);
				startPOS(cash, EmvParam.TransType.EMV_TRANS_CASH);
			} else if (myTransType == Trans8583.MyTransType.TRANS_RSA_KEY_DOWNLOAD) {
				newShowView("下载RSA公钥", 0, "开始下载RSA公钥");
				currentTrans = new RequestRSA();
				if (!deviceKnown()) {
					transListener.onTransError(-1, "获取设备信息失败");
					return;
				}
				currentTrans.inputData.psam = device.psam;
				selfStartTrans(currentTrans);
			} else if (myTransType == Trans8583.MyTransType.TRANS_TMK_DOWNLOAD) {
				newShowView("下载主密钥", 0, "开始下载主密钥");
				currentTrans = new TMKDownload();
				if (!deviceKnown()) {
					transListener.onTransError(-1, "获取设备信息失败");
					return;
				}
				currentTrans.inputData.psam = device.psam;
				selfStartTrans(currentTrans);
			} else if (myTransType == Trans8583.MyTransType.TRANS_TMK_ENABLE) {
				newShowView("下载主密钥", 0, "开始启用主密钥");
				currentTrans = new TMKEnable();
				if (!deviceKnown()) {
					transListener.onTransError(-1, "获取设备信息失败");
					return;
				}
				currentTrans.inputData.psam = device.psam;
				selfStartTrans(currentTrans);
			} else if (myTransType == Trans8583.MyTransType.BALANCE) {
				currentTrans = new Balance();
				startPOS(0.0, EmvParam.TransType.EMV_TRANS_INQUIRY);
			} 
			
		} else {
			transListener.onTransError(-997, "蓝牙未连接");
		}
	}
}
