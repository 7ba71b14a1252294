/*
 * Callback contracts for a Bluetooth card-reader flow: separate nested interfaces report
 * connection, device search, trade progress, file upload and sale results. The only methods of
 * MposListener itself are onDeviceDisConnected and onYJEMVError, so a class implementing
 * MposListener gets none of the nested callbacks unless it implements those interfaces too.
 */
package cn.dortemex.merchant.garvetix.mpos;

import android.bluetooth.BluetoothDevice;

import cn.dortemex.merchant.garvetix.bean.TransResult;
import cn.dortemex.merchant.garvetix.trans.Trans8583;

public interface MposListener {

    /**
     * 连接设备
     */
    public static interface ConnectListerner {
        // 蓝牙未开启
        void onBloothNotOpen();

        // 开始连接设备
        void onStartConnect();

        // 连接失败
        void onDeviceConnectedFail();

        // 连接成功
        void onDeviceConnected();

    }

    /**
     * 搜索设备
     */
    public static interface SearchListerner {
        // 蓝牙未开启
        void onBloothNotOpen();

        // 开始搜索
        void onStartSearch();

        // 发现设备
        void onFindDevice(BluetoothDevice device);

        // 结束查找
        void onFinishFindDevice();
    }

    /**
     * Carries a trade from status changes and the card number through to a TransResult and a
     * completion flag with a Trans8583 response, plus an error path that passes a status code and
     * a message.
     */
    public static interface TradeListener {
        void onFlotCardCancer();

        // 交易状态改变
        void onTransStatusChange(int status);

        // 返回卡号
        void onBackCardNo(String cardNo);

        // 返回交易结果
        void onBackTransResult(boolean result, TransResult bean);

        // 交易完成
        void onComplateTrans(boolean result, Trans8583 validResp);

        // 交易发生错误
        void onTransError(int status, String msg);
    }

    /**
     * 上传文件
     */
    public static interface UploadListener {
        /**
         * 上传文件
         * @param bResult 上传结果 true成功 
         * @param strError 上传失败的错误提示语
         */
        void onUploadFile(boolean bResult, String strError);
    }

    /**
     * Declares the same signature as TradeListener.onBackTransResult, so one class implementing
     * both interfaces satisfies both with a single method.
     */
    public static interface SaleTradeResultListener {
        void onBackTransResult(boolean result, TransResult bean);
    }

    void onDeviceDisConnected();

    /**
     * 交易发生错误
     * 
     * @param errorCode
     *            错误码
     * @param msg
     *            错误信息
     */
    void onYJEMVError(int errorCode, String msg);

}
