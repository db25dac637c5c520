package com.ai.ipu.mobile.util;

import android.content.Context;
import android.text.TextUtils;

import com.ai.ipu.mobile.app.IpuAppInfo;

import java.io.File;

/**
 * 本地目录工具：sdcard目录为应用目录（IpuAppInfo.getSdcardAppPath），否则为应用内部files目录
 */
public class DirectionUtil {
	private static DirectionUtil instance;
	private Context context;

	private DirectionUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DirectionUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DirectionUtil(context);
		}
		return instance;
	}

	/**
	 * 相对路径对应的绝对路径
	 */
	public String getDirection(String path, boolean isSdcard) {
		String base = isSdcard ? IpuAppInfo.getSdcardAppPath() : context.getFilesDir().getPath();
		if (TextUtils.isEmpty(path)) {
			return base;
		}
		return new File(base, path).getPath();
	}

	public String getImageDirection(boolean isSdcard) {
		return getDirection("image", isSdcard);
	}

	public String getAudioDirection(boolean isSdcard) {
		return getDirection("audio", isSdcard);
	}

	/**
	 * 资源目录下的相对路径；资源目录为空时即文件路径，文件路径为空时为null
	 */
	public String getRelativePath(String filePath, String resourceDir) {
		if (TextUtils.isEmpty(filePath) || "null".equals(filePath)) {
			return null;
		}
		if (TextUtils.isEmpty(resourceDir) || "null".equals(resourceDir)) {
			return filePath;
		}
		return resourceDir + File.separator + filePath;
	}
}
