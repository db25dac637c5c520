package com.normeria.yth.renew;

import static com.normeria.yth.renew.MapScreen.markers;
import static com.normeria.yth.renew.MapScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.ipu.basic.net.http.HttpTool;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppServerSupport;
import testsupport.Launch;

/**
 * Resource information collection (collectResources): the staff member's collection tasks, the points of the chosen
 * tasks on the map, a point's card and the collection page it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceInfoCollectTest {

	@BeforeClass
	public static void server() throws Exception {
		AppServerSupport.start();
	}

	@After
	public void clearFix() {
		System.clearProperty("baidu.location");
	}

	@Test
	public void tasksPointsCardAndActionPage() throws Exception {
		System.setProperty("baidu.location", "30.2741,120.1551");
		Intent intent = MapScreen.openFromPage("collectResources", new JSONObject().put("staffId", "S001"));
		ResourceInfoCollectActivity screen = MapScreen.launched(ResourceInfoCollectActivity.class, intent);
		MapView mapView = screen.findViewById(R.id.bdMapView);
		RecyclerView tasks = screen.findViewById(R.id.taskList);

		// S001's two tasks; the first starts chosen and its two points come onto the map.
		waitFor("the tasks", () -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 2);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.task_list_bottom_sheet_layout).getVisibility());
		waitFor("the first task's points", () -> markers(mapView, null).size() == 2);

		// Choosing the second task as well adds its point.
		MapScreen.tapRow(tasks, "文三新村");
		waitFor("both tasks' points", () -> markers(mapView, null).size() == 3);

		// A point's card, and the collection page its button opens.
		MapScreen.tapMarker(mapView, new LatLng(30.2745, 120.1548));
		View card = screen.findViewById(R.id.task_child_cardview_bottom_layout);
		waitFor("the card", () -> card.getVisibility() == View.VISIBLE);
		assertEquals("翠苑一区.1幢1单元", ((TextView) screen.findViewById(R.id.tv_community_name_cardview)).getText().toString());
		assertEquals("翠苑一区1幢1单元", ((TextView) screen.findViewById(R.id.tv_address_cardview)).getText().toString());
		screen.findViewById(R.id.btn_handle).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		String url = page.getStringExtra("url");
		assertEquals("http://127.0.0.1:18080/normeria-server/mobiledata?action=infoCollect.openGather&QR_CODE=QR0001&gatherType=1&STAFF_ID=S001", url);
		String html = HttpTool.httpRequest(url, "", "POST");
		assertTrue(html, html.contains("翠苑一区.1幢1单元") && html.contains("待采集"));
		PotentialUserUrlActivity pageScreen = Launch.behindLicenceCheck(PotentialUserUrlActivity.class, page);
		assertEquals(url, shadowOf(pageScreen.getCurrentWebView()).getLastLoadedUrl());
		screen.onBackPressed();
	}

	/** A failed fix (TypeCriteriaException, no city code) only tells the staff member that locating failed. */
	@Test
	public void failedFixShowsTheHint() throws Exception {
		System.setProperty("baidu.location", "30.2741,120.1551,62");
		Intent intent = MapScreen.openFromPage("collectResources", new JSONObject().put("staffId", "S001"));
		ResourceInfoCollectActivity screen = MapScreen.launched(ResourceInfoCollectActivity.class, intent);
		waitFor("the hint", () -> "定位失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		screen.onBackPressed();
	}

	/** A refused task list is shown in a dialog whose retry asks for the task list again. */
	@Test
	public void refusedTaskListIsRetried() throws Exception {
		System.setProperty("baidu.location", "30.2741,120.1551");
		Intent intent = MapScreen.openFromPage("collectResources", new JSONObject());
		ResourceInfoCollectActivity screen = MapScreen.launched(ResourceInfoCollectActivity.class, intent);
		waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("getTaskList缺少工号", shadowOf(dialog).getMessage().toString());

		screen.mNearMarketingFunc.setStaffId("S002");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		RecyclerView tasks = screen.findViewById(R.id.taskList);
		waitFor("S002's tasks", () -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 2);
		assertTrue(MapScreen.find(tasks, "钱江新城") != null);
		screen.onBackPressed();
	}
}
