/*
 * Routes the four message broadcasts (received, reply, send failed, send succeeded) to
 * IMessageListenerReceiver callbacks. The body comes from the Serializable "message" extra and,
 * for failures, the error from "exception". The default callbacks only log, so real handling comes
 * from subclasses overriding them.
 */
package com.ai.mobile.im.receiver.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ai.mobile.im.excep.SessionDisableException;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.msg.ReplyMessage;
import com.ai.mobile.im.receiver.IMessageListenerReceiver;

public class MessageListenerReceiver extends BroadcastReceiver implements IMessageListenerReceiver {
	private final String logTag = getClass().getSimpleName();

	public Context context;

	@Override
	public void onMessageReceived(AbstractMessage message) {
		Log.d(logTag, "接收信息事件");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored for subclasses; the default callbacks never read it.
		this.context = context;
		if (intent.getAction().equals("com.ai.mobile.im.MESSAGE_RECEIVED")) {//接收信息事件
			Log.d(logTag, "*******Receive Action*******:" + intent.getAction());
			// The extra must be an AbstractMessage subclass such as ReplyMessage or
			// RegisterMessage; any other Serializable throws ClassCastException here.
			AbstractMessage body = (AbstractMessage) intent.getSerializableExtra("message");
			this.onMessageReceived(body);
		} else if (intent.getAction().equals("com.ai.mobile.im.REPLY_RECEIVED")) {//响应信息事件
			Log.d(logTag, "*******Receive Action*******:" + intent.getAction());
			// Unlike the other branches, the reply action requires a ReplyMessage specifically.
			ReplyMessage replyBody = (ReplyMessage) intent.getSerializableExtra("message");
			this.onReplyReceived(replyBody);
		} else if (intent.getAction().equals("com.ai.mobile.im.SENT_FAILED")) {//发送失败事件
			Log.d(logTag, "*******Receive Action*******:" + intent.getAction());
			Exception ex = (Exception) intent.getSerializableExtra("exception");
			// The failed message travels under "message" and is passed as the second callback
			// argument.
			AbstractMessage sentBody = (AbstractMessage) intent.getSerializableExtra("message");
			this.onSentFailed(ex, sentBody);
		} else if (intent.getAction().equals("com.ai.mobile.im.SENT_SUCCESS")) {//发送成功事件
			Log.d(logTag, "*******Receive Action*******:" + intent.getAction());
			AbstractMessage body = (AbstractMessage) intent.getSerializableExtra("message");
			this.onSentSucceed(body);
		}
	}

	@Override
	public void onReplyReceived(ReplyMessage replyBody) {
		Log.d(logTag,"响应信息事件");
	}

	@Override
	public void onSentFailed(Exception exception, AbstractMessage replyBody) {
		Log.d(logTag,"发送失败事件");
		if ((exception instanceof SessionDisableException)) {

		}
	}

	@Override
	public void onSentSucceed(AbstractMessage body) {
		Log.d(logTag,"发送成功事件");
	}

}
