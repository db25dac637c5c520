/*
 * Logging contract with four levels, each taking a message alone or a message with a throwable.
 */
package com.ai.ipu.basic.log;

/**
 * 日志 接口
 */
public interface ILogger {
    void debug(String key);

    void debug(String key, Throwable e);

    void error(String key);

    void error(String key, Throwable e);

    void info(String key);

    void info(String key, Throwable e);

    void warn(String key);

    void warn(String key, Throwable e);
}
