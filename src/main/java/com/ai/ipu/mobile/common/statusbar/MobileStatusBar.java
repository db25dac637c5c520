package com.ai.ipu.mobile.common.statusbar;

import android.graphics.Color;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.ActivityUtil;

import org.json.JSONArray;

public class MobileStatusBar extends Plugin {
    public MobileStatusBar(IIpuMobile ipuMobile) {
        super(ipuMobile);
    }
    
    public void setStatusBarColor(JSONArray array) throws Exception {
        final int color = Color.parseColor(array.getString(0));
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityUtil.setStatusBarColor(MobileStatusBar.this.context, color);
            }
        });
    }
}
