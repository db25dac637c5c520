/*
 * Builds loggers by reflectively constructing the class named in loggerClassName, passing it the
 * class or name argument. When that fails, for example because the class is not on the classpath,
 * it falls back to BasicLogger.
 */
package com.ai.ipu.basic.log;

import com.ai.ipu.basic.log.impl.BasicLogger;
import com.ai.ipu.basic.reflect.ReflectUtil;

/**
 * 日志生产工厂
 */
public class IpuLoggerFactory {
	/**
	 * Package-visible, so code in this package can point the factory at another ILogger
	 * implementation.
	 */
	static String loggerClassName = "com.ai.ipu.common.log.Log4jLogger";
	
	public static ILogger createLogger(Class<?> cls) {
		ILogger result;
		try {
			// The cast sits inside the try, so a class that is not an ILogger also leads to the
			// fallback.
			result = (ILogger) ReflectUtil.newInstance(loggerClassName, new Object[]{cls});
		} catch (Exception e) {
			result = new BasicLogger(cls);
		}
		return result;
	}

	public static ILogger createLogger(String format) {
		ILogger result;
		try {
			result = (ILogger) ReflectUtil.newInstance(loggerClassName, new Object[]{format});
		} catch (Exception e) {
			result = new BasicLogger(format);
		}
		return result;
	}


}
