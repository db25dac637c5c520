package com.ai.ipu.mobile.dynamic;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

/**
 * 动态插件外围扩展管理类
 */
public class DynamicPluginExtendManager {
	/**
	 * 获取插件包中的图片Drawable
	 *
	 * @param pluginName   插件名称
	 * @param resourceName 资源文件名称(资源文件为插件包中的图片)
	 * @return 图片Drawable
	 * @throws Exception 异常
	 */
	public static Drawable getResourceDrawable(Context context, String pluginName, String resourceName)
			throws Exception {
		DynamicPlugin dp = DynamicPluginLoadManager.loadPlugin(context, pluginName);
		int resId = dp.getResources().getIdentifier(resourceName, "drawable", dp.getPackageName());
		return dp.getResources().getDrawable(resId);
	}

	/**
	 * 启动插件中的Activity
	 *
	 * @param pluginName 插件名
	 * @throws Exception 异常
	 */
	public static void startPluginActivity(Context context, String pluginName) throws Exception {
		DynamicPlugin dp = DynamicPluginLoadManager.loadPlugin(context, pluginName);
		// 启动Activity
		DLPluginManager.getInstance(context).startPluginActivity(context, new DLIntent(dp.getPackageName(),
				dp.getDefaultActivity()));

	}

	/**
	 * 启动插件中的Activity
	 *
	 * @param pluginName  插件名称
	 * @param requestCode 请求码
	 * @throws Exception 异常
	 */
	public static void startPluginActivityForResult(Context context, String pluginName, int requestCode) throws Exception {
		DynamicPlugin dp = DynamicPluginLoadManager.loadPlugin(context, pluginName);
		// 启动Activity
		DLPluginManager.getInstance(context).startPluginActivityForResult(context,
				new DLIntent(dp.getPackageName(), dp.getDefaultActivity()), requestCode);
	}
}
