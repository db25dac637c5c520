package com.ai.mobile.im.connect;

import com.ai.mobile.im.msg.AbstractMessage;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Connects, sends, reconnects and closes the push link, and reports failures.
 */
public interface IConnectProcesser {

	IoSession connect(NioSocketConnector connector, String host, int port);

	void connectException(Exception exception);

	void destroy(NioSocketConnector connector, IoSession session);

	void disconnect(IoSession session);

	boolean isConnected(NioSocketConnector connector, IoSession session);

	IoSession reconnect(NioSocketConnector connector, String address, int port);

	void send(IoSession session, AbstractMessage message);

	void sendException(Exception exception, AbstractMessage message);
}
