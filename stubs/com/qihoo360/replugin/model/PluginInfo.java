/*
 * Stand-in for RePlugin's PluginInfo (com.qihoo360.replugin), which no registry serves: an installed plugin.
 */
package com.qihoo360.replugin.model;

public class PluginInfo {
	private final String name;
	private final String path;

	public PluginInfo(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
