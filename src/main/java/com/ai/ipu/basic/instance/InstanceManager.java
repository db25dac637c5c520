/*
 * Creates instances by reflection and keeps them in one process-wide cache, so later calls with
 * the same key return the same object. The no-argument form keys the cache by class name, and the
 * argument form keys it by class name plus Arrays.hashCode of the arguments. Both creating methods
 * are static synchronized, so a cache lookup and the following insert happen under the same lock.
 * Before a new instance is constructed, classes flagged by ClassManager.checkExistField are
 * reported through IpuUtility.error.
 */
package com.ai.ipu.basic.instance;

import com.ai.ipu.mobile.util.ClassManager;
import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.util.IpuBaseException;
import com.ai.ipu.basic.util.IpuUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 *  实例管理
 */
public class InstanceManager {
    /** beanCache 缓存 */
    private static Map beanCache = new HashMap(100000);

    /**
     * 构造函数
     */
    private InstanceManager() {
        // Throwing here stops the static utility from being instantiated, including through
        // reflection.
        throw new IpuBaseException("BeanManager无法被实例化");
    }

    /**
     * 创建一个实例
     * @param cls
     * @param <Type>
     * @return 从类创建的bean
     * @throws Exception
     */
    public static <Type> Type createBean(Class<Type> cls) throws Exception {
        // Defaults to caching, so repeated calls get one shared instance.
        return createBean(cls, true);
    }

    /**
     * 对象实例化
     * @param isCache 是否进行缓存 true 缓存 false 不缓存
     */
    @SuppressWarnings("unchecked")
    public static synchronized <Type> Type createBean(Class<Type> cls, boolean isCache) throws Exception {
        Object reObject;
        String className = cls.getName();

        // A cached instance is returned even when isCache is false; isCache only decides whether a
        // newly built instance is stored.
        if (beanCache.containsKey(className)) {
            reObject = beanCache.get(className);
        } else {
            if (ClassManager.checkExistField(cls)) {
                IpuUtility.error(cls.getName() + "存在可修改全局变量,无法被实例化");
            }
            try {
                // Requires an accessible no-argument constructor; the two reflective exceptions
                // caught below are reported and turned into a null return rather than rethrown.
                reObject = cls.newInstance();
                if (isCache) {
                    beanCache.put(className, reObject);
                }
            } catch (InstantiationException e) {
                IpuUtility.error("无法创建服务实例[" + className + "]", e);
                return null;
            } catch (IllegalAccessException e) {
                IpuUtility.error("服务实例访问异常[" + className + "]", e);
                return null;
            }
        }
        return (Type) reObject;
    }

    public static synchronized <Type> Type createBean(Class<Type> cls, boolean isCache, Object[] initargs, Class<?>[] paramType) throws Exception {
        Object reObject;
        // Null arguments are treated as an empty array, so they produce the same cache key as an
        // explicit empty array.
        if (initargs == null) {
            initargs = new Object[0];
        }
        String className = cls.getName();

        // The key is the class name followed by the arguments' hash: for class a.B with args
        // {Integer 1}, Arrays.hashCode gives 31*1+1 = 32, so the key is "a.B32". paramType is not
        // part of the key.
        if (beanCache.containsKey(className + Arrays.hashCode(initargs))) {
            reObject = beanCache.get(className + Arrays.hashCode(initargs));
        } else {
            if (ClassManager.checkExistField(cls)) {
                IpuUtility.error(cls.getName() + "存在可修改全局变量,无法被实例化");
            }
            try {
                reObject = ReflectUtil.newInstance(cls, initargs, paramType);
                if (isCache) {
                    beanCache.put(className + Arrays.hashCode(initargs), reObject);
                }
            } catch (InstantiationException e) {
                IpuUtility.error("无法创建服务实例[" + className + "]", e);
                return null;
            } catch (IllegalAccessException e) {
                IpuUtility.error("服务实例访问异常[" + className + "]", e);
                return null;
            }
        }
        return (Type) reObject;
    }

    /**
     * 按构造参数创建并缓存实例
     * @param cls 类
     * @param initargs 参数名
     * @param paramType 参数类型
     * @return 实例
     * @throws Exception 异常
     */
    public static<Type> Type createBean(Class<Type> cls, Object[] initargs, Class<?>[] paramType) throws Exception {
        // Caching form of the argument-based factory.
        return createBean(cls, true, initargs, paramType);
    }
}
