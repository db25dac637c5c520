/*
 * Exposes push messaging to the web page as a plugin whose methods take JSON arguments.
 * registerForPush resolves a host and port, swaps earlier broadcast listeners for fresh ones and
 * asks PushManager to connect. Its connection listener registers the client once connected and
 * schedules another connect ten seconds after a failure. Incoming text messages become calls to a
 * page-side JavaScript function whose name is read from shared preferences. onStop and
 * unregisterForPush install a listener that reports and unregisters once the connection is
 * destroyed, and then ask PushManager to tear the connection down.
 */
package com.ai.mobile.im.func;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.mobile.im.PushManager;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.msg.TextMessage;
import com.ai.mobile.im.receiver.PushReceiverManager;
import com.ai.mobile.im.receiver.impl.ConnectListenerReceiver;
import com.ai.mobile.im.receiver.impl.ExceptionListenerReceiver;
import com.ai.mobile.im.receiver.impl.MessageListenerReceiver;
import com.ai.mobile.im.receiver.impl.StatusListenerReceiver;
import com.ai.mobile.im.util.PushSharedPrefHelper;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;

public class MobilePush extends Plugin {
    /**
     * One instance is shared by every registerForPush call. Only messages of type "text" reach the
     * page; other types get only the superclass handling.
     */
    MessageListenerReceiver messageListener = new MessageListenerReceiver() {
        @Override
        public void onMessageReceived(AbstractMessage msg) {
            super.onMessageReceived(msg);
            if (msg.getType().equals("text")) {
                // The function name falls back to alert when nothing is stored under PUSH_STORAGE
                // / PUSH_CALLBACK.
                String method = PushSharedPrefHelper.get(MobilePush.this.ipumobile.getActivity(), "PUSH_STORAGE", "PUSH_CALLBACK", "alert");
                //确保回调函数的名称
                StringBuilder callBackFunc = new StringBuilder();
                callBackFunc.append("(function(msg){");
                callBackFunc.append(method);
                callBackFunc.append("(unescape(msg));})");
                // The content is escaped so it can sit inside the single-quoted literal, and
                // unescape decodes it in the page. With the default name, the script is
                // (function(msg){alert(unescape(msg));})('…') with the escaped text inside the
                // quotes.
                String data = ((TextMessage) msg).getContent();
                //执行回调函数
                MobilePush.this.executeJs(callBackFunc.toString() + "('" + EscapeUnescape.escape(data) + "')");
            }
        }

        @Override
        public void onSentSucceed(AbstractMessage msg) {
            if (msg.getType().equals("text")) {
                String data = ((TextMessage) msg).getContent();
                // Sends the text of a successfully sent message back to the page through the
                // plugin callback.
                MobilePush.this.callback(data);
            }
        }
    };

    public MobilePush(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    /**
     * 注册推送监听器
     *
     * @param params 连接配置，可含 address 与 port；不是配置时使用 push_address 与 push_port
     * @throws Exception
     */
    public void registerForPush(JSONArray params) throws Exception {
        // Declared final so the connection listener below can pass the same string to
        // PushManager.register.
        final String config = params.getString(0);
        String host;
        int port;
        // params[0] is either a data map holding address and port, or anything else, in which case
        // push_address and push_port from the mobile config are used. A non-numeric port throws
        // NumberFormatException out of this method.
        if (StringUtil.isDataMap(config)) {
            IData data = new DataMap(config);
            host = data.getString("address");
            port = Integer.valueOf(data.getString("port"));
        } else {
            host = MobileConfig.getInstance().getConfigValue("push_address");
            port = Integer.parseInt(MobileConfig.getInstance().getConfigValue("push_port"));
        }
        ConnectListenerReceiver connectListener = new ConnectListenerReceiver() {
            @Override
            public void onConnectionSucceed() {
                super.onConnectionSucceed();
                // Registration happens only after a successful connection, using the config string
                // this method received.
                PushManager.register(context,config);

                MobilePush.this.callback("连接成功");

            }

            @Override
            public void onConnectionFailed(Exception exception) {
                super.onConnectionFailed(exception);
                Log.e(MobilePush.this.TAG, "10秒后再重新尝试连接:" + host + ":" + port);
                // Retries on the main looper after 10000 ms with the same host and port. Each
                // later failure schedules one more attempt in the same way.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        PushManager.connect(context, host, port);
                    }
                }, 10000);
            }
        };
//        注销上次注册的广播接收者,再注册
        PushReceiverManager.unregisterMessageListener(context);
//        注册连接监听器
        PushReceiverManager.registerMessageListener(context, connectListener);
//        注册异常
        PushReceiverManager.registerMessageListener(context, new ExceptionListenerReceiver());
//        注册状态
        PushReceiverManager.registerMessageListener(context, new StatusListenerReceiver());
//        注册消息监听器
        PushReceiverManager.registerMessageListener(context, messageListener);
//        建立连接
        PushManager.connect(context, host, port);
    }

    /**
     * 发送消息
     *
     * @param params (config,data)
     * @throws Exception
     */
    public void sendText(JSONArray params) throws Exception {
        String config = params.getString(0);
        String data = params.getString(1);
        // params carries config and then data, both passed unchanged to PushManager.sendMessage.
        PushManager.sendMessage(context, config, data);
    }

    /**
     * 设置推送回调方法
     *
     * @param params (method)
     * @throws Exception
     */
    public void setCallbackForPush(JSONArray params) throws Exception {
        // Stores params[0] under the same PUSH_STORAGE / PUSH_CALLBACK key names the message
        // listener reads its function name from.
        SharedPrefUtil.put("PUSH_STORAGE", "PUSH_CALLBACK", params.getString(0));
    }

    @Override
    public void onStop() {
        // The destroy listener is registered before the teardown call so it is already in place
        // when the connection is destroyed. It then reports to the page and unregisters the
        // plugin's listeners.
        PushReceiverManager.registerMessageListener(context, new ConnectListenerReceiver() {
            @Override
            public void onConnectionDestroy() {
                super.onConnectionDestroy();
                MobilePush.this.callback("链接销毁成功");
                //注销注册的广播接收者
                PushReceiverManager.unregisterMessageListener(MobilePush.this.context);
            }
        });
//        关闭连接
        PushManager.destory(context);
        // The plugin's own stop handling runs only after the teardown has been requested.
        super.onStop();
    }

    /**
     * 注销设备
     *
     * @param params
     * @throws Exception
     */
    public void unregisterForPush(JSONArray params) throws Exception {
        // Same teardown sequence as onStop, without stopping the plugin itself.
        PushReceiverManager.registerMessageListener(context, new ConnectListenerReceiver() {
            @Override
            public void onConnectionDestroy() {
                super.onConnectionDestroy();
                MobilePush.this.callback("链接销毁成功");
                //注销注册的广播接收者
                PushReceiverManager.unregisterMessageListener(MobilePush.this.context);
            }
        });
//        关闭连接
        PushManager.destory(context);
    }
}
