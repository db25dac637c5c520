package com.ixvodor.wewinprinter_utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类：图片转Base64字符串、保存图片
 */
public class ixvodorPrinterBitmapHelper {

	/**
	 * 将图片以PNG格式编码为Base64字符串（不换行）
	 *
	 * @param bitmap 图片实例
	 * @return 返回Base64字符串，图片为空时返回空字符串
	 */
	public static String Bitmap2Base64String(Bitmap bitmap) {
		if (bitmap == null) return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 将图片以PNG格式保存到指定路径（目录需已存在）
	 *
	 * @param bitmap   图片实例
	 * @param pathName 保存路径/文件名称
	 * @throws IOException 写入失败时抛出
	 */
	public static void savePic(Bitmap bitmap, String pathName) throws IOException {
		try (FileOutputStream out = new FileOutputStream(pathName)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		}
	}
}
