package com.ai.ipu.mobile.plugin;

import com.ai.ipu.mobile.common.MobileCache;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import app.crypto.DesCipher;

import org.json.JSONArray;

import java.security.Key;

/**
 * 存储：内存缓存（应用退出即清空）与离线缓存（IPU_MOBILE_STORAGE偏好设置，可DES加密）
 */
public class MobileStorage extends Plugin {
	private static final String OFFLINE_CACHE = "IPU_MOBILE_STORAGE";

	public MobileStorage(IIpuMobile ipumobile) {
		super(ipumobile);
	}

	/**
	 * 加密离线缓存的密钥
	 */
	private Key getKey() throws Exception {
		return DesCipher.getDesKey(context.getPackageName());
	}

	/**
	 * 页面动作：存入内存缓存，参数为键、值
	 */
	public void setMemoryCache(JSONArray args) throws Exception {
		MobileCache.getInstance().put(args.getString(0), args.getString(1));
	}

	/**
	 * 页面动作：取内存缓存，参数为键、默认值
	 */
	public void getMemoryCache(JSONArray args) throws Exception {
		Object value = MobileCache.getInstance().get(args.getString(0));
		callback(value != null ? value.toString() : args.optString(1, ""));
	}

	/**
	 * 页面动作：存入离线缓存，参数为键、值、是否加密
	 */
	public void setOfflineCache(JSONArray args) throws Exception {
		if (args.optBoolean(2)) {
			SharedPrefUtil.put(OFFLINE_CACHE, args.getString(0), args.getString(1), getKey());
		} else {
			SharedPrefUtil.put(OFFLINE_CACHE, args.getString(0), args.getString(1));
		}
	}

	/**
	 * 页面动作：取离线缓存，参数为键、默认值、是否加密
	 */
	public void getOfflineCache(JSONArray args) throws Exception {
		String defValue = isNull(args.optString(1)) ? "" : args.optString(1);
		callback(getOfflineCache(args.getString(0), defValue, args.optBoolean(2)));
	}

	/**
	 * 取离线缓存，未存时为defValue
	 */
	public String getOfflineCache(String key, String defValue, Boolean isEncrypt) throws Exception {
		String value = SharedPrefUtil.get(OFFLINE_CACHE, key, null);
		if (value == null) {
			return defValue;
		}
		return Boolean.TRUE.equals(isEncrypt) ? DesCipher.decryptString(getKey(), value) : value;
	}
}
