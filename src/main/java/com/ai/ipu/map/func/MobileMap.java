/*
 * Plugin that gives callers three map functions and answers each through callback with a string.
 * location starts a GaodeMapLocation and reports its result. markMap turns icon names into
 * drawable ids and opens MarkMapActivity with request 110, while selectLocation opens
 * SelectLocationActivity with request 100. onActivityResult turns a result code of 1 from either
 * activity into the callback string and ignores everything else, while onDestroy clears the last
 * fix saved by SelectLocationActivity.
 */
package com.ai.ipu.map.func;

import android.content.Intent;
import android.os.Bundle;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.map.GaodeMapLocation;
import com.ai.ipu.map.activity.MarkMapActivity;
import com.ai.ipu.map.activity.SelectLocationActivity;
import com.ai.ipu.map.util.GaodeUtils;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.UiTool;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.ailk.common.data.impl.DatasetList;
import com.amap.api.location.AMapLocation;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 类说明：地图定位插件
 * <p>
 * 地图定位获取当前用户的位置信息<br>
 */
public class MobileMap extends Plugin {
	private GaodeMapLocation locator;// 地图定位对象
	/**
	 * Maps icon names to drawable ids so each name is looked up through UiTool.getR once per
	 * plugin instance.
	 */
	private HashMap<String, Integer> iconIdCache = new HashMap<String, Integer>();// icon缓存，提供效率

	public MobileMap(IIpuMobile ipuMobile) {
		super(ipuMobile);
	}

	/**
	 * 方法说明：地图定位无参数方法<br>
	 * 地图定位
	 */
	public void location() {
		// Each call replaces the previous locator; onPause destroys only the current one.
		locator = new GaodeMapLocation(context) {
			@Override
			public void locateSuccess(AMapLocation location) {
				String result = GaodeUtils.getLocateResultStr(location);
				if (MobileMap.this.isNull(result)) {
					result = "未获取到位置";
				}
				MobileMap.this.callback(result);
			}

			@Override
			public void locateError(AMapLocation location) {
				String result = GaodeUtils.getLocateResultStr(location);
				HintUtil.tip(MobileMap.this.context, result);
				MobileMap.this.callback(result);// 定位失败
			}

			@Override
			public void locateFailed() {
				// Unlike the other two outcomes, this one shows a tip without calling back.
				HintUtil.tip(MobileMap.this.context, "定位失败");
			}
		};
		locator.startLocate();// 开始进行定位
	}

	/**
	 * 方法说明：无参数定位方法<br>
	 * 可以传递参数或不传递参数，结果一致<br>
	 * 
	 * @param jsonArray 不使用的参数
	 * @throws Exception
	 */
	public void location(JSONArray jsonArray) throws Exception {
		location();
	}

	/**
	 * 方法说明：地图标注方法<br>
	 * 地图标注
	 * 
	 * @param dataset 标注的点位数据，是IDataset类型
	 * @param isSelect 是否显示选择标注的气泡
	 * @param isJump 是否跳转到选择标注的位置
	 */
	public void markMap(IDataset dataset, boolean isSelect, boolean isJump) {
		Intent intent = new Intent(context, MarkMapActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("MARK_IS_JUMP", isJump);
		bundle.putBoolean("MARK_IS_SELECT", isSelect);
		bundle.putString("MARK_DATA", dataset.toString());
		intent.putExtra("Mark_map_bundle", bundle);
		startActivityForResult(intent, 110);
	}

	/**
	 * 方法说明：地图标注方法<br>
	 * 地图标注
	 * 
	 * @param jsonArray 包括3个参数<br>
	 * 参数1：标记点的数据，包括一系列经纬度、图标、标题等信息<br>
	 * 参数2：是否显示选择标注的气泡<br>
	 * 参数3：是否跳转到选择标注的位置<br>
	 * @throws JSONException 
	 */
	public void markMap(JSONArray jsonArray) throws JSONException {
		String markData = jsonArray.getString(0);
		// Only the exact string "true" turns an option on.
		boolean isSelect = "true".equals(jsonArray.getString(1));
		boolean isJump = "true".equals(jsonArray.getString(2));
		DatasetList dataset;
		// A single map is wrapped into a one-entry list so both input shapes are handled the same
		// way.
		if (StringUtil.isDataMap(markData)) {
			dataset = new DatasetList(new DataMap(markData));
		} else {
			dataset = new DatasetList(markData);
		}
		// icon is not reset per entry, so an entry without Icon takes the id of the previous entry
		// that had one, or 0 if none did; for entries with Icon "a" and then none, both end up
		// with the id for "a".
		int icon = 0;
		// 替换icon
		for (int i = 0; i < dataset.size(); i++) {
			IData data = dataset.getData(i);
			String iconName = data.getString("Icon");
			if (iconName != null) {
				if (iconIdCache.containsKey(iconName)) {
					icon = iconIdCache.get(iconName);
				} else {
					icon = UiTool.getR("drawable", iconName);
					iconIdCache.put(iconName, icon);
				}
			}
			data.put("Icon", icon);
		}
		this.markMap(dataset, isSelect, isJump);
	}

	/**
	 * 方法说明：地址选择<br>
	 * 根据地图选择位置<br>
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public void selectLocation(JSONArray json) throws JSONException {
		Intent intent = new Intent(context, SelectLocationActivity.class);
		// Indices 0 to 3 feed the extras SelectLocationActivity.onCreate reads; a missing or
		// mistyped entry throws JSONException before the activity starts.
		intent.putExtra("IS_LOCATION", json.getBoolean(0));
		intent.putExtra("INIT_LONGITUDE", json.getDouble(1));
		intent.putExtra("INIT_LATITUDE", json.getDouble(2));
		intent.putExtra("INIT_SCALE", json.getInt(3));
		startActivityForResult(intent, 100);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String result = "";
		switch (requestCode) {
		case 110:
			// MarkMapActivity's result is rebuilt as a DataMap, and missing coordinates default to
			// -1.0.
			if (resultCode == 1) {
				double lat = data.getDoubleExtra("Latitude", -1.0);
				double lng = data.getDoubleExtra("Longitude", -1.0);
				String title = data.getStringExtra("Title");
				String snippet = data.getStringExtra("Snippet");
				DataMap map = new DataMap();
				map.put("Latitude", lat);
				map.put("Longitude", lng);
				map.put("Title", title);
				map.put("Snippet", snippet);
				result = map.toString();
			} else {
				return;
			}
			break;
		case 100:
			if (resultCode == 1) {
				// This is already a DataMap string built by SelectLocationActivity, passed through
				// unchanged.
				result = data.getStringExtra("CALLBACK_RESULT");
			} else {
				return;
			}
			break;
		default:
			return;
		}
		// Reached only for request 100 or 110 with result code 1; every other combination returns
		// without a callback.
		callback(result);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 清除最后一次定位信息
		SharedPrefUtil.remove("APP_RECORD", new String[]{"Latitude", "Longitude"});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (locator != null) {
			locator.destroyLocate();
		}
	}

}
