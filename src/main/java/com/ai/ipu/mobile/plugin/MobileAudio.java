/*
 * Plays and records audio. audioPlay either starts AudioPlayerActivity with the path, or plays the
 * path in-process with a MediaPlayer that releases itself on completion or on a setup error.
 * audioRecord starts SARecorder for a result, and onActivityResult passes its RECORD_PATH extra to
 * callback. The two request codes tell the launches apart, and only the recording result is
 * reported.
 */
package com.ai.ipu.mobile.plugin;

import android.content.Intent;
import android.media.MediaPlayer;

import com.ai.ipu.mobile.common.audio.activity.AudioPlayerActivity;
import com.ai.ipu.mobile.common.simplemedia.activity.SARecorder;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;
import org.json.JSONException;

public class MobileAudio extends Plugin {

	/**
	 * Matched in onActivityResult to tell a recording result from a player result.
	 */
	private int recordRequestCode = 1;

	private int playRequestCode = 2;

	public MobileAudio(IIpuMobile ipuMobile) {
		super(ipuMobile);
	}

	/**
	 * 音频播放
	 *
	 * @param param 音频播放地址，是否简易播放器标识
	 * @throws JSONException
	 */
	public void audioPlay(JSONArray param) throws JSONException {
		String audioUrl = param.getString(0);
		// The second element picks between the separate player activity (true) and in-process
		// playback (false).
		boolean simple = param.getBoolean(1);
		if (simple) {
			// 简易播放器
			Intent intent = new Intent(
					context,
					AudioPlayerActivity.class);
			intent.putExtra("path", audioUrl);
			startActivityForResult(intent, playRequestCode);
		} else {
			// 内置播放器
			final MediaPlayer mPlayer = new MediaPlayer();
			try {
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.setDataSource(audioUrl);
				// prepare() is synchronous, so this call waits until the source is ready. A
				// failure in setDataSource, prepare or start goes to the catch, which releases the
				// player.
				mPlayer.prepare();
				mPlayer.start();
			} catch (Exception e) {
				mPlayer.release();
				e.printStackTrace();
			}
		}
	}

	/**
	 * 录音
	 *
	 * @param param 是否在录音结束后马上播放
	 * @throws JSONException
	 */
	public void audioRecord(JSONArray param) throws JSONException {
		boolean autoPlay = param.getBoolean(0);
		Intent intent = new Intent(context, SARecorder.class);
		intent.putExtra("auto_play", autoPlay);
		startActivityForResult(intent, recordRequestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null result intent gives no callback, and results with playRequestCode are ignored.
		if (requestCode == recordRequestCode && intent != null) {
			callback(intent.getStringExtra("RECORD_PATH"));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
