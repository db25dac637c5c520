// Stand-in for OkSocket's IConnectionManager (com.xuhao.didi.*): one TCP connection and its listeners.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

public interface IConnectionManager {
	void registerReceiver(SocketActionAdapter receiver);

	void unRegisterReceiver(SocketActionAdapter receiver);

	/** Connects in the background; the listeners hear success or failure. */
	void connect();

	/** Closes the connection once the writes sent before have gone out. */
	void disconnect();

	/** Writes in the background, in the order sent. */
	void send(ISendable sendable);
}
