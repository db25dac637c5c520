/*
 * Abstract base for plugin functions that send results back either to a Plugin or, when there is
 * none, to an rnPlugin object reached by reflection. callback, error and startActivityForResult
 * each prefer plugin. With neither set, they do nothing. Reflection failures are logged rather
 * than thrown, so the caller gets no signal that delivery failed. Subclasses supply
 * callbackActivityResult.
 */
package com.ai.ipu.mobile.frame.plugin;

import android.app.Activity;
import android.content.Intent;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;

public abstract class ComFunc {
    protected Activity context;

    public Plugin plugin;

    /**
     * Used only when plugin is null. Its members are reached by name through ReflectUtil.
     */
    protected Object rnPlugin;

    private static final String logTag = ComFunc.class.getName();

    public ComFunc(Activity context, Plugin plugin, Object rnPlugin) {
        this.context = context;
        this.plugin = plugin;
        this.rnPlugin = rnPlugin;
    }

    public void callback(String msg) {
        if (plugin != null) {
            plugin.callback(msg);
        } else if (rnPlugin != null) {
            try {
                Object successCallback = ReflectUtil.getProperty(rnPlugin, "successCallback");
                // The argument array holds one element, the String[] {msg}, which matches the
                // single Object[] parameter type, so invoke receives the message as its only
                // variadic argument.
                ReflectUtil.invokeMethod(successCallback, "invoke", new Object[]{new String[]{msg}},
                        new Class[]{Object[].class});
            } catch (Exception e) {
                IpuMobileLog.e(logTag, e.getMessage());
            }
        }
    }

    public abstract void callbackActivityResult(int requestCode, int resultCode, Intent intent);

    public void error(String msg) {
        if (plugin != null) {
            plugin.error(msg);
        } else if (rnPlugin != null) {
            try {
                // Mirrors callback but reads the "errorCallback" property instead of
                // "successCallback".
                Object errorCallback = ReflectUtil.getProperty(rnPlugin, "errorCallback");
                ReflectUtil.invokeMethod(errorCallback, "invoke", new Object[]{new String[]{msg}},
                        new Class[]{Object[].class});
            } catch (Exception e) {
                IpuMobileLog.e(logTag, e.getMessage());
            }
        }
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (plugin != null) {
            plugin.startActivityForResult(intent, requestCode);
        } else if (rnPlugin != null) {
            try {
                // The int requestCode is boxed to Integer, and the lookup declares Integer.class
                // as the second parameter type.
                ReflectUtil.invokeMethod(rnPlugin, "startActivityForResult", new Object[]{intent, requestCode},
                        new Class[]{Intent.class, Integer.class});
            } catch (Exception e) {
                IpuMobileLog.e(logTag, e.getMessage());
            }
        }
    }

}
