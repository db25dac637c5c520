package com.normeria.yth.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.SafeWebView;
import com.baidu.mapapi.map.MapView;
import com.normeria.yth.renew.BdSelectLocationActivity;
import com.normeria.yth.renew.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import testsupport.Launch;

/**
 * The page's location jobs: picking a place on the Baidu map (selectBaiduLocation) and one fix (bdLocation).
 * Fixes come from the Baidu stand-in's setting, places from its places file (Hangzhou).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

	/** Beside 浙江省人民医院 (30.276190, 120.165620). */
	private static final String FIX = "30.2760,120.1640";

	@After
	public void clearFix() {
		System.clearProperty("baidu.location");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the page-side script sends: PluginManager.exec(action, callback, params). */
	private static void callFromPage(IpuWebView webView, String action, String callback, String param) throws Exception {
		String prompt = SafeWebView.PROMPT_PREFIX + new JSONObject().put("obj", "PluginManager").put("func", "exec")
				.put("args", new JSONArray().put(action).put(callback).put(new JSONArray().put(param).toString()));
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), prompt, "", result));
		idle();
	}

	/** The JSON the page's callback receives, or null when the last script was no callback of that id. */
	private static JSONObject callbackTo(IpuWebView webView, String id) throws Exception {
		String js = String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
		String head = "IpuMobile.callback('" + id + "','";
		if (!js.startsWith(head)) {
			return null;
		}
		return new JSONObject(unescape(js.substring(head.length(), js.length() - 2)));
	}

	private static String unescape(String s) {
		Matcher m = Pattern.compile("%u([0-9A-F]{4})|%([0-9A-F]{2})").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int c = Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2), 16);
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) c)));
		}
		return m.appendTail(sb).toString();
	}

	/** The page opens the picker; the picker the plugin asked for is started with its intent. */
	private static BdSelectLocationActivity openPicker(NetMobileActivity host, String param) throws Exception {
		callFromPage(host.getCurrentWebView(), "selectBaiduLocation", "pick", param);
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		BdSelectLocationActivity picker = Robolectric.buildActivity(BdSelectLocationActivity.class, started.intent)
				.setup().get();
		idle();
		return picker;
	}

	/** The picker's result goes back to the page's activity, as the system would hand it over. */
	private static void returnToPage(NetMobileActivity host, BdSelectLocationActivity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(host).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		idle();
	}

	private static RecyclerView placeList(Activity picker) {
		RecyclerView list = picker.findViewById(R.id.lv_searchAddress);
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		return list;
	}

	private static void tapRow(RecyclerView list, int position) {
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		idle();
	}

	@Test
	public void searchedPlaceNearTheMapCentreGoesBackToThePage() throws Exception {
		System.setProperty("baidu.location", FIX);
		NetMobileActivity host = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		BdSelectLocationActivity picker = openPicker(host, "{\"radius\":\"2000\"}");

		((EditText) picker.findViewById(R.id.search_edit)).setText("医院");
		idle();
		RecyclerView list = placeList(picker);
		// 杭州市第一人民医院 is 2.4 km away, outside the radius.
		assertEquals(1, list.getAdapter().getItemCount());
		tapRow(list, 0);
		returnToPage(host, picker);

		JSONObject place = callbackTo(host.getCurrentWebView(), "pick");
		assertEquals("30.27619", place.getString("latitude"));
		assertEquals("120.16562", place.getString("longitude"));
		assertEquals("上塘路158号", place.getString("address"));
		assertEquals("浙江省", place.getString("province"));
		assertEquals("杭州市", place.getString("city"));
		assertEquals("拱墅区", place.getString("area"));
		assertEquals("30.276", place.getJSONObject("current_location").getString("latitude"));
		assertEquals("120.164", place.getJSONObject("current_location").getString("longitude"));
	}

	@Test
	public void searchWithNoMatchListsNothingAndBackingOutAnswersThePageNothing() throws Exception {
		System.setProperty("baidu.location", FIX);
		NetMobileActivity host = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		BdSelectLocationActivity picker = openPicker(host, "{}");
		assertTrue("places around the fix", placeList(picker).getAdapter().getItemCount() > 0);
		String before = String.valueOf(shadowOf(host.getCurrentWebView()).getLastEvaluatedJavascript());

		((EditText) picker.findViewById(R.id.search_edit)).setText("游泳馆");
		idle();
		assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
		assertEquals(0, placeList(picker).getAdapter().getItemCount());

		// Back first clears the keyword, then closes the picker without a place.
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(picker.isFinishing());
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnToPage(host, picker);
		assertEquals(before, String.valueOf(shadowOf(host.getCurrentWebView()).getLastEvaluatedJavascript()));
	}

	@Test
	public void withoutAUsableFixClearingAndPickingStillWorkAndTheCurrentLocationIsEmpty() throws Exception {
		// A failed fix (TypeCriteriaException): the map listens, but there is no current position.
		System.setProperty("baidu.location", FIX + ",62");
		NetMobileActivity host = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		BdSelectLocationActivity picker = openPicker(host, "{}");

		picker.findViewById(R.id.search_edit_delete).performClick();
		idle();

		MapView map = picker.findViewById(R.id.bmapView);
		map.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 720, 720);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 360, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 300, 0));
		idle();

		RecyclerView list = placeList(picker);
		assertTrue("places around the dragged centre", list.getAdapter().getItemCount() > 0);
		tapRow(list, 0);
		returnToPage(host, picker);

		JSONObject place = callbackTo(host.getCurrentWebView(), "pick");
		assertFalse(place.getString("latitude").isEmpty());
		assertEquals("浙江省", place.getString("province"));
		assertEquals("", place.getJSONObject("current_location").getString("latitude"));
		assertEquals("", place.getJSONObject("current_location").getString("longitude"));
	}

	@Test
	public void oneFixGoesBackToThePage() throws Exception {
		System.setProperty("baidu.location", FIX);
		NetMobileActivity host = Launch.behindLicenceCheck(NetMobileActivity.class, null);

		callFromPage(host.getCurrentWebView(), "bdLocation", "fix", "{}");

		JSONObject fix = callbackTo(host.getCurrentWebView(), "fix");
		assertEquals(30.276, fix.getDouble("Latitude"), 1e-9);
		assertEquals(120.164, fix.getDouble("Longitude"), 1e-9);
		assertEquals(61, fix.getInt("LocateMode"));
		assertEquals("gps定位成功", fix.getString("Describe"));
		assertEquals("杭州市", fix.getString("City"));
	}
}
