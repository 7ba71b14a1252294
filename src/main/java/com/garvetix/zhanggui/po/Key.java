package com.garvetix.zhanggui.po;

/**
 * key类，存放一些常量字符串
 * <ul>
 * <li>常用的key值</li>
 * <li>页面跳转key值</li>
 * <li>请求码和响应码</li>
 * <li>常用对象key值</li>
 * </ul>
 *
 */
public class Key {

    /**
     * 签到操作
     */
    public static final int OPERATION_SIGNIN = 0;
    /**
     * 消费操作
     */
    public static final int OPERATION_CONSUME = 1;
    /**
     * 消费撤销操作
     */
    public static final int OPERATION_CONSUMER_REVOCATION = 2;
    /**
     * 结算操作
     */
    public static final int OPERATION_SETTLEMENT = 3;
    /**
     * 查询操作
     */
    public static final int OPERATION_QUERY = 4;
    /**
     * 设备管理操作
     */
    public static final int OPERATION_DEVICE_MANAGER = 5;
    /**
     * 钱包消费
     */
    public static final int OPERATION_PURSE_CONSUME = 6;
    /**
     * 电子钱包
     */
    public static final int OPERATION_PURSE_BALANCE = 7;
    /**
     * 签退操作
     */
    public static final int OPERATION_SIGOUT = 8;
    /**
     * 交易明细操作
     */
    public static final int OPERATION_TRANSACTION_DETAIL = 9;
    /**
     * 结算明细操作
     */
    public static final int OPERATION_SETTLE_DETAIL = 10;
    /**
     * 新增下载参数界面
     */
    public static final int OPERATION_DOWN_PARAMS = 11;
    /**
     * 获取设备返回名称key
     */
    public static final String DEV_NAME = "deviceName";
    /**
     * 获取设备返回地址key
     */
    public static final String DEV_ADDRESS = "deviceAddress";
    /**
     * 下载参数文件夹
     */
    public static final String CONFIG_PARAMS_DOWN = "downParams";
}
