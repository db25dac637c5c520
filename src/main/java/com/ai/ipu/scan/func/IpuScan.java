/*
 * Exposes barcode scanning and QR code generation to the plugin framework. The JSONArray entry
 * points delegate to no-argument versions, which record the scan mode in scanMode and launch the
 * matching capture activity with request code 0. When that activity returns, onActivityResult
 * reads the "CALLBACK_RESULT" extra and passes it to the plugin callback; scanMode is the shared
 * state that decides whether a result is handled. createQrCode encodes its first parameter into a
 * 350-pixel QR bitmap and returns it to the caller as a string through callback.
 */
package com.ai.ipu.scan.func;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.image.MobileGraphics;
import com.ai.ipu.scan.activity.CaptureMultipleActivity;
import com.ai.ipu.scan.activity.CaptureSingleActivity;
import com.ai.ipu.scan.encoding.EncodingHandler;

import org.json.JSONArray;

public class IpuScan extends Plugin {
	private ScanMode scanMode;
	private String result;
	

	public IpuScan(IIpuMobile ipuMobile) {
		super(ipuMobile);
	}

	private enum ScanMode {
		single, multiple, createQrCode,
	}
	
	public void createQrCode(JSONArray params) throws Exception{
		String content_tx = params.getString(0);
		if(!isNull(content_tx)){
			// When isNull rejects the content, no callback is made at all, so the caller receives
			// no reply.
			Bitmap bitmap = EncodingHandler.createQRCode(content_tx, 350);
			callback(MobileGraphics.bitmapToString(bitmap));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// scanMode is set only by scanSingle or scanMultiple; a result before either is not ours.
		if (resultCode == Activity.RESULT_OK && scanMode != null) {
			switch (scanMode) {
			case single:
			case multiple:
				// The request code is not checked, and both modes read the same extra key; a
				// RESULT_OK reply is assumed to carry extras.
				result = data.getExtras().getString("CALLBACK_RESULT");
				callback(result);
				break;
			default:
				break;
			}
		}
	}
	
	public void scanMultiple() {
		scanMode = ScanMode.multiple;
		Intent intent = new Intent(context, CaptureMultipleActivity.class);
		startActivityForResult(intent, 0);
	}
	
	public void scanMultiple(JSONArray params) throws Exception {
		scanMultiple();
	}

	public void scanSingle() {
		scanMode = ScanMode.single;
		Intent intent = new Intent(context, CaptureSingleActivity.class);
		startActivityForResult(intent, 0);
	}
	
	public void scanSingle(JSONArray params) throws Exception {
		scanSingle();
	}

}
