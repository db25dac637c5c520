package com.ai.ipu.mobile.frame.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述:
 * 以prompt代替addJavascriptInterface的安全桥接：页面发出
 * "_$$_SafelyJsInterface:_" + {"obj":名称,"func":方法,"args":[字符串参数]}，
 * 只调用注入对象上标注了@JavascriptInterface的方法，返回值作为prompt的结果
 */
public class SafeWebView extends WebView {
	public static final String PROMPT_PREFIX = "_$$_SafelyJsInterface:_";
	private Map<String, Object> injectObjects = new HashMap<String, Object>();

	public SafeWebView(Context context) {
		super(context);
	}

	public boolean isSafeInject() {
		return true;
	}

	public void addSafeJavascriptInterface(Object object, String name) {
		injectObjects.put(name, object);
	}

	public boolean handleJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		try {
			JSONObject call = new JSONObject(message.substring(PROMPT_PREFIX.length()));
			Object target = injectObjects.get(call.getString("obj"));
			JSONArray args = call.optJSONArray("args");
			int count = args == null ? 0 : args.length();
			Method method = findMethod(target, call.getString("func"), count);
			if (method == null) {
				result.cancel();
				return true;
			}
			Object[] values = new Object[count];
			for (int i = 0; i < count; i++) {
				values[i] = args.isNull(i) ? null : args.get(i).toString();
			}
			Object value = method.invoke(target, values);
			result.confirm(value == null ? "" : value.toString());
		} catch (Exception e) {
			result.cancel();
		}
		return true;
	}

	private Method findMethod(Object target, String name, int count) {
		if (target == null) {
			return null;
		}
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == count
					&& method.isAnnotationPresent(JavascriptInterface.class)) {
				for (Class<?> type : method.getParameterTypes()) {
					if (type != String.class) {
						return null;
					}
				}
				return method;
			}
		}
		return null;
	}
}
