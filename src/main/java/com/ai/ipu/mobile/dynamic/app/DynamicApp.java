/*
 * Exposes opening of native apps as a host plugin. The JSONArray entry point takes an app name and
 * a JSON object string; the other overload reads APK_NAME, DOWNLOAD_URL, VERSION and ACTIVITY_NAME
 * from it, places the APK under the common IPU directory, and hands the resulting NativeMenu to
 * NativeMenuManager.openNativeMenu.
 */
package com.ai.ipu.mobile.dynamic.app;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;

public class DynamicApp extends Plugin{

    public DynamicApp(IIpuMobile context) {
        super(context);

    }
    
    public void openNativeActivity(String appName, IData nativeAppInfo) throws Exception {
       
        String apkPath = FileUtil.connectFilePath(IpuAppInfo.getIpuCommonDir(),nativeAppInfo.getString("APK_NAME"));
        String downloadUrl = nativeAppInfo.getString("DOWNLOAD_URL");
        String version = nativeAppInfo.getString("VERSION");
        String targetActivity = nativeAppInfo.getString("ACTIVITY_NAME");
        // A null activity makes launchDownloadedApp fall back to the APK's launcher activity.
        if(isNull(targetActivity)){
            targetActivity = null;
        }
        // The whole info object is kept as params, so every field becomes an intent extra when
        // launched.
        NativeMenu menuConf = new  NativeMenu(appName, apkPath, version, downloadUrl,
                targetActivity, nativeAppInfo);
        
        // 执行本地原生应用打开逻辑(预处理)
        NativeMenuManager.openNativeMenu(context, menuConf);
    }
    
    /**
     * Expects index 0 as the app name and index 1 as a JSON object string.
     */
    public void openNativeActivity(JSONArray m) throws Exception {
        String appName = m.getString(0);
        IData nativeAppInfo = new DataMap(m.getString(1));
        openNativeActivity(appName, nativeAppInfo);
    }
}
