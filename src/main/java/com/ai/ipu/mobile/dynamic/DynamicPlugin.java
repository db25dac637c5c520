package com.ai.ipu.mobile.dynamic;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.ryg.dynamicload.internal.DLPluginPackage;

import dalvik.system.DexClassLoader;

/**
 * 动态插件对象
 *
 */

public class DynamicPlugin {
	/**
	 * 插件名
	 */
	private String name;
	/**
	 * 插件描述
	 */
	private String desc;
	/**
	 * 文件地址
	 */
	private String path;
	/**
	 * 初始化的Class
	 */
	private String clazz;
	/**
	 * 初始化的方法
	 */
	private String method;
	/**
	 * 插件版本号
	 */
	private String version;
	/**
	 * dlPluginPackage
	 */
	private DLPluginPackage dlPluginPackage;

	public DynamicPlugin(String name, String desc, String path, String clazz, String method, String version) {
		this.name = name;
		this.desc = desc;
		this.path = path;
		this.clazz = clazz;
		this.method = method;
		this.version = version;
	}

	public AssetManager getAssetManager() {
		return dlPluginPackage.assetManager;
	}

	public DexClassLoader getClassLoader() {
		return dlPluginPackage.classLoader;
	}

	public String getClazz() {
		return clazz;
	}

	public String getDefaultActivity() {
		return dlPluginPackage.defaultActivity;
	}

	public String getDesc() {
		return desc;
	}

	public DLPluginPackage getDlPluginPackage() {
		return dlPluginPackage;
	}

	public String getMethod() {
		return method;
	}

	public String getName() {
		return name;
	}

	public PackageInfo getPackageInfo() {
		return dlPluginPackage.packageInfo;
	}

	public String getPackageName() {
		return dlPluginPackage.packageName;
	}

	public String getPath() {
		return path;
	}

	public Resources getResources() {
		return dlPluginPackage.resources;
	}

	public String getVersion() {
		return version;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDlPluginPackage(DLPluginPackage dlPluginPackage) {
		this.dlPluginPackage = dlPluginPackage;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
