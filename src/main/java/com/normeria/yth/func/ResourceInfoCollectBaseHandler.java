/*
 * Base handler for ResourceInfoCollectActivity requests. It dismisses the wait view and then
 * chooses by msg.arg1: 1 goes to the subclass's success hook, 0 shows a network-failure dialog,
 * and 2 shows a data-failure dialog and a toast of the exception. The failure handling here is
 * fixed and cannot be overridden.
 */
package com.normeria.yth.func;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.normeria.yth.renew.R;
import com.normeria.yth.renew.ResourceInfoCollectActivity;
import com.normeria.yth.util.CommonUtil;

import java.lang.ref.WeakReference;

public abstract class ResourceInfoCollectBaseHandler extends Handler {
    /**
     * Weak, so queued messages do not keep the activity alive; results that arrive after it is
     * collected are ignored.
     */
    final WeakReference<ResourceInfoCollectActivity> activityRef;
    int errorCode;
    String errorPrefix;

    public ResourceInfoCollectBaseHandler(ResourceInfoCollectActivity activity, int errorCode, String errorPrefix) {
        activityRef = new WeakReference<ResourceInfoCollectActivity>(activity);
        this.errorCode = errorCode;
        this.errorPrefix = errorPrefix;
    }

    protected abstract void doSucDataOperation(ResourceInfoCollectActivity activity, Message msg);

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        ResourceInfoCollectActivity activity = activityRef.get();
        if (activity != null) {
            CommonUtil.dismissWaitView(activity.waitingView);
            // Any arg1 other than 0, 1 or 2 only dismisses the wait view.
            switch (msg.arg1) {
                case 1: {
                    doSucDataOperation(activity, msg);
                    break;
                }
                case 0: {
                    activity.showRequestDataFailedDialog(activity, errorCode, errorPrefix +
                            activity.getString(R.string.network_not_available));
                    break;
                }
                case 2:{
                    activity.showRequestDataFailedDialog(activity, errorCode, activity.getString(R.string.data_not_available2));
                    // For arg1 2, msg.obj must be an Exception, or this cast throws.
                    Toast.makeText(activity, errorPrefix + "-" +((Exception) msg.obj).toString(), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }
}
