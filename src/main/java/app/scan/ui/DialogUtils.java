package app.scan.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Dialogs the printer connection shows while it waits.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /**
     * A spinner with the message, not yet shown.
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        return dialog;
    }
}
