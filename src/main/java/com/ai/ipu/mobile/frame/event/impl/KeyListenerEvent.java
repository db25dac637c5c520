/*
 * Forwards back, home and menu key presses to the current WebView as calls into page JavaScript,
 * and keeps customisation flags for back and menu only. Flags are keyed by whatever
 * ipuMobile.getCurrentWebView returns at call time, so each WebView instance keeps its own
 * setting, and a set followed by a get reads the same entry only if the current WebView has not
 * changed in between.
 */
package com.ai.ipu.mobile.frame.event.impl;

import android.webkit.WebView;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.event.IKeyListenerEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * webverview回退
 * 
 */
public class KeyListenerEvent implements IKeyListenerEvent {
    private IIpuMobile ipuMobile;
    /**
     * Keyed by WebView instance; a WebView with no entry counts as not customised.
     */
    private Map<WebView, Boolean> backOverloadFlags;
    private Map<WebView, Boolean> menuOverloadFlags;

    public KeyListenerEvent(IIpuMobile ipuMobile) {
        this.ipuMobile = ipuMobile;
        backOverloadFlags = new HashMap<WebView, Boolean>();
        menuOverloadFlags = new HashMap<WebView, Boolean>();
    }

    /**
     * 返回按钮
     */
    public void back() {
        ipuMobile.getCurrentWebView().executeJs("WadeMobile.event.back()");
    }

    /**
     * 获取指定按钮的重载状态
     * 
     * @param a
     * @return true 重载状态，false 未重载状态
     */
    public boolean getOverloadFlag(IKeyListenerEvent.Action a) {
        if (a == IKeyListenerEvent.Action.back) {
            // A null entry means no flag was ever set for this WebView, so false is returned.
            if (backOverloadFlags.get(ipuMobile.getCurrentWebView()) != null)
                return backOverloadFlags.get(ipuMobile.getCurrentWebView());
            return false;
        } else if (a == IKeyListenerEvent.Action.menu) {
            if (menuOverloadFlags.get(ipuMobile.getCurrentWebView()) != null)
                return menuOverloadFlags.get(ipuMobile.getCurrentWebView());
            return false;
        }
        // home has no stored flag, so asking about it always gives false.
        return false;
    }

    /**
     * home按钮
     */
    public void home() {
        ipuMobile.getCurrentWebView().executeJs("WadeMobile.event.home()");
    }

    /**
     * menu按钮
     */
    public void menu() {
        ipuMobile.getCurrentWebView().executeJs("WadeMobile.event.menu()");
    }

    /**
     * 设置指定按钮的重载状态
     * 
     * @param a
     * @param flag
     *            true 为重载状态，false为未重载状态
     */
    public void setOverloadFlag(IKeyListenerEvent.Action a, boolean flag) {
        Map<WebView, Boolean> map;
        if (a == IKeyListenerEvent.Action.back)
            map = backOverloadFlags;
        else if (a == IKeyListenerEvent.Action.menu)
            map = menuOverloadFlags;
        else {
            // Setting a flag for home is ignored.
            return;
        }
        map.put(ipuMobile.getCurrentWebView(), flag);
    }
}
