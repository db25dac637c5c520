/*
 * Turns an asynchronous outcome into a blocking wait: the semaphore starts with no permits and
 * onDone or onError each release one, so a thread that calls acquire waits until the job ends.
 */
package app.printer.callback;

import app.printer.label.ErrorCode;

import java.util.concurrent.Semaphore;

public final class SemaphoreCallback implements OperationCallback {
    private Semaphore semaphore = new Semaphore(0);

    public Semaphore getSemaphore() {
        return semaphore;
    }

    public void onDone() {
        onStatusChanged(ErrorCode.printSuccess);
        semaphore.release();
    }

    /**
     * Empty hook; onDone calls it with printSuccess before releasing, while onError does not call
     * it.
     */
    public void onStatusChanged(ErrorCode errorCode) {
    }

    public void onError(ErrorCode errorCode) {
        semaphore.release();
    }
}
