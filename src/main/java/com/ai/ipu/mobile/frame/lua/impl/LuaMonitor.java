/*
 * Sends Lua messages to the Android log under the class's simple name. It keeps only the most
 * recent error and the most recent trace, and each new call overwrites the previous one.
 */
package com.ai.ipu.mobile.frame.lua.impl;

import android.util.Log;

import com.ai.ipu.mobile.frame.lua.ILuaMonitor;

public class LuaMonitor implements ILuaMonitor {
    private String lastError;
    private String lastTrace;
    public final String TAG = LuaMonitor.class.getSimpleName();

    public LuaMonitor() {
    }

    public void debug(String msg) throws Exception {
        Log.d(TAG, msg);
    }

    @Override
    public void error(String msg) throws Exception {
        Log.e(TAG, msg);
        this.lastError = msg;
    }

    public String getError() {
        // Null until error has been called at least once.
        return this.lastError;
    }

    public String getTrace() {
        return this.lastTrace;
    }

    public void trace(String msg) throws Exception {
        // Trace messages are logged at error level, the same level as errors.
        Log.e(TAG, msg);
        this.lastTrace = msg;
    }
}
