package com.normeria.yth.renew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.SafeWebView;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.normeria.yth.func.DoubleSeekBar;
import com.normeria.yth.util.ModelContent;
import com.normeria.yth.util.RequestCommonTaskDataUtil;
import com.normeria.yth.util.RequestResourcesDataUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import testsupport.AppServerSupport;
import testsupport.Launch;

/**
 * The page's map jobs on the task map (mapCommonAbility) and the nearby-customer map (showNearbyMarketing), against
 * the app server stand-in (data/taskmap.json, and data/resources.json for the layer query).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class TaskMapJobsTest {

	/** Marker icons the stand-in serves. */
	private static final int BLUE = 0xFF2B7BF0, GREEN = 0xFF3AB05E;

	@Before
	public void startServer() throws Exception {
		AppServerSupport.start();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Lets the requests, icon loads and layouts run until the condition holds (the first ones warm up slowly). */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The page calls the plugin action; the screen it starts is built from the started intent. */
	private static <T extends android.app.Activity> T openFromPage(Class<T> screen, String action, String param) throws Exception {
		NetMobileActivity host = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		IpuWebView webView = host.getCurrentWebView();
		String prompt = SafeWebView.PROMPT_PREFIX + new JSONObject().put("obj", "PluginManager").put("func", "exec")
				.put("args", new JSONArray().put(action).put("cb").put(new JSONArray().put(param).toString()));
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), prompt, "", result));
		idle();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Where a point stands on the map view (Web Mercator at the map's zoom, centred on its target). */
	private static Point screen(MapView map, double lat, double lng) {
		MapStatus status = map.getMap().getMapStatus();
		double world = 256 * Math.pow(2, status.zoom);
		return new Point((int) Math.round(x(lng, world) - x(status.target.longitude, world) + map.getWidth() / 2.0),
				(int) Math.round(y(lat, world) - y(status.target.latitude, world) + map.getHeight() / 2.0));
	}

	private static double x(double lng, double world) {
		return (lng + 180) / 360 * world;
	}

	private static double y(double lat, double world) {
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}

	/** The map as drawn. */
	private static Bitmap drawn(MapView map) {
		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The colour drawn inside a marker standing on a point (its icon's lower left, clear of the count). */
	private static int markerColour(MapView map, double lat, double lng) {
		Point p = screen(map, lat, lng);
		return drawn(map).getPixel(p.x - 10, p.y - 3);
	}

	private static int colourAt(MapView map, double lat, double lng) {
		Point p = screen(map, lat, lng);
		return drawn(map).getPixel(p.x, p.y);
	}

	private static void tap(MapView map, double lat, double lng) {
		Point p = screen(map, lat, lng);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x - 10, p.y - 3, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, p.x - 10, p.y - 3, 0));
	}

	private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
		return list.findViewHolderForAdapterPosition(position);
	}

	/** Opens the filter panel and waits for its three options (ARPU, user type, broadband). */
	private static RecyclerView openFilter(android.app.Activity screen) throws InterruptedException {
		screen.findViewById(R.id.filter_config_click_layout).performClick();
		RecyclerView filters = screen.findViewById(R.id.filter_config_recyclerView);
		waitFor("filter options", () -> filters.getAdapter() != null && row(filters, 2) != null
				&& ((RecyclerView) row(filters, 2).itemView.findViewById(R.id.select_recyclerView)).getChildCount() > 0);
		return filters;
	}

	/** Taps one choice of a grid option of the filter panel. */
	private static void choose(RecyclerView filters, int option, int choice) {
		RecyclerView grid = row(filters, option).itemView.findViewById(R.id.select_recyclerView);
		row(grid, choice).itemView.performClick();
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void nearbyUsersOfTheChosenTaskShowAndTheirCardOpensTheUserPage() throws Exception {
		NearMarketingActivity screen = openFromPage(NearMarketingActivity.class, "showNearbyMarketing",
				"{\"title\":\"周边营销\",\"staffId\":\"S001\",\"loca_lat\":\"30.2745\",\"loca_lng\":\"120.1555\"}");
		RecyclerView tasks = screen.findViewById(R.id.taskList);
		waitFor("S001's two tasks", () -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 2);
		MapView map = screen.findViewById(R.id.bdMapView);
		// The first task (宽带到期续费) is chosen: its users near the centre show; 孙三 of the other task does not.
		waitFor("赵一 and 钱二", () -> markerColour(map, 30.2748, 120.1560) == BLUE && markerColour(map, 30.2738, 120.1548) == BLUE);
		assertNotEquals(GREEN, markerColour(map, 30.2752, 120.1566));

		tap(map, 30.2748, 120.1560);
		waitFor("赵一's card", () -> screen.findViewById(R.id.user_cardview_bottom_layout).getVisibility() == View.VISIBLE);
		assertEquals("赵一", text(screen, R.id.tv_user_name_cardview));
		assertEquals("宽带潜客", text(screen, R.id.tv_user_type_cardview));
		assertEquals("任务名称：宽带到期续费", text(screen, R.id.tv_task_name_cardview));

		screen.findViewById(R.id.user_cardview_bottom_layout).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		String url = ModelContent.requestHost + "/portal-server/mobiledata?action=common.openUserDetail&seqUserId=U1&staffId=S001";
		assertEquals(url, page.getStringExtra("url"));
		PotentialUserUrlActivity detail = Launch.behindLicenceCheck(PotentialUserUrlActivity.class, page);
		assertEquals(url, shadowOf(detail.getCurrentWebView()).getLastLoadedUrl());
		assertTrue(get(url).contains("<h3>赵一</h3>"));
	}

	@Test
	public void aUserTypeFilterNarrowsTheUsersAndABroadbandLayerDrawsItsAreas() throws Exception {
		NearMarketingActivity screen = openFromPage(NearMarketingActivity.class, "showNearbyMarketing",
				"{\"staffId\":\"S001\",\"loca_lat\":\"30.2745\",\"loca_lng\":\"120.1555\"}");
		MapView map = screen.findViewById(R.id.bdMapView);
		waitFor("赵一", () -> markerColour(map, 30.2748, 120.1560) == BLUE);

		RecyclerView filters = openFilter(screen);
		choose(filters, 1, 1); // 用户类型: 合约到期
		screen.findViewById(R.id.ok_btn).performClick();
		waitFor("only 钱二", () -> markerColour(map, 30.2748, 120.1560) != BLUE && markerColour(map, 30.2738, 120.1548) == BLUE);

		// 已覆盖小区: 翠苑一区 (30.2721-30.2761, 120.1531-120.1571) is drawn over the search circle.
		filters = openFilter(screen);
		choose(filters, 2, 0);
		screen.findViewById(R.id.ok_btn).performClick();
		waitFor("翠苑一区", () -> colourAt(map, 30.2725, 120.1540) != colourAt(map, 30.2765, 120.1540));
	}

	@Test
	public void taskPointsShowAPointListsItsChildTasksAndTheArpuFilterNarrowsThem() throws Exception {
		CommonTaskActivity screen = openFromPage(CommonTaskActivity.class, "mapCommonAbility",
				"{\"type\":\"1\",\"title\":\"宽带任务\",\"staffId\":\"S001\",\"loca_lat\":\"30.2700\",\"loca_lng\":\"120.1600\"}");
		RecyclerView tasks = screen.findViewById(R.id.taskList);
		waitFor("S001's two tasks of type 1", () -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 2);
		MapView map = screen.findViewById(R.id.bdMapView);
		// The first task (宽带续费专项) is chosen: its two points near the centre show, not the other task's.
		waitFor("its points", () -> markerColour(map, 30.2705, 120.1605) == BLUE && markerColour(map, 30.2695, 120.1590) == BLUE);
		assertNotEquals(GREEN, markerColour(map, 30.2710, 120.1615));

		tap(map, 30.2705, 120.1605);
		RecyclerView children = screen.findViewById(R.id.child_taskList);
		waitFor("three child tasks", () -> children.getAdapter() != null && children.getAdapter().getItemCount() == 3
				&& children.getVisibility() == View.VISIBLE);

		// ARPU from 100 up: the left thumb dragged a third of the way along 0~300.
		RecyclerView filters = openFilter(screen);
		DoubleSeekBar slider = row(filters, 0).itemView.findViewById(R.id.slide_seekbar);
		float thumb = 10 * slider.getResources().getDisplayMetrics().density;
		float length = slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight() - 2 * thumb;
		float from = slider.getPaddingLeft() + thumb, to = from + length / 3;
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 5, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 5, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 5, 0));
		assertEquals("100", ((TextView) row(filters, 0).itemView.findViewById(R.id.cur_min_tv)).getText().toString());
		screen.findViewById(R.id.ok_btn).performClick();
		waitFor("two child tasks", () -> children.getAdapter().getItemCount() == 2 && children.getVisibility() == View.VISIBLE);
		assertEquals("望江苑1幢202", ((TextView) row(children, 0).itemView.findViewById(R.id.task_name_tv)).getText().toString());

		row(children, 0).itemView.findViewById(R.id.btn_handle).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(PotentialUserUrlActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(get(page.getStringExtra("url")).contains("望江苑1幢202"));
	}

	@Test
	public void withoutTasksTheListSaysSoAndARefusedRequestShowsTheReasonWithARetry() throws Exception {
		CommonTaskActivity common = openFromPage(CommonTaskActivity.class, "mapCommonAbility",
				"{\"type\":\"1\",\"staffId\":\"S009\",\"loca_lat\":\"30.2700\",\"loca_lng\":\"120.1600\"}");
		waitFor("the no-task hint", () -> common.findViewById(R.id.no_data_hint).getVisibility() == View.VISIBLE
				&& common.findViewById(R.id.task_list_bottom_sheet_layout).getVisibility() == View.VISIBLE);

		openFromPage(NearMarketingActivity.class, "showNearbyMarketing", "{\"loca_lat\":\"30.2745\",\"loca_lng\":\"120.1555\"}");
		waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("queryTaskInfoList缺少员工编号", shadowOf(refusal).getMessage().toString());
		refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the retried refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != refusal);
		assertEquals("queryTaskInfoList缺少员工编号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aType2TaskMapHasNoFilterAndShowsOnlyThePointsOfTheTasksArea() throws Exception {
		CommonTaskActivity screen = openFromPage(CommonTaskActivity.class, "mapCommonAbility",
				"{\"type\":\"2\",\"staffId\":\"S001\",\"loca_lat\":\"30.2700\",\"loca_lng\":\"120.1600\"}");
		assertEquals(View.GONE, screen.findViewById(R.id.filter_config_click_layout).getVisibility());
		MapView map = screen.findViewById(R.id.bdMapView);
		// 小区走访 covers area A1: 婺江苑 (AD5) shows, 秋涛苑 (AD6, area A3) does not.
		waitFor("婺江苑", () -> markerColour(map, 30.2702, 120.1594) == BLUE);
		assertNotEquals(BLUE, markerColour(map, 30.2697, 120.1608));
	}

	@Test
	public void theLayerQueryCarriesItsExtraParameters() throws Exception {
		// Business halls (layer 8) near the centre: one opened in 2018, one in 2026; MONTH=202001 keeps the first.
		HashMap<String, HashMap<String, String>> month = new HashMap<>();
		month.put("8", new HashMap<>());
		month.get("8").put("MONTH", "202001");
		String all = RequestResourcesDataUtil.requestResourcesPointListData("8", new HashMap<>(), 30.2745, 120.1555, "4", "S001");
		String opened = RequestResourcesDataUtil.requestResourcesPointListData("8", month, 30.2745, 120.1555, "4", "S001");
		assertEquals(2, new JSONObject(all).getJSONArray("LIST").getJSONObject(0).getJSONArray("DATA").length());
		assertEquals(1, new JSONObject(opened).getJSONArray("LIST").getJSONObject(0).getJSONArray("DATA").length());
	}

	@Test
	public void aChildTaskSearchByAChineseNameFindsItsChildTasks() throws Exception {
		// 望江苑1幢 at T101's point AD1: 101 and 202, not 2幢301.
		String found = RequestCommonTaskDataUtil.requestPointDetailListData("S001", "T101", "AD1", "2", "望江苑1幢", 1, new HashMap());
		assertEquals(2, new JSONObject(found).getJSONObject("DATA").getJSONArray("list").length());
	}
}
