/*
 * Plugin contract: the host is handed in through setIpuMobile and a callback string through
 * setCallback. Results go out through callback. The plugin also receives activity lifecycle
 * events, activity results and permission results.
 */
package com.ai.ipu.mobile.frame.plugin;

import android.content.Intent;

import com.ai.ipu.mobile.frame.IIpuMobile;

public interface IPlugin {

    public abstract void callback(String msg) throws Exception;

    public abstract void onActivityResult(int requestCode, int resultCode, Intent intent);

    public abstract void onDestroy();

    public abstract void onPause();

    abstract public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);

    public abstract void onResume();

    public abstract void onStop();

    public abstract void setCallback(String msg);

    public abstract void setIpuMobile(IIpuMobile ipuMobile);
}
