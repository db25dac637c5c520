/*
 * Caches each plugin's locally installed version string in memory on top of shared preferences
 * under "DYNAMIC_PLUGIN_VERSION". A read consults preferences only the first time a name is
 * missing from the cache, and every write goes to both the cache and preferences.
 */
package com.ai.ipu.mobile.dynamic;

import com.ai.ipu.mobile.data.SharedPrefUtil;

import java.util.HashMap;
import java.util.Map;

public class DynamicPluginVersionManager {
    private static Map<String, String> versionCache = new HashMap<String, String>();

    public static String getLocalVersion(String pluginName) {
        // A name absent from preferences is cached with the default value, so later reads skip
        // preferences.
        if (versionCache.get(pluginName) == null) {
            versionCache.put(pluginName, SharedPrefUtil.get("DYNAMIC_PLUGIN_VERSION", pluginName, ""));
        }
        return versionCache.get(pluginName).toString();
    }

    public static void setLocalVersion(String pluginName, String pluginVersion) {
        versionCache.put(pluginName, pluginVersion);
        SharedPrefUtil.put("DYNAMIC_PLUGIN_VERSION", pluginName, pluginVersion);
    }

    public static void setLocalVersions(Map<String, ?> versions) {
        // Replaces the whole cache with the given map, so names not in it are reloaded from
        // preferences on their next read.
        versionCache = (Map<String, String>) versions;
        SharedPrefUtil.put("DYNAMIC_PLUGIN_VERSION", versions);
    }

}
