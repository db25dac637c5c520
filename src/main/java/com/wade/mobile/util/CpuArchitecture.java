package com.wade.mobile.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地库：资源中libs/下按CPU架构分目录，运行时从assets复制到应用files/libs/下
 */
public class CpuArchitecture {
	public static final String LIBS_PATH = "libs/";
	public static final String CPU_ARCHITECTURE_PATH = LIBS_PATH + Build.CPU_ABI + "/";

	/**
	 * 把assets中的文件复制为files/libs/下的相对路径文件，目录不存在时创建
	 */
	public static void copyAssetsLib(Context context, String assetName, String relativePath) throws IOException {
		File target = new File(context.getFilesDir(), LIBS_PATH + relativePath);
		File dir = target.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("mkdirs failed: " + dir);
		}
		InputStream in = context.getAssets().open(assetName);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
