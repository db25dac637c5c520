/*
 * Base handler for NearMarketingActivity requests. It receives results that worker threads post
 * and acts on them on the handler's thread. It dismisses the wait view, then chooses by msg.arg1:
 * 1 goes to the subclass's success hook, 0 shows a network-failure dialog, and 2 shows a
 * data-failure dialog plus a toast with the exception. Both failure hooks can be overridden.
 */
package com.normeria.yth.func;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.normeria.yth.renew.NearMarketingActivity;
import com.normeria.yth.renew.R;
import com.normeria.yth.util.CommonUtil;

import java.lang.ref.WeakReference;

public abstract class NearMarketingBaseHandler extends Handler {
    /**
     * Weak, so messages still queued do not keep a finished activity alive; once it has been
     * collected, messages are dropped.
     */
    final WeakReference<NearMarketingActivity> activityRef;
    /**
     * errorCode is passed on to the failure dialog; errorPrefix is put in front of the failure
     * text.
     */
    int errorCode;
    String errorPrefix;

    public NearMarketingBaseHandler(NearMarketingActivity activity, int errorCode, String errorPrefix) {
        this.activityRef = new WeakReference<NearMarketingActivity>(activity);
        this.errorCode = errorCode;
        this.errorPrefix = errorPrefix;
    }

    protected abstract void doSucDataOperation(NearMarketingActivity activity, Message msg);

    protected void doNetFailedDataOperation(NearMarketingActivity activity) {
        activity.showRequestDataFailedDialog(activity, errorCode, errorPrefix + activity.getString(R.string.network_not_available));
    }

    /**
     * For arg1 2, msg.obj must be an Exception, or the cast throws.
     */
    protected void doExFailedDataOperation(NearMarketingActivity activity, Message msg) {
        activity.showRequestDataFailedDialog(activity, errorCode, activity.getString(R.string.data_not_available2));
        Toast.makeText(activity, errorPrefix + "-" +((Exception) msg.obj).toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        NearMarketingActivity activity = activityRef.get();
        if (activity != null) {
            CommonUtil.dismissWaitView(activity.waitingView);
            // Any arg1 other than 0, 1 or 2 only dismisses the wait view.
            switch (msg.arg1) {
                case 1: {
                    doSucDataOperation(activity, msg);
                    break;
                }
                case 0: {
                    doNetFailedDataOperation(activity);
                    break;
                }
                case 2:{
                    doExFailedDataOperation(activity, msg);
                    break;
                }
            }
        }
    }
}
