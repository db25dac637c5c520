/*
 * Draws the scan overlay. onDraw reads the framing rectangle from the CameraManager singleton and
 * dims everything outside it. It then draws either a frozen result bitmap or green corner brackets
 * with a moving scan line. The line's position lives in scanLineY and advances 5 pixels per frame;
 * in the scanning state, each frame schedules a repaint of the frame area after 10 ms, and that
 * loop drives the animation. drawViewfinder and drawResultBitmap switch between the two states by
 * setting resultBitmap and invalidating, while addPossibleResultPoint collects points that each
 * frame swaps into lastPossibleResultPoints.
 */
package com.ai.ipu.scan.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ai.ipu.scan.R;
import com.ai.ipu.scan.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation.
 */
public class ViewfinderView extends View {
	/**
	 * 刷新界面的时间
	 */
	private static final long ANIMATION_DELAY = 10L;
	private static final int CURRENT_POINT_OPACITY = 0xFF;

	/**
	 * Because this field is static, the density of the most recently constructed view is shared by
	 * every instance.
	 */
	private static float density;
	private final int maskColor;// 遮罩部分的颜色
	private final int resultColor;// 显示结果时遮罩部分的颜色
	private final int resultPointColor;// 可能结果点的颜色
	private int scanLineY = 0;
	private int cornerLength;
	private Paint paint;
	private Bitmap resultBitmap;
	private Collection<ResultPoint> possibleResultPoints;
	private Collection<ResultPoint> lastPossibleResultPoints;
	boolean framingRectInited;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// For example, at density 3.0 each corner arm is 60 px long.
		cornerLength = (int) (20 * density);
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		resultPointColor = resources.getColor(R.color.possible_result_points);
		possibleResultPoints = new HashSet<ResultPoint>(5);
	}

	@Override
	public void onDraw(Canvas canvas) {

		Rect frame = CameraManager.get().getFramingRect();
		// Until the camera has a framing rectangle nothing is drawn and no delayed repaint is
		// scheduled, so drawing starts only after another invalidate.
		if (frame == null) {
			return;
		}
		// This runs once per view, so the line starts at the frame's top edge on the first frame
		// that has a rectangle.
		if (!framingRectInited) {
			framingRectInited = true;
			scanLineY = frame.top;
			int scanLineBottom = frame.bottom;
		}

		int width = canvas.getWidth();
		int height = canvas.getHeight();
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// Four mask bands are drawn above, left of, right of and below the frame; the +1 offsets
		// keep the frame's right and bottom edges inside the clear window.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
				paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(CURRENT_POINT_OPACITY);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {
			// Each corner is two bars: one cornerLength wide and 10 px tall, and one 10 px wide
			// and cornerLength tall.
			paint.setColor(Color.GREEN);
			canvas.drawRect(frame.left, frame.top, frame.left + cornerLength,
					frame.top + 10, paint);
			canvas.drawRect(frame.left, frame.top, frame.left + 10, frame.top
					+ cornerLength, paint);
			canvas.drawRect(frame.right - cornerLength, frame.top, frame.right,
					frame.top + 10, paint);
			canvas.drawRect(frame.right - 10, frame.top, frame.right,
					frame.top + cornerLength, paint);
			canvas.drawRect(frame.left, frame.bottom - 10, frame.left
					+ cornerLength, frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom - cornerLength,
					frame.left + 10, frame.bottom, paint);
			canvas.drawRect(frame.right - cornerLength, frame.bottom - 10,
					frame.right, frame.bottom, paint);
			canvas.drawRect(frame.right - 10, frame.bottom - cornerLength,
					frame.right, frame.bottom, paint);
			// For example, with top 100 and bottom 400 the line steps 105, 110, and so on up to
			// 395, then reaches 400 and wraps to 100, so one sweep takes 60 frames.
			scanLineY += 5;
			if (scanLineY >= frame.bottom) {
				scanLineY = frame.top;
			}
			// The line is 6 px tall, centred on scanLineY and inset 5 px from each side of the
			// frame.
			canvas.drawRect(frame.left + 5, scanLineY - 3, frame.right - 5,
					scanLineY + 3, paint);

			// Request another update at the animation interval, but only
			// repaint the laser line,
			// not the entire viewfinder mask.
			Collection<ResultPoint> currentPossible = possibleResultPoints;
			Collection<ResultPoint> currentLast = lastPossibleResultPoints;
			// Points gathered since the last frame become lastPossibleResultPoints and a fresh set
			// starts collecting; when none arrived, the previous generation is dropped.
			if (currentPossible.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				possibleResultPoints = new HashSet<ResultPoint>(5);
				lastPossibleResultPoints = currentPossible;
				paint.setAlpha(CURRENT_POINT_OPACITY);
				paint.setColor(resultPointColor);
			}
			if (currentLast != null) {
				paint.setAlpha(CURRENT_POINT_OPACITY / 2);
				paint.setColor(resultPointColor);
			}
			// Only the scanning branch reschedules a repaint, so showing a result bitmap stops the
			// animation loop.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top,
					frame.right, frame.bottom);
		}
	}

	public void drawViewfinder() {
		// Clearing the bitmap sends onDraw back to the scanning branch, which restarts the delayed
		// repaint loop.
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Draw a bitmap instead of the live scanning display.
	 * 
	 * @param barcode
	 *            An image of the decoded barcode.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

}
