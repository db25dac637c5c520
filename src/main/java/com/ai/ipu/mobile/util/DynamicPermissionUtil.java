/*
 * Asks at runtime for the app's manifest permissions that MobilePermissionConfig lists as
 * dangerous and that are currently denied. It reads the requested permissions from PackageManager,
 * filters them, and calls requestPermissions with PERMISSION_REQUEST, so the result comes back to
 * the activity with that request code.
 */
package com.ai.ipu.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ai.ipu.mobile.frame.config.MobilePermissionConfig;

import java.util.ArrayList;
import java.util.Map;

public class DynamicPermissionUtil {
    /**
     * Request code the activity receives with the permission result.
     */
    public final static int PERMISSION_REQUEST = 1001;

    private static String[] getRequestedPermissions(Context context) {
        PackageInfo packageInfo;
        try {
            PackageManager manager = context.getPackageManager();
            // The inner call reads this app's package name; the outer call loads the same package
            // with GET_PERMISSIONS so requestedPermissions is filled.
            packageInfo = manager.getPackageInfo(manager.getPackageInfo(context.getPackageName(), 0).packageName, PackageManager.GET_PERMISSIONS);
            return packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            IpuMobileLog.e(DynamicPermissionUtil.class.getSimpleName(), "Could'nt retrieve permissions for package");
        }
        // null is returned when the package lookup fails, and filterNotGranted passes that null
        // through.
        return null;
    }

    public static boolean requestPermission(Activity activity) {
        String[] permissions = filterNotGranted(activity, getRequestedPermissions(activity));
        // A request is made only on API 23 or higher with at least one permission left; true means
        // the system dialog was requested.
        if (Build.VERSION.SDK_INT >= 23 && permissions != null && permissions.length > 0) {
            activity.requestPermissions(permissions, PERMISSION_REQUEST);
            return true;
        } else {
            return false;
        }
    }

    private static String[] filterNotGranted(Activity activity, String[] permissions) {
        if (permissions == null) {
            return null;
        }

        ArrayList<String> result = new ArrayList<String>();

        for (String permission : permissions) {
            // containsValue matches permission names stored as the map's values, not its keys.
            Map<String, String> dangerousPermission = MobilePermissionConfig.getDangerousPermission();
            // 危险权限且未授权
            if ((Build.VERSION.SDK_INT >= 23) && (dangerousPermission.containsValue(permission))) {
                if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    result.add(permission);
                }
            }
        }

        // An empty array here makes requestPermission return false.
        return result.toArray(new String[result.size()]);
    }

}
