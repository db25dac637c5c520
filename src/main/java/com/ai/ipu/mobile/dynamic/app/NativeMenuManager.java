/*
 * Opens native Android apps described by a NativeMenu in several ways: loading the APK through
 * PluginClient (openNativeMenu and openNativePluApp), installing it as a RePlugin plugin copied
 * into the app's files directory (openNativeReApp), or launching a separately installed package
 * (openNativeInstallApp and openOuterApp). The PluginClient and RePlugin paths compare the version
 * stored under NATIVE_MENU_APP_VERSION for the app id with the menu's version and download through
 * DownloadTask when the file is missing or the versions differ; the version is stored again after
 * a launch or install. Loaded PluginClient packages are cached per app id in a static map, and
 * every path casts the context to Activity.
 */
package com.ai.ipu.mobile.dynamic.app;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import apkplugin.PluginClient;
import apkplugin.model.PluginPackage;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ailk.common.data.IData;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import com.qihoo360.replugin.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeMenuManager {

    /**
     * Called from DownloadTask.onPostExecute on the UI thread, exactly once per download.
     */
    interface DownloadCallback {
        void onSuccess();

        void onFailure();
    }

    private static final String TAG = NativeMenuManager.class.getName();
    /**
     * openOuterApp launches with REQ_INSTALL_CODE and installRePlugin with REQ_REPLUGIN_CODE.
     */
    public static final int REQ_INSTALL_CODE = 101;
    public static final int REQ_PLUGMGR_CODE = 102;
    public static final int REQ_REPLUGIN_CODE = 103;
    /**
     * Keyed by app id; launchDownloadedApp needs an entry for the menu's app id before it runs.
     */
    private static Map<String, PluginPackage> loadedPlugins = new HashMap<String, PluginPackage>();

    /**
     * 下载原生应用apk
     */
    private static void downloadApk(final Context context, final NativeMenu menu, DownloadCallback callback) {
        // Argument order matches DownloadTask.doInBackground: URL first, then target path.
        new DownloadTask(context, menu, callback).execute(menu.getDownloadUrl(), menu.getApkPath());
    }

    /**
     * @param 将IData的内容放入到bundle
     */
    private static void putParams(Bundle bundle, IData outParams) {
        for (String key : outParams.keySet()) {
            String value = outParams.getString(key);
            bundle.putString(key, value);
        }
    }

    /**
     * Scans every installed package and matches the name ignoring case.
     */
    private static boolean isPackageInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        for (PackageInfo pi : packages) {
            if (pkgName.equalsIgnoreCase(pi.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param 运行已经下载的apk应用
     * @param menu
     */
    private static void launchDownloadedApp(final Context context, final NativeMenu menu) {
        // Storing the version first means the next openNativeMenu with the same version and
        // existing file skips the download.
        SharedPrefUtil.put("NATIVE_MENU_APP_VERSION", menu.getAppId(), menu.getVersion());

        PluginPackage p = loadedPlugins.get(menu.getAppId());
        // Without a configured target activity, the APK's launcher activity is started.
        String targetActivity = menu.getTargetActivity() == null
                ? p.getLauncherInfo().activityInfo.name : menu.getTargetActivity();

        PluginClient plugClt = PluginClient.getInstance();

        plugClt.startActivity(context, p, targetActivity, menu.getIntent());        
    }
    
    private static void openOuterApp(final Context context, final NativeMenu menu, final Plugin plugin) {
        final OuterAppLoader loader = new OuterAppLoader((Activity) context);
        String apkPackage = menu.getPkgName();

        // 检测apk是否安装，并且检测不同的安装方式
        Object outerAppInfo = loader.checkOuterAppInfo(apkPackage, new OuterAppLoader.OnAppMissingCallback() {
            @Override
            public void onNotInstalled() {

                String apkPath = menu.getApkPath();
                File apkFile = new File(menu.getApkPath());
                if (apkFile.exists() && apkPath.endsWith(".apk")) {
                    // 如果apk已经存在且apk结尾的文件,则直接安装
                    loader.installApk(apkFile);
                }
                else {
                    loader.downloadApk(menu.getDownloadUrl(), menu.getApkPath());
                }
            }
        });

        // 尝试启动外部APK
        if (outerAppInfo != null) {
            Intent intent = new Intent();
            // An explicit component built from the menu's package and target activity, both of
            // which must be set.
            intent.setClassName(menu.getPkgName(), menu.getTargetActivity());

            Bundle bundle = new Bundle();
            IData outParams = menu.getParams();

            // Parameters go both as top-level extras and inside the NATIVE_MENU_BUNDLE extra.
            if (outParams != null) {
               handleData(intent,outParams);
               putParams(bundle, outParams);
            }

            intent.putExtra("NATIVE_MENU_BUNDLE", bundle);
            intent.setAction("NATIVE_MENU_CALLBACK_ACTION");
            ((Activity) context).startActivityForResult(intent, REQ_INSTALL_CODE);
            // Registering the plugin requires the context to be an IpuMobileActivity.
            if (plugin != null) {
                IpuMobileActivity activity = (IpuMobileActivity) context;
                activity.setCallbackPlugin(plugin);
            }
        }
    }
    
    private static void installRePlugin(final Context context, final NativeMenu menu,
                                        final Plugin plugin) {
        String apkPath = menu.getApkPath();
        // For "/sdcard/ipu/demo.v2.apk" the file name is "demo.v2.apk" and the plugin name is
        // "demo", cut at the first dot.
        String apkFilename = apkPath.substring(apkPath.lastIndexOf("/") + 1);
        String pluginName = apkFilename.substring(0, apkFilename.indexOf("."));

        // The same path as the copy destination below, so plugFile refers to the copied file.
        String hostPath = context.getFilesDir().getAbsolutePath() + File.separator + apkFilename;

        PluginInfo info = null;

        // 启动前先删除上一次安装的内部插件
        File plugFile = new File(hostPath);
        // Removing the old copy first makes the exists check below reflect only this copy.
        if (plugFile.exists())
            FileUtils.deleteQuietly(plugFile);

        // A failed copy is only logged; the missing file then leads to the failure branch.
        try {
            FileUtil.copyFile(apkPath, context.getFilesDir().getAbsolutePath() + File.separator
                    + apkFilename);

        }
        catch (Exception e) {
            IpuMobileLog.e(TAG, e.toString());
        }
        
        // 安装插件
        info = plugFile.exists() ? RePlugin.install(hostPath) : null;

        if ( info != null) {
            // 尝试启动RePlugin框架的内部插件
            Intent intent = new Intent();
            ComponentName component = new ComponentName(pluginName, menu.getTargetActivity());
            intent.setComponent(component);
            
            Bundle bundle = new Bundle();
            
            if(menu.getParams() != null){
                // Only ACCOUNT and TOKEN_ID are forwarded from params, each cast to String.
                bundle.putString("ACCOUNT", (String)menu.getParams().get("ACCOUNT"));
                bundle.putString("TOKEN_ID", (String)menu.getParams().get("TOKEN_ID"));
            }
            
            if (!StringUtil.isEmpty(menu.getDyParam())) {
                bundle.putString("EXTRA_PARAMS", menu.getDyParam());
            }

            intent.putExtra("NATIVE_MENU_BUNDLE", bundle);
            intent.setAction("NATIVE_MENU_CALLBACK_ACTION");
            RePlugin.startActivityForResult((Activity) context, intent, REQ_REPLUGIN_CODE, bundle);
            if (plugin != null) {
                IpuMobileActivity activity = (IpuMobileActivity) context;
                activity.setCallbackPlugin(plugin);
            }
            // The version is stored only after a successful install and launch.
            SharedPrefUtil.put("NATIVE_MENU_APP_VERSION", menu.getAppId(), menu.getVersion());
        }
        else {
            // On failure the source APK is deleted, so the next open downloads it again.
            HintUtil.alert((Activity) context, "打开应用加载失败！");
            FileUtil.deleteFile(apkPath);
        }
    }
    
    /**
     * Each value becomes a String extra under its own key.
     */
    public static void handleData(Intent intent, IData data){
        for (String key : data.keySet()) {
            String value = data.getString(key);
            intent.putExtra(key, value);
            System.out.println(key);
        }
    }

    /**
     * Sets up PluginClient with the application; openNativeMenu and launchDownloadedApp use its
     * shared instance.
     */
    public static void initPluginManager(Application app) {
        PluginClient.init(app);
    }

    /**
     * @param 加载并且启动RePlugin框架运行的app
     * @param context
     * @param menu
     */
    public static void loadReApk(final Context context, final NativeMenu menu, final Plugin plugin) {
        // A cancellable indeterminate dialog; the install is posted to the main looper so the
        // dialog is shown before the work runs, and it is dismissed afterwards.
        final ProgressDialog pd = ProgressDialog.show(context, "应用加载中...", "请稍候...", true, true);
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                installRePlugin(context, menu, plugin);
                pd.dismiss();
            }
        });
    }
    
    public static void openNativeInstallApp(final Context context, final NativeMenu menu,
            final Plugin plugin){
        if (null == menu ){
            HintUtil.alert((Activity) context,"未找到菜单配置信息！");
            return;
        }
        
        // 构建一个外部apk对象
        String apkPath = menu.getApkPath();
        // The check is on the full path, and a file with another suffix is deleted.
        if (!apkPath.endsWith(".apk")){
            HintUtil.alert((Activity) context, "加载的文件类型不对！");
            FileUtil.deleteFile(apkPath);   
            return;
        }
        final File apkFile = new File(apkPath);
        
        String version = SharedPrefUtil.get("NATIVE_MENU_APP_VERSION", menu.getAppId(), "");
        // A missing package is downloaded and installed, with the version stored after the
        // download succeeds; an installed package is launched through openOuterApp.
        if(!isPackageInstalled(context,menu.getPkgName())){
            downloadApk(context, menu, new DownloadCallback() {
                @Override
                public void onSuccess() {
                    new OuterAppLoader((Activity) context)
                    .installApk(apkFile);
                    SharedPrefUtil.put("NATIVE_MENU_APP_VERSION", menu.getAppId(), menu.getVersion());
                }

                @Override
                public void onFailure() {
                    HintUtil.alert((Activity) context,"下载失败，请检测网络");
                }
            });
        }else {
            openOuterApp(context,menu,plugin);
        }
    }
    
    public static void openNativeMenu(final Context context, final NativeMenu menu)
            throws Exception {
        if (menu == null) {
            HintUtil.alert((Activity) context, "未找到菜单对应配置信息");
            return;
        }

        // 构建一个外部apk对象
        String apkPath = menu.getApkPath();
        final File apkFile = new File(apkPath);

        // Unlike openNativeInstallApp, a wrong suffix here leaves the file in place.
        if (!apkFile.getName().endsWith(".apk")) {
            HintUtil.alert((Activity) context, "菜单文件类型不正确");
            return;
        }

        // 比较版本号，控制apk文件的覆盖
        String version = SharedPrefUtil.get("NATIVE_MENU_APP_VERSION", menu.getAppId(), "");
        // With stored "1.0", menu "1.0" and the file present, the cached or freshly loaded package
        // is launched; with menu "1.1" the APK is downloaded again.
        if (apkFile.exists() && version.equals(menu.getVersion())) {
            PluginPackage p = null;

            if (loadedPlugins.get(menu.getAppId()) == null) {
                PluginClient plugClt = PluginClient.getInstance();
                // Takes the first package from the collection loadApk returns.
                p = (PluginPackage) plugClt.loadApk(apkFile).iterator().next();
                loadedPlugins.put(menu.getAppId(), p);
            }
            launchDownloadedApp(context, menu);
        }
        else {
            downloadApk(context, menu, new DownloadCallback() {
                @Override
                public void onSuccess() {
                    try {
                        PluginPackage p = null;
                        PluginClient plugClt = PluginClient.getInstance();
                        // After a download the cache entry is replaced so the new APK is the one
                        // launched.
                        p = (PluginPackage) plugClt.loadApk(apkFile).iterator().next();
                        loadedPlugins.put(menu.getAppId(), p);
                        launchDownloadedApp(context, menu);
                    }
                    catch (Exception e1) {
                        HintUtil.alert((Activity) context, "加载失败:" + e1.getMessage());
                    }
                }

                @Override
                public void onFailure() {
                    HintUtil.alert((Activity) context, "下载失败");
                }
            });
        }
    }
    
    // 调用插件运行apk
    public static void openNativePluApp(final Context context, final NativeMenu menu)
            throws Exception {
        openNativeMenu(context, menu);
    }
    
    /**
     * 加载原生的应用
     */
    public static void openNativeReApp(final Context context, final NativeMenu menu,
            final Plugin plugin) {
        if (menu == null) {
            HintUtil.alert((Activity) context, "未找到菜单对应配置信息");
            return;
        }

        // The menu version must not be null, because equals is called on it below.
        String version = menu.getVersion();
        String apkPath = menu.getApkPath();

        // 构建一个外部 apk 对象
        File apkFile = new File(apkPath);

        // 比较版本号，控制apk文件的覆盖
        String cacheVersion = SharedPrefUtil.get("NATIVE_MENU_APP_VERSION", menu.getAppId(), "");
        // A matching version with the file present reinstalls from the local file; otherwise the
        // APK is downloaded first.
        if (apkFile.exists() && version.equals(cacheVersion)) {
            loadReApk(context, menu, plugin);
        }
        else {
            downloadApk(context, menu, new DownloadCallback() {
                @Override
                public void onSuccess() {
                    loadReApk(context, menu, plugin);
                }

                @Override
                public void onFailure() {
                    HintUtil.alert((Activity) context, "下载失败,请检测网络");
                }
            });
        }
    }
}
