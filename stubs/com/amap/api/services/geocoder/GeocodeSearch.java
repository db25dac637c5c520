// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch: reverse geocoding from a small
// address file (stubs/com/amap/stub/addresses.txt; the system property amap.addresses names another). The answer
// is the nearest address within the query's radius, or an empty address when none is; it reaches the listener on
// the main looper with code 1000 (success), or 1900 (unknown error) when the file can't be read.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GeocodeSearch {

	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		RegeocodeResult result = null;
		int code = 1000;
		try {
			result = new RegeocodeResult(query, nearest(query));
		} catch (IOException | RuntimeException e) {
			code = 1900;
		}
		final RegeocodeResult answer = result;
		final int rCode = code;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(answer, rCode);
				}
			}
		});
	}

	private static RegeocodeAddress nearest(RegeocodeQuery query) throws IOException {
		String path = System.getProperty("amap.addresses", "stubs/com/amap/stub/addresses.txt");
		LatLonPoint p = query.getPoint();
		RegeocodeAddress best = new RegeocodeAddress("", "", "");
		double bestDistance = query.radius;
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			double d = distance(p.getLatitude(), p.getLongitude(), Double.parseDouble(f[0]), Double.parseDouble(f[1]));
			if (d <= bestDistance) {
				bestDistance = d;
				best = new RegeocodeAddress(f[2], f[3], f[2] + f[3] + f[4] + f[5]);
			}
		}
		return best;
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
