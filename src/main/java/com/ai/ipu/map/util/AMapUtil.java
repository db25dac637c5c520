package com.ai.ipu.map.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 类说明：高德地图工具类<br>
 */
public class AMapUtil {

	/**
	 * 方法说明：创建标注图片<br>
	 * Its layout params are FrameLayout's, since it is added to the MapView (a FrameLayout).
	 */
	public static ImageView createMarkImageView(Context context, int resId) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(resId);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return imageView;
	}

	/**
	 * 方法说明：把LatLonPoint对象转化为LatLng对象<br>
	 */
	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
