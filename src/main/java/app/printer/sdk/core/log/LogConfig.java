package app.printer.sdk.core.log;

import app.printer.label.PrintManager;
import app.printer.sdk.core.config.AppConfig;

/**
 * The settings the print log starts with: the app and PrintManager's debug and checking switches.
 */
public final class LogConfig {
	private LogConfig() {
	}

	public static String get() {
		AppConfig app = AppConfig.getInstance();
		return "print log: app " + app.getPackageName() + " " + app.getVersionName()
				+ ", debug " + PrintManager.enableDebug + ", permission check " + PrintManager.needPermissionCheck
				+ ", label type check " + PrintManager.checkLabelType;
	}
}
