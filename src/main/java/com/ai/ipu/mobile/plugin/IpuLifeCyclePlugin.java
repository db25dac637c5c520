/*
 * Lets page script follow the app moving between foreground and background. Adding a listener
 * registers it with LifeCycleManger under this context. The listener runs script that triggers
 * 'onBackGround' on pause and 'onForeGround' on resume. Removing unregisters by the same context,
 * and both actions report "0" through callback.
 */
package com.ai.ipu.mobile.plugin;

import android.app.Activity;

import com.ai.ipu.mobile.common.lifecycle.LifeCycleManger;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

public class IpuLifeCyclePlugin extends Plugin {

    public IpuLifeCyclePlugin(IIpuMobile ipuMobile) {
        super(ipuMobile);
    }

    public void addForeBackGroundListner(JSONArray value){
        LifeCycleManger.createListener(context, new LifeCycleManger.Listener() {
            @Override
            public void onPauseEvent(Activity startActivity) {
                // The "window.IpuMobile &&" guard skips the trigger when the page has not defined
                // IpuMobile.
                IpuLifeCyclePlugin.this.executeJs("window.IpuMobile && IpuMobile.triggerEvent('onBackGround');");
            }

            @Override
            public void onResumeEvent(Activity stopActivity) {
                IpuLifeCyclePlugin.this.executeJs("window.IpuMobile && IpuMobile.triggerEvent('onForeGround');");
            }
        });
        callback("0");
    }

    public void deleteForeBackGroundListner(JSONArray value){
        LifeCycleManger.removeListner(context);
        callback("0");
    }
}
