/*
 * Wraps the Glide image library behind three static calls: one loads an address into an ImageView,
 * one blocks until Glide has downloaded the image and returns its cached local file, and one
 * clears Glide's disk cache. The calls share only the Glide instance that Glide keeps for the
 * process.
 */
package com.ai.ipu.mobile.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;

/**
 * 这里采用glide框架作为图片缓存,所以与之相关的功能可以统一封装在本类
 */
public class GlideUtil {

    /**
     * 简单设置ImageView中的图片内容
     * 
     * @param context
     *            上下文参数
     * @param key
     *            图片地址
     * @param imageView
     */
    public static void setImageViewContent(Context context, String key, ImageView imageView) {
        Glide.with(context).load(key).into(imageView);
    }

    /**
     * 直接通过异步方式获取图片本地文件
     * 
     * @param context
     * @param key
     * @return
     * @throws Exception
     */
    public static File getFile(Context context, String key) throws Exception {
        RequestManager manager;
        // Only the RequestManager lookup runs under the class lock. The download below runs
        // outside it, so concurrent callers still fetch in parallel.
        synchronized (GlideUtil.class) {
            manager = Glide.with(context);
        }
        FutureTarget<File> future = manager.downloadOnly().load(key).submit();
        // get blocks the calling thread until the download ends, so this must not run on the main
        // thread. A failed load is thrown to the caller.
        return future.get();
    }

    /**
     * 清除缓存
     * 
     * @param context
     */
    public static void clearCache(Context context) {
        // Glide requires this call on a background thread. Only the disk cache is cleared; images
        // already held in memory remain.
        Glide.get(context).clearDiskCache();
    }

}
