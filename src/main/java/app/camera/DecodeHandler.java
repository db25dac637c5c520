package app.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.scan.ui.ScanDialog;

import com.ai.ipu.scan.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * Decodes one preview frame per DECODE message and answers the dialog's CaptureHandler.
 */
final class DecodeHandler extends Handler {

    private final ScanDialog dialog;
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(ScanDialog dialog, Hashtable<DecodeHintType, Object> hints) {
        this.dialog = dialog;
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == CaptureHandler.DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == CaptureHandler.QUIT) {
            Looper.myLooper().quit();
        }
    }

    /** data is a landscape frame width x height; it is turned upright like the screen. */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(rotated, height, width))));
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        CaptureHandler target = dialog.getCaptureHandler();
        if (target == null) {
            return;
        }
        if (result != null) {
            Message.obtain(target, CaptureHandler.DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            Message.obtain(target, CaptureHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
