/*
 * A static facade over PushService: each call packs an action and a payload into an Intent and
 * starts the service, which does the network work. register saves the account under
 * PUSH_STORAGE/ACCOUNT in shared preferences before sending. reRegister, destory and sendMessage
 * read the account back, so they carry an account only after register has run. The stored account
 * is either a plain name or a serialized data map; when StringUtil.isDataMap accepts it, the map's
 * "account" field is used as the name, and registration messages also carry the whole map.
 */
package com.ai.mobile.im;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.mobile.im.msg.RegisterMessage;
import com.ai.mobile.im.msg.TextMessage;
import com.ai.mobile.im.util.PushSharedPrefHelper;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.File;

public class PushManager
{
    public static final String PUSH_STORAGE = "PUSH_STORAGE";

    public static final String ACCOUNT = "ACCOUNT";

    static final String LOG_TAG = PushManager.class.getSimpleName();

    public static void connect(final Context context, String host, int port)
    {
        Intent intent = new Intent(context, PushService.class);
        // The service falls back to port 8080 only when this extra is absent.
        intent.putExtra(PushService.KEY_HOST, host);
        intent.putExtra(PushService.KEY_PORT, port);
        intent.putExtra(PushService.KEY_SERVICE_ACTION, PushService.ACTION_CONNECTION);
        context.startService(intent);
    }

    public static void destory(Context context)
    {
        // The cast requires a ContextWrapper such as an Activity, Service or Application; the
        // account is null if register never stored one.
        String account = PushSharedPrefHelper.get((ContextWrapper) context, PushManager.PUSH_STORAGE, PushManager.ACCOUNT);
        // getDeviceId throws from targetSdk 29 on, so the device is named by its ANDROID_ID.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        RegisterMessage message = new RegisterMessage();
        message.setDeviceId(deviceId);
        message.setDeviceType("android");
        message.setDeviceModel(Build.MODEL);

        // A map-shaped account supplies both the name and the extra fields, while a plain string
        // is sent as the name itself.
        if (StringUtil.isDataMap(account))
        {
            IData data = new DataMap(account);
            message.setAccount(data.getString("account"));
            message.setMap(data);
        }
        else
        {
            message.setAccount(account);
        }

        // The message matches the one register builds; only this handle key and the service action
        // differ, so the service can send it before tearing down the connection.
        message.setHandleKey("client_unregister");

        Intent intent = new Intent(context, PushService.class);
        intent.putExtra(PushService.KEY_SEND_BODY, message);
        intent.putExtra(PushService.KEY_SERVICE_ACTION, PushService.ACTION_DESTORY);
        context.startService(intent);
    }

    public static void disconnect(Context context)
    {
        Intent intent = new Intent(context, PushService.class);
        intent.putExtra(PushService.KEY_SERVICE_ACTION, PushService.ACTION_DISCONNECTION);
        context.startService(intent);
    }

    /**
     * 断线重连自动重新注册
     * */
    public static void reRegister(Context context)
    {
        String account = PushSharedPrefHelper.get((ContextWrapper) context, PushManager.PUSH_STORAGE, PushManager.ACCOUNT);

        // Only null stops re-registration; a stored empty string is sent again as the account.
        if (account != null)
        {
            register(context, account);
        }
        else
        {
            Log.e(LOG_TAG, "重新注册失败 : 账号为空!");
        }
    }

    public static void register(Context context, String account)
    {
        // The account is stored before the message is built, so reRegister can repeat the
        // registration after a reconnect even if this send fails.
        PushSharedPrefHelper.put((ContextWrapper) context, PushManager.PUSH_STORAGE, PushManager.ACCOUNT, account);
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        RegisterMessage message = new RegisterMessage();
        message.setDeviceId(deviceId);
        message.setDeviceType("android");
        message.setDeviceModel(Build.MODEL);

        if (StringUtil.isDataMap(account))
        {
            IData data = new DataMap(account);
            message.setAccount(data.getString("account"));
            message.setMap(data);
        }
        else
        {
            message.setAccount(account);
        }

        Intent intent = new Intent(context, PushService.class);
        intent.putExtra(PushService.KEY_SEND_BODY, message);
        intent.putExtra(PushService.KEY_SERVICE_ACTION, PushService.ACTION_SENDREQUEST);
        context.startService(intent);
    }

    public static void sendFile(Context context, File file)
    {

    }

    public static void sendMessage(Context context, String receiver, String content)
    {
        TextMessage message = new TextMessage();
        message.setContent(content);
        message.setReceiver(receiver);
        String account = PushSharedPrefHelper.get((ContextWrapper) context, PushManager.PUSH_STORAGE, PushManager.ACCOUNT);
        // Only the account name is used as the sender; the rest of a map-shaped account is not
        // attached to text messages.
        if (StringUtil.isDataMap(account))
        {
            IData data = new DataMap(account);
            account = data.getString("account");
        }
        message.setSender(account);

        Intent intent = new Intent(context, PushService.class);
        intent.putExtra(PushService.KEY_SEND_BODY, message);
        intent.putExtra(PushService.KEY_SERVICE_ACTION, PushService.ACTION_SENDREQUEST);
        context.startService(intent);
    }
}
