/*
 * Reports which names in a comma-separated list of package names are installed on the device, and
 * returns those names joined by commas. The JSON overload reads the list from the first array
 * element and passes the result to callback.
 */
package com.ai.ipu.mobile.plugin;

import android.content.pm.PackageManager;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

/**
 * 已安装应用信息
 */
public class InstalledApps extends Plugin {

	public InstalledApps(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    /**
     * 返回指定的包名中已安装的包名，以逗号分隔
     */
    public String detectApps(String param) {
        String[] arry = param.split(",");
        PackageManager packageManager = context.getPackageManager();
        StringBuilder builder = new StringBuilder();
        for (String pack : arry) {
            try {
                // Only the trimmed name is used for the lookup, but the untrimmed name is
                // appended, so spaces around a name stay in the output. A name the PackageManager
                // doesn't know is skipped.
                packageManager.getPackageInfo(pack.trim(), 0);
                builder.append(pack);
                builder.append(",");
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // Drops the trailing comma. If nothing matched, the builder is empty and "" is returned.
        // Example: "a, b" with only b installed gives " b".
        if (builder.length() > 1) {
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }

    public void detectApps(JSONArray value) throws Exception {
        callback(detectApps(value.getString(0)));
    }

}
