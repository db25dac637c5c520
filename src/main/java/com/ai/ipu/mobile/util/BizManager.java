/*
 * Turns an action name into a method call. ServerDataConfig maps the name to a class and a method
 * name. The class is instantiated once and cached, and the method taking one IData is looked up
 * once and cached. The method is then invoked with the parameters. During the call, the IIpuMobile
 * is held in a ThreadLocal so code inside the action can read it through getIpuMobile. reqUrl is a
 * separate static slot for the last request address.
 */
package com.ai.ipu.mobile.util;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ailk.common.data.IData;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 行为处理类.</br>
 * 根据数据调用相关服务<br>
 * 
 */
public class BizManager {
    private static final HashMap<Class, Object> bizCache = new HashMap<Class, Object>();
    private static final HashMap<String, Method> methodCache = new HashMap<String, Method>();
    private static final ThreadLocal<IIpuMobile> ipuMobileHolder = new ThreadLocal<IIpuMobile>();
    // 请求地址
    private static String reqUrl;

    // 设置寻找方法
    private static Method findMethod(Class cls, String mtdName) throws Exception {
        // The key is the class name joined directly to the method name.
        String sign = cls.getName() + mtdName;
        Method mtd = methodCache.get(sign);
        if (mtd != null) {
            return mtd;
        }
        synchronized (methodCache) {
            // Only a method with a single IData parameter is matched.
            mtd = ReflectUtil.getMethod(cls, mtdName, new Class[] { IData.class });
            methodCache.put(sign, mtd);
        }
        return mtd;
    }

    public static IData execute(IIpuMobile ipuMobile, String actName, IData params) {
        if (actName == null) {
            return null;
        }
        // The mobile object is held for the current thread for the duration of the call so that
        // the action can read it through getIpuMobile; it is cleared afterwards.
        ipuMobileHolder.set(ipuMobile);
        IData ret = null;
        try {
            // The class name comes from ServerDataConfig; a null name is passed to
            // IpuMobileUtility.error before Class.forName is reached.
            String clsName = ServerDataConfig.getActionClass(actName);
            if (clsName == null) {
                IpuMobileUtility.error(actName.toUpperCase() + Messages.ACTION_NOT_SPECIFY);
            }
            Class cls = Class.forName(clsName);
            Object obj = getBizClass(cls);
            String mtdName = ServerDataConfig.getActionMethod(actName);
            Method mtd = findMethod(cls, mtdName);
            if (mtd == null) {
                IpuMobileUtility.error(mtdName + Messages.ACTION_NOT_SPECIFY);
            }
            // Locking on the Method object means calls to the same action method from different
            // threads run one at a time.
            synchronized (mtd) {
                ret = (IData)mtd.invoke(obj, new Object[] { params });
            }
        } catch (Exception e) {
            // Any failure, including an exception thrown inside the action and wrapped by invoke,
            // is reported with the action name.
            IpuMobileUtility.error("执行" + actName + "失败!", e);
        } finally {
            // Removed in finally so the thread does not keep the mobile object after this call,
            // even when the action fails.
            ipuMobileHolder.remove();
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    public static <Type> Type getBizClass(Class<Type> clz) throws Exception {
        Object obj = bizCache.get(clz);
        if (obj != null) {
            return (Type)obj;
        }
        synchronized (bizCache) {
            // Needs a public no-argument constructor, since getConstructor finds only public ones.
            obj = clz.getConstructor(new Class[] {}).newInstance(new Object[] {});
            bizCache.put(clz, obj);
        }
        return (Type)obj;
    }

    public static IIpuMobile getIpuMobile() {
        return ipuMobileHolder.get();
    }

    /**
     * 保存请求地址
     * 
     * @param url
     */
    public static void recordReqUrl(String url) {
        // A single static slot shared by all threads; the last call wins.
        reqUrl = url;
    }

    /**
     * 获取上个请求地址
     * 
     * @return
     */
    public static String takeReqUrl() {
        return reqUrl;
    }

}
