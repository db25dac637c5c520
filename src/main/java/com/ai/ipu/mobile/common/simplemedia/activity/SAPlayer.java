/*
 * Plays the audio file given in the "path" extra and shows a spectrum visualizer for it. The
 * player is kept in static fields: when none is set, SAudioPlayer.init builds one asynchronously,
 * and its callback sets up the visualizer and starts playback. When a player is still set, it is
 * reused and switched to the new file. The activity result is preset to an error and becomes a
 * success only when the player reports an interruption. onDestroy pauses and releases the shared
 * player and the visualizer.
 */
package com.ai.ipu.mobile.common.simplemedia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.ai.ipu.mobile.common.simplemedia.media.SAudioPlayer;
import com.ai.ipu.mobile.common.simplemedia.media.SimpleAudioPlayer;
import com.ai.ipu.mobile.common.simplemedia.media.SimpleMediaConstant;
import com.ai.ipu.mobile.common.simplemedia.media.VisualizerView;

import java.io.File;

public class SAPlayer extends Activity {

    /**
     * These are static so that the static release method can reach the context and connection
     * without an activity instance.
     */
    private static Context appContext;
    private static SAudioPlayer audioPlayer;
    private static SAudioPlayer.MediaConnection mediaConnection;
    private LinearLayout rootLayout;
    private VisualizerView visualizerView;
    private Visualizer visualizer;
    private Intent resultIntent;
    private File audioFile;

    /**
     * 释放播放器资源
     */
    public static void release() {
        // Clearing the reference first makes the next onCreate initialize a fresh player; any
        // exception from releasing is ignored.
        try {
            audioPlayer = null;
            SAudioPlayer.relese(appContext, mediaConnection);
        } catch (Exception e) {}
    }
    // ------------------------------------------------- private method -------------------------------------------------

    /**
     * 配置声谱
     */
    private void setupVisualizer() {
        // An interruption counts as a normal end. setResult in onCreate registered this same
        // Intent object, so changing its extra here changes the result that is delivered.
        audioPlayer.setOnInterruptedListener(new SimpleAudioPlayer.OnInterrupedtListener() {
            @Override
            public void onInterrupted() {
                Log.i("Test", "播放中断");
                resultIntent.putExtra("msg", SimpleMediaConstant.PLAYER_SUC);
                finish();
            }
        });

        visualizerView = new VisualizerView(this);
        // create the visualizer
        visualizer = new Visualizer(audioPlayer.getAudioSessionId());

        VisualizerView.setupVisualizerFxAndUi(rootLayout, visualizerView, visualizer, 100, getApplicationContext());

        // enable the visualizer
        visualizer.setEnabled(true);
    }

    // ------------------------------------------------- override -------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        appContext = getApplicationContext();
        setContentView(rootLayout);

        // The result is preset to an error, so backing out or failing to play reports an error.
        resultIntent = new Intent();
        resultIntent.putExtra("msg", SimpleMediaConstant.PLAYER_ERR);
        setResult(SimpleMediaConstant.PLAYER_RS_CODE, resultIntent);

        String audioPath = getIntent().getStringExtra("path");
        if (audioPath != null) {
            audioFile = new File(audioPath);
        }

        // With no path, nothing is initialized or played, and the visualizer stays null.
        if (audioFile != null) {
            if (audioPlayer == null) {
                mediaConnection = SAudioPlayer.init(getApplicationContext(), new SAudioPlayer.InitListener() {
                    @Override
                    public void onInited(SAudioPlayer player) {
                        audioPlayer = player;
                        player.openPhoneListener(true);
                        setupVisualizer();
                        player.play(0, audioFile);
                    }
                });
            } else {
                setupVisualizer();
                // 切换文件
                if (audioPlayer.setFile(audioFile)) {
                    audioPlayer.keepOn();
                } else {
                    audioPlayer.play();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {

        // Separate try blocks let each cleanup step run even if an earlier one throws, for example
        // when visualizer is null because no file was given, and super.onDestroy always runs.
        try {
            audioPlayer.pause();
            release();
        } catch (Exception e) {}
        try {
            visualizer.setEnabled(false);
        } catch (Exception e) {}
        try {
            visualizer.release();
        } catch (Exception e) {}
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
