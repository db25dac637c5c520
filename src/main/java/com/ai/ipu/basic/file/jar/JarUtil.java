package com.ai.ipu.basic.file.jar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class JarUtil {

	/**
	 * 获得entry 类 的Jar包所在路径
	 */
	public static String getAbsolutePath(Class<?> clazz) {
		String jarPath = getAbsolutePathUri(clazz);
		String os = System.getProperty("os.name").toLowerCase();
		// Strips a leading "file:" (5 chars) when present. On Windows the slash before the drive letter goes
		// too, for example "file:/C:/x" becomes "C:/x".
		int step = jarPath.startsWith("file:") ? 5 : 0;
		if (os.contains("windows") && (jarPath.startsWith("file:/") || jarPath.startsWith("file:\\"))) {
			step = 6;
		}

		return jarPath.substring(step);
	}

	/**
	 * 获得entry 类 的Jar包所在路径
	 */
	public static String getAbsolutePathUri(Class<?> clazz) {
		String jarPath = getJarPath(clazz);
		// Inside a packaged web app, cut at "!/WEB-INF" and then drop the last path segment,
		// leaving the directory that holds the archive.
		if (jarPath.indexOf("!/WEB-INF") > -1) {
			jarPath = jarPath.substring(0, jarPath.indexOf("!/WEB-INF"));
			jarPath = jarPath.substring(0, jarPath.lastIndexOf("/"));
		}

		return jarPath;
	}

	/**
	 * 获得entry 类 的Jar包名称
	 */
	public static String getJarName(Class<?> clazz) {
		String jarName = null;
		String jarPath = getJarPath(clazz);
		// Returns null when the path has no ".jar!", i.e. the class was not loaded from inside a
		// jar.
		if (jarPath.lastIndexOf(".jar!") > 0) {
			jarPath = jarPath.substring(0, jarPath.lastIndexOf(".jar!"));
			if (jarPath.lastIndexOf("/") >= 0) {
				jarName = jarPath.substring(jarPath.lastIndexOf("/") + 1);
			}
		}

		return jarName;
	}

	/**
	 * 获得entry 类 的代码来源路径
	 */
	public static String getJarPath(Class<?> clazz) {
		// Throws NullPointerException when the class has no code source, as with bootstrap
		// classes.
		String path = clazz.getProtectionDomain().getCodeSource().getLocation().getPath();
		try {
			return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return path;
		}
	}
}
