/*
 * Forwards usage statistics to an optional IpuCount class that is found only by name, so the app
 * still runs when that class is absent. The static block loads the class and reads the ipu_count
 * config switch. init and every send method then check countEnabled and call the same-named static
 * method through ReflectUtil. Any failure is caught and logged rather than passed to the caller.
 * setCount can change the switch at any time, and because the flag is static it applies to all
 * later calls from every caller.
 */
package com.ai.ipu.mobile.util;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ryg.dynamicload.internal.DLPluginPackage;

/**
 * <p> 主要用于上报统计信息
 * 
 */
public class IpuCountUtil {

	/**
	 * 默认执行成功
	 */
	public static final int EXECUTE_STATUS_OK = 1;

	/**
	 * 执行失败
	 */
	public static final int EXECUTE_STATUS_EXCEPTION = 0;

	/**
	 * 记录统计的信息类
	 */
	private static Class<?> countClass;

	/**
	 * 是否打开统计
	 */
	private static boolean countEnabled;

	static {
		try {
			countClass = Class.forName("com.ai.ipu.count.IpuCount");

			// This line is reached only after the class loads, so a missing IpuCount keeps
			// countEnabled at false. Boolean.valueOf returns true only for "true" in any letter
			// case; any other config text disables counting.
			countEnabled = Boolean.valueOf(MobileConfig.getInstance().getConfigValue("ipu_count", "true"));
		} catch (ClassNotFoundException e) {
			// 统计类不存在时不会进行统计工作
			Log.w("IpuCount", "com.ai.ipu.count.IpuCount is not defined");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取统计的class
	 * @param currActivity - 当前的activity
	 * @param countClassName - 记录统计信息的类名
	 * @throws Exception 
	 */
	public static Class<?> getCountClass(Activity currActivity, String countClassName) throws Exception {
		Class<?> rtnClass = null;
		// Plugin activities load the class through their plugin's class loader first; a
		// ClassNotFoundException from that loader propagates rather than falling back to
		// Class.forName.
		if (currActivity instanceof IpuMobileActivity) {
			DLPluginPackage dlPlugin = ((IpuMobileActivity) currActivity).getDLPluginPackage();
			if (dlPlugin != null) {
				rtnClass = dlPlugin.classLoader.loadClass(countClassName);
			}
		}

		// Reached for ordinary activities and for plugin activities that have no plugin package.
		if (rtnClass == null) {
			rtnClass = Class.forName(countClassName);
		}

		return rtnClass;
	}

	/**
	 * 获取统计的实例
	 */
	public static Object getCountInstance(Class<?> clazz, Object[] aArgs, Class<?>[] aParamTypes, Object[] iArgs, Class<?>[] iParamTypes,
			boolean isProxyTarget) {
		Object instance = null;
		// Returns null when counting is off or the holder call fails, so callers must handle a
		// null instance.
		if (countEnabled) {
			try {
				instance = ReflectUtil.invokeStaticMethod("com.ai.ipu.count.proxy.IpuCountHolder", "getCountInstance",
						new Object[] { clazz, aArgs, aParamTypes, iArgs, iParamTypes, isProxyTarget }, new Class[] { Class.class, Object[].class, Class[].class,
								Object[].class, Class[].class, boolean.class });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * 初始化统计框架
	 * @param context - 应用的 application
	 */
	public static void init(Application context) {
		if (countEnabled) {
			try {
				ReflectUtil.invokeStaticMethod(countClass, "init", new Object[] { context }, new Class[] { Application.class });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 返回是否开启统计
	 */
	public static boolean isCount() {
		return countEnabled;
	}

	/**
	 * 发送自定义Topic
	 * @param body - 自定义Topic内容
	 * @throws Exception
	 */
	public static void sendDefine(String body) throws Exception {
		// Unlike the other senders, a failure here is logged as a warning with only the exception
		// message.
		if (countEnabled) {
			try {
				ReflectUtil.invokeStaticMethod(countClass, "sendDefine", new Object[] { body }, new Class[] { String.class });
			} catch (Exception e) {
				Log.w("IpuCount", e.getMessage());
			}
		}
	}

	/**
	 * 发送设备统计信息
	 * @param codes - 统计项的编码
	 * <p>统计项参考如下常量
	 * <p>	{@link FuncConstant#ALL}
	 *  <li>分隔符 , 
	 */
	public static void sendDevice(String codes) throws Exception {
		if (countEnabled) {
			try {
				ReflectUtil.invokeStaticMethod(countClass, "sendDevice", new Object[] { codes }, new Class[] { String.class });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送操作信息
	 * @param operType - 操作类型
	 * @param operValue - 操作类型的值
	 * @param executeStatus - 操作的执行状态
	 * <p> 执行参考{@link #EXECUTE_STATUS_EXCEPTION}，{@link #EXECUTE_STATUS_OK}
	 * @param exception - 当 excuteStatus = EXECUTE_STATUS_EXCEPTION 时，需要抛出的异常信息的传递
	 */
	public static void sendOper(String operType, String operValue, int executeStatus, Exception exception) {
		if (countEnabled) {
			try {
				// executeStatus is boxed into the argument array, but int.class in the type list
				// selects the method that takes a primitive int.
				ReflectUtil.invokeStaticMethod(countClass, "sendOper", new Object[] { operType, operValue, executeStatus, exception }, new Class[] { String.class,
						String.class, int.class, Exception.class });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置是否统计
	 */
	public static void setCount(boolean enableCount) {
		IpuCountUtil.countEnabled = enableCount;
	}
	
}
