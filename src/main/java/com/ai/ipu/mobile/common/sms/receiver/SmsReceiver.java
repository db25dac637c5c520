package com.ai.ipu.mobile.common.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.ai.ipu.mobile.common.sms.listener.OnSmsReceiveListener;

public class SmsReceiver extends BroadcastReceiver {
	private OnSmsReceiveListener listener;

	public SmsReceiver(OnSmsReceiveListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		for (Object pdu : pdus) {
			SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
			String messageBody = smsMessage.getMessageBody();
			String sender = smsMessage.getOriginatingAddress();
			long timestamp = smsMessage.getTimestampMillis();
			listener.setSmsMessage(smsMessage);
			if (listener.isAbortBroadcast(messageBody, sender, timestamp)) {
				abortBroadcast();
			}
			if (listener.onSmsReceive(messageBody, sender, timestamp)) {
				context.unregisterReceiver(this);
			}
		}
	}
}
