package cn.dortemex.merchant.garvetix.trans;

import cn.dortemex.merchant.garvetix.mpos.TOOL;
import cn.dortemex.merchant.garvetix.mpos.YLFlogCardImpl;
import cn.dortemex.merchant.garvetix.net.PalmNet;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 一笔8583交易：按交易类型确定消息类型、位图、处理码和60.1；组包由Protocol8583完成，
 * MAC由刷卡器计算，经TCP发往SettingModel中的主机地址。
 */
public class Trans8583 {

	public enum MyTransType {
		LOGON, SALE, BALANCE, TRANS_RSA_KEY_DOWNLOAD, TRANS_TMK_DOWNLOAD, TRANS_TMK_ENABLE, SALE_REV, SALE_VOID, SALE_VOID_REV
	}

	public interface DataProcessCallback {
		String calMac8583(byte[] data);

		void onTransComplete(TransBase.EnumTransResult result, Trans8583 trans);
	}

	/** 连接和接收超时，秒 */
	private static final int TIMEOUT = 30;

	public TransInput inputData = new TransInput();
	public TransSend sendData = new TransSend();
	public TransRecv rspData = new TransRecv();
	public String msgId;
	public byte[] bitmap = new byte[8];
	public int procCoce;
	public int msgType;
	public int transResult = -1;
	private DataProcessCallback callback;
	private String sendDataStr;

	public Trans8583(MyTransType type) {
		inputData.transType = type;
		sendData.transType = type;
		int[] fields;
		switch (type) {
		case LOGON:
			msgId = "0800";
			fields = new int[] { 11, 41, 42, 60, 63 };
			break;
		case TRANS_RSA_KEY_DOWNLOAD:
		case TRANS_TMK_ENABLE:
			msgId = "0800";
			fields = new int[] { 11, 21, 41, 42, 60 };
			break;
		case TRANS_TMK_DOWNLOAD:
			msgId = "0800";
			fields = new int[] { 11, 21, 41, 42, 60, 62 };
			break;
		case BALANCE:
			msgId = "0200";
			procCoce = 0x31;
			msgType = 0x01;
			fields = new int[] { 2, 3, 11, 14, 22, 23, 25, 26, 35, 36, 41, 42, 49, 52, 53, 55, 60, 64 };
			break;
		case SALE:
		case SALE_REV:
			msgId = type == MyTransType.SALE ? "0200" : "0400";
			msgType = 0x22;
			fields = type == MyTransType.SALE ? new int[] { 2, 3, 4, 11, 14, 22, 23, 25, 26, 35, 36, 41, 42, 49, 52, 53, 55, 60, 64 }
					: new int[] { 2, 3, 4, 11, 14, 22, 23, 25, 38, 39, 41, 42, 49, 55, 60, 64 };
			break;
		default:
			msgId = type == MyTransType.SALE_VOID ? "0200" : "0400";
			procCoce = 0x20;
			msgType = 0x23;
			fields = type == MyTransType.SALE_VOID ? new int[] { 2, 3, 4, 11, 14, 22, 23, 25, 26, 35, 36, 37, 38, 41, 42, 49, 52, 53, 60, 61, 64 }
					: new int[] { 2, 3, 4, 11, 14, 22, 23, 25, 37, 38, 39, 41, 42, 49, 60, 61, 64 };
			break;
		}
		for (int field : fields) {
			bitmap[(field - 1) / 8] |= 0x80 >>> ((field - 1) % 8);
		}
	}

	public int getProcCoce() {
		return procCoce;
	}

	/** 服务点条件码：正常交易00 */
	public int getConditionCode() {
		return 0;
	}

	public String calMac8583(byte[] data) {
		return callback.calMac8583(data);
	}

	public String getSendDataStr() {
		return sendDataStr;
	}

	public TransSend getSendData() {
		return sendData;
	}

