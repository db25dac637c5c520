/*
 * Combines the puzzle view, a seek bar and a hint text into one slider check. Seek bar events
 * drive the piece. Starting a drag arms a flag, and the first progress change after it resets the
 * hint and snaps the piece to the start. Every change then moves the piece, and releasing reports
 * the piece's left offset to the CaptchaListener. setBitmap loads both images and calls reset,
 * which re-enables the slider and sets it back to zero.
 */
package com.normeria.yth.sliderverify;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normeria.yth.renew.R;
import com.normeria.yth.util.Log;

public class SliderVerify extends LinearLayout {
    private int bgResId;

    private CaptchaListener captchaListener;

    private TextView hintText;

    private boolean isDown;

    private PictureVerifyView pictureView;

    private TextSeekbar seekBar;

    private int thumbResId;

    public SliderVerify(Context context) {
        super(context);
    }

    public SliderVerify(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SliderVerify(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.Captcha);
        // Index 0 of the Captcha styleable is used as the progress drawable and index 1 as the
        // thumb, with bundled defaults when an attribute is absent.
        bgResId = typedArray.getResourceId(0, R.drawable.po_seekbar_transparent);
        thumbResId = typedArray.getResourceId(1, R.drawable.thumb_with_img);
        typedArray.recycle();
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.slider_verify_container, this, true);
        pictureView = view.findViewById(R.id.verify_view);
        seekBar = view.findViewById(R.id.seekbar);
        hintText = view.findViewById(R.id.underbar_tv);
        pictureView.setVerifyListener(new PictureVerifyView.VerifyListener() {
            @Override
            public void onVerify(int left) {
                // Forwards the piece's final left offset, which PictureVerifyView sends once per
                // release.
                if (captchaListener != null)
                    captchaListener.onVerify(left);
            }
        });
        setSeekBarStyle(bgResId, thumbResId);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // isDown is set only by onStartTrackingTouch, so this block runs on the first
                // progress change of each drag and not on later moves in the same drag.
                if (SliderVerify.this.isDown) {
                    Log.i("SliderVerify", "isDown = true, progress = " + progress);
                    SliderVerify.this.isDown = false;
                    SliderVerify.this.resetText();
                    pictureView.onTouchDown(0);
                }
                // Also reached when reset's setProgress(0) changes the progress, which moves the
                // piece back to left 0.
                pictureView.onTouchMove(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                isDown = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Release triggers onTouchUp, which reports the last offset set by onTouchMove.
                pictureView.onTouchUp();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void reset() {
        pictureView.resetState();
        setSeekBarStatus(true);
        seekBar.setProgress(0);
    }

    public void resetText() {
        this.hintText.setText(getResources().getString(R.string.verify_hint));
    }

    public void setBitmap(Bitmap bitmap1, Bitmap bitmap2, float scale, String topy) {
        int oldHeight = bitmap1.getHeight();
        // topy is a fraction of the scaled background height. A 200 px high bitmap1 at scale 1.5
        // is 300 px, and topy "0.4" gives top 120. Float.valueOf throws on a null or non-numeric
        // string.
        int newHeight = (int) (oldHeight * scale);
        float y = Float.valueOf(topy);
        int top = (int) (newHeight * y);
        pictureView.setImageBitmap(bitmap1);
        // loadBitmap recycles bitmap2, so callers must pass a bitmap they no longer need.
        pictureView.loadBitmap(bitmap2, scale, top);
        reset();
    }

    public void setCaptchaListener(CaptchaListener listener) {
        captchaListener = listener;
    }

    public void setSeekBarStatus(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    public void setSeekBarStyle(int progressDrawableId, int thumbDrawableId) {
        seekBar.setProgressDrawable(getResources().getDrawable(progressDrawableId));
        seekBar.setThumb(getResources().getDrawable(thumbDrawableId));
        seekBar.setThumbOffset(0);
    }

    public void setVerifyBgHeight(int height) {
        ViewGroup.LayoutParams layoutParams = pictureView.getLayoutParams();
        // This works because the picture view was inflated into this layout and so already has
        // layout params.
        layoutParams.height = height;
        this.pictureView.setLayoutParams(layoutParams);
    }

    public interface CaptchaListener {
        void onVerify(int left);
    }
}
