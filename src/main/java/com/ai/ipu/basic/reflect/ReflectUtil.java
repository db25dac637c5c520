package com.ai.ipu.basic.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具. Fields and methods are looked up in the class and then in its superclasses, whatever
 * their visibility; an exception thrown by the reflected code reaches the caller as itself.
 */
public class ReflectUtil {

	/**
	 * The method with exactly these parameter types, or null when there is none.
	 */
	public static Method getMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(methodName, paramTypes);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				// look further up
			}
		}
		try {
			// public methods declared by interfaces
			return clazz.getMethod(methodName, paramTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	public static Object invokeMethod(Object obj, String methodName, Object[] args, Class<?>[] paramTypes) throws Exception {
		return invokeMethod(obj.getClass(), obj, methodName, args, paramTypes);
	}

	/**
	 * Calls the method that clazz has for these parameter types on obj (null for a static one).
	 */
	public static Object invokeMethod(Class<?> clazz, Object obj, String methodName, Object[] args, Class<?>[] paramTypes) throws Exception {
		Method method = getMethod(clazz, methodName, paramTypes);
		if (method == null) {
			throw new NoSuchMethodException(clazz.getName() + "." + methodName);
		}
		try {
			return method.invoke(obj, args);
		} catch (InvocationTargetException e) {
			throw unwrap(e);
		}
	}

	public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class<?>[] paramTypes) throws Exception {
		return invokeStaticMethod(Class.forName(className), methodName, args, paramTypes);
	}

	public static Object invokeStaticMethod(Class<?> clazz, String methodName, Object[] args, Class<?>[] paramTypes) throws Exception {
		return invokeMethod(clazz, null, methodName, args, paramTypes);
	}

	public static Object getProperty(Object obj, String fieldName) throws Exception {
		return getField(obj.getClass(), fieldName).get(obj);
	}

	public static void setProperty(Object obj, String fieldName, Object value) throws Exception {
		getField(obj.getClass(), fieldName).set(obj, value);
	}

	public static Object getStaticProperty(String className, String fieldName) throws Exception {
		return getField(Class.forName(className), fieldName).get(null);
	}

	private static Field getField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new NoSuchFieldException(clazz.getName() + "." + fieldName);
	}

	/**
	 * Uses the public constructor whose parameter types are the arguments' own classes.
	 */
	public static Object newInstance(String className, Object[] args) throws Exception {
		Class<?>[] paramTypes = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			paramTypes[i] = args[i].getClass();
		}
		return construct(Class.forName(className).getConstructor(paramTypes), args);
	}

	public static Object newInstance(Class<?> clazz, Object[] args, Class<?>[] paramTypes) throws Exception {
		Constructor<?> constructor = clazz.getDeclaredConstructor(paramTypes);
		constructor.setAccessible(true);
		return construct(constructor, args);
	}

	private static Object construct(Constructor<?> constructor, Object[] args) throws Exception {
		try {
			return constructor.newInstance(args);
		} catch (InvocationTargetException e) {
			throw unwrap(e);
		}
	}

	private static Exception unwrap(InvocationTargetException e) {
		Throwable cause = e.getCause();
		return cause instanceof Exception ? (Exception) cause : e;
	}
}
