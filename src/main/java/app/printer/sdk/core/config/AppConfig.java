package app.printer.sdk.core.config;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app the label-print stack runs in, as PrintManager records it when it starts.
 */
public final class AppConfig {
	private static final AppConfig INSTANCE = new AppConfig();

	private String packageName = "";
	private String versionName = "";

	private AppConfig() {
	}

	public static AppConfig getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		if (context == null) return;
		packageName = context.getPackageName();
		try {
			String version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			versionName = version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "";
		}
	}

	public String getPackageName() {
		return packageName;
	}

	public String getVersionName() {
		return versionName;
	}
}
