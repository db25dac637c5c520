// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.geocode.GeoCoder: reverse geocoding over the
// stand-in's places file (com.baidu.stub.Places). Results reach the listener on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.stub.Places;

import java.util.List;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private volatile boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * The address of the nearest place, and one page of the places of the asked types within the radius. Without
	 * a point, or with no place at all, the answer is RESULT_NOT_FOUND.
	 */
	public void reverseGeoCode(final ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		Places.Place nearest = option.location == null ? null : Places.nearest(option.location);
		if (nearest == null) {
			result.error = ReverseGeoCodeResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.location = option.location;
			result.addressDetail.province = nearest.province.name;
			result.addressDetail.city = nearest.city.name;
			result.addressDetail.district = nearest.district.name;
			result.address = nearest.fullAddress();
			result.sematicDescription = nearest.name + "附近" + Math.round(DistanceUtil.getDistance(option.location, nearest.location)) + "米";
			List<Places.Place> found = Places.near(option.location, option.radius, p -> p.hasType(option.poiType));
			int from = option.pageNum * option.pageSize;
			for (int i = from; i < found.size() && i < from + option.pageSize; i++) {
				result.pois.add(found.get(i).toPoiInfo());
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	/** Results still on their way are dropped. */
	public void destroy() {
		destroyed = true;
	}
}
