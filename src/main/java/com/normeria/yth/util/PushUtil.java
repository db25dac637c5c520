package com.normeria.yth.util;

/**
 * 推送消息处理用的工具方法
 */
public class PushUtil {

	/**
	 * null、空串或只有空白字符时为空
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
