/*
 * Keeps one class reference in a static field, null until saveMainClass is called, with the last
 * call winning.
 */
package com.ai.ipu.basic.util;

/**
 * Main工具
 *
 */
public class MainUtil {

    private static Class<?> mainClass;

    /**
     * 保存主Class
     * @param clazz
     */
    public static void saveMainClass(Class<?> clazz){
        mainClass = clazz;
    }
    
    /**
     * 获取主Class
     * @return
     */
    public static Class<?> takeMainClass(){
        return mainClass;
    }
}
