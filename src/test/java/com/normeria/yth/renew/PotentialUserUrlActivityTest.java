package com.normeria.yth.renew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Launch;

/**
 * The potential-user page opens the URL it is given, without the URL bar, and back closes it with the success code.
 */
@RunWith(RobolectricTestRunner.class)
public class PotentialUserUrlActivityTest {

	@Test
	public void opensItsUrlAndBackClosesWithSuccess() {
		String url = "http://127.0.0.1:18080/normeria-server/mobiledata?action=map.openPotentialUser&AREA_ID=A1&TYPE=2";
		PotentialUserUrlActivity activity = Launch.behindLicenceCheck(PotentialUserUrlActivity.class,
				new Intent().putExtra("url", url));
		assertEquals(url, shadowOf(activity.getCurrentWebView()).getLastLoadedUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.topbar_url).getVisibility());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(PotentialUserUrlActivity.SUCCESS_CODE, shadowOf(activity).getResultCode());
	}
}
