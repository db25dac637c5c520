package com.ai.ipu.mobile.util;

/**
 * 框架常量
 */
public class IpuMobileConstants {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
