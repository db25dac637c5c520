package com.ai.ipu.mobile.ui.comp.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * 描述:
 * 阻塞式确认框：show()在用户选择之后才返回，结果由getResult()取得；
 * 在主线程中以嵌套的消息循环等待，使界面仍能响应
 */
public class ConfirmBlockDialog {
	public enum Result {
		OK, CANCEL
	}

	private static class Answered extends RuntimeException {
	}

	private AlertDialog.Builder builder;
	private Result result = Result.CANCEL;

	/**
	 * @param cancelText 为空时没有取消按钮
	 */
	public ConfirmBlockDialog(Context context, String title, String msg, String okText, String cancelText) {
		builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answer(Result.OK);
					}
				});
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					answer(Result.CANCEL);
				}
			});
		}
	}

	private void answer(Result answer) {
		result = answer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				throw new Answered();
			}
		});
	}

	public void show() {
		builder.show();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			try {
				Looper.loop();
			} catch (Answered e) {
				// 用户已选择
			}
		}
	}

	public Result getResult() {
		return result;
	}
}
