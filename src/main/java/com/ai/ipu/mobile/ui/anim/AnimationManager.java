/*
 * Holds one process-wide on/off flag for animations that callers query; it starts on, and the two
 * switch methods set it either way.
 */
package com.ai.ipu.mobile.ui.anim;

/**
 * Animation管理类
 */
public class AnimationManager {
    private static boolean animationEnabled = true;

    /**
     * 是否设置了Animation
     *
     * @return 是否设置了Animation
     */
    public static boolean isAnimation() {
        return animationEnabled;
    }

    /**
     * 允许Animation
     */
    public static void openSwitch() {
        animationEnabled = true;
    }

    /**
     * 关闭Animation
     */
    public static void shutSwitch() {
        animationEnabled = false;
    }

}
