package com.normeria.yth.util;

/**
 * 推送消息工具
 */
public class PushUtil {

	/**
	 * null或空串时为true
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
