/*
 * Plugin that downloads a URL into a named directory and reports the outcome. downloadFile checks
 * the busy flag and the requested directory name, then resolves the directory through
 * DirectionUtil. downloadInBackground runs downloadToDirectory in an AsyncTask and sends callback
 * "0" on success or "1" on failure. downloadToDirectory names the file after the URL's last path
 * segment and refuses a target that resolves outside the directory. It skips files that already
 * exist, and after a completed download it asks the media scanner to index the file. Progress and
 * results are shown to the user as toasts posted to the UI thread.
 */
package com.ai.ipu.mobile.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.DirectionUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;

public class DownloadFile extends Plugin {

	public DownloadFile(IIpuMobile iIpuMobile) {
		super(iIpuMobile);
	}

	private InputStream openUrlStream(String urlStr) throws Exception {
		URL url = new URL(urlStr);
		URLConnection urlConn = url.openConnection();
		return new BufferedInputStream(urlConn.getInputStream());
	}

	private void showToast(final Activity act, final String text) {
		// Toasts must be shown on the UI thread, and callers here run on a background thread.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(act, text, Toast.LENGTH_LONG).show();
			}
		});

	}

	private void downloadToDirectory(final Activity act, final String fileUrl, String direPath) throws Exception {
		File baseFile = new File(direPath);
		if (!baseFile.exists()) {
			baseFile.mkdirs();
		}
		String fileName = direPath + "/" + fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
		File targetFile = new File(fileName);
		// Canonical paths resolve "..", so a URL ending in "/.." resolves to the parent of the
		// directory, fails this check and throws before any file is opened.
		if (!isInsideDirectory(baseFile, targetFile)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		String msg = "";
		// An existing file is never downloaded again or overwritten; the user only sees an
		// "already exists" toast.
		if (!targetFile.exists()) {
			InputStream fileStream = openUrlStream(fileUrl);
			FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
			try {
				byte[] buffer = new byte[1024];
				int temp = -1;
				while ((temp = fileStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, temp);
				}
				fileOutputStream.flush();
			} catch (Exception e) {
				try {
					fileOutputStream.close();
				} catch (IOException ignored) {
				}
				try {
					fileStream.close();
				} catch (IOException ignored) {
				}
				targetFile.delete();
				throw e;
			}
			fileOutputStream.close();
			fileStream.close();
			// Asks the media scanner to index the new file so it shows up in gallery and file
			// apps.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(targetFile));
			act.sendBroadcast(intent);
			msg = "下载成功,文件已保存到" + fileName;
		} else {
			msg = "文件已存在";
		}
		showToast(act, msg);
	}

	private static boolean isInsideDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/dl2/x" from passing as inside
		// "/data/dl".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return target.getCanonicalPath().startsWith(prefix);
	}

	private static boolean hasParentSegment(String name) {
		// Splits on "/" only, so "a/../b" returns true while "a/..b" returns false.
		for (String segment : name.split("/")) {
			if ("..".equals(segment)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Set while a background download runs; while it is true, downloadFile only shows a toast and
	 * returns.
	 */
	private boolean downloading = false;

	private void downloadInBackground(final Activity act, final String fileUrl, final String dirPath) {
		new AsyncTask<String, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				try {
					downloading = true;
					downloadToDirectory(act, fileUrl, dirPath);
				} catch (Exception e) {
					e.printStackTrace();
					showToast(act, "下载异常，保存失败！");
					// Failure reports "1"; success reaches callback("0") only after the finally
					// block has cleared the flag.
					callback("1");
					return false;
				} finally {
					downloading = false;
				}
				callback("0");
				return true;
			}

		}.execute();
	}

	/**
	 * Holds the last accepted directory name, so a later call with no name reuses it; it starts as
	 * "download".
	 */
	String directionName = "download";

	public void downloadFile(JSONArray args) {
		if (downloading) {
			showToast(context, "正在下载中");
			return;
		}
		String url = args.optString(0);
		// An empty second argument or the literal text "null" (any case) falls back to the current
		// directionName.
		String requestedName = (!TextUtils.isEmpty(args.optString(1))) && (!args.optString(1).equalsIgnoreCase("null"))
				? args.optString(1) : directionName;
		// Names containing a ".." segment are rejected before being stored, so a bad name never
		// replaces directionName.
		if (hasParentSegment(requestedName)) {
			showToast(context, "下载异常，保存失败！");
			callback("1");
			return;
		}
		directionName = requestedName;
		String dirPath = DirectionUtil.getInstance(context).getDirection(directionName, true);
		downloadInBackground(context, url, dirPath);
	}
}
