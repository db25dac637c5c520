/*
 * Holds a single process-wide key/value cache. When the running application is an
 * IpuBasicApplication, it reuses that application's global map, so entries are shared with other
 * users of that map; otherwise it keeps its own HashMap.
 */
package com.ai.ipu.mobile.common;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.frame.IpuBasicApplication;

import java.util.HashMap;
import java.util.Map;

public final class MobileCache {

	private Map<String, Object> cache;

	private static MobileCache instance;

	private MobileCache() {
		// 使用应用服务级别缓存
		if (ApplicationManager.getApplication() instanceof IpuBasicApplication) {
			cache = ((IpuBasicApplication) ApplicationManager.getApplication()).getGlobalCacheMap();
		} else {
			cache = new HashMap<String, Object>();
		}
	}

	/**
	 * Double-checked locking: the second null test stops two threads that both passed the first
	 * test from building two instances.
	 */
	public static MobileCache getInstance() {
		if (instance == null) {
			synchronized (MobileCache.class) {
				if (instance == null) {
					instance = new MobileCache();
				}
			}
		}
		return instance;
	}

	/**
	 * <清空定制缓存>
	 */
	public void clear() {
		if (cache != null) {
			cache.clear();
		}
	}

	/**
	 * <获取缓存>
	 *
	 * @param key
	 * @return Object
	 */
	public Object get(String key) {
		// Returns null both for a missing key and for a key stored with a null value.
		return cache.get(key);
	}

	/**
	 * <放入定制缓存>
	 *
	 * @param key
	 * @param obj
	 */
	public void put(String key, Object obj) {
		if (cache != null) {
			cache.put(key, obj);
		}
	}

	/**
	 * <移除定制缓存>
	 *
	 * @param key
	 */
	public void remove(String key) {
		// A key mapped to null is left in place, since its lookup returns null.
		if (cache.get(key) != null) {
			cache.remove(key);
		}
	}
}
