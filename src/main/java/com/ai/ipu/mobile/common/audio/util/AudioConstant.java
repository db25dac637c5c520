/*
 * Named string constants, plus the result codes 1 for success and -1 for error, defined for the
 * audio package.
 */
package com.ai.ipu.mobile.common.audio.util;

public class AudioConstant {
    /**
     * 录音文件保存的位置
     */
    public static final String RECORD_PATH = "RECORD_PATH";

    public static final String IS_AUTO_PLAY = "auto_play";

    public static final String AUDIO_PATH = "path";

    public static final String AUDIO_MSG = "msg";

    public static final int SUCCESS_CODE = 1;

    public static final int ERROR_CODE = -1;
}
