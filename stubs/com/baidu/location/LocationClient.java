// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient. There is no positioning here: each
// fix comes from the system property baidu.location, "latitude,longitude" in bd09ll (for example
// "30.2741,120.1551"), optionally followed by ",locType" (for example ",62" for a failed fix). Fixes reach the
// listeners on the main looper: one per start(), or one every scan span (1000 ms or more) until stop(). With
// the property unset, a started client delivers nothing.
package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;
	private int foregroundId = -1;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readFix();
			if (location != null) {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
			if (started && !option.onceLocation && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** A client already started keeps its schedule. */
	public void start() {
		if (!started) {
			started = true;
			handler.post(fix);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}

	/** Keeps locating in the background by showing the notification, as a foreground service would. */
	public void enableLocInForeground(int id, Notification notification) {
		foregroundId = id;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	public void disableLocInForeground(boolean removeNotification) {
		if (removeNotification && foregroundId != -1) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(foregroundId);
		}
		foregroundId = -1;
	}

	private BDLocation readFix() {
		String setting = System.getProperty("baidu.location");
		if (setting == null || setting.trim().isEmpty()) {
			return null;
		}
		String[] f = setting.trim().split("\\s*,\\s*");
		int type = f.length > 2 ? Integer.parseInt(f[2])
				: option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		boolean located = type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
				|| type == BDLocation.TypeOffLineLocation;
		return new BDLocation(type, Double.parseDouble(f[0]), Double.parseDouble(f[1]),
				located && option.needAddress, located && option.needLocationDescribe);
	}
}
