package com.ai.ipu.mobile.dynamic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.Constant;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ai.ipu.mobile.util.http.UnirestUtil;
import com.ailk.common.data.impl.DataMap;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 动态插件加载管理类
 */
public class DynamicPluginLoadManager {
    /**
     * 异步下载动态插件
     *
     * @param context  上下文
     * @param dp       动态插件对象
     * @param listener 加载插件监听回调
     */
    private static void downloadPluginAsync(final Context context, final DynamicPlugin dp, final LoadPluginListener listener) {
        new AsyncTask<String, Integer, String>() {
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("加载中，请稍后...");
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    downloadPluginSync(dp);
                    return strings[1];
                } catch (Exception e) {
                    HintUtil.tip((Activity) context, "保存插件[" + strings[1] + "]异常:" + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result != null) {
                    try {
                        DLPluginPackage dlPluginPackage = DLPluginManager.getInstance(context).loadApk(result);
                        dp.setDlPluginPackage(dlPluginPackage);
                        if (listener != null) {
                            listener.onComplete(dp);
                        }
                        DynamicPluginVersionManager.setLocalVersion(dp.getName(), dp.getVersion());
                    } catch (Exception e) {
                        e.printStackTrace();
                        HintUtil.tip((Activity) context, "动态插件[" + result + "]执行异常" + e.getMessage());
                    }
                } else {
                    HintUtil.tip((Activity) context, "动态插件[" + dp.getName() + "]下载失败");
                }
            }
        }.execute(getDownloadUrl(dp), getLocalPath(dp));
    }

    /**
     * 加载动态插件前执行,检查插件是否存在且为最新版本，是则返回本地路径，否则返回null
     *
     * @param pluginName 动态插件名
     * @return 地址
     */
    public static String checkPlugin(String pluginName) {
        boolean checkResult = false;
        DynamicPlugin dp = DynamicPluginManager.getDynamicPlugin(pluginName);
        String downloadPath = FileUtil.connectFilePath(IpuAppInfo.getIpuCommonDir(), dp.getPath());// 补全目录
        File file = new File(downloadPath);
        if (!file.exists()) {
            String downloadDir = downloadPath.substring(0, downloadPath.lastIndexOf(Constant.FILE_SEPARATOR));
            if (!FileUtil.checkDir(downloadDir)) {
                FileUtil.createDir(downloadDir);
            }
        } else {
            //读取本地文件版本号
            final String localVersion = DynamicPluginVersionManager.getLocalVersion(pluginName);
            if (dp.getVersion().equals(localVersion)) {
                checkResult = true;
            }
        }
        return checkResult ? downloadPath : null;
    }

    /**
     * 下载全部插件
     *
     * @param context Context
     * @throws InterruptedException 中断异常
     */
    public static void downloadAllPlugins(Context context) throws InterruptedException {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载插件中，请稍后...");
        progressDialog.show();
        ExecutorService exec = Executors.newFixedThreadPool(10);
        Map<String, DynamicPlugin> allDps = DynamicPluginManager.getAllDynamicPlugins();
        final CountDownLatch latch = new CountDownLatch(allDps.size());
        Iterator<Entry<String, DynamicPlugin>> itrDps = allDps.entrySet().iterator();

        while (itrDps.hasNext()) {
            // 多线程并发下载动态插件
            exec.execute(new PluginDownloadTask(latch, itrDps.next().getValue()));
        }
        exec.shutdown();
        // 等待所有线程任务执行完毕. The wait runs off the caller's (UI) thread, so the dialog can draw.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    IpuMobileUtility.error(e);
                }
                progressDialog.dismiss();
            }
        }).start();
    }

    /**
     * 获取动态插件下载的参数Map
     *
     * @param dp 动态插件对象
     * @return 下载参数
     */
    public static Map<String, String> getDownloadParam(DynamicPlugin dp) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "PluginManagerBean.download");

        DataMap dm = new DataMap();
        dm.put("FILE_PATH", dp.getPath());

        map.put("data", dm.toString());
        return map;
    }

    /**
     * 获取动态插件下载地址
     *
     * @param dp 动态插件对象
     * @return 下载地址
     */
    public static String getDownloadUrl(DynamicPlugin dp) {
        return DynamicPluginManager.getPluginManagerUrl() + "/wlwdata";
    }

    /**
     * 获取动态插件的本地路径
     *
     * @param dp 动态插件对象
     * @return 本地路径
     */
    public static String getLocalPath(DynamicPlugin dp) {
        String relativePath = dp.getPath();
        String localPath = FileUtil.connectFilePath(IpuAppInfo.getIpuCommonDir(), relativePath);
        return localPath;
    }

    /**
     * 同步下载动态插件到本地路径
     *
     * @param dp 动态插件对象
     * @throws Exception 异常
     */
    private static void downloadPluginSync(DynamicPlugin dp) throws Exception {
        String localPath = getLocalPath(dp);
        File saveDir = new File(localPath).getParentFile();
        if (saveDir != null && !saveDir.exists() && !saveDir.mkdirs()) {
            IpuMobileUtility.error("创建下载文件夹失败!");
        }
        InputStream is = UnirestUtil.downloadByPost(getDownloadUrl(dp), getDownloadParam(dp));
        try {
            FileUtil.writeFile(is, localPath);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 加载动态插件
     *
     * @param context    上下文
     * @param pluginName 动态插件名
     * @return 加载完毕后的插件对象
     * @throws Exception 异常
     */
    public static DynamicPlugin loadPlugin(Context context, String pluginName) throws Exception {
        DynamicPlugin dp = DynamicPluginManager.getDynamicPlugin(pluginName);
        String localPath = checkPlugin(pluginName);

        // 没有找到本地插件文件，则先下载到本地
        if (localPath == null) {
            downloadPluginSync(dp);
            DynamicPluginVersionManager.setLocalVersion(dp.getName(), dp.getVersion());
            localPath = checkPlugin(pluginName);
        }

        // 加载插件
        DLPluginPackage dlPluginPackage = DLPluginManager.getInstance(context).loadApk(localPath);
        dp.setDlPluginPackage(dlPluginPackage);
        return dp;
    }

    /**
     * 异步加载动态插件
     *
     * @param context    上下文
     * @param pluginName 插件名称
     * @param listener   加载插件监听回调
     * @throws Exception 异常
     */
    public static void loadPluginWithAsync(Context context, String pluginName, final LoadPluginListener listener)
            throws Exception {
        DynamicPlugin dp = DynamicPluginManager.getDynamicPlugin(pluginName);
        String localPath = checkPlugin(pluginName);

        // 没有找到本地插件文件，则先下载到本地
        if (localPath == null) {
            downloadPluginAsync(context, dp, listener);
        } else {
            // 加载插件
            DLPluginPackage dlPluginPackage = DLPluginManager.getInstance(context).loadApk(localPath);
            dp.setDlPluginPackage(dlPluginPackage);
            if (listener != null) {
                listener.onComplete(dp);
            }
        }
    }

    /**
     * 加载插件回调监听
     */
    public interface LoadPluginListener {
        /**
         * 加载完成
         *
         * @param dp 动态插件
         * @throws Exception 异常
         */
        void onComplete(DynamicPlugin dp) throws Exception;
    }

    /**
     * 动态插件下载任务
     */
    static class PluginDownloadTask implements Runnable {
        /**
         * 线程同步计数器
         */
        CountDownLatch latch;
        /**
         * 动态插件对象
         */
        DynamicPlugin dp;

        /**
         * 构造函数
         *
         * @param latch 同步计数器
         * @param dp    动态插件对象
         */
        private PluginDownloadTask(CountDownLatch latch, DynamicPlugin dp) {
            this.latch = latch;
            this.dp = dp;
        }

        @Override
        public void run() {
            try {
                downloadPluginSync(dp);
                DynamicPluginVersionManager.setLocalVersion(dp.getName(), dp.getVersion());
            } catch (Exception e) {
                IpuMobileUtility.error(e);
            } finally {
                latch.countDown();
            }
        }
    }
}
