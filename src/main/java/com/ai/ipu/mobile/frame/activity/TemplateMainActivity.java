package com.ai.ipu.mobile.frame.activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.app.AppInfoUtil;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.app.SimpleUpdate;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.ServerConfig;
import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ai.ipu.mobile.frame.config.ServerPageConfig;
import com.ai.ipu.mobile.frame.template.ResVersionManager;
import com.ai.ipu.mobile.frame.template.TemplateDownloader;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.plugin.MobileLocalLogic;
import com.ai.ipu.mobile.security.RequestCrypto;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.build.dialog.progressdialog.SimpleProgressDialog;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.comp.dialog.impl.ConfirmDialogEvent;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.util.Constant;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.Messages;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.File;

/**
 * 模板应用的主界面：启动时取服务端版本，客户端版本旧时提示更新；
 * 再比较资源版本，下载变化的模板资源，然后打开首页（ServerConfig的indexPage）。
 * 页面是FlipperLayout中以页面名为tag的IpuWebView。
 */
public abstract class TemplateMainActivity extends IpuMobileActivity {
	/** 服务端版本请求的行为名 */
	protected static final String VERSION_ACTION = "ClientVersion";
	/** mainHandler的消息：显示资源下载进度框、下载进度、关闭进度框（下载结束或出错） */
	protected static final int MSG_SHOW_RES_PROGRESS = 1;
	protected static final int MSG_RES_PROGRESS = 2;
	protected static final int MSG_CLOSE_PROGRESS = 3;
	/** mainHandler的消息：提示客户端更新、有资源需要更新、打开首页 */
	protected static final int MSG_CLIENT_UPDATE = 4;
	protected static final int MSG_UPDATE_RES = 5;
	protected static final int MSG_INIT_ACTIVITY = 6;

	/** 服务端版本：clientVersion、androidVersion、updateUrl */
	protected IData remoteVersions;
	protected FlipperLayout flipperLayout;
	private TemplateDownloader downloader;
	private ProgressDialog resProgressDialog;

