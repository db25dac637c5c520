package com.ai.ipu.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The resource table that aapt builds must agree with the ids given in com.ai.ipu.mobile.R:
 * a layout inflated by its given id holds the views that its activity looks up, by their types.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {
	private View inflate(int layout) {
		return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
	}

	@Test
	public void browserLayoutHoldsTheViewsOfBrowserActivity() {
		View v = inflate(R.layout.browser);
		assertTrue(v.findViewById(R.id.ll_btn) instanceof LinearLayout);
		assertTrue(v.findViewById(R.id.et_url) instanceof EditText);
		assertTrue(v.findViewById(R.id.web) instanceof WebView);
		for (int id : new int[] { R.id.btn_visit, R.id.btn_home, R.id.btn_left, R.id.btn_right, R.id.btn_exit }) {
			assertTrue(v.findViewById(id) instanceof Button);
		}
	}

	@Test
	public void popupLayoutHoldsTheViewsOfPopupMore() {
		View v = inflate(R.layout.popup_more);
		for (int id : new int[] { R.id.close_popup_tv, R.id.share_popup_tv, R.id.refresh_popup_tv, R.id.copylink_popup_tv, R.id.search_popup_tv }) {
			assertTrue(v.findViewById(id) instanceof TextView);
		}
		assertEquals("com.normeria.yth.renew:layout/popup_more", v.getResources().getResourceName(R.layout.popup_more));
	}
}
