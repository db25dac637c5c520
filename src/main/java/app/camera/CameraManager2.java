package app.camera;

import android.content.Context;

import com.ai.ipu.scan.camera.CameraManager;

/**
 * The printer scan's camera: the scanner's CameraManager, under the name the scan dialog calls.
 */
public final class CameraManager2 {

    public static void init(Context context) {
        CameraManager.init(context);
    }

    public static CameraManager getInstance() {
        return CameraManager.get();
    }

    private CameraManager2() {
    }
}
