package com.ai.ipu.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Opens the camera, runs its preview and hands single preview frames and focus results to
 * handlers. The scan box is a square three quarters of the screen wide.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final CameraConfig cameraConfig;
	private final PreviewFrameHandler previewFrameHandler;
	private final AutoFocusHandler autoFocusHandler;
	private Camera camera;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private boolean initialized;
	private boolean previewing;
	/** Top of the scan box as a fraction of the screen height; below 0 the box is centred. */
	private float scanWindowTop = -1f;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.cameraConfig = new CameraConfig(context);
		previewFrameHandler = new PreviewFrameHandler(cameraConfig, true);
		autoFocusHandler = new AutoFocusHandler();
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
			if (!initialized) {
				initialized = true;
				cameraConfig.initFromCameraParameters(camera);
			}
			cameraConfig.setDesiredCameraParameters(camera);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewFrameHandler.setHandler(null, 0);
			autoFocusHandler.setHandler(null, 0);
			previewing = false;
		}
	}

	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewFrameHandler.setHandler(handler, message);
			camera.setOneShotPreviewCallback(previewFrameHandler);
		}
	}

	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusHandler.setHandler(handler, message);
			camera.autoFocus(autoFocusHandler);
		}
	}

	public void openLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void closeLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	public void setScanWindowLocation(float top) {
		scanWindowTop = top;
		framingRect = null;
		framingRectInPreview = null;
	}

	/** The scan box on the screen, or null before the camera has been opened once. */
	public Rect getFramingRect() {
		Point screen = cameraConfig.getScreenResolution();
		if (screen == null) {
			return null;
		}
		if (framingRect == null) {
			int size = Math.min(screen.x, screen.y) * 3 / 4;
			int left = (screen.x - size) / 2;
			int top = scanWindowTop < 0 ? (screen.y - size) / 2 : (int) (screen.y * scanWindowTop);
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}

	/** The scan box in the coordinates of the upright (turned) preview frame. */
	public Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect frame = getFramingRect();
			if (frame == null) {
				return null;
			}
			Point camera = cameraConfig.getCameraResolution();
			Point screen = cameraConfig.getScreenResolution();
			Rect rect = new Rect(frame);
			rect.left = frame.left * camera.y / screen.x;
			rect.right = frame.right * camera.y / screen.x;
			rect.top = frame.top * camera.x / screen.y;
			rect.bottom = frame.bottom * camera.x / screen.y;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/** data is an upright frame width x height (luminance plane first); the scan box is cut out. */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				Math.min(rect.width(), width - rect.left), Math.min(rect.height(), height - rect.top), false);
	}
}
