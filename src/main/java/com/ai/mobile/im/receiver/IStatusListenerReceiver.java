package com.ai.mobile.im.receiver;

import android.net.NetworkInfo;

public interface IStatusListenerReceiver {

	void onConnectionStatus(boolean status);

	void onNetworkChanged(NetworkInfo info);
}
