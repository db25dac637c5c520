package com.ai.ipu.scan.decoding;

import android.os.Handler;
import android.os.Looper;

import app.camera.BarcodeFormats;

import com.ai.ipu.scan.activity.CaptureBaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes preview frames on its own Looper thread. Other threads reach it through getHandler().
 */
final class DecodeThread extends Thread {

	private final CaptureBaseActivity activity;
	private final Hashtable<DecodeHintType, Object> hints;
	private Handler handler;
	private final CountDownLatch handlerReady;

	DecodeThread(CaptureBaseActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet,
			ResultPointCallback resultPointCallback) {
		this.activity = activity;
		handlerReady = new CountDownLatch(1);
		hints = new Hashtable<DecodeHintType, Object>(3);
		// No formats given: decode 1D, QR code and Data Matrix
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(BarcodeFormats.ONE_D_FORMATS);
			decodeFormats.addAll(BarcodeFormats.QR_CODE_FORMATS);
			decodeFormats.addAll(BarcodeFormats.DATA_MATRIX_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	Handler getHandler() {
		try {
			handlerReady.await();
		} catch (InterruptedException ie) {
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		handlerReady.countDown();
		Looper.loop();
	}
}
