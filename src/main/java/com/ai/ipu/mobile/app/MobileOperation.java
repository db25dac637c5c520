package com.ai.ipu.mobile.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 应用级操作：退出应用、打开文件
 */
public class MobileOperation {

	/**
	 * 退出应用：广播EXIT_APP_ACTION（仅本应用可收发），各页面的ActivityOverload收到后关闭页面并结束进程
	 */
	public static void exitApp() {
		Context context = ApplicationManager.getContext();
		Intent intent = new Intent("EXIT_APP_ACTION");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent, context.getPackageName() + ".permission.EXITAPP");
	}

	/**
	 * 强制结束应用进程
	 */
	public static void killApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 用第三方程序打开文件，类型按扩展名判断
	 */
	public static void openFile(Context context, File file) {
		String name = file.getName();
		String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		openFile(context, file, mime == null ? "*/*" : mime);
	}

	/**
	 * 以指定类型打开文件，没有能打开的程序时抛出ActivityNotFoundException
	 */
	public static void openFile(Context context, File file, String mime) {
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, mime);
		context.startActivity(intent);
	}
}
