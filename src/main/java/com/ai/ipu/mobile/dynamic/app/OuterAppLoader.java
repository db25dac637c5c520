/*
 * Opens other installed apps from a host Activity and, when a package is missing, downloads its
 * APK through the system DownloadManager and then starts its install. The three open methods all
 * go through checkOuterAppInfo, and for the NativeMenu variants its not-installed callback calls
 * downloadApk. downloadApk queues the request, starts a thread that polls the download's status
 * and posts progress to messageHandler, which drives a ProgressDialog, and registers a receiver
 * for the completion broadcast. That receiver matches downloadId, unregisters itself and calls
 * installApk, which picks a FileProvider or file URI by SDK level. downloadId, progressDialog and
 * downloadReceiver are shared, and each downloadApk call replaces downloadId.
 */
package com.ai.ipu.mobile.dynamic.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.ui.HintUtil;

import java.io.File;

public class OuterAppLoader {
	private Activity activity;
	private BroadcastReceiver downloadReceiver;
	private DownloadManager downloadManager;
	/**
	 * Id returned by enqueue; the polling thread and the completion receiver both use it to pick
	 * out this download, and each new downloadApk call overwrites it.
	 */
	private long downloadId;
	/**
	 * Created by the handler on the first progress message, or again if it is no longer showing,
	 * and dismissed by the completion receiver.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Request code passed to startActivityForResult by openOuterAppForResult, so the host Activity
	 * can recognise that result in onActivityResult.
	 */
	public static final int REQUEST_CODE_OUTAPP = 0x65;
	/**
	 * The no-arg Handler binds to the Looper of the thread running the constructor, so the
	 * constructor must run on a thread with a Looper; progress posted from the polling thread is
	 * then handled there.
	 */
	private Handler messageHandler;

	/**
	 * Called by checkOuterAppInfo only when the package lookup fails, and before the toast and the
	 * null return.
	 */
	interface OnAppMissingCallback {
		void onNotInstalled();
	}

