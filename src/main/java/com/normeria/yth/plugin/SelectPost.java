/*
 * Opens the post-selection screen from a script call, passing a refreshData flag set to true.
 */
package com.normeria.yth.plugin;

import android.content.Intent;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

public class SelectPost extends Plugin {

	public SelectPost(IIpuMobile parent) {
		super(parent);
	}

	public void reSelectPosition(JSONArray jsArgs) {

		Intent intent = new Intent();
		intent.putExtra("refreshData", true);
		// The target activity is named by a string, so it must match the real class name.
		intent.setClassName(context, "com.normeria.yth.renew.SelectPostActivity");
		context.startActivity(intent);
	}
}
