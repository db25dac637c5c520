package app.toast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * The window a toast view is added to: the window manager of the activity in front, which the manager follows
 * through the activity lifecycle; the toast is hidden when that activity pauses.
 */
final class ToastWindowManager implements Application.ActivityLifecycleCallbacks
{
    private final ToastWindowHandler handler;
    private final Application application;
    private Activity foreground;

    private ToastWindowManager(ToastWindowHandler handler, Application application)
    {
        this.handler = handler;
        this.application = application;
    }

    static ToastWindowManager create(ToastWindowHandler handler, Application application)
    {
        ToastWindowManager manager = new ToastWindowManager(handler, application);
        application.registerActivityLifecycleCallbacks(manager);
        return manager;
    }

    WindowManager getWindowManager()
    {
        Context context = foreground != null ? foreground : application;
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        foreground = activity;
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        if (activity == foreground)
        {
            handler.hide();
            foreground = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
