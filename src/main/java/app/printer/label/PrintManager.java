/*
 * Drives label printing end to end, from filtering the caller's labels to reporting the result.
 * preview() filters the labels and shows a copy-count dialog, and each step of that dialog calls
 * doPrint(). doPrint() checks that the printer is free, filters the labels again and picks a
 * connection type. The W10 and H50 paths render bitmaps and print them directly; every other path
 * goes through printWithType(), which installs the SDK listeners and then either opens a
 * connection or starts the print, optionally after a device search dialog. All instances share
 * static state: the context Ctx, the search settings and the isConnectig lock on the chosen type.
 * reset() restores these after each job, and getInstance() also calls it, so setters must be
 * called after getInstance(). Results reach the caller through OperationCallback, and on the SDK
 * paths they are posted to the main looper.
 */
package app.printer.label;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.os.Handler;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateObject;
import com.ixvodor.wewinprinter_connect.network.NetworkResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.image.BitmapRenderer;
import app.printer.bluetooth.BitmapPrinter;
import app.printer.bluetooth.PrinterServiceClient;
import app.printer.callback.OperationCallback;
import app.printer.callback.ProgressCallback;
import app.printer.callback.ResultCallback;
import app.printer.callback.SemaphoreCallback;
import app.printer.callback.StepCallback;
import app.printer.callback.PrinterOperateListener;
import app.printer.callback.LabelParamSetter;
import app.printer.callback.PrinterConnectionListener;
import app.scan.ui.ConfirmDialog2;
import app.scan.ui.ContextUtil;
import app.scan.ui.PrintCopyDialog;
import app.scan.ui.PrinterSearchDialog;
import app.printer.sdk.core.config.AppConfig;
import app.label.element.LabelData;
import app.permission.PermissionHelper;
import app.printer.sdk.core.log.LogConfig;
import app.printer.sdk.core.log.Logger2;

/**
 * Singleton that owns one printer SDK handle and two direct printer objects; most settings are
 * static, so they are shared by every caller of getInstance().
 */
public class PrintManager {
    /**
     * When true and permissions are missing, preview() only requests them and returns, so the
     * caller must call preview() again after they are granted.
     */
    public static boolean needPermissionCheck      = true  ;              // 预览打印前检查权限
    public static boolean showDeviceListBeforeConnect  = false ;
    /**
     * When false, doOperatePrinter receives null instead of Ctx.
     */
    public static boolean useContextForOperate     = true  ;              // 打印时使用context
    public static boolean autoClose                = false ;
    public static boolean keepConnectionAfterPrint = true  ;
    public static boolean enableDebug              = true  ;
    /**
     * The check applies only when the connected printer's name starts with p30, p31 or p20,
     * ignoring case, and only the first label's labelTypeNumber is compared.
     */
    public static boolean checkLabelType           = false ;              // 是否检查标签类型
    public static String  dbgMsg                   = "" ;
    /**
     * Set to true by setConnectType() and cleared by reset(). While it is true,
     * detectConnectType() returns connectType unchanged and further setConnectType() calls are
     * ignored.
     */
    static boolean isConnectig                     = false ;              // 是否已设置连接类型
    /**
     * Holds the last state reported to a connection listener; a failed connection is reported as
     * an error only when this was already false.
     */
    static boolean isPrinterConnected              = false ;              // 打印机是否已连接
    /**
     * Passed to the search dialog as its filter flags; reset() restores it to 3.
     */
    private static int searchTimeoutSec            = 3 ;
    /**
     * Passed to the search dialog as its tab flags; reset() restores it to 1.
     */
    private static int searchRetryCount            = 1 ;
    /**
     * Passed to the search dialog as its keyword; reset() clears it to the empty string.
     */
    private static String printerNameFilter        = "" ;                 // 打印机名称过滤关键字
    /**
     * One of the three conditions of shouldShowDeviceList(). reset() sets it back to false, and
     * getInstance() calls reset(), so setSearchType(true) only takes effect if it is called after
     * getInstance().
     */
    private static boolean searchPrinterByDirectly = false ;              // 是否显示设备选择列表
    /**
     * When true, the success and error handlers in printWithType() also cast the callback to
     * SemaphoreCallback, report the status and release its semaphore.
     */
    private static boolean SemaphoreCallback_Enabled ;

    /**
     * Passed to PrinterOperateListener together with the outcome callback built in
     * printWithType().
     */
    private ProgressCallback printStateListener;                          // 打印状态监听器
    @SuppressLint("StaticFieldLeak")
    static Context Ctx ;                                                  // 全局上下文

    /**
     * volatile so that the double-checked locking in getInstance() never hands another thread a
     * partly built instance.
     */
    private static volatile PrintManager instance;                        // 打印管理器实例

