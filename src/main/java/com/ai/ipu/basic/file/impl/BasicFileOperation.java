/*
 * Provides do-nothing directory hooks and a directory filter that accepts every directory, so
 * concrete subclasses of this abstract IFileOperation implementation override only the callbacks
 * they need.
 */
package com.ai.ipu.basic.file.impl;

import com.ai.ipu.basic.file.IFileOperation;

import java.io.File;

/**
 * 文件迭代实现
 */
public abstract class BasicFileOperation implements IFileOperation {
    /**
     * 文件夹执行之前
     */
    @Override
    public void beforeDirDo(File dir) throws Exception {
    }

    /**
     * 文件夹执行
     */
    @Override
    public void dirDo(File dir) throws Exception {
    }

    /**
     * 文件夹过滤 true可以处理 false 忽略
     */
    @Override
    public boolean dirFliter(File dir, String jarPath) {
        return true;
    }
}
