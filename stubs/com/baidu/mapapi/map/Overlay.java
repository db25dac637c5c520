// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay: something BaiduMap keeps and draws.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;

public abstract class Overlay {

	BaiduMap map;
	int zIndex;
	private Bundle extraInfo;

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	abstract void draw(Canvas canvas, Projection projection, Paint paint);

	/** Redraws the map that holds this overlay. */
	void changed() {
		if (map != null) {
			map.view.redraw();
		}
	}

	static void outline(Canvas canvas, Path path, Stroke stroke, Paint paint) {
		if (stroke != null) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke.strokeWidth);
			paint.setColor(stroke.color);
			canvas.drawPath(path, paint);
		}
	}
}
