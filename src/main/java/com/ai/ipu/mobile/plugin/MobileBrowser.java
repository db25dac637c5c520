/*
 * Opens the in-app browser activity, passing the URL and the title flag as string extras, and
 * starts it for a result under request code 90004.
 */
package com.ai.ipu.mobile.plugin;

import android.content.Intent;
import android.os.Bundle;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

public class MobileBrowser extends Plugin {

	private int browserRequestCode = 90004;

	public MobileBrowser(IIpuMobile ipuMobile) {
		super(ipuMobile);
	}

	public void openIpuBrowser(JSONArray param) throws Exception {
		String url = param.getString(0);
		String hasTitle = param.getString(1);
		Intent intent = new Intent();
		// The activity is named by a string, so its class is only resolved when the Intent is
		// started.
		intent.setClassName(context, "com.ai.ipu.mobile.common.browser.BrowserActivity");
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("hasTitle", hasTitle);
		intent.putExtras(bundle);
		startActivityForResult(intent, browserRequestCode);
	}
}
