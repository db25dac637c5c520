/*
 * Contract for the application object: it hands out the current IIpuMobile, a shared key-value
 * cache and the plugin manager, and lets the current IIpuMobile be replaced.
 */
package com.ai.ipu.mobile.frame;

import com.ai.ipu.mobile.frame.plugin.PluginManager;

import java.util.Map;

public interface IIpuBasicApplication {

    /**
     * 获取当前IpuMobile
     *
     * @return
     */
    IIpuMobile getCurrentIpuMobile();

    /**
     * 获取全局缓存
     *
     * @return
     */
    Map<String, Object> getGlobalCacheMap();

    /**
     * 获得应用插件管理器
     *
     * @return
     * @throws Exception
     */
    PluginManager getPluginManager() throws Exception;

    /**
     * 设置当前IpuMobile
     *
     * @param currentIpuMobile
     */
    void setCurrentIpuMobile(IIpuMobile currentIpuMobile);
}
