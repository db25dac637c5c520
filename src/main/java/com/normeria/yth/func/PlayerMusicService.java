package com.normeria.yth.func;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.ai.ipu.map.R;
import com.normeria.yth.util.BdNotificationUtils;

/**
 * Foreground service that MobileLocation runs while it uploads the staff position, so the process
 * keeps running with the app in the background. It shows the same notification (id 1) as the
 * location client's foreground mode.
 */
public class PlayerMusicService extends Service {

	private static final int NOTIFICATION_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String contentTitle = "浙江网格数字化后台定位功能";
		String contentText = "正在后台定位";
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			builder = new BdNotificationUtils(this).getChannelNotification(contentTitle, contentText);
		} else {
			builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(contentTitle).setContentText(contentText);
		}
		startForeground(NOTIFICATION_ID, builder.build());
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		super.onDestroy();
	}
}
