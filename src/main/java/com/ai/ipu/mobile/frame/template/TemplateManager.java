/*
 * Keeps the resource base path and the DES resource key, stored per current sub-app id in
 * multiple-app mode and in single static fields otherwise. It also holds the downloader most
 * recently created by downloadResource, whose count, failure list and interrupt the other static
 * methods forward to, so those need downloadResource to have run first. All state is static and
 * shared by every caller.
 */
package com.ai.ipu.mobile.frame.template;

import android.app.Activity;
import android.os.Handler;

import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.multiple.MultipleManager;

import app.crypto.DesCipher;

import java.security.Key;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模板管理器，保存模板目录信息，下载模板
 *
 */
public class TemplateManager {
    private static Map<String, String> basePaths = new HashMap<String, String>();
    private static Map<String, Key> resKeys = new HashMap<String, Key>();
    private static String basePath;
    private static Key resKey;
    /**
     * Set only by downloadResource and replaced on each call.
     */
    private static TemplateDownloader downloader;

    public TemplateManager() {
    }

    /**
     * 下载资源
     *
     * @param activity 父窗口
     * @param handler  更新进度消息处理器
     * @throws Exception 错误信息
     */
    public static void downloadResource(Activity activity, Handler handler) throws Exception {
        // Uses the handler-based constructor, so no dialog is shown and progress reaches the
        // handler as code 2; the call then blocks the calling thread until the wait loop ends.
        downloader = new TemplateDownloader(activity, handler) {
            @Override
            protected void downloadComplete() {
            }
        };
        downloader.downloadResource();
    }

    /**
     * 获取资源基本路径
     *
     * @return 资源基本路径
     */
    public static String getBasePath() {
        // In multiple-app mode this returns null for a sub-app whose path was never set through
        // initBasePath.
        if (MultipleManager.isMultiple()) {
            return basePaths.get(MultipleManager.getCurrAppId());
        } else {
            return basePath;
        }
    }

    /**
     * 获取资源下载数量
     *
     * @return 下载数量
     */
    public static int getDownloadCount() {
        return downloader.getDownloadCount();
    }

    /**
     * 获取资源下载失败列表
     *
     * @return 下载列表
     */
    public static List<String[]> getDownloadFailedList() {
        return downloader.getDownloadFailedList();
    }

    /**
     * 获取请求基本路径
     *
     * 先取MobileConfig中配置的资源地址（多应用时取当前子应用的资源地址），
     * 如果未配置，则默认为请求的URL。
     *
     * @return 请求基本路径
     */
    public static String getResBaseUrl() {
        String resBaseUrl = MobileConfig.getInstance().getResUrl();
        // In multiple-app mode the sub-app URL replaces the configured one even when it is null or
        // empty, in which case the next check falls back to the request base URL.
        if (MultipleManager.isMultiple()) {
            resBaseUrl = MultipleManager.getCurrResBaseUrl();
        }
        if (resBaseUrl == null || resBaseUrl.equals("")) { // 未设置资源地址
            resBaseUrl = MobileConfig.getInstance().getRequestBaseUrl();
        }
        return resBaseUrl;
    }

    /**
     * 获取资源秘钥
     *
     * @return 秘钥
     */
    public static Key getResKey() {
        if (MultipleManager.isMultiple()) {
            return resKeys.get(MultipleManager.getCurrAppId());
        } else {
            return resKey;
        }
    }

    /**
     * 初始化资源基本路径
     *
     * @param mindBasePath 新资源基本路径
     */
    public static void initBasePath(String mindBasePath) {
        if (MultipleManager.isMultiple()) {
            basePaths.put(MultipleManager.getCurrAppId(), mindBasePath);
        } else {
            basePath = mindBasePath;
        }
    }

    /**
     * 初始化资源秘钥
     *
     * @param mindResKey 新资源秘钥
     * @throws Exception 错误信息
     */
    public static void initResKey(String mindResKey) throws Exception {
        if (MultipleManager.isMultiple()) {
            // Each sub-app gets its own Key built from its string, so changing the current app id
            // changes what getResKey returns.
            resKeys.put(MultipleManager.getCurrAppId(), DesCipher.getDesKey(mindResKey));
        } else {
            resKey = DesCipher.getDesKey(mindResKey);
        }
    }

    /**
     * 中断下载资源
     */
    public static void interrupteDownloadResource() {
        downloader.interrupt();
    }

}
