package app.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The printer scan's camera: opens it turned upright, runs the preview and hands single preview
 * frames and focus results to handlers. The scan box is a centred square three quarters of the
 * screen wide.
 */
public final class CameraManager2 {

	private static CameraManager2 instance;

	private final Context context;
	private final CameraAutoFocusCallback autoFocusCallback = new CameraAutoFocusCallback();
	private Camera camera;
	private Point screenResolution;
	private Point cameraResolution;
	private boolean previewing;
	private Handler previewHandler;
	private int previewMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// One frame per request: width in arg1, height in arg2, the bytes in obj.
			if (previewHandler != null) {
				previewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
				previewHandler = null;
			}
		}
	};

	public static void init(Context context) {
		if (instance == null) {
			instance = new CameraManager2(context);
		}
	}

	public static CameraManager2 getInstance() {
		return instance;
	}

	private CameraManager2(Context context) {
		this.context = context;
	}

	public Camera getCamera() {
		return camera;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
			Camera.Parameters parameters = camera.getParameters();
			cameraResolution = bestPreviewSize(parameters, Math.max(screenResolution.x, screenResolution.y),
					Math.min(screenResolution.x, screenResolution.y));
			parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
			camera.setParameters(parameters);
			camera.setDisplayOrientation(90);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewHandler = null;
			autoFocusCallback.configure(null, 0);
			previewing = false;
		}
	}

	void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusCallback.configure(handler, message);
			camera.autoFocus(autoFocusCallback);
		}
	}

	/** The scan box on the screen, or null before the camera has been opened. */
	Rect getFramingRect() {
		if (screenResolution == null) {
			return null;
		}
		int size = Math.min(screenResolution.x, screenResolution.y) * 3 / 4;
		int left = (screenResolution.x - size) / 2;
		int top = (screenResolution.y - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	/** data is an upright frame width x height; the scan box is cut out of it. */
	PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect frame = getFramingRect();
		int left = frame.left * width / screenResolution.x;
		int top = frame.top * height / screenResolution.y;
		int right = frame.right * width / screenResolution.x;
		int bottom = frame.bottom * height / screenResolution.y;
		return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
	}

	private static Point bestPreviewSize(Camera.Parameters parameters, int width, int height) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		Point best = null;
		int bestDiff = Integer.MAX_VALUE;
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				int diff = Math.abs(size.width - width) + Math.abs(size.height - height);
				if (diff < bestDiff) {
					bestDiff = diff;
					best = new Point(size.width, size.height);
				}
			}
		}
		if (best == null) {
			Camera.Size size = parameters.getPreviewSize();
			best = new Point(size.width, size.height);
		}
		return best;
	}
}
