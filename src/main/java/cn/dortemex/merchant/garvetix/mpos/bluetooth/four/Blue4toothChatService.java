package cn.dortemex.merchant.garvetix.mpos.bluetooth.four;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import cn.dortemex.merchant.garvetix.mpos.BluetoothChatService;

import java.util.UUID;

/**
 * 低功耗蓝牙链路：刷卡器的串口透传服务，写特征发送，通知特征接收
 */
public class Blue4toothChatService extends BluetoothChatService {

	private static final UUID SERVICE = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
	private static final UUID WRITE = UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");
	private static final UUID NOTIFY = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
	private final Context context;
	private BluetoothGatt gatt;

	public Blue4toothChatService(Context context, BloothConnectListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	public int connect(BluetoothDevice device, boolean secure) {
		gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					g.discoverServices();
				} else if (connected) {
					setConnected(false);
				} else {
					listener.onStateChange(MESSAGE_STATE_CHANGE, STATE_NONE);
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				BluetoothGattService service = g.getService(SERVICE);
				if (service != null) {
					BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
					g.setCharacteristicNotification(notify, true);
					BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD);
					if (descriptor != null) {
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						g.writeDescriptor(descriptor);
					}
					setConnected(true);
				} else {
					g.disconnect();
				}
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
				byte[] value = characteristic.getValue();
				onReceived(value, value.length);
			}
		});
		return gatt == null ? 0 : 1;
	}

	@Override
	public void write(byte[] data) {
		BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE);
		if (service != null) {
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(WRITE);
			characteristic.setValue(data);
			gatt.writeCharacteristic(characteristic);
		}
	}

	@Override
	public void disconnect() {
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
		if (connected) {
			setConnected(false);
		}
	}
}
