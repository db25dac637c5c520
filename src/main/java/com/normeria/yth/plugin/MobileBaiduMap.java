/*
 * Delegates a location request and activity results to a BaiduMapFunc helper, which is created in
 * a field initializer that runs after the superclass constructor.
 */
package com.normeria.yth.plugin;

import android.content.Intent;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.normeria.yth.func.BaiduMapFunc;

import org.json.JSONArray;

public class MobileBaiduMap extends Plugin {

	BaiduMapFunc bdMapFunc = new BaiduMapFunc(context, this, null);

	public MobileBaiduMap(IIpuMobile iIpuMobile) {
		super(iIpuMobile);
	}

	public void bdLocation(JSONArray args) throws Exception {
		bdMapFunc.bdLocation();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes every result straight through; the helper decides which request codes it handles.
		bdMapFunc.callbackActivityResult(requestCode, resultCode, data);
	}

}
