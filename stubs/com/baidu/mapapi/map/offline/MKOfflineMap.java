// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.offline.MKOfflineMap: the provinces and cities of the
// stand-in's places file (com.baidu.stub.Places), and downloads that go from 0 to 100 percent in ten steps of
// 100 ms on the main looper. Downloads are kept for the life of the process, shared by every instance.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.stub.Places;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {

	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_NEW_OFFLINE = 1;
	public static final int TYPE_VER_UPDATE = 2;

	private static final Map<Integer, MKOLUpdateElement> downloads = new LinkedHashMap<>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;

	public void init(MKOfflineMapListener listener) {
		this.listener = listener;
	}

	/** Stops telling this instance's listener of downloads; the downloads go on. */
	public void destroy() {
		listener = null;
	}

	/** The provinces and cities of that name ("浙江" or "浙江省"); null when there is none. */
	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> records = new ArrayList<>();
		for (Places.Region region : Places.regions()) {
			if (Places.sameName(region.name, name)) {
				records.add(record(region));
			}
		}
		return records.isEmpty() ? null : records;
	}

	/** Starts downloading a city's map; false for an unknown id, a province, or a city already started. */
	public boolean start(final int cityId) {
		Places.Region city = null;
		for (Places.Region region : Places.regions()) {
			if (region.code == cityId && region.children.isEmpty()) {
				city = region;
			}
		}
		synchronized (downloads) {
			if (city == null || downloads.containsKey(cityId)) {
				return false;
			}
			MKOLUpdateElement element = new MKOLUpdateElement();
			element.cityID = cityId;
			element.cityName = city.name;
			downloads.put(cityId, element);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int ratio;
				synchronized (downloads) {
					ratio = downloads.get(cityId).ratio += 10;
				}
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityId);
				}
				if (ratio < 100) {
					handler.postDelayed(this, 100);
				}
			}
		}, 100);
		return true;
	}

	/** The city's download, or null when it was never started. */
	public MKOLUpdateElement getUpdateInfo(int cityId) {
		synchronized (downloads) {
			MKOLUpdateElement element = downloads.get(cityId);
			return element == null ? null : copy(element);
		}
	}

	/** Every download started, or null when there is none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		synchronized (downloads) {
			if (downloads.isEmpty()) {
				return null;
			}
			ArrayList<MKOLUpdateElement> list = new ArrayList<>();
			for (MKOLUpdateElement element : downloads.values()) {
				list.add(copy(element));
			}
			return list;
		}
	}

	private static MKOLUpdateElement copy(MKOLUpdateElement element) {
		MKOLUpdateElement c = new MKOLUpdateElement();
		c.cityID = element.cityID;
		c.cityName = element.cityName;
		c.ratio = element.ratio;
		c.update = element.update;
		return c;
	}

	private static MKOLSearchRecord record(Places.Region region) {
		MKOLSearchRecord record = new MKOLSearchRecord();
		record.cityID = region.code;
		record.cityName = region.name;
		record.dataSize = region.size;
		if (!region.children.isEmpty()) {
			record.childCities = new ArrayList<>();
			for (Places.Region child : region.children) {
				MKOLSearchRecord c = record(child);
				record.childCities.add(c);
				record.dataSize += c.dataSize;
			}
		}
		return record;
	}
}
