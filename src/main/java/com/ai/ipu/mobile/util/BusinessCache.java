/*
 * Key-value store for business data, kept as a DataMap under "BUSINESS_CACHE" in MobileCache.
 * Every operation goes through getCache, which puts a new empty map in place if the entry is
 * missing. This keeps the calls working after that entry has been removed from MobileCache.
 */
package com.ai.ipu.mobile.util;

import com.ai.ipu.mobile.common.MobileCache;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

/**
 * 业务数据缓存,存放在MobileCache中
 * 
 */
public class BusinessCache {
    private static BusinessCache instance = null;

    private BusinessCache() {
        // Seeds the entry on first creation of the singleton.
        MobileCache.getInstance().put("BUSINESS_CACHE", new DataMap());
    }

    /**
     * 获取业务缓存,不存在时新建
     * 
     */
    private IData getCache() {
        // If the entry is missing, an empty DataMap is stored first, so the method never returns
        // null.
        if (MobileCache.getInstance().get("BUSINESS_CACHE") == null) {
            MobileCache.getInstance().put("BUSINESS_CACHE", new DataMap());
        }
        return (IData) MobileCache.getInstance().get("BUSINESS_CACHE");
    }

    public static BusinessCache getInstance() {
        // The instance is created lazily on the first call.
        if (instance == null) {
            synchronized (BusinessCache.class) {
                instance = new BusinessCache();
            }
        }
        return instance;
    }

    public void clear() {
        this.getCache().clear();
    }

    /**
     * 从MobileCache中获取key对应的Data
     * 
     */
    public Object get(String key) {
        synchronized (key) {
            return this.getCache().get(key);
        }
    }

    public void put(String key, Object value) {
        synchronized (key) {
            this.getCache().put(key, value);
        }
    }

    public void remove(String key) {
        synchronized (key) {
            // The entry is removed only when its value is non-null; a missing key is a no-op.
            if (this.getCache().get(key) != null) {
                this.getCache().remove(key);
            }
        }
    }
}
