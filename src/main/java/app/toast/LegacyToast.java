/*
 * Reaches the handler inside Toast's private mTN object by reflection and wraps it with
 * SafeHandler, so a WindowManager.BadTokenException raised while the toast's messages are handled
 * is swallowed instead of thrown. If any reflection step fails, the exception is ignored and the
 * toast keeps its own handler.
 */
package app.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

final class LegacyToast extends CustomToast
{
    LegacyToast(Application application)
    {
        super(application);
        try
        {
            Field field = Toast.class.getDeclaredField("mTN");
            field.setAccessible(true);
            Object tn = field.get(this);
            field = field.getType().getDeclaredField("mHandler");
            field.setAccessible(true);
            Handler handler = (Handler) field.get(tn);
            field.set(tn, new SafeHandler(handler));
        }
        catch (Exception e)
        {
        }
    }

    static final class SafeHandler extends Handler
    {
        private Handler target;

        /**
         * super() binds this handler to the constructing thread's Looper. Work is forwarded to the
         * wrapped target, and exceptions other than BadTokenException still propagate.
         */
        SafeHandler(Handler target)
        {
            super();
            this.target = target;
        }

        public void dispatchMessage(Message msg)
        {
            try
            {
                target.dispatchMessage(msg);
            }
            catch (WindowManager.BadTokenException e)
            {
            }
        }

        public void handleMessage(Message msg)
        {
            try
            {
                target.handleMessage(msg);
            }
            catch (WindowManager.BadTokenException e)
            {
            }
        }
    }
}
