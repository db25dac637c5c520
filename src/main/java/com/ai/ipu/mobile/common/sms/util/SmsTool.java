package com.ai.ipu.mobile.common.sms.util;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.ai.ipu.mobile.common.sms.listener.OnSmsReceiveListener;
import com.ai.ipu.mobile.common.sms.receiver.SmsReceiver;

/**
 * 短信工具：注册短信接收监听，监听器处理完一条短信后接收器自行注销
 */
public class SmsTool {
	public static void setSmsListener(Context context, OnSmsReceiveListener listener) {
		SmsReceiver receiver = new SmsReceiver(listener);
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		// 短信由系统电话进程发出，Android 13起动态注册须声明可接收外部广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
}
