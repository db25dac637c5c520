/*
 * Creates and caches one instance per class, keyed by class name, and refuses to create an
 * instance of a class that has any non-final field. createInstance checks the cache first. It then
 * runs checkExistField, which calls isExistField on the class, on its direct interfaces and on
 * each superclass below Object. A hit makes PushUtility.error throw.
 */
package com.ai.mobile.im.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ClassManager {
	/**
	 * Only createInstance reads and fills this shared cache, so a second call for the same name
	 * returns the stored object without checking the class again.
	 */
	private static Map<String, Object> instances = new HashMap<String, Object>();
	private static String finalModifier = "final";

	public static boolean checkExistField(Class<?> cls) {
		if (isExistField(cls)) {
			return true;
		}
		Class<?>[] interfaces = cls.getInterfaces();
		for (Class<?> intface : interfaces) {
			if (isExistField(intface)) {
				return true;
			}
		}
		if (cls.getSuperclass() != null) {
			if (!cls.getSuperclass().equals(Object.class)) {
				return checkExistField(cls.getSuperclass());
			}
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	public static <Type> Type createInstance(Class<Type> cls) {
		String className = cls.getName();
		if (instances.containsKey(className)) {
			return (Type) instances.get(className);
		}

		// For example, a class with a private int counter field throws here, while a class holding
		// only final fields passes.
		if (checkExistField(cls)) {
			PushUtility.error(cls.getName() + "存在可修改全局变量,无法被实例化");
		}

		try {
			// This needs an accessible no-arg constructor; if creation fails, PushUtility.error
			// rethrows the failure as a PushException.
			Type instance = cls.newInstance();
			instances.put(className, instance);
			return instance;
		} catch (InstantiationException e) {
			PushUtility.error("无法创建服务实例[" + className + "]", e);
		} catch (IllegalAccessException e) {
			PushUtility.error("服务实例访问异常[" + className + "]", e);

		}
		return null;
	}

	public static boolean isExistField(Class<?> cls) {
		Field[] fields = cls.getDeclaredFields();
		for (Field field : fields) {
			// Modifier.toString returns space-separated keywords such as "private static final",
			// so the substring test finds final in any position; static fields are checked too.
			String modifiers = Modifier.toString(field.getModifiers());
			if (!modifiers.contains(finalModifier)) {
				return true;
			}
		}
		return false;
	}
}
