/*
 * Base scanning screen: owns the camera preview surface, the viewfinder overlay, the cancel and
 * flashlight buttons, and the beep and vibration feedback. A subclass must assign contentView
 * before calling onCreate, because onCreate installs it and looks up every view by id. The camera
 * is started through initCamera: from surfaceCreated, from onResume when the surface already
 * exists, and after a camera permission grant when the surface exists. initCamera then creates the
 * decode handler. onPause stops the handler and closes the camera. handleDecode is the hook
 * subclasses override to process each result.
 */
package com.ai.ipu.scan.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import com.ai.ipu.mobile.dynamic.activity.DynamicPluginActivity;
import com.ai.ipu.scan.R;
import com.ai.ipu.scan.camera.CameraManager;
import com.ai.ipu.scan.decoding.CaptureActivityHandler;
import com.ai.ipu.scan.decoding.InactivityTimer;
import com.ai.ipu.scan.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

/**
 * This activity opens the camera for scanning and draws a viewfinder to help the user place the
 * barcode correctly.
 *
 */
public class CaptureBaseActivity extends DynamicPluginActivity implements SurfaceHolder.Callback {

    /**
     * True while the preview surface exists. onResume uses it to open the camera right away
     * instead of waiting for surfaceCreated.
     */
    private boolean hasSurface;

    /**
     * This and characterSet are only ever assigned null, so the handler is always built with null
     * formats and a null character set.
     */
    private Vector<BarcodeFormat> decodeFormats;

    private String characterSet;

    /**
     * Notified on each decode and shut down in onDestroy.
     */
    private InactivityTimer inactivityTimer;

    /**
     * Null when the beep is disabled or the sound failed to load. playBeepSoundAndVibrate checks
     * for this.
     */
    private MediaPlayer beepPlayer;

    private boolean playBeep;

    private boolean vibrate;

    /**
     * Null while no decode handler runs. It is created in initCamera after the camera opens and
     * cleared in onPause, so each resume builds a fresh one.
     */
    protected CaptureActivityHandler handler;// handler线程

    protected ViewfinderView viewfinderView;// 自定义扫描控件

    private ImageButton cancelButton;

    private ImageButton flashlightButton;

    /**
     * Flash state used by the toggle. It is not reset when the activity pauses.
     */
    private boolean flashOn;

    protected View contentView;

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding here lets the next start() play the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Subclasses override this to adjust the overlay. It runs in onCreate after setContentView, so
     * views inside contentView can be found.
     */
    protected ViewfinderView createviewfinderView() {
        return (ViewfinderView) findViewById(R.id.viewfinder_view);
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public Handler getHandler() {
        return handler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Only resets the inactivity timer. Subclasses call this and then handle the result
     * themselves.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        // CameraManager is set up with the application context before any other camera call.
        CameraManager.init(that.getApplication());// 初始化 CameraManager
        this.viewfinderView = createviewfinderView();
        cancelButton = (ImageButton) findViewById(R.id.btn_cancel_scan);
        flashlightButton = (ImageButton) findViewById(R.id.btn_flashlight);

        // Alpha 0 hides the button backgrounds, so only their images show.
        cancelButton.getBackground().setAlpha(0);
        flashlightButton.getBackground().setAlpha(0);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(that);
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Uses request code 0. The answer arrives in onRequestPermissionsResult, which checks
            // only the first result.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera could not open before the grant; it opens now if the surface is there.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && hasSurface) {
            initCamera(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
        }
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // The handler is shut down before the camera closes, and nulled so that initCamera
            // creates a new one on the next resume.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);// 这个的作用就是预览View
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface is still alive, the camera opens now. Otherwise surfaceCreated opens it
        // once the surface appears.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Camera preview needed push buffers on older Android versions; newer versions ignore
            // this setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep plays only in normal ringer mode. In silent or vibrate mode it is skipped, but
        // vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
        // Listeners are set again on each resume, replacing the earlier ones.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        flashlightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flashOn) {
                    CameraManager.get().closeLight();
                    flashlightButton.setImageResource(R.drawable.scan_flashlight_off);
                    flashOn = false;
                } else {
                    CameraManager.get().openLight();
                    flashlightButton.setImageResource(R.drawable.scan_flashlight_on);
                    flashOn = true;
                }
            }
        });
    }

    /**
     * Subclasses call this after accepting a result; the vibration lasts 200 ms.
     */
    protected void playBeepSoundAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * 初始化相机
     *
     * @param surfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // Any IOException or RuntimeException while opening the camera aborts silently. No
            // handler is created, so nothing is decoded until a later initCamera succeeds.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {

            return;
        }
        // Keeps a single handler when initCamera is reached more than once, for example from
        // surfaceCreated and then from the permission result.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not closed here; onPause closes it.
        hasSurface = false;
    }

    /**
     * Initialize the beepPlayer object
     */
    private void initBeepSound() {
        if (playBeep && beepPlayer == null) {
            // The hardware volume keys then adjust the music stream, which is the stream the beep
            // plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file
                        .getLength());
                file.close();
                // Volume 0.1 on both channels keeps the beep quiet. prepare loads the sound, so
                // start() can play it at once.
                beepPlayer.setVolume(0.1f, 0.1f);
                beepPlayer.prepare();
            } catch (IOException e) {
                // Dropping the player makes feedback vibration-only. Because beepPlayer is null
                // again, the next resume retries loading.
                beepPlayer = null;
            }
        }
    }
}
