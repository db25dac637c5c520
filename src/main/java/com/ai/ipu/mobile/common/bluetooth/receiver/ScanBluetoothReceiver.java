/*
 * Feeds discovery broadcasts to an OnSearchDeviceListener. Each found device goes to onFound, and
 * a true result cancels discovery through the owning BluetoothTool. When discovery finishes,
 * whether it runs out or is cancelled, onFinished runs and the receiver unregisters itself.
 */
package com.ai.ipu.mobile.common.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ai.ipu.mobile.common.bluetooth.listener.OnSearchDeviceListener;
import com.ai.ipu.mobile.common.bluetooth.util.BluetoothTool;

/**
 * 用于搜索广播的接收器
 * 
 * 
 */
public class ScanBluetoothReceiver extends BroadcastReceiver {
	private OnSearchDeviceListener searchListener;
	private BluetoothTool bluetoothTool;

	public ScanBluetoothReceiver(BluetoothTool bluetoothTool,OnSearchDeviceListener searchListener) {
		this.searchListener = searchListener;
		this.bluetoothTool=bluetoothTool;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
			// 找到设备
			BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Cancelling does not unregister the receiver here; that waits for the
			// ACTION_DISCOVERY_FINISHED broadcast handled in the next branch.
			if(searchListener.onFound(device)){
				bluetoothTool.cancelDiscovery();
			}
		} else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
			// 搜索结束
			searchListener.onFinished();
			context.unregisterReceiver(this);
		}
	}
}
