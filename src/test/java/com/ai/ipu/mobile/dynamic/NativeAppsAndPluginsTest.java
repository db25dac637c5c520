package com.ai.ipu.mobile.dynamic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.SafeWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import testsupport.AppServerSupport;
import testsupport.Launch;

/**
 * Native apps and downloadable plugins, called from the page: their APKs come from the app server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAppsAndPluginsTest {
	private static final File FILES = new File("stubs/standin/appserver/data/files");
	private NetMobileActivity activity;

	@Before
	public void startShell() throws Exception {
		AppServerSupport.start();
		activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
	}

	private void callFromPage(String action, JSONArray params) throws Exception {
		IpuWebView webView = activity.getCurrentWebView();
		String prompt = SafeWebView.PROMPT_PREFIX + new JSONObject().put("obj", "PluginManager").put("func", "exec")
				.put("args", new JSONArray().put(action).put("cb").put(params.toString()));
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", prompt, "",
				new JsPromptResult(new JsResult.ResultReceiver() {
					@Override
					public void onJsResultComplete(JsResult result) {
					}
				}));
	}

	private static <T> T await(Callable<T> value) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.call();
			if (result != null) {
				return result;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void openNativeActivityDownloadsTheAppAndStartsItThroughTheLoader() throws Exception {
		String url = MobileConfig.getInstance().getRequestBaseUrl() + "/apps/demo.apk";
		callFromPage("openNativeActivity", new JSONArray().put("demo").put(new JSONObject().put("APK_NAME", "demo.apk")
				.put("DOWNLOAD_URL", url).put("VERSION", "2").toString()));

		ShadowActivity shadow = shadowOf(activity);
		Intent started = await(shadow::getNextStartedActivity);
		assertEquals("com.normeria.demo.DemoActivity", started.getComponent().getClassName());
		File apk = new File(FileUtil.connectFilePath(IpuAppInfo.getIpuCommonDir(), "demo.apk"));
		assertArrayEquals(Files.readAllBytes(new File(FILES, "apps/demo.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void openNativeStartsAnInstalledComponentOrDownloadsIt() throws Exception {
		ComponentName installed = new ComponentName("com.normeria.other", "com.normeria.other.MainActivity");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(installed);
		callFromPage("openNative", new JSONArray().put(new JSONObject().put("packageName", "com.normeria.other")
				.put("className", "com.normeria.other.MainActivity").toString()));
		assertEquals(installed, shadowOf(activity).getNextStartedActivity().getComponent());

		String url = MobileConfig.getInstance().getRequestBaseUrl() + "/apps/demo.apk";
		callFromPage("openNative", new JSONArray().put(new JSONObject().put("packageName", "com.normeria.demo")
				.put("className", "com.normeria.demo.DemoActivity").put("downloadUrl", url).toString()));
		Intent install = await(shadowOf(activity)::getNextStartedActivity);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void actionOutsideTheTableIsFetchedFromThePluginServerAndLoaded() throws Exception {
		callFromPage("demoPlugin", new JSONArray());

		DynamicPlugin plugin = await(() -> {
			DynamicPlugin p = DynamicPluginManager.getDynamicPlugin("demoPlugin");
			return p != null && p.getDlPluginPackage() != null ? p : null;
		});
		assertEquals("com.normeria.demoplugin", plugin.getPackageName());
		assertNotNull(plugin.getClassLoader());
		File apk = new File(DynamicPluginLoadManager.getLocalPath(plugin));
		assertArrayEquals(Files.readAllBytes(new File(FILES, "plugins/demo-plugin.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		// A plugin whose APK the server no longer has: the toast names it.
		callFromPage("retiredPlugin", new JSONArray());
		assertEquals("动态插件[retiredPlugin]下载失败",
				await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("下载失败") ? ShadowToast.getTextOfLatestToast() : null));
	}

	@Test
	public void downloadAllPluginsShowsItsDialogUntilTheDownloadsEnd() throws Exception {
		DynamicPluginManager.initPluginsConfig();
		DynamicPluginLoadManager.downloadAllPlugins(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("shown while the plugins download", dialog.isShowing());
		await(() -> dialog.isShowing() ? null : true);
	}
}
