/*
 * Gives script control over the app: closing it with or without a confirmation, writing an info
 * log line, and putting key/value extras on the activity's result. Each JSON overload unpacks its
 * array elements into the matching typed method.
 */
package com.ai.ipu.mobile.plugin;

import android.app.Activity;
import android.content.Intent;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.Messages;

import org.json.JSONArray;
import org.json.JSONException;

public class MobileApp extends Plugin {

    // 应用Intent返回信息
    private Intent resultIntent;

    public MobileApp(IIpuMobile ipuMobile) {
        super(ipuMobile);
    }

    /**
     * 关闭程序
     *
     * @param alert 是否提示用户
     */
    public void close(Boolean alert) {
        // Closing does nothing unless the plugin's context itself implements IIpuMobile.
        if (context instanceof IIpuMobile) {
            if(alert)
                ipumobile.getIpuMobileClient().shutdownByConfirm(Messages.CONFIRM_CLOSE);
            else
                ipumobile.getIpuMobileClient().exitApp();
        }
    }

    public void close(JSONArray value)throws Exception {
        // Asks for confirmation only when the array has exactly one element that isNull does not
        // reject and that equals "true". Example: ["yes"] or [] exits without asking.
        close(value.length() == 1 && !isNull(value.getString(0)) ? "true".equals(value.getString(0)) : false);
    }

    /**
     * 记录日志
     * @throws JSONException
     */
    public void logCat(JSONArray param)throws JSONException{
        String message = param.getString(0);
        String tag = param.getString(1);
        if (tag == null) {
            tag = "LogCat";
        }
        IpuMobileLog.i(tag, message);
    }

    /**
     * 向返回Intent中添加信息
     */
    public void setResult(String name, String value) {
        // The Intent is created once and kept. Later calls add to it, so a repeated name
        // overwrites its earlier value. Each call sets RESULT_OK again, carrying every extra added
        // so far.
        if (this.resultIntent == null) {
            this.resultIntent = new Intent();
        }
        this.resultIntent.putExtra(name, value);
        context.setResult(Activity.RESULT_OK, this.resultIntent);
    }

    public void setResult(JSONArray value)throws Exception {
        setResult(value.getString(0), value.getString(1));
    }

}
