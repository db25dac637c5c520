// Stand-in for OkSocket's SocketActionAdapter (com.xuhao.didi.*): a connection's listener, every callback empty.
// IConnectionManager calls them on the main thread.
package com.xuhao.didi.socket.client.sdk.client.action;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;

public abstract class SocketActionAdapter {
	public void onSocketIOThreadStart(String action) {
	}

	public void onSocketIOThreadShutdown(String action, Exception e) {
	}

	public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
	}

	public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
	}

	/** e is null when this side asked for the disconnection. */
	public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
	}

	public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
	}

	public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
	}

	public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
	}
}
