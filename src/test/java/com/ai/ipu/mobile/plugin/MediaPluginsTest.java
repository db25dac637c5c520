package com.ai.ipu.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.common.audio.activity.AudioPlayerActivity;
import com.ai.ipu.mobile.common.audio.play.AudioPlayerService;
import com.ai.ipu.mobile.common.audio.play.impl.AudioPlayerBinder;
import com.ai.ipu.mobile.common.simplemedia.activity.SARecorder;
import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.webview.IpuWebView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.Launch;
import testsupport.Page;

/**
 * The page records a sound (MobileAudio.audioRecord → SARecorder) and plays it back (audioPlay → AudioPlayerActivity
 * and its service).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaPluginsTest.PhoneVisualizer.class)
public class MediaPluginsTest {

	/** The phone's audio visualizer: the capture sizes and rate its native side reports. */
	@Implements(Visualizer.class)
	public static class PhoneVisualizer extends ShadowVisualizer {
		@Implementation
		protected static int[] getCaptureSizeRange() {
			return new int[] {128, 1024};
		}

		@Implementation
		protected static int getMaxCaptureRate() {
			return 20000;
		}
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	public void aRecordingComesBackToThePageAndPlaysBack() throws Exception {
		// Robolectric's media player knows every source as 1.5 s of sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		NetMobileActivity activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		IpuWebView webView = activity.getCurrentWebView();

		Page.call(webView, "audioRecord", "rec", new JSONArray().put(false));
		ShadowActivity.IntentForResult record = shadowOf(activity).getNextStartedActivityForResult();
		SARecorder recorder = Robolectric.buildActivity(SARecorder.class, record.intent).setup().get();
		View mic = recorder.findViewById(R.id.micButton);
		touch(mic, MotionEvent.ACTION_DOWN);
		touch(mic, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(recorder.isFinishing());
		shadowOf(activity).receiveResult(record.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
		String answer = Page.answer(webView, "rec");
		assertTrue(answer, answer.matches("callback:.*/audio/sr\\d+\\.3gp"));
		String path = answer.substring("callback:".length());

		// Robolectric's recorder writes no bytes: the sound goes where it recorded.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(new byte[] {'#', '!', 'A', 'M', 'R', '\n'});
		}
		Intent toService = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerService.class);
		AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class, toService).create().get();
		AudioPlayerBinder binder = (AudioPlayerBinder) service.onBind(toService);
		shadowOf(RuntimeEnvironment.getApplication())
				.setComponentNameAndServiceForBindServiceForIntent(toService,
						new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class), binder);

		Page.call(webView, "audioPlay", "play", new JSONArray().put(path).put(true));
		Intent play = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
		Robolectric.buildActivity(AudioPlayerActivity.class, play).setup();
		shadowOf(Looper.getMainLooper()).idle();

		MediaPlayer player = binder.getMediaPlayer();
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(new File(path).getAbsolutePath()), shadowOf(player).getDataSource());
	}

	/** A page asks for a recording (with its play-after flag), and the button is pressed and released. */
	private static SARecorder recordFromPage(boolean autoPlay) throws Exception {
		NetMobileActivity activity = Launch.behindLicenceCheck(NetMobileActivity.class, null);
		Page.call(activity.getCurrentWebView(), "audioRecord", "rec", new JSONArray().put(autoPlay));
		SARecorder recorder = Robolectric
				.buildActivity(SARecorder.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		View mic = recorder.findViewById(R.id.micButton);
		touch(mic, MotionEvent.ACTION_DOWN);
		touch(mic, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
		return recorder;
	}

	@Test
	public void aPageThatAsksForPlaybackAfterTheRecordingCanStillRecord() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		SARecorder recorder = recordFromPage(true);

		assertTrue(recorder.isFinishing());
		assertTrue(shadowOf(recorder).getResultIntent().hasExtra("RECORD_PATH"));
	}

	@Test
	public void aRecordingOfUnder800MsIsDroppedAndTheRecorderStaysOpen() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
		SARecorder recorder = recordFromPage(false);

		assertFalse(recorder.isFinishing());
		Intent result = shadowOf(recorder).getResultIntent();
		assertEquals(5001, result.getIntExtra("msg", 0));
		assertFalse(result.hasExtra("RECORD_PATH"));
	}
}
