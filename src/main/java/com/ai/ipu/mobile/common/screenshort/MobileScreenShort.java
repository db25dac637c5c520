/*
 * Takes screenshots for the plugin's callers in three ways, and switches whether the activity
 * window may be captured at all. Full-screen capture takes two steps. fullScreenCapture stores the
 * result type and a timestamped PNG path in fields, then asks the system for screen-capture
 * consent with request code 100. onActivityResult passes the returned intent to startMirroring,
 * which mirrors the display into an ImageReader. When a frame arrives there, on a background
 * handler thread, it saves the frame, tears the projection down and calls back. The activity and
 * web-view captures draw a view straight to a file and call back at once. captureScreen sets or
 * clears FLAG_SECURE and records the flag so that getCaptrueScreenStatus can report it.
 */
package com.ai.ipu.mobile.common.screenshort;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.ImageReader.OnImageAvailableListener;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.ActivityUtil;
import com.ai.ipu.mobile.utils.ViewScreenShortUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class MobileScreenShort extends Plugin {

	public static final int TYPE_PATH = 0;
	public static final int TYPE_BASE64 = 1;
	private MediaProjection mediaProjection;
	private VirtualDisplay virtualDisplay;
	private ImageReader imageReader;
	private int screenDensity;// 屏幕密度
	private int screenWidth;
	private int screenHeight;
	private String filePath;
	private int resultType;
	private Handler callbackHandler;



	/**
	 * Reads the display metrics once, so the ImageReader and virtual display match the screen's
	 * pixel size and density at construction time; these fields are never read again from the
	 * display afterwards.
	 */
	public MobileScreenShort(IIpuMobile mobile) {
		super(mobile);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenDensity = displayMetrics.densityDpi;
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}

	/**
	 * 获取handler
	 */
	private Handler getBackgroundHandler() {
		// Creates the background thread lazily on first use and keeps reusing its looper for every
		// later capture.
		if (callbackHandler == null) {
			HandlerThread catwindow = new HandlerThread("catwindow",
					Process.THREAD_PRIORITY_BACKGROUND);
			catwindow.start();
			callbackHandler = new Handler(catwindow.getLooper());
		}
		return callbackHandler;
	}


	/**
	 * 执行截屏操作
	 */
	@TargetApi(21)
	private void startMirroring(Intent intent) {
		MediaProjectionManager projectionManager = (MediaProjectionManager) context
				.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, intent);
		// With maxImages set to 1, the reader holds at most one frame, and acquireLatestImage
		// returns the newest one.
		imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
		// AUTO_MIRROR makes the virtual display copy the default display's content into the
		// reader's surface, so no separate rendering is needed.
		virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
		// 监听
		imageReader.setOnImageAvailableListener(new OnImageAvailableListener() {
			@Override
			public void onImageAvailable(ImageReader reader) {
				Image image = reader.acquireLatestImage();
				ByteBuffer buffer = image.getPlanes()[0].getBuffer();
				int width = image.getWidth();
				int height = image.getHeight();
				int pixelStride = image.getPlanes()[0].getPixelStride();
				int rowStride = image.getPlanes()[0].getRowStride();
				int rowPadding = rowStride - pixelStride * width;
				// 创建bitmap图像
				Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
				bitmap.copyPixelsFromBuffer(buffer);
				Bitmap shareBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
				if (!TextUtils.isEmpty(filePath)) {
					ViewScreenShortUtil.saveBitmap(shareBitmap, filePath);
				}
				// Closes the image and releases the display, reader and projection before calling
				// back, so each consent produces one capture, and a new capture needs a new
				// consent.
				image.close();
				virtualDisplay.release();
				imageReader.close();
				mediaProjection.stop();
				callback(resultType == MobileScreenShort.TYPE_BASE64 ? ViewScreenShortUtil.FileToBase64(filePath) : filePath);
			}
		}, getBackgroundHandler());
	}

	/**
	 * activity截屏开关
	 *
	 * @param params
	 * @throws Exception
	 */
	public void captureScreen(JSONArray params) throws Exception {
		// optBoolean yields false when the argument is missing, so a call with no argument blocks
		// capture.
		final boolean flag = params.optBoolean(0);
		ActivityUtil.setCaptureScreenFlag(flag);
		// Window flags are changed on the UI thread; the recorded flag is set first, so a status
		// query may see the new value before the window changes.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (flag) {//允许截屏
					context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
				} else {//禁止截屏
					context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
				}
			}
		});

	}

	/**
	 * 全屏截屏
	 *
	 * @param params
	 * @throws Exception
	 */
	public void fullScreenCapture(JSONArray params) throws Exception {
		// These are fields, not locals, because the frame listener reads them later; a second call
		// before the frame arrives replaces the path and type of the first.
		resultType = params.optInt(0, TYPE_PATH);
		filePath = IpuAppInfo.getSdcardAppPath() + "/screen";
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
		// The timestamp has one-second resolution, so two captures within the same second share a
		// name and the later file replaces the earlier one.
		filePath += "/screen" + formatter.format(new Date()) + ".png";
		// 准备就绪，申请截屏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			MediaProjectionManager projectionManager = (MediaProjectionManager) context
					.getSystemService(
							Context.MEDIA_PROJECTION_SERVICE);
			// Request code 100 is the value onActivityResult checks for.
			startActivityForResult(projectionManager.createScreenCaptureIntent(), 100);
		} else {
			// On older platforms only a log line is written and no callback is sent.
			Log.e("TAG", "版本过低,无法截屏");
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request 100 with a non-null intent goes on to mirroring; in every other case
		// nothing calls back.
		if (requestCode == 100 && intent != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				startMirroring(intent);
			}
		}
	}

	/**
	 * 获取当前是否允许截屏
	 * @param params
	 * @throws Exception
	 */
	public void getCaptrueScreenStatus(JSONArray params) throws Exception {
		// Reports the flag last stored through captureScreen as the string "true" or "false".
		callback(String.valueOf(ActivityUtil.getCaptureScreenFlag()));
	}

	/**
	 * activity截屏
	 * @param params
	 * @throws Exception
	 */
	public void getScreenImage(JSONArray params) throws Exception {
		// These locals shadow the fields, so this capture does not disturb a pending full-screen
		// capture.
		int resultType = params.optInt(0, TYPE_PATH);
		String filePath = IpuAppInfo.getSdcardAppPath() + "/screen";
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
		filePath += "/activity" + formatter.format(new Date()) + ".png";
		// The decor view covers this activity's whole window, so only this app's own content is
		// captured.
		ViewScreenShortUtil.saveViewImage(context.getWindow().getDecorView(), filePath);
		//返回结果
    	if (resultType == TYPE_BASE64) {
            callback(ViewScreenShortUtil.FileToBase64(filePath));
        } else {
        	callback(filePath);
        }
	}

	/**
	 * 无状态栏截屏
	 * @param params
	 * @throws Exception
	 */
	public void noStatusScreenCapture(JSONArray params) throws Exception {
		int resultType = params.optInt(0, TYPE_PATH);
		String filePath = IpuAppInfo.getSdcardAppPath() + "/screen";
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
		filePath += "/activity" + formatter.format(new Date()) + ".png";
		// Only the current web view is drawn, leaving out the status bar and other window chrome;
		// the file name uses the same "activity" prefix as getScreenImage.
		ViewScreenShortUtil.saveViewImage(ipumobile.getCurrentWebView(), filePath);
		//返回结果
		if (resultType == TYPE_BASE64) {
			callback(ViewScreenShortUtil.FileToBase64(filePath));
		} else {
			callback(filePath);
		}
	}
}
