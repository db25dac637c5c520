/*
 * Wraps one MediaPlayer as an IAudioPlayer, returned as the Binder from AudioPlayerService. A File
 * is set first, then play resets the player, loads that file, prepares it and registers a prepared
 * listener that starts and, for a positive argument, seeks. A paused flag lets keepOn resume only
 * after pause; release frees the player, and initPlayer creates a new one on the next play.
 */
package com.ai.ipu.mobile.common.audio.play.impl;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.util.Log;

import com.ai.ipu.mobile.common.audio.play.IAudioPlayer;
import com.ai.ipu.mobile.util.IpuMobileException;

import java.io.File;

public class AudioPlayerBinder extends Binder implements IAudioPlayer {

	private MediaPlayer mediaPlayer;

	private File audioFile;

	/**
	 * True only between a pause that took effect and the next keepOn.
	 */
	private boolean paused;

	public AudioPlayerBinder() {
		initPlayer();
	}

	private void initPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
	}

	@Override
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	@Override
	public void keepOn() {
		if (paused) {
			mediaPlayer.start();
			paused = false;
		}
	}

	@Override
	public void pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			paused = true;
		}
	}

	@Override
	public void play() throws Exception {
		play(0);
	}

	@Override
	public void play(final int second) throws Exception {
		// Fails with IpuMobileException when the file is missing, before the player is touched.
		if (!audioFile.exists()) {
			throw new IpuMobileException("音频文件不存在:" + audioFile);
		}
		initPlayer();
		// Reset clears the previous data source so setDataSource can be called again on a reused
		// player.
		mediaPlayer.reset();
		Log.i("Test", "%1:" + audioFile.getAbsolutePath());
		mediaPlayer.setDataSource(audioFile.getAbsolutePath());
		Log.i("Test", "%2:");
		mediaPlayer.prepare();
		Log.i("Test", "%3:");
		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				Log.i("Test", "%4:");
				mediaPlayer.start();
				Log.i("Test", "%5:");
				if (second > 0) {
					// The value is passed to seekTo unchanged, and only when above zero.
					mediaPlayer.seekTo(second);
					Log.i("Test", "%6:");
				}
			}
		});
	}

	@Override
	public void release() {
		if (mediaPlayer != null) {
			stop();
			mediaPlayer.release();
			// Nulling the field lets initPlayer build a fresh player if play is called again.
			mediaPlayer = null;
		}
	}

	@Override
	public void reset() throws Exception {
		// While playing, this only rewinds; otherwise it reloads the file through play(0).
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(0);
		} else {
			play(0);
		}
	}

	@Override
	public void setAudioFile(File audioFile) {
		// Stops the current sound first so the old file does not keep playing while the new one is
		// set.
		stop();
		this.audioFile = audioFile;
	}

	@Override
	public void stop() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}
}
