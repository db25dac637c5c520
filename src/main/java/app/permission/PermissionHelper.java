/*
 * Chooses the runtime permissions to request by Android version and wraps an SDK request and check
 * behind Activity and API-level guards. PERMISSIONS is set once in a static block: API 31 and up
 * adds Bluetooth scan and connect plus coarse and fine location to the camera, API 30 asks for the
 * camera and both location permissions, and API 29 or lower asks for the camera and fine location.
 * Both methods take any permission list, and PERMISSIONS is one ready-made list.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import app.toast.Logger2;

import app.sdk.permission.core.PermissionCallback;
import app.sdk.permission.core.PermissionRequest;

public class PermissionHelper {

    public static String[] PERMISSIONS;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 (API 31)及以上需要的权限有
            PERMISSIONS = new String[]{ Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
        } else if(Build.VERSION.SDK_INT == 30) {
            // Android 11 (API 30)需要的权限有
            PERMISSIONS = new String[]{ Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
        } else {
            // Android 10 (API 29)及以下需要的权限有
            PERMISSIONS = new String[]{ Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION };
        }
    }

    public static void requestPermission(Context context, PermissionCallback callback, String... permissions) {
        // Below API 23 (no runtime permissions) nothing is requested.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // Only an Activity context is passed to the SDK request; any other context is logged and
        // the call returns without the callback ever being invoked.
        if(context == null || !(context instanceof Activity)) {
            Logger2.log("权限检测需要使用Activity的Context");
            return;
        }

        PermissionRequest permission = PermissionRequest.with(context);
        permission.permissions(permissions);
        permission.request(callback);

    }

    public static boolean hasPermission(Context context, String... permissions) {
        // Below API 23 every check reports the permissions as granted.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // A non-Activity context returns false even when the permissions are in fact granted.
        if(context == null || !(context instanceof Activity)) {
            Logger2.log("权限检测需要使用Activity的Context");
            return false;
        }

        return PermissionRequest.isGranted(context, permissions);
    }

}
