package config;

import android.content.Context;

import com.ai.ipu.mobile.app.ApplicationManager;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取assets/config.properties中的框架设置（如log.level）
 */
public class ConfigUtil {
	private static Properties properties;

	/**
	 * 设置值；未配置、文件不存在或应用尚未初始化时为null
	 */
	public static synchronized String getValue(String key) {
		if (properties == null) {
			Context context = ApplicationManager.getContext();
			if (context == null) {
				return null;
			}
			Properties p = new Properties();
			try {
				InputStream in = context.getAssets().open("config.properties");
				try {
					p.load(new InputStreamReader(in, "UTF-8"));
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// 没有配置文件时全部取默认值
			}
			properties = p;
		}
		return properties.getProperty(key);
	}
}
