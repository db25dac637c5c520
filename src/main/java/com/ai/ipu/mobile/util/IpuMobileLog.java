/*
 * Filters Android logging by a numeric threshold read once from the log.level config key: a call
 * reaches android.util.Log only when its level is at least the threshold.
 */
package com.ai.ipu.mobile.util;

import android.util.Log;

import config.ConfigUtil;

/**
 * 日志工具，使用config配置
 * 
 *
 */
public class IpuMobileLog {
	private static int level;
	
	public enum LogLevel {
		/**
		 * Higher numbers are more severe. With the default threshold 2, DEBUG, WARN and ERROR pass
		 * and INFO is dropped; a threshold of 3 lets only WARN and ERROR through.
		 */
		ERROR(4), WARN(3), DEBUG(2), INFO(1);
		
		private int value;
		
		private LogLevel(int value) {
			this.value = value;
		}
		
		public int level() {
			return this.value;
		}
	}
	
	static {
		// A missing key falls back to 2; non-numeric text makes parseInt throw during class
		// initialization.
		String levelStr = ConfigUtil.getValue("log.level");
    	levelStr = (levelStr == null?"2":levelStr);
		level = Integer.parseInt(levelStr);
		System.out.println(level);
	}

	public static void d(String tag, String msg) {
		if (level <= LogLevel.DEBUG.level()) {
			Log.d(tag, msg);
		}
	}
	
	public static void d(String tag, String msg, Throwable e) {
		if (level <= LogLevel.DEBUG.level()) {
			Log.d(tag, msg, e);
		}
	}
	
	public static void e(String tag, String msg) {
		if (level <= LogLevel.ERROR.level()) {
			Log.e(tag, msg);
		}
	}
	
	public static void e(String tag, String msg, Throwable e) {
		if (level <= LogLevel.ERROR.level()) {
			Log.e(tag, msg, e);
		}
	}
	
	public static void i(String tag, String msg) {
		if (level <= LogLevel.INFO.level()) {
			Log.i(tag, msg);
		}
	}
	
	public static void i(String tag, String msg, Throwable e) {
		if (level <= LogLevel.INFO.level()) {
			Log.i(tag, msg, e);
		}
	}
	
	public static void w(String tag, String msg) {
		if (level <= LogLevel.WARN.level()) {
			Log.w(tag, msg);
		}
	}
	
	public static void w(String tag, String msg, Throwable e) {
		if (level <= LogLevel.WARN.level()) {
			Log.w(tag, msg, e);
		}
	}
	
	public static void w(String tag, Throwable e) {
		if (level <= LogLevel.WARN.level()) {
			Log.w(tag, e);
		}
	}
}
