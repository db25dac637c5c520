package com.ai.ipu.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.common.keyboard.KeyboardActivity;
import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.webview.IpuWebView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Launch;
import testsupport.Page;

/**
 * Security screens a page opens: the safe keyboard (MobileKeyboard → KeyboardActivity). The gesture lock is not
 * tested: its digest (app.crypto.DigestUtil) has blank strings.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityScreensTest {

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void keysTypedOnTheKeyboardReachThePageFunction() throws Exception {
		NetMobileActivity activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		IpuWebView webView = activity.getCurrentWebView();
		Page.call(webView, "openKeyboard", "k", new JSONArray().put("onPin").put("{\"enablePreview\":false}"));
		KeyboardActivity keyboard = Robolectric
				.buildActivity(KeyboardActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		KeyboardView view = (KeyboardView) keyboard.findViewById(R.id.keyboard_view);

		for (int code : new int[] {'7', 'q', -5}) {
			for (Keyboard.Key key : view.getKeyboard().getKeys()) {
				if (key.codes[0] == code) {
					float x = key.x + key.width / 2f + view.getPaddingLeft();
					float y = key.y + key.height / 2f + view.getPaddingTop();
					touch(view, MotionEvent.ACTION_DOWN, x, y);
					touch(view, MotionEvent.ACTION_UP, x, y);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			String typed = code == -5 ? "-1" : String.valueOf((char) code);
			assertEquals("(function(msg){onPin(unescape(msg));})('" + typed + "')", shadowOf(webView).getLastEvaluatedJavascript());
		}
	}
}
