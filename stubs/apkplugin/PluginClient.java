/*
 * Stand-in for the APK plugin loader's client (apkplugin), which no registry serves. It reads a plugin APK's
 * package and activities through the platform's archive parser and starts a plugin activity as an ordinary activity
 * of that class name, with the plugin's APK path in the extra "apkplugin.APK" (no proxy activity, no class loading).
 */
package apkplugin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import apkplugin.model.PluginPackage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PluginClient {
	public static final String EXTRA_APK = "apkplugin.APK";
	private static PluginClient instance;
	private final Application application;
	private final List<PluginPackage> loaded = new ArrayList<PluginPackage>();

	private PluginClient(Application application) {
		this.application = application;
	}

	public static synchronized void init(Application application) {
		if (instance == null) {
			instance = new PluginClient(application);
		}
	}

	/**
	 * @throws IllegalStateException when init has not run
	 */
	public static synchronized PluginClient getInstance() {
		if (instance == null) {
			throw new IllegalStateException("PluginClient.init has not run");
		}
		return instance;
	}

	/**
	 * @return the packages the APK holds (one)
	 * @throws IllegalArgumentException when the file is no APK
	 */
	public Collection<PluginPackage> loadApk(File apk) {
		PackageInfo info = application.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_ACTIVITIES);
		if (info == null) {
			throw new IllegalArgumentException("not an APK: " + apk);
		}
		ResolveInfo launcher = new ResolveInfo();
		if (info.activities != null && info.activities.length > 0) {
			launcher.activityInfo = info.activities[0];
		}
		PluginPackage pluginPackage = new PluginPackage(apk, info, launcher);
		loaded.add(pluginPackage);
		List<PluginPackage> result = new ArrayList<PluginPackage>();
		result.add(pluginPackage);
		return result;
	}

	public void startActivity(Context context, PluginPackage pluginPackage, String activityName, Intent intent) {
		Intent start = intent == null ? new Intent() : new Intent(intent);
		start.setClassName(pluginPackage.getPackageInfo().packageName, activityName);
		start.putExtra(EXTRA_APK, pluginPackage.getApkFile().getAbsolutePath());
		context.startActivity(start);
	}
}