	protected Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_RES_PROGRESS:
				resProgressDialog = createUpdateResProgressDialog();
				resProgressDialog.show();
				break;
			case MSG_RES_PROGRESS:
				if (resProgressDialog != null) {
					resProgressDialog.setProgress(downloader.getDownloadCount());
				}
				break;
			case MSG_CLOSE_PROGRESS:
				if (resProgressDialog != null) {
					resProgressDialog.dismiss();
					resProgressDialog = null;
				}
				break;
			case MSG_CLIENT_UPDATE:
				showClientUpdateDialog();
				break;
			case MSG_UPDATE_RES:
				if (isHintWithUpdateRes()) {
					showUpdateResDialog();
				} else {
					downloadResource();
				}
				break;
			case MSG_INIT_ACTIVITY:
				try {
					initActivity();
				} catch (Exception e) {
					error(e);
				}
				break;
			}
		}
	};

	/**
	 * 客户端更新提示框，确定则下载新版本
	 */
	protected ConfirmDialog createClientUpdateDialog() {
		return new ConfirmDialog(this, Messages.DIALOG_TITLE_HINT, "发现新版本" + getRemoteClientVersion() + "，是否更新？");
	}

	/**
	 * 有资源更新时是否先询问用户
	 */
	protected boolean isHintWithUpdateRes() {
		return false;
	}

	/**
	 * 新版本客户端是否交给系统下载管理器下载
	 */
	protected boolean isSystemDownload() {
		return false;
	}

	protected Constant.LoadingDialogStyle getLoadingDialogStyle() {
		return Constant.LoadingDialogStyle.HORIZONTAL;
	}

	/**
	 * 资源就绪后打开首页
	 */
	protected void initActivity() throws Exception {
		getPluginManager().getPlugin(MobileLocalLogic.class).openPage(ServerConfig.getInstance().getValue("indexPage"), null);
	}

	@Override
	protected void error(Exception e) {
		mainHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
		HintUtil.alert(this, e.getMessage());
		IpuMobileLog.e(TAG, e.getMessage(), e);
	}

	@Override
	protected void initialize() {
		super.initialize();
		TemplateManager.initBasePath(IpuAppInfo.getSdcardAppPath() + File.separator);
	}

	@Override
	protected ViewGroup createContentView() {
		mainLayout = new FrameLayout(this);
		flipperLayout = new FlipperLayout(this);
		mainLayout.addView(flipperLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		return mainLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ApplicationManager.initApplication(getApplication());
		super.onCreate(savedInstanceState);
		new IpuThread("checkVersion") {
			@Override
			protected void execute() throws Exception {
				remoteVersions = new DataMap(HttpTool.httpRequest(MobileConfig.getInstance().getRequestUrl(),
						"action=" + VERSION_ACTION, "GET"));
				if (isNewer(getRemoteClientVersion(), AppInfoUtil.getVersionName())) {
					mainHandler.sendEmptyMessage(MSG_CLIENT_UPDATE);
				} else {
					checkResource();
				}
			}

			@Override
			protected void error(Exception e) {
				TemplateMainActivity.this.error(e);
			}
		}.start();
	}

	/**
	 * 当前页面的WebView
	 */
	@Override
	public IpuWebView getCurrentWebView() {
		View view = flipperLayout == null ? null : flipperLayout.getCurrView();
		return view instanceof IpuWebView ? (IpuWebView) view : null;
	}

	@Override
	public FlipperLayout getFlipperLayout() {
		return flipperLayout;
	}

	/**
	 * 新建页面的WebView，带上本界面的WebView设置
	 */
	public IpuWebView createWebView() {
		IpuWebView webView = new IpuWebView(this);
		webviewSetting.setWebViewStyle(webView);
		return webView;
	}

	private String getRemoteClientVersion() {
		String version = remoteVersions.getString("androidVersion");
		return version == null || version.length() == 0 ? remoteVersions.getString("clientVersion") : version;
	}

	/**
	 * 按点分的各段数字比较版本，remote比local新时为true；任一版本为空时为false
	 */
	private static boolean isNewer(String remote, String local) {
		if (remote == null || remote.length() == 0 || local == null || local.length() == 0) {
			return false;
		}
		String[] r = remote.split("\\.");
		String[] l = local.split("\\.");
		for (int i = 0; i < Math.max(r.length, l.length); i++) {
			long rv = i < r.length ? parseSegment(r[i]) : 0;
			long lv = i < l.length ? parseSegment(l[i]) : 0;
			if (rv != lv) {
				return rv > lv;
			}
		}
		return false;
	}

	private static long parseSegment(String segment) {
		String digits = segment.replaceAll("\\D", "");
		return digits.length() == 0 ? 0 : Long.parseLong(digits);
	}

	private void showClientUpdateDialog() {
		ConfirmDialog dialog = createClientUpdateDialog();
		dialog.setConfirmDialogEvent(new ConfirmDialogEvent() {
			@Override
			public void okEvent() {
				downloadClient(remoteVersions.getString("updateUrl"));
				startCheckResource();
			}

			@Override
			public void cancelEvent() {
				startCheckResource();
			}
		});
		dialog.show();
	}

	private void downloadClient(String url) {
		if (url == null || url.length() == 0) {
			HintUtil.tip(this, "未配置新版本的下载地址");
			return;
		}
		if (isSystemDownload()) {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalFilesDir(this, "download", Uri.parse(url).getLastPathSegment());
			((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
		} else {
			new SimpleUpdate(this, url, "download").update();
		}
	}

	private void startCheckResource() {
		new IpuThread("checkResource") {
			@Override
			protected void execute() throws Exception {
				checkResource();
			}

			@Override
			protected void error(Exception e) {
				TemplateMainActivity.this.error(e);
			}
		}.start();
	}

	/**
	 * 比较服务端与本地的资源版本（在后台线程中执行）
	 */
	private void checkResource() throws Exception {
		String resKey = RequestCrypto.getResKey();
		if (resKey != null) {
			TemplateManager.initResKey(resKey);
		}
		if (ResVersionManager.isUpdateResource(ResVersionManager.getRemoteResVersions())) {
			mainHandler.sendEmptyMessage(MSG_UPDATE_RES);
		} else {
			mainHandler.sendEmptyMessage(MSG_INIT_ACTIVITY);
		}
	}

	private void showUpdateResDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this, Messages.DIALOG_TITLE_HINT,
				"有" + ResVersionManager.getUpdateCount() + "个资源需要更新，是否更新？");
		dialog.setConfirmDialogEvent(new ConfirmDialogEvent() {
			@Override
			public void okEvent() {
				downloadResource();
			}

			@Override
			public void cancelEvent() {
				mainHandler.sendEmptyMessage(MSG_INIT_ACTIVITY);
			}
		});
		dialog.show();
	}

	/**
	 * 下载变化的资源；完成后重读服务端配置并打开首页，下载失败的资源下次启动时重新下载
	 */
	private void downloadResource() {
		downloader = new TemplateDownloader(this, mainHandler) {
			@Override
			protected void downloadComplete() {
				ServerConfig.getInstance().updateConfigMap();
				ServerPageConfig.getInstance().updateConfigMap();
				ServerDataConfig.getInstance().updataConfigMap();
				mainHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
				if (getDownloadFailedList() != null) {
					HintUtil.tip(TemplateMainActivity.this, getDownloadFailedList().size() + "个资源更新失败，下次启动时重试");
				}
				mainHandler.sendEmptyMessage(MSG_INIT_ACTIVITY);
			}
		};
		downloader.setLoadingDialogStyle(getLoadingDialogStyle());
		mainHandler.sendEmptyMessage(MSG_SHOW_RES_PROGRESS);
		new IpuThread("downloadResource") {
			@Override
			protected void execute() throws Exception {
				downloader.downloadResource();
			}

			@Override
			protected void error(Exception e) {
				TemplateMainActivity.this.error(e);
			}
		}.start();
	}

	protected ProgressDialog createUpdateResProgressDialog() {
		SimpleProgressDialog builder = new SimpleProgressDialog(this).setMessage(Messages.RES_INIT);
		if (Constant.LoadingDialogStyle.HORIZONTAL.equals(getLoadingDialogStyle())) {
			builder.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			builder.getProgressDialog().setMax(ResVersionManager.getUpdateCount());
			builder.getProgressDialog().getWindow().setGravity(Gravity.CENTER);
		}
		return builder.build();
	}
}
