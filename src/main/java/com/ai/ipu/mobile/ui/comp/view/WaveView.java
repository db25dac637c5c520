/*
 * Draws three animated sine-wave lines across the view, shifted by half and by a quarter period
 * from the first, in default stroke colors unless setColors is called. A ValueAnimator started on
 * attach moves the shared phase from 0 to 2π every 1.5 seconds and requests a redraw each frame.
 * onDraw rebuilds all three paths from that phase. Size-dependent values come from initPaints,
 * which runs on layout or window focus while the stored width is still 0.
 */
package com.ai.ipu.mobile.ui.comp.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveView extends View {

    private int viewWidth;
    private int viewHeight;
    private ValueAnimator animator;

    private Paint primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint tertiaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path primaryPath = new Path();
    private Path secondaryPath = new Path();
    private Path tertiaryPath = new Path();

    /**
     * Set to 4π / width, so each wave spans two full periods across the view, e.g. width 400 gives
     * π/100 per pixel.
     */
    private double w; // 角速度
    /**
     * Phase shared by all three waves, written by the animator on each update.
     */
    private float offset; // 0 - 2PI
    /**
     * Set by setColors, so initPaints does not overwrite the chosen colors with its defaults.
     */
    private boolean customColors;

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updatePaths(); // 更新三条 Path 的数据
        canvas.drawPath(primaryPath, primaryPaint); // 绘制第一条
        canvas.drawPath(secondaryPath, secondaryPaint); // 绘制第二条
        canvas.drawPath(tertiaryPath, tertiaryPaint); // 绘制第三条
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 尚未取得宽高时初始化
        if (viewWidth == 0) {
            initPaints();
        }
    }

    /**
     * 更新三条 Path
     */
    private void updatePaths() {
        // primaryWave
        primaryPath.reset();
        // Points every 20 px; the loop runs to the right edge, e.g. width 400 gives points at 0,
        // 20, …, 400.
        float param = 20; // 每隔20得到一个点
        for (float x = 0; x < viewWidth + param; x += param) { // 绘制波浪宽度比视宽宽20个单位
            // sin + 1 lies in 0..2, so y spans the full height from 0 to viewHeight.
            float y = ((float) Math.sin(w * x + offset) + 1) * viewHeight / 2;
            primaryPath.lineTo(x, y);
        }

        // secondaryWave
        secondaryPath.reset();
        for (float x = 0; x < viewWidth + param; x += param) { // 绘制波浪宽度比视宽宽20个单位
            // Shifted by π, this wave is the first one mirrored about the vertical middle.
            float y = ((float) Math.sin(w * x + Math.PI + offset) + 1) * viewHeight / 2;
            secondaryPath.lineTo(x, y);
        }

        // tertiaryWave
        tertiaryPath.reset();
        for (float x = 0; x < viewWidth + param; x += param) {
            // The π/2 shift places this wave a quarter period ahead of the first.
            float y = ((float) Math.sin(w * x + Math.PI / 2 + offset) + 1) * viewHeight / 2;
            tertiaryPath.lineTo(x, y);
        }
    }

    /**
     * 准备三个笔刷
     */
    private void initPaints() {
        // 取得宽高
        viewWidth = getWidth();
        viewHeight = getHeight();

        // 计算角速度
        if (viewWidth != 0) {
            w = 4 * Math.PI / viewWidth;
        }

        // 样式
        primaryPaint.setStyle(Paint.Style.STROKE);
        secondaryPaint.setStyle(Paint.Style.STROKE);
        tertiaryPaint.setStyle(Paint.Style.STROKE);

        // 颜色
        if (!customColors) {
            primaryPaint.setColor(0xFF3F93F8);
            secondaryPaint.setColor(0xFF999999);
            tertiaryPaint.setColor(0xff888888);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        startAnimator();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopAnimator();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // 尚未取得宽高时初始化
        if (hasWindowFocus) {
            if (viewWidth == 0) {
                initPaints();
            }
        }
    }

    private void startAnimator() {
        // A new animator is built on each attach. Linear interpolation and infinite repeats move
        // the phase at a constant rate, one 2π cycle per 1500 ms.
        animator = ValueAnimator.ofFloat(0, (float) (2 * Math.PI));
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate(); // 每次 animation 数值改变都需要重绘来更新波浪位置（offset 值）
            }
        });
        animator.start();
    }

    /**
     * 停止 Animator
     */
    public void stopAnimator() {
        // Cancelled only while running; a later attach replaces it with a new animator.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * 提供对外的接口来修改三个波浪的颜色
     */
    public void setColors(int primaryColor, int secondaryColor, int tertiaryColor) {
        primaryPaint.setColor(primaryColor);
        secondaryPaint.setColor(secondaryColor);
        tertiaryPaint.setColor(tertiaryColor);
        customColors = true;
    }

}
