// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.poi.PoiSearch: nearby and by-uid searches over the
// stand-in's places file (com.baidu.stub.Places). Results reach the listener on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.stub.Places;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;
	private volatile boolean destroyed;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Places whose name or tags hold the keyword, within the radius of the point, nearest first, one page.
	 * Without a point the answer is AMBIGUOUS_KEYWORD with the cities that have such places.
	 */
	public void searchNearby(final PoiNearbySearchOption option) {
		final PoiResult result = new PoiResult();
		if (option.location == null) {
			Map<String, CityInfo> cities = new LinkedHashMap<>();
			for (Places.Place p : Places.all()) {
				if (p.matches(option.keyword)) {
					CityInfo city = cities.get(p.city.name);
					if (city == null) {
						city = new CityInfo();
						city.city = p.city.name;
						cities.put(city.city, city);
					}
					city.num++;
				}
			}
			result.suggestCities.addAll(cities.values());
			result.error = cities.isEmpty() ? PoiResult.ERRORNO.RESULT_NOT_FOUND : PoiResult.ERRORNO.AMBIGUOUS_KEYWORD;
		} else {
			List<Places.Place> found = Places.near(option.location, option.radius, p -> p.matches(option.keyword));
			int from = option.pageNum * option.pageCapacity;
			for (int i = from; i < found.size() && i < from + option.pageCapacity; i++) {
				result.pois.add(found.get(i).toPoiInfo());
			}
			if (result.pois.isEmpty()) {
				result.error = PoiResult.ERRORNO.RESULT_NOT_FOUND;
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPoiResult(result);
			}
		});
	}

	/** The places of the given uids, answered through onGetPoiDetailResult(PoiDetailSearchResult). */
	public void searchPoiDetail(PoiDetailSearchOption option) {
		final PoiDetailSearchResult result = new PoiDetailSearchResult();
		for (String uid : String.valueOf(option.uids).split(",")) {
			for (Places.Place p : Places.all()) {
				if (p.uid.equals(uid.trim())) {
					result.details.add(new PoiDetailInfo(p.toPoiInfo()));
				}
			}
		}
		if (result.details.isEmpty()) {
			result.error = PoiDetailSearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPoiDetailResult(result);
			}
		});
	}

	/** Results still on their way are dropped. */
	public void destroy() {
		destroyed = true;
	}

	private void post(final Runnable delivery) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					delivery.run();
				}
			}
		});
	}
}
