/*
 * A full-size, transparent FrameLayout that holds one sliding view shown over the app's flipper
 * layout. Opening sizes and positions that view as fractions of the screen, then brings this
 * container to the front. Closing brings the flipper layout back to the front. The opened flag
 * records which of the two was applied last.
 */
package com.ai.ipu.mobile.ui.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.ui.UiTool;
import com.ai.ipu.mobile.ui.layout.ConstantParams;

/**
 * 侧滑菜单
 * 
 */
public class SlidingMenu extends FrameLayout {

    private View slidingView = null;
    private boolean opened = false;
    private IIpuMobile ipuMobile;

    public SlidingMenu(IIpuMobile ipuMobile, View slidingView) {
        super(ipuMobile.getActivity());
        this.ipuMobile = ipuMobile;
        this.slidingView = slidingView;
        addView(slidingView);
        this.setLayoutParams(ConstantParams.getFillParams(FrameLayout.LayoutParams.class, true));
        // Colour 0 is fully transparent, so anything outside the sliding view stays visible.
        super.setBackgroundColor(0);
    }

    public void closeSlidingMenu() {
        // Setting the flipper layout's own params again makes it request a new layout before it is
        // raised.
        this.ipuMobile.getFlipperLayout().setLayoutParams(ipuMobile.getFlipperLayout().getLayoutParams());
        this.ipuMobile.getFlipperLayout().bringToFront();
        this.ipuMobile.getFlipperLayout().postInvalidate();
        opened = false;
    }

    public View getSlidingView() {
        return slidingView;
    }

    public boolean isOpen() {
        return opened;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void openSlidingMenu() {
        // By default the sliding view is half the screen width and full height, anchored at the
        // top left.
        this.openSlidingMenu(0.5, 1, 0, 0);
    }
    
    /**
     * 打开侧滑页.
     * 
     * @param w
     *            宽度 "0.5"=>50% 屏幕宽度.
     * @param h
     *            高度 "1"=>100% 屏幕高度.
     * @param x
     *            左边界的距离, 按剩余宽度(屏幕宽度减去侧滑页宽度)的比例 "0.5"=>水平居中.
     * @param y
     *            上边界的距离, 按剩余高度(屏幕高度减去侧滑页高度)的比例 "0.5"=>垂直居中.
     */
    public void openSlidingMenu(double w, double h, double x, double y) {
        // The cast holds because addView in the constructor gave the sliding view FrameLayout
        // params.
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) slidingView.getLayoutParams();
        p.width = (int) (UiTool.getScreenWidth() * w);
        p.height = (int) (UiTool.getScreenHeight() * h);
        // On a 1080-pixel screen with w=0.5 and x=0.5, the width is 540 and the left margin is
        // (1080-540)*0.5=270, which centres the view; results are truncated to int.
        p.leftMargin = (int) ((UiTool.getScreenWidth() - p.width) * x);
        p.topMargin = (int) ((UiTool.getScreenHeight() - p.height) * y);
        this.slidingView.setLayoutParams(p);
        // This raises the container above its siblings, such as the flipper layout, and
        // closeSlidingMenu reverses it.
        super.bringToFront();
        super.postInvalidate();
        opened = true;
    }

}
