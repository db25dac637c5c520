/*
 * Stand-in for the DL plugin framework's DLPluginManager (com.ryg.dynamicload), which no registry serves.
 * It loads a plugin APK's classes with a DexClassLoader and reads its package information; a plugin activity
 * is started as an ordinary activity of that class name (no proxy activity, no separate resources).
 */
package com.ryg.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DLPluginManager {
	private static DLPluginManager instance;
	private Context context;
	private Map<String, DLPluginPackage> packages = new HashMap<String, DLPluginPackage>();

	private DLPluginManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DLPluginManager getInstance(Context context) {
		if (instance == null) {
			instance = new DLPluginManager(context);
		}
		return instance;
	}

	/**
	 * @return the loaded package, or null when the file is not an APK
	 */
	public DLPluginPackage loadApk(String dexPath) {
		PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(dexPath,
				PackageManager.GET_ACTIVITIES);
		if (packageInfo == null) {
			return null;
		}
		DLPluginPackage pluginPackage = new DLPluginPackage();
		pluginPackage.packageInfo = packageInfo;
		pluginPackage.packageName = packageInfo.packageName;
		if (packageInfo.activities != null && packageInfo.activities.length > 0) {
			pluginPackage.defaultActivity = packageInfo.activities[0].name;
		}
		File optimized = context.getDir("dex", Context.MODE_PRIVATE);
		pluginPackage.classLoader = new DexClassLoader(dexPath, optimized.getAbsolutePath(), null,
				context.getClassLoader());
		pluginPackage.assetManager = context.getAssets();
		pluginPackage.resources = context.getResources();
		packages.put(pluginPackage.packageName, pluginPackage);
		return pluginPackage;
	}

	public void startPluginActivity(Context context, DLIntent intent) {
		context.startActivity(toIntent(context, intent));
	}

	public void startPluginActivityForResult(Context context, DLIntent intent, int requestCode) {
		((Activity) context).startActivityForResult(toIntent(context, intent), requestCode);
	}

	private Intent toIntent(Context context, DLIntent dlIntent) {
		Intent intent = new Intent(dlIntent);
		intent.setClassName(context, dlIntent.getPluginClass());
		return intent;
	}
}
