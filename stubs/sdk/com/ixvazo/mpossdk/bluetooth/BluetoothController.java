package com.ixvazo.mpossdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the mPOS SDK's Bluetooth link to the simulated reader (com.ixvazo.mpossdk.command.Command):
 * a connect succeeds when the phone's Bluetooth is on and the address is valid.
 */
public class BluetoothController {

	private static final BluetoothController INSTANCE = new BluetoothController();
	private volatile boolean connected;

	public static BluetoothController getInstance() {
		return INSTANCE;
	}

	public void connect(Context context, String address, ConnectListener listener) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		connected = adapter != null && adapter.isEnabled() && BluetoothAdapter.checkBluetoothAddress(address);
		listener.connectStatus(connected);
	}

	public void discovery(Context context, int seconds, SearchListener listener) {
		BluetoothAdapter.getDefaultAdapter().startDiscovery();
	}

	public void stopDiscovery() {
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
	}

	public void stop() {
		connected = false;
	}

	public void setLostListener(ConnectLostListener listener) {
	}

	public boolean isConnected() {
		return connected;
	}

	public Set<BluetoothDevice> getBondedDevices() {
		return BluetoothAdapter.getDefaultAdapter().getBondedDevices();
	}
}
