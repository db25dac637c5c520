package app.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the preview outside the scan box and draws the box's corners.
 */
public final class ViewfinderView2 extends View {

	private final Paint paint = new Paint();

	public ViewfinderView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refresh() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager2 manager = CameraManager2.getInstance();
		Rect frame = manager == null ? null : manager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setColor(Color.GREEN);
		int corner = frame.width() / 8;
		canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + 6, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + 6, frame.top + corner, paint);
		canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + 6, paint);
		canvas.drawRect(frame.right - 6, frame.top, frame.right, frame.top + corner, paint);
		canvas.drawRect(frame.left, frame.bottom - 6, frame.left + corner, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - corner, frame.left + 6, frame.bottom, paint);
		canvas.drawRect(frame.right - corner, frame.bottom - 6, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - 6, frame.bottom - corner, frame.right, frame.bottom, paint);
	}
}
