/*
 * Renders a View into a Bitmap, writes that bitmap as a PNG file, and reads any file back as a
 * Base64 string. saveViewImage chains getViewBitmap into saveBitmap. FileToBase64 works on its own
 * and can be applied to the saved file afterwards. The file methods catch and log their I/O errors
 * instead of throwing, so a caller sees a failure only in the log or as a null Base64 result.
 */
package com.ai.ipu.mobile.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.ai.ipu.basic.string.Base64;
import com.ai.ipu.mobile.util.IpuMobileLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * description : 页面截屏工具类
 */
public class ViewScreenShortUtil {

    /**
     * 保存View格式的图片
     *
     * @param view 需要保存图片的视图
     * @param filePath 文件路径（需要设置以'.png'结尾的路径）
     */
    public static void saveViewImage(View view, String filePath) {
        String endWith = ".png";
        // A path without the ".png" suffix is only logged; PNG data is still written under that
        // name.
        if (!filePath.endsWith(endWith)) {
            Log.e(ViewScreenShortUtil.class.getSimpleName(), "file path showld end with png");
        }

        saveBitmap(getViewBitmap(view), filePath);
    }

    /**
     * get Bitmap from the view
     *
     * @param view 需要获取图片的视图
     * @return bitmap
     */
    public static Bitmap getViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        // With UNSPECIFIED on both axes the view takes its own preferred size. layout then places
        // it at the origin with that size, so the capture follows the content rather than the
        // on-screen bounds. This changes the view's current layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The cached bitmap is copied before caching is switched off, because disabling the cache
        // can release the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * save PNG
     *
     * @param bitmap bitmap实例
     * @param filePath 文件路径
     */
    public static void saveBitmap(Bitmap bitmap, String filePath) {
        File file = new File(filePath);
        // If the file cannot be created, the error is only logged. Opening the stream below then
        // reports a FileNotFoundException.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e("main", "IOException:1");
                e.printStackTrace();
            }
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            Log.e("main", "file not found:" + filePath);
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("main", "IOException:2");
            e.printStackTrace();
        }
    }

    /**
     * File Convert to Base64 String
     *
     * @param filePath 文件路径
     * @return Base64 String
     */
    public static String FileToBase64(String filePath) {
        String base64 = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n = 0;
            // Reads 4096-byte chunks until read returns -1 at end of file. The whole file is held
            // in memory before it is encoded.
            while (-1 != (n = in.read(buffer))) {
                outputStream.write(buffer, 0, n);
            }
            base64 = Base64.encode(outputStream.toByteArray());
        } catch (FileNotFoundException e) {
            IpuMobileLog.e(ViewScreenShortUtil.class.getSimpleName(), e.getMessage());
        } catch (IOException e) {
            IpuMobileLog.e(ViewScreenShortUtil.class.getSimpleName(), e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    IpuMobileLog.e(ViewScreenShortUtil.class.getSimpleName(), e.getMessage());
                }
            }

        }
        // Null when the file is missing or reading fails.
        return base64;
    }

}
