package com.ai.mobile.im.receiver;

import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.msg.ReplyMessage;

public interface IMessageListenerReceiver {

	void onMessageReceived(AbstractMessage message);

	void onReplyReceived(ReplyMessage replyBody);

	void onSentFailed(Exception exception, AbstractMessage replyBody);

	void onSentSucceed(AbstractMessage body);
}
