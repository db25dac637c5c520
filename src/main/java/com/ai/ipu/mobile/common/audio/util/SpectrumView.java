/*
 * Draws the live waveform of an audio session as a line graph on a white background. A Visualizer
 * bound to the session passes waveform bytes to updateVisualizer, which stores them and requests a
 * redraw, and onDraw turns them into line segments. The Visualizer is released when the view
 * leaves its window and is rebuilt on reattach. The line color is picked at random from seven
 * colors and changes on every fifth draw.
 */
package com.ai.ipu.mobile.common.audio.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.view.View;

/**
 * 实时波形
 * 
 */
public class SpectrumView extends View {
    private byte[] waveData;
    private Visualizer visualizer;
    private int audioSessionid;
    private int[] colors = { 0xffff0000, 0xffff7f00, 0xffffff00, 0xff00ff00,
            0xff00ffff, 0xff0000ff, 0xff8b00ff };
    private float[] lineData;
    private Rect rect = new Rect();

    private Paint paint = new Paint();

    /*颜色切换计数，降到负数时换一次颜色*/
    private int frameCounter = 3;

    public SpectrumView(Context context, int audioSessionid) {
        super(context);

        setupVisualizer(audioSessionid);

        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        // 初始化颜色
        paint.setColor(colors[(int) (Math.random() * 7)]);
    }

    /**
     * 初始化声学控件
     * @param audioSessionid 
     */
    private void setupVisualizer(int audioSessionid) {
        this.audioSessionid = audioSessionid;
        visualizer = new Visualizer(audioSessionid);
        // Index 1 of the range is the largest capture size. Waveform capture runs at half the
        // maximum rate, and FFT capture is off.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        
        // 注册(监听)数据（波形和频率）数据捕捉回调函数
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                updateVisualizer(bytes);
            }
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The field is null only after onDetachedFromWindow released it, so reattaching the view
        // resumes capture for the same session id.
        if (visualizer == null) {
            setupVisualizer(audioSessionid);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFFFFFFF);

        // 刷新颜色
        if (frameCounter < 0) {
            paint.setColor(colors[(int) (Math.random() * 7)]);
            frameCounter = 3;
        } else {
            frameCounter--;
        }

        if (waveData == null)
            return;

        if (lineData == null || lineData.length < waveData.length * 4) {
            lineData = new float[waveData.length * 4];
        }

        // 每两个相邻采样点连成一条线段
        rect.set(0, 0, getWidth(), getHeight());
        for (int i = 0; i < waveData.length - 1; i++) {
            lineData[i * 4] = rect.width() * i / (waveData.length - 1);
            // Visualizer waveform bytes are unsigned 8-bit, and adding 128 and casting back gives
            // a signed sample. For example, 0x80 (silence, read as -128) becomes 0 and sits at
            // mid-height, and with a height of 200 a sample of 64 lands at 100 + 64*100/128 = 150.
            lineData[i * 4 + 1] = rect.height() / 2 + ((byte) (waveData[i] + 128)) * (rect.height() / 2) / 128;
            lineData[i * 4 + 2] = rect.width() * (i + 1) / (waveData.length - 1);
            lineData[i * 4 + 3] = rect.height() / 2 + ((byte) (waveData[i + 1] + 128)) * (rect.height() / 2) / 128;
        }
        canvas.drawLines(lineData, paint);
    }

    public void updateVisualizer(byte[] waveData) {
        this.waveData = waveData;
        invalidate(); // 重新绘制
    }
}
