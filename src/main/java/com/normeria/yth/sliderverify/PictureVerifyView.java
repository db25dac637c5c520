/*
 * Draws a scaled puzzle piece with a blurred shadow over the view's background image and moves it
 * sideways as slider input arrives. SliderVerify feeds slider values through onTouchDown,
 * onTouchMove and onTouchUp. Each of these rewrites the shared PositionInfo and redraws, and
 * onTouchUp also reports the final left offset to the VerifyListener. loadBitmap must run before
 * any touch call, because it creates the PositionInfo that those calls write to.
 */
package com.normeria.yth.sliderverify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.normeria.yth.util.Log;

class PictureVerifyView extends AppCompatImageView {
    private Bitmap bitmap;

    private int blockWidth;

    private Paint paint;

    /**
     * Set to 4 on reset, 1 on down, 2 on move and 3 on release; it is only logged in onDraw and
     * does not change what is drawn.
     */
    private int curState = 4;

    private PositionInfo positionInfo;

    private VerifyListener verifyListener;

    public PictureVerifyView(Context context) {
        this(context, null);
    }

    public PictureVerifyView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PictureVerifyView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // Software layer, so that the BlurMaskFilter shadow drawn in onDraw takes effect.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    } 

    private void notifyVerify() {
        Log.i("PictureVerifyView", "checkAccess()...verifyBlockPositionInfo.left = " + this.positionInfo.left);
        if (verifyListener != null) {
            verifyListener.onVerify(positionInfo.left);
        }
    }

    void onTouchUp() {
        curState = 3;
        Log.i("PictureVerifyView", "loose()...");
        notifyVerify();
        invalidate();
    }

    void onTouchDown(int x) {
        curState = 1;
        // Treats x as a percentage of the free track width: x = 50 on a 600 px view with a 100 px
        // piece puts the piece at left 250.
        positionInfo.left = (int) (x / 100.0F * (getWidth() - blockWidth));
        Log.i("PictureVerifyView", "down()...verifyBlockPositionInfo.left = " + this.positionInfo.left);
        invalidate();
    }

    public void loadBitmap(Bitmap bitmap, float scale, int topY) {
        this.bitmap = null;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        // The passed bitmap is recycled here, so the caller must not draw or reuse it afterwards.
        bitmap.recycle();
        // The width is taken after scaling, which keeps the travel range in onTouchMove inside the
        // view.
        blockWidth = this.bitmap.getWidth();
        positionInfo = new PositionInfo(0, topY);
        invalidate();
    }

    void setVerifyListener(VerifyListener listener) {
        verifyListener = listener;
    }

    void resetState() {
        curState = 4;
        invalidate();
    }

    void onTouchMove(int x) {
        curState = 2;
        positionInfo.left = (int) (x / 100.0F * (getWidth() - this.blockWidth));
        Log.i("PictureVerifyView", "move()...verifyBlockPositionInfo.left = " + this.positionInfo.left);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("PictureVerifyView", "onDraw()... mCurState = " + this.curState);
        if (bitmap != null) {
            // extractAlpha gives a mask of the piece's shape. Drawn in black through a blur of
            // radius 10, it becomes a soft shadow, and the piece is then drawn over it at the same
            // spot with the filter cleared.
            Bitmap alphaBitmap = bitmap.extractAlpha();
            paint.setColor(Color.BLACK);
            paint.setMaskFilter(new BlurMaskFilter(10.0F, BlurMaskFilter.Blur.NORMAL));
            canvas.drawBitmap(alphaBitmap, positionInfo.left, positionInfo.top, paint);
            alphaBitmap.recycle();
            paint.setMaskFilter(null);
            canvas.drawBitmap(bitmap, positionInfo.left, positionInfo.top, paint);
        }
    }

    interface VerifyListener {
        void onVerify(int left);
    }
}
