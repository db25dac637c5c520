/*
 * Forwards adapter state-change broadcasts to an optional OnOpenBluetoothListener, mapping each of
 * the four adapter states to one callback. The receiver unregisters itself once the adapter
 * reports STATE_OFF.
 */
package com.ai.ipu.mobile.common.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ai.ipu.mobile.common.bluetooth.listener.OnOpenBluetoothListener;

/**
 * 打开蓝牙后的广播接收
 * 
 * 
 */
public class OpenBluetoothReceiver  extends BroadcastReceiver {

	private OnOpenBluetoothListener openListener;
	private BluetoothAdapter adapter;
	
	public OpenBluetoothReceiver(OnOpenBluetoothListener openListener, BluetoothAdapter adapter){
		this.openListener=openListener;
		this.adapter=adapter;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// If the extra is missing, state becomes -1, which matches no case, so neither a callback
		// nor unregistration happens.
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
		if (openListener != null) {
			switch (state) {
			case BluetoothAdapter.STATE_OFF:
				openListener.OnClosed(adapter);
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				openListener.OnClose(adapter);
				break;
			case BluetoothAdapter.STATE_ON:
				openListener.OnOpened(adapter);
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				openListener.OnOpen(adapter);
				break;
			}
		}
		// Unregistering happens only on STATE_OFF, so after STATE_ON the receiver stays registered
		// and still reports a later shutdown.
		if( state == BluetoothAdapter.STATE_OFF ){
			context.unregisterReceiver(this);
		}
	}
}
