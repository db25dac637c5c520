package com.ai.ipu.scan.rn;

/**
 * 常量类
 */

public class Constant {

	/**
	 * 扫描单码req
	 */
	public static final int REQ_SINGLE = 101;

	/**
	 * 扫描多码req
	 */
	public static final int REQ_MULT = 102;

	/**
	 * 扫描单码返回值key
	 */
	public static final String RESULT_SCAN_SINGLE = "CALLBACK_RESULT";
	
	/**
	 * 扫描多码返回值key
	 */
	public static final String RESULT_SCAN_MULT = "CALLBACK_RESULT";
	
	/**
	 * 扫描返回值key
	 */
	public static final String RESULT_SCAN = "CALLBACK_RESULT";
	
}
