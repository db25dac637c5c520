/*
 * Holds everything needed to open one native menu entry: local APK path and download URL, the
 * version compared with the stored one, an optional package name and target activity, launch
 * parameters, an extra dynamic parameter and a load type. The six- and seven-argument constructors
 * delegate to the eight-argument one with type 0, while the nine-argument one is the only
 * constructor that sets dyParam. getIntent turns the parameters into string extras for launching.
 */
package com.ai.ipu.mobile.dynamic.app;

import android.content.Intent;

import com.ailk.common.data.IData;

public class NativeMenu {
    private String appId; // 应用的id
    private String apkPath; // apk路径
    private String downloadUrl; // 下载地址
    private IData params;
    private String pkgName; // apk包名
    private String targetActivity; // 目标原生activity
    private String version; // 应用的版本
    /**
     * The six- and seven-argument constructors set this to 0.
     */
    private int type; // 原生菜单加载方式
    /**
     * Forwarded as EXTRA_PARAMS by NativeMenuManager.installRePlugin only when non-empty.
     */
    private String dyParam; // 动态参数
    
    /**
     * Leaves pkgName null; note that version comes before downloadUrl in every constructor.
     */
    public NativeMenu(String appId, String apkPath, String version, String downloadUrl,
            String targetActivity, IData params) {
        this(appId, apkPath, version, downloadUrl, null, targetActivity, params, 0);
    }

    public NativeMenu(String appId, String apkPath, String version, String downloadUrl, String pkgName,
            String targetActivity, IData params) {
        this(appId, apkPath, version, downloadUrl, pkgName, targetActivity, params, 0);
    }

    /**
     * pkgName precedes targetActivity, so swapping two String arguments compiles but misroutes the
     * launch.
     */
    public NativeMenu(String appId, String apkPath, String version, String downloadUrl, String pkgName,
            String targetActivity, IData params, int type) {
        super();
        this.appId = appId;
        this.apkPath = apkPath;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.pkgName = pkgName;
        this.targetActivity = targetActivity;
        this.params = params;
        this.type = type;
    }
    
    /**
     * Assigns fields directly rather than delegating, and is the only constructor that sets
     * dyParam.
     */
    public NativeMenu(String appId, String apkPath, String version, String downloadUrl, String pkgName,
            String targetActivity,String dyParam, IData params, int type) {
        super();
        this.appId = appId;
        this.apkPath = apkPath;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.pkgName = pkgName;
        this.targetActivity = targetActivity;
        this.dyParam = dyParam;
        this.params = params;
        this.type = type;
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getAppId() {
        return appId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
    
    public String getDyParam() {
        return dyParam;
    }

    /**
     * Returns null when there are no params; otherwise each value is read with getString, so every
     * extra is a String, and the intent carries no component because callers supply the target
     * separately.
     */
    public Intent getIntent() {
        if (params == null)
            return null;
        Intent intent = new Intent();

        for (String key : params.keySet()) {
            String value = params.getString(key);
            intent.putExtra(key, value);
        }

        return intent;
    }
    
    public IData getParams() {
        return params;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getTargetActivity() {
        return targetActivity;
    }

    public int getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDyParam(String dyParam) {
        this.dyParam = dyParam;
    }

    public void setParams(IData params) {
        this.params = params;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setTargetActivity(String targetActivity) {
        this.targetActivity = targetActivity;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
