package com.ai.ipu.mobile.common.simplemedia.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * 简单的音频文件录制工具。
 * 
 */
public class SimpleAudioRecorder {

	private File currentFile;
	private File directory;
	private String filePrefix;
	private boolean recording;
	private MediaRecorder recorder;

	/**
	 * 以指定目录构造音频录制本地录制工具。
	 * 
	 * @param directory
	 *            录音文件将存储至此变量指定的目录下。
	 */
	public SimpleAudioRecorder(File directory) {
		// Recording names become "sr" + current millis + ".3gp"; two starts in the same
		// millisecond produce the same name.
		filePrefix = "sr";
		if (!directory.exists())
			directory.mkdirs();
		this.directory = directory;
	}

	/**
	 * 获取所有的存储在该本地录制工具目录下的音频文件。
	 * 
	 * @return 当前目录下所有文件列表。该方法返回的文件列表受是否开启了录音的影响。
	 */
	public File[] getAllFile() {
		// Returns null if the directory cannot be listed. The list includes the file still being
		// recorded.
		return directory.listFiles();
	}

	/**
	 * Returns the Current File.
	 * 
	 * @return current file
	 */
	public File getCurrentFile() {
		return currentFile;
	}

	/**
	 * 打开系统音频播放器，播放最后一次录制的文件。
	 * 
	 * @param con
	 *            an activity context
	 */
	public void openPlayer(Context con) {
		openPlayer(con, currentFile);
	}

	/**
	 * 打开系统音频播放器，将指定的音频文件设置为音源。
	 * 
	 * @param con
	 *            an activity context
	 * @param source
	 *            source audio file
	 */
	public void openPlayer(Context con, File source) {
		Uri uri = Uri.fromFile(source);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Required because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "audio/mp3");
		con.startActivity(intent);
	}

	/**
	 * 释放录制器。未调用{@link #stop()}时录制状态不会被重置，此后无法再调用{@link #start()}方法来启动一个新的录制进程。
	 */
	public void release() {
		try {
			recorder.release();
		} catch (Exception e) {
		}
	}

	/**
	 * 开始录制
	 * 
	 * @throws IllegalStateException
	 *             if the recorder cannot be prepared or started
	 * @throws IOException
	 *             if preparing the recorder fails
	 */
	public void start() throws IllegalStateException, IOException {
		// A second start while recording is ignored. If prepare or start throws, recording stays
		// false and the half-built recorder is left unreleased.
		if (!recording) {
			recorder = new MediaRecorder();

			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			currentFile = new File(directory,filePrefix+System.currentTimeMillis()+".3gp");
			recorder.setOutputFile(currentFile.getAbsolutePath());
			
			recorder.prepare();
			recorder.start();
			recording = true;
		}
	}

	/**
	 * 结束录制。调用此方法{@link MediaRecorder#stop()}释放系统录音资源。
	 */
	public void stop() {
		if (recording) {
			// Cleared before stop() so that a failing stop still leaves the recorder ready for a
			// new start.
			recording = false;
			try {
				recorder.stop();
			} catch (Exception e) {
			}
		}
		// Runs even when not recording; release swallows errors, including the
		// NullPointerException thrown when start was never called.
		release();
	}
}
