/*
 * Records audio while the mic button is held and returns the file path to the caller. Pressing
 * starts the AudioRecorder and notes the time; releasing stops it and checks the hold length:
 * short recordings are deleted with a tip, longer ones are returned as "RECORD_PATH" with result
 * code 1 before the activity finishes. The recorder is released in onDestroy.
 */
package com.ai.ipu.mobile.common.audio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.common.audio.record.impl.AudioRecorder;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.DirectionUtil;

import java.io.File;

public class AudioRecorderActivity extends Activity {

	private AudioRecorder recorder;

	/**
	 * Minimum hold time in milliseconds: a 500 ms press is discarded, a 1200 ms press is kept.
	 */
	private long minDuration = 800;

	private ImageButton micButton;

	private TextView recordLabel;

	private boolean autoPlay;

	private Intent resultIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_recorder);
		micButton = (ImageButton) findViewById(R.id.micButton);
		recordLabel = (TextView) findViewById(R.id.recordLabel);
		String direction = DirectionUtil.getInstance(this).getAudioDirection(true);
		// The recorder is built from the value DirectionUtil returns and is reused for every press
		// until onDestroy releases it.
		recorder = new AudioRecorder(direction);

		autoPlay = getIntent().getBooleanExtra("auto_play", false);

		// Pressing the button records in both modes; with auto_play set the recording look is
		// shown from the start.
		bindTouchListener();
		if (autoPlay) {
			showRecordingUi();
		}
	}

	/**
	 * Shows the same image and label as a press does, without starting the recorder.
	 */
	private void showRecordingUi() {
		micButton.setImageResource(R.drawable.record_mic_press);
		recordLabel.setText(getResources().getString(R.string.recording));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Release failures are only logged so that destroying the activity continues.
			recorder.release();
		} catch (Exception e) {
			handleError(e);
		}
	}

	private void handleError(Exception e) {
		e.printStackTrace();
	}

	/**
	 * 绑定触摸监听
	 */
	private void bindTouchListener() {
		micButton.setOnTouchListener(new OnTouchListener() {
			private long time;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						recorder.start();
					} catch (Exception e) {
						handleError(e);
					}
					// The start time is taken after recorder.start returns, so time spent starting
					// is not counted toward minDuration.
					time = System.currentTimeMillis();
					micButton.setImageResource(R.drawable.record_mic_press);
					recordLabel.setText(getResources().getString(R.string.recording));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					long currentTime = System.currentTimeMillis();
					// 结束录音
					try {
						recorder.stop();
					} catch (Exception e) {
						handleError(e);
					}
					micButton.setImageResource(R.drawable.record_mic_normal);
					recordLabel.setText(getResources().getString(R.string.pressTip));
					// 获取录音文件
					File recordFile = recorder.getRecordFile();
					// The file is deleted and the activity stays open, so the user can press again
					// with the same recorder.
					if ((currentTime - time) < minDuration) {
						FileUtil.deleteFile(recordFile.getAbsolutePath());
						HintUtil.tip(AudioRecorderActivity.this, "时间太短了,再来一次吧!");
					} else {
						resultIntent = new Intent();
						resultIntent.putExtra("RECORD_PATH", recordFile.getAbsolutePath());
						setResult(1, resultIntent);
						finish();
					}
				}
				// Returning false lets the button's own touch handling run as well as this
				// listener.
				return false;
			}

		});
	}
}
