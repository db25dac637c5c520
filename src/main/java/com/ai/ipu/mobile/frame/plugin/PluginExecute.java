/*
 * Dispatches a named action to a plugin. The action is upper-cased and looked up in
 * MobileActionConfig. If it maps to a class, the plugin instance from PluginManager gets the
 * callback through a reflective setCallback, and then the configured method runs with the data.
 * Otherwise the action is treated as a dynamic plugin. If the dynamic plugin config is not loaded
 * yet, an AsyncTask loads it behind a progress dialog and runs the action in onPostExecute, so
 * execute returns before the action runs.
 */
package com.ai.ipu.mobile.frame.plugin;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.dynamic.DynamicPluginManager;
import com.ai.ipu.mobile.frame.config.MobileActionConfig;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ai.ipu.mobile.util.Messages;

import java.lang.reflect.Method;

import org.json.JSONArray;

public class PluginExecute {
    /**
     * Log entries are tagged with PluginManager's simple name.
     */
    private final String tag = PluginManager.class.getSimpleName();
    private PluginManager pluginManager;

    public PluginExecute(PluginManager pluginManage) {
        this.pluginManager = pluginManage;
    }

    private void executeDynamicPlugin(final String action, final String callback, final JSONArray data)
            throws Exception {
        if (DynamicPluginManager.getDynamicPlugin(action) == null) {
            IpuMobileUtility.error(action + Messages.ACTION_NOT_SPECIFY);
        } else {
            DynamicPluginManager.executeIpuPlugin(pluginManager, action, callback, data, null);
        }
    }

    public void execute(final String action, final String callback, final JSONArray data) throws Exception {
        try {
            // All config lookups use the upper-cased action, so "getUser" and "GETUSER" resolve to
            // the same entry.
            String actionClass = MobileActionConfig.getActionClass(action.toUpperCase());

            if (actionClass == null) {
                // 未在配置文件中则可能是动态插件
                if (!DynamicPluginManager.isInitPluginsConfig()) {
                    // 只有当插件配置没有加载进来时才去加载插件配置
                    new AsyncTask<String, Integer, String>() {
                        private ProgressDialog progressDialog;

                        @Override
                        protected String doInBackground(String... strings) {
                            try {
                                // On failure the result is null and the action is not run.
                                DynamicPluginManager.initPluginsConfig();
                                return "Successful";
                            } catch (Exception e) {
                                HintUtil.tip(pluginManager.getContext(), "插件配置加载异常:" + e.getMessage());
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            // The dialog is dismissed before the result is checked, so it also
                            // closes when loading failed.
                            progressDialog.dismiss();
                            if (result != null) {
                                try {
                                    executeDynamicPlugin(action, callback, data);
                                } catch (Exception e) {
                                    // This runs after execute has already returned, so failures go
                                    // to the JS callback through pluginManager.error instead of
                                    // propagating to the caller.
                                    pluginManager.error(callback, "插件执行异常：" + e.getMessage());
                                }
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            progressDialog = new ProgressDialog(pluginManager.getContext());
                            progressDialog.setMessage("加载中，请稍后...");
                            progressDialog.show();
                        }
                    }.execute();
                } else {
                    // With the config already loaded, the dynamic plugin runs synchronously on the
                    // calling thread.
                    executeDynamicPlugin(action, callback, data);
                }
            } else {
                // The single-instance flag is passed to getPlugin together with the class.
                boolean singleInstance = MobileActionConfig.isActionSingleInstance(action.toUpperCase());

                Class<?> obj = Class.forName(actionClass);

                Object plugin = pluginManager.getPlugin(obj, singleInstance);
                // The callback is set on the plugin before the action method is looked up and
                // invoked.
                ReflectUtil.invokeMethod(plugin, "setCallback", new Object[]{callback}, new Class[]{String.class});

                String actionMethod = MobileActionConfig.getActionMethod(action.toUpperCase());

                Method m = pluginManager.getMethod(obj, actionMethod);
                if (m == null) {
                    IpuMobileUtility.error(actionMethod + Messages.ACTION_NOT_SPECIFY);
                }

                // Locking on the plugin instance means that concurrent executes reaching the same
                // instance run their action methods one at a time.
                synchronized (plugin) {
                    m.invoke(plugin, data);
                }
            }
        } catch (Exception e) {
            // Only exceptions thrown before the AsyncTask starts, or on the synchronous paths,
            // reach this handler; they are printed, logged and rethrown.
            e.printStackTrace();
            IpuMobileLog.e(tag, e.getMessage(), e);
            throw e;
        }
    }
}
