/*
 * Maps message codes to user-facing text, falling back to the exception's own message when no text
 * is registered for the code.
 */
package com.ai.ipu.mobile.util;

import java.util.HashMap;
import java.util.Map;

public class MessageCodeUtil {
	
	private static Map<String, String> messages = new HashMap<String, String>();
	
	static {
		messages.put("clear_app_cache", "系统启动异常，请尝试清除应用缓存并重新重启~");  
	}
	
	public static String transMessageCode(Exception e) {
		if (e instanceof IpuMobileException) {
			String messageCode = ((IpuMobileException) e).getMessageCode();
			// A null or unknown code gets null from the HashMap, so control falls through to
			// getMessage.
			String mess = messages.get(messageCode);
			if (mess != null) {
				return mess;
			}
			return e.getMessage();
		}
		return e.getMessage();
	}
	
	public static String transMessageCode(String messageCode) {
		return messages.get(messageCode);
	}
}
