// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.sug.SuggestionSearch: up to ten places of the stand-in's
// places file (com.baidu.stub.Places) whose names hold the keyword, in the named city when the file knows it. The
// result reaches the listener on the main looper.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.stub.Places;

public class SuggestionSearch {

	private static final int MAX = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;
	private volatile boolean destroyed;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public void requestSuggestion(SuggestionSearchOption option) {
		boolean knownCity = false;
		for (Places.Region region : Places.regions()) {
			knownCity |= Places.sameName(region.name, option.city);
		}
		final SuggestionResult result = new SuggestionResult();
		for (Places.Place p : Places.all()) {
			if (result.suggestions.size() < MAX && option.keyword != null && p.name.contains(option.keyword)
					&& (!knownCity || Places.sameName(p.city.name, option.city))) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = p.name;
				info.district = p.district.name;
				info.pt = p.location;
				result.suggestions.add(info);
			}
		}
		if (result.suggestions.isEmpty()) {
			result.error = SuggestionResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
	}

	/** Results still on their way are dropped. */
	public void destroy() {
		destroyed = true;
	}
}
