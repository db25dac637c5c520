/*
 * Stand-in for the APK plugin loader's PluginPackage (apkplugin), which no registry serves:
 * what the loader read of one plugin APK.
 */
package apkplugin.model;

import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import java.io.File;

public class PluginPackage {
	private final File apkFile;
	private final PackageInfo packageInfo;
	private final ResolveInfo launcherInfo;

	public PluginPackage(File apkFile, PackageInfo packageInfo, ResolveInfo launcherInfo) {
		this.apkFile = apkFile;
		this.packageInfo = packageInfo;
		this.launcherInfo = launcherInfo;
	}

	public File getApkFile() {
		return apkFile;
	}

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	/** The plugin's first activity, which the loader starts when no other is named. */
	public ResolveInfo getLauncherInfo() {
		return launcherInfo;
	}
}
