package com.ai.ipu.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.webview.IpuWebView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import testsupport.Launch;
import testsupport.Page;

/**
 * MobileScreenShort (secure flag, screenshot of the screen) and IpuLifeCyclePlugin (background/foreground events).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenAndLifeCyclePluginsTest {

	@Test
	public void aScreenshotsPathComesBack() throws Exception {
		NetMobileActivity activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		IpuWebView webView = activity.getCurrentWebView();
		String answer = Page.ask(webView, "getScreenImage", "shot", new JSONArray().put(0));
		assertTrue(answer, answer.matches("callback:.*/screen/activity\\d{8}-\\d{6}\\.png"));
		File file = new File(answer.substring("callback:".length()));
		Bitmap image = BitmapFactory.decodeFile(file.getPath());
		assertNotNull(image);
		View decor = activity.getWindow().getDecorView();
		assertEquals(decor.getWidth(), image.getWidth());
	}

	@Test
	public void theSecureFlagGoesOnAndOff() throws Exception {
		NetMobileActivity activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		IpuWebView webView = activity.getCurrentWebView();
		Page.call(webView, "captureScreen", "c1", new JSONArray().put(false));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
		assertEquals("callback:false", Page.ask(webView, "getCaptrueScreenStatus", "s1", new JSONArray()));

		Page.call(webView, "captureScreen", "c2", new JSONArray().put(true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
		assertEquals("callback:true", Page.ask(webView, "getCaptrueScreenStatus", "s2", new JSONArray()));
	}

	@Test
	public void goingToTheBackgroundAndBackRaisesThePagesEvents() throws Exception {
		NetMobileActivity activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		IpuWebView webView = activity.getCurrentWebView();
		assertEquals("callback:0", Page.ask(webView, "addForeBackGroundListner", "l", new JSONArray()));

		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("window.IpuMobile && IpuMobile.triggerEvent('onBackGround');", shadowOf(webView).getLastEvaluatedJavascript());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("window.IpuMobile && IpuMobile.triggerEvent('onForeGround');", shadowOf(webView).getLastEvaluatedJavascript());

		assertEquals("callback:0", Page.ask(webView, "deleteForeBackGroundListner", "d", new JSONArray()));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("IpuMobile.callback('d','0')", shadowOf(webView).getLastEvaluatedJavascript());
	}
}
