package com.garvetix.zhanggui.trans;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.ixvazo.mpossdk.MposSwipe;
import com.ixvazo.mpossdk.bluetooth.ConnectListener;
import com.ixvazo.mpossdk.bluetooth.MposDevice;
import com.ixvazo.mpossdk.bluetooth.SearchListener;
import com.ixvazo.mpossdk.exception.SDKException;
import com.ixvazo.mpossdk.model.DeviceInfo;
import com.ixvazo.mpossdk.model.InputPinResponse;
import com.ixvazo.mpossdk.model.SwipeCardResponse;
import com.ixvazo.mpossdk.model.TwiceAuthorResponse;

import java.util.Set;

/**
 * 交易及其它调用前的操作MPOS，获取参数结果监听
 */
public interface TransPListener {
	/**
	 * 当前工作密钥类型
	 */
	public enum WorkingKeyType{
		/**
		 * 加密PIN
		 */
		pin,
		/**
		 * 计算MAC
		 */
		mac,
		/**
		 * 磁道加密
		 */
		track};
		
	/**
	 * 连接设备
	 * @param lis
	 * @return void
	 */
	public abstract void onDevConnect( ConnectListener lis);
	
	/**
	 * 获取Mac
	 * @param Macdat MAC 数据
	 * @param offset
	 * @param len
	 * @return byte[]
	 * @throws SDKException 
	 */
	byte[] onCalcMac(byte[] Macdat, int offset, int len) throws SDKException;
    
	/**
	 * 终端NO
	 * @param serialNumber
	 * @return boolean
	 */
	boolean setSerialNumber(String serialNumber) throws SDKException;
	boolean setMerchantNo(String merchantNo) throws SDKException;
	/**
	 * 获取商户NO
	 * @return String
	 */
	String getMerchantNo() throws SDKException;
	/**
	 * 断开连接
	 * @return void
	 */
	void disconnect();
	boolean setBatchNumber(String batchNumber) throws SDKException;
	void searchDevices(Context context, SearchListener searchDevListener);
	String updateBatchNumber() throws SDKException;
	String getBatchNumber() throws SDKException;
	
	/**
	 * 更新主密钥
	 * @param key
	 * @param kcv
	 * @return boolean
	 * @throws SDKException 
	 */
	boolean loadTMK(String key,String kcv) throws SDKException;
	
	/**
	 * 更新密钥
	 * @param mwt
	 * @param wKey
	 * @param kcv
	 * @return boolean
	 * @throws SDKException 
	 */
	boolean onUpdateWKey(MposSwipe.WorkType mwt, byte[] wKey, byte[] kcv) throws SDKException;
	
	/**
	 * 更新公钥
	 * @param source
	 * @param des
	 * @return boolean
	 * @throws SDKException 
	 */
	boolean loadPublicKey(String source,String des) throws SDKException;
	
	/**
	 * 获取终端信息
	 * @return DeviceInfo
	 */
	DeviceInfo onGetDeviceInfo() throws SDKException;
	
	/**
	 * 刷卡获做交易 
	 * @param time
	 * @param transType
	 * @return SwipeCardResponse
	 */
	public abstract SwipeCardResponse onSwipeCard(String time, String transType)  throws SDKException;
	
	/**
	 * 密码输入
	 * @param amount
	 * @param serialNo
	 * @return InputPinResponse
	 */
	public abstract InputPinResponse onPinInput(String amount, String serialNo)  throws SDKException;
	
	/**
	 * 二次认证
	 * @param recordKey
	 * @param recordVal
	 * @return TwiceAuthorResponse
	 */
	public abstract TwiceAuthorResponse onTwiceAuthorization(String recordKey, String recordVal)  throws SDKException;
	
	/**
	 * 复位设备
	 * @return void
	 */
	public abstract void onResetMpos()  throws SDKException;
	/**
	 * 已配对的蓝牙设备
	 * @return Set<BluetoothDevice>
	 */
	public abstract Set<BluetoothDevice> getBondedDevices();
  
	/**
	 * 获取序列号
	 * @return String
	 */
	public abstract String getSerialNumber()  throws SDKException;
	
	
	/**
	 * 初始化MPOS数据
	 * @return boolean
	 */
	public abstract  boolean initMposData()  throws SDKException;
	

	/**
	 * 初始化设备
	 * @param qpo
	 * @return void
	 */
	public abstract void initM1Device(MposDevice qpo);
	
	/**
	 * 处理Ecash交易
	 * @param ecashTransType
	 * @param amount
	 * @return SwipeCardResponse
	 */
	public abstract SwipeCardResponse doQpbocProgress(MposSwipe.EcashTransType ecashTransType, String amount)  throws SDKException;
	
	/**
	 * 更新参数
	 * @param type
	 * @param value
	 * @return boolean
	 */
	public abstract boolean updataParams(PayService.params_type type,String value)  throws SDKException;

	public abstract boolean saveRecord(String any, String any2, short opt)  throws SDKException;
	public abstract String getRecord(String any)  throws SDKException;
	
	public abstract boolean clearParams (PayService.params_type type)  throws SDKException;

	public abstract boolean isConnected();
	
	public abstract String[] getEncryptedKEK() throws SDKException;
}
