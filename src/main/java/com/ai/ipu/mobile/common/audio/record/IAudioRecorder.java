package com.ai.ipu.mobile.common.audio.record;

import java.io.File;

/**
 *  录音接口
 * 
 */
public interface IAudioRecorder {
    /**
     * 
     * 开始录音<br> 
     * <p>
     *
     */
    void start() throws Exception;

    /**
     * 
     * 停止录音<br> 
     * <p>
     *
     */
    void stop() throws Exception;
    
    
    /**
     * 获取已经录制好的音频文件
     * <p>
     *
     */
    File getRecordFile();
    
    /**
     * 释放录音资源<br> 
     * <p>
     *
     */
    void release() throws Exception;

}
