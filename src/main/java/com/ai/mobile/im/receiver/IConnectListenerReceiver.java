package com.ai.mobile.im.receiver;

public interface IConnectListenerReceiver {

	void onConnectionClosed();

	void onConnectionDestroy();

	void onConnectionFailed(Exception exception);

	void onConnectionSucceed();
}
