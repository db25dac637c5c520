package com.ai.ipu.mobile.plugin;

import android.net.Uri;
import android.view.View;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.activity.TemplateMainActivity;
import com.ai.ipu.mobile.frame.config.ServerPageConfig;
import com.ai.ipu.mobile.frame.engine.impl.MustacheTemplateEngine;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ai.ipu.mobile.util.Messages;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;

import java.io.File;

/**
 * 页面：用模板引擎把数据绑定到页面模板，页面的WebView以页面名为tag放入FlipperLayout
 */
public class MobileUI extends Plugin {

	public MobileUI(IIpuMobile ipumobile) {
		super(ipumobile);
	}

	/**
	 * 渲染页面模板并显示
	 *
	 * @param pageName 页面名（server-page.xml）
	 * @param data     绑定到模板的数据，可为null
	 * @param isNext   true时作为下一页压入，false时替换当前页
	 */
	public void openTemplate(final String pageName, IData data, final boolean isNext) throws Exception {
		String template = ServerPageConfig.getTemplate(pageName);
		if (isNull(template)) {
			IpuMobileUtility.error(Messages.NO_TEMPLATE);
		}
		MustacheTemplateEngine engine = new MustacheTemplateEngine(TemplateManager.getBasePath(), template);
		engine.bind(data == null ? new DataMap() : data);
		final String html = engine.getHtml();
		// 页面中的相对地址（脚本、样式、图片）按模板所在目录解析
		final String baseUrl = Uri.fromFile(new File(FileUtil.connectFilePath(TemplateManager.getBasePath(), template)))
				.toString();
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showPage(pageName, baseUrl, html, isNext);
			}
		});
	}

	/**
	 * 打开页面：按页面配置取数后渲染
	 */
	public void openPage(String pageName, IData param) throws Exception {
		ipumobile.getPluginManager().getPlugin(MobileLocalLogic.class).openPage(pageName, param);
	}

	/**
	 * 页面动作：回到上一页
	 */
	public void back(JSONArray args) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FlipperLayout flipperLayout = ipumobile.getFlipperLayout();
				if (flipperLayout.isCanBack()) {
					flipperLayout.back();
				}
			}
		});
	}

	private void showPage(String pageName, String baseUrl, String html, boolean isNext) {
		FlipperLayout flipperLayout = ipumobile.getFlipperLayout();
		View current = flipperLayout.getCurrView();
		IpuWebView webView;
		if (!isNext && current instanceof IpuWebView) {
			webView = (IpuWebView) current;
			flipperLayout.refreshTag(webView, pageName);
		} else if (flipperLayout.getNextView() instanceof IpuWebView) {
			// 返回后留在FlipperLayout中的下一页视图，重用于新页面
			webView = (IpuWebView) flipperLayout.getNextView();
			flipperLayout.refreshTag(webView, pageName);
		} else {
			webView = ((TemplateMainActivity) context).createWebView();
			webView.setTag(pageName);
			flipperLayout.addNextView(webView);
		}
		webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
		if (webView != current) {
			flipperLayout.showNextView();
		}
	}
}
