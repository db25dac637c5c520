package com.ai.ipu.mobile.common.simplemedia.media;

import android.media.MediaPlayer;

import java.io.File;

/**
 * 只有播放暂停和显示进度功能的播放器，
 */
public class MiniPlayer {
	private MediaPlayer.OnCompletionListener completionListener;
	private File file;
	private MediaPlayer player;

	/**
	 * Valid only after prepare() has built the player; before that the field is null and every
	 * delegating method here but release() throws NullPointerException.
	 */
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public int getDuration() {
		return player.getDuration();
	}

	public void pause() {
		player.pause();
	}

	public void play() {
		player.start();
	}

	/**
	 * 准备播放
	 * 
	 * @param prepareListener
	 *            准备好播放的预处理监听器
	 */
	public void prepare(MediaPlayer.OnPreparedListener prepareListener) {
		try {
			if (player != null)
				player.release();
			player = new MediaPlayer();
			player.reset();
			player.setDataSource(file.getAbsolutePath());
			player.prepare();
			// The player is already prepared synchronously above, so this listener is registered
			// after preparation finished.
			player.setOnPreparedListener(prepareListener);
			if (completionListener != null)
				player.setOnCompletionListener(completionListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		if (player != null)
			player.release();
	}

	public void seekTo(int msec) {
		player.seekTo(msec);
	}

	public void setFile(File f) {
		file = f;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		this.completionListener = listener;
	}

	public void stop() {
		player.stop();
	}

}
