package com.ai.ipu.mobile.frame;

import android.app.Activity;

import com.ai.ipu.mobile.frame.client.IpuMobileClient;
import com.ai.ipu.mobile.frame.plugin.PluginManager;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.ui.view.FlipperLayout;

/**
 * 描述:
 * 承载页面与插件的宿主，由各个IpuMobileActivity实现
 */
public interface IIpuMobile {

	Activity getActivity();

	IpuWebView getCurrentWebView();

	FlipperLayout getFlipperLayout();

	IIpuBasicApplication getIpuBasicApplication();

	IpuMobileClient getIpuMobileClient();

	PluginManager getPluginManager();

	/**
	 * 插件是否在后台继续运行
	 */
	boolean isKeepRunning();
}
