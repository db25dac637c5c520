package com.ai.ipu.mobile.ui.comp.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * 创建通知
 */
public class Notify {

	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	private Context context;

	public Notify(Context context) {
		this.context = context;
	}

	/**
	 * The builder is created once and reused, so every call overwrites the fields set on the
	 * previous notification before posting. Reusing the same notifyId replaces the earlier
	 * notification instead of adding one.
	 */
	public void createNotify(String contentTitle, String contentText, int icon, PendingIntent pendingIntent, int notifyId) {

		if (builder == null) {
			builder = new NotificationCompat.Builder(context);
		}
		builder.a(contentTitle);
		builder.b(contentText);
		builder.b(icon);
		builder.a(4);
		builder.a(2);
		builder.a(pendingIntent);
		builder.a(true);
		builder.c(contentTitle);

		// The manager is looked up on the first call only and kept for later calls.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notificationManager.notify(notifyId, builder.c());
	}
}
