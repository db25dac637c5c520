/*
 * Runs a background thread with its own Looper and DecodeHandler, built from hints that the
 * constructor assembles: the allowed formats, an optional character set and a result point
 * callback. Other threads call getHandler, which blocks on a latch until run has created the
 * handler, so messages are posted only once the loop's handler exists.
 */
package app.camera;

import android.os.Handler;
import android.os.Looper;

import app.scan.ui.ScanDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {

    private final ScanDialog owner;
    private final Hashtable<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerReady;

    DecodeThread(ScanDialog owner, Vector<BarcodeFormat> decodeFormats, String characterSet, ResultPointCallback resultPointCallback) {
        this.owner = owner;
        handlerReady = new CountDownLatch(1);

        hints = new Hashtable<DecodeHintType, Object>(3);

        // No formats given: decode 1D, QR code and Data Matrix
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.addAll(BarcodeFormats.ONE_D_FORMATS);
            decodeFormats.addAll(BarcodeFormats.QR_CODE_FORMATS);
            decodeFormats.addAll(BarcodeFormats.DATA_MATRIX_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }

        // Hashtable accepts no null values, so a null resultPointCallback makes this put throw
        // NullPointerException.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    Handler getHandler() {
        try {
            // If the wait is interrupted, the method falls through and can return null because run
            // has not yet set the handler.
            handlerReady.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void run() {
        try {
            Looper.prepare();
            handler = new DecodeHandler(owner, hints);
            // Counting down only after the handler exists releases any waiting getHandler callers;
            // Looper.loop then blocks this thread until its looper quits.
            handlerReady.countDown();
            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
