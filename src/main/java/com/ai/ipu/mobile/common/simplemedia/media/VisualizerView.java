/*
 * Draws audio waveform samples as a line graph over a tinted background, recolouring the line at
 * random every few frames. setupVisualizerFxAndUi sizes the view, adds it to a parent and
 * registers a Visualizer listener that passes each waveform capture to updateVisualizer, which
 * stores the bytes and requests a redraw; onDraw then turns the latest bytes into line segments.
 */
package com.ai.ipu.mobile.common.simplemedia.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.view.ViewGroup;

/**
 * A class that draws visualizations of data received from a {@link Visualizer.OnDataCaptureListener#onWaveFormDataCapture } and
 * {@link Visualizer.OnDataCaptureListener#onFftDataCapture }
 */
public class VisualizerView extends View {
	private Paint paint;
	private byte[] waveform;
	private Rect bounds;
	private float[] points;
	/**
	 * Counts down once per draw: 3, 2, 1, 0, -1, then the fifth draw sees a negative value, picks
	 * a new colour and resets it to 3.
	 */
	private int framesUntilColorChange = 3;

	private int[] colors = new int[]{0xffff0000,0xffff7f00,0xffffff00,0xff00ff00,0xff00ffff,0xff0000ff,0xff8b00ff};

	public VisualizerView(Context context) {
		super(context);
		bounds = new Rect();
		paint = new Paint();
		setupPaint();
	}

	private void setupPaint() {
		waveform = null;
		paint.setStrokeWidth(1.0f);
		paint.setAntiAlias(true);
		paint.setColor(colors[(int) (Math.random() * colors.length)]);
	}

	public static void setupVisualizerFxAndUi(ViewGroup contentParent, final VisualizerView view, Visualizer visualizer, float percentHeigh, Context context) {
		// The value is scaled by display density, so 100 at density 2 gives a 200 pixel tall view.
		int h = (int) (percentHeigh * context.getResources().getDisplayMetrics().density);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
		view.setLayoutParams(params);
		contentParent.addView(view);

		visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		// Waveform capture only, at half the maximum rate; the FFT callback stays empty.
		visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			@Override
			public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
			}

			@Override
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
				view.updateVisualizer(waveform);
			}
		}, Visualizer.getMaxCaptureRate() / 2, true, false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xffe5bcbc);// 背景色
		if (framesUntilColorChange < 0) {
			paint.setColor(colors[(int) (Math.random() * colors.length)]);
			framesUntilColorChange = 3;
		} else
			framesUntilColorChange--;
		if (waveform == null) {
			return;
		}
		// Four floats describe one segment; the buffer is reused while it is large enough.
		if (points == null || points.length < waveform.length * 4) {
			points = new float[waveform.length * 4];
		}
		bounds.set(0, 0, getWidth(), getHeight());
		for (int i = 0; i < waveform.length - 1; i++) {
			points[i * 4] = bounds.width() * i / (waveform.length - 1);
			// Adding 128 and casting back to byte centres the sample on zero: a stored -128
			// becomes 0 and lands on the middle line, a stored 0 becomes -128 and lands at the top
			// when height is 200.
			points[i * 4 + 1] = bounds.height() / 2
					+ (((byte) (waveform[i] + 128))) * (bounds.height() / 2) / 128;
			points[i * 4 + 2] = bounds.width() * (i + 1) / (waveform.length - 1);
			points[i * 4 + 3] = bounds.height() / 2
					+ (((byte) (waveform[i + 1] + 128))) * (bounds.height() / 2) / 128;
		}
		canvas.drawLines(points, paint);
	}

	public void updateVisualizer(byte[] audioWaveform) {
		waveform = audioWaveform;
		invalidate();
	}
}
