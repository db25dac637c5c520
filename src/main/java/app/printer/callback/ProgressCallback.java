/*
 * Callback receiving integer progress values through onProgress.
 */
package app.printer.callback;

public interface ProgressCallback {
    void onProgress(int percent);
}
