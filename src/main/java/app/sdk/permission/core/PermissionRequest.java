package app.sdk.permission.core;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions: PermissionRequest.with(context).permissions(...).request(callback).
 * Permissions already held are reported at once; the others are asked for through a fragment added
 * to the activity, which hears the user's answer.
 */
public final class PermissionRequest {
	private static final int REQUEST_CODE = 0x5052;

	private final Context context;
	private final List<String> permissions = new ArrayList<>();

	private PermissionRequest(Context context) {
		this.context = context;
	}

	public static PermissionRequest with(Context context) {
		return new PermissionRequest(context);
	}

	public PermissionRequest permissions(String... permissions) {
		this.permissions.addAll(Arrays.asList(permissions));
		return this;
	}

	/** Whether the context holds every one of the permissions. */
	public static boolean isGranted(Context context, String... permissions) {
		return context != null && missing(context, Arrays.asList(permissions)).isEmpty();
	}

	/**
	 * The callback may be null: the user is still asked.
	 */
	public void request(PermissionCallback callback) {
		List<String> missing = missing(context, permissions);
		if (missing.isEmpty()) {
			if (callback != null) callback.onGranted(new ArrayList<>(permissions), true);
			return;
		}
		if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Only an activity can ask the user.
			if (callback != null) callback.onDenied(missing, false);
			return;
		}
		RequestFragment fragment = new RequestFragment();
		fragment.permissions = permissions.toArray(new String[0]);
		fragment.callback = callback;
		FragmentManager manager = ((Activity) context).getFragmentManager();
		manager.beginTransaction().add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
	}

	private static List<String> missing(Context context, List<String> permissions) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (context == null || context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing;
	}

	/** Has no view; asks once when added and removes itself when the answer comes. */
	public static final class RequestFragment extends Fragment {
		String[] permissions;
		PermissionCallback callback;

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
			if (permissions != null) requestPermissions(permissions, REQUEST_CODE);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
			if (requestCode != REQUEST_CODE) return;
			List<String> granted = new ArrayList<>();
			List<String> denied = new ArrayList<>();
			boolean noPrompt = false;
			for (int i = 0; i < asked.length; i++) {
				if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
					granted.add(asked[i]);
				} else {
					denied.add(asked[i]);
					noPrompt |= !shouldShowRequestPermissionRationale(asked[i]);
				}
			}
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (callback == null) return;
			if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
			if (!denied.isEmpty()) callback.onDenied(denied, noPrompt);
		}
	}
}
