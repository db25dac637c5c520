/*
 * Builds notifications on a single app channel for Android 8.0 and later. The constructor
 * registers the channel through a lazily cached NotificationManager. getChannelNotification then
 * returns builders bound to that channel, filled with the given title and body and the launcher
 * icon.
 */
package com.normeria.yth.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.normeria.yth.renew.R;

/*--------------------------------------------------------------------------
类名:
BdNotificationUtils
-----------------------------------------------------------------------------
功能:
适配8.0推送消息
-------------------------------------------------------------------------*/

public class BdNotificationUtils extends ContextWrapper {

    private NotificationManager notificationManager;

    
    public static final String ANDROID_CHANNEL_ID = "335";

    public BdNotificationUtils(Context context) {
        super(context);
        // Construction calls createChannels unconditionally, so this class needs Android 8.0 (API
        // 26) or later, where NotificationChannel exists.
        createChannels();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createChannels() {
        // The channel id is fixed and the channel is named after the package. Creating a channel
        // whose id already exists does not add a second one, so constructing this class again is
        // fine.
        NotificationChannel bashChannel = new NotificationChannel(ANDROID_CHANNEL_ID, getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
        getNotificationManager().createNotificationChannel(bashChannel);
    }


    //获取服务
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }


    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification(String title, String body) {

        // Returns the builder without posting it; the caller builds and posts the notification.
        // Auto-cancel removes the notification once it is tapped.
        return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                                      .setContentTitle(title)
                                      .setContentText(body)
                                      .setSmallIcon(R.drawable.ic_launcher)
                                      .setAutoCancel(true);
    }

}
