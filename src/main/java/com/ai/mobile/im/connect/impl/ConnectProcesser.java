/*
 * Drives a MINA TCP connection for the push client and reports what happens to it through Android
 * broadcasts sent with the Context given at construction. connect and reconnect block the calling
 * thread until MINA's connect future completes. reconnect keeps retrying with growing pauses until
 * it gets a connected session, then calls PushManager.reRegister. send waits up to ten seconds per
 * write and broadcasts SENT_FAILED if the write has not completed. connectException and
 * sendException only turn errors reported by callers into broadcasts.
 */
package com.ai.mobile.im.connect.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ai.mobile.im.PushManager;
import com.ai.mobile.im.connect.IConnectProcesser;
import com.ai.mobile.im.excep.WriteToClosedSessionException;
import com.ai.mobile.im.msg.AbstractMessage;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ConnectProcesser implements IConnectProcesser {
	private static final String TAG = "ConnectProcesser";
	/**
	 * 重连方案：以一个阶梯设定的重连时间集合
	 */
	public int[] reconnection_times = new int[]{5000, 10000, 20000, 30000};
	private Context context;

	public ConnectProcesser(Context context) {
		this.context = context;
	}

	@Override
	public IoSession connect(NioSocketConnector connector, String host, int port) {
		// On a failed attempt, getSession rethrows the connect failure as a runtime exception
		// rather than returning a session, so the caller has to handle it.
		ConnectFuture future = connector.connect(new InetSocketAddress(host, port));
		future.awaitUninterruptibly();
		return future.getSession();
	}

	@Override
	public void connectException(Exception exception) {
		Intent intent = new Intent();
		intent.setAction("com.ai.mobile.im.CONNECTION_FAILED");
		intent.putExtra("exception", exception);
		context.sendBroadcast(intent);
	}

	@Override
	public void destroy(NioSocketConnector connector, IoSession session) {
		if (session != null) {
			// close(false) lets queued writes flush before the session closes. The account
			// attribute is removed right away, so the closing session no longer carries it.
			session.close(false);
			session.removeAttribute("account");
		}
		// The isDisposed guard lets destroy run more than once. CONNECTION_DESTROY is still
		// broadcast on every call, even when both arguments are null.
		if (connector != null && !connector.isDisposed()) {
			connector.dispose();
		}
		Intent intent = new Intent();
		intent.setAction("com.ai.mobile.im.CONNECTION_DESTROY");
		context.sendBroadcast(intent);
	}

	@Override
	public void disconnect(IoSession session) {
		if (session != null) {

			session.close(false);

		}
	}

	protected Context getContext() {
		return context;
	}

	@Override
	public boolean isConnected(NioSocketConnector connector, IoSession session) {
		// A non-null session with a null connector still counts as disconnected.
		if (session != null && connector != null) {
			return session.isConnected();
		} else {
			return false;
		}
	}

	@Override
	public IoSession reconnect(NioSocketConnector connector, String address, int port) {
		// The address is stored on the connector so each retry can call connect() with no
		// arguments.
		connector.setDefaultRemoteAddress(new InetSocketAddress(address, port));
		int count = reconnection_times.length;
		int attempt = 0;
		int sleep = 0;
		// With the default table, attempts 0 to 3 sleep 5000, 10000, 20000 and 30000 ms, and every
		// later attempt sleeps 30000 ms. The fifth connect therefore starts about 95 s after the
		// call. The loop has no attempt limit and leaves only by returning a connected session.
		while (true) {
			try {
				// 超出阶梯后一直使用最后一个间隔
				if (attempt < count) {
					sleep = reconnection_times[attempt];
				} else {
					sleep = reconnection_times[count - 1];
				}
				Thread.sleep(sleep);
				ConnectFuture future = connector.connect();
				future.awaitUninterruptibly();// 等待连接创建完成
				IoSession session = future.getSession();// 获取会话
				if (isConnected(connector, session)) {
					Log.d(TAG, "断线重连[" + connector.getDefaultRemoteAddress().getHostName() + ":" + connector.getDefaultRemoteAddress().getPort() + "]成功");
					PushManager.reRegister(context);
					return session;
				}
			} catch (Exception e) {
				// Any failure, including an interrupted sleep or a connect error rethrown by
				// getSession, is logged, and the loop goes on to the next attempt.
				Log.d(TAG, "重连服务器失败," + "[" + sleep + "]秒再连接一次:" + e.getMessage());
			}
			attempt++;
		}
	}

	@Override
	public void send(IoSession session, AbstractMessage message) {
		WriteFuture writeFuture = session.write(message);
		// A write still pending after 10 seconds is reported as failed here, even if it completes
		// later.
		writeFuture.awaitUninterruptibly(10, TimeUnit.SECONDS);
		if (!writeFuture.isWritten()) {
			Intent intent = new Intent();
			intent.setAction("com.ai.mobile.im.SENT_FAILED");
			// A new WriteToClosedSessionException is attached as the cause, whatever actually
			// stopped the write.
			WriteToClosedSessionException cause = new WriteToClosedSessionException();
			intent.putExtra("exception", cause);
			intent.putExtra("message", message);
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void sendException(Exception exception, AbstractMessage message) {
		Intent intent = new Intent();
		intent.setAction("com.ai.mobile.im.SENT_FAILED");
		intent.putExtra("exception", exception);
		intent.putExtra("message", message);
		context.sendBroadcast(intent);

	}

}
