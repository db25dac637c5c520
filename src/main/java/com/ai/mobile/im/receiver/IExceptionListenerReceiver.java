package com.ai.mobile.im.receiver;

public interface IExceptionListenerReceiver {

	void onUncaughtException(Throwable ex);
}
