package com.ai.ipu.mobile.common.choosefile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.ai.ipu.basic.file.FileUtil;

import java.io.File;

/**
 * 把选择文件、录像等返回的Uri转为本地文件路径
 */
public class FileUriUtil {

	/**
	 * file的Uri直接取路径；content的Uri内容复制到应用缓存目录，返回副本的路径；取不到时为null
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		String name = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					name = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		if (name == null) {
			name = uri.getLastPathSegment();
		}
		File dir = new File(context.getCacheDir(), "choosefile");
		dir.mkdirs();
		File file = new File(dir, new File(name).getName());
		try {
			FileUtil.writeFile(context.getContentResolver().openInputStream(uri), file.getPath());
		} catch (Exception e) {
			return null;
		}
		return file.getPath();
	}
}
