package com.ai.ipu.mobile.ui.comp.dialog.impl;

/**
 * 描述:
 * 确认框的按钮事件
 */
public interface ConfirmDialogEvent {

	void okEvent();

	void cancelEvent();
}
