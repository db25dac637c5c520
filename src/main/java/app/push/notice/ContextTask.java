/*
 * Carries a context and push message so NotificationHelper.showNotification can run with them on
 * whatever thread executes this Runnable.
 */
package app.push.notice;

import android.content.Context;

import app.push.sdk.data.PushMessage;

/**
 * context and data containing job
 */
final class ContextTask implements Runnable {
    final Context context;
    final PushMessage pushMessage;

    ContextTask(Context context, PushMessage pushMessage) {
        this.context = context;
        this.pushMessage = pushMessage;
    }

    @Override
    public final void run() {
        NotificationHelper.showNotification(context, pushMessage);
    }
}
