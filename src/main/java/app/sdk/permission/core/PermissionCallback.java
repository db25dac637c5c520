package app.sdk.permission.core;

import java.util.List;

/**
 * 运行时权限申请结果
 */
public interface PermissionCallback {

	/**
	 * @param permissions  已授予的权限
	 * @param isAllGranted 申请的权限是否全部授予
	 */
	void onGranted(List<String> permissions, boolean isAllGranted);

	/**
	 * @param deniedPermissions 被拒绝的权限
	 * @param noPrompt          其中有权限被选为不再询问，系统不会再弹出申请
	 */
	void onDenied(List<String> deniedPermissions, boolean noPrompt);
}
