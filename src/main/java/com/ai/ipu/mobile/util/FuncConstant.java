/*
 * Holds shared constants for device and file requests: ALL, two int selectors, and a set of string
 * codes whose values are spelled exactly like their names, so a code can be compared as plain
 * text. IpuCountUtil.sendDevice takes such codes as one string, and its doc points to ALL.
 */
package com.ai.ipu.mobile.util;

public class FuncConstant {
	
	public static final String ALL ="ALL";
	
	/**
	 * The int pair, 0 and 1, sits apart from the string codes; the two values must stay distinct
	 * for any check that tells them apart.
	 */
	public static final int APP_FILES = 0;
	
	public static final int SDCARD_APP_FILES = 1;
	
	/**
	 * 要求设备提供：发送者标识、设备系统版本信息、设备型号、当前内容	
	 */
	public static final String SENDER = "SENDER";

	public static final String IMEI = "IMEI";
	
	public static final String IMSI = "IMSI";

	public static final String PLATFORM = "PLATFORM";
	
	public static final String OSVERSION = "OSVERSION";
	
	public static final String MODEL = "MODEL";
	
	public static final String PRODUCTNAME = "PRODUCTNAME";
	
	public static final String MANUFACTURER = "MANUFACTURER";

	public static final String CONTENT = "CONTENT";
	
	public static final String UUID = "UUID";
	
	public static final String MAC = "MAC";
	
	public static final String IP = "IP";
	
	public static final String TIMEZONEID = "TIMEZONEID";
	
    public static final String TIME = "TIME";
	
    public static final String SDKVERSION = "SDKVERSION";

    public static final String STATUSBARHEIGHT = "STATUSBARHEIGHT";
    
    public static final String BRAND = "BRAND";

    public static final String IPV4 ="IPV4";
    
    public static final String IPV6 ="IPV6";
    
    public static final String SIMNUMBER = "SIMNUMBER";
    
}
