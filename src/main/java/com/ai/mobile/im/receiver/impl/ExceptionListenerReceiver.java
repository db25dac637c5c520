/*
 * Handles the uncaught-exception broadcast: it reads the Serializable "exception" extra and logs
 * it at error level with its stack trace.
 */
package com.ai.mobile.im.receiver.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ai.mobile.im.receiver.IExceptionListenerReceiver;

/**
 * [异常处理监听]
 */
public class ExceptionListenerReceiver extends BroadcastReceiver implements IExceptionListenerReceiver {
	private final String logTag = ExceptionListenerReceiver.class.getSimpleName();

	public Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Every registered receiver gets all actions, so each action other than this one is
		// ignored.
		if (intent.getAction().equals("com.ai.mobile.im.UNCAUGHT_EXCEPTION")) {
			Log.d(logTag, "*******Receive Action*******:"+intent.getAction());
			 Exception ex = (Exception) intent.getSerializableExtra("exception");
			 onUncaughtException(ex);
		}
	}

	@Override
	public void onUncaughtException(Throwable ex) {
		Log.e(logTag, "异常信息:"+ex.getMessage(),ex);

	}

}
