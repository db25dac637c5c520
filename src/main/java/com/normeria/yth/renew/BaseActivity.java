/*
 * Base for native screens: it hides the title bar, sets a light status bar and provides one
 * pattern for handling network results. Subclasses post a Message to the static ZjHandler with
 * arg1 set to 1 for success, 0 for no network, or 2 for a data error with an Exception in obj. The
 * handler then calls doNextOperation or shows a retry dialog, whose buttons call requestDataByNet
 * or recoverLoginBtnStatus. Those three hooks are empty here, for subclasses to fill. onDestroy
 * clears pending handler messages, so mHandler must be assigned before a subclass is destroyed.
 */
package com.normeria.yth.renew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.comp.dialog.impl.ConfirmDialogEvent;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.ModelContent;

import java.lang.ref.WeakReference;

public class BaseActivity extends Activity {
    protected View waitingView;
    /**
     * Static and shared by all screens, so result messages reach whichever handler was assigned
     * last.
     */
    public static ZjHandler mHandler;

    /**
     * Callers append an action name to this prefix to build a request URL.
     */
    protected final String baseUrl = ModelContent.requestHost + "/normeria-server/mobiledata?action=";
    //用于向UI提示post失败的原因
    protected static String postResultStr = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placed in onCreate before any subclass sets its content, because window features must be
        // requested first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtil.setAndroidNativeLightStatusBar(this, true);
    }

    //在Destroy时清空handler里的所有对象，防止内存泄露
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void initViews(){
        // Subclass layouts need a waiting_linearLayout view, otherwise waitingView stays null.
        waitingView = findViewById(R.id.waiting_linearLayout);
    }

    @Override
    public void setTitle(int resId) {
        // Writes to the layout's tv_title view instead of the window title, so every layout
        // calling this needs that view.
        TextView view = (TextView) findViewById(R.id.tv_title);
        view.setText(resId);
    }

    public void requestDataByNet(){
    }

    public void doNextOperation(){
    }

    protected void recoverLoginBtnStatus(){
    }

    protected void showRequestFailedDialog(final Activity activity, String msgStr) {
        String titleStr = getString(R.string.warm_hint);
        String okStr = activity.getString(R.string.re_try);
        String cancelStr = activity.getString(R.string.cancle);

        ConfirmDialog confirmDialog = new ConfirmDialog(activity, titleStr, msgStr, okStr, cancelStr);
        confirmDialog.setConfirmDialogEvent(new ConfirmDialogEvent() {
            @Override
            public void cancelEvent() {
                recoverLoginBtnStatus();
            }

            @Override
            public void okEvent() {
                requestDataByNet();
            }
        });
        confirmDialog.show();
    }

    //将Handler声明为静态，否则可能导致内存泄露
    protected static class ZjHandler<T extends BaseActivity> extends Handler {
        private final WeakReference<T> activityRef;

        public ZjHandler(T activityRef) {
            this.activityRef = new WeakReference<T>(activityRef);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reference is null once the activity has been collected, and the message is then
            // dropped.
            BaseActivity activity = activityRef.get();
            if (null != activity) {
                //网络请求成功
                if (1 == msg.arg1) {
                    activity.doNextOperation();
                } else if (0 == msg.arg1) {
                    activity.showRequestFailedDialog(activity, activity.getString(R.string.network_not_available));
                } else if (2 == msg.arg1) {
                    activity.showRequestFailedDialog(activity, activity.getString(R.string.data_not_available));
                    // For arg1 equal to 2, obj must hold an Exception or this cast fails.
                    Toast.makeText(activity, ((Exception) msg.obj).toString() + postResultStr, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    protected void jumpToMainActivity() {
        Intent intent  = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
