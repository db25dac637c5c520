package com.normeria.yth.renew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.jsconfig.JsMobileConfig;
import com.ai.ipu.mobile.frame.template.ResVersionManager;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.SafeWebView;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import testsupport.AppServerSupport;

/**
 * MainActivity against the app server stand-in: version check, resource download, first page, gesture lock, back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		AppServerSupport.start();
		// The request host of the config, not one a page set earlier in this sandbox
		JsMobileConfig.setJsReqHost("");
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static Object page(MainActivity activity) {
		View view = activity.getFlipperLayout().getCurrView();
		return view == null ? null : view.getTag();
	}

	private static MainActivity startOnPage(String page) throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> page.equals(page(activity)));
		return activity;
	}

	/** What the page-side script sends for IpuMobile.execute(action, params): PluginManager.exec(action, id, params). */
	private static void callFromPage(IpuWebView webView, String action, JSONArray params) throws Exception {
		String prompt = SafeWebView.PROMPT_PREFIX + new JSONObject().put("obj", "PluginManager").put("func", "exec")
				.put("args", new JSONArray().put(action).put("cb1").put(params.toString()));
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, null, prompt, "", result);
	}

	@Test
	public void newerClientOnTheServerIsOfferedAsAnUpdate() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.5";
		Robolectric.buildActivity(MainActivity.class).setup();

		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本为0.9.5, 最新版本为1.0.0", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void changedResourcesAreDownloadedAndTheFirstPageOpens() throws Exception {
		String url = MobileConfig.getInstance().getResUrl() + "/res.version";
		DataMap remote = new DataMap(HttpTool.httpRequest(url, "", "GET"));
		ResVersionManager.setLocalResVersion("Print.html", remote.getString("Print.html"));

		MainActivity activity = startOnPage("Index");

		String base = TemplateManager.getBasePath();
		assertTrue(new File(base, "Index.html").isFile());
		assertTrue(new File(base, "js/ipu-mobile.js").isFile());
		assertFalse(new File(base, "Print.html").exists());
		assertEquals(remote.getString("Index.html"), ResVersionManager.getLocalResVersion("Index.html"));
		// the only dialog was the download progress, closed when done
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		IpuWebView webView = activity.getCurrentWebView();
		assertEquals(new File(base, "Index.html").toURI().toString().replace("file:/", "file:///"),
				shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("IpuMobile.execute(\"getOfflineCache\""));
	}

	@Test
	public void gestureLockOfTheCachedAccountOpensTheLockPage() throws Exception {
		app.getSharedPreferences("IPU_MOBILE_STORAGE", Context.MODE_PRIVATE).edit()
				.putString("currentUserAccount", "13800000001")
				.putString("userAccountList", "[{\"userAccount\":\"13800000002\",\"usingGesturePasswd\":\"false\"},"
						+ "{\"userAccount\":\"13800000001\",\"gesturePasswd\":\"1478\",\"usingGesturePasswd\":\"true\"}]")
				.commit();

		MainActivity activity = startOnPage("GestureLockLogin");

		assertEquals(1, activity.getFlipperLayout().getChildCount());
	}

	@Test
	public void backStepsBackFromAPageAndAsksTwiceOnTheRoot() throws Exception {
		MainActivity activity = startOnPage("Index");
		callFromPage(activity.getCurrentWebView(), "openPage", new JSONArray().put("Print").put(JSONObject.NULL));
		waitFor(() -> "Print".equals(page(activity)));

		activity.onBackPressed();
		assertEquals("Index", page(activity));
		assertNull(ShadowToast.getLatestToast());

		activity.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		activity.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void unreachableServerIsReportedAndNoPageOpens() throws Exception {
		JsMobileConfig.setJsReqHost("http://127.0.0.1:9");
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("启动失败：网络连接错误",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertNull(page(activity));
		} finally {
			JsMobileConfig.setJsReqHost("");
		}
	}
}
