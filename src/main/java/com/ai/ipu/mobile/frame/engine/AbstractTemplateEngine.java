/*
 * Template engine base class: subclasses supply render, and bind either streams into a caller's
 * writer or buffers into a StringWriter that getHtml reads back afterwards.
 */
package com.ai.ipu.mobile.frame.engine;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

/**
 * 模板解析类
 *
 */
public abstract class AbstractTemplateEngine implements ITemplateEngine {
    protected StringWriter out;

    @Override
    public void bind(Writer writer, Map<?, ?> data) throws Exception {

        try {
            render(data, writer);
        } finally {
            if (writer != null)
                writer.close();
        }
    }

    @Override
    public void bind(Map<?, ?> data) throws Exception {
        // Each call makes a fresh buffer, so getHtml returns only the latest bind(Map) output;
        // closing a StringWriter does not clear it.
        out = new StringWriter();

        try {
            render(data, out);
        } finally {
            if (out != null)
                out.close();
        }
    }

    public String getHtml() {
        // Before any bind(Map) call there is no buffer, so an empty string is returned.
        if (out == null)
            return "";
        return out.getBuffer().toString();
    }

    protected abstract void render(Map<?, ?> data, Writer out) throws Exception;

}
