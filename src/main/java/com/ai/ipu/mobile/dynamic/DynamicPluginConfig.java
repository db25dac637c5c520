package com.ai.ipu.mobile.dynamic;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 动态插件配置
 *
 */
public class DynamicPluginConfig {
	/**
	 * 动态插件配置文件路径
	 */
	private static String configPath = "";
	/**
	 * tag pluginTag 标记插件的节点
	 */
	private static String pluginTag = "plugin";
	/**
	 * name 名称属性
	 */
	private static String nameAttr = "name";
	/**
	 * desc 描述属性
	 */
	private static String descAttr = "desc";
	/**
	 * path 文件路径属性
	 */
	private static String pathAttr = "path";
	/**
	 * class 初始化Class属性
	 */
	private static String classAttr = "class";
	/**
	 * method 初始化方法属性
	 */
	private static String methodAttr = "method";
	/**
	 * version 版本号属性
	 */
	private static String versionAttr = "version";
	private static HashMap<String, DynamicPlugin> allConfigs;

	/**
	 * 加载配置文件，解析配置文件
	 * @throws Exception 异常
	 */
	private static void loadConfig() throws Exception {

		XmlPullParser parser = Xml.newPullParser();
		InputStream is = DynamicPluginConfig.class.getClassLoader().getResourceAsStream(
				configPath);
		if (is == null) {
			is = new FileInputStream(new File(configPath));
		}
		// 设置文件和编码
		parser.setInput(is, "UTF-8");

		int event = parser.getEventType();
		DynamicPlugin dynamicPlugin = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				allConfigs = new HashMap<String, DynamicPlugin>();
				break;
			case XmlPullParser.START_TAG:
				// 得到标签名
				String name = parser.getName();
				if (pluginTag.equals(name)) {
					String pName = parser.getAttributeValue(null, nameAttr);
					String pDesc = parser.getAttributeValue(null, descAttr);
					String pPath = parser.getAttributeValue(null, pathAttr);
					String pClass = parser.getAttributeValue(null, classAttr);
					String pMethod = parser.getAttributeValue(null, methodAttr);
					String pVersion = parser.getAttributeValue(null, versionAttr);
					dynamicPlugin = new DynamicPlugin(pName,pDesc,pPath,pClass,pMethod,pVersion);

				}
				break;
			case XmlPullParser.END_TAG:
				String endTag = parser.getName();

				if (pluginTag.equals(endTag)) {
					if(dynamicPlugin != null) {
						allConfigs.put(dynamicPlugin.getName(), dynamicPlugin);
					}
					dynamicPlugin = null;
				}
				break;
			default:
				break;
			}
			event = parser.next();
		}
	}

	/**
	 * 获取动态插件列表
	 * @return 动态插件列表的哈希表
	 * @throws Exception 异常
	 */
	public static HashMap<String, DynamicPlugin> getAllCountConfig() throws Exception {
		if(allConfigs == null) {
			synchronized(DynamicPluginConfig.class) {
				if(allConfigs == null) {
					loadConfig();
				}
			}
		}
		return allConfigs;
	}

	/**
	 * 根据插件名，获取动态插件配置对象
	 * @param fileName 插件名
	 * @return 动态插件
	 */
	public static DynamicPlugin getCountConfig(String fileName) {
		try {
			return getAllCountConfig().get(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
