package com.normeria.yth.func;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双滑块取值范围控件：左滑块取最小值，右滑块取最大值，拖动时回调当前的两个值
 */
public class DoubleSeekBar extends View {

    public interface OnChanged {
        void onChange(int leftvalue, int rightvalue);
    }

    private int minValue = 0;
    private int maxValue = 100;
    private int leftValue = 0;
    private int rightValue = 100;
    private OnChanged onChanged;
    /** 正在拖动的滑块：0无，1左，2右 */
    private int dragging = 0;
    private final float thumbRadius;
    private final float trackHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoubleSeekBar(Context context) {
        this(context, null);
    }

    public DoubleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackHeight = 3 * density;
    }

    /**
     * 设置最小值，左滑块回到最小值
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        this.leftValue = minValue;
        invalidate();
    }

    /**
     * 设置最大值，右滑块回到最大值
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        this.rightValue = maxValue;
        invalidate();
    }

    public void setOnChanged(OnChanged onChanged) {
        this.onChanged = onChanged;
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(int value) {
        if (maxValue == minValue) {
            return trackStart();
        }
        return trackStart() + (trackEnd() - trackStart()) * (value - minValue) / (maxValue - minValue);
    }

    private int valueAt(float x) {
        float length = trackEnd() - trackStart();
        if (length <= 0) {
            return minValue;
        }
        float fraction = Math.max(0, Math.min(1, (x - trackStart()) / length));
        return minValue + Math.round(fraction * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) Math.ceil(2 * thumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = xOf(leftValue);
        float right = xOf(rightValue);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(trackStart(), cy - trackHeight / 2, trackEnd(), cy + trackHeight / 2, paint);
        paint.setColor(Color.rgb(0x2b, 0x7b, 0xf0));
        canvas.drawRect(left, cy - trackHeight / 2, right, cy + trackHeight / 2, paint);
        canvas.drawCircle(left, cy, thumbRadius, paint);
        canvas.drawCircle(right, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // 按下处离哪个滑块近就拖动哪个；两滑块重合时按方向决定
            float toLeft = Math.abs(x - xOf(leftValue));
            float toRight = Math.abs(x - xOf(rightValue));
            if (toLeft < toRight || (toLeft == toRight && x < xOf(leftValue))) {
                dragging = 1;
            } else {
                dragging = 2;
            }
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            moveThumb(x);
            return true;
        case MotionEvent.ACTION_MOVE:
            moveThumb(x);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            moveThumb(x);
            dragging = 0;
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    /** 左滑块不超过右滑块，右滑块不低于左滑块 */
    private void moveThumb(float x) {
        if (dragging == 0) {
            return;
        }
        int value = valueAt(x);
        int newLeft = leftValue;
        int newRight = rightValue;
        if (dragging == 1) {
            newLeft = Math.min(value, rightValue);
        } else {
            newRight = Math.max(value, leftValue);
        }
        if (newLeft != leftValue || newRight != rightValue) {
            leftValue = newLeft;
            rightValue = newRight;
            invalidate();
            if (onChanged != null) {
                onChanged.onChange(leftValue, rightValue);
            }
        }
    }
}
