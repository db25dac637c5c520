/*
 * Forwards a camera auto-focus result to the Handler set by configure, as a message sent after 1.5
 * seconds that carries the success flag as its object; each configure arms one delivery.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class CameraAutoFocusCallback implements Camera.AutoFocusCallback {

    private static final String TAG = CameraAutoFocusCallback.class.getSimpleName();
    private Handler handler;
    private int message;

    CameraAutoFocusCallback() {
    }

    void configure(Handler handler, int message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message msg = handler.obtainMessage(message, success);
            handler.sendMessageDelayed(msg, 1500);
            // Clearing the handler means later callbacks are only logged until configure is called
            // again.
            handler = null;
        } else {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }

}
