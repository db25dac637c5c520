/*
 * Stand-in for RePlugin (com.qihoo360.replugin), the plugin framework that no registry serves. install() accepts an
 * existing APK file and names the plugin after the file; a plugin activity starts as an ordinary activity of the
 * component the intent names.
 */
package com.qihoo360.replugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;

public class RePlugin {

	/**
	 * @return the installed plugin, or null when the file is missing
	 */
	public static PluginInfo install(String path) {
		File apk = new File(path);
		if (!apk.isFile()) {
			return null;
		}
		String name = apk.getName();
		int dot = name.indexOf('.');
		return new PluginInfo(dot < 0 ? name : name.substring(0, dot), apk.getAbsolutePath());
	}

	public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
		activity.startActivityForResult(intent, requestCode, options);
		return true;
	}
}
