package com.ai.ipu.mobile.frame.template;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.multiple.MultipleManager;
import com.ailk.common.data.impl.DataMap;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 资源版本管理：服务端的资源版本清单（资源地址下的res.version，JSON对象：资源路径->版本）
 * 与本地记录的版本比较，得出需要下载的资源
 */
public class ResVersionManager {
	private static final String RES_VERSION_FILE = "res.version";
	private static final String LOCAL_RECORD = "RES_VERSION_RECORD";

	/** 需要更新的资源数量 */
	public static int updateCount;
	/** 需要更新的资源：资源路径->版本 */
	public static Map<String, String> updateResMap = new LinkedHashMap<String, String>();
	/** 多应用时各子应用需要更新的资源 */
	public static Map<String, Map<String, String>> multipleUpdateResMap = new HashMap<String, Map<String, String>>();
	private static Map<String, String> remoteResVersions = new HashMap<String, String>();

	public static Map<String, String> getRemoteResVersions() throws Exception {
		String url = FileUtil.connectFilePath(TemplateManager.getResBaseUrl(), RES_VERSION_FILE);
		DataMap versions = new DataMap(HttpTool.httpRequest(url, "", "GET"));
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (String path : versions.keySet()) {
			result.put(path, versions.getString(path));
		}
		return result;
	}

	/**
	 * 记下服务端版本，找出与本地版本不同的资源
	 *
	 * @return 有资源需要更新
	 */
	public static boolean isUpdateResource(Map<String, String> serverResVersions) {
		remoteResVersions = serverResVersions;
		Map<String, String> updates = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> entry : serverResVersions.entrySet()) {
			if (!entry.getValue().equals(getLocalResVersion(entry.getKey()))) {
				updates.put(entry.getKey(), entry.getValue());
			}
		}
		if (MultipleManager.isMultiple()) {
			multipleUpdateResMap.put(MultipleManager.getCurrAppId(), updates);
		} else {
			updateResMap = updates;
		}
		updateCount = updates.size();
		return updateCount > 0;
	}

	public static int getUpdateCount() {
		return updateCount;
	}

	public static String getRemoteResVersion(String path) {
		return remoteResVersions.get(path);
	}

	public static String getLocalResVersion(String path) {
		return SharedPrefUtil.get(LOCAL_RECORD, path, "");
	}

	public static void setLocalResVersion(String path, String version) {
		SharedPrefUtil.put(LOCAL_RECORD, path, version);
	}
}