    /**
     * Printer SDK handle used by every path except W10 and H50; H50 still reads its gap value from
     * it.
     */
    ixvodorPrinterOperateAPI printerApi ;                   // 打印机操作API
    /**
     * Position in the list of network search results being tried; each failed connection moves it
     * one step forward.
     */
    int connectIndex = 0 ;                                // 连接索引
    /**
     * Starts as unknow and is set through setConnectType(), including from the search dialog; a
     * disconnect sets it back to unknow.
     */
    ConnectType connectType = ConnectType.unknow ;        // 连接类型

    private BitmapPrinter w10Printer;             // W10打印机对象
    private PrinterServiceClient h50Printer;            // H50打印机对象

    // 构造方法，初始化打印机SDK和调试设置
    public PrintManager(Context ctx) {
        // Gets the SDK instance for this context and turns off its debug output before any other
        // call uses it.
        if (printerApi == null) {
            printerApi = ixvodorPrinterOperateAPI.getInstance(ctx);
            printerApi.setOutputDebugMessage(false);
        }
        if (w10Printer == null) w10Printer = new BitmapPrinter();
        if (h50Printer == null) h50Printer = new PrinterServiceClient();
        // Configuration is initialised here, before the posted task below reads the log
        // configuration.
        AppConfig.getInstance().init(ctx);
        // Posting to the main looper runs the log call on the UI thread after the constructor has
        // returned.
        new Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Logger2.log(LogConfig.get());
            }
        });
    }

    // 获取单例实例，保证全局唯一
    public static PrintManager getInstance(Context context) {
        // The context is stored before the instance check, so an existing instance also switches
        // to the new context.
        Ctx = context;
        // Double-checked locking: the synchronized block is entered only while no instance exists,
        // and the second check stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (PrintManager.class) {
                if (instance == null) {
                    instance = new PrintManager(context);
                }
            }
        }
        // Every call returns search settings and the connect-type lock to their defaults, which
        // also ends any type locked by an earlier setConnectType().
        instance.reset();
        return instance;
    }

    // 过滤有效标签，包括Label和Bitmap对象，并记录日志
    private List<Object> filterLabels(Object labelList) {
        // Only an ArrayList is searched; any other non-null object gives an empty result and so
        // returns null. For example, [label 40x30, label 0x30, "x", bitmap] gives [label 40x30,
        // bitmap], and the other two entries are logged.
        String msg;
        if (labelList == null) {
            msg = "初始调用===============>null";
            Logger2.log(msg);
            return null;
        }
        List<Object> objs = new ArrayList<>() ;
        if (labelList instanceof ArrayList<?>) {
            for (Object o : ((ArrayList<?>) labelList)) {
                if (o instanceof LabelData) {
                    LabelData t = (LabelData) o;
                    // A label with zero or negative width or height is dropped and logged, not
                    // passed on to rendering.
                    if (t.getWidth() > 0 && t.getHeight() > 0) {
                        objs.add(t);
                        continue;
                    }
                    msg = "有标签宽度或者高度<=0";
                } else if (o instanceof Bitmap) {
                    objs.add((Bitmap) o);
                    continue;
                } else {
                    msg = "打印模块支持bitmap和Label数组";
                }
                Logger2.log(msg);
            }
        }
        // An empty result is turned into null, so callers only have to test for null.
        if (objs.size() >= 1) return objs;
        msg = "初始调用===============> 数量 0";
        Logger2.log(msg);
        return null;
    }

    // 执行实际打印操作，根据连接类型选择对应的打印方式
    private void doPrint(int copies, Object labels, OperationCallback callback) {
        // The search dialog needs a context, so when it would be shown but Ctx is missing, the job
        // is reset and dropped without calling the callback.
        if (PrintManager.this.shouldShowDeviceList() && Ctx == null) {
            reset();
            System.out.println("未设置Context，无法弹出设备选择框：设置setShowDeviceList(false)");
            return ;
        }

        // A printer that is busy printing or busy on the serial port rejects the new job with
        // printingError; the settings are left as they are, with no reset.
        if (printerApi.isPrinting() || printerApi.isSerialWorking()) {
            String msg = "打印机被占用（或正在打印）";
            Logger2.log(msg);
            if (callback != null) callback.onError(ErrorCode.printingError);
            return;
        }

        // The labels are filtered again here because doPrint receives the raw object the caller
        // passed in.
        List<Object> labelList = filterLabels(labels);
        if (labelList == null) {
            String msg = "创建标签异常-labelList为null" ;
            Logger2.log(msg);
            reset();
            if (callback != null) callback.onError(ErrorCode.createLabelError);
            return;
        }

        //确定打印接口
        ConnectType type = detectConnectType();
        // Without a locked type, detectConnectType() returns only bluetooth or wifi, so this
        // branch is reached only when unknow was locked through setConnectType().
        if (type == ConnectType.unknow) {
            String msg = "连接设备异常-未知设备，请先在系统设置连接打印机" ;
            Logger2.log(msg);
            if (callback != null) callback.onError(ErrorCode.connectDeviceError);
            return;
        }

        //w10
        if (type == ConnectType.w10) {printW10(labelList, callback);return;}

        //h50
        if (type == ConnectType.h50_old) {printH50(labelList, callback);return;}

        //serial
        if (type == ConnectType.serialport){printSerial(copies, labelList, callback);return;}
        //usb
        if (type == ConnectType.usb) {printUsb(copies, labelList, callback);return;}


        // The search dialog replaces the direct path only when shouldShowDeviceList() holds, which
        // also requires that the SDK is not connected; otherwise the code falls through to the
        // direct branches below.
        if ( PrintManager.this.shouldShowDeviceList()){
            if(!printerApi.isConnected())
            {
                PrinterSearchDialog.getInstance(printerApi, Ctx)
                        .setFilterFlags(searchTimeoutSec)
                        .setTabFlags(searchRetryCount)
                        .setKeyword(printerNameFilter)
                        .showDialog(new ResultCallback() {
                            @Override
                            public void onResult(Object obj) {
                                // The type of the picked object decides the connection type.
                                // isConnectig is cleared first so that setConnectType() is not
                                // blocked by an earlier lock. A BluetoothDevice keeps
                                // bluetooth_ble when that type is already set.
                                if (obj instanceof NetworkResult && PrintManager.this.getConnectType() != ConnectType.network) { isConnectig = false; PrintManager.this.setConnectType(ConnectType.network); }
                                if (obj instanceof ScanResult && PrintManager.this.getConnectType() != ConnectType.wifi) { isConnectig = false; PrintManager.this.setConnectType(ConnectType.wifi); }
                                if (obj instanceof BluetoothDevice && PrintManager.this.getConnectType() != ConnectType.bluetooth_ble && PrintManager.this.getConnectType() != ConnectType.bluetooth) { isConnectig = false; PrintManager.this.setConnectType(ConnectType.bluetooth); }

                                printerApi.setContext(Ctx);
                                // A connection listener built just for this pick: on success it
                                // closes the dialog and prints with the type that was just set; on
                                // failure it reports connectError if the printer was not already
                                // connected.
                                PrinterConnectionListener hook = new PrinterConnectionListener(printerApi, Ctx, new ixvodorPrinterOperateAPI.IPrinterConnectionInterface() {
                                    @Override
                                    public void OnPrinterConnectionChangeListener(boolean isConnect, ixvodorPrinterOperateObject printerOperateObject) {
                                        if(!isPrinterConnected&&!isConnect) { Logger2.log("打印机连接失败"); if (callback != null) callback.onError(ErrorCode.connectError); }
                                        // The state is recorded before the early return, so a
                                        // failure still updates isPrinterConnected.
                                        isPrinterConnected = isConnect;
                                        if (!isConnect) return;
                                        PrinterSearchDialog.getInstance(printerApi, Ctx).dismissDialog();
                                        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // This uses the type the user's pick just set.
                                                // Posting to the main looper moves printing off the
                                                // SDK's callback thread.
                                                ConnectType type = PrintManager.this.getConnectType();
                                                // After a connection the SDK reports connected, so
                                                // shouldShowDeviceList() is false and the flag
                                                // passed on is true, which sends printWithType()
                                                // straight to the print step.
                                                if (type == ConnectType.bluetooth || type == ConnectType.bluetooth_ble) printBluetooth(type, !shouldShowDeviceList(), copies, labelList, callback);
                                                else if (type == ConnectType.wifi) printWifi(!shouldShowDeviceList(), copies, labelList, callback);
                                                else if (type == ConnectType.network) printNetwork(printerOperateObject, !shouldShowDeviceList(), copies, labelList, callback);
                                            }
                                        });
                                    }
                                    @Override
                                    public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason disconnectReason) {
                                        Logger2.log("连接断开，原因:" + disconnectReason);
                                        // Clearing the type to unknow makes the next
                                        // detectConnectType() probe for a printer again, unless a
                                        // type is locked.
                                        connectType = ConnectType.unknow;
                                    }
                                    @Override
                                    public void OnPrinterGetDPIListener(byte[] bytes) {}
                                });
                                // The listener is in place before the connection opens, so a
                                // connection made at once is not missed.
                                printerApi.setIPrinterConnectionInterface(hook);
                                // toPrinterObject() converts a NetworkResult into an SDK printer
                                // object only when the type is network; any other object is passed
                                // through unchanged.
                                printerApi.doOpenConnection(PrintManager.this.getPrinterType(),toPrinterObject(obj));
                            }
                            @Override
                            public void onResults(List<NetworkResult> list) {
                                // An empty result list is only logged; neither the callback nor
                                // reset() is called here.
                                if(list.size()<=0){Logger2.log("打印机连接失败");return;}
                                if (PrintManager.this.getConnectType() != ConnectType.network) { isConnectig = false; PrintManager.this.setConnectType(ConnectType.network); }
                                // Wraps the final outcome; the listener installed below calls it
                                // only after a connection succeeds or every candidate has failed.
                                PrinterConnectionListener hook = new PrinterConnectionListener(printerApi, Ctx, new ixvodorPrinterOperateAPI.IPrinterConnectionInterface() {
                                    @Override
                                    public void OnPrinterConnectionChangeListener(boolean isConnect, ixvodorPrinterOperateObject printerOperateObject) {
                                        if(!isPrinterConnected&&!isConnect) { Logger2.log("打印机连接失败"); if (callback != null) callback.onError(ErrorCode.connectError); }
                                        isPrinterConnected = isConnect;
                                        if (!isConnect) return;
                                        PrinterSearchDialog.getInstance(printerApi, Ctx).dismissDialog();
                                        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                printNetwork(printerOperateObject, !shouldShowDeviceList(), copies, labelList, callback);
                                            }
                                        });
                                    }
                                    @Override
                                    public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason disconnectReason) {
                                        Logger2.log("连接断开，原因:" + disconnectReason);
                                        connectType = ConnectType.unknow;
                                    }
                                    @Override
                                    public void OnPrinterGetDPIListener(byte[] bytes) {}
                                });
                                printerApi.setContext(Ctx);
                                // Candidates are tried in list order, starting again from the
                                // first one for each result list.
                                connectIndex = 0;
                                printerApi.setIPrinterConnectionInterface(new ixvodorPrinterOperateAPI.IPrinterConnectionInterface() {
                                    @Override
                                    public void OnPrinterConnectionChangeListener(boolean isConnect, ixvodorPrinterOperateObject printerOperateObject) {
                                        // With 3 results: the first attempt fails, so the index
                                        // becomes 1 and list[1] is tried; that fails, so the index
                                        // becomes 2 and list[2] is tried; that fails, so the index
                                        // becomes 3, which is not below 3, and the hook receives
                                        // the failure. A success at any attempt goes straight to
                                        // the hook.
                                        ++connectIndex;
                                        if(connectIndex < list.size() && !isConnect) {
                                            printerApi.doOpenConnection(PrintManager.this.getPrinterType(),toPrinterObject(list.get(connectIndex)));
                                        } else {
                                            hook.OnPrinterConnectionChangeListener(isConnect,printerOperateObject);
                                        }
                                    }
                                    @Override
                                    public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason disconnectReason) {
                                        hook.OnPrinterDisconnectChangeListener(disconnectReason);
                                    }
                                    @Override
                                    public void OnPrinterGetDPIListener(byte[] bytes) {
                                        hook.OnPrinterGetDPIListener(bytes);
                                    }
                                });
                                // Starts the first attempt; each later attempt is started from the
                                // listener above.
                                printerApi.doOpenConnection(PrintManager.this.getPrinterType(),toPrinterObject(list.get(connectIndex)));
                            }
                            @Override
                            public void onComplete() {
                                // The dialog's completion restores the default search settings and
                                // clears the type lock.
                                reset();
                            }
                        });
                // Printing continues from the connection callbacks, so nothing after this point
                // runs for the dialog path.
                return;
            }

        }

        // Direct path: the flag passed on is true whenever no dialog would be shown, so
        // printWithType() opens a connection if needed.
        if (type == ConnectType.bluetooth || type == ConnectType.bluetooth_ble){
            printBluetooth(type, !shouldShowDeviceList(), copies, labelList, callback);
        }else if (type == ConnectType.wifi) {
            printWifi(!shouldShowDeviceList(), copies, labelList, callback);
        } else if (type == ConnectType.network) {
            // No printer object is available on this path, so null is passed and toPrinterObject()
            // keeps it as null.
            printNetwork(null, !shouldShowDeviceList(), copies, labelList, callback);
        } else {
            System.out.println("请设置setSearchType(WwSearchTypeBluetooth|WwSearchTypeLAN)，且设置Context，以获取搜索列表");
        }
    }

    private void printSerial(int copies,List<Object> labelList, OperationCallback callback) {
        // The serial port needs no device object, so null is passed with the connect flag set.
        printWithType(true,copies,labelList, ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport, null, callback);
    }

    private void printBluetooth(ConnectType type, boolean isConnect, int copies,List<Object> labelList, OperationCallback callback) {
        //蓝牙且获取不到配对打印机，并且不显示设备列表
        if (!isConnected() && type == ConnectType.bluetooth && PrinterFinder.findPrinter(Ctx).getDevice() == null && !shouldShowDeviceList()) {
            reset();
            String msg = "连接蓝牙操作异常-未获取配对打印机";
            Logger2.log(msg);
            if (callback != null) callback.onError(ErrorCode.connectError);
        } else {
            // The SDK printer type follows the connection type, and the paired printer from
            // PrinterFinder is passed as the device object.
            printWithType(isConnect,copies,labelList, (type == ConnectType.bluetooth_ble ? ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble: ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth),
                    PrinterFinder.findPrinter(Ctx).getDevice() ,
                    callback);
        }
    }

    /**
     * obj is the connected printer when called from a connection listener and null on the direct
     * path.
     */
    private void printNetwork(final ixvodorPrinterOperateObject obj, boolean isConnect, int _copies, List<Object> labelList, OperationCallback callback) {
        if (Ctx == null) {
            reset();
            String msg = "连接网络操作异常-context为null";
            Logger2.log(msg);
            if (callback != null) callback.onError(ErrorCode.connectError);
        } else {
            printWithType(isConnect,_copies,labelList, ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.network, obj, callback);
        }
    }

    private void printH50(List<Object> labelList, OperationCallback callback) {
        // Labels are rendered to bitmaps at the width of PrintHeadWidth.Dots8; null or an empty
        // list stops the job with createLabelError.
        List<Bitmap> list = BitmapRenderer.renderAll(labelList, PrintHeadWidth.Dots8.getWidthMm(),  false, false);
        if(list == null || list.size() < 1){
            //异常，停止
            reset();
            String msg = "H50创建标签异常";
            Logger2.log(msg);
            if(callback != null) callback.onError(ErrorCode.createLabelError);
            return;
        }
        ArrayList<HashMap<String, Object>> arrlist = new ArrayList<>();
        // pw and ph end up holding the size of the last bitmap, and that single size is passed for
        // the whole batch.
        int pw = 0, ph = 0;
        for (Bitmap bmp : list) {
            pw = bmp.getWidth();
            ph = bmp.getHeight();
            HashMap<String, Object> item = PrinterServiceClient.buildImageParams(bmp);
            arrlist.add(item);
        }
        int speed = 1;
        // The job runs synchronously on the calling thread with speed 1 and the gap value reported
        // by the SDK.
        int retcode = h50Printer.print(arrlist,speed,Ctx,pw,ph,printerApi.getDdfGap());
        if(callback != null) {
            // Only a return code of 3 counts as success; every other code is reported as
            // printError.
            if (retcode == 3) callback.onDone();
            else {
                String msg = "H50打印异常";
                Logger2.log(msg) ;
                callback.onError(ErrorCode.printError);
            }
        }
        // Reset happens after success or failure, and also when there is no callback.
        reset();
    }

    final void printWifi(boolean isConnect, int _copies,List<Object> labelList, OperationCallback callback) {
        if (Ctx == null) {
            reset();
            String msg = "连接WIFI操作异常-context为null";
            Logger2.log(msg);
            if (callback != null) callback.onError(ErrorCode.connectError);
        } else {
            // The device object is whatever the Wi-Fi printer lookup returns.
            printWithType(isConnect,_copies,labelList, ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi,
                    PrinterFinder.findWifiPrinter(Ctx).getDevice(),
                    callback);
        }
    }

    private void printWithType(boolean isConnect, int copies,List<Object> labelList, ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType type, Object object, OperationCallback callback) {
        // The page count and copy count are given to the SDK before the connection opens or
        // printing starts, because the operation listener installed next depends on them.
        printerApi.setPrintListCount(labelList.size());
        printerApi.setPrintCounts(copies);
        printerApi.setHiddenPrintButton(true);
        // Both outcomes first reset the shared settings, optionally signal a SemaphoreCallback,
        // and then post the caller's callback to the main looper.
        printerApi.setIPrinterOperationInterface(new PrinterOperateListener (new OperationCallback() {
                    @Override
                    public void onDone() {
                        PrintManager.this.reset();
                        // A callback of another type makes the cast throw; the exception is caught
                        // and printed, and the main-looper delivery below still runs.
                        if (SemaphoreCallback_Enabled && callback != null) {
                            try {
                                SemaphoreCallback cb = (SemaphoreCallback) callback;
                                cb.onStatusChanged(ErrorCode.printSuccess);
                                cb.getSemaphore().release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The caller's onDone always runs on the UI thread, whichever thread the
                        // SDK reports from.
                        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback == null) return;
                                callback.onDone();
                            }
                        });
                    }

                    @Override
                    public void onError(ErrorCode status) {
                        PrintManager.this.reset();
                        if (SemaphoreCallback_Enabled && callback != null) {
                            try {
                                SemaphoreCallback cb = (SemaphoreCallback) callback;
                                cb.onStatusChanged(status);
                                cb.getSemaphore().release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback == null) return;
                                callback.onError(status);
                            }
                        });
                    }
                },
                this.printStateListener));

        // Supplies the filtered labels to the SDK when it asks for label parameters, and can
        // report errors through the same callback.
        printerApi.setIPrinterSetLabelParamInterface(new LabelParamSetter(printerApi, labelList, callback));


        // With the flag set and no connection, this call only starts connecting and then returns;
        // the print step below does not run during this call.
        if (isConnect) {
            if (!printerApi.isConnected()) {
                ConnectType t = detectConnectType();
                // The search dialog is offered here only for bluetooth and bluetooth_ble types;
                // any other type connects directly to the given object.
                if (shouldShowDeviceList() && (t == ConnectType.bluetooth||t == ConnectType.bluetooth_ble)) {
                    //显示设备列表，选择更合适的接口
                    PrinterSearchDialog.getInstance(printerApi, Ctx)
                            .setFilterFlags(searchTimeoutSec)
                            .setTabFlags(searchRetryCount)
                            .setKeyword(printerNameFilter)
                            .showDialog(new ResultCallback() {
                                @Override
                                public void onResult(Object obj) {
                                    if (obj instanceof NetworkResult && PrintManager.this.getConnectType() != ConnectType.network) { isConnectig = false; PrintManager.this.setConnectType(ConnectType.network); }
                                    if (obj instanceof ScanResult && PrintManager.this.getConnectType() != ConnectType.wifi) { isConnectig = false; PrintManager.this.setConnectType(ConnectType.wifi); }
                                    if (obj instanceof BluetoothDevice && PrintManager.this.getConnectType() != ConnectType.bluetooth_ble && PrintManager.this.getConnectType() != ConnectType.bluetooth) { isConnectig = false; PrintManager.this.setConnectType(ConnectType.bluetooth); }

                                    printerApi.setContext(Ctx);
                                    // This listener variant receives the labels and the callback,
                                    // unlike the one in doPrint(), which prints through its own
                                    // posted task.
                                    printerApi.setIPrinterConnectionInterface(new PrinterConnectionListener(printerApi, labelList, Ctx, callback));
                                    printerApi.doOpenConnection(PrintManager.this.getPrinterType(),obj,5000);
                                }
                                @Override
                                public void onResults(List<NetworkResult> list) {
                                    if(list.size()<=0){Logger2.log("打印机连接失败");return ;}
                                    if (PrintManager.this.getConnectType() != ConnectType.network) { isConnectig = false; PrintManager.this.setConnectType(ConnectType.network); }
                                    PrinterConnectionListener hook = new PrinterConnectionListener(printerApi, labelList, Ctx, callback);
                                    printerApi.setContext(Ctx);
                                    // Same sequential retry as in doPrint(): each failed attempt
                                    // moves to the next result until one connects or the list is
                                    // used up.
                                    connectIndex = 0;
                                    printerApi.setIPrinterConnectionInterface(new ixvodorPrinterOperateAPI.IPrinterConnectionInterface() {
                                        @Override
                                        public void OnPrinterConnectionChangeListener(boolean isConnect, ixvodorPrinterOperateObject obj) {
                                            ++connectIndex;
                                            if(connectIndex < list.size() && !isConnect) {
                                                printerApi.doOpenConnection(PrintManager.this.getPrinterType(),toPrinterObject(list.get(connectIndex)));
                                            } else {
                                                // Only the final outcome updates isPrinterConnected
                                                // and is logged before it is handed to the hook.
                                                if(!isPrinterConnected&&!isConnect) Logger2.log("打印机连接失败");
                                                isPrinterConnected = isConnect;
                                                hook.OnPrinterConnectionChangeListener(isConnect,obj);
                                            }
                                        }
                                        @Override
                                        public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason disconnectReason) {
                                            hook.OnPrinterDisconnectChangeListener(disconnectReason);
                                        }
                                        @Override
                                        public void OnPrinterGetDPIListener(byte[] bytes) {
                                            hook.OnPrinterGetDPIListener(bytes);
                                        }
                                    });
                                    printerApi.doOpenConnection(PrintManager.this.getPrinterType(),list.get(connectIndex),5000);
                                }
                                @Override
                                public void onComplete() {
                                    reset();
                                }
                            });
                } else {
                    // Direct connect: the listener is installed before the connection opens, and
                    // network results are converted first.
                    printerApi.setIPrinterConnectionInterface(new PrinterConnectionListener(printerApi, labelList, Ctx, callback));
                    printerApi.setContext(Ctx);
                    printerApi.doOpenConnection(type, toPrinterObject(object),5000);
                }
                return;
            }
        } else if (!printerApi.isConnected()) {
            return;
        }

        // The label-type check uses only the first entry, and only when it is a LabelData; a
        // bitmap list always skips it.
        if (labelList.size() > 0 && labelList.get(0) instanceof LabelData) {
            LabelData label = (LabelData) labelList.get(0);
            String deviceType = printerApi.getPrinterName();
            // A null printer name becomes empty, so none of the prefixes match and printing goes
            // ahead unchecked.
            if (deviceType == null) deviceType = "";
            deviceType = deviceType.toLowerCase();
            if (checkLabelType) {
                if (deviceType.startsWith("p30") || //P30系列
                        deviceType.startsWith("p31") || //P31系列
                        deviceType.startsWith("p20")) //P20系列
                {
                    //判断打印机参数是否匹配
                    List<ixvodorPrinterOperateAPI.OperateCheckStatus> paramArr = new ArrayList<>();
                    paramArr.add(ixvodorPrinterOperateAPI.OperateCheckStatus.labelTypeNumber);
                    // Asks the printer only for its label type number; the result is accepted only
                    // when it is a String equal to the label's labelTypeNumber.
                    HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object> datas = printerApi.doOperateCheckPrinter(paramArr);
                    Object labelTypeNumber = datas.get(ixvodorPrinterOperateAPI.OperateCheckStatus.labelTypeNumber);
                    if (labelTypeNumber instanceof String && labelTypeNumber.equals(label.labelTypeNumber)) {
                        //标签匹配，正常操作
                    } else {
                        //标签不匹配，提示用户
                        System.out.println(labelTypeNumber);
                        // Callers using a SemaphoreCallback, or running with no context, get
                        // labelTypeError at once instead of a dialog.
                        if (callback instanceof SemaphoreCallback || Ctx == null) {
                            if (callback != null) callback.onError(ErrorCode.labelTypeError);
                        } else {
                            android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is shown on the main looper. Continue starts
                                    // printing anyway; Cancel reports labelTypeError. Neither
                                    // choice calls reset().
                                    ConfirmDialog2.show(Ctx, "提示", "标签不匹配，是否继续打印？", "继续", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //继续打印
                                                    printerApi.doOperatePrinter(useContextForOperate ? Ctx : null);
                                                }
                                            },
                                            "取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (callback != null) {
                                                        callback.onError(ErrorCode.labelTypeError);
                                                    }
                                                }
                                            });
                                }
                            });

                        }
                        // After a mismatch, printing resumes only through the dialog's continue
                        // button.
                        return;
                    }
                }
            }
        }
        // Starts the print on a connected printer, with or without the context depending on
        // useContextForOperate.
        printerApi.doOperatePrinter(useContextForOperate ? Ctx : null);
    }
    /**
     * Builds an SDK printer object from a NetworkResult's name, address and port only when the
     * current type is network; any other input, null included, is returned as given.
     */
    final Object toPrinterObject(Object obj){
        ixvodorPrinterOperateObject printObj = new ixvodorPrinterOperateObject();
        if(getConnectType() == ConnectType.network && obj instanceof NetworkResult) {
            NetworkResult netResult = (NetworkResult)obj;
            printObj.deviceName = netResult.getDeviceName();
            printObj.deviceType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.network;
            printObj.deviceAddress = netResult.getAddress();
            printObj.devicePort = netResult.getPort();
            obj = printObj;
        }
        return obj;
    }

    private void printUsb(int copies, List<Object> labelList, OperationCallback callback){
        if (Ctx == null) {
            reset();
            String msg = "连接USB操作异常-context为null";
            Logger2.log(msg);
            if (callback != null) callback.onError(ErrorCode.connectError);
        } else {
            // USB needs no device object, so null is passed with the connect flag set.
            printWithType(true,copies,labelList, ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.usb, null, callback);
        }
    }

    private void printW10(List<Object> labelList, OperationCallback callback){
        // Rendered the same way as H50; the copy count is not used, and printAll receives 1.
        List<Bitmap> list = BitmapRenderer.renderAll(labelList, PrintHeadWidth.Dots8.getWidthMm(),  false, false);
        if(list == null || list.size() < 1){
            //异常，停止
            reset();
            String msg = "W10创建标签异常";
            Logger2.log(msg);
            if(callback != null) callback.onError(ErrorCode.createLabelError);
            return;
        }
        int retcode = w10Printer.printAll(list,1);
        if(callback != null) {
            // Only a return code of 3 counts as success; the callback runs synchronously on the
            // calling thread.
            if (retcode == 3) callback.onDone();
            else {
                String msg = "W10打印异常";
                Logger2.log(msg) ;
                callback.onError(ErrorCode.printError);
            }
        }
        reset();
    }

    /**
     * 根据当前连接状态和打印机设备信息，检测并返回适合的连接类型
     * @return 表示检测到的连接类型，可能是蓝牙或WiFi
     */
    private ConnectType detectConnectType() {
        //优先使用前端设置的类型
        if (connectType != ConnectType.unknow && isConnectig) return connectType;
        // Without a locked type, the Wi-Fi lookup decides: a String other than the empty string
        // selects wifi, and anything else, including null or a non-String object, selects
        // bluetooth.
        Object object = PrinterFinder.findWifiPrinter(Ctx).getDevice();
        if (object instanceof String) {
            if ("".equals((String)object)) {
                //蓝牙
                System.out.println("使用蓝牙连接，进行打印");
                return ConnectType.bluetooth;
            } else {
                //WIFI
                System.out.println("使用WIFI连接，进行打印");
                return ConnectType.wifi;
            }
        } else {
            //蓝牙
            System.out.println("使用蓝牙连接，进行打印");
            return ConnectType.bluetooth;
        }
    }

    final void reset() {
        // Restores every search setting to its starting value and clears the lock, so the next job
        // can choose a type again; connectType itself keeps its value.
        searchRetryCount = 1 ;
        searchTimeoutSec = 3 ;
        isConnectig = false ;
        setSearchFilter("");
        setSearchType(false);
    }

    /**
     * 根据连接类型获取相应的打印机类型
     * @return 返回连接类型对应的打印机类型，如果连接类型不匹配任何已知类型，则默认为蓝牙
     */
    final ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType getPrinterType(){

        // Types without an SDK counterpart, such as w10, h50_old and unknow, map to bluetooth; for
        // example, an unlocked probe that found no Wi-Fi printer gives bluetooth.
        ConnectType type = detectConnectType() ;
        ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType printerType ;
        if(type == ConnectType.usb){
            printerType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.usb;
        }else if(type == ConnectType.serialport){
            printerType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport;
        }else if(type == ConnectType.network){
            printerType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.network;
        }else if(type == ConnectType.wifi){
            printerType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi;
        }else if(type == ConnectType.bluetooth_ble){
            printerType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble;
        }else{
            printerType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth;
        }
        return printerType;
    }
    final boolean shouldShowDeviceList(){
        // All three must hold: search was enabled after the last reset, a context exists and the
        // SDK is not connected.
        return searchPrinterByDirectly && Ctx != null && !this.printerApi.isConnected() ;
    }
    public ConnectType getConnectType() {
        return connectType;
    }

    /**
     * Only the first call after a reset takes effect, and only while nothing is connected. For
     * example, setConnectType(wifi) followed by setConnectType(usb) keeps wifi until reset() runs.
     * The singleton is returned for chaining.
     */
    public PrintManager setConnectType(ConnectType type) {
        if (isConnected()) {
            return instance;
        }
        if (isConnectig) {
            return instance;
        }
        isConnectig = true ;
        connectType = type;
        return instance;
    }

    public PrintManager setSearchFilter(String keyword) {
        // Read when the search dialog is built; reset() clears it after each job.
        printerNameFilter = keyword;
        return instance;
    }

    public PrintManager setSearchType(boolean isDirectly) {
        // Enables the search dialog until the next reset(), and getInstance() also calls reset().
        searchPrinterByDirectly = isDirectly;
        return instance;
    }

    public boolean isConnected() {
        // Reflects only the SDK connection; the W10 and H50 printers are not consulted.
        return this.printerApi.isConnected();
    }

    // 关闭连接并清理
    public void close() {
        // Closes the SDK connection and releases both direct printer objects.
        printerApi.doCloseConnection();
        w10Printer.release();
        h50Printer.disconnect();
    }

    public void preview(Object labels, OperationCallback operationCallback) {
        // With missing permissions the request is started and nothing else happens, so neither the
        // dialog nor the callback runs.
        if (needPermissionCheck && !PermissionHelper.hasPermission(Ctx, PermissionHelper.PERMISSIONS)) {
            PermissionHelper.requestPermission(Ctx, null, PermissionHelper.PERMISSIONS);
            return;
        }
        // Filtering runs on the calling thread; the context and result checks run later on the
        // main looper.
        List<Object> labelList = filterLabels(labels);
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An invalid context or labels that all failed filtering are reported as
                // previewError.
                if (!ContextUtil.isContextValid(Ctx) || labelList == null) {
                    String msg = "预览异常-context或者labelList为null";
                    Logger2.log(msg);
                    if (operationCallback != null) operationCallback.onError(ErrorCode.previewError);
                    return;
                }
                // Each step passes its copy count to doPrint() together with the original
                // unfiltered labels, which doPrint() filters again.
                PrintCopyDialog.getInstance(Ctx).show(labelList, new StepCallback() {
                    @Override
                    public void onStep(int count) {
                        doPrint(count, labels, operationCallback);
                    }

                    @Override
                    public void onComplete() {
                        if (operationCallback == null) return;
                        // Completion of the copy dialog is reported to the caller through onError
                        // with printCancel.
                        operationCallback.onError(ErrorCode.printCancel);
                    }
                });
            }
        });
    }

}
