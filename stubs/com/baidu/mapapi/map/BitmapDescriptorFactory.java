// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptorFactory.
package com.baidu.mapapi.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

public class BitmapDescriptorFactory {

	/** The application, known once a MapView exists; resources are decoded with it. */
	static Context context;

	/** Null when the id names no decodable image. */
	public static BitmapDescriptor fromResource(int resourceId) {
		if (context == null) {
			throw new IllegalStateException("BitmapDescriptorFactory.fromResource before any MapView was created");
		}
		try {
			return fromBitmap(BitmapFactory.decodeResource(context.getResources(), resourceId));
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDescriptor(bitmap);
	}

	/** Draws the view at its wrapped size into a bitmap; its listeners don't come along. */
	public static BitmapDescriptor fromView(View view) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		int width = Math.max(1, view.getMeasuredWidth()), height = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}
}