	/**
	 * 刷卡结果填入输入数据：金额为12位分，IC卡有效期取YYMM，无卡序号时不送23域，
	 * 有密码时送密码密文。
	 */
	public void finishFillData(int cardType, String cardNo, String pin, String csn, String expDate, String track2,
			String track3, String iccData, String amount, String psam) {
		boolean icc = cardType == YLFlogCardImpl.YLFlotCardListener.ICC_READ_TYPE;
		inputData.pan = cardNo;
		inputData.pin = pin;
		inputData.pinFlag = pin != null && !pin.matches("0*");
		inputData.entryMode = (icc ? "05" : "02") + (inputData.pinFlag ? "10" : "20");
		inputData.expDate = expDate == null || expDate.length() < 4 ? null : expDate.substring(0, 4);
		inputData.IccData = iccData;
		inputData.amount = TOOL.formatAmount(amount);
		inputData.psam = psam;
		if (csn == null) {
			bitmap[2] &= ~0x02;
		} else {
			inputData.panSer = TOOL.format(csn, 4);
		}
		sendData.track2 = track2 == null ? "" : track2.replace('=', 'D');
		sendData.track3 = track3 == null ? "" : track3;
	}

	/** 只组包：0成功，-1 MAC计算失败，-2 终端号或商户号未设置 */
	public int startCombinData(DataProcessCallback callback) {
		this.callback = callback;
		sendDataStr = new Protocol8583().transPack(this);
		if (sendDataStr == null) {
			return -1;
		}
		return "-1".equals(sendDataStr) ? -2 : 0;
	}

	/** 组包后经TCP发往主机，收齐应答（两字节长度）后解包，再回调结果 */
	public void startTrans(final DataProcessCallback callback) {
		int packed = startCombinData(callback);
		if (packed < 0) {
			callback.onTransComplete(packed == -1 ? TransBase.EnumTransResult.TRANS_RESULT_MAC_DES_ERROR
					: TransBase.EnumTransResult.TRANS_RESULT_MERCH, this);
			return;
		}
		SettingModel setting = SettingModel.getSettingModel();
		final PalmNet net = new PalmNet();
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		final AtomicBoolean done = new AtomicBoolean();
		net.setDestAddr(setting.getIp(), Integer.parseInt(setting.getPort()));
		net.setOnConnectResultListener(new PalmNet.OnConnectResultListener() {
			@Override
			public void onConnectResult(int errcode) {
				if (errcode == 1) {
					net.send(TOOL.hexStr2HexByte(sendDataStr));
				} else {
					finish(net, done, TransBase.EnumTransResult.TRANS_RESULT_CONNECT_TIMEOUT);
				}
			}
		});
		net.setOnSendResultListener(new PalmNet.OnSendResultListener() {
			@Override
			public void onSendResult(int errcode) {
				if (errcode == 1) {
					net.startRecv(TIMEOUT);
				} else {
					finish(net, done, TransBase.EnumTransResult.TRANS_RESULT_OTHER);
				}
			}
		});
		net.setOnRecvDataListener(new PalmNet.OnRecvDataListener() {
			@Override
			public void onRecvData(int errcode, byte[] data, int length) {
				if (errcode != 1) {
					finish(net, done, errcode == -2 ? TransBase.EnumTransResult.TRANS_RESULT_RECV_TIMEOUT
							: TransBase.EnumTransResult.TRANS_RESULT_OTHER);
					return;
				}
				received.write(data, 0, length);
				byte[] all = received.toByteArray();
				if (all.length >= 2 && all.length >= 2 + ((all[0] & 0xff) << 8 | (all[1] & 0xff))) {
					startCheckData(TOOL.hexByte2HexStr(all));
					finish(net, done, TransBase.EnumTransResult.TRANS_RESULT_SUCCESS);
				}
			}
		});
		net.connect(TIMEOUT);
	}

	private void finish(PalmNet net, AtomicBoolean done, TransBase.EnumTransResult result) {
		if (done.compareAndSet(false, true)) {
			net.disconnect();
			callback.onTransComplete(result, this);
		}
	}

	/** 解析主机应答（十六进制） */
	public void startCheckData(String respondData) {
		new Protocol8583().transParse(this, respondData);
	}
}
