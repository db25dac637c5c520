/*
 * Resolves Mustache template names for the engine. A name ending in .html is read from
 * templateDir, as a classpath resource when the template base path starts with "assets" and from
 * the file system otherwise, and is decrypted when file encryption is on. Any other name is looked
 * up as a key in the data map given to the constructor.
 */
package com.ai.ipu.mobile.frame.engine.mustache;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.security.RequestCrypto;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.ServerConfig;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.samskivert.mustache.Mustache;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;

/**
 * 模板加载类
 * 
 */
public class DefaultTemplateLoader implements Mustache.TemplateLoader {
	private String templateDir;
	private Map<?, ?> templateData;

	public DefaultTemplateLoader(Map<?, ?> templateData, String templateDir) {
		this.templateData = templateData;
		this.templateDir = templateDir;
	}

	public Reader getTemplate(String name) throws Exception {
		// A null name yields an empty template.
		if (name == null)
			return new StringReader("");
		// A name without .html is a data key; a missing key or null value gives an empty template.
		if (name.endsWith(".html")) {
			String path = FileUtil.connectFilePath(templateDir, name);
			InputStream is = null;
			try {
				if (TemplateManager.getBasePath().startsWith("assets"))
					is = DefaultTemplateLoader.class.getClassLoader().getResourceAsStream(path);
				else
					is = new FileInputStream(path);
			} catch (Exception e) {
			}
			
			InputStreamReader isr = new InputStreamReader(is, MobileConfig.getInstance().getEncode());

			// Only the exact string "true" enables decryption, which reads the whole stream into
			// memory before returning it.
			if ("true".equals(ServerConfig.getInstance().getValue("fileEncrypt"))) {
				String content = RequestCrypto.decryptStream(isr);
				return new StringReader(content);
			} else {
				return isr;
			}
		} else
			return new StringReader(templateData.get(name) != null ? templateData.get(name).toString() : "");

	}
}
