/*
 * Window helpers for an Activity. Screenshot blocking is switched with FLAG_SECURE from a flag
 * stored in SharedPrefUtil, with the app config and then "true" as defaults. Status bar colouring
 * sets the colour and picks dark or light icons from the colour's relative luminance.
 */
package com.ai.ipu.mobile.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.config.MobileConfig;

public class ActivityUtil {

    // 按相对亮度判断是否为浅色
    private static boolean isLightColor(int color) {
        // Each channel is scaled to 0..1 and converted from sRGB to linear light before weighting;
        // for example, mid grey 128 gives about 0.216, which is below 0.5 and so counts as dark.
        double red = Color.red(color) / 255.0;
        double redLinear = red < 0.03928 ? red / 12.92 : Math.pow((red + 0.055) / 1.055, 2.4);
        double green = Color.green(color) / 255.0;
        double greenLinear = green < 0.03928 ? green / 12.92 : Math.pow((green + 0.055) / 1.055, 2.4);
        double blue = Color.blue(color) / 255.0;
        double blueLinear = blue < 0.03928 ? blue / 12.92 : Math.pow((blue + 0.055) / 1.055, 2.4);
        // Green has the largest weight, so pure green (0.7152) counts as light while pure red
        // (0.2126) and pure blue (0.0722) count as dark.
        return redLinear * 0.2126 + greenLinear * 0.7152 + blueLinear * 0.0722 >= 0.5;
    }

    /**
     * 获取手机开发平台配置中是否支持截屏,如果未配置则默认为支持
     */
    public static boolean getCaptureScreenFlag() {
        // A stored value takes precedence over the config value, and the config falls back to
        // "true"; any value other than exactly "true" disables capture.
        boolean flag = "true".equals(SharedPrefUtil.get("APP_RECORD", "CAPTURE_SCREEN_FLAG", MobileConfig.getInstance().getConfigValue("capture_screen_flag", "true")));
        return flag;
    }

    /**
     * 控制手机界面是否支持截屏
     */
    public static void setActivityScreen(Activity activity) {
        boolean flag = getCaptureScreenFlag();
        Window window = activity.getWindow();
        if (flag) {
            // FLAG_SECURE blocks screenshots and display on non-secure screens; clearing it allows
            // capture again.
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 设置手机是否支持截屏,缓存到本地
     */
    public static void setCaptureScreenFlag(boolean flag) {
        // Stored as the string "true" or "false", which getCaptureScreenFlag compares against
        // "true".
        SharedPrefUtil.put("APP_RECORD", "CAPTURE_SCREEN_FLAG", String.valueOf(flag));
    }

    /**
     * 修改状态栏颜色
     *
     * @param activity
     * @param colorId
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        // Below Lollipop the method does nothing; colorId is passed on as an ARGB colour value.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The status bar must not be translucent, and the window must draw system bar
            // backgrounds, for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorId);
            // A light bar colour asks for dark status bar icons.
            setStatusBarText(window, isLightColor(colorId));
        }
    }

    public static void setStatusBarText(Window window, boolean isDark) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // setSystemUiVisibility replaces the whole flag set, so passing 0 also clears any
            // other system UI flags on the decor view.
            decor.setSystemUiVisibility(isDark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
        }
    }

}
