/*
 * Reacts to printer connection events. On a successful connection it may check that the loaded
 * label type matches the first queued label, then starts the print operation; a failed connection
 * or a disconnect reports connectError. A progress dialog is shown from a constructor when the
 * context is valid and the callback is not a SemaphoreCallback, is dismissed on a connection or
 * disconnect event, and becomes cancelable after three seconds. If a forwarding listener was
 * given, events go to it instead of the print logic here. With a SemaphoreCallback printing starts
 * on the calling thread; otherwise it is posted to the main thread.
 */
package app.printer.callback;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import app.log.Logger2;
import app.printer.label.ErrorCode;
import app.printer.label.PrintManager;
import app.label.element.LabelData;
import app.scan.ui.ConfirmDialog2;
import app.scan.ui.ContextUtil;
import app.scan.ui.DialogUtils;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 打印机实现连接和操作回调的内部实现类
 */
public final class PrinterConnectionListener implements ixvodorPrinterOperateAPI.IPrinterConnectionInterface {
    private final ixvodorPrinterOperateAPI printer;
    /**
     * Only its head is read here, to decide whether the label type check applies.
     */
    private List<Object> labels;
    private OperationCallback callback;
    private final Context context;
    /**
     * True after a connected event that carries a printer object. While false, a not-connected
     * event reports connectError; while true, a disconnect reports it instead.
     */
    private boolean connectNotified = false;
    /**
     * Stays null when no dialog was shown; when shown from another thread it is assigned later, on
     * the main thread.
     */
    private ProgressDialog progressDialog;
    private CountDownTimer timer;
    /**
     * Set only by the second constructor; when non-null every event is forwarded and the print
     * logic here is skipped.
     */
    private ixvodorPrinterOperateAPI.IPrinterConnectionInterface connectionListener;

    /**
     * Print-job form that keeps the label queue and outcome callback; no dialog is shown for a
     * SemaphoreCallback or an invalid context.
     */
    public PrinterConnectionListener(ixvodorPrinterOperateAPI printer, List<Object> labels, Context progressContext, OperationCallback callback) {
        this.printer = printer;
        this.context = progressContext;
        this.callback = callback;
        this.labels = labels;
        if (!ContextUtil.isValid(progressContext) || callback instanceof SemaphoreCallback) {
            return;
        }

        showProgress();
    }

    /**
     * Forwarding form: labels and callback stay null, so at the check below only the context
     * decides whether the dialog appears.
     */
    public PrinterConnectionListener(ixvodorPrinterOperateAPI printer, Context progressContext, ixvodorPrinterOperateAPI.IPrinterConnectionInterface connectionListener) {
        this.printer = printer;
        this.context = progressContext;
        this.connectionListener = connectionListener;
        if (!ContextUtil.isValid(progressContext) || callback instanceof SemaphoreCallback) {
            return;
        }

        showProgress();
    }

