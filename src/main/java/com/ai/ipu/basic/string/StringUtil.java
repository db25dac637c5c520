package com.ai.ipu.basic.string;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True when the text, leading and trailing blanks aside, is a JSON object, e.g. {"a":1}.
	 */
	public static boolean isDataMap(String str) {
		return isWrapped(str, '{', '}');
	}

	/**
	 * True when the text, leading and trailing blanks aside, is a JSON array, e.g. ["a"].
	 */
	public static boolean isJSONArray(String str) {
		return isWrapped(str, '[', ']');
	}

	private static boolean isWrapped(String str, char start, char end) {
		if (str == null) {
			return false;
		}
		String text = str.trim();
		return text.length() > 1 && text.charAt(0) == start && text.charAt(text.length() - 1) == end;
	}
}
