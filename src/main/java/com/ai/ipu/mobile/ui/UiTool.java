package com.ai.ipu.mobile.ui;

import android.content.res.Resources;

import com.ai.ipu.mobile.res.ResUtil;

/**
 * 描述:
 * 界面工具：按名称取资源ID，取屏幕尺寸
 */
public class UiTool {

	public static int getR(String defType, String name) {
		return ResUtil.getR(defType, name);
	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
