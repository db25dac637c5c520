package app.sdk.permission.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：PermissionRequest.with(context).permissions(...).request(callback)。
 * 已全部授予时直接回调；否则由一个不可见的Fragment向系统申请，结果回到callback。
 */
public final class PermissionRequest {

	private static final int REQUEST_CODE = 0x5052;

	private final Context context;
	private String[] permissions = new String[0];

	private PermissionRequest(Context context) {
		this.context = context;
	}

	public static PermissionRequest with(Context context) {
		return new PermissionRequest(context);
	}

	public PermissionRequest permissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	public void request(PermissionCallback callback) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			callback.onGranted(Arrays.asList(permissions), true);
			return;
		}
		RequestFragment fragment = new RequestFragment();
		fragment.permissions = permissions;
		fragment.callback = callback;
		((Activity) context).getFragmentManager().beginTransaction().add(fragment, RequestFragment.class.getName())
				.commitAllowingStateLoss();
	}

	/**
	 * 申请权限并接收系统结果的Fragment，收到结果后移除自己
	 */
	public static class RequestFragment extends Fragment {
		String[] permissions;
		PermissionCallback callback;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (callback == null) {
				// 重建后的实例没有回调，不再申请
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(permissions, REQUEST_CODE);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			if (requestCode != REQUEST_CODE || callback == null) {
				return;
			}
			List<String> granted = new ArrayList<>();
			List<String> denied = new ArrayList<>();
			boolean noPrompt = false;
			for (int i = 0; i < permissions.length; i++) {
				if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					granted.add(permissions[i]);
				} else {
					denied.add(permissions[i]);
					noPrompt |= !shouldShowRequestPermissionRationale(permissions[i]);
				}
			}
			PermissionCallback result = callback;
			callback = null;
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (!granted.isEmpty()) {
				result.onGranted(granted, denied.isEmpty());
			}
			if (!denied.isEmpty() || permissions.length == 0) {
				result.onDenied(denied, noPrompt);
			}
		}
	}
}
