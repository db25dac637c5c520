/*
 * A toast whose show and cancel are handed to a ToastWindowHandler, which adds its view to a
 * window and removes it itself.
 */
package app.toast;

import android.app.Application;

final class ModernToast extends CustomToast
{
    private final ToastWindowHandler handler;

    ModernToast(Application application)
    {
        super(application);
        this.handler = new ToastWindowHandler(this, application);
    }

    public void cancel()
    {
        this.handler.hide();
    }

    public void show()
    {
        this.handler.show();
    }
}
