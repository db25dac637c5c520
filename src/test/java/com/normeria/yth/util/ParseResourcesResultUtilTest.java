package com.normeria.yth.util;

import static org.junit.Assert.assertEquals;

import com.normeria.yth.bean.ResourcesMenuBean;
import com.normeria.yth.bean.ResourcesPointListRtnData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** The nearby-customer map's point list keeps only the layers of its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParseResourcesResultUtilTest {

	@Test
	public void layerOutsideTheMenuIsLeftOut() throws Exception {
		ResourcesMenuBean broadband = new ResourcesMenuBean();
		broadband.setLayerId("BR01");
		broadband.setShowType("polygon");
		broadband.setColor("#332B7BF0");
		HashMap<String, ResourcesMenuBean> menu = new HashMap<>();
		menu.put("BR01", broadband);
		JSONArray outline = new JSONArray().put(new JSONObject().put("lat", "30.22").put("lng", "120.21"));
		JSONObject area = new JSONObject().put("area_ID", "G01").put("area_NAME", "望江").put("area_JSON", outline.toString());
		JSONArray layers = new JSONArray()
				.put(new JSONObject().put("LAYER_ID", "BR01").put("DATA", new JSONArray().put(area)))
				.put(new JSONObject().put("LAYER_ID", "BR09").put("DATA", new JSONArray().put(new JSONObject().put("area_ID", "G09"))));
		String reply = new JSONObject().put("X_RESULTINFO", "OK").put("X_RESULTCODE", "0").put("distance", "2")
				.put("LIST", layers).toString();
		ResourcesPointListRtnData result = new ResourcesPointListRtnData();
		ParseResourcesResultUtil.parseResourcesPointListResultData("NearMarketingActivity", reply, result, menu);

		assertEquals(1, result.getClassedResourcesPointDatas().size());
		assertEquals(1, result.getResourcesPointList().size());
		assertEquals("G01", result.getResourcesPointList().get(0).getAreaId());
		assertEquals(2000, result.getDistance());
	}
}
