package com.ai.ipu.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.common.keyboard.KeyboardActivity;
import com.ai.ipu.mobile.common.screenlock.ScreenUnlockActivity;
import com.ai.ipu.mobile.common.screenlock.view.LocusPassWordView;
import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.webview.IpuWebView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigInteger;
import java.security.MessageDigest;

import testsupport.Launch;
import testsupport.Page;

/**
 * Security screens a page opens: the gesture lock (MobileScreenLock → ScreenUnlockActivity) and the safe keyboard
 * (MobileKeyboard → KeyboardActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityScreensTest {

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Draws the pattern (points 0-8, row by row) across the lock view's 3x3 grid. */
	private static void draw(View lock, String pattern) {
		float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
		assertTrue(cell > 0);
		for (int i = 0; i < pattern.length(); i++) {
			int point = pattern.charAt(i) - '0';
			float x = (lock.getWidth() - cell * 3) / 2 + cell * (point % 3 + 0.5f);
			float y = (lock.getHeight() - cell * 3) / 2 + cell * (point / 3 + 0.5f);
			touch(lock, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
			if (i == pattern.length() - 1) {
				touch(lock, MotionEvent.ACTION_UP, x, y);
			}
		}
	}

	private static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}

	@Test
	public void theSavedGestureUnlocksAndAWrongOneIsRefused() throws Exception {
		NetMobileActivity activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		IpuWebView webView = activity.getCurrentWebView();
		assertEquals("callback:{\"lockState\":\"\"}", Page.ask(webView, "getScreenLockState", "s0", new JSONArray()));
		// The lock as the set-lock screen saves it: the pattern's MD5 and the page's data.
		new LocusPassWordView(activity).resetPassWord(md5("01258"), "{\"STAFF\":\"13800000001\"}");
		assertEquals("callback:{\"lockState\":\"1\"}", Page.ask(webView, "getScreenLockState", "s1", new JSONArray()));

		Page.call(webView, "screenUnlock", "u", new JSONArray().put("Index"));
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		ScreenUnlockActivity unlock = Robolectric.buildActivity(ScreenUnlockActivity.class, opened.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View lock = unlock.findViewById(R.id.lock_view);

		draw(lock, "0125");
		assertFalse(unlock.isFinishing());
		assertEquals("解锁图案错误，请重新绘制", ((TextView) unlock.findViewById(R.id.notify)).getText().toString());

		draw(lock, "01258");
		assertTrue(unlock.isFinishing());
		assertEquals(ScreenUnlockActivity.SCREEN_UNLOCK, shadowOf(unlock).getResultCode());
		shadowOf(activity).receiveResult(opened.intent, shadowOf(unlock).getResultCode(), shadowOf(unlock).getResultIntent());
		assertEquals("callback:{\"STAFF\":\"13800000001\"}", Page.answer(webView, "u"));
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
