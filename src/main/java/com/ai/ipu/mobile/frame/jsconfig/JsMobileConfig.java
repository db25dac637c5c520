/*
 * Keeps four JS request settings (host, path, resource path and servlet) as static strings, loaded
 * once from the "APP_RECORD" shared preferences when the class initializes. Each setter writes the
 * new value to both its field and the preferences. Each setter also reports whether that value
 * differs from the matching MobileConfig value. clearJsConfig deletes the four stored entries and
 * resets the fields, and getResUrl joins host and path.
 */
package com.ai.ipu.mobile.frame.jsconfig;

import android.text.TextUtils;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.config.MobileConfig;

public class JsMobileConfig {

    private static String jsReqHost = SharedPrefUtil.get("APP_RECORD", "js_req_host", "");

    private static String jsReqPath = SharedPrefUtil.get("APP_RECORD", "js_req_path", "");

    private static String jsResPath = SharedPrefUtil.get("APP_RECORD", "js_res_path", "");

    /**
     * The servlet value is kept under the key "js_res_servlet"; loading, setJsReqServlet and
     * clearJsConfig all use this same key.
     */
    private static String jsReqServlet = SharedPrefUtil.get("APP_RECORD", "js_res_servlet", "");

    /**
     * Returns false when all four cached values are empty. Removes the stored entries and empties
     * the cached fields.
     */
    public static boolean clearJsConfig() {
        // Only the cached fields are checked, so nothing is removed from preferences when every
        // field is already empty.
        if (TextUtils.isEmpty(jsReqHost) && TextUtils.isEmpty(jsReqPath)
                && TextUtils.isEmpty(jsResPath) && TextUtils.isEmpty(jsReqServlet)) {
            return false;
        }
        SharedPrefUtil.remove("APP_RECORD", "js_req_host");
        SharedPrefUtil.remove("APP_RECORD", "js_req_path");
        SharedPrefUtil.remove("APP_RECORD", "js_res_path");
        SharedPrefUtil.remove("APP_RECORD", "js_res_servlet");
        jsReqHost = "";
        jsReqPath = "";
        jsResPath = "";
        jsReqServlet = "";
        return true;
    }

    public static String getJsReqHost() {
        return jsReqHost;
    }

    public static String getJsReqPath() {
        return jsReqPath;
    }

    public static String getJsReqServlet() {
        return jsReqServlet;
    }

    public static String getJsResPath() {
        return jsResPath;
    }

    public static String getResUrl() {
        // Plain concatenation with no separator added: host "h:8080" and path "/app" give
        // "h:8080/app", and two empty fields give "".
        return jsReqHost + jsReqPath;
    }

    public static boolean setJsReqHost(String jsReqHost) {
        // The comparison runs against MobileConfig's request host, not against the previous JS
        // value. It happens before the assignment, so setting the same non-default host twice
        // returns true both times.
        boolean notEquals = !MobileConfig.getInstance().getRequestHost().equals(jsReqHost);
        JsMobileConfig.jsReqHost = jsReqHost;
        SharedPrefUtil.put("APP_RECORD", "js_req_host", jsReqHost);
        return notEquals;
    }

    public static boolean setJsReqPath(String jsReqPath) {
        boolean notEquals = !MobileConfig.getInstance().getRequestPath().equals(jsReqPath);
        JsMobileConfig.jsReqPath = jsReqPath;
        SharedPrefUtil.put("APP_RECORD", "js_req_path", jsReqPath);
        return notEquals;
    }

    public static boolean setJsReqServlet(String jsReqServlet) {
        boolean notEquals = !MobileConfig.getInstance().getRequestServlet().equals(jsReqServlet);
        JsMobileConfig.jsReqServlet = jsReqServlet;
        SharedPrefUtil.put("APP_RECORD", "js_res_servlet", jsReqServlet);
        return notEquals;
    }

    public static boolean setJsResPath(String jsResPath) {
        // The resource path is compared with MobileConfig's app path rather than with a request
        // setting.
        boolean notEquals = !MobileConfig.getInstance().getAppPath().equals(jsResPath);
        JsMobileConfig.jsResPath = jsResPath;
        SharedPrefUtil.put("APP_RECORD", "js_res_path", jsResPath);
        return notEquals;
    }
}
