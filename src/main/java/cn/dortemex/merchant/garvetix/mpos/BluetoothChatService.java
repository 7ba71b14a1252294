package cn.dortemex.merchant.garvetix.mpos;

import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;

/**
 * 与刷卡器的蓝牙链路：连接状态经BloothConnectListener回报（16384：状态变化，3已连接，0断开），
 * 收到的数据缓存起来由read取走。
 */
public abstract class BluetoothChatService {

	public static final int MESSAGE_STATE_CHANGE = 16384;
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTED = 3;

	public interface BloothConnectListener {
		void onStateChange(int code, Object state);
	}

	protected final BloothConnectListener listener;
	protected volatile boolean connected;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	protected BluetoothChatService(BloothConnectListener listener) {
		this.listener = listener;
	}

	/** 开始连接；1表示已开始 */
	public abstract int connect(BluetoothDevice device, boolean secure);

	public abstract void write(byte[] data);

	public abstract void disconnect();

	public void close() {
		disconnect();
	}

	public boolean getConnectState() {
		return connected;
	}

	/** 取走已收到的数据，没有时返回空数组 */
	public synchronized byte[] read() {
		byte[] data = received.toByteArray();
		received.reset();
		return data;
	}

	protected synchronized void onReceived(byte[] data, int length) {
		received.write(data, 0, length);
	}

	protected void setConnected(boolean state) {
		connected = state;
		listener.onStateChange(MESSAGE_STATE_CHANGE, state ? STATE_CONNECTED : STATE_NONE);
	}
}
