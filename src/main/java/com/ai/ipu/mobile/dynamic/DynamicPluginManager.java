/*
 * Keeps a process-wide registry of dynamic plugin descriptors fetched from the plugin manager
 * server, and runs a named plugin's method through the host PluginManager. initPluginsConfig posts
 * a fixed action to the configured URL plus "/wlwdata" and, only when the result code is "0", adds
 * one DynamicPlugin per returned row to the static map keyed by PLUGIN_NAME; isInitPluginsConfig
 * is true once that map has any entry. executeIpuPlugin asks DynamicPluginLoadManager to load the
 * plugin asynchronously, then in the completion callback loads the configured class through the
 * plugin's own class loader, gets the instance from PluginManager and invokes the configured
 * method with the JSON parameters, setting the context's "dlPluginPackage" property just for that
 * call.
 */
package com.ai.ipu.mobile.dynamic;

import android.content.Context;

import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.dynamic.DynamicPluginLoadManager.LoadPluginListener;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.plugin.PluginManager;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * @description: 插件管理器
 */
public class DynamicPluginManager {
    /**
     * Static and shared by every caller; getAllDynamicPlugins hands out this live map, not a copy.
     */
    private static Map<String, DynamicPlugin> plugins = new HashMap<String, DynamicPlugin>();
    public static final String PLUGIN_DOWNLOAD_ACTION = "PluginManagerBean.download";

    /**
     * Builds a one-parameter form body, URL-encodes it with the configured encoding, POSTs it and
     * parses the response text as a DataMap; when no manager URL is configured the request goes to
     * "/wlwdata" alone.
     */
    private static IData fetchPluginList() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "PluginManagerBean.getAndroidPlugin");

        String encode = MobileConfig.getInstance().getEncode();
        String postData = HttpTool.toQueryString(params);
        String encodePostData = HttpTool.urlEncode(postData, encode);

        String url = DynamicPluginManager.getPluginManagerUrl() + "/wlwdata";
        String result = HttpTool.httpRequest(url, encodePostData, "POST");
        return new DataMap(result);
    }

    /**
     * Returns as soon as loading is started; the loaded DynamicPlugin arrives later through
     * listener.onComplete.
     */
    public static void executeDynamicPlugin(Context context, String pluginName,
            LoadPluginListener listener) throws Exception {
        DynamicPluginLoadManager.loadPluginWithAsync(context, pluginName, listener);
    }

    public static void executeIpuPlugin(final PluginManager pluginManager, String pluginName,
            final String callback, final JSONArray params,
            final LoadPluginListener listener) throws Exception {

        executeDynamicPlugin(pluginManager.getContext(), pluginName, new LoadPluginListener() {
            private void invokeDynamicPluginMethod(DynamicPlugin dlPlugin,
                                                   LoadPluginListener listener) throws Exception {
                Class<?> pluginClazz = null;
                // The class name comes from the server row (PLUGIN_CLASS), so the plugin's class
                // loader must be able to resolve it.
                pluginClazz = dlPlugin.getClassLoader().loadClass(dlPlugin.getClazz());
                Object plugin = pluginManager.getPlugin(pluginClazz);

                try {
                    // The property is set before the call so code running inside the plugin method
                    // can see the dynamic package, and the finally block clears it even when the
                    // call throws.
                    ReflectUtil.setProperty(pluginManager.getContext(), "dlPluginPackage",
                            dlPlugin.getDlPluginPackage());

                    // 套壳的插件执行结束后客户端回调
                    if (callback != null) {
                        ReflectUtil.invokeMethod(plugin, "setCallback", new Object[] { callback },
                                new Class[] { String.class });
                    }

                    // Looked up by the PLUGIN_METHOD name and always invoked with the single
                    // JSONArray argument.
                    Method method = pluginManager.getMethod(pluginClazz, dlPlugin.getMethod());
                    method.invoke(plugin, params);
                }
                catch (Exception e) {
                    throw e;
                }
                finally {
                    ReflectUtil.setProperty(pluginManager.getContext(), "dlPluginPackage", null);
                }
            }
            // end invokeDynamicPluginMethod

            @Override
            public void onComplete(DynamicPlugin dlPlugin) throws Exception {
                invokeDynamicPluginMethod(dlPlugin, listener);
            }
        });
    }

    public interface IpuPluginListener {
        void onReceive(Object resultData);
    }

    public static Map<String, DynamicPlugin> getAllDynamicPlugins() {
        return plugins;
    }

    public static DynamicPlugin getDynamicPlugin(String name) {
        return plugins.get(name);
    }

    public static String getPluginManagerUrl() {
        String url = MobileConfig.getInstance().getPluginManagerUrl();
        return url == null ? "" : url;
    }

    @SuppressWarnings("unchecked")
    public static void initPluginsConfig() throws Exception {
        IData results = fetchPluginList();
        String resultCode = results.getString("X_RESULTCODE");

        // A missing or non-"0" result code leaves the map untouched.
        if (!"0".equals(resultCode)) {
            return;
        }

        IDataset dataset = results.getDataset("pluginList");
        if (dataset != null && dataset.size() > 0) {
            for (int i = 0; i < dataset.size(); i++) {
                IData deviceInfo = (DataMap) dataset.get(i);
                String pluginName = deviceInfo.getString("PLUGIN_NAME");
                String pluginDesc = deviceInfo.getString("PLUGIN_DESC");
                String pluginPath = deviceInfo.getString("RESOURCE_PATH");
                String pluginClass = deviceInfo.getString("PLUGIN_CLASS");
                String pluginMethod = deviceInfo.getString("PLUGIN_METHOD");
                String pluginVersion = deviceInfo.getString("RESOURCE_VERSION");

                DynamicPlugin plugin = new DynamicPlugin(pluginName, pluginDesc, pluginPath,
                        pluginClass, pluginMethod, pluginVersion);

                // A later row with the same PLUGIN_NAME replaces the earlier one.
                plugins.put(pluginName, plugin);
            }
        }
    }

    /**
     * True whenever a manager URL is configured, whether or not the plugin list has been fetched.
     */
    public static boolean isDynamicPlugin() {
        return MobileConfig.getInstance().getPluginManagerUrl() != null;
    }

    public static boolean isInitPluginsConfig() {
        return !plugins.isEmpty();
    }

}
