/*
 * Adapts the ILogger interface to java.util.logging: each instance wraps one JDK Logger looked up
 * by name, and every method forwards its text to one of that logger's level methods, so output and
 * filtering follow the JDK logging configuration for that name.
 */
package com.ai.ipu.basic.log.impl;

import com.ai.ipu.basic.log.ILogger;

import java.util.logging.Logger;

/**
 * 默认Logger(jdk自带的)
 */
public class BasicLogger implements ILogger {

    /**
     * Set once in a constructor; loggers created with the same name share the same JDK Logger
     * instance.
     */
    private Logger logger;

    public BasicLogger(Class<?> clazz) {
        this.logger = Logger.getLogger(clazz.getName());
    }

    public BasicLogger(String clazz) {
        this.logger = Logger.getLogger(clazz);
    }

    @Override
    public void debug(String str) {
        logger.info(str);
    }

    @Override
    public void debug(String str, Throwable e) {
        logger.info(str + ":" + e.getMessage());
    }

    @Override
    public void error(String str) {
        logger.severe(str);
    }

    @Override
    public void error(String str, Throwable e) {
        // Only the throwable's message is appended, not its stack trace; a throwable with no
        // message is logged as the text "null".
        logger.severe(str + ":" + e.getMessage());
    }

    @Override
    public void info(String str) {
        logger.fine(str);
    }

    @Override
    public void info(String str, Throwable e) {
        logger.fine(str + ":" + e.getMessage());
    }

    @Override
    public void warn(String str) {
        logger.warning(str);
    }

    @Override
    public void warn(String str, Throwable e) {
        logger.warning(str + ":" + e.getMessage());
    }

}
