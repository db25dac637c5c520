/*
 * Owns one MINA socket connector per process and routes connecting, sending, reconnecting and
 * teardown through a connect processer taken from ProcesserManager. The filter chain runs
 * reconnection, logging and the XML codec in that order, and ClientIOHandler gets the session
 * events. connect, send and reconnect all hand their work to one background thread, so these run
 * one at a time in submission order. That thread writes the session field, which the other methods
 * read. destroy marks the manager destroyed so a closing session is not reconnected, and it clears
 * the singleton.
 */
package com.ai.mobile.im.connect;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ai.mobile.im.codec.ClientCodecFactory;
import com.ai.mobile.im.excep.NetWorkDisableException;
import com.ai.mobile.im.excep.SessionDisableException;
import com.ai.mobile.im.handle.ClientIOHandler;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.util.MobileUtil;
import com.ai.mobile.im.util.ProcesserManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ConnectorManager {

    private final String tag = ConnectorManager.class.getSimpleName();

    private static ConnectorManager instance = null;

    private Context context;

    private ExecutorService executor;

    private NioSocketConnector connector;

    /**
     * Current session; it is replaced on each connect or reconnect and is null before the first
     * connect.
     */
    private IoSession session;

    private String host;

    private int port;

    private IConnectProcesser connectProcesser;

    /**
     * Ten seconds, given in milliseconds.
     */
    public static final int CONNECT_TIMEOUT = 10 * 1000;

    public static final int BUFFER_SIZE = 512;

    /**
     * Seconds with no reads or writes before MINA reports the session as idle.
     */
    public static final int BOTH_IDLE_TIME = 180;

    /**
     * Set by destroy so the reconnection filter skips reconnecting; connect sets it back to false.
     */
    private boolean destroyed;
    
    public static final String KEY_EXCEPTION = "exception";
    
    public static final String MESSAGE = "message";

    private ConnectorManager(Context context) {
        destroyed = false;
        this.context = context;
        executor = Executors.newSingleThreadExecutor();
        connector = new NioSocketConnector();
        connector.setConnectTimeoutMillis(CONNECT_TIMEOUT);
        // 心跳秒数设置
        connector.getSessionConfig().setBothIdleTime(BOTH_IDLE_TIME);
        connector.getSessionConfig().setKeepAlive(true);
        connector.getSessionConfig().setReceiveBufferSize(BUFFER_SIZE);
        connector.getSessionConfig().setSendBufferSize(BUFFER_SIZE);
        connector.getFilterChain().addLast("logger", new LoggingFilter());
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ClientCodecFactory()));
        connector.setHandler(new ClientIOHandler(this));
        // 断线重连
        connector.getFilterChain().addFirst("reconnection", new IoFilterAdapter() {

            @Override
            public void sessionClosed(final IoFilter.NextFilter nextFilter, final IoSession session) throws Exception {
                nextFilter.sessionClosed(session);
                if (destroyed) {
                    Log.d(tag, "正常销毁,不执行断线重连");
                } else {
                    // 不在I/O线程上等待重连
                    executor.execute(new Runnable() {
                        public void run() {
                            // The session returned by reconnect replaces the closed one.
                            ConnectorManager.this.session = connectProcesser.reconnect(connector, host, port);
                        }
                    });
                }
            }
        });

        // Assigned last; the reconnection filter reads it only when a session closes, and that
        // happens only after a connect.
        connectProcesser = ProcesserManager.getInstance().getConnectProcesser(context);
    }

    /**
     * [获取单例实例]
     */
    public static ConnectorManager getInstance(Context context) {
        // Only the first caller's context is kept; contexts passed on later calls are ignored
        // while an instance exists.
        if (instance == null) {
            synchronized (ConnectorManager.class) {
                if (instance == null) {
                    instance = new ConnectorManager(context);
                }
            }
        }
        return instance;
    }

    public void connect(final String host, final int port) {
        this.host = host;
        this.port = port;
        // With no network, unless running in an emulator, the failure goes to connectException and
        // nothing is queued; host and port are still stored for later reconnects.
        if (!MobileUtil.checkNetWork(context) && !MobileUtil.isEmulator(context)) {
        	connectProcesser.connectException(new NetWorkDisableException());
            return;
        }
        destroyed = false;
        executor.execute(new Runnable() {
            public void run() {
                // The connection check and the connect run as one step under the manager lock, so
                // no new session is opened while one is connected.
                synchronized (ConnectorManager.this) {
                    try {
                        if (!isConnected()) {
                        	session = connectProcesser.connect(connector, host, port);
                        }
                    } catch (Exception e) {
                        Log.e(tag, "连接服务器失败:" + host + ":" + port);
                        connectProcesser.connectException(e);
                    }
                }
            }
        });
    }

    public void deliverConnStatus() {
        Intent intent = new Intent();
        intent.setAction("com.ai.mobile.im.CONNECTION_STATUS");
        // The extra holds the value isConnected returns when the broadcast is built.
        intent.putExtra("KEY_CONN_STATUS", isConnected());
		context.sendBroadcast(intent);
    }

    public void destroy() {
        // Must precede the processer's destroy so the reconnection filter already sees the flag
        // when the session closes; clearing instance lets getInstance build a fresh manager.
        destroyed = true;
        connectProcesser.destroy(connector, session);
        instance = null;
    }

    public void disconnect() {
    	// destroyed stays unchanged here, so if the processer closes the session the reconnection
    	// filter schedules a reconnect.
    	connectProcesser.disconnect(session);
    }

    public Context getContext() {
        return context;
    }

    public IoSession getIoSession() {
        return session;
    }

    public boolean isConnected() {
        return connectProcesser.isConnected(connector, session);
    }

    public void send(final AbstractMessage message) {
        // Queued behind any pending connect on the same thread, so a send issued right after
        // connect checks the connection only after that attempt ends; when it is not connected the
        // message goes to sendException.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (isConnected()) {
                	connectProcesser.send(session, message);
                } else {
                	connectProcesser.sendException(new SessionDisableException(), message);
                }
            }
        });
    }

}
