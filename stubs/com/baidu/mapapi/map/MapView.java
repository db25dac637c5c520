// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView: a ViewGroup whose children are the map
// surface (0), the zoom controls (1) and the scale (2), then the info window while one shows. Dragging moves
// the map (while gestures are enabled); a tap goes to the marker under it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

	private final BaiduMap map;
	private final View surface;
	private final LinearLayout zoomControls;
	private final TextView scale;
	private final int touchSlop;
	private InfoWindow infoWindow;
	private View infoView;
	private boolean laidOut;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		BitmapDescriptorFactory.context = context.getApplicationContext();
		map = new BaiduMap(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		surface = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				map.draw(canvas);
			}
		};
		surface.setBackgroundColor(Color.rgb(0xf5, 0xf3, 0xf0));
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		zoomControls = new LinearLayout(context);
		zoomControls.setOrientation(LinearLayout.VERTICAL);
		zoomControls.addView(zoomButton(context, "+", MapStatusUpdateFactory.zoomIn()));
		zoomControls.addView(zoomButton(context, "-", MapStatusUpdateFactory.zoomOut()));
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));

		scale = new TextView(context);
		scale.setTextColor(Color.DKGRAY);
		addView(scale, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM));
		statusChanged();
	}

	private Button zoomButton(Context context, String text, final MapStatusUpdate update) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.animateMapStatus(update);
			}
		});
		return button;
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	public void showScaleControl(boolean show) {
		scale.setVisibility(show ? VISIBLE : GONE);
	}

	// No tiles, render thread or saved state: the lifecycle calls have nothing to create, pause or resume.

	public void onCreate(Context context, Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Drops the overlays and the info window. */
	public void onDestroy() {
		map.clear();
	}

	void redraw() {
		surface.invalidate();
	}

	/** Redraws, moves the info window and shows how many metres 100 pixels span at the centre. */
	void statusChanged() {
		redraw();
		int metres = (int) Math.round(100 * map.getProjection().metresPerPixel(map.getMapStatus().target.latitude));
		scale.setText(metres >= 1000 ? metres / 1000 + " 公里" : metres + " 米");
		if (infoView != null) {
			requestLayout();
		}
	}

	/** Shows the window's view (or a tappable image of its bitmap) above its point; null removes it. */
	void showInfoWindow(final InfoWindow window) {
		if (infoView != null) {
			removeView(infoView);
			infoView = null;
		}
		infoWindow = window;
		if (window == null) {
			return;
		}
		if (window.view != null) {
			infoView = window.view;
		} else {
			ImageView image = new ImageView(getContext());
			image.setImageBitmap(window.bitmap.bitmap);
			if (window.listener != null) {
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						window.listener.onInfoWindowClick();
					}
				});
			}
			infoView = image;
		}
		addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (infoView != null) {
			Point p = map.getProjection().toScreenLocation(infoWindow.position);
			int w = infoView.getMeasuredWidth(), h = infoView.getMeasuredHeight();
			int x = p.x - w / 2, y = p.y + infoWindow.yOffset - h;
			infoView.layout(x, y, x + w, y + h);
		}
		if (!laidOut && getWidth() > 0) {
			laidOut = true;
			post(new Runnable() {
				@Override
				public void run() {
					map.loaded();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		map.touched(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && map.gesturesEnabled() && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
				dragging = true;
				map.dragStarted();
			}
			if (dragging) {
				map.dragBy(lastX - event.getX(), lastY - event.getY());
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				map.dragFinished();
			} else {
				map.tapped(event.getX(), event.getY());
			}
			break;
		default:
			break;
		}
		return true;
	}
}
