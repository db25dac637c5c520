/*
 * Looks up an Android resource id by reflection on the app's generated R class, using the package
 * name from ApplicationManager's context.
 */
package com.ai.ipu.mobile.res;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.util.IpuBaseException;
import com.ai.ipu.mobile.app.ApplicationManager;

/**
 * 加载R文件中资源的工具类
 */
public class ResUtil {

	/**
	 * 根据资源名获取资源ID
	 * @param defType android R文件的内部类名称
	 * @param name 在R文件的内部类的变量名称
	 * @return 返回R文件中该对象值，不存在时返回0
	 */
	public static int getR(String defType, String name) {
		String pkgName = ApplicationManager.getContext().getPackageName();
		Object result;
		try {
			// For defType "layout" and name "main" this reads field main of <package>.R$layout;
			// reflection failures are rethrown as IpuBaseException.
			result = ReflectUtil.getStaticProperty(pkgName + ".R$" + defType, name);
		} catch (Exception e) {
			throw new IpuBaseException(e);
		}
		// A null field value maps to 0; otherwise its text form is parsed as an int.
		if (result == null) {
			return 0;
		} else {
			return Integer.parseInt(result.toString());
		}
	}

}
