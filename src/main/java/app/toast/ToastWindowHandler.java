/*
 * Shows a toast's view by adding it to a window through ToastWindowManager, then removes it after
 * the toast's duration. The showing flag and the delayed message with what 0 tie show, hide and
 * handleMessage together on the main looper.
 */
package app.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

final class ToastWindowHandler extends Handler
{
    private boolean showing;
    private final Toast toast;
    private final String packageName;
    private final ToastWindowManager windowManager;

    ToastWindowHandler(Toast toast, Application application)
    {
        super(Looper.getMainLooper());
        this.toast = toast;
        this.packageName = application.getPackageName();
        this.windowManager = ToastWindowManager.create(this, application);
    }

    void hide()
    {
        // Clearing the pending timeout first keeps a stale message from running after an early
        // hide. A failed removeView is ignored and the flag still resets, so show can add the view
        // again.
        removeMessages(0);
        if (showing)
        {
            try
            {
                windowManager.getWindowManager().removeView(toast.getView());
            }
            catch (Exception e) {}
            showing = false;
        }
    }

    void show()
    {
        if (!showing)
        {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.height = -2;
            params.width = -2;
            params.format = -3;
            params.windowAnimations = android.R.style.Animation_Toast;
            params.setTitle("Toast");
            params.flags = 152;
            params.packageName = packageName;
            params.gravity = toast.getGravity();
            params.x = toast.getXOffset();
            params.y = toast.getYOffset();
            try
            {
                // If addView throws, the message is printed, showing stays false and no hide is
                // scheduled.
                windowManager.getWindowManager().addView(toast.getView(), params);
                showing = true;
                // A duration of 1, the value of Toast.LENGTH_LONG, hides after 3500 ms; any other
                // duration hides after 2000 ms.
                sendEmptyMessageDelayed(0, toast.getDuration() == 1 ? 3500 : 2000);
            }
            catch (Exception e)
            {
                System.out.println(e.getMessage());
            }
        }
    }

    public void handleMessage(Message msg)
    {
        hide();
    }
}
