package com.normeria.yth.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.SafeWebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The page side of the location tests: plugin calls as the page-side script makes them, and their callbacks. */
final class Page {
	private Page() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** PluginManager.exec(action, callback, params) through the prompt bridge. */
	static void call(IpuWebView webView, String action, String callback, JSONArray params) throws Exception {
		String prompt = SafeWebView.PROMPT_PREFIX + new JSONObject().put("obj", "PluginManager").put("func", "exec")
				.put("args", new JSONArray().put(action).put(callback).put(params.toString()));
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), prompt, "", result));
		idle();
	}

	/** The text the page's callback of that id received last, or null when the last script was no such callback. */
	static String callback(IpuWebView webView, String id) {
		String js = String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
		String head = "IpuMobile.callback('" + id + "','";
		if (!js.startsWith(head)) {
			return null;
		}
		Matcher m = Pattern.compile("%u([0-9A-F]{4})|%([0-9A-F]{2})").matcher(js.substring(head.length(), js.length() - 2));
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int c = Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2), 16);
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) c)));
		}
		return m.appendTail(sb).toString();
	}

	static JSONObject callbackJson(IpuWebView webView, String id) throws Exception {
		return new JSONObject(callback(webView, id));
	}
}
