/*
 * Turns the four connection broadcasts into one callback each and logs each one. onReceive stores
 * the delivered Context before dispatching, because two callbacks pass it to PushManager. A closed
 * connection calls reRegister and a failed one calls destory, while success and destroy only log.
 */
package com.ai.mobile.im.receiver.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ai.mobile.im.PushManager;
import com.ai.mobile.im.receiver.IConnectListenerReceiver;

public class ConnectListenerReceiver extends BroadcastReceiver implements IConnectListenerReceiver {
	private final String logTag = getClass().getSimpleName();
	protected Context context ;

	public void onConnectionClosed() {
		Log.d(logTag, "链接关闭");
		PushManager.reRegister(context);
	}

	public void onConnectionDestroy() {
		Log.d(logTag, "链接销毁");
	}

	public void onConnectionFailed(Exception exception) {
		Log.d(logTag, "链接创建失败");
		PushManager.destory(context);
	}

	public void onConnectionSucceed() {
		Log.d(logTag, "链接创建成功");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Must run before dispatch, since onConnectionClosed and onConnectionFailed read this
		// field.
		this.context = context;
		if (intent.getAction()
				.equals("com.ai.mobile.im.CONNECTION_SUCCESS")) {
			Log.d(logTag, "*******Receive Action*******:"+intent.getAction());
			this.onConnectionSucceed();
		} else if (intent.getAction().equals(
				"com.ai.mobile.im.CONNECTION_FAILED")) {
			Log.d(logTag, "*******Receive Action*******:"+intent.getAction());
			// getSerializableExtra returns null when the extra is absent, so onConnectionFailed
			// may receive null.
			Exception exception = (Exception) intent
					.getSerializableExtra("exception");
			this.onConnectionFailed(exception);
		} else if (intent.getAction().equals(
				"com.ai.mobile.im.CONNECTION_CLOSED")) {
			Log.d(logTag, "*******Receive Action*******:"+intent.getAction());
			this.onConnectionClosed();
		} else if (intent.getAction().equals(
				"com.ai.mobile.im.CONNECTION_DESTROY")) {
			Log.d(logTag, "*******Receive Action*******:"+intent.getAction());
			// Any other action, such as the message actions this receiver also gets, falls through
			// and is ignored.
			this.onConnectionDestroy();
		}
	}

}
