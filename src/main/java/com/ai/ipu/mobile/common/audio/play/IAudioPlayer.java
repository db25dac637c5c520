package com.ai.ipu.mobile.common.audio.play;

import android.media.MediaPlayer;

import java.io.File;

/**
 * Playback controls for a single audio file set through setAudioFile().
 */
public interface IAudioPlayer {

	/**
	 * 播放
	 *
	 * @throws Exception
	 */
	void play() throws Exception;

	/**
	 * 播放
	 *
	 * @param second 开始播放的位置
	 * @throws Exception
	 */
	void play(int second) throws Exception;

	/**
	 * 获取播放器
	 *
	 * @return
	 */
	MediaPlayer getMediaPlayer();

	/**
	 * 设置音频文件
	 *
	 * @param file
	 */
	void setAudioFile(File file);

	/**
	 * 暂停
	 */
	void pause();

	/**
	 * 停止
	 */
	void stop();

	/**
	 * 重置
	 *
	 * @throws Exception
	 */
	void reset() throws Exception;

	/**
	 * 继续播放
	 */
	void keepOn();

	/**
	 * 释放播放器资源
	 */
	void release();

}
