package com.ai.ipu.mobile.frame.engine.impl;

import com.ai.ipu.mobile.frame.engine.AbstractTemplateEngine;
import com.ai.ipu.mobile.frame.engine.mustache.DefaultTemplateLoader;
import com.samskivert.mustache.Mustache;

import java.io.Writer;
import java.util.Map;

/**
 * Mustache模板引擎：模板及其包含的{{>子模板}}由DefaultTemplateLoader从模板目录读取
 */
public class MustacheTemplateEngine extends AbstractTemplateEngine {
	private static Mustache.Compiler compiler;
	private String templateDir;
	private String templateName;

	public MustacheTemplateEngine(String templateDir, String templateName) {
		this.templateDir = templateDir;
		this.templateName = templateName;
	}

	/**
	 * 应用启动时创建编译器：缺少的变量输出为空
	 */
	public static void init() {
		compiler = Mustache.compiler().defaultValue("").escapeHTML(false);
	}

	@Override
	protected void render(Map<?, ?> data, Writer out) throws Exception {
		if (compiler == null) {
			init();
		}
		DefaultTemplateLoader loader = new DefaultTemplateLoader(data, templateDir);
		compiler.withLoader(loader).compile(loader.getTemplate(templateName)).execute(data, out);
	}
}
