/*
 * Runs one MediaPlayer inside a bound Android service and hands clients a PlayerBinder whose
 * methods each forward to a private method of the service. Those methods share the service fields
 * (the chosen file, the saved position in milliseconds and the paused flag), so playback begun by
 * one call can be paused, resumed, reset or stopped by another. Playing from a position goes
 * through startPlayback, which resets and prepares the player from the file again and leaves
 * starting and seeking to PreparedListener. An optional phone-state listener pauses on an incoming
 * ring and can restart from the saved position once the call ends.
 */
package com.ai.ipu.mobile.common.simplemedia.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;

/**
 * A simple media player service sample. Plays MP3 file.<br>
 * 一个简单的播放MP3的媒体播放器实例
 * 
 */
public class SimpleAudioPlayer extends Service {
	/**
	 * A binder for player service.<br>
	 * 音频播放器的控制绑定器。提供对播放器的各种操作接口
	 * 
	 */
	private final class PlayerBinder extends SAudioPlayer {
		@Override
		public boolean fileExist() {
			return fileExist2();
		}

		@Override
		public int getAudioSessionId() {
			return getAudioSessionId2();
		}

		@Override
		public int getCurrentPosition() {
			return getCurrentPosition2();
		}

		@Override
		public void keepOn() {
			keepOn2();
		}

		@Override
		public void openPhoneListener(boolean openIt) {
			listenPhoneState(openIt);
		}

		@Override
		public void pause() {
			pause2();
		}

		@Override
		public void play() {
			// Plays from zero, so the player is rebuilt from the file rather than resumed; keepOn
			// is the call that resumes in place.
			play(0);
		}

		@Override
		public void play(int msec) {
			startPlayback(msec);
		}

		@Override
		public void play(int msec, File file) {
			// The result of setFile2 is ignored, so playback restarts even when the same file is
			// passed again.
			setFile2(file);
			play(msec);
		}

		@Override
		public void reset() {
			reset2();
		}

		@Override
		public boolean setFile(File file) {
			return setFile2(file);
		}

		@Override
		public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
			setCompletionListener(listener);
		}

		@Override
		public void setOnInterruptedListener(OnInterrupedtListener listener) {
			setInterruptedListener(listener);
		}

		@Override
		public void stop() {
			stop2();
		}
	}

	/**
	 * 音频打断接口。当音频播放被打断时调用该接口的方法。
	 * 
	 */
	public static abstract class OnInterrupedtListener {
		public abstract void onInterrupted();
	}

	/**
	 * Rings pause only audio that is actually playing, so a track the user paused earlier stays
	 * paused after the call because pausedByCall remains false.
	 */
	private final class PhoneCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING: // 来电
				if (player.isPlaying()) {
					position = getCurrentPosition2();
					pause2();
					pausedByCall = true;
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE: // 挂断
				// Resuming re-prepares from the file and seeks to the position saved at the ring;
				// pausedByCall is cleared on every idle state so a later call cannot trigger a
				// stale resume.
				if (resumeAfterCall && pausedByCall)
					startPlayback(position);
				pausedByCall = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中
				break;
			default:
				break;
			}
		}
	}

	private final class PreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			player.start();
			// Zero skips the seek, so play() and keepOn's restart begin at the start of the file.
			if (position > 0) {
				player.seekTo(position);
			}
		}
	}

	private int position;

	/**
	 * True only after pause2 has actually paused playing audio; keepOn2 uses it to resume in place
	 * and stop2 uses it to stop a paused player.
	 */
	private boolean paused;
	private File file;
	private MediaPlayer player;
	private MediaPlayer.OnCompletionListener completionListener;

	private OnInterrupedtListener interruptedListener;

	private boolean resumeAfterCall;

	// 用于标记是否已监听电话状态
	private boolean phoneListenerRegistered;

	private boolean pausedByCall;

	private PhoneCallListener phoneCallListener;

	private void startPlayback(int msec) {
		try {
			// A null file throws inside the try and is only printed; a missing file does nothing
			// and leaves the player and position unchanged.
			if (file.exists()) {
				player.reset();
				paused = false;
				player.setDataSource(file.getAbsolutePath());
				player.prepare();
				position = msec;
				player.setOnPreparedListener(new PreparedListener());
				// Completion clears paused and notifies the interrupted listener before the
				// completion listener.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						paused = false;
						if (interruptedListener != null)
							interruptedListener.onInterrupted();
						if (completionListener != null)
							completionListener.onCompletion(mp);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Register a callback to be invoked when the end of a media source has been reached during playback.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	private void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
		this.completionListener = listener;
	}

	/**
	 * @param listener
	 *            the callback that will be run
	 */
	private void setInterruptedListener(OnInterrupedtListener listener) {
		this.interruptedListener = listener;
	}

	/**
	 * 监听电话状态，来电时暂停音频播放，挂断时继续播放。
	 * 
	 * @param listen
	 *            true to resume playback after the call ends.
	 */
	private void listenPhoneState(boolean listen) {
		// Only the first call registers, so resumeAfterCall keeps the value from that call and
		// later calls cannot change it.
		if (phoneListenerRegistered)
			return;
		resumeAfterCall = listen;
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		phoneCallListener = new PhoneCallListener();
		telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		phoneListenerRegistered = true;
	}

	private boolean fileExist2() {
		return file.exists();
	}

	private boolean setFile2(File file) {
		// Returns true when the file equals the current one, leaving the field untouched, and
		// false after replacing it; the first call, with no current file, returns false.
		boolean flag = file.equals(this.file);
		if (!flag)
			this.file = file;
		return flag;
	}

	private int getAudioSessionId2() {
		return player.getAudioSessionId();
	}

	private int getCurrentPosition2() {
		return player.getCurrentPosition();
	}

	private void keepOn2() {
		// When not paused, for example after a stop or completion, playback restarts from the
		// beginning.
		if (paused) {
			player.start();
			paused = false;
		} else
			startPlayback(0);
	}

	private void pause2() {
		if (interruptedListener != null)
			interruptedListener.onInterrupted();
		if (player.isPlaying()) {
			position = getCurrentPosition2();
			player.pause();
			paused = true;
		}
	}

	private void reset2() {
		// A playing track jumps to its start; otherwise the player is rebuilt and started from
		// zero.
		if (player.isPlaying()) {
			player.seekTo(0);
		} else
			startPlayback(0);
	}

	private void stop2() {
		if (interruptedListener != null)
			interruptedListener.onInterrupted();
		// Stopping only when playing or paused keeps a never-started player from being stopped.
		if (player.isPlaying() || paused)
			player.stop();
		paused = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new PlayerBinder();
	}

	@Override
	public void onCreate() {
		player = new MediaPlayer();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.i("Test", "服务被销毁！");
		if (phoneListenerRegistered) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCallListener,
					PhoneStateListener.LISTEN_NONE);
			phoneListenerRegistered = false;
		}
		// The player is nulled after release, so any binder call arriving after destruction fails
		// with NullPointerException.
		player.release();
		player = null;
		super.onDestroy();
	}
}
