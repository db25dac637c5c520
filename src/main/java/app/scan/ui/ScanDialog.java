/*
 * Shows a full-screen camera dialog that scans a QR code and passes the decoded text to a
 * MessageCallback. show() first requires an Activity context and the camera permission. It then
 * builds the layout in code, sizes the window to the screen, initializes CameraManager and a new
 * ActivityMonitor, and calls setupSurface. The camera driver opens only once a surface exists,
 * from surfaceCreated through initCamera, which also builds the CaptureHandler. handleResult is
 * the public entry for a decoded Result: it beeps, re-encodes the text, calls the callback and
 * dismisses. Every close goes through dismiss, which releases the handler and the camera driver.
 */
package app.scan.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.camera.ActivityMonitor;
import app.camera.CaptureHandler;
import app.log.Logger2;
import app.permission.PermissionHelper;
import app.printer.callback.MessageCallback;
import app.printer.label.DrawableUtils;
import app.printer.label.PrintManager;

import com.ai.ipu.scan.camera.CameraManager;
import com.ai.ipu.scan.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Vector;

public class ScanDialog extends AlertDialog implements SurfaceHolder.Callback {

    /**
     * Labels chosen in handleResult by the first charset able to represent the scanned text.
     */
    private enum TextEncoding {
        NONE, UTF8, GB2312, ISO_8859_1, GBK
    }

    /**
     * Static, so every instance uses the context of the most recently constructed dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context dialogContext = null;

    // Camera
    private CaptureHandler captureHandler;
    private Vector<BarcodeFormat> decodeFormats;
    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed. It stops initCamera from running twice for
     * one surface.
     */
    private boolean hasSurface;
    /**
     * Both this and decodeFormats are set in setupSurface and read only when initCamera builds the
     * CaptureHandler.
     */
    private String characterSet;
    private boolean beepEnabled;

    private MessageCallback resultCallback;                         // 用户监听器

    // Activity Monitor
    private ActivityMonitor activityMonitor;

    public ScanDialog(Context context) {
        this(context, 0);
    }

    /**
     * A theme id of 0 lets AlertDialog use its default theme.
     */
    private ScanDialog(Context context, int themeId) {
        super(context, themeId);
        dialogContext = context;
    }

