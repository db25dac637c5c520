// Part of the OkSocket stand-in (com.xuhao.didi.*): IConnectionManager over java.net.Socket. Connecting, writing
// and closing run in order on one background thread, reading on another; listeners are called on the main thread.
package com.xuhao.didi.socket.client.sdk;

import android.os.Handler;
import android.os.Looper;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class SocketConnection implements IConnectionManager {
	static final String ACTION_CONNECT = "connect";
	static final String ACTION_DISCONNECT = "disconnect";
	static final String ACTION_READ = "read";
	static final String ACTION_WRITE = "write";
	private static final int CONNECT_TIMEOUT_MS = 5000;

	private final ConnectionInfo info;
	private final List<SocketActionAdapter> receivers = new CopyOnWriteArrayList<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ThreadPoolExecutor io = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
			new LinkedBlockingQueue<>(), r -> {
				Thread t = new Thread(r, "socket-io");
				t.setDaemon(true);
				return t;
			});
	private Socket socket;

	SocketConnection(ConnectionInfo info) {
		this.info = info;
		io.allowCoreThreadTimeOut(true);
	}

	@Override
	public void registerReceiver(SocketActionAdapter receiver) {
		if (!receivers.contains(receiver)) {
			receivers.add(receiver);
		}
	}

	@Override
	public void unRegisterReceiver(SocketActionAdapter receiver) {
		receivers.remove(receiver);
	}

	@Override
	public void connect() {
		io.execute(() -> {
			if (current() != null) {
				return;
			}
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(info.getIp(), info.getPort()), CONNECT_TIMEOUT_MS);
			} catch (IOException | IllegalArgumentException e) {
				closeQuietly(s);
				notifyReceivers(r -> r.onSocketConnectionFailed(info, ACTION_CONNECT, e));
				return;
			}
			synchronized (this) {
				socket = s;
			}
			notifyReceivers(r -> r.onSocketConnectionSuccess(info, ACTION_CONNECT));
			Thread reader = new Thread(() -> read(s), "socket-read");
			reader.setDaemon(true);
			reader.start();
		});
	}

	@Override
	public void disconnect() {
		io.execute(() -> {
			Socket s;
			synchronized (this) {
				s = socket;
				socket = null;
			}
			if (s != null) {
				closeQuietly(s);
				notifyReceivers(r -> r.onSocketDisconnection(info, ACTION_DISCONNECT, null));
			}
		});
	}

	@Override
	public void send(ISendable sendable) {
		io.execute(() -> {
			Socket s = current();
			if (s == null) {
				return;
			}
			try {
				OutputStream out = s.getOutputStream();
				out.write(sendable.parse());
				out.flush();
				notifyReceivers(r -> r.onSocketWriteResponse(info, ACTION_WRITE, sendable));
			} catch (IOException e) {
				lost(s, e);
			}
		});
	}

	private synchronized Socket current() {
		return socket;
	}

	/** Hands each read's bytes to the listeners until the peer closes or the socket is closed. */
	private void read(Socket s) {
		byte[] buffer = new byte[4096];
		try {
			InputStream in = s.getInputStream();
			int n;
			while ((n = in.read(buffer)) > 0) {
				OriginalData data = new OriginalData(Arrays.copyOf(buffer, n));
				notifyReceivers(r -> r.onSocketReadResponse(info, ACTION_READ, data));
			}
			lost(s, new IOException("closed by peer"));
		} catch (IOException e) {
			lost(s, e);
		}
	}

	/** The connection broke (not asked for by disconnect). */
	private void lost(Socket s, IOException e) {
		synchronized (this) {
			if (socket != s) {
				return;
			}
			socket = null;
		}
		closeQuietly(s);
		notifyReceivers(r -> r.onSocketDisconnection(info, ACTION_DISCONNECT, e));
	}

	private interface Call {
		void on(SocketActionAdapter receiver);
	}

	private void notifyReceivers(Call call) {
		mainHandler.post(() -> {
			for (SocketActionAdapter r : receivers) {
				call.on(r);
			}
		});
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException ignored) {
		}
	}
}
