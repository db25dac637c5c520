/*
 * Stand-in for the DL plugin framework's DLPluginPackage (com.ryg.dynamicload), which no registry serves:
 * a plain holder of what the loader knows about one loaded plugin APK.
 */
package com.ryg.dynamicload.internal;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

public class DLPluginPackage {
	public String packageName;
	public String defaultActivity;
	public DexClassLoader classLoader;
	public AssetManager assetManager;
	public Resources resources;
	public PackageInfo packageInfo;
}
