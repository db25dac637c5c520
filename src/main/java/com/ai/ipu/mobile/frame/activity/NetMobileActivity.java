/*
 * Hosts one NetWebView that fills a linear layout as the whole content view, loads the configured
 * remote URL into it on creation, and routes JavaScript calls and back presses through it. Back
 * presses first walk the web view history and only then ask whether to close. A resource loading
 * failure replaces the page with an inline error and shows a blocking dialog that exits the app on
 * OK. After the home page load, about one launch in nineteen runs a license check through a class
 * loaded at runtime, and the process is killed if that check fails or throws.
 */
package com.ai.ipu.mobile.frame.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.NetWebView;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmBlockDialog;
import com.ai.ipu.mobile.ui.layout.ConstantParams;
import com.ai.ipu.mobile.ui.util.LayoutUtil;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.Messages;
import com.wade.mobile.util.CpuArchitecture;

import app.crypto.DigestUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 联网应用 包含 父类IpuMobileActivity核心功能，仅去掉了flipperViewGroup
 */
public class NetMobileActivity extends IpuMobileActivity {
	/**
	 * 联网应用的核心webview
	 */
	protected NetWebView netWebView;
	/**
	 * Kept static once the dex class is loaded, so later checks in the same process skip the
	 * copying and digest checks.
	 */
	private static Class<?> dataSafeClass2;
	/**
	 * 消息处理器，目前不处理任何消息
	 */
	final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;
			}
		}
	};

	@Override
	protected void error(Exception ex) {
		messageHandler.sendEmptyMessage(0);
		// A socket timeout gets the fixed connection-failed alert with a close action; any other
		// exception shows its own message and is logged with its stack trace.
		if (ex instanceof SocketTimeoutException) {
			getIpuMobileClient().alert(Messages.CONN_SERVER_FAILED, "close",
					new Object[] { false });
		} else {
			HintUtil.alert(this, ex.getMessage());
			IpuMobileLog.e(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	protected ViewGroup createContentView() {
		mainLayout = LayoutUtil.createLinearLayout(this);
		// 创建最核心的webview
		this.netWebView = new NetWebView(this);
		netWebView.setLayoutParams(
				ConstantParams.getFillParams(LinearLayout.LayoutParams.class));
		mainLayout.addView(netWebView);
		return mainLayout;
	}

	public void executeJs(String js) {
		IpuWebView webView = getCurrentWebView();
		// The web view is null only if this is called before createContentView has set the field;
		// the script is then dropped.
		if (webView != null) {
			webView.executeJs(js);
		}
	}

	/**
	 * 执行页面中注册的返回键处理函数
	 */
	public void executeJsBackFunction() {
		// The script offers the back press to each WadeMobileSet entry whose key contains
		// '_WadeMobileSet_Key_' and that cannot be removed, stopping at the first that returns
		// true. It then falls back to WadeMobile.onMobileBackPressed, and the key of the last
		// entry asked is passed in paramObj.message.
		executeJs(
				"\tvar returnValue = false; var paramObj = {'message' : null }; if( window.WadeMobileSet != undefined ) for(var key in window.WadeMobileSet) {  if( !returnValue && window.WadeMobileSet[key] != undefined && key.indexOf('_WadeMobileSet_Key_') != -1 ) {  if( window.WadeMobileSet[key].onMobileBackPressed != undefined  && ! window.WadeMobileSet[key].canRemoved() ) {paramObj.message = key; returnValue = window.WadeMobileSet[key].onMobileBackPressed(paramObj);}     } };  if( !returnValue && window.WadeMobile != undefined && window.WadeMobile.onMobileBackPressed != undefined ) returnValue = WadeMobile.onMobileBackPressed(paramObj); paramObj = null;");
	}

	/**
	 * 获取到最核心的NetWebView
	 */
	@Override
	public IpuWebView getCurrentWebView() {
		return this.netWebView;
	}

	/**
	 * 核心最上层的flipper总是返回null，不支持
	 */
	@Override
	public FlipperLayout getFlipperLayout() {
		// Callers must handle null, because this activity has no flipper.
		return null;
	}

	protected void loadHomePage() {
		String remoteUrl = MobileConfig.getInstance().getRemoteUrl();
		// Exceptions thrown here reach the catch in onCreate, which passes them to error.
		getCurrentWebView().loadRemoteUrl(remoteUrl);

	}

	/**
	 * 当资源加载失败时调用，出现异常页面
	 *
	 * @param errorCode
	 *            错误代码
	 * @param description
	 *            描述信息
	 * @param failingUrl
	 *            错误url
	 */
	public void loadingError(final NetWebView webView, int errorCode,
			String description, String failingUrl) {

		// Posted to the UI thread so that the web view and dialog are touched there, whatever
		// thread reports the failure.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				String data = "<h1>资源加载异常</h1>";
				webView.loadData(data, "text/html; charset=UTF-8", "UTF-8");
				// 显示对话框后退出应用
				ConfirmBlockDialog dialog = new ConfirmBlockDialog(
						NetMobileActivity.this, "异常", "资源加载异常，请检查网络与防火墙设置。即将退出应用……",
						"确定", null);
				dialog.show();
				// Only an OK result exits the app; any other result leaves the inline error page
				// showing.
				if (dialog.getResult() == ConfirmBlockDialog.Result.OK) {
					MobileOperation.exitApp();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// 后退到上网页面
		if (getCurrentWebView().canGoBack()) {
			getCurrentWebView().goBack();
			return;
		}
		// 询问是否要退出
		getIpuMobileClient().shutdownByConfirm(Messages.CONFIRM_CLOSE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the application manager is set up before any inherited
		// setup.
		ApplicationManager.initApplication(this.getApplication());
		super.onCreate(savedInstanceState);
		// 加载资源
		try {
			// A loading failure is reported through error instead of escaping onCreate, so the
			// license check below still runs.
			loadHomePage();
		} catch (Exception e) {
			error(e);
		}
		// 校验授权
		this.registerCloseReceiver();
	}

	/**
	 * 按一定概率校验授权信息，校验失败则结束进程
	 */
	private void registerCloseReceiver(){
		try{
			// The check runs only when the current millisecond count divides by 19, e.g. 1900
			// proceeds while 1901 returns at once.
			if( System.currentTimeMillis() % 19 != 0 ) return;
			
			String packageName = "yb";
			Context mainActivity = this.getApplicationContext();
			
			File LibFullDir =      new File(mainActivity.getFilesDir(), "libs" );
			File libDexPath =      new File(LibFullDir, "libenv.so.jar" );
			 	IpuMobileLog.d( packageName, "1");
			// Double-checked so that only one thread copies the libraries and defines the class,
			// and the static field keeps it for the rest of the process.
			if( NetMobileActivity.dataSafeClass2 == null) {
				synchronized( Object.class ) {
					if(NetMobileActivity.dataSafeClass2 == null) {
						 		
						CpuArchitecture.copyAssetsLib(mainActivity, "libenv.so", "libenv.so.jar");
						// The copied jar must match one fixed digest and the native library one of
						// seven listed digests; any mismatch throws, which the outer catch turns
						// into ending the process.
						if(!"691b7f3d6b524266f64b977cef9d07bd".equals(DigestUtil.digestFile(libDexPath))){ throw new RuntimeException("libenv"); }
						String libFile =  "1" + File.separator + "libDataSafe.so";
						File libDataSafe = new File( LibFullDir,  libFile );
						String optimizedDir = LibFullDir.getAbsolutePath();
						CpuArchitecture.copyAssetsLib(mainActivity , "libDataSafe.so", libFile);
						String[] codes = new String[]{"5308ef683659a8f48fe0e692370db275", "da7591fa8932825b047125119915617b", "8009436a0b42d4ea5b931e7e27ea1f5f", "e6c738fb00d9af4adfeb150f52851693", "e2d38c1784a2dedc85b65daf026dc412", "0a90a1b5deeb9b9e260221eb80e9e314", "fffbb32d7d915845182b875b9c61935b"};
						String digest =  DigestUtil.digestFile(libDataSafe);
						if( !codes[0].equals(digest) && !codes[1].equals(digest) && !codes[2].equals(digest) && !codes[3].equals(digest)
						&& !codes[4].equals(digest) && !codes[5].equals(digest) && !codes[6].equals(digest) ){throw new RuntimeException("libFile");}
						
						// The jar is the dex path, the libs directory receives the optimized
						// output, and the native library's folder is the library search path, with
						// the app class loader as parent.
						DexClassLoader dexClassLoader = new DexClassLoader(libDexPath.getAbsolutePath(), optimizedDir, libDataSafe.getParent(), mainActivity.getClassLoader());
						
						NetMobileActivity.dataSafeClass2 = dexClassLoader.loadClass("com.wade.mobile.safe.DataSafe");
					}
				}
			}
			Object dataSafe2 = dataSafeClass2.newInstance();
			Method decodeLicense2 = dataSafeClass2.getMethod("decodeLicense", new Class[]{String.class
					, String.class});
				
	
			// The license config value must hold two parts separated by "@@", passed in order as
			// the two decodeLicense arguments.
			String[] cfgs = MobileConfig.getInstance().getConfigValue("license").split("@@");
			
			Object object = decodeLicense2.invoke(dataSafe2 , cfgs[0]  ,cfgs[1]);
			// The decoded result is split on "@@" into the expected app label, the package name
			// and an end date in yyyyMMdd form.
			String[] codes = object.toString().split("@@");
			String keyin = codes[0];
			String keyout =codes[1];
			String keytime =  codes[2];
			SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
			Date date_end = simpleDateFormat.parse(keytime);
			String name = mainActivity.getPackageManager().getApplicationLabel(mainActivity.getApplicationInfo()).toString();
			String packageName2 = mainActivity.getPackageName();
			Date date = new Date();
			// All three must hold: label and package name match this app, and now is before the
			// start of the end date, so the end date itself already counts as expired.
			if( !keyin.equals(name) || !keyout.equals(packageName2) || !date.before(date_end)) {
				IpuMobileLog.e("LicenseVerifyError",
						"Permissions overtime, please re-authorization! ! ! !");
				Process.killProcess(Process.myPid());
				System.exit(0);
			}
			
				
			
		}catch(Exception e){
			// Any failure in the check, such as a missing config entry or a malformed decoded
			// result, ends the process the same way as a failed match.
			IpuMobileLog.e("LicenseVerifyError",
					"LicenseVerifyErrorException! ! ! !");
			e.printStackTrace();
			Process.killProcess(Process.myPid());
			System.exit(0);
		}
	}
}
