/*
 * A SeekBar subclass used as the slider track. Its onDraw only delegates to the superclass, so it
 * draws like a plain AppCompatSeekBar.
 */
package com.normeria.yth.sliderverify;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.normeria.yth.renew.R;

class TextSeekbar extends AppCompatSeekBar {
    public TextSeekbar(Context context) {
        super(context);
    }

    public TextSeekbar(Context context,AttributeSet attributeSet) {
        // Supplies R.style.MySeekbarSytle as the third constructor argument when the view is
        // inflated from XML.
        this(context,attributeSet, R.style.MySeekbarSytle);
    }

    public TextSeekbar(Context context,AttributeSet attributeSet,int defStyleAttr){
        super(context,attributeSet,defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
}
