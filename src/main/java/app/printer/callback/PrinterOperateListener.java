/*
 * Merges the printer's operation events into an OperationCallback for the outcome and a
 * ProgressCallback for progress; a failed flag keeps a job that reported an error from also
 * reporting done.
 */
package app.printer.callback;

import app.log.Logger2;
import app.printer.label.ErrorCode;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;

/**
 * 合并两个回调的内部实现类
 */
public class PrinterOperateListener implements ixvodorPrinterOperateAPI.IPrinterOperationInterface {
    /**
     * Cleared only by the constructor, so once set it holds for the rest of this instance's life.
     */
    private boolean failed = false;
    private OperationCallback doneCallback;
    private ProgressCallback successCallback;

    public PrinterOperateListener(OperationCallback callback1, ProgressCallback callback2) {
        doneCallback = callback1;
        successCallback = callback2;
        failed = false;
    }

    @Override
    public void OnPrinterOperateFailedEvent(int i, int i1, String s) {
        Logger2.log("打印异常 : " + s);
        failed = true;
        if (doneCallback != null) {
            doneCallback.onError(ErrorCode.printError);
        }
    }

    @Override
    public void OnPrinterOperateOverEvent() {
        // Skipped after any failure event, so onError and onDone are not both sent.
        if (doneCallback != null && !failed) {
            doneCallback.onDone();
        }
    }

    @Override
    public void OnPrinterOperateSuccessEvent(int i) {
        // Passes the API's integer straight through as the progress value.
        if (successCallback != null) {
            successCallback.onProgress(i);
        }
    }
}
