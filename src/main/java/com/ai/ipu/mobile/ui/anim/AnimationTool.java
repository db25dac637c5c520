/*
 * Builds ready-to-start Android view animations: fixed presets use the 200 and 400 millisecond
 * constants, while the parameterised factories take the duration from the caller. Some entry
 * presets wait one short duration before starting, which leaves room for a matching exit animation
 * or for other members of a createSet. Nothing is kept between calls; each call returns a new
 * animation.
 */
package com.ai.ipu.mobile.ui.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Animation工具类
 */
public class AnimationTool {

    /**
     * Durations in milliseconds for the preset factories.
     */
    public final static long config_shortAnimTime = 200;
    public final static long config_mediumAnimTime = 400;
    public final static long config_longAnimTime = 500;


    /**
     * 获得透明度变换动画
     *
     * @param from 开始透明度
     * @param to   结束透明度
     * @return 动画对象
     */
    public static AlphaAnimation createAlpha(float from, float to) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setDuration(config_shortAnimTime);
        return alphaAnimation;
    }

    /**
     * 获得透明度变换动画
     *
     * @param from 开始透明度
     * @param to   结束透明度
     * @param time 变换时间
     * @return 动画对象
     */
    public static AlphaAnimation createAlpha(float from, float to, long time) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setDuration(time);
        return alphaAnimation;
    }

    /**
     * 获得淡入的动画
     *
     * @return 动画对象
     */
    public static Animation createInAlpha() {
        AlphaAnimation al = createAlpha(0, 1);
        // The 200 ms delay plus the 200 ms duration means the fade ends 400 ms after start; a
        // createOutAlpha run first fits in the gap.
        al.setStartOffset(config_shortAnimTime);
        return al;
    }

    /**
     * 获得自左向右滑入动画
     *
     * @return 动画对象
     */
    public static Animation createInLeft() {
        // RELATIVE_TO_PARENT -1.0 starts one parent width to the left: in a 1080 px wide parent
        // the view moves from -1080 px to 0 over 400 ms while Y stays fixed.
        Animation a = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        a.setDuration(config_mediumAnimTime);
        return a;
    }

    /**
     * 获得自右向左滑入动画
     *
     * @return 动画对象
     */
    public static Animation createInRight() {
        Animation a = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        a.setDuration(config_mediumAnimTime);
        return a;
    }

    /**
     * 获得原始大小变换动画
     *
     * @return 动画对象
     */
    public static Animation createInScale() {
        // Grows from half to full size about the view's own centre (pivot 0.5 of its width and
        // height).
        ScaleAnimation sa = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(config_shortAnimTime);
        // With fill-after off, the view drops back to its untransformed state when the animation
        // ends.
        sa.setFillAfter(false);
        return sa;
    }

    /**
     * 获得X轴展开动画
     *
     * @return 动画对象
     */
    public static Animation createOpen() {
        // Stretches only X from zero to full width about the centre; the 200 ms offset lets a
        // createShut, which has no delay, finish first.
        ScaleAnimation sa = new ScaleAnimation(0f, 1f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setStartOffset(config_shortAnimTime);
        sa.setDuration(config_shortAnimTime);
        return sa;
    }

    /**
     * 获得隐藏的alpha动画。
     *
     * @return 动画对象
     */
    public static Animation createOutAlpha() {
        return createAlpha(1, 0);
    }

    /**
     * 获得自右向左滑出动画
     *
     * @return 动画对象
     */
    public static Animation createOutLeft() {
        Animation a = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        a.setDuration(config_mediumAnimTime);
        return a;
    }

    /**
     * 获得自左向右滑出动画
     *
     * @return 动画对象
     */
    public static Animation createOutRight() {
        // Ends one parent width to the right, so the view is off screen when the 400 ms run ends.
        Animation a = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        a.setDuration(config_mediumAnimTime);
        return a;
    }

    /**
     * 获得缩小变换动画
     *
     * @return 动画对象
     */
    public static Animation createOutScale() {
        ScaleAnimation sa = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(config_shortAnimTime);
        sa.setFillAfter(false);
        return sa;
    }

    /**
     * 创建旋转动画
     *
     * @param toDegrees 旋转到的角度（可能顺时针或者逆时针 +：顺时针）
     * @param pivotX    旋转的X轴坐标
     * @param pivotY    旋转的Y轴坐标
     * @param time      旋转所需要的时间
     * @return 动画对象
     */
    public static RotateAnimation createRotate(float toDegrees, float pivotX,
                                               float pivotY, long time) {
        // Always starts at 0 degrees; pivots are fractions of the view's own size, so 0.5f, 0.5f
        // turns about its centre and toDegrees 90 is a quarter turn clockwise.
        RotateAnimation mRotate = new RotateAnimation(0, toDegrees,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF,
                pivotY);
        mRotate.setDuration(time);
        return mRotate;
    }

    /**
     * 获得大小变换动画
     *
     * @param scaleX 改变的宽度
     * @param scaleY 改变的高度
     * @param pivotX X轴坐标
     * @param pivotY Y轴坐标
     * @param time   变换所需要的时间
     * @return 动画对象
     */
    public static ScaleAnimation createScale(float scaleX, float scaleY,
                                             float pivotX, float pivotY, long time) {
        // Starts from factor 1, the current size, and ends at the given factors, e.g. scaleX 2
        // doubles the width.
        ScaleAnimation sa = new ScaleAnimation(1, scaleX, 1, scaleY,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF,
                pivotY);
        sa.setDuration(time);
        return sa;
    }

    /**
     * 获得动画集合
     *
     * @param anis 动画
     * @return 动画集合
     */
    public static AnimationSet createSet(Animation... anis) {
        // true makes every child use the set's interpolator; children start together, each keeping
        // its own duration and offset, and no arguments give an empty set.
        AnimationSet set = new AnimationSet(true);
        for (Animation ani : anis) {
            set.addAnimation(ani);
        }
        return set;
    }

    /**
     * 获得X轴消失动画
     *
     * @return 动画对象
     */
    public static Animation createShut() {
        ScaleAnimation sa = new ScaleAnimation(1f, 0, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(config_shortAnimTime);
        return sa;
    }

    /**
     * 创建二维移动动画
     *
     * @param fromX 开始X轴坐标
     * @param fromY 开始Y轴坐标
     * @param toX   结束X轴坐标
     * @param toY   结束Y轴坐标
     * @param time  移动所需要的时间
     * @return 动画对象
     */
    public static TranslateAnimation createTranslate(float fromX, float fromY, float toX, float toY, long time) {
        // Android's constructor order is X start, X end, Y start, Y end, hence the reordering;
        // values are absolute pixel offsets from the layout position.
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
        anim.setDuration(time);
        return anim;
    }

}