    // 初始化相机
    private void initCamera(SurfaceHolder surfaceHolder) {
        // If openDriver throws, no handler is created, so nothing is decoded. The dialog stays
        // open and no error is shown.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // The handler is built once and reused until releaseCapture clears it.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
        }
    }

    // 布局
    private void createLayout() {
        // Not cancelable, so the back key and outside touches do nothing. Only the cancel button
        // or a result closes the dialog, and both go through dismiss().
        setCancelable(false);

        // 配置画布大小填充屏幕
        // 外层相对布局
        RelativeLayout rootRelativeLayout = new RelativeLayout(dialogContext);
        RelativeLayout.LayoutParams rootLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootRelativeLayout.setLayoutParams(rootLayout);

        // 相机预览控件
        surfaceView = new SurfaceView(dialogContext);
        RelativeLayout.LayoutParams surfaceLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        surfaceLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        surfaceView.setLayoutParams(surfaceLayout);
        rootRelativeLayout.addView(surfaceView);

        // 扫描窗口
        viewfinderView = new ViewfinderView(dialogContext, null);
        RelativeLayout.LayoutParams viewfinderLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        viewfinderView.setLayoutParams(viewfinderLayout);
        rootRelativeLayout.addView(viewfinderView);

        // 底部文字提示布局
        RelativeLayout downPrompt = new RelativeLayout(dialogContext);

        // A 135dp band along the bottom, black at 60% alpha.
        RelativeLayout.LayoutParams downPromptLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(ContextUtil.dpToPx(dialogContext, 135)));
        downPromptLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        downPrompt.setLayoutParams(downPromptLayout);

        // Needs an id so that the prompt text can be placed ABOVE it.
        int downPromptId = DrawableUtils.nextId();
        downPrompt.setId(downPromptId);
        downPrompt.setPadding(0, Math.round(ContextUtil.dpToPx(dialogContext, 20)), 0, Math.round(ContextUtil.dpToPx(dialogContext, 20)));
        downPrompt.setBackgroundColor(Color.BLACK);
        downPrompt.setAlpha(0.6f);


        rootRelativeLayout.addView(downPrompt);

        TextView downText = new TextView(dialogContext);
        RelativeLayout.LayoutParams downTextLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        downTextLayout.addRule(RelativeLayout.ABOVE, downPromptId);
        downTextLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The 40dp bottom margin lifts the prompt text clear of the band's top edge.
        downTextLayout.setMargins(Math.round(ContextUtil.dpToPx(dialogContext, 20)), 0, Math.round(ContextUtil.dpToPx(dialogContext, 20)), Math.round(ContextUtil.dpToPx(dialogContext, 40)));

        downText.setGravity(Gravity.CENTER);
        downText.setLayoutParams(downTextLayout);
        downText.setText("扫描打印机【手机连接打印机】里面的二维码连接打印机");
        downText.setTextColor(Color.WHITE);
        downText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rootRelativeLayout.addView(downText);

        Button backBtn = new Button(dialogContext);
        // An 80dp square cancel button with a transparent background, placed at the top-left with
        // 20dp left and 40dp top margins.
        RelativeLayout.LayoutParams backBtnLayout = new RelativeLayout.LayoutParams(Math.round(ContextUtil.dpToPx(dialogContext, 80)), Math.round(ContextUtil.dpToPx(dialogContext, 80)));
        backBtnLayout.setMargins(Math.round(ContextUtil.dpToPx(dialogContext, 20)), Math.round(ContextUtil.dpToPx(dialogContext, 40)), 0, 0);

        backBtn.setLayoutParams(backBtnLayout);
        backBtn.setText("取消");
        backBtn.setTextColor(Color.WHITE);
        backBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        backBtn.setBackgroundDrawable(null);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootRelativeLayout.addView(backBtn);

        this.setView(rootRelativeLayout);
    }

    private void playBeep() {
        // beepEnabled is false when there is no audio service or the ringer is not in normal mode.
        // getRingtone can return null, hence the check.
        if (beepEnabled) {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(dialogContext, notification);
            if (r != null) r.play();
        }
    }

    // 初始化预览与提示音
    private void setupSurface() {
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // show() always clears hasSurface before calling this, so from show the callback branch is
        // taken and the camera opens later in surfaceCreated. The push-buffers type is ignored
        // from API 11 on but is needed for camera preview on older releases.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // These assignments come after the callback is registered, yet still before initCamera
        // reads them, because surfaceCreated only runs on a later frame.
        decodeFormats = null;
        characterSet = "ISO-8859-1";

        beepEnabled = true;
        AudioManager audioService = (AudioManager) dialogContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioService == null || audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            beepEnabled = false;
        }

    }

    // 释放摄像头资源
    private void releaseCapture() {
        // The handler is stopped and cleared so the next initCamera builds a fresh one.
        // closeDriver runs even when no handler was ever created.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    /**
     * 刷新 viewfinderView
     */
    public void refreshViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 扫描结果回调
     *
     * @param rawResult 扫描结果
     */
    public void handleResult(Result rawResult) {
        try {
            // The text is matched against the charsets in this order: Latin-1, GB2312, UTF-8, then
            // GBK, and the first one that can encode it wins. For example, "abc" gives ISO_8859_1
            // and Chinese text gives GB2312. UTF-8 can encode any well-formed string, so GBK and
            // NONE are reached only by malformed text such as lone surrogates.
            if (activityMonitor != null) activityMonitor.onActivity();
            playBeep();

            Charset latin = Charset.forName("ISO-8859-1");
            Charset utf8 = Charset.forName("UTF-8");
            Charset gb2312 = Charset.forName("GB2312");
            CharsetEncoder latinEncoder = latin.newEncoder();
            CharsetEncoder utf8Encoder = utf8.newEncoder();
            CharsetEncoder gb2312Encoder = gb2312.newEncoder();

            String text = rawResult.getText();

            TextEncoding textEncoding;
            if (latinEncoder.canEncode(text)) {
                textEncoding = TextEncoding.ISO_8859_1;
            } else if (gb2312Encoder.canEncode(text)) {
                textEncoding = TextEncoding.GB2312;
            } else if (utf8Encoder.canEncode(text)) {
                textEncoding = TextEncoding.UTF8;
            } else {
                Charset gbk = Charset.forName("GBK");
                CharsetEncoder gbkEncoder = gbk.newEncoder();
                if (gbkEncoder.canEncode(text)) {
                    textEncoding = TextEncoding.GBK;
                } else {
                    textEncoding = TextEncoding.NONE;
                }
            }

            // new String(byte[]) decodes with the platform default charset. GB2312 and NONE leave
            // the text exactly as ZXing returned it.
            switch (textEncoding) {
                case NONE:
                    break;
                case UTF8:
                    text = new String(text.getBytes("UTF-8"));
                    break;
                case GB2312:
                    break;
                case ISO_8859_1:
                    text = new String(text.getBytes("ISO-8859-1"));
                    break;
                case GBK:
                    text = new String(text.getBytes("GBK"));
                    break;
            }

            // 回调用方，关闭页面，有用户决定下一步操作
            if (resultCallback != null) {
                resultCallback.onMessage(text);
            }
            dismiss();
        } catch (Exception e) {
            System.out.println("获取条码扫描结果异常，原因：" + e.toString());
        }
    }

    /**
     * 监听扫描结果
     *
     * @param callback 扫描结果监听器
     */
    public void setResultCallback(MessageCallback callback) {
        this.resultCallback = callback;
    }

    /**
     * Null until initCamera succeeds, and null again after dismiss.
     */
    public CaptureHandler getCaptureHandler() {
        return captureHandler;
    }

    /**
     * Null until show() has built the layout.
     */
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void dismiss() {
        // The camera is released before the window goes away. The monitor notified is the one from
        // the most recent show().
        releaseCapture();
        if (activityMonitor != null) activityMonitor.onDestroy();
        super.dismiss();
    }

    @Override
    public void show() {
        // instanceof is false for null, so a null context also stops here and the dialog never
        // appears.
        if (!(dialogContext instanceof Activity)) {
            Logger2.log("context为null，不能初始化扫描功能！");
            return;
        }
        // After requesting the permission it returns without showing anything, so the caller must
        // call show() again once access is granted.
        if (PrintManager.needPermissionCheck && !PermissionHelper.hasPermission(dialogContext, Manifest.permission.CAMERA)) {
            PermissionHelper.requestPermission(dialogContext, null, new String[]{Manifest.permission.CAMERA});
            Logger2.log("扫码需要开启摄像头权限");
            return;
        }
        // The layout is built before super.show() because AlertDialog needs setView before it
        // first shows.
        createLayout();
        super.show();
        // Sizing happens after super.show() so the attributes apply to the window that has just
        // been created.
        Window window = this.getWindow();
        if (window == null) return;

        // 设置弹窗为活跃区域大小
        int width = ContextUtil.screenWidth(dialogContext);
        int height = ContextUtil.screenHeight(dialogContext);
        // A non-positive measured size falls back to MATCH_PARENT.
        if (width <= 0) width = WindowManager.LayoutParams.MATCH_PARENT;
        if (height <= 0) height = WindowManager.LayoutParams.MATCH_PARENT;

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;                       // 设置宽度
        lp.height = height;                     // 设置高度
        Drawable background = new ColorDrawable(Color.TRANSPARENT);     // 去除边框
        window.setBackgroundDrawable(background);
        window.setAttributes(lp);

        // 相机初始化
        CameraManager.init(dialogContext.getApplicationContext());
        // Reset so that a dialog shown again after dismiss reopens the camera in surfaceCreated.
        hasSurface = false;

        // 页面监听器初始化
        activityMonitor = new ActivityMonitor((Activity) dialogContext);

        setupSurface();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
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
        // Only the preview stops here; the driver stays open until dismiss. Clearing the flag lets
        // the next surfaceCreated call initCamera again.
        hasSurface = false;

        if (CameraManager.get().getCamera() != null) {
            CameraManager.get().stopPreview();
        }
    }
}
