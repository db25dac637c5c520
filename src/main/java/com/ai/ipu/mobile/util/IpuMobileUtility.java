/*
 * Helpers that throw IpuMobileException, log an exception's message, and find the innermost cause
 * of an exception chain.
 */
package com.ai.ipu.mobile.util;

import android.util.Log;

/**
 * 工具类
 * 
 *
 */
public class IpuMobileUtility {
	private static Throwable getRootCause(Throwable e) {
		if (e == null) {
			return null;
		}
		
		if (e.getCause() != null) {
			return getRootCause(e.getCause());
		}
		
		return e;
	}
	
	public static void error(String message) {
		throw new IpuMobileException(message);
	}

	public static void error(String message, Throwable cause) {
		throw new IpuMobileException(message, cause);
	}
	
	public static void error(Throwable cause) {
		// An existing IpuMobileException is rethrown as is, so it is not wrapped twice.
		if (cause instanceof IpuMobileException) {
			throw ((IpuMobileException) cause);
		}
		throw new IpuMobileException(cause);
	}
	
	// 返回异常链条最底部异常的message
	public static String getBottomMessage(Throwable e) {
		return getRootCause(e).getMessage();
	}

	public static void print(String tag, Throwable e) {
		IpuMobileException le = null;
		if (e instanceof IpuMobileException) {
			le = (IpuMobileException) e;
		} else {
			// Wrapping uses the cause's toString as the message, so the log reads, for example,
			// "java.io.IOException: disk full".
			le = new IpuMobileException(e);
		}

		Log.e(tag, le.getMessage());
	}
}
