package com.ai.ipu.mobile.ui.comp.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ai.ipu.mobile.ui.comp.dialog.impl.ConfirmDialogEvent;

/**
 * 描述:
 * 确认框：确定执行okEvent，取消执行cancelEvent；设置了ConfirmDialogEvent时交给它处理
 */
public class ConfirmDialog {
	protected Context context;
	protected String title;
	protected String msg;
	protected String okText;
	protected String cancelText;
	private ConfirmDialogEvent confirmDialogEvent;

	public ConfirmDialog(Context context, String title, String msg) {
		this(context, title, msg, context.getString(android.R.string.ok), context.getString(android.R.string.cancel));
	}

	public ConfirmDialog(Context context, String title, String msg, String okText, String cancelText) {
		this.context = context;
		this.title = title;
		this.msg = msg;
		this.okText = okText;
		this.cancelText = cancelText;
	}

	public void setConfirmDialogEvent(ConfirmDialogEvent confirmDialogEvent) {
		this.confirmDialogEvent = confirmDialogEvent;
	}

	protected void okEvent() {
		if (confirmDialogEvent != null) {
			confirmDialogEvent.okEvent();
		}
	}

	protected void cancelEvent() {
		if (confirmDialogEvent != null) {
			confirmDialogEvent.cancelEvent();
		}
	}

	public void show() {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						okEvent();
					}
				}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelEvent();
					}
				}).show();
	}
}
