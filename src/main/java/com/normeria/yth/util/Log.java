package com.normeria.yth.util;

public final class Log {

	private static final String TAG = "NormeRia";

	private static final String getCallerInfo() {
		String info = "";
		try {
			// Index 0 is this method and 1 the Log wrapper, so 2 is the caller of Log.d/e/i/v/w;
			// adding a wrapper layer shifts this.
			final StackTraceElement stackTraceElement = new Throwable().getStackTrace()[2];
			info = stackTraceElement.getFileName() + "[" + stackTraceElement.getLineNumber() + "](" + stackTraceElement.getMethodName() + "): ";
		} catch (final Exception e) {
		}

		return info;
	}

	/**
	 * 显示调试等级日志
	 * 
	 * @param tag
	 *            调试Tag
	 * @param msg
	 *            调试信息
	 */
	public static void d(String tag, String msg) {
		// All output shares the "NormeRia" tag; the caller's tag is only text within the message.
		android.util.Log.d(TAG, "-" + tag + "-" + getCallerInfo() + msg);
	}

	/**
	 * 显示错误等级日志
	 * 
	 * @param tag
	 *            调试Tag
	 * @param msg
	 *            调试信息
	 */
	public static void e(String tag, String msg) {
		android.util.Log.e(TAG, "-" + tag + "-" + getCallerInfo() + msg);
	}

	/**
	 * 显示提示等级日志
	 * 
	 * @param tag
	 *            调试Tag
	 * @param msg
	 *            调试信息
	 */
	public static void i(String tag, String msg) {
		android.util.Log.i(TAG, "-" + tag + "-" + getCallerInfo() + msg);
	}

	/**
	 * 显示详细等级日志
	 * 
	 * @param tag
	 *            调试Tag
	 * @param msg
	 *            调试信息
	 */
	public static void v(String tag, String msg) {
		android.util.Log.v(TAG, "-" + tag + "-" + getCallerInfo() + msg);
	}

	/**
	 * 显示警告等级日志
	 * 
	 * @param tag
	 *            调试Tag
	 * @param msg
	 *            调试信息
	 */
	public static void w(String tag, String msg) {
		android.util.Log.w(TAG, "-" + tag + "-" + getCallerInfo() + msg);
	}

}
