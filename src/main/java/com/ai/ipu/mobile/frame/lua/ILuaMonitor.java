/*
 * Contract for a Lua monitor that takes debug, error and trace messages and reports the latest
 * error and trace.
 */
package com.ai.ipu.mobile.frame.lua;

public interface ILuaMonitor {
    void debug(String msg) throws Exception;

    void error(String msg) throws Exception;

    String getError();

    String getTrace();

    void trace(String msg) throws Exception;
}
