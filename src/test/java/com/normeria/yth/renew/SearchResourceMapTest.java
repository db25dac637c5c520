package com.normeria.yth.renew;

import static com.normeria.yth.renew.MapScreen.mapTexts;
import static com.normeria.yth.renew.MapScreen.markers;
import static com.normeria.yth.renew.MapScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.normeria.yth.bean.ResourcesPointListRtnData;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppServerSupport;

/**
 * The band and station map (showBandAndStationMap): its layer menu from the app server, the chosen layers' areas and
 * points around the page's point, and an area's figures in a popup on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResourceMapTest {

	@BeforeClass
	public static void server() throws Exception {
		AppServerSupport.start();
	}

	private static Intent openFromPage() throws Exception {
		return MapScreen.openFromPage("showBandAndStationMap", new JSONObject().put("type", "1")
				.put("title", "宽带与渠道").put("staffId", "S001").put("loca_lat", "30.2741").put("loca_lng", "120.1551"));
	}

	@Test
	public void menuLayersAreasAndAreaPopup() throws Exception {
		Intent intent = openFromPage();
		assertEquals(SearchResourceMapWithSearchActivity.class.getName(), intent.getComponent().getClassName());
		SearchResourceMapWithSearchActivity screen = MapScreen.launched(SearchResourceMapWithSearchActivity.class, intent);
		MapView mapView = screen.findViewById(R.id.bdMapView);
		RecyclerView menu = screen.findViewById(R.id.resource_menu_listview);

		// The menu of type 1: three main types; the default layers (covered areas, halls) are drawn at once, and the
		// first area's figures pop up.
		waitFor("the menu", () -> menu.getAdapter().getItemCount() == 3);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.map_right_layer_layout).getVisibility());
		waitFor("the first area's popup", () -> mapTexts(mapView).contains("翠苑一区"));
		assertTrue(mapTexts(mapView), mapTexts(mapView).contains("住户数：860") && mapTexts(mapView).contains("空闲端口：312"));
		assertEquals(2, screen.polygonDatas.size());
		assertEquals(2, markers(mapView, "8").size());

		// Choosing the social channels adds their points within the radius.
		MapScreen.tapRow(menu, "社会渠道");
		waitFor("the channels", () -> markers(mapView, "9").size() == 2);
		assertEquals(2, markers(mapView, "8").size());

		// A tap inside the other area asks for its figures.
		MapScreen.tap(mapView, new LatLng(30.2800, 120.1480));
		waitFor("the tapped area's popup", () -> mapTexts(mapView).contains("文三新村"));
		assertTrue(mapTexts(mapView), mapTexts(mapView).contains("空闲端口：38"));
		screen.onBackPressed();
	}

	@Test
	public void aPointListReplyAfterTheScreenIsClosedIsDropped() throws Exception {
		Intent intent = openFromPage();
		ActivityController<SearchResourceMapWithSearchActivity> controller =
				Robolectric.buildActivity(SearchResourceMapWithSearchActivity.class, intent).setup();
		SearchResourceMapWithSearchActivity screen = controller.get();
		MapView mapView = screen.findViewById(R.id.bdMapView);
		waitFor("the first area's popup", () -> mapTexts(mapView).contains("翠苑一区"));
		controller.pause().stop().destroy();
		Handler handler = screen.pointListHandler;
		Message reply = handler.obtainMessage();
		reply.arg1 = 1;
		reply.obj = new ResourcesPointListRtnData();
		handler.handleMessage(reply);
	}
}
