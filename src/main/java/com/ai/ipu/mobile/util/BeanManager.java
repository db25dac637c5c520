/*
 * Hands out one shared instance per class, created through the class's no-argument constructor and
 * cached by class name. Before the first creation, ClassManager checks the class, its interfaces
 * and its superclasses for non-final fields, and IpuMobileUtility.error is called if any exist.
 */
package com.ai.ipu.mobile.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于生成需要单实例服务的对象.</br>
 * 
 */
public class BeanManager {
    private static Map<String, Object> beanCache = new HashMap<String, Object>();

    /**
     * Throwing from the private constructor blocks instantiation, even through reflection.
     */
    private BeanManager() {
        throw new IpuMobileException("BeanManager无法被实例化");
    }

    /**
     * 获得服务类实例,并作校验:如果服务类除servialVersionUID外存在可修改全局变量,可能会产生错误风险,抛出异常<br>
     * 该服务类必须被声明为全局单例
     */
    @SuppressWarnings("unchecked")
    public static <Type> Type createBean(Class<Type> clazz) throws Exception {
        String classError = clazz.getName();
        // A cached instance is returned without repeating the field check.
        if (beanCache.containsKey(classError)) {
            return (Type) beanCache.get(classError);
        }
        if (ClassManager.checkExistField(clazz)) {
            IpuMobileUtility.error(clazz.getName() + "存在可修改全局变量,无法被实例化");
        }
        Type t = null;
        try {
            // Needs an accessible no-argument constructor; an instance is cached only when it is
            // created, otherwise t stays null.
            t = clazz.newInstance();
            beanCache.put(classError, t);
        } catch (InstantiationException e) {
            IpuMobileUtility.error("无法创建服务实例[" + classError + "]", e);
        } catch (IllegalAccessException e) {
            IpuMobileUtility.error("服务实例访问异常[" + classError + "]", e);
        }
        return t;
    }
}
