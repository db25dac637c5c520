package com.ai.mobile.im.util;

public class PushConstant {

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
