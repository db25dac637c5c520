/*
 * Turns the platform connectivity broadcast and the library's connection-status broadcast into
 * onNetworkChanged and onConnectionStatus calls; by default both only log.
 */
package com.ai.mobile.im.receiver.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ai.mobile.im.receiver.IStatusListenerReceiver;

public class StatusListenerReceiver extends BroadcastReceiver implements IStatusListenerReceiver {
	private final String logTag = StatusListenerReceiver.class.getSimpleName();
	protected Context context;
	@Override
	public void onConnectionStatus(boolean status) {
		Log.d(logTag,"连接状态事件");
	}
	@Override
	public void onNetworkChanged(NetworkInfo info) {
		Log.d(logTag,"网络改变事件");
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept for subclass callbacks; the connectivity branch uses the parameter directly.
		this.context = context;
		if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {//网络改变
			Log.d(logTag, "*******Receive Action*******:"+intent.getAction());
			ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
			// getActiveNetworkInfo returns null when no network is active, so onNetworkChanged can
			// receive null.
			NetworkInfo info = conman.getActiveNetworkInfo();
			onNetworkChanged(info);
		}else if (intent.getAction().equals("com.ai.mobile.im.CONNECTION_STATUS")) {// 连接状态事件
			Log.d(logTag, "*******Receive Action*******:"+intent.getAction());
			// A missing KEY_CONN_STATUS extra is reported as false, the same as a disconnected
			// status.
			boolean status = intent.getBooleanExtra("KEY_CONN_STATUS", false);
			 onConnectionStatus(status);
		}
	}

}
