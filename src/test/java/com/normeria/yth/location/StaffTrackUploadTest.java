package com.normeria.yth.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.basic.net.http.HttpTool;
import com.normeria.yth.func.PlayerMusicService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import testsupport.AppServerSupport;
import testsupport.Launch;

/**
 * The page's staff tracking (MobileLocation): a fix on a timer, uploaded to rest/getUserPath/ythMobile only
 * between 08:00 and 20:00 of the phone's clock. MobileLocation's package is instrumented so that the clock it
 * reads is Robolectric's, which the tests set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ai.ipu.mobile.frame.activity", "com.normeria.yth.func"})
public class StaffTrackUploadTest {

	private NetMobileActivity host;
	private IpuWebView page;

	@Before
	public void setUp() throws Exception {
		// Null when another sandbox of this run serves the port already; the tests ask the server over HTTP.
		AppServerSupport.start();
		System.setProperty("baidu.location", "30.2760,120.1640");
	}

	@After
	public void tearDown() throws Exception {
		if (page != null) {
			Page.call(page, "stopUploadLocation", "stop", new JSONArray());
		}
		System.clearProperty("baidu.location");
	}

	/** A day at that time of the phone's day (its time zone). */
	private static long at(int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MAY, 6, hour, minute, second);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private void openPage() {
		host = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		page = host.getCurrentWebView();
	}

	/** The positions the server kept for that staff member, oldest first. */
	private static JSONArray positions(String staffId) throws Exception {
		return new JSONObject(HttpTool.httpRequest("http://127.0.0.1:18080/rest/getUserPath/list?staffId=" + staffId,
				null, "GET")).getJSONArray("positions");
	}

	/** Lets the timer and the upload run for that long (real time), handing fixes over on the main looper. */
	private static JSONArray waitForPositions(String staffId, int atLeast, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (positions(staffId).length() < atLeast && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			Page.idle();
		}
		return positions(staffId);
	}

	@Test
	public void staffPositionIsUploadedOnTheTimerAndTheStatusTellsWhetherUploadingRuns() throws Exception {
		SystemClock.setCurrentTimeMillis(at(10, 0, 0));
		openPage();
		Page.call(page, "startUploadLocation", "start", new JSONArray().put("S0042").put(1));
		JSONArray positions = waitForPositions("S0042", 2, 5000);

		assertTrue("a fix each second", positions.length() >= 2);
		JSONObject last = positions.getJSONObject(positions.length() - 1);
		assertEquals(30.276, last.getDouble("lat"), 1e-9);
		assertEquals(120.164, last.getDouble("lng"), 1e-9);
		assertEquals("android", last.getString("platform"));

		Page.call(page, "uploadLocationStatus", "status", new JSONArray());
		assertEquals("1", Page.callback(page, "status"));
		assertEquals(PlayerMusicService.class.getName(),
				shadowOf(host.getApplication()).getNextStartedService().getComponent().getClassName());
		NotificationManager notifications = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getNotification(1);
		assertNotNull("a notification needs its small icon", shown.getSmallIcon());

		Page.call(page, "stopUploadLocation", "stop", new JSONArray());
		page = null;
		Page.call(host.getCurrentWebView(), "uploadLocationStatus", "status", new JSONArray());
		assertEquals("0", Page.callback(host.getCurrentWebView(), "status"));
		assertEquals(PlayerMusicService.class.getName(),
				shadowOf(host.getApplication()).getNextStoppedService().getComponent().getClassName());
		int stopped = positions("S0042").length();
		Thread.sleep(1500);
		Page.idle();
		assertEquals("nothing after the stop", stopped, positions("S0042").length());
	}

	@Test
	public void beforeEightNothingIsUploadedAndAtEightUploadingBegins() throws Exception {
		SystemClock.setCurrentTimeMillis(at(7, 59, 58));
		openPage();
		Page.call(page, "startUploadLocation", "start", new JSONArray().put("S0043").put(1));
		assertEquals("fixes at 07:59:58 stay on the phone", 0, waitForPositions("S0043", 1, 1500).length());

		SystemClock.setCurrentTimeMillis(at(8, 0, 0));
		assertTrue(waitForPositions("S0043", 1, 3000).length() >= 1);
	}
}
