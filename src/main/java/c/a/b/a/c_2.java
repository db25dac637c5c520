package c.a.b.a;

import app.sdk.permission.core.PermissionCallback;

/**
 * The permission request's callback under the name app.permission.PermissionHelper uses.
 */
public interface c_2 extends PermissionCallback {
}
