package com.ai.ipu.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ai.ipu.map.activity.MarkMapActivity;
import com.ai.ipu.map.activity.SelectLocationActivity;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import testsupport.Launch;
import testsupport.Page;

/**
 * The AMap plugin's jobs through the page bridge: one fix (location), marking points (markMap) and picking a point
 * (selectLocation). The 2D map is AMap's own; fixes come from the location stand-in's setting (amap.location),
 * addresses from the geocoder stand-in's file (Hangzhou).
 */
@RunWith(RobolectricTestRunner.class)
public class MobileMapTest {

	@Before
	public void offline() {
		// The map fetches no tiles and no key check: the tests stay off the network.
		MapsInitializer.setNetworkEnable(false);
	}

	@After
	public void clearFix() {
		System.clearProperty("amap.location");
	}

	private static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** The screen the plugin started for the page, built from the plugin's intent. */
	private static <T extends Activity> T started(NetMobileActivity host, Class<T> cls, int requestCode) {
		ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		assertEquals(cls.getName(), next.intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, next.intent).setup().get();
		// The phone draws the first frame; the map reports itself loaded on it.
		View window = screen.getWindow().getDecorView();
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		idle(Duration.ofMillis(100));
		return screen;
	}

	/** The screen's result goes back to the page's activity, as the system would hand it over. */
	private static void returnToPage(NetMobileActivity host, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(host).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static MapView mapView(Activity screen) {
		return (MapView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The map takes a tap once the double-tap time has passed.
		idle(Duration.ofSeconds(1));
	}

	@Test
	public void oneFixGoesBackToThePage() throws Exception {
		System.setProperty("amap.location", "30.2760,120.1640");
		NetMobileActivity host = Launch.behindLicenceCheck(NetMobileActivity.class, null);

		JSONObject fix = new JSONObject(Page.ask(host.getCurrentWebView(), "location", "fix", new JSONArray()).substring("callback:".length()));
		assertEquals(30.276, fix.getDouble("Latitude"), 1e-9);
		assertEquals(120.164, fix.getDouble("Longitude"), 1e-9);
		assertEquals(0, fix.getInt("ErrorCode"));
	}

	@Test
	public void aFailedFixIsShownAndGoesBackWithItsCode() throws Exception {
		System.setProperty("amap.location", "30.2760,120.1640,12");
		NetMobileActivity host = Launch.behindLicenceCheck(NetMobileActivity.class, null);

		String answer = Page.ask(host.getCurrentWebView(), "location", "fix", new JSONArray());
		JSONObject fix = new JSONObject(answer.substring("callback:".length()));
		assertEquals(12, fix.getInt("ErrorCode"));
		assertEquals(answer.substring("callback:".length()), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void markMapShowsThePointsAndReturnsTheChosenOneWithItsAddress() throws Exception {
		NetMobileActivity host = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		String points = "[{\"Latitude\":30.27619,\"Longitude\":120.16562,\"Title\":\"省人民医院\",\"Snippet\":\"上塘路158号\"},"
				+ "{\"Latitude\":30.28174,\"Longitude\":120.17063}]";
		Page.call(host.getCurrentWebView(), "markMap", "mark", new JSONArray().put(points).put("true").put("false"));
		MarkMapActivity screen = started(host, MarkMapActivity.class, 110);

		AMap map = mapView(screen).getMap();
		assertEquals(2, map.getMapScreenMarkers().size());
		Marker hospital = map.getMapScreenMarkers().get(0);
		Marker square = map.getMapScreenMarkers().get(1);
		assertEquals(new LatLng(30.27619, 120.16562), hospital.getPosition());
		assertEquals("省人民医院", hospital.getTitle());
		assertEquals(new LatLng(30.28174, 120.17063), square.getPosition());
		// The camera fits both points.
		LatLng centre = map.getCameraPosition().target;
		assertTrue(centre.latitude > 30.27619 && centre.latitude < 30.28174);
		assertTrue(centre.longitude > 120.16562 && centre.longitude < 120.17063);

		// A marker without a snippet is reverse-geocoded; its window then offers it to the page.
		Point p = map.getProjection().toScreenLocation(square.getPosition());
		tap(mapView(screen), p.x, p.y);
		assertTrue(square.isInfoWindowShown());
		assertEquals("浙江省杭州市", square.getTitle());
		tap(screen.findViewById(R.id.mapComfirmBtn), 1, 1);
		returnToPage(host, screen);

		JSONObject chosen = new JSONObject(Page.answer(host.getCurrentWebView(), "mark").substring("callback:".length()));
		assertEquals(30.28174, chosen.getDouble("Latitude"), 1e-9);
		assertEquals(120.17063, chosen.getDouble("Longitude"), 1e-9);
		assertEquals("浙江省杭州市", chosen.getString("Title"));
		assertEquals("拱墅区中山北路552号西湖文化广场", chosen.getString("Snippet"));
	}

	@Test
	public void markMapFramesItsPointsClosely() throws Exception {
		NetMobileActivity host = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		String points = "[{\"Latitude\":30.27619,\"Longitude\":120.16562},{\"Latitude\":30.28174,\"Longitude\":120.17063}]";
		Page.call(host.getCurrentWebView(), "markMap", "mark", new JSONArray().put(points).put("false").put("false"));
		MarkMapActivity screen = started(host, MarkMapActivity.class, 110);

		LatLngBounds shown = mapView(screen).getMap().getProjection().getVisibleRegion().latLngBounds;
		assertTrue(shown.contains(new LatLng(30.27619, 120.16562)));
		assertTrue(shown.contains(new LatLng(30.28174, 120.17063)));
		// The two points fill the map: what it shows is less than twice as wide as they lie apart.
		assertTrue(shown.northeast.longitude - shown.southwest.longitude < 2 * (120.17063 - 120.16562));
	}

	@Test
	public void markMapWithNoPointsOpensTheMapWithoutMarkers() throws Exception {
		NetMobileActivity host = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		Page.call(host.getCurrentWebView(), "markMap", "mark", new JSONArray().put("[]").put("false").put("false"));
		MarkMapActivity screen = started(host, MarkMapActivity.class, 110);
		assertEquals(0, mapView(screen).getMap().getMapScreenMarkers().size());
	}

	@Test
	public void selectLocationReturnsTheConfirmedPointAndItsAddress() throws Exception {
		System.setProperty("amap.location", "30.2760,120.1640");
		NetMobileActivity host = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		// Locating, with no point given: the map goes to the fix and keeps it as the last one.
		Page.call(host.getCurrentWebView(), "selectLocation", "pick", new JSONArray().put(true).put(-1).put(-1).put(17));
		SelectLocationActivity screen = started(host, SelectLocationActivity.class, 100);

		MapView mapView = mapView(screen);
		LatLng target = mapView.getMap().getCameraPosition().target;
		assertEquals(30.276, target.latitude, 1e-5);
		assertEquals(120.164, target.longitude, 1e-5);
		assertEquals(17, mapView.getMap().getCameraPosition().zoom, 1e-3);
		assertEquals("30.276", SharedPrefUtil.get("APP_RECORD", "Latitude", null));

		// Tapping the pin asks for the address under it; the confirmed point goes back.
		mapView.getChildAt(mapView.getChildCount() - 1).performClick();
		idle(Duration.ofMillis(100));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("浙江省杭州市拱墅区上塘路158号浙江省人民医院", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ofMillis(100));
		returnToPage(host, screen);

		JSONObject picked = new JSONObject(Page.answer(host.getCurrentWebView(), "pick").substring("callback:".length()));
		assertEquals(30.276, picked.getDouble("Latitude"), 1e-5);
		assertEquals(120.164, picked.getDouble("Longitude"), 1e-5);
		assertEquals("浙江省杭州市拱墅区上塘路158号浙江省人民医院", picked.getString("LocationDesc"));
	}
}
