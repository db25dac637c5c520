/*
 * Callbacks a Downloader invokes: onReady with the file size, onDownloading with the running total
 * on each poll, and error hooks that do nothing by default.
 */
package com.ai.ipu.mobile.common.multhddownload.service;

import java.io.File;

/**
 * 多线程下载回调
 */
public abstract class MulDownloadListener {
    public abstract void onReady(int contentLength);


    /**
     * 下载过程中触发,传入已下载的总长度,需要子类自行实现
     */
    public abstract void onDownloading(int contLength);

    /**
     * 发生异常的时候触发,可以不实现
     */
    public void onErr(Exception e, File targetFile, String url) {
    }

    /**
     * 准备下载时异常触发,可以不实现
     */
    public void onReadyErr(Exception e, File targetFile, String url){

    }
    /**
     * 下载异常的时候触发,可以不实现
     */
    public void onDownloadErr(Exception e, File targetFile, String url){

    }
}
