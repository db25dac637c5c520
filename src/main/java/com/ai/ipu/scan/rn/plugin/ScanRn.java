/*
 * Bridges scanning and QR code generation to React Native, reporting each outcome as
 * callback.invoke(error, value), where a null error means success. scanSingle and scanMult launch
 * the capture activities with the request codes REQ_SINGLE and REQ_MULT from Constant.
 * onActivityResult switches on that code to read the result extra, so the codes passed to
 * startActivityForResult and the cases there must stay in step. createQR encodes its first
 * argument into a 350-pixel QR code and returns it as a string.
 */
package com.ai.ipu.scan.rn.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ai.ipu.mobile.rn.plugin.RnPlugin;
import com.ai.ipu.mobile.ui.image.MobileGraphics;
import com.ai.ipu.scan.activity.CaptureMultipleActivity;
import com.ai.ipu.scan.activity.CaptureSingleActivity;
import com.ai.ipu.scan.encoding.EncodingHandler;
import com.ai.ipu.scan.rn.Constant;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.google.zxing.WriterException;

/**
 * 扫码
 */

public class ScanRn extends RnPlugin {

	// 扫描枪结果
	private String result;

	public ScanRn(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	/**
	 * 生成二维码(Rn)
	 * @param params
	 * @throws WriterException
	 */
	public void createQR(ReadableArray params) throws WriterException {
		String content_tx = params.getString(0);
		if (!isNull(content_tx)) {
			try {
				Bitmap bitmap = EncodingHandler.createQRCode(content_tx, 350);
				String base64 = MobileGraphics.bitmapToString(bitmap);
				String error = null;
				// An empty error string is still non-null, so the caller sees a failure whenever
				// the bitmap could not be turned into a string.
				if (isNull(base64)) {
					error = "";
				}
				callback.invoke(error, base64);
			} catch (Exception e) {
				// Encoding errors are reported through the callback as the exception text instead
				// of propagating to the bridge.
				callback.invoke(e.toString(), null);
			}
		} else {
			callback.invoke("生成二维码参数不能为空", null);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			// This is the default error; it is cleared only when a non-empty result arrives, so an
			// OK reply without the extra still reports failure.
			String error = "扫码失败！";
			switch (requestCode) {
			case Constant.REQ_SINGLE:// 单码扫描结果操作
				result = data.getStringExtra(Constant.RESULT_SCAN_SINGLE);
				if (!isNull(result)) {
					error = null;
				}
				callback.invoke(error, result);
				break;
			case Constant.REQ_MULT:// 多码扫描结果返回值
				result = data.getStringExtra(Constant.RESULT_SCAN_MULT);
				if (!isNull(result)) {
					error = null;
				}
				callback.invoke(error, result);
				break;
			// Unknown request codes and any result other than RESULT_OK produce no callback.
			default:
				break;
			}
		}
	}

	/**
	 * 扫单码
	 */
	public void scanSingle(ReadableArray params) {
		Intent intent = new Intent();
		intent.setClass(getRnContext(), CaptureSingleActivity.class);
		startActivityForResult(intent, Constant.REQ_SINGLE);
	}

	/**
	 * 扫描多码
	 */
	public void scanMult(ReadableArray params) {
		Intent intent = new Intent();
		intent.setClass(getRnContext(), CaptureMultipleActivity.class);
		startActivityForResult(intent, Constant.REQ_MULT);
	}
}
