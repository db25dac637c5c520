package com.ai.ipu.mobile.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.TextView;

import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.SafeWebView;
import com.ai.ipu.mobile.ui.activity.IpuUrlActivity;
import com.ai.ipu.mobile.util.Messages;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import testsupport.AppServerSupport;
import testsupport.Launch;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages reach native plugins through the prompt bridge, and the shells load the page they are given.
 */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {


	/** What the page-side script sends: a call of PluginManager.exec(action, callback, params). */
	private static String callFromPage(IpuWebView webView, String action, String callback, JSONArray params)
			throws Exception {
		String prompt = SafeWebView.PROMPT_PREFIX + new JSONObject().put("obj", "PluginManager").put("func", "exec")
				.put("args", new JSONArray().put(action).put(callback).put(params.toString()));
		final boolean[] answered = new boolean[1];
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
				answered[0] = true;
			}
		});
		assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), prompt, "", result));
		assertTrue(answered[0]);
		return shadowOf(webView).getLastEvaluatedJavascript();
	}

	@Test
	public void pageCallReachesPluginAndItsCallbackComesBack() throws Exception {
		NetMobileActivity activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		IpuWebView webView = activity.getCurrentWebView();

		String js = callFromPage(webView, "copyContentToClipBoard", "cb1",
				new JSONArray().put("{\"type\":1,\"content\":\"工单 42\"}"));
		shadowOf(Looper.getMainLooper()).idle();

		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("工单 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("IpuMobile.callback('cb1','%u5DE5%u5355%2042')", shadowOf(webView).getLastEvaluatedJavascript());
	}

	@Test
	public void actionOutsideTheTableIsAnsweredWithAnError() throws Exception {
		// The plugin server is the app server stand-in's /wlwdata, at the request host the config names.
		AppServerSupport.start();
		NetMobileActivity activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		IpuWebView webView = activity.getCurrentWebView();

		callFromPage(webView, "noSuchAction", "cb2", new JSONArray());
		String js = "";
		for (int i = 0; i < 100 && !js.startsWith("IpuMobile.error"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			js = String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
		}
		assertTrue(js, js.startsWith("IpuMobile.error('cb2',"));
		assertTrue(js, js.contains(com.ai.ipu.basic.string.EscapeUnescape.escape("noSuchAction" + Messages.ACTION_NOT_SPECIFY)));
	}

	@Test
	public void netMobileActivityLoadsTheRemoteUrl() throws Exception {
		AppServerSupport.start();
		NetMobileActivity activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		String url = shadowOf(activity.getCurrentWebView()).getLastLoadedUrl();
		assertEquals(MobileConfig.getInstance().getRemoteUrl(), url);
		// The app server stand-in serves that page.
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	@Test
	public void ipuUrlActivityOpensItsUrlUnderItsTitleBar() {
		Intent intent = new Intent().putExtra("url", "http://127.0.0.1:18080/normeria-server/help.html")
				.putExtra("title", "帮助");
		IpuUrlActivity activity = Launch.behindLicenceCheck(IpuUrlActivity.class, intent);
		assertEquals("http://127.0.0.1:18080/normeria-server/help.html",
				shadowOf(activity.getCurrentWebView()).getLastLoadedUrl());
		assertEquals("帮助", ((TextView) activity.findViewById(R.id.tv_url_title)).getText().toString());
	}

	@Test
	public void ipuUrlActivityGivesAPageTheLocationOnlyWhenTheUserAllowsIt() {
		Intent intent = new Intent().putExtra("url", "http://127.0.0.1:18080/normeria-server/help.html");
		IpuUrlActivity activity = Launch.behindLicenceCheck(IpuUrlActivity.class, intent);
		List<Boolean> answers = new ArrayList<>();
		shadowOf(activity.getCurrentWebView()).getWebChromeClient().onGeolocationPermissionsShowPrompt(
				"http://127.0.0.1:18080", (origin, allow, retain) -> answers.add(allow));
		assertTrue("answered before the user", answers.isEmpty());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(false), answers);
	}
}
