package com.normeria.yth.renew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.SafeWebView;
import com.normeria.yth.bean.PostBean;
import com.normeria.yth.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.appserver.LoginRoutes;
import testsupport.AppServerSupport;

/**
 * Login through the screens against the app server stand-in: phone, slider check, SMS code, post choice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginFlowTest {
	private static final String PHONE = "13800000001";
	private static final String ONE_POST_PHONE = "13900000002";

	@Before
	public void startServer() throws Exception {
		AppServerSupport.start();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** A finger put on the left end of the bar and let go at x. */
	private static void drag(View view, float x) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, view.getHeight() / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, view.getHeight() / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
	}

	/** Slides the piece onto the hole the background shows, as a person would. */
	private static void solveSlider(SliderVerifyActivity slider) throws InterruptedException {
		ImageView picture = slider.findViewById(R.id.verify_view);
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && slider.findViewById(R.id.seekbar).isEnabled());
		Bitmap background = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		int hole = Integer.MAX_VALUE;
		for (int y = 0; y < background.getHeight(); y++) {
			for (int x = 0; x < background.getWidth(); x++) {
				if ((background.getPixel(x, y) & 0xFFFFFF) == LoginRoutes.HOLE_RGB) {
					hole = Math.min(hole, x);
				}
			}
		}
		// The screen works at the scale SliderVerifyActivity gives the 320-wide captcha.
		DisplayMetrics dm = slider.getResources().getDisplayMetrics();
		float scale = ((int) (dm.widthPixels * 0.8) - CommonUtil.dp2px(slider, 20)) / 320f;
		int travel = picture.getWidth() - Math.round(LoginRoutes.PIECE * scale);
		SeekBar seekBar = slider.findViewById(R.id.seekbar);
		int width = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
		drag(seekBar, seekBar.getPaddingLeft() + width * hole * scale / travel);
	}

	/** The code of the last SMS the server logged for the phone. */
	private static String lastSmsCode(String phone) throws Exception {
		String code = null;
		for (String line : Files.readAllLines(Paths.get(LoginRoutes.SMS_LOG), StandardCharsets.UTF_8)) {
			Matcher m = Pattern.compile("^" + phone + "\t.*[A-Z]{3}-(\\d{6})").matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		assertNotNull("no SMS to " + phone, code);
		return code;
	}

	/** Phone, slider check and SMS prefix: the login screen with the prefix in its code field. */
	private LoginActivity passSlider(String phone) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_user)).setText(phone);
		login.findViewById(R.id.btn_get_vcd).performClick();
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(SliderVerifyActivity.class.getName(), request.intent.getComponent().getClassName());
		shadowOf(login).clearNextStartedActivities();

		SliderVerifyActivity slider = Robolectric.buildActivity(SliderVerifyActivity.class, request.intent).setup().get();
		solveSlider(slider);
		waitFor(slider::isFinishing);
		assertEquals(1, shadowOf(slider).getResultCode());
		shadowOf(login).receiveResult(request.intent, 1, shadowOf(slider).getResultIntent());
		return login;
	}

	/** Slider check, then the SMS code the server logged, then the login button; returns once the next screen is asked for. */
	private LoginActivity enterSmsCode(String phone) throws Exception {
		LoginActivity login = passSlider(phone);
		EditText code = login.findViewById(R.id.et_login_vcd);
		assertTrue(code.getText().toString().matches("[A-Z]{3}-"));
		code.append(lastSmsCode(phone));
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.waiting_linearLayout).getVisibility());
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	/** Logs in a staff with a single post (SelectPostActivity takes it by itself) and opens the main screen. */
	private MainActivity logInWithOnePost() throws Exception {
		LoginActivity login = enterSmsCode(ONE_POST_PHONE);
		SelectPostActivity select = Robolectric.buildActivity(SelectPostActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		waitFor(() -> shadowOf(select).peekNextStartedActivity() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
		waitFor(() -> main.getCurrentWebView() != null);
		return main;
	}

	/** What the page-side script sends for a plugin action without parameters. */
	private static void callFromPage(MainActivity main, String action) throws Exception {
		IpuWebView webView = main.getCurrentWebView();
		String prompt = SafeWebView.PROMPT_PREFIX + new JSONObject().put("obj", "PluginManager").put("func", "exec")
				.put("args", new JSONArray().put(action).put("cb").put("[]"));
		JsPromptResult result = new JsPromptResult(r -> {
		});
		assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), prompt, "", result));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginWithSliderAndSmsCodeThenPostChoiceReachesMain() throws Exception {
		LoginActivity login = enterSmsCode(PHONE);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(SelectPostActivity.class.getName(), next.getComponent().getClassName());
		String loginToken = SharedPrefUtil.get("IPU_MOBILE_STORAGE", "LoginToken", "");
		assertFalse(loginToken.isEmpty());

		SelectPostActivity select = Robolectric.buildActivity(SelectPostActivity.class, next).setup().get();
		RecyclerView posts = select.findViewById(R.id.recyclerView_one);
		assertEquals(2, posts.getAdapter().getItemCount());
		View second = posts.getChildAt(1);
		assertEquals("网格经理", ((TextView) second.findViewById(R.id.tv_post_name)).getText().toString());
		second.performClick();
		waitFor(() -> shadowOf(select).peekNextStartedActivity() != null);
		Intent main = shadowOf(select).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		String postToken = SharedPrefUtil.get("IPU_MOBILE_STORAGE", "LoginToken", "");
		assertFalse(postToken.isEmpty());
		assertNotEquals(loginToken, postToken);
		assertTrue(SharedPrefUtil.get("IPU_MOBILE_STORAGE", "login_user", "").contains("HZ0002"));
		assertTrue(select.isFinishing());
		MainActivity mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		waitFor(() -> mainScreen.getCurrentWebView() != null);
	}

	@Test
	public void logoutFromThePageReturnsToLogin() throws Exception {
		MainActivity main = logInWithOnePost();
		callFromPage(main, "logout");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", SharedPrefUtil.get("IPU_MOBILE_STORAGE", "LoginToken", ""));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("", ((EditText) login.findViewById(R.id.et_login_user)).getText().toString());
	}

	@Test
	public void postChoiceFromThePageReopensSelectPostWithFreshPosts() throws Exception {
		MainActivity main = logInWithOnePost();
		String stale = "[" + new PostBean("旧岗位", "P00", "李芳", "旧部门") + "]";
		SharedPrefUtil.put("IPU_MOBILE_STORAGE", "staffDatas", stale);
		callFromPage(main, "reSelectPosition");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectPostActivity.class.getName(), next.getComponent().getClassName());
		SelectPostActivity select = Robolectric.buildActivity(SelectPostActivity.class, next).setup().get();
		RecyclerView posts = select.findViewById(R.id.recyclerView_one);
		waitFor(() -> posts.getChildCount() == 1);
		assertEquals("客户经理", ((TextView) posts.getChildAt(0).findViewById(R.id.tv_post_name)).getText().toString());
		assertTrue(SharedPrefUtil.get("IPU_MOBILE_STORAGE", "staffDatas", "").contains("NB0101"));
	}

	@Test
	public void emptyPhoneShowsItsErrorAndSendsNothing() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = login.findViewById(R.id.et_login_user);
		login.findViewById(R.id.btn_get_vcd).performClick();
		assertEquals("请输入手机号码", phone.getError().toString());
		phone.setError(null);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入手机号码", phone.getError().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(View.GONE, login.findViewById(R.id.waiting_linearLayout).getVisibility());
	}

	@Test
	public void backspaceAtThePrefixKeepsTheTypedCode() throws Exception {
		LoginActivity login = passSlider(PHONE);
		EditText code = login.findViewById(R.id.et_login_vcd);
		String prefix = code.getText().toString();
		code.append("123");
		code.setSelection(prefix.length());
		// Backspace with the cursor right after the prefix takes the prefix's last character.
		code.getText().delete(prefix.length() - 1, prefix.length());
		assertEquals(prefix + "123", code.getText().toString());
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		LoginActivity login = passSlider(PHONE);
		EditText code = login.findViewById(R.id.et_login_vcd);
		String right = lastSmsCode(PHONE);
		code.append(right.equals("000000") ? "111111" : "000000");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.endsWith("短信验证码错误"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", SharedPrefUtil.get("IPU_MOBILE_STORAGE", "LoginToken", ""));
	}
}
