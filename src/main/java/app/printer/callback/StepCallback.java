/*
 * Callback reporting each current step number and, separately, completion.
 */
package app.printer.callback;

public interface StepCallback {
    void onComplete();

    void onStep(int current);
}
