/*
 * Opens map and resource screens in the app by explicit class name. Each method parses a JSON
 * object from its first argument and copies chosen fields into string Intent extras, with missing
 * keys becoming empty strings. The coordinate keys read from the page are passed on as apartLat
 * and apartLng. Every launch uses startActivity, so nothing is returned to the page.
 */
package com.normeria.yth.plugin;

import android.content.Intent;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;

/**
 * 资源搜刮
 */

public class SearchResources extends Plugin {

	public SearchResources(IIpuMobile iIpuMobile) {
		super(iIpuMobile);
	}

	public void collectResources(JSONArray args) throws Exception {
		// Only staffId is forwarded to the collection screen.
		IData param = new DataMap(args.getString(0));
		String staffId = param.getString("staffId", "");
		Intent intent = new Intent();
		intent.setClassName(context, "com.normeria.yth.renew.ResourceInfoCollectActivity");
		intent.putExtra("staffId", staffId);
		context.startActivity(intent);
	}

	/**
	 * 周边营销地图，type 固定为 4
	 */
	public void showNearbyMarketing(JSONArray args) throws Exception {
		IData param = new DataMap(args.getString(0));
		String title = param.getString("title", "");
		String staffId = param.getString("staffId", "");
		String loca_lat = param.getString("loca_lat", "");
		String loca_lng = param.getString("loca_lng", "");
		Intent intent = new Intent();
		intent.setClassName(context, "com.normeria.yth.renew.NearMarketingActivity");
		intent.putExtra("type", "4");
		intent.putExtra("title", title);
		intent.putExtra("staffId", staffId);
		intent.putExtra("apartLat", loca_lat);
		intent.putExtra("apartLng", loca_lng);
		context.startActivity(intent);

	}

	/**
	 * type comes from the request here, unlike showNearbyMarketing, so the same target screen can
	 * be opened for different map types.
	 */
	public void showBandAndStationMap(JSONArray args) throws Exception {
		IData param = new DataMap(args.getString(0));
		String type = param.getString("type", "");
		String title = param.getString("title", "");
		String staffId = param.getString("staffId", "");
		String loca_lat = param.getString("loca_lat", "");
		String loca_lng = param.getString("loca_lng", "");
		Intent intent = new Intent();
		intent.setClassName(context, "com.normeria.yth.renew.SearchResourceMapWithSearchActivity");
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("staffId", staffId);
		intent.putExtra("apartLat", loca_lat);
		intent.putExtra("apartLng", loca_lng);
		context.startActivity(intent);

	}

	/**
	 * Unlike the other map methods, reads apart_lat and apart_lng instead of loca_lat and
	 * loca_lng, while still sending them as apartLat and apartLng.
	 */
	public void showBandPotentialUserMap(JSONArray args) throws Exception {
		IData param = new DataMap(args.getString(0));
		String type = param.getString("type", "");
		String title = param.getString("title", "");
		String staffId = param.getString("staffId", "");
		String lat = param.getString("apart_lat", "");
		String lng = param.getString("apart_lng", "");
		Intent intent = new Intent();
		intent.setClassName(context, "com.normeria.yth.renew.NewSearchResourceMapWithSearchActivity");
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("staffId", staffId);
		intent.putExtra("apartLat", lat);
		intent.putExtra("apartLng", lng);
		context.startActivity(intent);
	}

	/**
	 * 统一入口
	 */
	public void mapCommonAbility(JSONArray args) throws Exception {
		// Sends the same extras as showBandAndStationMap, but to CommonTaskActivity.
		IData param = new DataMap(args.getString(0));
		String type = param.getString("type", "");
		String title = param.getString("title", "");
		String staffId = param.getString("staffId", "");
		String loca_lat = param.getString("loca_lat", "");
		String loca_lng = param.getString("loca_lng", "");
		Intent intent = new Intent();
		intent.setClassName(context, "com.normeria.yth.renew.CommonTaskActivity");
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("staffId", staffId);
		intent.putExtra("apartLat", loca_lat);
		intent.putExtra("apartLng", loca_lng);
		context.startActivity(intent);
	}
}
