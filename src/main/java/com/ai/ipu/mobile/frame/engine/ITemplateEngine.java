package com.ai.ipu.mobile.frame.engine;

import java.io.Writer;
import java.util.Map;

/**
 * 模板引擎：把数据绑定到模板上输出页面
 */
public interface ITemplateEngine {

	void bind(Writer writer, Map<?, ?> data) throws Exception;

	void bind(Map<?, ?> data) throws Exception;
}
