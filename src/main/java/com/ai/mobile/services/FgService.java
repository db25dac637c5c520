/*
 * A service that, on its first start command, posts a blank notification and moves itself to the
 * foreground, then leaves the foreground when destroyed. Callers start and stop it through the
 * static helpers. onCreate must fetch the notification manager before onStartCommand uses it to
 * create the channel, and a static flag stops repeated starts from posting again.
 */
package com.ai.mobile.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class FgService extends Service {

	public static final String TAG = "MyService";

	private Notification notification;

	/**
	 * This flag is static, so it persists across service instances; only onDestroy resets it.
	 */
	private static boolean foregroundStarted = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private NotificationManager notificationManager;

	@TargetApi(Build.VERSION_CODES.O)
	private void createChannel() {

		// The channel id must match the id passed to the builder below; the package name becomes
		// the channel name shown to the user.
		NotificationChannel mChannel = new NotificationChannel("232",
				getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
		notificationManager.createNotificationChannel(mChannel);
	}

	public static void startForegroundService(Context context) {
		Intent intent = new Intent(context, FgService.class);
		// This uses startService, not Context.startForegroundService, on every API level.
		context.startService(intent);
	}

	public static void stopForegroundService(Context context) {
		Intent intent = new Intent(context, FgService.class);
		context.stopService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		foregroundStarted = false;
		super.onDestroy();
	}

	// 服务被开启后调用的方法
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!foregroundStarted) {
			Notification.Builder builder = null;
			// Notification channels exist only from API 26, so older versions use the builder
			// without a channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				createChannel();
				builder = new Notification.Builder(this, "232");
			} else {
				builder = new Notification.Builder(this);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification = builder.build();
			} else {
				notification = builder.getNotification();
			}
			// 110 is the notification id; the same notification stays posted while the service
			// runs.
			startForeground(110, notification);
			foregroundStarted = true;
		}
		// If the process is killed, the system does not recreate the service until it is started
		// again.
		return START_NOT_STICKY;
	}

}
