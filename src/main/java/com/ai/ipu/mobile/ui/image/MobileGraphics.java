package com.ai.ipu.mobile.ui.image;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Pictures as text for the page: a bitmap as Base64 of its PNG.
 */
public class MobileGraphics {

	public static String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
