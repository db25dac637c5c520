// Stand-in for OkSocket's entry point (com.xuhao.didi.*): open(info) gives a manager for one TCP connection
// over java.net.Socket (SocketConnection).
package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

public class OkSocket {
	private OkSocket() {
	}

	/** A new, unconnected manager for the host and port of info. */
	public static IConnectionManager open(ConnectionInfo info) {
		return new SocketConnection(info);
	}
}
