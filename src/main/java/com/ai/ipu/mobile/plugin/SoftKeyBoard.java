/*
 * Shows, hides and toggles the soft keyboard for the current web view through the system
 * InputMethodManager. Each public method takes a JSONArray of parameters from the plugin frame.
 */
package com.ai.ipu.mobile.plugin;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 软键盘处理类
 *编辑输入组件
 */
public class SoftKeyBoard extends Plugin {

	public SoftKeyBoard(IIpuMobile ipumobile) {
		super(ipumobile);
	}

	/**
	 * 展示软键盘
	 *
	 * @param string
	 *            数据类型 number
	 */
	private void showSoftInputFor(String string) {
		InputMethodManager manager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Returns quietly when the input method service is unavailable.
		if (manager == null) {
			return;
		}

		"number".equals(string);

		// The keyboard is requested only while an input method is active.
		if (manager.isActive()) {
			// 使用输入法管理器显示输入法
			manager.showSoftInput(this.ipumobile.getCurrentWebView(), 0);
		}
	}

	/**
	 * 隐藏软键盘
	 *
	 */
	public void hideKeyBoard(JSONArray params) {
		// Hides from the focused view's window when one has focus, otherwise from the current web
		// view's window; HIDE_NOT_ALWAYS keeps a keyboard that was forced open.
		View focus = context.getCurrentFocus();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow((focus != null ? focus : this.ipumobile.getCurrentWebView()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 显示软键盘
	 *
	 */
	public void showKeyBoard(JSONArray params) throws JSONException {
		// Only the first parameter is read; getString throws JSONException when it is missing.
		showSoftInputFor(params.getString(0));
	}

	/**
	 * 切换软键盘显示状态
	 *
	 */
	public void toggleKeyBoard(JSONArray params) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInputFromWindow(this.ipumobile.getCurrentWebView().getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
