package testsupport;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

/**
 * Preview frames for Robolectric's camera, as a phone's camera delivers them (NV21, the camera's preview size).
 */
public final class CameraFrames {
	private CameraFrames() {
	}

	/** A white frame with the QR code of text (none when null) in its middle, half the frame's short side wide. */
	public static byte[] qrFrame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int width = size.width;
		int height = size.height;
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 0xff);
		if (text != null) {
			int side = Math.min(width, height) / 2;
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			int left = (width - side) / 2;
			int top = (height - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (matrix.get(x, y)) {
						frame[(top + y) * width + left + x] = 0;
					}
				}
			}
		}
		return frame;
	}
}
