package com.normeria.yth.renew;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.TextView;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.SafeWebView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import testsupport.Launch;

/** Test helpers of the map screens: the page's plugin call that opens one, waiting, and the map's contents. */
final class MapScreen {
	private MapScreen() {
	}

	/** The type that the first page (the app server stand-in's Index.html) hands the map action. */
	static String typeOnFirstPage(String action) throws Exception {
		String page = new String(Files.readAllBytes(Paths.get("stubs/standin/appserver/data/shell/Index.html")), "UTF-8");
		Matcher link = Pattern.compile("openMap\\('" + action + "', '([^']*)'").matcher(page);
		assertTrue(action, link.find());
		return link.group(1);
	}

	/** The page calls the plugin action; the intent the plugin started is returned. */
	static Intent openFromPage(String action, JSONObject param) throws Exception {
		NetMobileActivity host = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		IpuWebView webView = host.getCurrentWebView();
		String prompt = SafeWebView.PROMPT_PREFIX + new JSONObject().put("obj", "PluginManager").put("func", "exec")
				.put("args", new JSONArray().put(action).put("cb").put(new JSONArray().put(param.toString()).toString()));
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), prompt, "", result));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(host).getNextStartedActivity();
	}

	/** Runs the main looper (the phone's clock going on) until the condition holds; the stand-in answers meanwhile. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Every text shown on the map: its info window's and the scale's. */
	static String mapTexts(MapView mapView) {
		StringBuilder texts = new StringBuilder();
		collect(mapView, texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The markers on the map whose extra info names the layer. */
	static List<Marker> markers(MapView mapView, String layerId) {
		List<?> overlays;
		try {
			Field field = BaiduMap.class.getDeclaredField("overlays");
			field.setAccessible(true);
			overlays = new ArrayList<>((List<?>) field.get(mapView.getMap()));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		List<Marker> markers = new ArrayList<>();
		for (Object overlay : overlays) {
			if (overlay instanceof Marker && ((Marker) overlay).getExtraInfo() != null
					&& (layerId == null || layerId.equals(((Marker) overlay).getExtraInfo().getString("layerId")))) {
				markers.add((Marker) overlay);
			}
		}
		return markers;
	}

	/** A finger put down and lifted at the point of the map. */
	static void tap(MapView mapView, LatLng point) throws Exception {
		tap(mapView, point, 0);
	}

	/** A tap on the marker at the point: its icon stands above the point. */
	static void tapMarker(MapView mapView, LatLng point) throws Exception {
		tap(mapView, point, 5);
	}

	private static void tap(MapView mapView, LatLng point, int up) throws Exception {
		Method toScreen = mapView.getMap().getProjection().getClass().getDeclaredMethod("toScreenLocation", LatLng.class);
		toScreen.setAccessible(true);
		Point p = (Point) toScreen.invoke(mapView.getMap().getProjection(), point);
		p.y -= up;
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	/** Taps the row of a list (RecyclerView) that shows the text. */
	static void tapRow(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no row shows " + text);
		}
		while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T extends Activity> T launched(Class<T> screen, Intent intent) {
		return org.robolectric.Robolectric.buildActivity(screen, intent).setup().get();
	}
}
