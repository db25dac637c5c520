package com.ai.ipu.mobile.frame.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.Messages;

import org.json.JSONArray;

/**
 * 描述:
 * 原生端对宿主的操作：提示、执行插件动作、退出应用
 */
public class IpuMobileClient {
	private static final String TAG = IpuMobileClient.class.getSimpleName();
	private IIpuMobile ipumobile;

	public IpuMobileClient(IIpuMobile ipumobile) {
		this.ipumobile = ipumobile;
	}

	/**
	 * 弹出提示框，确定后执行action动作
	 */
	public void alert(final String msg, final String action, final Object[] args) {
		final Activity activity = ipumobile.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle(Messages.DIALOG_TITLE_HINT).setMessage(msg)
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (action != null) {
									execute(action, args);
								}
							}
						}).show();
			}
		});
	}

	/**
	 * 以原生方式执行插件动作，参数按顺序组成JSONArray
	 */
	public void execute(String action, Object[] args) {
		JSONArray params = new JSONArray();
		if (args != null) {
			for (Object arg : args) {
				params.put(arg);
			}
		}
		try {
			ipumobile.getPluginManager().execute(action, null, params);
		} catch (Exception e) {
			IpuMobileLog.e(TAG, e.getMessage(), e);
		}
	}

	public void exitApp() {
		MobileOperation.exitApp();
	}

	/**
	 * 询问后退出应用
	 */
	public void shutdownByConfirm(String msg) {
		new ConfirmDialog(ipumobile.getActivity(), Messages.DIALOG_TITLE_HINT, msg) {
			@Override
			protected void okEvent() {
				exitApp();
			}
		}.show();
	}
}
