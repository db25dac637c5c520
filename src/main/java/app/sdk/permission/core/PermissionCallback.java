package app.sdk.permission.core;

import java.util.List;

/**
 * Hears how a permission request ended: the permissions granted, and those denied.
 */
public interface PermissionCallback {
	/**
	 * @param isAllGranted whether every permission asked for is granted
	 */
	void onGranted(List<String> permissions, boolean isAllGranted);

	/**
	 * @param noPrompt whether the system will no longer ask the user for one of them
	 */
	void onDenied(List<String> deniedPermissions, boolean noPrompt);
}