    /**
     * Shows the progress dialog and starts its timer. Off the main thread both are created on the
     * main thread instead.
     */
    private void showProgress() {
        // The dialog starts non-cancelable; onFinish after 3000 ms makes it cancelable, and onTick
        // does nothing.
        Runnable show = new Runnable() {
            @Override
            public void run() {
                progressDialog = DialogUtils.createProgressDialog(context, "连接打印机...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // 3秒后允许手动取消进度框
                timer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        progressDialog.setCancelable(true);
                        Logger2.log("进度框弹出超时，可手动取消");
                    }
                }.start();//开始计时
            }
        };
        // Dialogs have to be built on the main thread, so off it the work is posted and the fields
        // are filled in after the constructor returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(show);
        } else {
            show.run();
        }
    }

    // 打印机连接状态改变的回调函数
    @Override
    public void OnPrinterConnectionChangeListener(boolean isConnection, ixvodorPrinterOperateObject printerObject) {
        // Closes a showing dialog on the first connection result, whether or not it succeeded.
        if (progressDialog != null && progressDialog.isShowing() && ContextUtil.isValid(context) && !(callback instanceof SemaphoreCallback)) {
            progressDialog.dismiss();
            timer.cancel();//关闭计时器
        }

        // In forwarding mode only the dialog handling above runs before passing the event on.
        if (connectionListener != null) {
            connectionListener.OnPrinterConnectionChangeListener(isConnection, printerObject);
            return;
        }

        if (isConnection) {
            // When isSerialWorking reports true, the new connection is closed and printingError
            // reported; no print is started.
            if (printer.isSerialWorking()) {
                printer.doCloseConnection();
                if (callback != null) {
                    callback.onError(ErrorCode.printingError);
                }
                return;
            } else {

                // A null printerObject leaves connectNotified false, so a later disconnect is not
                // reported as an error.
                if (printerObject != null) {
                    connectNotified = true;
                    if (printerObject.wifiInfo != null) {
                        Logger2.log("WIFI连接(" + printerObject.wifiInfo.getSSID() + ")成功");
                    } else if (printerObject.bluetoothDevice != null) {
                        Logger2.log("蓝牙连接(" + printerObject.bluetoothDevice.getName() + ")成功");
                    } else {
                        Logger2.log("连接(" + printerObject.deviceName + ")成功");
                    }
                }
                //判断标签类型是否一致
                if (labels != null && labels.size() > 0 && labels.get(0) instanceof LabelData) {
                    LabelData labelData = (LabelData) labels.get(0);

                    //获取打印机名称
                    String printerName = printer.getPrinterName();
                    // A null name becomes empty so toLowerCase cannot throw.
                    if (printerName == null) {
                        printerName = "";
                    }
                    printerName = printerName.toLowerCase();
                    // The loaded label type is queried only when the global checkLabelType flag is
                    // on and isP30SerialPrinter accepts the lowercase name.
                    if (PrintManager.checkLabelType && printer.isP30SerialPrinter(printerName)) {
                        List<ixvodorPrinterOperateAPI.OperateCheckStatus> operateCheckList = new ArrayList<>();
                        operateCheckList.add(ixvodorPrinterOperateAPI.OperateCheckStatus.labelTypeNumber);
                        Map<ixvodorPrinterOperateAPI.OperateCheckStatus, Object> operate_status_hashMap;
                        operate_status_hashMap = printer.doOperateCheckPrinter(operateCheckList);
                        Object printerLabelType = operate_status_hashMap.get(ixvodorPrinterOperateAPI.OperateCheckStatus.labelTypeNumber);

                        // A missing or non-String reply counts as a mismatch just like a different
                        // string.
                        if (!(printerLabelType instanceof String) || !printerLabelType.equals(labelData.labelTypeNumber)) {
                            System.out.println(printerLabelType);
                            // Without a UI (a SemaphoreCallback or null context) the mismatch
                            // fails the job; otherwise a dialog lets the user print anyway or
                            // cancel with labelTypeError.
                            if (callback instanceof SemaphoreCallback || context == null) {
                                if (callback != null) {
                                    callback.onError(ErrorCode.labelTypeError);
                                }
                            } else {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    public void run() {
                                        ConfirmDialog2.show(context, "提示", "标签不匹配，是否继续打印？", "继续", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // useContextForOperate decides whether the context
                                                // or null is handed to doOperatePrinter.
                                                if (PrintManager.useContextForOperate) {
                                                    printer.doOperatePrinter(context);
                                                } else {
                                                    printer.doOperatePrinter(null);
                                                }
                                            }
                                        }, "取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                if (callback != null) {
                                                    callback.onError(ErrorCode.labelTypeError);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                            // Printing is now up to the dialog buttons or already failed, so the
                            // normal start below must not run.
                            return;
                        }
                    }
                }


                // A SemaphoreCallback starts printing on the current thread; any other callback
                // posts it to the main thread.
                if (callback instanceof SemaphoreCallback) {
                    if (PrintManager.useContextForOperate) {
                        printer.doOperatePrinter(context);
                    } else {
                        printer.doOperatePrinter(null);
                    }
                } else {// 在主线程中执行打印操作
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (PrintManager.useContextForOperate) {
                                printer.doOperatePrinter(context);
                            } else {
                                printer.doOperatePrinter(null);
                            }
                        }
                    });
                }
            }
        } else {
            // Reported only if no successful connection was noted; the flag is then cleared for
            // the next attempt.
            if (callback != null && !connectNotified) {
                callback.onError(ErrorCode.connectError);
            }
            connectNotified = false;
        }
    }

    // 打印机连接断开的回调函数
    @Override
    public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason printerDisconnectReason) {
        if (connectionListener != null) {
            connectionListener.OnPrinterDisconnectChangeListener(printerDisconnectReason);
            return;
        }

        // Only a disconnect after a noted connection reports connectError.
        if (callback != null && connectNotified) {
            callback.onError(ErrorCode.connectError);
        }
        Logger2.log("连接断开，原因:" + printerDisconnectReason);

        // Also closes the dialog when a disconnect arrives before any connection result.
        if (progressDialog != null && progressDialog.isShowing() && ContextUtil.isValid(context) && !(callback instanceof SemaphoreCallback)) {
            progressDialog.dismiss();
            timer.cancel();//关闭计时器
        }
    }

    @Override
    public void OnPrinterGetDPIListener(byte[] bytes) {
        // DPI data is only forwarded; without a forwarding listener it is ignored.
        if (connectionListener != null) {
            connectionListener.OnPrinterGetDPIListener(bytes);
        }
    }
}
