package com.ai.ipu.mobile.common.sms.listener;

import android.telephony.SmsMessage;

public abstract class OnSmsReceiveListener {
	private SmsMessage smsMessage;

	public SmsMessage getSmsMessage() {
		return smsMessage;
	}

	public boolean isAbortBroadcast(String messageBody, String sender, long timestamp) {
		return false;
	}

	public void setSmsMessage(SmsMessage smsMessage) {
		this.smsMessage = smsMessage;
	}

	public abstract boolean onSmsReceive(String messageBody, String sender, long timestamp);
}
