package com.ai.ipu.mobile.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单更新：后台下载安装包到指定目录，完成后调起系统安装
 */
public class SimpleUpdate {
	private Context context;
	private String url;
	private String path;

	/**
	 * @param path 保存目录，相对路径时放在应用专属存储目录下
	 */
	public SimpleUpdate(Context context, String url, String path) {
		this.context = context;
		this.url = url;
		this.path = path;
	}

	public void update() {
		new Thread("SimpleUpdate") {
			@Override
			public void run() {
				try {
					install(download());
				} catch (Exception e) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	private File download() throws Exception {
		File dir = new File(path);
		if (!dir.isAbsolute()) {
			File root = context.getExternalFilesDir(null);
			dir = new File(root != null ? root : context.getFilesDir(), path);
		}
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IllegalStateException("创建下载目录失败:" + dir);
		}
		String name = Uri.parse(url).getLastPathSegment();
		File file = new File(dir, name == null || !name.endsWith(".apk") ? "update.apk" : name);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		return file;
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName(), apk),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
