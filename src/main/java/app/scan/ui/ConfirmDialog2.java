package app.scan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with a confirm and a cancel button, as the label-type check asks it.
 */
public final class ConfirmDialog2 {
    private ConfirmDialog2() {
    }

    public static void show(Context context, String title, String message, String okText, DialogInterface.OnClickListener okListener,
            String cancelText, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .show();
    }
}
