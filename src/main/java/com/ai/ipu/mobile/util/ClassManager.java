/*
 * Detects whether a class, its directly implemented interfaces or any superclass declares a field
 * without the final modifier. It does this by searching each field's string form for the word
 * final.
 */
package com.ai.ipu.mobile.util;

import java.lang.reflect.Field;

/**
 * 类管理.</br>
 * 
 */
public class ClassManager {

    private static String finalKeyword = " final ";

    /**
     * 检测当前类、接口或父类中是否拥有非final变量
     */
    public static boolean checkExistField(Class<?> clazz) {
        // Superclasses are checked by recursion, so each superclass's interfaces are checked too;
        // the walk ends at a class with no superclass.
        if (isExistField(clazz)) {
            return true;
        }
        for (Class<?> c : clazz.getInterfaces()) {
            if (isExistField(c)) {
                return true;
            }
        }
        if (clazz.getSuperclass() != null && checkExistField(clazz.getSuperclass())) {
            return true;
        }
        return false;
    }

    // 检测clazz内是否声明了非final变量
    public static boolean isExistField(Class clazz) {
        Field[] fieldArray = clazz.getDeclaredFields();
        for (Field f : fieldArray) {
            // Field.toString puts the modifiers before the type and name, for example "private
            // static final int X". The added leading space lets a final at the very start still
            // match " final ", while "private int count" has no match and returns true.
            String currErrField = f.toString();
            if (!(" " + currErrField).contains(finalKeyword)) {
                return true;
            }
        }
        return false;
    }
}
