// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient. There is no positioning here:
// each fix comes from the system property amap.location, "latitude,longitude" in gcj02 (for example
// "30.2741,120.1551"), optionally followed by ",errorCode" (AMap's code, 0 = located; for example ",12"). Fixes
// reach the listener on the main looper: one per startLocation() with onceLocation, else one every interval
// until stopLocation(). With the property unset, a started client delivers nothing.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			AMapLocation location = readFix();
			if (location != null && listener != null) {
				listener.onLocationChanged(location);
			}
			if (!started) {
				return;
			}
			if (option.onceLocation) {
				started = false;
			} else {
				handler.postDelayed(this, Math.max(1000, option.interval));
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		if (!started) {
			started = true;
			handler.post(fix);
		}
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(fix);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private static AMapLocation readFix() {
		String setting = System.getProperty("amap.location");
		if (setting == null || setting.trim().isEmpty()) {
			return null;
		}
		String[] f = setting.trim().split("\\s*,\\s*");
		int code = f.length > 2 ? Integer.parseInt(f[2]) : 0;
		if (code != 0) {
			return new AMapLocation(0, 0, code, "定位失败");
		}
		return new AMapLocation(Double.parseDouble(f[0]), Double.parseDouble(f[1]), 0, "success");
	}
}
