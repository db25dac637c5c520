package com.normeria.yth.renew;

import static com.normeria.yth.renew.MapScreen.mapTexts;
import static com.normeria.yth.renew.MapScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppServerSupport;

/**
 * The potential-user map (showBandPotentialUserMap): an area's counts by kind pop up as a list whose potential-user
 * row opens that page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSearchResourceMapTest {

	@BeforeClass
	public static void server() throws Exception {
		AppServerSupport.start();
	}

	@Test
	public void areaCountsPopUpAndOpenThePotentialUsers() throws Exception {
		Intent intent = MapScreen.openFromPage("showBandPotentialUserMap", new JSONObject()
				.put("type", MapScreen.typeOnFirstPage("showBandPotentialUserMap"))
				.put("title", "潜在用户").put("staffId", "S001").put("apart_lat", "30.2741").put("apart_lng", "120.1551"));
		NewSearchResourceMapWithSearchActivity screen = MapScreen.launched(NewSearchResourceMapWithSearchActivity.class, intent);
		MapView mapView = screen.findViewById(R.id.bdMapView);
		RecyclerView menu = screen.findViewById(R.id.resource_menu_listview);

		waitFor("the menu", () -> menu.getAdapter().getItemCount() == 2);
		waitFor("the first area's counts", () -> mapTexts(mapView).contains("翠苑一区"));
		String counts = mapTexts(mapView);
		assertTrue(counts, counts.contains("潜在用户: \n148") && counts.contains("营业厅: \n1") && counts.contains("社会渠道: \n1"));

		// The areas still to cover come in with their layer; a tap in one shows its counts.
		MapScreen.tapRow(menu, "待覆盖小区");
		waitFor("the areas to cover", () -> screen.polygonDatas.size() == 3);
		MapScreen.tap(mapView, new LatLng(30.2690, 120.1620));
		waitFor("the tapped area's counts", () -> mapTexts(mapView).contains("马塍路小区"));
		assertTrue(mapTexts(mapView), mapTexts(mapView).contains("潜在用户: \n390"));

		MapScreen.tapRow(mapView, "潜在用户: ");
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(PotentialUserUrlActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/normeria-server/mobiledata?action=map.openPotentialUser&AREA_ID=A2001&TYPE=2",
				page.getStringExtra("url"));
		screen.onBackPressed();
	}
}