	public OuterAppLoader(Activity activity) {
		this.activity = activity;
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int temldwnloadsize;
				Bundle data = msg.getData();
				switch (msg.what) {
				case 0:

					break;
				// Progress message from the polling thread; byte counts become whole megabytes by
				// integer division, e.g. 5,767,168 / 1024 / 1024 = 5, so anything under 1 MB shows
				// as 0.
				case 1:
					if ((progressDialog == null) || (!progressDialog.isShowing())) {
						showProgressDialog();
					}
					temldwnloadsize = data.getInt("sofarSize");
					progressDialog.setMax(data.getInt("totalsize") / 1024 / 1024);
					progressDialog.setProgress(temldwnloadsize / 1024 / 1024);

					Log.i("DownloadMgr", "sofarSizeProgress" + temldwnloadsize);
					break;
				default:
					break;
				}
			}
		};
	}

	private void showProgressDialog() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("下载提示");
		progressDialog.setMessage("文件下载中，请稍后...");
		progressDialog.setIndeterminate(false);
		// Shows progress and max in the same megabyte units the handler sets.
		progressDialog.setProgressNumberFormat("%1d M/%2d M");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * 检测针对指定apk包名安卓系统是否已安装
	 * 
	 * @param packageName
	 *            包名
	 * @param callback
	 *            未安装时的回调
	 * @return 已安装时的包信息，未安装时为null
	 */
	public PackageInfo checkOuterAppInfo(String packageName, OnAppMissingCallback callback) {
		PackageInfo packageInfo = null;

		PackageManager packageManager = activity.getPackageManager();
		try {
			// NameNotFoundException here is the not-installed case; the callback runs
			// synchronously before this method returns null.
			packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			if (callback != null) {
				callback.onNotInstalled();
			}
			Toast.makeText(activity, "未安装此app", Toast.LENGTH_LONG).show();
			packageInfo = null;
		}
		return packageInfo;
	}

	/**
	 * 使用安卓downloadmangager下载apk
	 * 
	 * @param downloadUrl
	 *            下载地址
	 * @param localPath
	 *            本地保存路径
	 */
	public void downloadApk(String downloadUrl, String localPath) {
		// Fetched on first use and reused by later downloads.
		if (downloadManager == null)
			downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(downloadUrl));
		// 下载显示
		down.setVisibleInDownloadsUi(true);
		// 下载时及下载完成后，通知栏显示
		down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		String path = localPath;

		// Title and default file name are the last URL segment, e.g. "a/b/app.apk" gives
		// "app.apk"; with no slash, lastIndexOf gives -1, so the whole string is used.
		String name = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		down.setTitle(name);

		// 设置允许使用的网络类型，这里是移动网络和wifi都可以
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

		// If the system downloads provider is disabled in any of the three ways, its settings page
		// is opened and nothing is queued.
		int componentEnabledSetting = activity.getPackageManager()
				.getApplicationEnabledSetting("com.android.providers.downloads");
		// 如果下载管理器被停用，则提醒用户并跳转到系统设置界面
		if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
				|| componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
				|| componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
			try {
				Intent mIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
				mIntent.setData(Uri.parse("package:com.android.providers.downloads"));
				activity.startActivity(mIntent);
			} catch (ActivityNotFoundException ex) {
				// Falls back to the general application list when the details screen cannot be
				// resolved.
				Intent mIntent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
				activity.startActivity(mIntent);
				Toast.makeText(activity, "未找到下载管理器", Toast.LENGTH_SHORT).show();
			}

		} else { // 下载管理器可用的情况
			// 如果传入动态路径，则以动态路径为准,若动态路径所在文件夹不存在则自动创建

			if (StringUtil.isEmpty(localPath)) {
				// With no localPath, the file goes into the app's external Downloads directory
				// under the derived name; if storage is not mounted or that directory is null,
				// path keeps the localPath value.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					if (activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
						path = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + name;
					}
				}
			} else {
				// With a localPath, its parent directories are created first; if creating them
				// fails, a tip is shown and the method returns before anything is queued.
				File fml = new File(localPath).getParentFile();
				if (!fml.exists()) {
					if (!fml.mkdirs()) {
						HintUtil.tip(activity, "下载文件夹创建失败!");
						return;
					}
				}
			}
			// 设置下载后文件存放的位置
			File file = new File(path);
			down.setDestinationUri(Uri.fromFile(file));
			// 启动下载
			downloadId = downloadManager.enqueue(down);

			// Polls the download by id until it succeeds, fails or its row disappears; paused and
			// pending states just loop again, and progress is posted only while it is running.
			new Thread(new Runnable() {
				@Override
				public void run() {
					DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
					downloadManager.query(query);
					boolean isDownloading = true;
					Bundle bundle = new Bundle();
					while (isDownloading) {
						Cursor cursor = downloadManager.query(query);
						if (cursor != null && cursor.moveToFirst()) {
							int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
							Log.i("columnstatus", status + "");
							switch (status) {
							case DownloadManager.STATUS_PAUSED:
								break;
							case DownloadManager.STATUS_PENDING:
								break;
							case DownloadManager.STATUS_RUNNING:
								int total_size = cursor
										.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

								int downloadsize = cursor
										.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
								Log.i("DownloadMgr", ";downloadsize" + downloadsize);
								Message msg = new Message();
								bundle.putInt("totalsize", total_size);
								bundle.putInt("sofarSize", downloadsize);
								// what = 1 matches the progress case in messageHandler.
								msg.what = 1;
								msg.setData(bundle);
								messageHandler.sendMessage(msg);
								break;
							case DownloadManager.STATUS_SUCCESSFUL:
								// Toasts must be shown on the UI thread, hence runOnUiThread from
								// this worker thread.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(activity, "下载成功", Toast.LENGTH_LONG).show();
									}
								});
								isDownloading = false;
								break;
							case DownloadManager.STATUS_FAILED:
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();
									}
								});
								isDownloading = false;
								break;
							default:
								break;
							}
						} else {
							// An empty or null cursor means the download row no longer exists, so
							// polling stops.
							isDownloading = false;
						}
						// Each query opens a new cursor, so it is closed on every pass.
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}).start();

			// 注册广播接收者，监听下载状态
			registerDownloadReceiver(file);
		}
	}

	/**
	 * 安装apk
	 * 
	 * @param file
	 *            apk文件
	 */
	public void installApk(File file) {

		if (file.exists()) {
			// 通过Intent安装APK文件
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				installApkWithProvider(file);
			} else {
				installApkWithUri(file);
			}
		}
	}

	/**
	 * Android 7.0以后手机上使用contentUrl打开文件
	 * 
	 * @param file
	 */
	private void installApkWithProvider(File file) {
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The authority is the app's package name, so a FileProvider with exactly that
			// authority, covering this file's directory, must be declared or this call throws.
			Uri contentUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName(), file);
			// Lets the package installer open the content URI without holding storage permission.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			activity.startActivity(intent);
		}
	}

	/**
	 * Android 7.0以前正常的手机上打开文件
	 * 
	 * @param file
	 */
	private void installApkWithUri(File file) {
		if (file.exists()) {
			// 通过Intent安装APK文件
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			activity.startActivity(intent);
		}
	}

	/**
	 * 注册下载接收器，下载完成后安装
	 */
	private void registerDownloadReceiver(final File file) {
		IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
		// Any earlier receiver is unregistered first, so at most one completion receiver is
		// registered by this loader.
		if (downloadReceiver != null) {
			activity.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		this.downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The dialog is dismissed on every DOWNLOAD_COMPLETE broadcast, including ones for
				// other downloads.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Only the broadcast for the current downloadId unregisters the receiver and
				// installs the file captured at registration.
				if (downloadId == completeDownLoadId) {// 找到了刚刚下载的文件
					activity.unregisterReceiver(this);
					downloadReceiver = null;
					installApk(file);
				}
			}
		};

		activity.registerReceiver(downloadReceiver, filter);// 注册广播
	}

	/**
	 * 检测是否安装，检测并打开外部app
	 * 
	 * @param nativeMenu
	 */
	public void openOuterApp(final NativeMenu nativeMenu) {
		final String packageName = nativeMenu.getPkgName();
		final String targetActivity = nativeMenu.getTargetActivity();
		final String params = nativeMenu.getDyParam();
		// If the package is missing, the callback starts the APK download and packageInfo is null,
		// so nothing is launched.
		PackageInfo packageInfo = this.checkOuterAppInfo(packageName, new OnAppMissingCallback() {
			@Override
			public void onNotInstalled() {
				downloadApk(nativeMenu.getDownloadUrl(), nativeMenu.getApkPath());
			}
		});
		if (packageInfo != null) {
			Intent localIntent = new Intent();
			// Explicit component from the menu's package and activity class; the menu's parameter
			// string is attached as "EXTRA_PARAMS" only when non-empty.
			localIntent.setClassName(packageName, targetActivity);
			if (!StringUtil.isEmpty(params)) {
				localIntent.putExtra("EXTRA_PARAMS", params);
			}
			activity.startActivity(localIntent);
		}
	}

	/**
	 * 检测是否安装，检测并打开外部app
	 * 
	 * @param nativeMenu
	 */
	public void openOuterAppForResult(final NativeMenu nativeMenu) {
		final String packageName = nativeMenu.getPkgName();
		final String targetActivity = nativeMenu.getTargetActivity();
		final String params = nativeMenu.getDyParam();
		PackageInfo packageInfo = this.checkOuterAppInfo(packageName, new OnAppMissingCallback() {
			@Override
			public void onNotInstalled() {
				downloadApk(nativeMenu.getDownloadUrl(), nativeMenu.getApkPath());
			}
		});

		if (packageInfo != null) {
			Intent localIntent = new Intent();
			localIntent.setClassName(packageName, targetActivity);
			if (!StringUtil.isEmpty(params)) {
				localIntent.putExtra("EXTRA_PARAMS", params);
			}
			// Same flow as openOuterApp, except the result comes back to the host Activity under
			// REQUEST_CODE_OUTAPP.
			activity.startActivityForResult(localIntent, REQUEST_CODE_OUTAPP);
		}
	}

	/**
	 * 打开包名首页
	 * 
	 * @param packageName
	 * @param callback
	 */
	public void openOuterLanuchPage(String packageName, OnAppMissingCallback callback) {
		// Uses the caller's callback; if it is null, a missing app only produces the toast.
		PackageInfo packageInfo = this.checkOuterAppInfo(packageName, callback);
		if (packageInfo != null) {
			PackageManager packageManager = activity.getPackageManager();
			Intent localIntent = packageManager.getLaunchIntentForPackage(packageName);
			activity.startActivity(localIntent);
		}
	}

}
