package com.ai.ipu.mobile.data;

import android.app.Activity;
import android.os.Bundle;

/**
 * Bundle帮助类
 */
public class BundleHelper {
    private Activity activity;

    /**
     * BundleHelper构造函数
     *
     * @param activity Activity
     */
    public BundleHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 获取bool型的绑定数据
     *
     * @param key          数据的Key
     * @param defaultValue 默认数据
     * @return 绑定数据
     */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle == null) {
            return defaultValue;
        }

        Boolean p = (Boolean) bundle.get(key);
        return p == null ? defaultValue : p;
    }

    /**
     * 获取int型的绑定数据
     *
     * @param key          数据的Key
     * @param defaultValue 默认数据
     * @return 绑定数据
     */
    public int getIntegerProperty(String key, int defaultValue) {
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle == null) {
            return defaultValue;
        }

        Integer p = (Integer) bundle.get(key);
        return p == null ? defaultValue : p;
    }

    /**
     * 获取String型的绑定数据
     *
     * @param key          数据的Key
     * @param defaultValue 默认数据
     * @return 绑定数据
     */
    public String getStringProperty(String key, String defaultValue) {
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle == null) {
            return defaultValue;
        }

        String p = bundle.getString(key);
        return p == null ? defaultValue : p;
    }
}
