package app.camera;

import android.app.Activity;

import com.ai.ipu.scan.decoding.InactivityTimer;

/**
 * The scan dialog's inactivity timer: the scanner's InactivityTimer, under the name the dialog calls.
 */
public final class ActivityMonitor extends InactivityTimer {

    public ActivityMonitor(Activity activity) {
        super(activity);
    }

    public void onDestroy() {
        shutdown();
    }
}
