package c.a.b.a;

import android.content.Context;

import app.sdk.permission.core.PermissionRequest;

/**
 * The permission request (app.sdk.permission.core.PermissionRequest) under the names
 * app.permission.PermissionHelper uses: j_2.a(context).a(permissions).a(callback), and
 * j_2.a(context, permissions) to check.
 */
public final class j_2 {
	private final PermissionRequest request;

	private j_2(Context context) {
		request = PermissionRequest.with(context);
	}

	public static j_2 a(Context context) {
		return new j_2(context);
	}

	public static boolean a(Context context, String... permissions) {
		return PermissionRequest.isGranted(context, permissions);
	}

	public j_2 a(String... permissions) {
		request.permissions(permissions);
		return this;
	}

	public void a(c_2 callback) {
		request.request(callback);
	}
}
