/*
 * Stand-in for the DL plugin framework's DLIntent (com.ryg.dynamicload), which no registry serves:
 * an Intent that names a plugin package and the plugin activity to start in it.
 */
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
	private String pluginPackage;
	private String pluginClass;

	public DLIntent(String pluginPackage, String pluginClass) {
		this.pluginPackage = pluginPackage;
		this.pluginClass = pluginClass;
	}

	public DLIntent(String pluginPackage, Class<?> clazz) {
		this(pluginPackage, clazz.getName());
	}

	public String getPluginPackage() {
		return pluginPackage;
	}

	public String getPluginClass() {
		return pluginClass;
	}
}
