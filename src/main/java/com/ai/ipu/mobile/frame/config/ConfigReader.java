package com.ai.ipu.mobile.frame.config;

import android.util.Xml;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.frame.template.TemplateManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 读取配置文件：随应用发布在assets/下。服务端配置（server-*）在资源下载后
 * 优先读取资源目录（TemplateManager.getBasePath()）中的同名文件。
 */
class ConfigReader {

	private static InputStream open(String name, boolean server) throws IOException {
		if (server) {
			String basePath = TemplateManager.getBasePath();
			if (basePath != null && !basePath.startsWith("assets")) {
				File file = new File(basePath, name);
				if (file.isFile()) {
					return new FileInputStream(file);
				}
			}
		}
		return ApplicationManager.getContext().getAssets().open(name);
	}

	/**
	 * 读取properties文件（UTF-8）
	 */
	static Map<String, String> properties(String name, boolean server) {
		Properties p = new Properties();
		try {
			InputStream in = open(name, server);
			try {
				p.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read config " + name, e);
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String key : p.stringPropertyNames()) {
			map.put(key, p.getProperty(key));
		}
		return map;
	}

	/**
	 * 读取XML文件中所有指定名称元素的属性
	 */
	static List<Map<String, String>> elements(String name, String tag, boolean server) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			InputStream in = open(name, server);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
						Map<String, String> attrs = new HashMap<String, String>();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						list.add(attrs);
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read config " + name, e);
		}
		return list;
	}
}
