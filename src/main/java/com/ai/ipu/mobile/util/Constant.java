package com.ai.ipu.mobile.util;

import java.io.File;

/**
 * 框架常量
 */
public class Constant {
	public static final String FILE_SEPARATOR = File.separator;

	/**
	 * 加载对话框样式
	 */
	public enum LoadingDialogStyle {
		HORIZONTAL
	}
}
