package testsupport;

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

/**
 * A page's side of the prompt bridge: calls PluginManager.exec(action, callback, params) as the page-side script
 * does, and reads what the plugin sends back (IpuMobile.callback/error('<callback>','<escaped text>')).
 */
public final class Page {
	private static final Pattern ANSWER = Pattern.compile("IpuMobile\\.(callback|error)\\('([^']*)','([^']*)'\\)");

	private Page() {
	}

	public static void call(IpuWebView webView, String action, String callback, JSONArray params) throws Exception {
		String prompt = SafeWebView.PROMPT_PREFIX + new JSONObject().put("obj", "PluginManager").put("func", "exec")
				.put("args", new JSONArray().put(action).put(callback).put(params.toString()));
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), prompt, "", result));
	}

	/**
	 * Waits (up to 10 s, running the main looper) for the answer to callback and returns it: "callback:text" or
	 * "error:text", the text unescaped.
	 */
	public static String answer(IpuWebView webView, String callback) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Matcher m = ANSWER.matcher(String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()));
			if (m.matches() && m.group(2).equals(callback)) {
				return m.group(1) + ":" + unescape(m.group(3));
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no answer to " + callback + "; last script: " + shadowOf(webView).getLastEvaluatedJavascript());
	}

	/** Calls the action and returns its answer. */
	public static String ask(IpuWebView webView, String action, String callback, JSONArray params) throws Exception {
		call(webView, action, callback, params);
		return answer(webView, callback);
	}

	/** JavaScript's unescape(). */
	public static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 5 < s.length() && s.charAt(i + 1) == 'u') {
				sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 5;
			} else if (c == '%' && i + 2 < s.length()) {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
