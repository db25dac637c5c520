/*
 * A started service that dispatches on the KEY_SERVICE_ACTION extra of each start intent to a
 * ConnectorManager obtained in onCreate. The connect action uses host and port, and the
 * send-request action forwards a serialized AbstractMessage. The disconnect action drops the link.
 * The destroy action first sends a final message if a session is open, then tears down the manager
 * and stops the service. Binding is refused, so callers use startService, as PushManager does.
 */
package com.ai.mobile.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ai.mobile.im.connect.ConnectorManager;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.util.ProcesserManager;

import org.apache.mina.core.session.IoSession;

public class PushService extends Service
{
    public static final String ACTION_DESTORY = "ACTION_DESTORY";

    public static final String ACTION_DISCONNECTION = "ACTION_DISSENDREQUEST";

    public static final String ACTION_CONNECTION_STATUS = "ACTION_CONNECTION_STATUS";

    public static final String ACTION_CONNECTION = "ACTION_CONNECTION";

    public static final String ACTION_SENDREQUEST = "ACTION_SENDREQUEST";

    public static final String KEY_CONN_STATUS = "KEY_CONN_STATUS";

    public static final String KEY_HOST = "KEY_HOST";

    public static final String KEY_PORT = "KEY_PORT";

    public static final String KEY_SEND_BODY = "KEY_SEND_BODY";

    public static final String KEY_SERVICE_ACTION = "KEY_SERVICE_ACTION";

    private final String tag = PushService.class.getSimpleName();

    private ConnectorManager connectorManager;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        connectorManager = ConnectorManager.getInstance(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent == null)
        {
            // Without an intent there is no action to dispatch, so the base Service result is
            // returned.
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getStringExtra(KEY_SERVICE_ACTION);
        Log.d(tag, "*******Service Action*******:" + action);
        if (ACTION_CONNECTION.equals(action))
        {
            String host = intent.getStringExtra(KEY_HOST);
            // The port defaults to 8080 when the sender omitted it.
            int port = intent.getIntExtra(KEY_PORT, 8080);
            connectorManager.connect(host, port);
        }
        else if (ACTION_SENDREQUEST.equals(action))
        {
            AbstractMessage sendMsg = (AbstractMessage) intent.getSerializableExtra(KEY_SEND_BODY);
            connectorManager.send(sendMsg);
        }
        else if (ACTION_DISCONNECTION.equals(action))
        {
            connectorManager.disconnect();
        }
        else if (ACTION_DESTORY.equals(action))
        {
            IoSession ios = ConnectorManager.getInstance(this).getIoSession();
            // The unregister message goes out only over a live session; teardown and stopSelf
            // proceed either way.
            if (ios != null && ios.isConnected())
            {
                AbstractMessage destoryMessage = (AbstractMessage) intent.getSerializableExtra(KEY_SEND_BODY);
                // This message is written straight to the session through the connect processor,
                // before destroy() runs, instead of going through connectorManager.send.
                ProcesserManager.getInstance().getConnectProcesser(this).send(ios, destoryMessage);
            }
            // 销毁后默认停止服务
            connectorManager.destroy();
            this.stopSelf();
        }
        else if (ACTION_CONNECTION_STATUS.equals(action))
        {
        }

        // START_REDELIVER_INTENT asks the system to restart the service and redeliver the last
        // intent if the process is killed.
        return Service.START_REDELIVER_INTENT;
    }

}
