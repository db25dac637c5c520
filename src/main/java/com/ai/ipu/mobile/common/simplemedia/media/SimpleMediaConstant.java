/*
 * Request and result codes, the string keys paired with them, and status codes for recording and
 * playback success or failure, shared across the media module.
 */
package com.ai.ipu.mobile.common.simplemedia.media;

public class SimpleMediaConstant {
	public static final int RECORDER_RQ_CODE = 4002;
	public static final String RECORDER_RQ_KEY_AUTO = "autoStart";
	public static final int RECORDER_RS_CODE = 4004;
	public static final String RECORDER_RS_KEY_PATH = "RECORD_PATH";
	public static final String RECORDER_RS_KEY_MSG = "msg";
	public static final int PLAYER_RQ_CODE = 4006;
	public static final String PLAYER_RQ_KEY_PATH = "path";
	public static final int PLAYER_RS_CODE = 4008;
	/**
	 * The recorder and player message keys hold the same string, so either constant reads the same
	 * value.
	 */
	public static final String PLAYER_RS_KEY_MSG = "msg";
	// 音频录制失败
	public static final int RECORDER_ERR = 5001;
	// 音频播放失败
	public static final int PLAYER_ERR = 5002;
	// 音频录制成功
	public static final int RECORDER_SUC = 5003;
	// 音频播放成功
	public static final int PLAYER_SUC = 5004;
}
