/*
 * Records a voice clip with a press-and-hold mic button and returns the clip's path. setupRecorder
 * creates the recorder for the app's audio directory and wires the button. Pressing starts
 * recording. Releasing stops it, loads the file into MiniPlayer and, once it is prepared, checks
 * the duration: a clip longer than 800 is returned with a success result and the activity
 * finishes, while a shorter one is deleted and a retry toast is shown. When the "autoStart" extra
 * is true, the button is not wired and no views are looked up.
 */
package com.ai.ipu.mobile.common.simplemedia.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.common.simplemedia.media.MiniPlayer;
import com.ai.ipu.mobile.common.simplemedia.media.SimpleMediaConstant;
import com.ai.ipu.mobile.common.simplemedia.media.SimpleAudioRecorder;
import com.ai.ipu.mobile.util.DirectionUtil;

import java.io.File;

public class SARecorder extends Activity {

	private SimpleAudioRecorder audioRecorder;
	private ImageButton micButton;
	private TextView recordLabel;
	private MiniPlayer miniPlayer;
	private boolean autoStart;
	private Intent resultIntent;


	// --------------------------------------------------- private method -------------------------------------------------

	private void setupRecorder() {

		DirectionUtil util = DirectionUtil.getInstance(this);
		String dstDir = util.getAudioDirection(true);

		File resultFile = new File(dstDir);
		audioRecorder = new SimpleAudioRecorder(resultFile);
		if (!autoStart) {
			// The views are looked up only here, so they stay null when autoStart is true.
			micButton = (ImageButton) findViewById(R.id.micButton);
			recordLabel = (TextView) findViewById(R.id.recordLabel);
			micButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// If starting fails, an error message is stored and finish is requested,
						// but the button image and label below are still updated for this event.
						try {
							audioRecorder.start();
						} catch (Exception e) {
							e.printStackTrace();
							resultIntent.putExtra("msg", SimpleMediaConstant.RECORDER_ERR);
							finish();
						}
						micButton.setImageResource(R.drawable.record_mic_press);
						recordLabel.setText(getResources().getString(R.string.recording));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {

						audioRecorder.stop();
						final File recordedFile = audioRecorder.getCurrentFile();
						miniPlayer.setFile(recordedFile);

						// The accept-or-reject decision happens in onPrepared, which reads the
						// clip's duration through miniPlayer.
						miniPlayer.prepare(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								Log.i("Test", "时长： " + miniPlayer.getDuration());
								if (miniPlayer.getDuration() > 800) {
									resultIntent.putExtra("RECORD_PATH", recordedFile.getAbsolutePath());

									resultIntent.putExtra("msg", SimpleMediaConstant.RECORDER_SUC);
									setResult(SimpleMediaConstant.RECORDER_RS_CODE, resultIntent);
									finish();
								} else {
									resultIntent.removeExtra("RECORD_PATH");

									resultIntent.putExtra("msg", SimpleMediaConstant.RECORDER_ERR);
									setResult(SimpleMediaConstant.RECORDER_RS_CODE, resultIntent);
									// A rejected clip is deleted so that short takes do not pile
									// up in the audio directory; the activity stays open for
									// another try.
									FileUtil.deleteFile(recordedFile.getAbsolutePath());
									Toast.makeText(getApplicationContext(), "时间太短了，再来一次吧！", Toast.LENGTH_SHORT).show();
								}
							}
						});

						// Each button release stores an error result with no path, and only an
						// accepted clip replaces it.
						resultIntent.removeExtra("RECORD_PATH");

						resultIntent.putExtra("msg", SimpleMediaConstant.RECORDER_ERR);
						setResult(SimpleMediaConstant.RECORDER_RS_CODE, resultIntent);

						micButton.setImageResource(R.drawable.record_mic_normal);
						recordLabel.setText(getResources().getString(R.string.pressTip));
					} else {
						return false;
					}
					// Returning false leaves the button's own touch handling in place; because an
					// ImageButton is clickable, it consumes the down event, so ACTION_UP still
					// reaches this listener.
					return false;
				}
			});
		}
	}

	// ---------------------------------------------------- override ----------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		miniPlayer = new MiniPlayer();
		resultIntent = new Intent();

		autoStart = getIntent().getBooleanExtra("autoStart", false);
		setContentView(R.layout.audio_recorder);
		setupRecorder();
	}

	@Override
	protected void onDestroy() {
		// Assumes onCreate ran setupRecorder, which always creates audioRecorder whatever the
		// autoStart setting.
		audioRecorder.release();
		miniPlayer.release();
		super.onDestroy();
	}

}
