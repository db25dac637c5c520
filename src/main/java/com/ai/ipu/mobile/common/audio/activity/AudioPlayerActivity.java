/*
 * Plays one audio file, named by the "path" extra, through a bound AudioPlayerService and shows a
 * spectrum view tied to that player's audio session. Binding happens in onCreate; the rest happens
 * in onServiceConnected, which sets the file, adds a completion listener that closes the activity,
 * builds the view and starts playback. The connected flag records a successful bind so onDestroy
 * only unbinds then.
 */
package com.ai.ipu.mobile.common.audio.activity;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.ai.ipu.mobile.common.audio.play.AudioPlayerService;
import com.ai.ipu.mobile.common.audio.play.impl.AudioPlayerBinder;
import com.ai.ipu.mobile.common.audio.util.SpectrumView;

import java.io.File;

public class AudioPlayerActivity extends Activity {
	private Intent resultIntent;

	private File audioFile;

	private AudioPlayerBinder binder = null;

	private SpectrumView sv;

	/**
	 * Height in dp; initSpectrumView multiplies it by the display density, so at density 2.0 the
	 * view is 200 px tall.
	 */
	private float spectrumHeight = 100;

	private LinearLayout layout;

	private boolean connected;

	/**
	 * Order matters here: the file must be set before play, and the spectrum view needs the
	 * player's session id, so both wait for the binder.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder b) {
			connected = true;
			binder = (AudioPlayerBinder) b;
			binder.setAudioFile(audioFile);
			binder.getMediaPlayer().setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
			initSpectrumView();
			try {
				binder.play();
			} catch (Exception e) {
				handleError(e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			binder.release();
		}
	};

	private void initSpectrumView() {
		layout = new LinearLayout(AudioPlayerActivity.this);
		layout.setOrientation(LinearLayout.VERTICAL);
		sv = new SpectrumView(AudioPlayerActivity.this, binder.getMediaPlayer().getAudioSessionId());
		sv.setLayoutParams(
				new LayoutParams(LayoutParams.FILL_PARENT, (int) (spectrumHeight * this.getResources().getDisplayMetrics().density)));
		layout.addView(sv);
		setContentView(layout);
	}

	private void handleError(Exception e) {
		e.printStackTrace();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 左右音量键控制的音量是播放中音量!!!
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The result code 1 with an empty intent is set before the checks, so it is returned even
		// when there is nothing to play.
		String path = getIntent().getStringExtra("path");
		resultIntent = new Intent();
		setResult(1, resultIntent);
		if (path == null) {
			// Returning without binding leaves connected false, so onDestroy skips unbindService.
			return;
		}
		audioFile = new File(path);
		if (!audioFile.exists()) {
			return;
		}
		Intent intent = new Intent(AudioPlayerActivity.this, AudioPlayerService.class);
		bindService(intent, connection, Service.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (connected) {
			unbindService(connection);
		}
	}
}
