/*
 * Plugin that lets the frame check for and run fingerprint authentication.
 * isSupportFingerprintAuthentication reports "0" when the device can authenticate and "1" when it
 * cannot. fingerprintAuthentication shows a FingerprintDialog and starts listening. authCallback
 * then reports "0" on success, "1" for error code 5 and "2" for other errors or an unsupported
 * device. canAuthenticate must run before startListening, because it assigns the
 * fingerprintManager that startListening uses. Dismissing the dialog by any route cancels the
 * shared cancellationSignal.
 */
package com.ai.ipu.mobile.common.fingerprint;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

public class FingerPrint extends Plugin {

    private FingerprintManagerCompat fingerprintManager;
    private CancellationSignal cancellationSignal;
    private FingerprintDialog dialog;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the plugin. Message 1,
     * posted by onAuthenticationFailed, retitles a visible dialog without closing it, so the user
     * can try again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && dialog != null && dialog.isShowing()) {
                dialog.setTitle("指纹不匹配");
            }
        }
    };

    private FingerprintManagerCompat.AuthenticationCallback authCallback = new FingerprintManagerCompat.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            Log.d(TAG, errorCode + ":" + errString);
            // When the user taps cancel, the dismiss comes first, then cancelListening runs and
            // the error callback arrives with the dialog already hidden; the isShowing check skips
            // a second dismiss.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            //取消识别按钮
            if (errorCode == 5) {
                callback("1");
            } else {
                callback("2");
            }

        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            callback("0");
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            // The previous help toast is cancelled first so repeated hints replace each other
            // instead of queuing.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, helpCode + ":" + helpString, Toast.LENGTH_SHORT);
            toast.show();
        }

        @Override
        public void onAuthenticationFailed() {
            handler.sendEmptyMessage(1);
        }
    };
    private Toast toast;

    public FingerPrint(IIpuMobile frame) {
        super(frame);
    }


    private boolean canAuthenticate() {
        if (Build.VERSION.SDK_INT < 23) { // 6.0以下不支持
            return false;
        }
        // This assignment is the only place fingerprintManager is set. Both the API-level and
        // hardware checks must pass before enrolment is queried.
        fingerprintManager = FingerprintManagerCompat.from(context);
        if (!fingerprintManager.isHardwareDetected()) { // 硬件是否支持
            return false;
        }

        //是否录入了指纹
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            return false;
        }
        return true;
    }


    private void cancelListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    /**
     * Dismissing here also fires the dismiss listener, so a reported error also stops the sensor.
     */
    @Override
    public void error(String code) {
        super.error(code);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 指纹验证
     */
    public void fingerprintAuthentication(JSONArray datalist) {

        if (canAuthenticate()) {
            String title = datalist.optString(0);
            String message = datalist.optString(1);
            String icon = datalist.optString(2);

            dialog = new FingerprintDialog(context);
            // optString yields "" for a missing index and "null" for a JSON null, so both leave
            // the dialog's default text.
            if (title != null && !"null".equals(title) && !"".equals(title)) {
                dialog.setTitle(title);
            }

            if (message != null && !"null".equals(message) && !"".equals(message)) {
                dialog.setMessage(message);
            }

            if (icon != null && !"null".equals(icon) && !"".equals(icon)) {
                // getResource looks the icon name up among the app's drawables in its own package.
                dialog.setIcon(context.getDrawable(getResource(icon)));
            }

            // Non-cancelable, so the back key does not close the dialog; only the cancel text or
            // an auth callback does.
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    Log.d(TAG, "dialogdismiss");
                    cancelListening();
                }
            });
            dialog.show();
            // A null CryptoObject runs authentication without binding it to a key.
            startListening(null);
        } else {
            callback("2");
        }
    }

    public int getResource(String imageName) {
        Context cx = context.getBaseContext();
        return context.getResources().getIdentifier(imageName, "drawable",
            cx.getPackageName());
    }

    /**
     * 判断当前设备是否支持指纹验证
     */
    public void isSupportFingerprintAuthentication(JSONArray datalist) {
        callback(canAuthenticate() ? "0" : "1");
    }

    protected void startListening(FingerprintManagerCompat.CryptoObject cryptoObject) {
        // A new signal is made for each attempt, because a cancelled CancellationSignal stays
        // cancelled.
        cancellationSignal = new CancellationSignal();
        fingerprintManager
            .authenticate(cryptoObject, 0, cancellationSignal, authCallback, null);
    }
}
