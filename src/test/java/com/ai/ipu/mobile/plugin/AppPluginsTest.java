package com.ai.ipu.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.common.browser.BrowserActivity;
import com.ai.ipu.mobile.frame.activity.NetMobileActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Launch;
import testsupport.Page;

/**
 * Pages hand a result to the activity that opened theirs (MobileApp) and open urls in the IPU browser (MobileBrowser).
 */
@RunWith(RobolectricTestRunner.class)
public class AppPluginsTest {

	@Test
	public void theResultSetByThePageReachesTheOpeningActivity() throws Exception {
		NetMobileActivity activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		Page.call(activity.getCurrentWebView(), "setResult", "r1", new JSONArray().put("WORK_ORDER").put("WO-42"));
		Page.call(activity.getCurrentWebView(), "setResult", "r2", new JSONArray().put("STATE").put("DONE"));
		activity.finish();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("WO-42", result.getStringExtra("WORK_ORDER"));
		assertEquals("DONE", result.getStringExtra("STATE"));
	}

	@Test
	public void theBrowserOpensItsUrl() throws Exception {
		NetMobileActivity activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		String url = "http://127.0.0.1:18080/normeria-server/help.html";
		Page.call(activity.getCurrentWebView(), "openIpuBrowser", "b1", new JSONArray().put(url).put("false"));

		Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, opened).setup().get();
		assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.web)).getLastLoadedUrl());
		assertEquals(View.GONE, browser.findViewById(R.id.ll_btn).getVisibility());

		// With its button row, the row shows within the window above the web view the code sizes to 96% of it.
		Page.call(activity.getCurrentWebView(), "openIpuBrowser", "b2", new JSONArray().put(url).put("true"));
		browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View row = browser.findViewById(R.id.ll_btn);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		assertTrue(row.getHeight() > 0);
		assertTrue(at[1] + row.getHeight() <= browser.getWindow().getDecorView().getHeight());
	}
}
