/*
 * Outcome callback: onDone when a job finishes, onError with an ErrorCode otherwise.
 */
package app.printer.callback;

import app.printer.label.ErrorCode;

public interface OperationCallback {
    void onDone();

    void onError(ErrorCode errorCode);
}
