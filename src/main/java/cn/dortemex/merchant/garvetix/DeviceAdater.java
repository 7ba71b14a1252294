package cn.dortemex.merchant.garvetix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvazo.mpossdk.bluetooth.MposDevice;

import java.util.List;

/**
 * 刷卡器列表：名称和地址；setDatas的search为true时搜索蓝牙设备，找到的加入列表，直到release
 */
public class DeviceAdater extends BaseAdapter {

	private final Context context;
	private List<MposDevice> datas;
	private BroadcastReceiver receiver;

	public DeviceAdater(Context context, List<MposDevice> datas) {
		this.context = context;
		this.datas = datas;
	}

	public void setDatas(List<MposDevice> datas, boolean search) {
		this.datas = datas;
		if (search) {
			search();
		}
	}

	private void search() {
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					addFound((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
				}
			};
			context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.isEnabled() && !adapter.isDiscovering()) {
			adapter.startDiscovery();
		}
	}

	/** 不再接收搜索结果，在界面销毁时调用 */
	public void release() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/** 找到的设备加入列表，已列出的地址不再重复 */
	public void addFound(BluetoothDevice device) {
		for (MposDevice known : datas) {
			if (known.getAddress().equals(device.getAddress())) {
				return;
			}
		}
		datas.add(new MposDevice().setName(device.getName()).setAddress(device.getAddress()));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public MposDevice getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView != null ? (TextView) convertView : new TextView(context);
		MposDevice device = datas.get(position);
		view.setPadding(24, 24, 24, 24);
		view.setText(device.getName() + "\n" + device.getAddress());
		return view;
	}
}
