/*
 * Posts a system notification with a title, text, small icon and tap intent, using a notification
 * manager and builder that each instance looks up once and reuses for later calls.
 */
package com.ai.ipu.mobile.ui.comp.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * 创建通知
 */
public class Notify {
	private static final String CHANNEL_ID = "ipu_notify";

	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	private Context context;

	public Notify(Context context) {
		this.context = context;
	}

	public void createNotify(String contentTitle, String contentText, int icon, PendingIntent pendingIntent, int notifyId) {

		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// The builder is kept between calls, so the channel is created only on the first call.
		// Each later call overwrites the title, text, icon and intent on the same builder.
		if (builder == null) {
			// Android 8+ posts only through a channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通知", NotificationManager.IMPORTANCE_DEFAULT));
			}
			builder = new NotificationCompat.Builder(context, CHANNEL_ID);
		}
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		builder.setSmallIcon(icon);
		builder.setDefaults(4);
		builder.setDefaults(2);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);
		builder.setTicker(contentTitle);

		// Posting with an id that is already shown replaces that notification instead of adding a
		// second one.
		notificationManager.notify(notifyId, builder.build());
	}
}
