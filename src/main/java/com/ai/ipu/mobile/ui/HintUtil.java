package com.ai.ipu.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ai.ipu.mobile.util.Messages;

/**
 * 描述:
 * 提示框与提示条；可在任意线程调用，界面操作都转到主线程
 */
public class HintUtil {

	private static void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	public static void alert(final Context context, final String msg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				new AlertDialog.Builder(context).setTitle(Messages.DIALOG_TITLE_HINT).setMessage(msg)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	public static void tip(Context context, String msg) {
		tip(context, msg, Toast.LENGTH_SHORT);
	}

	public static void tip(Context context, int resId) {
		tip(context, context.getString(resId));
	}

	public static void tip(final Context context, final String msg, final int duration) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}
}
