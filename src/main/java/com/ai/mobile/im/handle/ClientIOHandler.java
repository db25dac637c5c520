/*
 * Turns MINA session events on the push connection into Android broadcasts sent through the
 * ConnectorManager's Context. Received messages are cast to AbstractMessage and tagged by type,
 * completed writes become SENT_SUCCESS, and errors are forwarded as UNCAUGHT_EXCEPTION. A closed
 * session is announced only when it is the manager's current session, and an idle session is
 * closed at once.
 */
package com.ai.mobile.im.handle;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ai.mobile.im.connect.ConnectorManager;
import com.ai.mobile.im.msg.AbstractMessage;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class ClientIOHandler extends IoHandlerAdapter {
	private final String TAG = ClientIOHandler.class.getSimpleName();
	private Context context;
	private ConnectorManager connectorManager;

	public ClientIOHandler(ConnectorManager connectorManager) {
		this.connectorManager = connectorManager;
		// The context is read once here, so the manager must already hold it when the handler is
		// built.
		this.context = connectorManager.getContext();
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		Log.d(TAG, "客户端与服务端连接异常:" + session.getLocalAddress());
		Intent intent = new Intent();
		intent.setAction("com.ai.mobile.im.UNCAUGHT_EXCEPTION");
		intent.putExtra("exception", cause);
		context.sendBroadcast(intent);
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		Log.d(TAG, "客户端接收服务端信息:" + message);
		// Relies on the codec delivering AbstractMessage objects; any other object raises
		// ClassCastException, which MINA passes to exceptionCaught.
		AbstractMessage msg = (AbstractMessage) message;
		String type = msg.getType();
		Intent intent = new Intent();
		if ("text".equals(type)) {
			intent.setAction("com.ai.mobile.im.MESSAGE_RECEIVED");
		} else if ("reply".equals(type)) {
			intent.setAction("com.ai.mobile.im.REPLY_RECEIVED");
		}
		intent.putExtra("message", msg);
		context.sendBroadcast(intent);
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		AbstractMessage msg = (AbstractMessage) message;
		Log.d(TAG, "客户端向服务端发送信息:" + msg);
		Intent intent = new Intent();
		intent.setAction("com.ai.mobile.im.SENT_SUCCESS");
		intent.putExtra("message", msg);
		context.sendBroadcast(intent);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		Log.d(TAG, "客户端与服务端连接断开:" + session.getLocalAddress());
		// Comparing ids means an older session closing, such as one replaced by a reconnect, does
		// not announce CONNECTION_CLOSED for the live connection.
		if (connectorManager.getIoSession().getId() == session.getId()) {
			Intent intent = new Intent();
			intent.setAction("com.ai.mobile.im.CONNECTION_CLOSED");
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		Log.d(TAG, "客户端与服务端连接成功:" + session.getLocalAddress());
		Intent intent = new Intent();
		// Sent when MINA creates the session, before it is opened; sessionOpened below adds
		// nothing.
		intent.setAction("com.ai.mobile.im.CONNECTION_SUCCESS");
		context.sendBroadcast(intent);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		Log.d(TAG, "客户端与服务端连接空闲(状态" + status.toString() + "):" + session.getLocalAddress());
		if (session != null) {
			Log.d(TAG, "状态空闲,关闭连接");
			// close(true) drops pending writes and closes immediately, so reaching any configured
			// idle time ends the connection.
			session.close(true);
		}
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
	}

}
