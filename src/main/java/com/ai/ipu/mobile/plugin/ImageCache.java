/*
 * Plugin that fetches images through GlideUtil's file cache and hands the results to the script
 * side. Callback tags are kept in a FIFO queue: setCallback adds a tag and getCallback takes the
 * oldest one. Single lookups go through an AsyncTask and answer through callback. Batch lookups
 * run on a shared five-thread pool and answer through an 'ipuImgDownload' script event carrying
 * the url and the local path. saveImageToAlbum copies a cached image into the system Pictures
 * directory or the app's image directory under a time-stamped name and asks the media scanner to
 * index it. clearImageCache empties the Glide cache off the UI thread.
 */
package com.ai.ipu.mobile.plugin;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.DirectionUtil;
import com.ai.ipu.mobile.utils.GlideUtil;
import com.ailk.common.data.impl.DataMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class ImageCache extends Plugin {

	public ImageCache(IIpuMobile iIpuMobile) {
		super(iIpuMobile);
	}

	/**
	 * Tags are handed out oldest first; an empty queue yields "" rather than null.
	 */
	private LinkedList<String> callbackQueue = new LinkedList<>();

	@Override
	protected String getCallback() {
		String callback = callbackQueue.poll();
		return callback == null ? "" : callback;
	}

	@Override
	public void setCallback(String tag) {
		callbackQueue.add(tag);
	}

	private String buildFileName(String pattern) {
		// Names the file to the second, e.g. pattern "png" gives yyyyMMddkkmmss + ".png", so two
		// saves with the same suffix in the same second share a name.
		DateFormat format = new SimpleDateFormat("yyyyMMddkkmmss");
		String fileName = format.format(new Date());
		fileName += "." + pattern;
		return fileName;
	}

	protected String getSuffix(String url) {
		String type = FileUtil.getFileExtension(url);
		// A URL with no detectable extension is saved as jpg.
		if (type == null || type.isEmpty()) {
			type = "jpg";
		}
		return type;
	}

	private static ExecutorService executor;

	/**
	 * Double-checked lazy creation: the first caller builds one pool of 5 threads, shared by every
	 * instance for the life of the process.
	 */
	private static ExecutorService getExecutor() {
		if (executor == null) {
			synchronized (ImageCache.class) {
				if (executor == null) {
					executor = Executors.newFixedThreadPool(5);
				}
			}
		}
		return executor;
	}

	/**
	 * When notReplace is true the cached file is deleted and fetched again. Either way the outcome
	 * is reported only as an event, with an empty path on failure.
	 */
	private void fetchImage(String url, boolean notReplace) {
		executor = getExecutor();
		Runnable runnable = new Runnable() {

			public void run() {
				try {
					// 阻塞，只有在成功返回或者异常的时候才会有返回
					File file = GlideUtil.getFile(context, url);
					if (notReplace) {
						file.delete();
						file = GlideUtil.getFile(context, url);
					}
					DataMap data = new DataMap();
					data.put("url", url);
					data.put("path", Uri.fromFile(file).toString());
					triggerJsEvent(data.toString());
				} catch (Exception e) {
					Log.w(TAG, e.getMessage(), e);
					DataMap data = new DataMap();
					data.put("url", url);
					data.put("path", "");
					triggerJsEvent(data.toString());
				}
			}

		};
		executor.execute(runnable);
	}

	/**
	 * lacation 1 targets the public Pictures directory and any other value the app's image
	 * directory. A null file makes the FileInputStream constructor throw, which is caught and
	 * returns false.
	 */
	private boolean writeImageFile(final File file, final String pattern, final int lacation) {
		FileInputStream in = null;

		try {
			in = new FileInputStream(file);
			// 存储到相册中
			String dirPath;
			if (1 == lacation)
				dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
			else
				dirPath = DirectionUtil.getInstance(context).getImageDirection(true);
			File dir = new File(dirPath);
			// Returns false when the directory is missing and cannot be created.
			if (!dir.exists() && !dir.mkdirs()) {
				return false;
			}
			String filename = FileUtil.connectFilePath(dirPath, buildFileName(pattern));
			FileUtil.writeFile(in, filename);

			scanMediaFile(filename);
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(), e);
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				Log.w(TAG, e.getMessage(), e);
			}
		}
		return true;
	}

	private void scanMediaFile(String filename) {
		File file = new File(filename);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	private void triggerJsEvent(String data) {
		String template = "(function(msg){";
		template += "IpuMobile.triggerEvent";
		template += "('ipuImgDownload',unescape(msg));})";
		// Newlines and single quotes are replaced before escaping, and the result is placed in a
		// single-quoted literal that the script passes through unescape before firing
		// 'ipuImgDownload'.
		String escapeData = EscapeUnescape.escape(data.replaceAll("\n", "%0a").replaceAll("'", "%27"));
		String parameter = "'" + escapeData + "'";
		template = template + "(" + parameter + ")";
		Log.d(TAG, template);
		executeJs(template);
	}

	/**
	 * The cache is cleared on a worker thread, and callback(null) runs on the UI thread once it
	 * finishes.
	 */
	public void clearImageCache(JSONArray args) throws Exception {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				GlideUtil.clearCache(context);
				return null;
			}

			@Override
			protected void onPostExecute(Void data) {
				callback(null);
			}
		}.execute();
	}

	public void saveImageToAlbum(JSONArray args) throws Exception {
		final String url = args.getString(0);
		// optInt gives 0 when the argument is absent, so the app album is the default.
		final int lacation = args.optInt(1);// 默认存放到app相册0,选1时表示存放到系统相册

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... arg0) {
				File file = null;
				try {
					file = GlideUtil.getFile(context, url);
				} catch (Exception e) {
					Log.w(TAG, e.getMessage(), e);
				}
				return writeImageFile(file, getSuffix(url), lacation);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Reports "0" when the image was written and "1" for any failure, including a
				// failed fetch.
				String msg = result ? "0" : "1";
				callback(msg);
			}
		}.execute();
	}

	public void setImageWithURLs(JSONArray args) throws Exception {
		// 结果只走事件，本次调用入队的回调不用，出队以免后续调用的结果错位
		callbackQueue.pollLast();
		JSONArray urls = args.getJSONArray(0);
		// optBoolean is false when absent, so cached files are reused by default.
		boolean substitute = args.optBoolean(1);
		for (int i = 0; i < urls.length(); i++) {
			String url = urls.getString(i);
			fetchImage(url, substitute);
		}
	}

	/**
	 * Calls back with the file URI string, or null if the fetch failed.
	 */
	public void setImageWithURL(String url, final boolean substitute) throws Exception {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String uri = null;
				try {
					File file = GlideUtil.getFile(context, url);
					if (substitute) {
						file.delete();
						file = GlideUtil.getFile(context, url);
					}

					uri = Uri.fromFile(file).toString();
				} catch (Exception e) {
					Log.w(TAG, e.getMessage(), e);
				}
				return uri;
			}

			@Override
			protected void onPostExecute(String result) {
				callback(result);
			}
		}.execute();
	}

	/**
	 * args[0] is the image URL and args[1] an optional flag that forces a fresh download.
	 */
	public void setImageWithURL(JSONArray args) throws Exception {
		String url = args.getString(0);
		boolean substitute = args.optBoolean(1);
		setImageWithURL(url, substitute);
	}

}
