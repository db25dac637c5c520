/*
 * Runs label print jobs and printer queries over the link held by ixvodorPrinterConnectionHelper.
 * doOperatePrinter starts a job thread that waits on printLock and the printing flag, then starts
 * MyDotArrayThread. That thread asks setLabelParamInterface for each label's parameters and queues
 * the resulting dot arrays and RFID data in parallel lists. Job outcomes reach
 * callbackPrinterOperateInterface as numeric codes; it stops the generator, calls resetPrintState
 * and then notifies the registered listeners. Command frames come from the build* methods and pass
 * through the synchronized sendMessage family, and queryPrinterDpi and parseCheckStatus decode the
 * replies at byte offsets that depend on the printer-name family and IsNewProtocolPrinter. The
 * counters and the pause and stop flags are plain fields shared by the caller, the job thread, the
 * generator thread and the progress dialog.
 */
package com.ixvodor.wewinprinter_api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterManager;
import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterParsingProtocol;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothBLESearchHelper;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothConnect_BLE;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;
import com.ixvodor.wewinprinter_connect.network.NetworkSearchHelper;
import com.ixvodor.wewinprinter_connect.wifi.WifiSearchHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterLanguageHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterMessageBox;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bridges the connection helper and the print pipeline. It registers itself as the connected and
 * auto-check listener of the shared ixvodorPrinterConnectionHelper, keeps the per-job print state,
 * and turns printer error codes into callbacks, toasts and progress text.
 */
public class ixvodorPrinterOperateHelper implements ixvodorPrinterConnectionHelper.IPropertyConnectedListener, ixvodorPrinterConnectionHelper.IPropertyAutoCheckStatusListener {

    /**
     * setContext runs first so that myHandler and getContext() are ready before resetPrintState
     * reaches the connection helper through getContext(). At construction printThreads is empty,
     * so resetPrintState also puts every job parameter at its default and clears the helper's
     * stop-connection flag.
     */
    public ixvodorPrinterOperateHelper(Context context) {
        setContext(context);
        ixvodorPrinterConnectionHelper.getInstance(context).setConnectedListener(this);
        ixvodorPrinterConnectionHelper.getInstance(context).setAutoCheckStatusListener(this);
        resetPrintState();
    }

    /**
     * Picks the localized title that showAsyncProcessTitle returns for the progress dialog.
     * printing doubles as the switch default, so any value not listed gets the printing title.
     */
    public enum AsyncProcessTitle {
        printing,
        waiting,
        pausing
    }

    /**
     * Picks the progress-dialog line built by showAsyncProcessMessage: a waiting text, a counter
     * read from currPrintNum (preprint) or sendPrintNum (printed), or the localized total-count
     * line.
     */
    public enum AsyncProcessMessage {
        waiting,
        preprint,
        printed,
        totalCount
    }

    /**
     * Each title is looked up in the language helper's resource map under its Chinese source text.
     * A missing entry comes back as an empty string, never null, so callers can assign the result
     * straight to the static progress fields.
     */
    public String showAsyncProcessTitle(AsyncProcessTitle atype) {
        String errTitle;
        switch (atype) {
            case waiting: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("等待中");
            }
            break;
            case pausing: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("暂停中");
            }
            break;
            case printing:
            default: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("打印中");
            }
            break;
        }
        return (null == errTitle ? "" : errTitle);
    }

    /**
     * Builds counter text for the progress dialog. On new-protocol printers the denominator
     * multiplies printListCount by printCounts; on other printers it is printListCount alone.
     * Example: 3 labels with 2 copies and sendPrintNum 0 gives printed "1/6" on a new-protocol
     * printer and "1/3" otherwise.
     */
    public String showAsyncProcessMessage(AsyncProcessMessage amsg) {
        String MsgErrTitle;
        switch (amsg) {
            case waiting: {
                MsgErrTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("等待生成...");
            }
            break;
            case printed: {
                // Math.max keeps the numerator at 1 or more, so before any label has been reported
                // sent the text reads 1/N rather than 0/N.
                if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()))
                    MsgErrTitle = Math.max(getSendPrintNum(), 1) + "/" + (getPrintListCount() * getPrintCounts());
                else
                    MsgErrTitle = Math.max(getSendPrintNum(), 1) + "/" + getPrintListCount();
            }
            break;
            case totalCount: {
                // The localized template holds a ** placeholder that is replaced with the full
                // copy count; 3 labels times 2 copies fills in 6. When the template is missing, an
                // empty string is used and the replace has no effect.
                MsgErrTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("(共**张)");
                if (null == MsgErrTitle) MsgErrTitle = "";
                MsgErrTitle = MsgErrTitle.replace("**", String.valueOf(getPrintListCount() * getPrintCounts()));
            }
            break;
            case preprint:
            default: {
                if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()))
                    MsgErrTitle = getCurrPrintNum() + "/" + (getPrintListCount() * getPrintCounts());
                else
                    MsgErrTitle = getCurrPrintNum() + "/" + getPrintListCount();
            }
            break;
        }
        return (null == MsgErrTitle ? "" : MsgErrTitle);
    }

    public int getSendPrintNum() {
        return sendPrintNum;
    }

    /**
     * Number of labels reported sent. It is passed to OnPrinterOperateSuccessEvent on every 999
     * callback and set back to 0 when the last queued job resets; only setSendPrintNum changes it
     * in this class.
     */
    private int sendPrintNum = 0;

    public void setSendPrintNum(int sendPrintNum) {
        this.sendPrintNum = sendPrintNum;
    }

    public int getCurrPrintNum() {
        return currPrintNum;
    }

    /**
     * One-based number of the label being printed. The failure paths read it before
     * resetPrintState, because the reset sets it back to 1.
     */
    private int currPrintNum = 1;

    public void setCurrPrintNum(int currPrintNum) {
        this.currPrintNum = currPrintNum;
    }

    public void setPrintListCount(int printListCount) {
        this.printListCount = printListCount;
    }

    public int getPrintListCount() {
        return printListCount;
    }

    /**
     * MyDotArrayThread generates at most this many labels and fails the job with -1 when the value
     * is 0 or less; resetPrintState restores 1 after the last queued job.
     */
    private int printListCount = 1;    //批量打印张数

    /**
     * Copies per label. setPrintCounts turns anything below 2 into 1, so a count of 0 or a
     * negative count still prints once. In this class only the new-protocol counter text
     * multiplies by it.
     */
    private int printCounts = 1;
    public int getPrintCounts() {
        return printCounts;
    }
    public void setPrintCounts(int printCounts){
        this.printCounts = printCounts > 1 ? printCounts : 1;
    }

    /**
     * Stored for the print pipeline. Nothing in this class reads it, and resetPrintState leaves it
     * as it is between jobs.
     */
    private int printDirect = 0;
    public int getPrintDirect() {
        return printDirect;
    }
    public void setPrintDirect(int printDirect) {
        this.printDirect = printDirect;
    }

    /**
     * -1 means unset. A non-negative value is scaled by 8 when read, so a stored 3 returns 24
     * while -1 returns -1. resetPrintState restores -1 after the last queued job.
     */
    private int ddfGap = -1;
    public int getDdfGap() {
        return ddfGap < 0 ? ddfGap : ddfGap * 8;
    }
    public void setDdfGap(int ddfGap){
        this.ddfGap = ddfGap;
    }

    /**
     * Starts at none and goes back to none in resetPrintState once no other job thread is queued.
     */
    private ixvodorPrinterOperateAPI.LabelClearanceType labelClearanceType = ixvodorPrinterOperateAPI.LabelClearanceType.none;

    public ixvodorPrinterOperateAPI.LabelClearanceType getLabelClearanceType() {
        return labelClearanceType;
    }
    public void setLabelClearanceType(ixvodorPrinterOperateAPI.LabelClearanceType labelClearanceType) {
        this.labelClearanceType = labelClearanceType;
    }

    /**
     * The generator checks this between labels and sleeps in 100 ms steps while it is true.
     * showPausedProgress sets it; doRestoreOperatePrinter and resetPrintState clear it.
     */
    private boolean pausing = false;

    /**
     * True from the moment a job thread gets past its wait until resetPrintState. Waiting job
     * threads poll it, and the sendMessage family reads it to decide whether to clear the helper's
     * stop-connection flag after a frame.
     */
    public boolean isPrinting() {
        return printing;
    }

    /**
     * When true, a printer error code that reaches callbackPrinterOperateInterface during a job
     * pauses the job instead of failing it; OperateError still fails. resetPrintState sets it back
     * to false, so it has to be set again after every reset.
     */
    public void setPrinterAutoPause(boolean printerAutoPause){
        this.printerAutoPause = printerAutoPause;
    }

    public boolean isPrinterAutoPause(){
        return printerAutoPause;
    }

    /**
     * Cooperative stop request. It is read by the generator loop, pausedPrintThread and the ending
     * paths, raised through doStopOperatePrinter or setStopPrintThread, and cleared by
     * resetPrintState and at each job start.
     */
    private boolean stopPrintThread = false;

    private synchronized void setPrinting(boolean printing) {
        this.printing = printing;
    }

    public void setStopPrintThread(boolean stopPrintThread) {
        this.stopPrintThread = stopPrintThread;
    }

    public boolean isStopPrintThread() {
        return stopPrintThread;
    }

    /**
     * Guard that makes doStopOperatePrinter act once per job. The job start and resetPrintState
     * clear it.
     */
    private boolean stoppingPrintThread = false;
    /**
     * pausedPrintThread waits on this flag, and it is passed to refreshProgressButton.
     * showPausedProgress and doRestoreOperatePrinter move it together with pausing.
     */
    private boolean pausePrintThread = false;

    private void setStoppingPrintThread(boolean stoppingPrintThread) {
        this.stoppingPrintThread = stoppingPrintThread;
    }

    public boolean isStoppingPrintThread() {
        return stoppingPrintThread;
    }

    private void setPausePrintThread(boolean pausePrintThread) {
        this.pausePrintThread = pausePrintThread;
    }

    public boolean isPausePrintThread() {
        return pausePrintThread;
    }

    private boolean printerAutoPause = false;

    /**
     * One-shot hook run when the progress dialog from doOperatePrinter is dismissed. It is cleared
     * after it runs, so it must be set again before each job that needs it.
     */
    private Runnable dismissRunnable = null;

    public void setDismissRunnable(Runnable dismissRunnable) {
        this.dismissRunnable = dismissRunnable;
    }

    /**
     * One-shot hook run after doStopOperatePrinter when the dialog's cancel action fires. It is
     * cleared after it runs, like dismissRunnable.
     */
    private Runnable cancelRunnable = null;

    public void setCancelRunnable(Runnable cancelRunnable) {
        this.cancelRunnable = cancelRunnable;
    }

    /**
     * While updatingFirmware is true, the sendMessage family leaves the connection helper's
     * stop-connection flag raised after each frame, as it does during printing.
     * stopUpdatingFirmware is a cancel request: doUpdatePrinterFirmware clears it and
     * doStopUpdatingFirmware sets it.
     */
    private boolean updatingFirmware = false;
    private boolean stopUpdatingFirmware = false;

    public void setUpdatingFirmware(boolean updatingFirmware) {
        this.updatingFirmware = updatingFirmware;
    }

    public boolean isUpdatingFirmware() {
        return updatingFirmware;
    }

    /**
     * Returns the helper to idle after a job ends. Per-job flags and the generator's lists are
     * always cleared and the head of printThreads is removed. Job parameters such as cut type,
     * gap, darkness and counts go back to their defaults only when no other job thread remains
     * queued, so a job already waiting keeps the values its caller set. A disconnect that
     * doCloseConnection deferred during the job is carried out here.
     */
    private synchronized void resetPrintState() {
        setStoppingPrintThread(false);
        setStopPrintThread(false);
        setPausing(false);
        setPausePrintThread(false);
        setPrinterAutoPause(false);
        // The generator is interrupted and every queued dot array and RFID entry is discarded, so
        // labels generated but not yet printed are lost.
        getDotArrayThreadClass().setPrintWaitCount(0);
        getDotArrayThreadClass().StopDotArrayThread();
        getDotArrayThreadClass().getCurrDotByteArrayList().clear();
        getDotArrayThreadClass().getRfidStringList().clear();
        getDotArrayThreadClass().getRfidStorageLocationList().clear();
        getDotArrayThreadClass().getRfidStorageByteTypeList().clear();
        getDotArrayThreadClass().getLabelRectangleList().clear();
        // doCloseConnection only sets this flag while a job is printing, so the disconnect it
        // asked for happens here, once the job is over.
        if (isDisconnectAfterPrint()) {
            setDisconnectAfterPrint(false);
            ixvodorPrinterConnectionHelper.getInstance(getContext()).disconnect();
        }
        // printThreads gets one entry per job thread started by doOperatePrinter. Removing the
        // head marks the current job finished; if an entry remains, another job is waiting and the
        // parameters below are left untouched.
        if (printThreads.size() > 0) printThreads.remove(0);
        if (printThreads.size() <= 0) {
            setLabelCutType(-1);
            setDdfGap(-1);
            setLabelClearanceType(ixvodorPrinterOperateAPI.LabelClearanceType.none);
            setDarkness(0);
            setCardThickMode(-1);
            setPrintListCount(1);
            setCurrPrintNum(1);
            setSendPrintNum(0);
            setPrintCounts(1);
            // The stop-connection flag is cleared only when the queue is empty, so it stays raised
            // between jobs that run back to back.
            ixvodorPrinterConnectionHelper.getInstance(getContext()).setStopConnection(false);
        }
        // printing goes false last, after every list and counter has been reset, because a waiting
        // job thread starts as soon as it sees the flag false.
        setPrinting(false);
        // Asks for a collection after the dot-array lists are dropped; the VM is free to ignore
        // the request.
        System.gc();
    }


    private boolean isPausing() {
        return pausing;
    }

    private void setPausing(boolean pausing) {
        this.pausing = pausing;
    }

    /**
     * Serializes job threads. Each thread locks it before its isPrinting wait, and runPrintJob
     * unlocks it in finally. A ReentrantLock must be released by the thread that locked it, and
     * that holds here because runPrintJob runs on the same job thread.
     */
    private final Lock printLock = new ReentrantLock();
    /**
     * Queue of job threads. An entry is added when a thread starts in doOperatePrinter and the
     * head is removed by resetPrintState; the size tells resetPrintState whether another job is
     * waiting.
     */
    private final ArrayList<Thread> printThreads = new ArrayList<>();
    private boolean printing = false;
    /**
     * Set by doCloseConnection when a disconnect is requested during a job; resetPrintState clears
     * it and disconnects.
     */
    private boolean disconnectAfterPrint = false;

    private boolean isDisconnectAfterPrint() {
        return disconnectAfterPrint;
    }

    private void setDisconnectAfterPrint(boolean disconnectAfterPrint) {
        this.disconnectAfterPrint = disconnectAfterPrint;
    }

    /**
     * The link type last passed to doOpenConnection. sendMessage and sendMessagePro use it to tell
     * when wifi or network traffic must leave the main thread, and doUpdatePrinterFirmware refuses
     * to run while it is none.
     */
    public ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType operatePrinterType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.none;
    /**
     * The device object last passed to doOpenConnection, stored as given.
     */
    public Object deviceObject = null;

    /**
     * Last auto-check reply parsed by ixvodorPrinterParsingProtocol. doOperatePrinter will not
     * start a job while its responseType is error. It is refreshed only while an auto-check
     * listener is registered.
     */
    private ixvodorPrinterParsingProtocol.ResponseResult responseResult = null;

    /**
     * Set from the auto-check reply when the reported charge is 20 percent or less. In
     * doOperatePrinter it only adds a toast; it does not block printing.
     */
    private boolean lowBattery = false;
    private boolean outputDebugMessage = false;
    private boolean hiddenPrintButton = false;
    /**
     * Error codes shared by getErrorMessages, callbackPrinterOperateInterface, MessageHandler (as
     * Message.what) and parseCheckStatus. The values 0, -1, 777 and 999 are left out of this range
     * because callbackPrinterOperateInterface treats them as job signals, not errors.
     */
    public static final int Message_Empty = 1;              //请输入您要打印的内容！
    public static final int OperateError = 2;               //发送控制指令至打印机失败！
    public static final int Connect_Error = 3;              //打印机已断开！
    public static final int Address_Error = 4;              //系统检测到尚未与打印机连接，现在进入系统设置？
    public static final int Socket_Error = 5;               //打印机通信错误，请重启打印机！
    public static final int Switch_Not_In_Place_Error = 6;  //打印机异常 -> 仓盖/锁紧杆异常，请关闭仓盖或合上锁紧杆！
    public static final int EEPRom_Failed_Error = 7;        //数据存储器失效，请重试！
    public static final int Ribbon_Lost_Error = 8;          //没有插入碳带，请插入碳带后重试！
    public static final int Ribbon_Over_Error = 9;          //碳带异常 -> 碳带用完，请重新放入碳带！
    public static final int Label_Lost_Error = 10;          //没有放入标签，请放入标签后重试！
    public static final int Printer_Error = 11;             //操作打印机异常！
    public static final int Printer_Busy_Error = 12;        //打印机异常 -> 打印机忙，请按打印“确定”键退出模式选择！
    public static final int Printing_Error = 13;            //打印机正在打印，请稍候重试！
    public static final int No_Printing_Content = 14;       //无打印内容！
    public static final int Label_Over_Error = 15;          //标签异常 -> 标签用完，请重新放入标签！
    public static final int Label_Template_Error = 16;      //标签与模板不相符！
    public static final int Label_Input_Error = 17;         //标签异常 -> 无标签盒，请放入标签盒！
    public static final int MemoryCard_Error = 18;          //存储卡检测出问题！
    public static final int Label_Fake_Error = 19;          //标签异常 -> 标签识别失败，请更换正品耗材/返厂维修！
    public static final int Label_Unlock_Error = 20;        //标签异常 -> 无标签盒，请放入标签盒！
    public static final int Chip_Wrong_Error = 21;          //芯片故障请联系客服！
    public static final int Ribbon_Check_Error = 22;        //碳带异常 -> 碳带异常，请重新放入碳带！
    public static final int Check_Connect_Error = 23;       //请检查当前打印连接模式！
    public static final int Cutter_Error = 24;              //配件异常 -> 切刀卡住，手动清理切刀/返厂维修！
    public static final int Cover_Error = 25;               //出纸口盖板未打开！
    public static final int Paper_Thick_Error = 26;         //标签纸太厚！
    public static final int Adapter_Mismatch_Error = 27;    //配件异常 -> 适配器错误，请更换正确伏数适配器！
    public static final int Motor_Overheating_Error = 28;   //电机过热
    public static final int Print_Head_Overheating_Error = 29;  //打印头过热
    public static final int Cancel_Printing_Error = 30;     //取消打印！
    public static final int No_Memory_Error = 31;           //内存不足，请稍候！
    public static final int Pause_Printing_Error = 32;      //暂停打印！
    public static final int Paper_Back_Error = 33;          //标签纸回退未到位！
    /**
     * Printer_Pause and Printer_Restore are routed to the pause and restore handlers in
     * callbackPrinterOperateInterface before any toast is posted; getErrorMessages has no text for
     * either.
     */
    public static final int Printer_Pause = 34;             //暂停操作！
    public static final int Printer_Unknow_Error = 35;      //未知状态！
    public static final int Printer_Restore = 36;           //恢复操作！

    public static final int Printer_Paper_Jam = 37;         //卡纸！

    public static final int Printer_Closed_Or_Standby = 38;       //打印机已关机或待机

    public static final int Label_Check_Error = 39;   //标签异常！


    public static final int Printer_SerialPort_Busy_Error = 40;   //请先断开与打印机连接的其他设备

    public static final int Print_Rfid_Error = 41;                  //打印rfid错误

    /**
     * getErrorMessages gives it the same localized title, message and instruction as
     * Label_Fake_Error.
     */
    public static final int Security_Line_Fault_Error = 42;

    public static final int Battery_Is_Too_Low_Error = 43;        //电池电量过低

    public static final int Ribbon_Unlock_Error = 44;       //请解锁并放入碳带盒

    public static final int Ribbon_Fake_Error = 45;         //不能识别碳带

    public static final int Print_Head_Error = 46;        //打印头异常

    public static final int Ribbon_Cannot_Install_Error = 47;    //热敏模式下不能安装碳带


    /**
     * Maps an error code to three strings: a dialog title, the main message and a follow-up
     * instruction. When the title is non-empty, doOperatePrinter can show an alert box; codes
     * without a title leave the instruction empty as well. Every string is looked up by its
     * Chinese source text, and a missing translation becomes an empty string, never null.
     */
    private String[] getErrorMessages(int errorCode) {
        String[] msgs = new String[3];
        String errTitle, errMessage, showIntro;
        switch (errorCode) {
            case Message_Empty: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请输入您要打印的内容！");
                showIntro = "";
            }
            break;
            case OperateError: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("发送控制指令至打印机失败！");
                showIntro = "";
            }
            break;
            case Connect_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("打印机已断开！");
                showIntro = "";
            }
            break;
            case Address_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("系统检测到尚未与打印机连接，现在进入系统设置？");
                showIntro = "";
            }
            break;
            case Socket_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("打印机通信错误，请重启打印机！");
                showIntro = "";
            }
            break;
            case Switch_Not_In_Place_Error: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("打印机异常");
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("仓盖/锁紧杆异常");
                showIntro = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请关闭仓盖或合上锁紧杆！");
            }
            break;
            case EEPRom_Failed_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("数据存储器失效，请重试！");
                showIntro = "";
            }
            break;
            case Printer_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("操作打印机异常！");
                showIntro = "";
            }
            break;
            case Label_Template_Error: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("标签异常");
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("标签与模板不相符！");
                showIntro = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请重新放入标签！");
            }
            break;
            // Label_Input_Error and Label_Unlock_Error fall into the same case and share one set
            // of texts.
            case Label_Input_Error:
            case Label_Unlock_Error: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("标签异常");
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("无标签盒");
                showIntro = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请放入标签盒！");
            }
            break;
            case MemoryCard_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("存储卡检测出问题！");
                showIntro = "";
            }
            break;

            case Check_Connect_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请检查当前打印连接模式！");
                showIntro = "";
            }
            break;

            case Cover_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("出纸口盖板未打开！");
                showIntro = "";
            }
            break;

            case Paper_Thick_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("标签纸太厚！");
                showIntro = "";
            }
            break;

            case Motor_Overheating_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("电机过热！");
                showIntro = "";
            }
            break;

            case Cancel_Printing_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("取消打印！");
                showIntro = "";
            }
            break;

            case No_Memory_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("内存不足，请稍候！");
                showIntro = "";
            }
            break;

            case Pause_Printing_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("暂停打印！");
                showIntro = "";
            }
            break;

            case Paper_Back_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("标签纸回退未到位！");
                showIntro = "";
            }
            break;

            case Label_Check_Error: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("标签异常");
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("标签异常");
                showIntro = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请在“设置>参数设置”中正确设置间隙类型后重新放入标签！");
            }
            break;

            case Printer_Unknow_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("未知状态！");
                showIntro = "";
            }
            break;

            case Printer_Busy_Error: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("打印机异常");
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("打印机忙");
                showIntro = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请按打印“确定”键退出模式选择！");
            }
            break;
            case Printing_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("打印机正在打印，请稍候重试！");
                showIntro = "";
            }
            break;
            case No_Printing_Content: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("无打印内容！");
                showIntro = "";
            }
            break;
            case Label_Over_Error: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("标签异常");
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("标签用完");
                showIntro = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请重新放入标签！");
            }
            break;

            // The security-line code is shown to the user with the same texts as a label that
            // fails recognition.
            case Label_Fake_Error:
            case Security_Line_Fault_Error: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("标签异常");
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("标签识别失败");
                showIntro = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请更换正品耗材/返厂维修！");
            }
            break;
            case Chip_Wrong_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("芯片故障请联系客服！");
                showIntro = "";
            }
            break;
            case Ribbon_Check_Error: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("碳带异常");
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("碳带异常");
                showIntro = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请重新放入碳带！");
            }
            break;
            case Adapter_Mismatch_Error: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("配件异常");
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("适配器错误");
                showIntro = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请更换正确伏数适配器！");
            }
            break;
            case Cutter_Error: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("配件异常");
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("切刀卡住");
                showIntro = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("手动清理切刀/返厂维修！");
            }
            break;
            case Ribbon_Lost_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("没有插入碳带，请插入碳带后重试！");
                showIntro = "";
            }
            break;
            case Ribbon_Over_Error: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("碳带异常");
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("碳带用完");
                showIntro = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请重新放入碳带！");
            }
            break;
            case Label_Lost_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("没有放入标签，请放入标签后重试！");
                showIntro = "";
            }
            break;
            case Printer_Paper_Jam: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("标签异常");
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("卡纸");
                showIntro = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请在“设置>参数设置”中正确设置间隙类型后重新放入标签！");
            }
            break;
            case Printer_Closed_Or_Standby: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("打印机已关机或待机，轻按开机键唤醒打印机！");
                showIntro = "";
            }
            break;
            case Printer_SerialPort_Busy_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请先断开与打印机连接的其他设备！");
                showIntro = "";
            }
            break;
            case Ribbon_Unlock_Error: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("碳带异常");
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请解锁并放入碳带盒！");
                showIntro = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请重新放入碳带！");
            }
            break;
            case Ribbon_Fake_Error: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("碳带异常");
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("不能识别的碳带");
                showIntro = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请更换正品耗材/返厂维修！");
            }
            break;
            // Print_Head_Error and Print_Head_Overheating_Error share the title and main message
            // and differ only in the instruction line.
            case Print_Head_Error: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("配件异常");
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("打印头异常");
                showIntro = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("请返厂维修！");
            }
            break;
            case Battery_Is_Too_Low_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("电量过低");
                showIntro = "";
            }
            break;
            case Print_Rfid_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("打印RFID异常，内容可能过长，或者存储设置有误！");
                showIntro = "";
            }
            break;
            case Print_Head_Overheating_Error: {
                errTitle = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("配件异常");
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("打印头异常");
                showIntro = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("打印头温度过高，请降温后重试！");
            }
            break;
            case Ribbon_Cannot_Install_Error: {
                errTitle = "";
                errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("在热敏模式下不能安装碳带！");
                showIntro = "";
            }
            break;
            // Any code without a case, including Printer_Pause and Printer_Restore, gets three
            // empty strings. MessageHandler then shows no toast, and
            // callbackPrinterOperateInterface substitutes its unknown-reason text.
            default: {
                errTitle = "";
                errMessage = "";
                showIntro = "";
            }
            break;
        }
        // Each slot is null-guarded because the resource map can return null for a key it does not
        // hold.
        msgs[0] = (errTitle == null ? "" : errTitle);
        msgs[1] = (errMessage == null ? "" : errMessage);
        msgs[2] = (showIntro == null ? "" : showIntro);

        return msgs;
    }

    /**
     * Single sink for job outcomes. 0 ends a finished job, -1 a failed one and 777 a cancelled
     * one; 999 reports one label sent and leaves the job running; Printer_Pause and
     * Printer_Restore toggle the pause state. Any other value is a printer error that pauses or
     * fails the job. The ending paths keep one order: raise the stop flag, wait for the generator
     * to stop, reset, then call listeners, so a listener sees an idle helper and can start a new
     * job.
     */
    public void callbackPrinterOperateInterface(int errorCode) {
        if (errorCode == 0) {
            // doStopOperatePrinter is skipped when a stop is already in force, for example after
            // the dialog's cancel, so the stop guard is not touched twice.
            if (!isStopPrintThread()) doStopOperatePrinter();

            // Each pass interrupts the generator and sleeps 50 ms until it clears running.
            // StopDotArrayThread also nulls the generator's thread field, which makes the
            // generator's end-of-loop check skip a second -1. A caller running on the generator
            // thread must clear running first, or this loop would wait on its own thread forever.
            while (getDotArrayThreadClass().isDotArrayThreadRunning()) {
                getDotArrayThreadClass().StopDotArrayThread();
                try {
                    Thread.sleep(50);
                } catch (Exception threadEx) {
                    threadEx.printStackTrace();
                }
            }

            try {
                Thread.sleep(50);
            } catch (Exception threadEx) {
                threadEx.printStackTrace();
            }
            System.out.println("打印任务正常结束！======>［" + errorCode + "］：打印完成！");
            // Reset happens before the listener call, so OnPrinterOperateOverEvent already sees
            // isPrinting() false and a cleared queue.
            resetPrintState();
            try {
                // Listener exceptions are caught and logged here so they never propagate into the
                // printing or generator thread that reported the outcome.
                if (null != operationInterface)
                    operationInterface.OnPrinterOperateOverEvent();
            } catch (Exception ex) {
                System.out.println("打印任务结束时，回调异常，原因：" + ex.getMessage());
            }
            return;
        } else if (errorCode == -1) {
            if (!isStopPrintThread()) doStopOperatePrinter();

            while (getDotArrayThreadClass().isDotArrayThreadRunning()) {
                getDotArrayThreadClass().StopDotArrayThread();
                try {
                    Thread.sleep(50);
                } catch (Exception threadEx) {
                    threadEx.printStackTrace();
                }
            }

            try {
                Thread.sleep(50);
            } catch (Exception threadEx) {
                threadEx.printStackTrace();
            }
            System.out.println("打印任务失败告终！======>［" + errorCode + "］：异常终止！");
            // currPrintNum is read before resetPrintState sets it back to 1, so the failure event
            // names the label that was in progress.
            int currentPrintNum = getCurrPrintNum();
            resetPrintState();
            try {
                // A -1 failure always carries the fixed localized no-reply text; it is followed by
                // OnPrinterOperateOverEvent, as every job ending is.
                if (null != operationInterface)
                    operationInterface.OnPrinterOperateFailedEvent(currentPrintNum, errorCode,
                            ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("打印操作终止，或没有通信应答！"));
            } catch (Exception ex) {
                System.out.println("打印单张标签失败时，回调异常，原因：" + ex.getMessage());
            }
            try {
                if (null != operationInterface)
                    operationInterface.OnPrinterOperateOverEvent();
            } catch (Exception ex) {
                System.out.println("打印任务结束时，回调异常，原因：" + ex.getMessage());
            }
            return;
        } else if (errorCode == 999) {
            System.out.println("打印单张标签结束！======>［" + errorCode + "］：正常结束！");
            try {
                if (null != operationInterface)
                    operationInterface.OnPrinterOperateSuccessEvent(getSendPrintNum());
            } catch (Exception ex) {
                System.out.println("打印单张标签成功时，回调异常，原因：" + ex.getMessage());
            }
            return;
        } else if (errorCode == 777) {
            if (!isStopPrintThread()) doStopOperatePrinter();

            while (getDotArrayThreadClass().isDotArrayThreadRunning()) {
                getDotArrayThreadClass().StopDotArrayThread();
                try {
                    Thread.sleep(50);
                } catch (Exception threadEx) {
                    threadEx.printStackTrace();
                }
            }

            try {
                Thread.sleep(50);
            } catch (Exception threadEx) {
                threadEx.printStackTrace();
            }
            System.out.println("打印任务取消！======>［" + errorCode + "］：正常取消！");
            resetPrintState();
            try {
                if (null != operationInterface)
                    operationInterface.OnPrinterOperateOverEvent();
            } catch (Exception ex) {
                System.out.println("打印任务结束时，回调异常，原因：" + ex.getMessage());
            }
            return;
        } else if (errorCode == Printer_Pause) {
            System.out.println("打印任务暂停操作！======>［" + errorCode + "］：打印暂停！");

            doPauseOperatePrinter();
            try {
                if (null != autoPauseInterface) {
                    autoPauseInterface.OnPrinterPausedEvent(getCurrPrintNum(), errorCode, getErrorMessages(errorCode)[1]);
                }
            } catch (Exception ex) {
                System.out.println("打印任务暂停时，回调异常，原因：" + ex.getMessage());
            }
            return;
        } else if (errorCode == Printer_Restore) {
            System.out.println("打印任务恢复操作！======>［" + errorCode + "］：打印恢复！");

            doRestoreOperatePrinter();
            try {
                if (null != autoPauseInterface) {
                    autoPauseInterface.OnPrinterRestoredEvent();
                }
            } catch (Exception ex) {
                System.out.println("打印任务恢复时，回调异常，原因：" + ex.getMessage());
            }
            return;
        }

        // Every other code is posted to the main-thread handler first, so its toast appears even
        // when no job is running. The rest of the method acts only while a job is printing.
        getMyHandler().sendEmptyMessage(errorCode);
        if (!isPrinting()) return;

        String[] messages = getErrorMessages(errorCode);
        String errTitle = messages[0];
        String errMessage = messages[1];
        String showIntro = messages[2];
        // The nested fallback ensures the listeners always receive a non-empty message, using a
        // literal when the unknown-reason translation is missing too.
        if (null == errMessage || errMessage.isEmpty()) {
            errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("未知原因！");
            if (null == errMessage || errMessage.isEmpty()) {
                errMessage = "未知原因";
            }
        }
        // With auto-pause on, any error except OperateError pauses the job. autoPauseInterface is
        // told, the dialog switches to the error's title, message and instruction, and the job
        // thread and generator stay alive, with the generator waiting on pausing.
        if (isPrinterAutoPause() && errorCode != OperateError) {
            System.out.println("打印机异常，请检查打印机！======>［" + errorCode + "］：" + errMessage);
            try {
                if (null != autoPauseInterface)
                    autoPauseInterface.OnPrinterPausedEvent(getCurrPrintNum(), errorCode, errMessage);
            } catch (Exception ex) {
                System.out.println("打印任务暂停时，回调异常，原因：" + ex.getMessage());
            }
            showPausedProgress(errTitle, errMessage, showIntro);
        } else {
            // Without auto-pause, or on OperateError, the job fails along the same stop, wait,
            // reset and notify path as -1, but with the error code and its own message.
            if (!isStopPrintThread()) doStopOperatePrinter();

            while (getDotArrayThreadClass().isDotArrayThreadRunning()) {
                getDotArrayThreadClass().StopDotArrayThread();
                try {
                    Thread.sleep(50);
                } catch (Exception threadEx) {
                    threadEx.printStackTrace();
                }
            }

            try {
                Thread.sleep(50);
            } catch (Exception threadEx) {
                threadEx.printStackTrace();
            }
            System.out.println("打印任务异常终止！======>［" + errorCode + "］：" + errMessage);
            int currentPrintNum = getCurrPrintNum();
            resetPrintState();
            try {
                if (null != operationInterface)
                    operationInterface.OnPrinterOperateFailedEvent(currentPrintNum, errorCode, errMessage);
            } catch (Exception ex) {
                System.out.println("打印单张标签失败时，回调异常，原因：" + ex.getMessage());
            }
            try {
                if (null != operationInterface)
                    operationInterface.OnPrinterOperateOverEvent();
            } catch (Exception ex) {
                System.out.println("打印任务结束时，回调异常，原因：" + ex.getMessage());
            }
        }
    }

    /**
     * Shows a short toast for Message.what on the looper it was built with; getMyHandler and
     * setContext always pass the main looper. The context is held through a WeakReference. When it
     * is missing or cleared, or when toasts are turned off, the message is dropped without any
     * output.
     */
    class MessageHandler extends Handler {
        private WeakReference<Context> contextRef;

        /**
         * Context-free constructor. A handler built this way never shows toasts, because
         * contextRef stays null.
         */
        public MessageHandler(Looper loop) {
            super(loop);
        }

        @SuppressLint("HandlerLeak")
        public MessageHandler(Context context, Looper loop) {
            super(loop);
            if (null == context) {
                return;
            }
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // An empty message, as for code 0 or any code getErrorMessages does not list, produces
            // no toast.
            String errerMessage = getErrorMessages(msg.what)[1];
            if (!errerMessage.isEmpty()) {
                if (null != contextRef && null != contextRef.get() && isPopupToastMessage()) {
                    ixvodorPrinterMessageBox.ToastMessage(errerMessage, contextRef.get(), ixvodorPrinterMessageBox.timeType.shortTime);
                }
            }
        }
    }

    /**
     * Global switch for MessageHandler toasts. It does not affect the alert box doOperatePrinter
     * can show for titled errors.
     */
    private boolean popupToastMessage = true;

    private boolean isPopupToastMessage() {
        return popupToastMessage;
    }

    public void setPopupToastMessage(boolean popupToastMessage) {
        this.popupToastMessage = popupToastMessage;
    }

    /**
     * setContext assigns it from the constructor, so the lazy branch of getMyHandler only builds a
     * handler if that did not happen. The sendMessage family uses the field directly, not the
     * getter.
     */
    private Handler myHandler = null;

    public Handler getMyHandler() {
        if (null == myHandler) {
            myHandler = new MessageHandler(Looper.getMainLooper());
        }
        return myHandler;
    }

    /**
     * Holds the result of ixvodorPrinterCommonUtil.getApplicationContext, not the context passed
     * in. getContext() supplies it to every connection-helper lookup made outside the search
     * methods.
     */
    private Context context = null;

    /**
     * A null argument keeps the earlier context. The handler is rebuilt on every call and can show
     * toasts only when some context is known.
     */
    public void setContext(Context context) {
        if (null != context) {
            this.context = ixvodorPrinterCommonUtil.getApplicationContext(context);
        }
        if (null != this.context) {
            myHandler = new MessageHandler(this.context, Looper.getMainLooper());
        } else {
            myHandler = new MessageHandler(Looper.getMainLooper());
        }
    }

    private Context getContext() {
        return this.context;
    }

    /**
     * These status queries read straight from the connection helper on each call; nothing is
     * cached here.
     */
    public boolean isConnected() {
        return ixvodorPrinterConnectionHelper.getInstance(getContext()).isConnected();
    }

    public boolean isConnecting() {
        return ixvodorPrinterConnectionHelper.getInstance(getContext()).isConnecting();
    }

    public boolean isSerialWorking() {
        return ixvodorPrinterConnectionHelper.getInstance(getContext()).isPrinterWorking();
    }

    public boolean isScanning() {
        return ixvodorPrinterConnectionHelper.getInstance(getContext()).isSearching();
    }

    public boolean isCheckingConnection() {
        return ixvodorPrinterConnectionHelper.getInstance(getContext()).isCheckingStatus();
    }

    public void doOpenBluetooth() {
        ixvodorPrinterConnectionHelper.getInstance(getContext()).openBluetooth();
    }

    public void doCloseBluetooth() {
        System.out.println("关闭蓝牙设备！");
        ixvodorPrinterConnectionHelper.getInstance(getContext()).closeBluetooth();
    }

    public void doOpenWifi() {
        System.out.println("启动WIFI设备！");
        ixvodorPrinterConnectionHelper.getInstance(getContext()).openWifi();
    }

    public void doCloseWifi() {
        System.out.println("关闭WIFI设备！");
        ixvodorPrinterConnectionHelper.getInstance(getContext()).closeWifi();
    }

    /**
     * Has three outcomes. An attempt still connecting is cancelled through doStopConnection, a
     * connection in use by a job is marked so resetPrintState disconnects it after the job, and an
     * idle connection is dropped at once. When the printer is neither connected nor connecting,
     * nothing happens.
     */
    public void doCloseConnection() {
        if (isConnecting()) {
            System.out.println("========>执行停止连接操作！");
            doStopConnection();
            return;
        }
        if (!isConnected()) {
            return;
        }
        if (isPrinting()) {
            // 打印中不立即断开，待打印结束后再断开
            System.out.println("========>打印结束断开连接操作！");
            setDisconnectAfterPrint(true);
            return;
        }
        System.out.println("========>执行断开连接操作！");
        ixvodorPrinterConnectionHelper.getInstance(getContext()).disconnect();
    }

    /**
     * Each search method calls doStopSearch before starting its own search. The new search is
     * started on the helper obtained for the context passed in, while the stop uses the stored
     * application context.
     */
    public void doSearchWifi(Context context, WifiSearchHelper.SearchWifiListener searchWifiListener) {
        doStopSearch();
        ixvodorPrinterConnectionHelper.getInstance(context).searchWifi(searchWifiListener);
    }

    public void doSearchNetwork(Context context, NetworkSearchHelper.SearchNetworkListener searchNetworkListener) {
        doStopSearch();
        ixvodorPrinterConnectionHelper.getInstance(context).searchNetwork(searchNetworkListener);
    }

    public void doSearchBluetooth(Context context, BluetoothSearchHelper.SearchBluetoothListener searchBluetoothListener) {
        doStopSearch();
        ixvodorPrinterConnectionHelper.getInstance(context).searchBluetooth(searchBluetoothListener);
    }
    public void doSearchBluetoothBLE(Context context, BluetoothBLESearchHelper.SearchBluetoothBLEListener searchBluetoothBLEListener) {
        doStopSearch();
        ixvodorPrinterConnectionHelper.getInstance(context).searchBluetoothBle(searchBluetoothBLEListener);
    }

    public void doStopSearch() {
        ixvodorPrinterConnectionHelper.getInstance(getContext()).stopSearch();
    }

    /**
     * MTU reads and writes go straight to the connection helper; no value is kept in this class.
     */
    public int getBluetoothBleMtu() {
        return ixvodorPrinterConnectionHelper.getInstance(getContext()).getBleMtu();
    }
    public void setBluetoothBleMtu(final int BluetoothBleMtu) {
        System.out.println("设置蓝牙BLE的MTU值为："+BluetoothBleMtu+"！");
        ixvodorPrinterConnectionHelper.getInstance(getContext()).setBleMtu(BluetoothBleMtu);
    }

    public void setIBluetoothBLEWriteOTAInterface(BluetoothConnect_BLE.IBluetoothBLEWriteOTAInterface writeOTAInterface) {
        ixvodorPrinterConnectionHelper.getInstance(getContext()).setWriteOtaListener(writeOTAInterface);
    }

    /**
     * Each listener setter replaces the earlier listener. Passing null turns the matching
     * callbacks off, because every use checks for null first; the one exception is
     * setLabelParamInterface, whose absence fails any job that reaches label generation.
     */
    public void setIPrinterConnectionInterface(ixvodorPrinterOperateAPI.IPrinterConnectionInterface iPrinterConnectionInterface) {
        connectionInterface = iPrinterConnectionInterface;
    }

    public void setIPrinterOperationInterface(ixvodorPrinterOperateAPI.IPrinterOperationInterface iPrinterOperationInterface) {
        operationInterface = iPrinterOperationInterface;
    }

    public void setIPrinterAutoPauseInterface(ixvodorPrinterOperateAPI.IPrinterAutoPauseInterface iPrinterAutoPauseInterface) {
        autoPauseInterface = iPrinterAutoPauseInterface;
    }

    public void setIPrinterCheckStatusInterface(ixvodorPrinterOperateAPI.IPrinterAutoCheckStatusInterface iPrinterAutoCheckStatusInterface) {
        autoCheckStatusInterface = iPrinterAutoCheckStatusInterface;
    }

    public void setIPrinterSetLabelParamInterface(ixvodorPrinterOperateAPI.IPrinterSetLabelParamInterface iPrinterSetLabelParamInterface) {
        setLabelParamInterface = iPrinterSetLabelParamInterface;
    }

    public ixvodorPrinterOperateAPI.IPrinterConnectionInterface getIPrinterConnectionInterface() {
        return connectionInterface;
    }

    /**
     * Handles a raw reply pushed by the connection helper's auto check. Without an auto-check
     * listener it returns at once, leaving responseResult and lowBattery unchanged, so
     * doOperatePrinter's pre-flight check also depends on that listener. The reply is decoded
     * twice: once for electricityPercent alone to set lowBattery, then for every
     * OperateCheckStatus value for the listener.
     */
    @Override
    public void OnPrinterAutoCheckStatusEvent(byte[] responseResult) {
        if (null == autoCheckStatusInterface)
            return;
        if (null == responseResult) {
            return;
        }
        this.responseResult = new ixvodorPrinterParsingProtocol(this).parsingResponseByteArray(responseResult);
        lowBattery = false;
        ArrayList<ixvodorPrinterOperateAPI.OperateCheckStatus> checkStatuses = new ArrayList<>();
        checkStatuses.add(ixvodorPrinterOperateAPI.OperateCheckStatus.electricityPercent);
        Object electricityPercent = parseCheckStatus(checkStatuses, responseResult).get(ixvodorPrinterOperateAPI.OperateCheckStatus.electricityPercent);
        if (null != electricityPercent) {
            String percentage = electricityPercent.toString();
            if (!percentage.isEmpty()) {
                // parseCheckStatus maps electricityPercent to an Integer or to the empty string,
                // which the isEmpty check skips. A charge of 20 sets lowBattery; 21 clears it.
                lowBattery = (Integer.parseInt(percentage) <= 20 ? true : false);
            }
        }
        checkStatuses = new ArrayList<>(Arrays.asList(ixvodorPrinterOperateAPI.OperateCheckStatus.values()));
        HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object> checkResults = parseCheckStatus(checkStatuses, responseResult);
        checkStatuses.clear();
        autoCheckStatusInterface.OnPrinterAutoCheckStatusEvent(checkResults);
    }

    /**
     * Connection changes are forwarded to connectionInterface on whatever thread the connection
     * helper calls from; when no listener is set, only a log line is written.
     */
    @Override
    public void UpdatePrinterConnection(boolean isConnected, ixvodorPrinterOperateObject printerObject) {
        if (null != connectionInterface) {
            System.out.println("设备连接回调成功，状态：" + isConnected + "！");
            connectionInterface.OnPrinterConnectionChangeListener(isConnected, printerObject);
        } else {
            System.out.println("设备连接回调失败，接口为null！");
        }
    }

    @Override
    public void PrinterDisconnectReason(ixvodorPrinterOperateAPI.PrinterDisconnectReason disconnectReason) {
        if (null != connectionInterface) {
            System.out.println("设备断开回调成功，状态：" + disconnectReason + "！");
            connectionInterface.OnPrinterDisconnectChangeListener(disconnectReason);
        } else {
            System.out.println("设备断开回调失败，接口为null！");
        }
    }

    /**
     * -1 is forwarded unchanged to connectPrinter as the interface protocol type.
     */
    public void doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType printerType, Object deviceObj) {
        doOpenConnection(printerType, deviceObj, -1);
    }

    /**
     * The switch copies each recognized link type and turns any other value into none, so
     * connectPrinter only ever receives a listed type. rfidPrinter is cleared before connecting,
     * and in this class only queryPrinterDpi sets it again.
     */
    public void doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType printerType, Object deviceObj, int interfaceProtocolType) {
        deviceObject = deviceObj;

        rfidPrinter = false;
        operatePrinterType = printerType;
        switch (operatePrinterType) {
            case bluetooth:
                operatePrinterType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth;
                break;
            case bluetooth_ble:
                operatePrinterType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble;
                break;
            case network:
                operatePrinterType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.network;
                break;
            case usb:
                operatePrinterType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.usb;
                break;
            case wifi:
                operatePrinterType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi;
                break;
            case serialport:
                operatePrinterType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport;
                break;
            default:
                operatePrinterType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.none;
                break;
        }
        ixvodorPrinterConnectionHelper.getInstance(getContext()).connectPrinter(operatePrinterType, deviceObj, interfaceProtocolType);
    }

    /**
     * For BLE the search flag is handed to the connection helper before connecting; for every
     * other link type interfaceVt is ignored.
     */
    public void doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType type, Object deviceObj, int interfaceProtocolType,boolean interfaceVt) {
        if ( type == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble) {
            ixvodorPrinterConnectionHelper.getInstance(getContext()).setDoSearchDevice(interfaceVt);
        }
        doOpenConnection(type, deviceObj, interfaceProtocolType);
    }

    /**
     * Subtracts every byte except the last from 0 in byte arithmetic, so the result is the value
     * that makes the whole frame sum to 0 modulo 256. Example: for 0x66, 0x05, 0x00, 0x50 the sum
     * is 0xBB and the checksum is 0x45. The last array slot is never read, so callers can pass the
     * frame with that slot still empty.
     */
    public byte getCheckNum(byte[] sendBytes) {
        byte sum = 0;
        for (int i = 0; i < sendBytes.length - 1; i++) {
            sum -= (byte) (sendBytes[i] & 0xFF);
        }
        return sum;
    }

    /**
     * Same running negation as getCheckNum, but it starts at index 2, so the first two bytes are
     * left out of the sum.
     */
    public byte getP70SCheckNum(byte[] sendBytes) {
        byte sum = 0;
        for (int i = 2; i < sendBytes.length - 1; i++) {
            sum -= (byte) (sendBytes[i] & 0xFF);
        }
        return sum;
    }

    /**
     * In every frame here that starts with 0x66, the second byte equals the frame length, 0x05 for
     * these five-byte frames, and queryPrinterDpi applies the same rule to replies. The shake-hand
     * and check frames are written out in full, with no getCheckNum pass at runtime.
     */
    private byte[] buildShakeHandCommand() {
        return new byte[]{0x66, 0x05, (byte) 0xA0, 0x00, (byte) 0xF5};
    }

    private byte[] buildCheckCommand() {
        return new byte[]{0x66, 0x05, (byte) 0xA1, 0x00, (byte) 0xF4};
    }

    /**
     * The checksum slot is filled from the bytes before it: 0x66 + 0x06 + 0x10 = 0x7C, so the last
     * byte becomes 0x84.
     */
    private byte[] buildCheckStatusCommand() {
        byte[] sendBytes = {0x66, 0x06, 0x00, 0x10, 0x00, 0x00};
        sendBytes[sendBytes.length - 1] = getCheckNum(sendBytes);
        return sendBytes;
    }

    /**
     * P70-family frames use a different layout from the 0x66 frames and are sent exactly as
     * written.
     */
    private byte[] buildP70SCheckCommand() {
        return new byte[]{0x06, 0x00, 0x66, (byte) 0xA1, 0x06, 0x00, 0x00, (byte) 0xF3};
    }

    /**
     * The two P70 info frames differ only in their final byte. doOperatePrinterCommand expects at
     * least 13 reply bytes for A and 16 for B.
     */
    private byte[] buildP70InfoCommandA() {
        return new byte[]{0x06, 0x0A, 0x16, 0x0F, 0x00, 0x00, 0x00, 0x00, (byte) 0xA1};
    }

    private byte[] buildP70InfoCommandB() {
        return new byte[]{0x06, 0x0A, 0x16, 0x0F, 0x00, 0x00, 0x00, 0x00, (byte) 0xB5};
    }

    private byte[] buildFirmwareCommand() {
        byte[] sendBytes = {0x66, 0x05, 0x00, 0x50, 0x00};
        sendBytes[sendBytes.length - 1] = getCheckNum(sendBytes);
        return sendBytes;
    }

    /**
     * New-protocol printers get a six-byte frame with the 0xB9 command at index 3; others get a
     * five-byte frame with it at index 2. The checksum is computed in both cases.
     */
    private byte[] buildChargeCommand() {
        byte[] sendBytes;
        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName())) {
            sendBytes = new byte[]{0x66, 0x06, 0x00, (byte) 0xB9, 0x00, 0x00};
        } else {
            sendBytes = new byte[]{0x66, 0x05, (byte) 0xB9, 0x00, 0x00};
        }
        sendBytes[sendBytes.length - 1] = getCheckNum(sendBytes);
        return sendBytes;
    }

    private byte[] buildPrinterNameCommand() {
        return new byte[]{0x66, 0x05, (byte) 0xB5, 0x00, (byte) 0xE0};
    }

    /**
     * Darkness is clamped to 1 through 20 before it goes into index 3, so 0 is sent as 1 and 25 as
     * 20.
     */
    private byte[] buildDarknessCommand(int darkness) {
        darkness = darkness < 1 ? 1 : darkness;
        darkness = (darkness > 20 ? 20 : darkness);
        byte[] sendBytes = new byte[]{0x66, 0x05, (byte) 0xA5, (byte) (darkness & 0xFF), 0x00};
        sendBytes[sendBytes.length - 1] = getCheckNum(sendBytes);
        return sendBytes;
    }

    /**
     * Index 3 selects the direction: 0 for operateIntoPaper, 1 for any other type. Index 5 carries
     * only the low 8 bits of feedPaper, so 300 (0x12C) is sent as 0x2C.
     */
    private byte[] buildPaperFeedCommand(int feedPaper, ixvodorPrinterOperateAPI.OperatePrinterType operatePrinterType) {
        byte[] sendBytes = new byte[]{0x66, 0x07, (byte) 0xA2, 0x00, 0x01, 0x00, 0x00};
        if (operatePrinterType == ixvodorPrinterOperateAPI.OperatePrinterType.operateIntoPaper) {
            sendBytes[3] = (byte) 0x00;
        } else {
            sendBytes[3] = (byte) 0x01;
        }
        sendBytes[5] = (byte) (feedPaper & 0xFF);
        sendBytes[sendBytes.length - 1] = getCheckNum(sendBytes);
        return sendBytes;
    }

    /**
     * Index 3 takes cutType; doOperatePrinterCommand passes 1 to cut and 0 to query. Index 4 is 0
     * for tear, 1 for manual cutting and 2 for any other type, including the cutting-type query.
     */
    private byte[] buildCuttingPaperCommand(ixvodorPrinterOperateAPI.OperatePrinterType operatePrinterType, int cutType) {
        byte[] sendBytes = new byte[]{0x66, 0x06, (byte) 0xE5, 0x00, 0x00, 0x00};
        sendBytes[3] = (byte) (cutType & 0xFF);
        if (operatePrinterType == ixvodorPrinterOperateAPI.OperatePrinterType.operateTearPaper) {
            sendBytes[4] = 0x00;
        } else if (operatePrinterType == ixvodorPrinterOperateAPI.OperatePrinterType.operateManualCuttingPaper) {
            sendBytes[4] = 0x01;
        } else {
            sendBytes[4] = 0x02;
        }
        sendBytes[sendBytes.length - 1] = getCheckNum(sendBytes);
        return sendBytes;
    }

    /**
     * The id goes through the byte helper's hex conversion. Above 0xFF the two returned bytes are
     * written in swapped order, byteList[1] then byteList[0]; otherwise the single byte goes to
     * index 3 and index 4 stays 0.
     */
    private byte[] buildModelIdCommand(int modelId) {
        byte[] sendBytes = new byte[]{0x66, 0x06, (byte) 0xBD, 0x00, 0x00, 0x00};
        byte[] byteList = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(modelId));
        if (modelId > 0xFF) {
            sendBytes[3] = byteList[1];
            sendBytes[4] = byteList[0];
        } else {
            sendBytes[3] = byteList[0];
            sendBytes[4] = 0x00;
        }
        sendBytes[sendBytes.length - 1] = getCheckNum(sendBytes);
        return sendBytes;
    }

    /**
     * -1 means unset; resetPrintState restores it once no other job thread is queued.
     */
    private int labelCutType = -1;

    public void setLabelCutType(int labelCutType) {
        this.labelCutType = labelCutType;
    }

    public int getLabelCutType() {
        return labelCutType;
    }

    /**
     * Never null: the setter stores an empty string in place of null.
     */
    private String labelName = "";

    public void setLabelName(String labelName) {
        this.labelName = (labelName == null ? "" : labelName);
    }

    public String getLabelName() {
        return labelName;
    }

    /**
     * Stored unclamped; only buildDarknessCommand clamps, and it receives its value as an
     * argument, not from this field. resetPrintState sets it back to 0 after the last queued job.
     */
    private int darkness = 0;

    public void setDarkness(int darkness) {
        this.darkness = darkness;
    }

    public int getDarkness() {
        return darkness;
    }

    /**
     * Unlike most job parameters, resetPrintState leaves modelId and labelSaveType as they are.
     */
    private int modelId = 0;

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getModelId() {
        return modelId;
    }

    private ixvodorPrinterOperateAPI.SaveLabelType labelSaveType = ixvodorPrinterOperateAPI.SaveLabelType.none;

    public void setLabelSaveType(ixvodorPrinterOperateAPI.SaveLabelType labelSaveType) {
        this.labelSaveType = labelSaveType;
    }

    public ixvodorPrinterOperateAPI.SaveLabelType getLabelSaveType() {
        return labelSaveType;
    }

    /**
     * -1 means unset; resetPrintState restores it once no other job thread is queued.
     */
    private int cardThickMode = -1;

    public void setCardThickMode(int cardThickMode) {
        this.cardThickMode = cardThickMode;
    }

    public int getCardThickMode() {
        return cardThickMode;
    }

    /**
     * Null until queryPrinterDpi stores a result. When a job starts and either is still null, the
     * generator runs queryPrinterDpi itself and fails the job if that query returns null.
     */
    ixvodorPrinterOperateAPI.PrinterDPI printerHorizontalDPI = null;
    ixvodorPrinterOperateAPI.PrinterDPI printerVerticalDPI = null;


    private void setPrinterHorizontalDPI(ixvodorPrinterOperateAPI.PrinterDPI printerDPI) {
        this.printerHorizontalDPI = printerDPI;
    }

    public ixvodorPrinterOperateAPI.PrinterDPI getPrinterHorizontalDPI() {
        return printerHorizontalDPI;
    }

    private void setPrinterVerticalDPI(ixvodorPrinterOperateAPI.PrinterDPI printerDPI) {
        this.printerVerticalDPI = printerDPI;
    }

    public ixvodorPrinterOperateAPI.PrinterDPI getPrinterVerticalDPI() {
        return printerVerticalDPI;
    }

    /**
     * True while queryPrinterDpi runs. The generator waits up to 5 seconds for it to clear before
     * it builds any dot array.
     */
    private boolean attributeChecking = false;

    private boolean isAttributeChecking() {
        return attributeChecking;
    }

    private void setAttributeChecking(boolean attributeChecking) {
        this.attributeChecking = attributeChecking;
    }

    /**
     * 是否是RFID打印机
     */
    private boolean rfidPrinter = false;

    /**
     * 设置是否RFID打印机
     */
    private void setRFIDPrinter(boolean rfidPrinter) {
        System.out.println(rfidPrinter ? "设置打印机为RFID打印机！" : "设置打印机为非RFID打印机！");
        this.rfidPrinter = rfidPrinter;
    }

    public boolean isRFIDPrinter() {
        return rfidPrinter;
    }

    /**
     * Asks the connected printer for its print-head resolution and capability bits, retrying up to
     * four times. It stores both DPI values and the RFID flag and returns the last reply, which
     * may be null even after defaults have been applied. The frame and the reply layout depend on
     * the printer name: p70s, other p70, new protocol, or the older 0xAE query.
     */
    private byte[] queryPrinterDpi() {
        setAttributeChecking(true);
        // The manager's parameters are restored before any reply is read, so the protocol-version
        // setters below apply on top of that restored state.
        ixvodorPrinterManager.getInstance().restoreAllPrinterParams();
        String printerName = getPrinterName().toLowerCase(Locale.US);
        ixvodorPrinterOperateAPI.PrinterDPI horizontalPrinterDPI = null;
        // An empty name returns null without querying and without touching the stored DPIs or RFID
        // flag; a starting generator then fails the job.
        if (printerName.isEmpty()) {
            System.out.println("获取打印机名称失败，无法查询DPI！");
            setAttributeChecking(false);
            return null;
        }
        ixvodorPrinterOperateAPI.PrinterDPI verticalPrinterDPI = null;
        byte[] responseBytes = null;
        // The counter starts at 3 and drops at the top of each pass, so the loop runs with 3, 2, 1
        // and 0 on entry: four attempts, 200 ms apart. The retry log prints the value before the
        // decrement, so it reads 2, 1 and 0.
        int tryGetPrinterDpi = 3;
        boolean isRFIDPrinter = false;
        while (tryGetPrinterDpi >= 0) {
            if (tryGetPrinterDpi < 3) {
                System.out.println("获取打印头分辨率失败，执行第" + tryGetPrinterDpi + "次！");
            }
            tryGetPrinterDpi--;
            if (printerName.startsWith("p70")) {
                responseBytes = doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateCheck);
                if (printerName.startsWith("p70s")) {
                    // A P70S reply counts only when it has at least 15 bytes with 0xA1 at index 2.
                    // Byte 14 equal to 1 selects 300 DPI and anything else 203, and both axes get
                    // the same value.
                    if (null != responseBytes && responseBytes.length >= 15 && responseBytes[2] == (byte) 0xA1) {
                        String sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseBytes[12]);
                        if (sBit.charAt(4) == '1') isRFIDPrinter = true;
                        horizontalPrinterDPI = (responseBytes[14] == 1 ? ixvodorPrinterOperateAPI.PrinterDPI.DPI_300 : ixvodorPrinterOperateAPI.PrinterDPI.DPI_203);
                        verticalPrinterDPI = horizontalPrinterDPI;
                    }
                } else {
                    // The merged P70 reply counts when it has at least 20 bytes and 0xA1 at index
                    // 8. When the first info reply is 13 bytes long, merged indices 17 and 19 are
                    // bytes 13 and 15 of the second reply. Byte 19 equal to 2 selects 300 DPI.
                    if (null != responseBytes && responseBytes.length >= 20 && responseBytes[8] == (byte) 0xA1) {
                        String sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseBytes[17]);
                        if (sBit.charAt(4) == '1') isRFIDPrinter = true;
                        horizontalPrinterDPI = (responseBytes[19] == 2 ? ixvodorPrinterOperateAPI.PrinterDPI.DPI_300 : ixvodorPrinterOperateAPI.PrinterDPI.DPI_203);
                        verticalPrinterDPI = horizontalPrinterDPI;
                    }
                }
            } else if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) {
                responseBytes = doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateCheck);
                // A new-protocol reply is used only when byte 3 is 0x10. The optional blocks below
                // each check their own minimum length, so a short valid reply still gives whatever
                // fields it holds.
                if (null != responseBytes && responseBytes.length >= 4 && responseBytes[3] == 0x10) {
                    if (responseBytes.length >= 43) {
                        // The version is built from two signed reply bytes as major.minor text.
                        // Bytes 1 and 3 give "1.3", which parses to 1.3f and passes; 1 and 2 give
                        // 1.2 and skip all the layout settings below.
                        String ver_str = String.format(Locale.US, "%d.%d", responseBytes[36], responseBytes[37]);
                        float ver_num = Float.parseFloat(ver_str);
                        if (ver_num >= 1.3f) {
                            ixvodorPrinterManager.getInstance().setProtocolVersion(ver_num);
                            // The low two bits of byte 38 pick the print position: 0 left, 2
                            // right, and 1 or 3 center.
                            switch (responseBytes[38] & 0x03) {
                                case 0:
                                    ixvodorPrinterManager.getInstance().setPrintPosition(ixvodorPrinterManager.MkdPrintPosition.PrintPositionLeft);
                                    break;
                                case 2:
                                    ixvodorPrinterManager.getInstance().setPrintPosition(ixvodorPrinterManager.MkdPrintPosition.PrintPositionRight);
                                    break;
                                default:
                                    ixvodorPrinterManager.getInstance().setPrintPosition(ixvodorPrinterManager.MkdPrintPosition.PrintPositionCenter);
                                    break;
                            }
                            ixvodorPrinterManager.getInstance().setExchangeHL((((responseBytes[38] >> 2) & 0x01) == 1 ? true : false));
                            // Width and maximum rows are little-endian 16-bit values; bytes 0x80
                            // and 0x01 give 0x0180, which is 384.
                            ixvodorPrinterManager.getInstance().setPrinterWidth(((responseBytes[39] & 0xFF) | ((responseBytes[40] & 0xFF) << 8)));
                            ixvodorPrinterManager.getInstance().setMaxPrintRows(((responseBytes[41] & 0xFF) | ((responseBytes[42] & 0xFF) << 8)));
                        }
                    }
                    if (responseBytes.length >= 7) {
                        String sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseBytes[6]);
                        if (sBit.charAt(1) == '1') isRFIDPrinter = true;
                        // The low three bits of byte 6 select the horizontal DPI. Codes 5 to 7
                        // match none of the lines, so horizontalPrinterDPI stays null and the
                        // default below is used.
                        int dpi_type = (responseBytes[6] & 0x07);
                        if (dpi_type == 0x00) horizontalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_203;
                        if (dpi_type == 0x01) horizontalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_300;
                        if (dpi_type == 0x02) horizontalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_600;
                        if (dpi_type == 0x03) horizontalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_180;
                        if (dpi_type == 0x04) horizontalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_288;
                    }
                    // The vertical code sits in the low four bits of byte 15. Codes above 5 leave
                    // verticalPrinterDPI null, and it later copies the horizontal value.
                    if (responseBytes.length >= 16) {
                        int dpi_type = (responseBytes[15] & 0x0F);
                        // A vertical code of 0 means the model's default vertical DPI from
                        // ixvodorPrinterManager.
                        if (dpi_type == 0x00) verticalPrinterDPI = ixvodorPrinterManager.getPrinterDefaultDpi(printerName, true);
                        if (dpi_type == 0x01) verticalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_203;
                        if (dpi_type == 0x02) verticalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_300;
                        if (dpi_type == 0x03) verticalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_600;
                        if (dpi_type == 0x04) verticalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_180;
                        if (dpi_type == 0x05) verticalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_288;
                    }
                }
            } else {
                // Older printers get a four-byte query whose last byte is the getCheckNum result.
                byte[] sendBytes = new byte[]{0x66, 0x04, (byte) 0xAE, 0x00};
                sendBytes[sendBytes.length - 1] = getCheckNum(sendBytes);
                responseBytes = sendMessage(sendBytes, 0, false, 0);
                // A reply of 6 bytes or more sets the DPI only when byte 4 is 1 to 4. A shorter
                // non-null reply is taken as 203 DPI, while a null reply leaves the value null and
                // the loop retries.
                if (null != responseBytes) {
                    if (responseBytes.length >= 6) {
                        if (responseBytes[4] == 0x01)
                            horizontalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_203;
                        if (responseBytes[4] == 0x04)
                            horizontalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_203_FontArea;
                        if (responseBytes[4] == 0x02)
                            horizontalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_300;
                        if (responseBytes[4] == 0x03)
                            horizontalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_300_FontArea;
                    } else {
                        horizontalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_203;
                    }
                }
            }
            // A new-protocol reply whose byte 1 equals its own length also ends the retries, even
            // when it set no DPI, for example a reply shorter than 7 bytes. The defaults below
            // fill in what is missing.
            if (null != horizontalPrinterDPI || (ixvodorPrinterManager.IsNewProtocolPrinter(printerName) && null != responseBytes && responseBytes.length >= 2 && responseBytes[1] == responseBytes.length)) {
                break;
            }
            try {
                Thread.sleep(200);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // New-protocol printers fall back to the manager's per-model default for the horizontal
        // DPI and copy it to the vertical one; all others fall back to 203 on both axes.
        if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) {
            if (null == horizontalPrinterDPI) {
                horizontalPrinterDPI = ixvodorPrinterManager.getPrinterDefaultDpi(printerName, false);
                // The log keeps the text after the enum name's last underscore, so DPI_300 prints
                // as 300.
                System.out.println("获取打印头分辨率失败，将设置默认DPI为" + horizontalPrinterDPI.toString().substring(horizontalPrinterDPI.toString().lastIndexOf("_") + 1) + "！");
            }
            if (null == verticalPrinterDPI) {
                verticalPrinterDPI = horizontalPrinterDPI;
            }
        } else {
            if (null == horizontalPrinterDPI) {
                horizontalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_203;
                System.out.println("获取打印头分辨率失败，将设置默认DPI为203！");
            }
            if (null == verticalPrinterDPI) {
                verticalPrinterDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_203;
            }
        }
        setRFIDPrinter(isRFIDPrinter);
        setPrinterHorizontalDPI(horizontalPrinterDPI);
        setPrinterVerticalDPI(verticalPrinterDPI);
        // The listener gets the raw last reply, which is null when every attempt failed even
        // though default DPIs were stored.
        if (null != connectionInterface) {
            connectionInterface.OnPrinterGetDPIListener(responseBytes);
        }
        setAttributeChecking(false);
        return responseBytes;
    }

    /**
     * The short overloads pass 0 for operateValue and 0 for the MTU value.
     */
    public byte[] doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType operatePrinterType) {
        return doOperatePrinterCommand(operatePrinterType, 0);
    }

    public byte[] doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType operatePrinterType, int operateValue) {
        return doOperatePrinterCommand(operatePrinterType, operateValue, 0);
    }

    /**
     * Sends one command chosen by operatePrinterType and the printer name: names starting with p70
     * (p70s within that) first, then IsNewProtocolPrinter, then the older 0x66 frames. Unsupported
     * combinations return null without sending. Query types return the reply, while the cutting
     * and model-id commands send without reading a reply and also return null. The name is fetched
     * again from the connection helper on every call.
     */
    public byte[] doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType operatePrinterType, int operateValue, int mtuValue) {
        final String printerName = getPrinterName().toLowerCase(Locale.US);
        byte[] sendBytes = null;
        // Paper feed and back-feed exist only for older, non-p70 printers; other printers return
        // null at once.
        if (operatePrinterType == ixvodorPrinterOperateAPI.OperatePrinterType.operateIntoPaper || operatePrinterType == ixvodorPrinterOperateAPI.OperatePrinterType.operateBackPaper) {
            if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) {
                return null;
            }
            if (printerName.startsWith("p70")) {
                return null;
            }
            sendBytes = buildPaperFeedCommand(operateValue, operatePrinterType);
        }
        if (operatePrinterType == ixvodorPrinterOperateAPI.OperatePrinterType.operateDarkness) {
            if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) {
                return null;
            }
            if (printerName.startsWith("p70")) {
                return null;
            }
            sendBytes = buildDarknessCommand(operateValue);
        }
        // Shake-hand is refused for p70 names and for new-protocol printers, so
        // doOperateCheckPrinter's p30 path relies on p30 names being neither.
        if (operatePrinterType == ixvodorPrinterOperateAPI.OperatePrinterType.operateShakeHand) {
            if (printerName.startsWith("p70")) {
                return null;
            } else {
                if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) return null;
                sendBytes = buildShakeHandCommand();
            }
        }
        // Status queries return directly with showError false, so a failed poll returns null
        // without toasting.
        if (operatePrinterType == ixvodorPrinterOperateAPI.OperatePrinterType.operateCheck) {
            if (printerName.startsWith("p70")) {
                if (printerName.startsWith("p70s")) {
                    sendBytes = buildP70SCheckCommand();
                } else {
                    // P70 需分两次查询，再合并应答
                    byte[] responseData = sendMessage(buildP70InfoCommandA(), 13, false, mtuValue);
                    if (null != responseData) {
                        byte[] responseData_2 = sendMessage(buildP70InfoCommandB(), 16, false, mtuValue);
                        if (null != responseData_2) {
                            byte[] byteList_2 = new byte[7];
                            System.arraycopy(responseData_2, 9, byteList_2, 0, byteList_2.length);
                            return ixvodorPrinterByteHelper.byteArrayMerger(responseData, byteList_2);
                        }
                    }
                    return null;
                }
            } else if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) {
                sendBytes = buildCheckStatusCommand();
            } else {
                sendBytes = buildCheckCommand();
            }
            return sendMessage(sendBytes, 0, false, mtuValue);
        }
        if (operatePrinterType == ixvodorPrinterOperateAPI.OperatePrinterType.operatePrinterName) {
            if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) {
                return null;
            }
            if (printerName.startsWith("p70")) {
                return null;
            } else {
                return sendMessage(buildPrinterNameCommand(), 0, false, mtuValue);
            }
        }
        // The charge query is sent only to printers in the H50 series; for others it returns null
        // without sending.
        if (operatePrinterType == ixvodorPrinterOperateAPI.OperatePrinterType.operatePrinterCharge) {
            if (ixvodorPrinterManager.IsH50SeriesPrinter(printerName)) {
                sendBytes = buildChargeCommand();
            } else {
                return null;
            }
        }
        // The model-id frame is sent, without a reply, only to names starting with p50 and only
        // for an id above 0. Every path returns null.
        if (operatePrinterType == ixvodorPrinterOperateAPI.OperatePrinterType.operateSendModelId) {
            if (printerName.startsWith("p50")) {
                if (operateValue > 0) {
                    sendBytes = buildModelIdCommand(operateValue);
                    sendMessagePro(sendBytes);
                }
            }
            return null;
        }
        // Cutting commands are sent with cutType 1 and no reply is read, so the method returns
        // null even when the frame went out.
        if (operatePrinterType == ixvodorPrinterOperateAPI.OperatePrinterType.operateTearPaper || operatePrinterType == ixvodorPrinterOperateAPI.OperatePrinterType.operateManualCuttingPaper || operatePrinterType == ixvodorPrinterOperateAPI.OperatePrinterType.operateAutoCuttingPaper) {
            if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) {
                return null;
            }
            if (printerName.startsWith("p70")) {
                return null;
            }
            sendMessagePro(buildCuttingPaperCommand(operatePrinterType, 1));
            return null;
        }
        // The cutting-type query uses the same frame with cutType 0, falls through and waits for a
        // reply.
        if (operatePrinterType == ixvodorPrinterOperateAPI.OperatePrinterType.operateCheckCuttingPaperType) {
            if (ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) {
                return null;
            }
            if (printerName.startsWith("p70")) {
                return null;
            }
            sendBytes = buildCuttingPaperCommand(operatePrinterType, 0);
        }
        // The firmware query is sent only to new-protocol printers.
        if (operatePrinterType == ixvodorPrinterOperateAPI.OperatePrinterType.operatePrinterFirmware) {
            if (!ixvodorPrinterManager.IsNewProtocolPrinter(printerName)) {
                return null;
            }
            sendBytes = buildFirmwareCommand();
        }
        // Every type that fell through is sent here with showError true. A type with no branch
        // leaves sendBytes null, which sendMessage answers with an OperateError toast and a null
        // result.
        return sendMessage(sendBytes, 0, true, mtuValue);
    }

    /**
     * Blocking status query. Names starting with p30 use the shake-hand frame and all others the
     * check frame. A null or empty checkStatuses asks for every field, and without a reply each
     * requested field maps to an empty string.
     */
    public HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object> doOperateCheckPrinter(List<ixvodorPrinterOperateAPI.OperateCheckStatus> checkStatuses) {
        ixvodorPrinterOperateAPI.OperatePrinterType checkType = ixvodorPrinterOperateAPI.OperatePrinterType.operateCheck;
        if (getPrinterName().toLowerCase(Locale.US).startsWith("p30")) {
            checkType = ixvodorPrinterOperateAPI.OperatePrinterType.operateShakeHand;
        }
        byte[] responseBytes = doOperatePrinterCommand(checkType);
        return parseCheckStatus(checkStatuses, responseBytes);
    }

    public HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object> doOperateCheckPrinter(List<ixvodorPrinterOperateAPI.OperateCheckStatus> checkStatuses, int mtuValue) {
        ixvodorPrinterOperateAPI.OperatePrinterType checkType = ixvodorPrinterOperateAPI.OperatePrinterType.operateCheck;
        if (getPrinterName().toLowerCase(Locale.US).startsWith("p30")) {
            checkType = ixvodorPrinterOperateAPI.OperatePrinterType.operateShakeHand;
        }
        byte[] responseBytes = doOperatePrinterCommand(checkType, 0, mtuValue);
        return parseCheckStatus(checkStatuses, responseBytes);
    }

    /**
     * Runs the same query on a new thread and calls the listener from that thread, not from the
     * main thread.
     */
    public void doOperateCheckPrinter(List<ixvodorPrinterOperateAPI.OperateCheckStatus> checkStatuses, ixvodorPrinterOperateAPI.IPrinterCheckStatusInterface iPrinterCheckStatusInterface) {
        final List<ixvodorPrinterOperateAPI.OperateCheckStatus> checkStatuses_1 = checkStatuses;
        final ixvodorPrinterOperateAPI.IPrinterCheckStatusInterface checkStatusInterface = iPrinterCheckStatusInterface;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ixvodorPrinterOperateAPI.OperatePrinterType checkType = ixvodorPrinterOperateAPI.OperatePrinterType.operateCheck;
                if (getPrinterName().toLowerCase(Locale.US).startsWith("p30")) {
                    checkType = ixvodorPrinterOperateAPI.OperatePrinterType.operateShakeHand;
                }
                byte[] responseBytes = doOperatePrinterCommand(checkType);
                HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object> checkResult = parseCheckStatus(checkStatuses_1, responseBytes);
                if (null != checkStatusInterface) {
                    checkStatusInterface.OnPrinterCheckStatusEvent(checkResult);
                }
            }
        }).start();
    }

    /**
     * The connection helper calls this to read printer attributes, and it answers with
     * queryPrinterDpi's raw reply.
     */
    @Override
    public byte[] CheckPrinterAttributeEvent() {
        return queryPrinterDpi();
    }

    /**
     * Splits the firmware reply into zero-terminated strings. Replies that are null or shorter
     * than 6 bytes give an empty list.
     */
    public List<String> doOperateCheckPrinterFirmware() {
        ArrayList<String> firmwareList = new ArrayList<>();
        byte[] responseBytes = doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operatePrinterFirmware);
        if (null == responseBytes || responseBytes.length < 6) {
            return firmwareList;
        }
        // Drops the first four bytes and the last one; a 10-byte reply leaves 5 payload bytes
        // taken from indices 4 to 8.
        byte[] byteList = new byte[responseBytes.length - 5];
        System.arraycopy(responseBytes, 4, byteList, 0, byteList.length);
        int index = 0;
        int len = 0;
        // Each zero byte closes a string that starts at index. The payload 'A',0,'B','C',0 yields
        // "A" and "BC". Trailing bytes without a closing zero are dropped.
        for (byte b : byteList) {
            if (b == 0) {
                byte[] retList = new byte[len];
                System.arraycopy(byteList, index, retList, 0, retList.length);
                String firmware = ixvodorPrinterByteHelper.Bytes2String(retList, "utf-8");
                firmwareList.add(firmware.trim());
                index += (len += 1);
                len = 0;
            } else {
                len += 1;
            }
        }
        return firmwareList;
    }

    /**
     * Sends the printer a clock value taken from date. Every precondition is checked before a
     * single failure event fires. The frame is built and sent on a new thread, and success or
     * failure is reported from that thread.
     */
    public void doOperatePrinterSetDate(final Date date, final ixvodorPrinterOperateAPI.DateType dateType,
                                        final ixvodorPrinterOperateAPI.IPrinterSetDateInterface setDateInterface) {
        boolean canSet = true;
        if (null == date) {
            System.out.println("打印机设置日期失败，日期对象为null！");
            canSet = false;
        }
        if (!isConnected()) {
            System.out.println("打印机设置日期失败，未连接打印机！");
            canSet = false;
        }
        if (isPrinting()) {
            System.out.println("打印机设置日期失败，打印机正在打印！");
            canSet = false;
        }
        if (!ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName())) {
            System.out.println("打印机设置日期失败，非新协议打印机不支持此操作！");
            canSet = false;
        }
        if (!canSet) {
            if (null != setDateInterface) {
                setDateInterface.OnPrinterSetDateFailedEvent();
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Maps Calendar.DAY_OF_WEEK, where Sunday is 1, to the frame's numbering, where
                // Sunday is 7: Sunday gives 7 and Monday gives 1.
                int[] weekDays = {7, 1, 2, 3, 4, 5, 6};
                int weekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                int weekDay = weekDays[weekIndex < 0 ? 0 : weekIndex];
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // The year keeps only the digits after its first two characters, so a four-digit
                // year is sent as its last two digits.
                int year = Integer.parseInt(String.valueOf(calendar.get(Calendar.YEAR)).substring(2));
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                byte[] sendBytes = new byte[14];
                sendBytes[0] = 0x66;
                sendBytes[1] = 0x0E;
                sendBytes[2] = 0x00;
                sendBytes[3] = 0x1C;
                sendBytes[4] = (byte) (weekDay & 0xFF);
                sendBytes[5] = (byte) (month & 0xFF);
                sendBytes[6] = (byte) (day & 0xFF);
                sendBytes[7] = (byte) (year & 0xFF);
                sendBytes[8] = (byte) (hour & 0xFF);
                sendBytes[9] = (byte) (minute & 0xFF);
                sendBytes[10] = (byte) (second & 0xFF);
                // Byte 11 is 0 for a 24-hour clock and 1 for any other DateType.
                sendBytes[11] = (byte) (dateType == ixvodorPrinterOperateAPI.DateType.Hours_24 ? 0 : 1);
                // The checksum goes into index 12. It is computed while that slot and index 13 are
                // still zero.
                sendBytes[12] = getCheckNum(sendBytes);
                byte[] responseBytes = sendMessage(sendBytes);
                // Success requires at least 6 reply bytes with the command byte 0x1C echoed at
                // index 3. Reply byte 4 is passed to the listener as an unsigned value.
                if (null != responseBytes && responseBytes.length >= 6 && responseBytes[3] == 0x1C) {
                    if (null != setDateInterface) {
                        setDateInterface.OnPrinterSetDateSuccessEvent(responseBytes[4] & 0xFF);
                    }
                    return;
                }
                if (null != setDateInterface) {
                    setDateInterface.OnPrinterSetDateFailedEvent();
                }
            }
        }).start();
    }

    /**
     * Checks run one after another and each failing check fires its own failure event, so one call
     * can report several causes, such as DisConnected and FileError. Only when all pass is the
     * work handed to ixvodorPrinterManager, telling it whether the OTA path is available.
     */
    public void doUpdatePrinterFirmware(String fullPath, byte[] upgradeBytes, ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface iPrinterUpdateFirmwareInterface) {
        stopUpdatingFirmware = false;
        boolean canUpdate = true;
        setUpdatingFirmware(true);
        if (!isConnected()) {
            System.out.println("升级打印机固件失败，未连接打印机！");
            canUpdate = false;
            if (null != iPrinterUpdateFirmwareInterface)
                iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent(ixvodorPrinterOperateAPI.UpdateFirmwareStatus.DisConnected);
        }
        if (null == upgradeBytes || upgradeBytes.length <= 0) {
            System.out.println("升级打印机固件失败，升级文件内容为空！");
            canUpdate = false;
            if (null != iPrinterUpdateFirmwareInterface)
                iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent(ixvodorPrinterOperateAPI.UpdateFirmwareStatus.FileError);
        }
        if (operatePrinterType == ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.none) {
            System.out.println("升级打印机固件失败，未获取到打印机连接类型！");
            canUpdate = false;
            if (null != iPrinterUpdateFirmwareInterface)
                iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent(ixvodorPrinterOperateAPI.UpdateFirmwareStatus.DisConnected);
        }
        // Without OTA support the printer must be new-protocol and the file name must carry a
        // model prefix. With OTA support the name and protocol checks are skipped.
        if (!ixvodorPrinterConnectionHelper.getInstance(getContext()).canUpgradeFromOta()) {
            if (!ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName())) {
                System.out.println("升级打印机固件失败，该打印机不支持固件升级！");
                canUpdate = false;
                if (null != iPrinterUpdateFirmwareInterface)
                    iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent(ixvodorPrinterOperateAPI.UpdateFirmwareStatus.PrinterError);
            }

            // The prefix before the first underscore, lowercased and trimmed, must occur in the
            // printer name. "P50_x.bin" requires "p50", and a name without an underscore, or a
            // null path, is rejected.
            String fileName = (null == fullPath ? null : new File(fullPath).getName());
            if (null != fileName && fileName.indexOf('_') >= 0) {
                String checkModel = fileName.substring(0, fileName.indexOf('_')).toLowerCase(Locale.US).trim();
                if (!getPrinterName().toLowerCase(Locale.US).contains(checkModel)) {
                    System.out.println("升级打印机固件失败，固件型号不匹配！");
                    canUpdate = false;
                    if (null != iPrinterUpdateFirmwareInterface)
                        iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent(ixvodorPrinterOperateAPI.UpdateFirmwareStatus.FileNameError);
                }
            } else {
                System.out.println("升级打印机固件失败，固件型号不匹配！");
                canUpdate = false;
                if (null != iPrinterUpdateFirmwareInterface)
                    iPrinterUpdateFirmwareInterface.OnPrinterUpdateFirmwareFailedEvent(ixvodorPrinterOperateAPI.UpdateFirmwareStatus.FileNameError);
            }
        }
        if (!canUpdate) {
            setUpdatingFirmware(false);
            return;
        }
        // updatingFirmware stays raised after the handoff; in this class it is cleared only on the
        // rejected path above.
        ixvodorPrinterManager.getInstance().OperatePrinterFirmware(this, upgradeBytes, iPrinterUpdateFirmwareInterface,
                ixvodorPrinterConnectionHelper.getInstance(getContext()).canUpgradeFromOta());
    }

    public boolean isStopUpdatingFirmware() {
        return stopUpdatingFirmware;
    }

    public void doStopUpdatingFirmware() {
        stopUpdatingFirmware = true;
    }

    /**
     * Starts a print job. Synchronized on this, like the sendMessage family and resetPrintState,
     * so it waits for a frame exchange already in progress; the job itself runs on another thread
     * without holding this monitor. A failed last auto-check ends the job before it starts.
     * Otherwise the job body runs either on a bare thread or inside the progress dialog, which
     * adds dismiss, cancel, pause and restore actions.
     */
    public synchronized void doOperatePrinter(final Context context) {
        try {
            boolean sub_thread = true;
            // The dialog is used only when called on the main thread with an Activity that is not
            // finishing; any other caller gets a bare background thread and no dialog.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    sub_thread = false;
                }
            }

            // Only the cached auto-check result is consulted here; no new query is sent. An error
            // there reports the failure and returns before any thread is queued.
            if (null != responseResult && responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.error) {
                String[] messages = getErrorMessages(responseResult.reError);
                String errTitle = messages[0];
                String errMessage = messages[1];
                String showIntro = messages[2];
                if (null == errMessage || errMessage.isEmpty()) {
                    errMessage = ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("未知原因！");
                }
                // An alert box needs the main thread and a titled error; otherwise the message
                // falls back to a toast through the handler.
                if (sub_thread || errTitle.isEmpty()) {
                    getMyHandler().sendEmptyMessage(responseResult.reError);
                } else {
                    ixvodorPrinterMessageBox.showAlertBox(context, errTitle, errMessage, "", showIntro, null, null, false);
                }
                System.out.println("打印任务异常终止！======>［" + responseResult.reError + "］：" + errMessage);
                int currentPrintNum = getCurrPrintNum();
                // The reset runs only when no job thread is queued, so a job already waiting or
                // running keeps its state.
                if (printThreads.isEmpty()) resetPrintState();
                try {
                    if (null != operationInterface)
                        operationInterface.OnPrinterOperateFailedEvent(currentPrintNum, responseResult.reError, errMessage);
                } catch (Exception ex) {
                    System.out.println("打印单张标签失败时，回调异常，原因：" + ex.getMessage());
                }
                try {
                    if (null != operationInterface)
                        operationInterface.OnPrinterOperateOverEvent();
                } catch (Exception ex) {
                    System.out.println("打印任务结束时，回调异常，原因：" + ex.getMessage());
                }
                return;
            } else if (lowBattery) {
                getMyHandler().sendEmptyMessage(Battery_Is_Too_Low_Error);
            }

            if (sub_thread) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Order matters here: the thread is queued in printThreads before it
                        // waits, taking printLock serializes starts, and polling isPrinting waits
                        // for the previous job's reset, which can land after that job has released
                        // the lock.
                        printThreads.add(Thread.currentThread());
                        printLock.lock();
                        while (isPrinting()) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Connection checking is held off for the whole job; resetPrintState
                        // clears the flag after the last queued job.
                        ixvodorPrinterConnectionHelper.getInstance(context).setStopConnection(true);
                        setPrinting(true);
                        setStoppingPrintThread(false);
                        setStopPrintThread(false);
                        // Stop flags are cleared before the generator starts, so a stop left from
                        // an earlier job cannot end this one at once.
                        getDotArrayThreadClass().DotArrayThreadStart();
                        runPrintJob();
                    }
                }).start();
            } else {
                // Same job body as the bare thread, run by the progress dialog. The following
                // runnables are its dismiss, cancel, pause and restore actions, in that order.
                ixvodorPrinterAsyncProgress.progressRingShowAllButton(
                        context, showAsyncProcessTitle(AsyncProcessTitle.printing), showAsyncProcessMessage(AsyncProcessMessage.preprint), showAsyncProcessMessage(AsyncProcessMessage.totalCount), "", new Runnable() {
                            @Override
                            public void run() {
                                printThreads.add(Thread.currentThread());
                                printLock.lock();
                                while (isPrinting()) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                ixvodorPrinterConnectionHelper.getInstance(context).setStopConnection(true);
                                setPrinting(true);
                                setStoppingPrintThread(false);
                                setStopPrintThread(false);
                                getDotArrayThreadClass().DotArrayThreadStart();
                                runPrintJob();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                // The dismiss and cancel hooks are cleared after running, so each
                                // fires at most once per setting.
                                if (null != dismissRunnable) {
                                    dismissRunnable.run();
                                    dismissRunnable = null;
                                }
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                // Cancel raises the stop flags before the caller's hook runs.
                                doStopOperatePrinter();
                                if (null != cancelRunnable) {
                                    cancelRunnable.run();
                                    cancelRunnable = null;
                                }
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                doPauseOperatePrinter();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                doRestoreOperatePrinter();
                            }
                        });
            }

        } catch (Exception ex) {
            System.out.println("操作打印机失败，原因：" + ex.getMessage());
        }
    }

    /**
     * Runs the print runnable for the current printer. printLock is released in finally, and a job
     * that throws ends through the failure path.
     */
    private void runPrintJob() {
        try {
            ixvodorPrinterManager.getInstance().OperatePrinterRunnable(this).run();
        } catch (Exception ex) {
            System.out.println("打印任务执行异常，原因：" + ex.getMessage());
            // Only a job still marked printing is failed here, so a throw after the job has
            // already reset does not produce a second ending.
            if (isPrinting()) callbackPrinterOperateInterface(-1);
        } finally {
            printLock.unlock();
        }
    }

    /**
     * Raising pausing holds the generator, and the static progress fields feed the dialog. With
     * empty arguments the title falls back to the pausing text, the message to a counter and the
     * remark to the total line. An error message replaces the counter and blanks the remark.
     */
    private void showPausedProgress(String errTitle, String errMessage, String showIntro) {
        pausing = true;
        setPausePrintThread(true);
        ixvodorPrinterAsyncProgress.showTitle = (errTitle.isEmpty() ? showAsyncProcessTitle(AsyncProcessTitle.pausing) : errTitle);
        // New-protocol printers show the preprint counter, based on currPrintNum; others show the
        // printed counter, based on sendPrintNum.
        ixvodorPrinterAsyncProgress.showMessage = (errMessage.isEmpty() ? showAsyncProcessMessage(ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) ? AsyncProcessMessage.preprint : AsyncProcessMessage.printed) : errMessage);
        ixvodorPrinterAsyncProgress.showRemark = (errMessage.isEmpty() ? showAsyncProcessMessage(AsyncProcessMessage.totalCount) : "");
        ixvodorPrinterAsyncProgress.showIntro = showIntro;
        ixvodorPrinterAsyncProgress.refreshProgressButton(isPausePrintThread());
    }

    /**
     * A manual pause shares showPausedProgress with auto-pause, passing empty texts so the default
     * pausing title and counters appear.
     */
    public void doPauseOperatePrinter() {
        showPausedProgress("", "", "");
    }

    /**
     * Clears both pause flags and puts back the printing title, preprint counter and total line,
     * then refreshes the dialog button state.
     */
    public void doRestoreOperatePrinter() {
        pausing = false;
        setPausePrintThread(false);
        ixvodorPrinterAsyncProgress.showTitle = showAsyncProcessTitle(AsyncProcessTitle.printing);
        ixvodorPrinterAsyncProgress.showMessage = showAsyncProcessMessage(AsyncProcessMessage.preprint);
        ixvodorPrinterAsyncProgress.showRemark = showAsyncProcessMessage(AsyncProcessMessage.totalCount);
        ixvodorPrinterAsyncProgress.showIntro = "";
        ixvodorPrinterAsyncProgress.refreshProgressButton(isPausePrintThread());
    }

    /**
     * Blocks the calling thread while the pause flag is set, refreshing the progress text every
     * 500 ms. It returns early on a stop request or when the listener returns true. When it did
     * wait, it puts the printing texts back before returning.
     */
    public void pausedPrintThread(IPausedPrintThreadListener listener) {
        boolean paused = false;
        if (isPausePrintThread()) {
            System.out.println("程序请求暂停打印操作！");
            paused = true;
        }
        while (isPausePrintThread()) {
            if (isStopPrintThread()) {
                return;
            }
            // A listener returning true ends the wait while the pause flag is still set, and the
            // printing texts are then restored.
            if (null != listener && listener.onPausedStateChangeEvent()) {
                return;
            }
            ixvodorPrinterAsyncProgress.showTitle = showAsyncProcessTitle(AsyncProcessTitle.pausing);
            ixvodorPrinterAsyncProgress.showMessage = showAsyncProcessMessage(AsyncProcessMessage.printed);
            ixvodorPrinterAsyncProgress.showRemark = showAsyncProcessMessage(AsyncProcessMessage.totalCount);
            ixvodorPrinterAsyncProgress.showIntro = "";
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (paused) {
            System.out.println("程序请求恢复打印操作！");
            ixvodorPrinterAsyncProgress.showTitle = showAsyncProcessTitle(AsyncProcessTitle.printing);
            ixvodorPrinterAsyncProgress.showMessage = showAsyncProcessMessage(AsyncProcessMessage.preprint);
            ixvodorPrinterAsyncProgress.showRemark = showAsyncProcessMessage(AsyncProcessMessage.totalCount);
            ixvodorPrinterAsyncProgress.showIntro = "";
        }
    }

    /**
     * Only raises flags; the actual stopping is left to the threads that poll stopPrintThread. The
     * stopping guard makes repeated calls during one job return at once.
     */
    public void doStopOperatePrinter() {
        if (isStoppingPrintThread()) return;
        setStoppingPrintThread(true);
        setStopPrintThread(true);
    }

    /**
     * Sets the connection helper's stop-all flag; unlike setPausedCheckConnection, it goes through
     * setStopConnectionAll.
     */
    public void doStopConnection() {
        System.out.println("停止连接打印机！");
        ixvodorPrinterConnectionHelper.getInstance(getContext()).setStopConnectionAll(true);
    }

    public boolean isP30SerialPrinter(String printerName) {
        return ixvodorPrinterManager.IsP30SeriesPrinter(printerName);
    }

    public boolean isIxvodorPrinter(String printerName) {
        return ixvodorPrinterManager.IsIxvodorPrinter(printerName);
    }

    public boolean isHiddenPrintButton() {
        return hiddenPrintButton;
    }

    public void setHiddenPrintButton(boolean hiddenPrintButton) {
        this.hiddenPrintButton = hiddenPrintButton;
    }

    /**
     * Hands the flag straight to the connection helper's setStopConnection; the sendMessage family
     * and resetPrintState also change it.
     */
    public void setPausedCheckConnection(boolean isPause) {
        ixvodorPrinterConnectionHelper.getInstance(getContext()).setStopConnection(isPause);
    }

    /**
     * The debug flag is kept here for the hex dumps in the sendMessage family and is also passed
     * to the connection helper.
     */
    public void setOutputDebugMessage(boolean isOutputDebug) {
        this.outputDebugMessage = isOutputDebug;
        ixvodorPrinterConnectionHelper.getInstance(getContext()).setDebugOutput(isOutputDebug);
    }

    public boolean isOutputDebugMessage() {
        return outputDebugMessage;
    }

    /**
     * Fetched from the connection helper on every call, so the printer-family checks always follow
     * the printer connected now.
     */
    public String getPrinterName() {
        return ixvodorPrinterConnectionHelper.getInstance(getContext()).getPrinterName();
    }

    public ixvodorPrinterOperateAPI.PrinterCutterMethod getPrinterCutterMethod(String printerName) {
        return ixvodorPrinterManager.getInstance().getPrinterCutterMethod(printerName);
    }

    public ixvodorPrinterOperateAPI.PrinterCutterType[] getPrinterCutterType(String printerName) {
        return ixvodorPrinterManager.getInstance().getPrinterCutterType(printerName);
    }

    public ixvodorPrinterOperateAPI.LanguageType getShowLanguageType() {
        return ixvodorPrinterLanguageHelper.getInstance().getShowLanguageType();
    }

    public void setShowLanguageType(ixvodorPrinterOperateAPI.LanguageType languageType) {
        ixvodorPrinterLanguageHelper.getInstance().setShowLanguageType(languageType);
    }

    public void setSaveDebugImagePath(String path) {
        ixvodorPrinterManager.getInstance().setSaveDebugImagePath(path);
    }

    /**
     * Clamps to 1 through 255 before storing in the manager's static field, so 0 becomes 1 and 300
     * becomes 255.
     */
    public void setDotConvertValue(int dotConvertValue) {
        if (dotConvertValue < 1) {
            dotConvertValue = 1;
        }
        ixvodorPrinterManager.dotConvertValue = dotConvertValue > 255 ? 255 : dotConvertValue;
    }

    /**
     * The short overloads show errors and accept any non-null reply, since a responseLength of 0
     * never fails the length check.
     */
    public synchronized byte[] sendMessage(byte[] sendBytes) {
        return sendMessage(sendBytes, 0, true, 0);
    }

    public synchronized byte[] sendMessage(byte[] sendBytes, int responseLength) {
        return sendMessage(sendBytes, responseLength, true, 0);
    }

    /**
     * Sends one frame and returns the reply, or null on any failure. It is synchronized on this,
     * so exchanges through this instance never overlap. It requires a connected or connecting
     * printer, holds off the connection helper's check first, and hops to a worker thread for wifi
     * or network traffic on the main thread. When showError is true, each failure posts the
     * matching toast code.
     */
    public synchronized byte[] sendMessage(final byte[] sendBytes, final int responseLength, boolean showError, final int mtuValue) {
        byte[] responseBytes = null;
        try {
            if (!isConnected() && !isConnecting()) {
                if (showError) {
                    myHandler.sendEmptyMessage(Connect_Error);
                }
                return null;
            }
            // The stop-connection flag goes up first, then this waits until any status check in
            // progress finishes, so the check and this frame do not overlap.
            ixvodorPrinterConnectionHelper.getInstance(getContext()).setStopConnection(true);
            while (isCheckingConnection()) {
                try {
                    Thread.sleep(10);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (null == sendBytes) {
                if (showError) {
                    myHandler.sendEmptyMessage(OperateError);
                }
                return null;
            }
            // Only the first 32 bytes are copied for the hex dump, so large payloads are logged
            // briefly.
            byte[] debugBytes;
            if (sendBytes.length > 32) {
                debugBytes = new byte[32];
                System.arraycopy(sendBytes, 0, debugBytes, 0, 32);
            } else {
                debugBytes = new byte[sendBytes.length];
                System.arraycopy(sendBytes, 0, debugBytes, 0, sendBytes.length);
            }
            if (isOutputDebugMessage()) {
                ixvodorPrinterByteHelper.printHexString(ixvodorPrinterByteHelper.PrintHexStringIntro.Send, debugBytes);
            }
            // Sends on the calling thread unless the link is wifi or network and the caller is on
            // the main thread.
            if ((operatePrinterType != ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi
                    && operatePrinterType != ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.network)
                    || Looper.myLooper() != Looper.getMainLooper()) {
                responseBytes = ixvodorPrinterConnectionHelper.getInstance(getContext()).sendAndReceive(sendBytes, responseLength, mtuValue);
            } else {
                // 主线程中不能进行网络通信，转到子线程发送并等待结果
                final List<byte[]> responses = new ArrayList<>();
                // The list carries the worker's result back. If the worker ends without adding
                // one, null is used, and the main thread polls every 30 ms until the worker
                // finishes.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] received = ixvodorPrinterConnectionHelper.getInstance(getContext()).sendAndReceive(sendBytes, responseLength, mtuValue);
                        responses.add(received);
                    }
                });
                thread.start();
                while (thread.isAlive()) {
                    try {
                        Thread.sleep(30);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (responses.size() <= 0) {
                    responses.add(null);
                }
                responseBytes = responses.get(0);
            }
            if (isOutputDebugMessage()) {
                ixvodorPrinterByteHelper.printHexString(ixvodorPrinterByteHelper.PrintHexStringIntro.Receive, responseBytes);
            }
            // A reply shorter than responseLength counts as no reply: it is replaced by null and
            // reported as Socket_Error.
            if (null == responseBytes || responseBytes.length < responseLength) {
                if (showError) {
                    myHandler.sendEmptyMessage(Socket_Error);
                }
                responseBytes = null;
            }
        } catch (Exception ex) {
            System.out.println("异步返回打印消息异常，原因：" + ex.getMessage());
        }
        // While printing or updating firmware, the flag stays raised so connection checks remain
        // held off between frames; otherwise it is cleared after every exchange, including failed
        // ones.
        if (!isPrinting() && !isUpdatingFirmware()) {
            ixvodorPrinterConnectionHelper.getInstance(getContext()).setStopConnection(false);
        }
        return responseBytes;
    }

    protected synchronized void sendMessagePro(byte[] sendBytes) {
        sendMessagePro(sendBytes, true);
    }

    /**
     * Same guards, debug dump and thread hop as sendMessage, but it only sends: no reply is read
     * and no length is checked.
     */
    protected synchronized void sendMessagePro(final byte[] sendBytes, boolean showError) {
        try {
            if (!isConnected() && !isConnecting()) {
                if (showError) {
                    myHandler.sendEmptyMessage(Connect_Error);
                }
                return;
            }
            ixvodorPrinterConnectionHelper.getInstance(getContext()).setStopConnection(true);
            while (isCheckingConnection()) {
                try {
                    Thread.sleep(10);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (null == sendBytes) {
                if (showError) {
                    myHandler.sendEmptyMessage(OperateError);
                }
                return;
            }
            byte[] debugBytes;
            if (sendBytes.length > 32) {
                debugBytes = new byte[32];
                System.arraycopy(sendBytes, 0, debugBytes, 0, 32);
            } else {
                debugBytes = new byte[sendBytes.length];
                System.arraycopy(sendBytes, 0, debugBytes, 0, sendBytes.length);
            }
            if (isOutputDebugMessage()) {
                ixvodorPrinterByteHelper.printHexString(ixvodorPrinterByteHelper.PrintHexStringIntro.Send, debugBytes);
            }
            if ((operatePrinterType != ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi
                    && operatePrinterType != ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.network)
                    || Looper.myLooper() != Looper.getMainLooper()) {
                ixvodorPrinterConnectionHelper.getInstance(getContext()).sendData(sendBytes);
            } else {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ixvodorPrinterConnectionHelper.getInstance(getContext()).sendData(sendBytes);
                    }
                });
                thread.start();
                while (thread.isAlive()) {
                    try {
                        Thread.sleep(30);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("发送打印消息异常，原因：" + ex.getMessage());
        }
        if (!isPrinting() && !isUpdatingFirmware()) {
            ixvodorPrinterConnectionHelper.getInstance(getContext()).setStopConnection(false);
        }
    }

    /**
     * Same connection guard and debug dump as sendMessage, then sendOtaData on the calling thread
     * whatever the link type; otaFlag is passed through unchanged.
     */
    public synchronized void sendOTAMessage(byte[] otaBytes, boolean otaFlag, boolean showError) {
        try {
            if (!isConnected() && !isConnecting()) {
                if (showError) {
                    myHandler.sendEmptyMessage(Connect_Error);
                }
                return;
            }
            ixvodorPrinterConnectionHelper.getInstance(getContext()).setStopConnection(true);
            while (isCheckingConnection()) {
                try {
                    Thread.sleep(10);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (null == otaBytes) {
                if (showError) {
                    myHandler.sendEmptyMessage(OperateError);
                }
                return;
            }
            byte[] debugBytes;
            if (otaBytes.length > 32) {
                debugBytes = new byte[32];
                System.arraycopy(otaBytes, 0, debugBytes, 0, 32);
            } else {
                debugBytes = new byte[otaBytes.length];
                System.arraycopy(otaBytes, 0, debugBytes, 0, otaBytes.length);
            }
            if (isOutputDebugMessage()) {
                ixvodorPrinterByteHelper.printHexString(ixvodorPrinterByteHelper.PrintHexStringIntro.Send, debugBytes);
            }
            ixvodorPrinterConnectionHelper.getInstance(getContext()).sendOtaData(otaBytes, otaFlag);
        } catch (Exception ex) {
            System.out.println("发送打印消息异常，原因：" + ex.getMessage());
        }
        if (!isPrinting() && !isUpdatingFirmware()) {
            ixvodorPrinterConnectionHelper.getInstance(getContext()).setStopConnection(false);
        }
    }

    /**
     * All listeners start null; every call site checks for null, so an unset listener only
     * silences its events, except setLabelParamInterface, whose absence fails the job.
     */
    private ixvodorPrinterOperateAPI.IPrinterConnectionInterface connectionInterface = null;
    private ixvodorPrinterOperateAPI.IPrinterOperationInterface operationInterface = null;
    private ixvodorPrinterOperateAPI.IPrinterAutoPauseInterface autoPauseInterface = null;
    private ixvodorPrinterOperateAPI.IPrinterAutoCheckStatusInterface autoCheckStatusInterface = null;
    private ixvodorPrinterOperateAPI.IPrinterSetLabelParamInterface setLabelParamInterface = null;

    /**
     * Lets the caller of pausedPrintThread end its wait early: returning true makes it return
     * while still paused.
     */
    public interface IPausedPrintThreadListener {
        /**
         * 暂停事件
         */
        public boolean onPausedStateChangeEvent();
    }

    /**
     * Decodes a status reply into one map entry per requested field. Offsets depend on the printer
     * family, and a field with no decoder for this printer, or a reply too short, maps to an empty
     * string. A null or empty list means every OperateCheckStatus value; a null reply maps every
     * requested field to "".
     */
    private HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object> parseCheckStatus(List<ixvodorPrinterOperateAPI.OperateCheckStatus> checkStatuses, byte[] responseResult) {
        HashMap<ixvodorPrinterOperateAPI.OperateCheckStatus, Object> checkResults = new HashMap<>();
        if (null == checkStatuses || checkStatuses.isEmpty()) {
            ixvodorPrinterOperateAPI.OperateCheckStatus[] allCheckStatuses = ixvodorPrinterOperateAPI.OperateCheckStatus.values();
            checkStatuses = new ArrayList<>(Arrays.asList(allCheckStatuses));
        }
        for (ixvodorPrinterOperateAPI.OperateCheckStatus operateCheckStatus : checkStatuses) {
            boolean parseSuccessed = false;
            if (null != responseResult) {
                switch (operateCheckStatus) {
                    case printerType: {
                        String printerType = "";
                        // New-protocol printers take five bytes from index 10, with zeros turned
                        // into spaces before trimming. Other printers get a fixed family name from
                        // the printer name; p70s is tested after p70 so it wins.
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName())) {
                            if (responseResult.length >= 15) {
                                byte[] ret = new byte[5];
                                for (int i = 0; i < ret.length; i++) {
                                    ret[i] = (responseResult[i + 10] == 0 ? 0x20 : responseResult[i + 10]);
                                }
                                printerType = ixvodorPrinterByteHelper.Bytes2String(ret, "utf-8").trim();
                                parseSuccessed = true;
                            }
                        } else {
                            String printerName = getPrinterName().toLowerCase(Locale.US);
                            if (printerName.startsWith("p1200")) {
                                printerType = "P1200";
                            }
                            if (printerName.startsWith("p30")) {
                                printerType = "P30";
                            }
                            if (printerName.startsWith("p50")) {
                                printerType = "P50";
                            }
                            if (printerName.startsWith("p70")) {
                                printerType = "P70";
                            }
                            if (printerName.startsWith("p70s")) {
                                printerType = "P70S";
                            }
                        }
                        checkResults.put(operateCheckStatus, printerType);
                    }
                    break;
                    case printerStatus: {
                        // New protocol reports status as the low six bits of byte 4. A p70 name
                        // then overrides that entry with its own decoded code.
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 5) {
                            checkResults.put(operateCheckStatus, ((byte) (responseResult[4] & 0x3F)) & 0xFF);
                            parseSuccessed = true;
                        }
                        if (getPrinterName().toLowerCase(Locale.US).startsWith("p70")) {
                            int printerStatus = 0;
                            if (getPrinterName().toLowerCase(Locale.US).startsWith("p70s")) {
                                // break leaves the field switch, so a short reply keeps
                                // parseSuccessed false and the field maps to "".
                                if (responseResult.length < 5) break;
                                String sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseResult[3]);
                                // Each '0' in the binary string of byte 3, scanned from index 0,
                                // maps through position 7 - i, and the first nonzero code wins. A
                                // '0' at index 0 (position 7, Ribbon_Over_Error) takes precedence.
                                // A '0' only at index 7 gives position 0,
                                // Switch_Not_In_Place_Error; position 4 maps to 0 and the scan
                                // goes on.
                                if (sBit.contains("0")) {
                                    for (int i = 0; i < sBit.length(); i++) {
                                        if (sBit.substring(i, i + 1).equals("1")) continue;
                                        switch (7 - i) {
                                            case 0:
                                                printerStatus = Switch_Not_In_Place_Error;
                                                break;
                                            case 1:
                                                printerStatus = Connect_Error;
                                                break;
                                            case 2:
                                            case 3:
                                                printerStatus = Label_Lost_Error;
                                                break;
                                            case 4:
                                                printerStatus = 0;
                                                break;
                                            case 5:
                                            case 6:
                                                printerStatus = Printing_Error;
                                                break;
                                            case 7:
                                                printerStatus = Ribbon_Over_Error;
                                                break;
                                        }
                                        if (printerStatus != 0) break;
                                    }
                                }
                                // Byte 4 is read only when byte 3 gave no code. Positions 6 and 7
                                // have no case, so a '0' there leaves the result at 0.
                                if (printerStatus == 0) {
                                    sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseResult[4]);
                                    if (sBit.contains("0")) {
                                        for (int i = 0; i < 8; i++) {
                                            if (sBit.substring(i, i + 1).equals("1")) continue;
                                            switch (7 - i) {
                                                case 0:
                                                    printerStatus = Ribbon_Lost_Error;
                                                    break;
                                                case 1:
                                                    printerStatus = Printing_Error;
                                                    break;
                                                case 2:
                                                    printerStatus = Printer_Busy_Error;
                                                    break;
                                                case 3:
                                                    printerStatus = Ribbon_Lost_Error;
                                                    break;
                                                case 4:
                                                case 5:
                                                    printerStatus = 0;
                                                    break;
                                            }
                                            if (printerStatus != 0) break;
                                        }
                                    }
                                }
                            } else {
                                // Plain P70 reads bytes 9 and 10 of the merged reply and maps the
                                // string index i directly, without the 7 - i flip used for p70s.
                                if (responseResult.length < 11) break;
                                String sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseResult[9]);
                                if (sBit.contains("0")) {
                                    for (int i = 0; i < sBit.length(); i++) {
                                        if (sBit.substring(i, i + 1).equals("1")) continue;
                                        switch (i) {
                                            case 0:
                                                printerStatus = Ribbon_Over_Error;
                                                break;
                                            case 1:
                                            case 2:
                                                printerStatus = Printing_Error;
                                                break;
                                            case 3:
                                                printerStatus = 0;
                                                break;
                                            case 4:
                                            case 5:
                                                printerStatus = Label_Lost_Error;
                                                break;
                                            case 6:
                                                printerStatus = Connect_Error;
                                                break;
                                            case 7:
                                                printerStatus = Switch_Not_In_Place_Error;
                                                break;
                                        }
                                        if (printerStatus != 0) break;
                                    }
                                }
                                if (printerStatus == 0) {
                                    // In byte 10 only indices 4 to 7 have cases; a '0' at indices
                                    // 0 to 3 is skipped.
                                    sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseResult[10]);
                                    if (sBit.contains("0")) {
                                        for (int i = 0; i < 8; i++) {
                                            if (sBit.substring(i, i + 1).equals("1")) continue;
                                            switch (i) {
                                                case 4:
                                                    printerStatus = Ribbon_Lost_Error;
                                                    break;
                                                case 5:
                                                    printerStatus = Printer_Busy_Error;
                                                    break;
                                                case 6:
                                                    printerStatus = Printing_Error;
                                                    break;
                                                case 7:
                                                    printerStatus = Ribbon_Lost_Error;
                                                    break;
                                            }
                                            if (printerStatus != 0) break;
                                        }
                                    }
                                }
                            }
                            // p70 names store a Byte here, while the new-protocol branch stores an
                            // Integer; callers must allow for either type.
                            checkResults.put(operateCheckStatus, (byte) printerStatus);
                            parseSuccessed = true;
                        }
                    }
                    break;
                    // Blackness is the low five bits of byte 7; 0xA5 gives 5.
                    case printerBlackness: {
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 8) {
                            checkResults.put(operateCheckStatus, ((byte) (responseResult[7] & 0x1F)) & 0xFF);
                            parseSuccessed = true;
                        }
                    }
                    break;
                    // Label thickness and shear mode both read the top three bits of byte 7; 0xA5
                    // gives 0xA0 >> 5 = 5.
                    case labelThickness:
                    case printerShearMode: {
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 8) {
                            checkResults.put(operateCheckStatus, (0xFF & ((byte) (responseResult[7] & 0xE0))) >> 5);
                            parseSuccessed = true;
                        }
                    }
                    break;
                    // The low seven bits of byte 5 hold the charge; 0x7F is reported as 100, so
                    // 0xFF gives 100 with the charging bit also set. Names starting with p30 read
                    // byte 25 whole.
                    case electricityPercent: {
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 6) {
                            int v = (responseResult[5] & 0x7F);
                            if (v == 0x7F) v = 100;
                            checkResults.put(operateCheckStatus, v);
                            parseSuccessed = true;
                        }
                        if (getPrinterName().toLowerCase(Locale.US).startsWith("p30") && responseResult.length >= 26) {
                            checkResults.put(operateCheckStatus, responseResult[25] & 0xFF);
                            parseSuccessed = true;
                        }
                    }
                    break;
                    case isCharging: {
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 6) {
                            // New protocol takes charging from the top bit of byte 5, giving 1 or
                            // 0; names starting with p30 use byte 24 as is.
                            checkResults.put(operateCheckStatus, ((responseResult[5] & 0x80) == 0x80 ? 1 : 0));
                            parseSuccessed = true;
                        }
                        if (getPrinterName().toLowerCase(Locale.US).startsWith("p30") && responseResult.length >= 25) {
                            checkResults.put(operateCheckStatus, responseResult[24] & 0xFF);
                            parseSuccessed = true;
                        }
                    }
                    break;
                    // Counts and lengths are little-endian 16-bit values; bytes 0x10 and 0x02 give
                    // 0x0210, which is 528.
                    case labelRemainingCount: {
                        if (getPrinterName().toLowerCase(Locale.US).startsWith("p30") && responseResult.length >= 22) {
                            checkResults.put(operateCheckStatus, (responseResult[20] & 0xFF) | ((responseResult[21] << 8) & 0xFF00));
                            parseSuccessed = true;
                        }
                    }
                    break;
                    case labelTotalCount: {
                        if (getPrinterName().toLowerCase(Locale.US).startsWith("p30") && responseResult.length >= 24) {
                            checkResults.put(operateCheckStatus, (responseResult[22] & 0xFF) | ((responseResult[23] << 8) & 0xFF00));
                            parseSuccessed = true;
                        }
                    }
                    break;
                    case labelRemainingLength: {
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 18) {
                            checkResults.put(operateCheckStatus, (responseResult[16] & 0xFF) | ((responseResult[17] << 8) & 0xFF00));
                            parseSuccessed = true;
                        }
                    }
                    break;
                    case labelTotalLength: {
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 20) {
                            checkResults.put(operateCheckStatus, (responseResult[18] & 0xFF) | ((responseResult[19] << 8) & 0xFF00));
                            parseSuccessed = true;
                        }
                    }
                    break;
                    case labelHeight: {
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 10) {
                            checkResults.put(operateCheckStatus, (responseResult[8] & 0xFF) | ((responseResult[9] << 8) & 0xFF00));
                            parseSuccessed = true;
                        }
                    }
                    break;
                    case labelTypeNumber: {
                        // Fourteen bytes from index 20 form the label type, with zeros turned into
                        // spaces and then trimmed away.
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 34) {
                            byte[] ret = new byte[14];
                            for (int i = 0; i < ret.length; i++) {
                                ret[i] = (responseResult[i + 20] == 0 ? 0x20 : responseResult[i + 20]);
                            }
                            checkResults.put(operateCheckStatus, ixvodorPrinterByteHelper.Bytes2String(ret, "utf-8").trim());
                            parseSuccessed = true;
                        }
                        // On p30 names byte 5 gives the text length and 0xFF means none. Copying
                        // stops at index 25, so lengths over 20 leave zero bytes at the end of
                        // ret.
                        if (getPrinterName().toLowerCase(Locale.US).startsWith("p30") && responseResult.length >= 26 && responseResult[5] != (byte) 0xFF) {
                            byte[] ret = new byte[(responseResult[5] & 0xFF)];
                            for (int i = 0; i < ret.length; i++) {
                                if (i + 6 > 25) {
                                    break;
                                }
                                ret[i] = (responseResult[i + 6] == 0 ? 0x20 : responseResult[i + 6]);
                            }
                            checkResults.put(operateCheckStatus, ixvodorPrinterByteHelper.Bytes2String(ret, "utf-8").trim());
                            parseSuccessed = true;
                        }
                    }
                    break;
                    case ribbonNumber: {
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 35) {
                            // 0xFF at byte 34 is reported as -1; any other value keeps its low
                            // seven bits.
                            if (responseResult[34] == (byte) 0xFF)
                                checkResults.put(operateCheckStatus, -1);
                            else
                                checkResults.put(operateCheckStatus, responseResult[34] & 0x7F);
                            parseSuccessed = true;
                        }
                    }
                    break;
                    case printSpeed: {
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 36) {
                            // Print speed is the low four bits of byte 35.
                            checkResults.put(operateCheckStatus, responseResult[35] & 0x0F);
                            parseSuccessed = true;
                        }
                    }
                    break;
                    case hasCutter: {
                        // New protocol keeps capability flags in byte 6: 0x08 cutter, 0x10
                        // Bluetooth, 0x20 wifi, 0x40 RFID, 0x80 M2M. p70 names use character
                        // positions of Bytes2Bin on byte 12 (p70s) or byte 17.
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 7) {
                            int v = ((responseResult[6] & 0x08) == 0x08 ? 1 : 0);
                            checkResults.put(operateCheckStatus, v);
                            parseSuccessed = true;
                        }
                        if (getPrinterName().toLowerCase(Locale.US).startsWith("p70")) {
                            if (getPrinterName().toLowerCase(Locale.US).startsWith("p70s")) {
                                if (responseResult.length >= 13) {
                                    String sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseResult[12]);
                                    int v = sBit.charAt(5) == '1' ? 1 : 0;
                                    checkResults.put(operateCheckStatus, v);
                                    parseSuccessed = true;
                                }
                            } else {
                                if (responseResult.length >= 18) {
                                    String sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseResult[17]);
                                    int v = sBit.charAt(5) == '1' ? 1 : 0;
                                    checkResults.put(operateCheckStatus, v);
                                    parseSuccessed = true;
                                }
                            }
                        }
                    }
                    break;
                    case hasBluetooth: {
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 7) {
                            int v = ((responseResult[6] & 0x10) == 0x10 ? 1 : 0);
                            checkResults.put(operateCheckStatus, v);
                            parseSuccessed = true;
                        }
                        if (getPrinterName().toLowerCase(Locale.US).startsWith("p70")) {
                            if (getPrinterName().toLowerCase(Locale.US).startsWith("p70s")) {
                                if (responseResult.length >= 13) {
                                    String sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseResult[12]);
                                    int v = sBit.charAt(7) == '1' ? 1 : 0;
                                    checkResults.put(operateCheckStatus, v);
                                    parseSuccessed = true;
                                }
                            } else {
                                if (responseResult.length >= 18) {
                                    String sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseResult[17]);
                                    int v = sBit.charAt(7) == '1' ? 1 : 0;
                                    checkResults.put(operateCheckStatus, v);
                                    parseSuccessed = true;
                                }
                            }
                        }
                    }
                    break;
                    case hasWifi: {
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 7) {
                            int v = ((responseResult[6] & 0x20) == 0x20 ? 1 : 0);
                            checkResults.put(operateCheckStatus, v);
                            parseSuccessed = true;
                        }
                        if (getPrinterName().toLowerCase(Locale.US).startsWith("p70")) {
                            if (getPrinterName().toLowerCase(Locale.US).startsWith("p70s")) {
                                if (responseResult.length >= 13) {
                                    String sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseResult[12]);
                                    int v = sBit.charAt(6) == '1' ? 1 : 0;
                                    checkResults.put(operateCheckStatus, v);
                                    parseSuccessed = true;
                                }
                            } else {
                                if (responseResult.length >= 18) {
                                    String sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseResult[17]);
                                    int v = sBit.charAt(6) == '1' ? 1 : 0;
                                    checkResults.put(operateCheckStatus, v);
                                    parseSuccessed = true;
                                }
                            }
                        }
                    }
                    break;
                    case hasRfid: {
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 7) {
                            int v = ((responseResult[6] & 0x40) == 0x40 ? 1 : 0);
                            checkResults.put(operateCheckStatus, v);
                            parseSuccessed = true;
                        }
                        if (getPrinterName().toLowerCase(Locale.US).startsWith("p70")) {
                            if (getPrinterName().toLowerCase(Locale.US).startsWith("p70s")) {
                                if (responseResult.length >= 13) {
                                    String sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseResult[12]);
                                    int v = sBit.charAt(4) == '1' ? 1 : 0;
                                    checkResults.put(operateCheckStatus, v);
                                    parseSuccessed = true;
                                }
                            } else {
                                if (responseResult.length >= 18) {
                                    String sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseResult[17]);
                                    int v = sBit.charAt(4) == '1' ? 1 : 0;
                                    checkResults.put(operateCheckStatus, v);
                                    parseSuccessed = true;
                                }
                            }
                        }
                    }
                    break;
                    case hasM2M: {
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 7) {
                            int v = ((responseResult[6] & 0x80) == 0x80 ? 1 : 0);
                            checkResults.put(operateCheckStatus, v);
                            parseSuccessed = true;
                        }
                        if (getPrinterName().toLowerCase(Locale.US).startsWith("p70")) {
                            if (getPrinterName().toLowerCase(Locale.US).startsWith("p70s")) {
                                if (responseResult.length >= 13) {
                                    String sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseResult[12]);
                                    int v = sBit.charAt(3) == '1' ? 1 : 0;
                                    checkResults.put(operateCheckStatus, v);
                                    parseSuccessed = true;
                                }
                            } else {
                                if (responseResult.length >= 18) {
                                    String sBit = ixvodorPrinterByteHelper.Bytes2Bin(responseResult[17]);
                                    int v = sBit.charAt(3) == '1' ? 1 : 0;
                                    checkResults.put(operateCheckStatus, v);
                                    parseSuccessed = true;
                                }
                            }
                        }
                    }
                    break;
                    // The default label sits above case 0x00 and falls into it, so codes 5 to 7
                    // report 203. The model default applies only when the printer is not
                    // new-protocol or the reply is shorter than 7 bytes.
                    case printerHorizontalDpi: {
                        int printerHorizontalDpi = -1;
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 7) {
                            int dpi_type = (responseResult[6] & 0x07);
                            switch (dpi_type) {
                                default:
                                case 0x00:
                                    printerHorizontalDpi = 203;
                                    break;
                                case 0x01:
                                    printerHorizontalDpi = 300;
                                    break;
                                case 0x02:
                                    printerHorizontalDpi = 600;
                                    break;
                                case 0x03:
                                    printerHorizontalDpi = 180;
                                    break;
                                case 0x04:
                                    printerHorizontalDpi = 288;
                                    break;
                            }
                        }
                        // The default comes from the manager's enum name, read after its last
                        // underscore; DPI_300 yields 300.
                        if (printerHorizontalDpi == -1) {
                            ixvodorPrinterOperateAPI.PrinterDPI defaultPrinterDPI = ixvodorPrinterManager.getPrinterDefaultDpi(getPrinterName(), false);
                            String defaultPrinterDpi = defaultPrinterDPI.toString();
                            defaultPrinterDpi = defaultPrinterDpi.substring(defaultPrinterDpi.lastIndexOf('_') + 1);
                            printerHorizontalDpi = Integer.parseInt(defaultPrinterDpi);
                        }
                        checkResults.put(operateCheckStatus, printerHorizontalDpi);
                        parseSuccessed = true;
                    }
                    break;
                    // Vertical code 0 and codes above 5 leave -1, which falls back to the model's
                    // default vertical DPI below.
                    case printerVerticalDpi: {
                        int printerVerticalDpi = -1;
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()) && responseResult.length >= 16) {
                            int dpi_type = (responseResult[15] & 0x0F);
                            switch (dpi_type) {
                                case 0x01:
                                    printerVerticalDpi = 203;
                                    break;
                                case 0x02:
                                    printerVerticalDpi = 300;
                                    break;
                                case 0x03:
                                    printerVerticalDpi = 600;
                                    break;
                                case 0x04:
                                    printerVerticalDpi = 180;
                                    break;
                                case 0x05:
                                    printerVerticalDpi = 288;
                                    break;
                                case 0x00:
                                default:
                                    break;
                            }
                        }
                        if (printerVerticalDpi == -1) {
                            ixvodorPrinterOperateAPI.PrinterDPI defaultPrinterDPI = ixvodorPrinterManager.getPrinterDefaultDpi(getPrinterName(), true);
                            String defaultPrinterDpi = defaultPrinterDPI.toString();
                            defaultPrinterDpi = defaultPrinterDpi.substring(defaultPrinterDpi.lastIndexOf('_') + 1);
                            printerVerticalDpi = Integer.parseInt(defaultPrinterDpi);
                        }
                        checkResults.put(operateCheckStatus, printerVerticalDpi);
                        parseSuccessed = true;
                    }
                    break;
                    default:
                        break;
                }
            }
            // Any field not decoded above still gets an entry, so the map holds every requested
            // status.
            if (!parseSuccessed) {
                checkResults.put(operateCheckStatus, "");
            }
        }
        return checkResults;
    }

    /**
     * Generates the per-label data of one job on a background thread and keeps it in parallel
     * lists read by the print pipeline. Entries are appended in label order. After a generation
     * exception, a null dot array is appended, plus placeholder RFID entries on RFID printers, so
     * those lists keep one entry per attempted label. resetPrintState empties every list.
     */
    public class MyDotArrayThread {
        /**
         * 点阵数据生成线程
         */
        private Thread thread;

        /**
         * Set only once the pre-checks pass and cleared when the loop ends or generation fails;
         * callbackPrinterOperateInterface polls it to learn that the generator has stopped.
         */
        private boolean running = false;

        public boolean isDotArrayThreadRunning() {
            return running;
        }

        /**
         * Counts labels generated successfully in this job; resetPrintState sets it back to 0.
         */
        private int printWaitCount = 0;

        /**
         * The RFID lists and labelRectangleList are created lazily, so their getters never return
         * null.
         */
        private ArrayList<String> rfidStringList = null;

        public ArrayList<String> getRfidStringList() {
            if (null == rfidStringList) {
                rfidStringList = new ArrayList<>();
            }
            return rfidStringList;
        }

        private void addRfidString(String rfidString) {
            getRfidStringList().add(rfidString.trim());
        }

        private ArrayList<ixvodorPrinterOperateAPI.RFIDStorageLocation> rfidStorageLocationList = null;

        public ArrayList<ixvodorPrinterOperateAPI.RFIDStorageLocation> getRfidStorageLocationList() {
            if (null == rfidStorageLocationList) {
                rfidStorageLocationList = new ArrayList<>();
            }
            return rfidStorageLocationList;
        }

        private void addRfidStorageLocation(ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation) {
            getRfidStorageLocationList().add(rfidStorageLocation);
        }

        private ArrayList<ixvodorPrinterOperateAPI.RFIDStorageByteType> rfidStorageByteTypeList = null;

        public ArrayList<ixvodorPrinterOperateAPI.RFIDStorageByteType> getRfidStorageByteTypeList() {
            if (null == rfidStorageByteTypeList) {
                rfidStorageByteTypeList = new ArrayList<>();
            }
            return rfidStorageByteTypeList;
        }

        private void addRfidStorageByteType(ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType) {
            getRfidStorageByteTypeList().add(rfidStorageByteType);
        }

        private ArrayList<int[]> labelRectangleList = null;

        public ArrayList<int[]> getLabelRectangleList() {
            if (null == labelRectangleList) {
                labelRectangleList = new ArrayList<>();
            }
            return labelRectangleList;
        }

        private void addLabelRectangle(int[] rectangle) {
            getLabelRectangleList().add(rectangle);
        }

        /**
         * True while DotArrayReSetThreadStart rebuilds the head dot array; the finally block
         * clears it whether the rebuild succeeded or not.
         */
        private boolean reseting = false;

        public boolean isDotArrayReseting() {
            return reseting;
        }

        /**
         * Replaces the first queued dot array with one rebuilt from labelParamHelper on a new
         * thread. If the list is empty, remove(0) throws and the catch inserts null at the head
         * instead.
         */
        public void DotArrayReSetThreadStart(final ixvodorPrinterLabelParamHelper labelParamHelper) {
            reseting = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getCurrDotByteArrayList().remove(0);
                        ArrayList<ixvodorPrinterByteArrayHelper> currPrinterDotByteList = ixvodorPrinterManager.getInstance().CreateDotArray(ixvodorPrinterOperateHelper.this, labelParamHelper);
                        getCurrDotByteArrayList().add(0, currPrinterDotByteList);
                    } catch (Exception ex) {
                        System.out.println("生成打印点阵队列异常，原因：" + ex.getMessage());
                        getCurrDotByteArrayList().add(0, null);
                    } finally {
                        reseting = false;
                    }
                }
            }).start();
        }

        /**
         * Starts the generator thread. It waits for the connection check and the attribute query
         * to finish, makes sure DPI values exist, then generates each label in turn until done,
         * stopped or failed. Failures before the loop report -1 themselves; a short loop reports
         * -1 at the end only when no stop was requested and this thread is still the registered
         * one.
         */
        public void DotArrayThreadStart() {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long currentTime = new Date().getTime();
                    // Both waits share one 5-second budget measured from thread start; running out
                    // fails the job with -1.
                    long DEFAULT_WAIT_TIME_OUT = 5 * 1000;
                    while (isCheckingConnection() || isAttributeChecking()) {
                        if ((new Date().getTime() - currentTime) > DEFAULT_WAIT_TIME_OUT) {
                            String wait_time_name = "";
                            if (isCheckingConnection()) {
                                wait_time_name = "等待心跳结束";
                            } else {
                                wait_time_name = "获取打印机属性";
                            }
                            System.out.println(wait_time_name + "超时，超时时间" + (DEFAULT_WAIT_TIME_OUT / 1000) + "秒！");
                            callbackPrinterOperateInterface(-1);
                            return;
                        }
                        // A stop during the wait returns without any callback, since the stop path
                        // already ends the job.
                        if (isStopPrintThread()) {
                            System.out.println("取消点阵换算！");
                            return;
                        }
                        try {
                            Thread.sleep(10);
                        } catch (Exception threadEx) {
                            threadEx.printStackTrace();
                        }
                    }
                    // queryPrinterDpi runs only when either DPI is missing, and a null reply fails
                    // the job even though it may have stored default values.
                    if ((null == getPrinterHorizontalDPI() || null == getPrinterVerticalDPI()) && null == queryPrinterDpi()) {
                        callbackPrinterOperateInterface(-1);
                        return;
                    }
                    System.out.println("当前打印头分辨率为：======>" + getPrinterHorizontalDPI() + " * " + getPrinterVerticalDPI());
                    // A count of 0 or less fails the job before any label is generated.
                    if (getPrintListCount() <= 0) {
                        System.out.println("未设置待打印标签总张数！======>setPrintListCount");
                        callbackPrinterOperateInterface(-1);
                        return;
                    }
                    ixvodorPrinterAsyncProgress.showTitle = showAsyncProcessTitle(AsyncProcessTitle.printing);
                    ixvodorPrinterAsyncProgress.showMessage = showAsyncProcessMessage(AsyncProcessMessage.preprint);
                    ixvodorPrinterAsyncProgress.showRemark = showAsyncProcessMessage(AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                    // running is raised only here, after the pre-checks, so the wait in
                    // callbackPrinterOperateInterface never spins on a generator that failed
                    // early.
                    running = true;
                    int successNum = 0;
                    for (int labelCount = 0; labelCount < getPrintListCount(); labelCount++) {
                        try {
                            // While paused, the loop sleeps between labels; a stop request ends
                            // the wait so the check below can break out.
                            while (isPausing() && !isStopPrintThread()) {
                                try {
                                    Thread.sleep(100);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // Memory figures are logged in megabytes before each label, using
                            // integer division, so values under 1 MB print as 0.
                            long maxMemory = Runtime.getRuntime().maxMemory();
                            long totalMemory = Runtime.getRuntime().totalMemory();
                            long freeMemory = Runtime.getRuntime().freeMemory();
                            System.out.println("======> maxMemory=" + maxMemory / 1024 / 1024 + "M,totalMemory="
                                    + totalMemory / 1024 / 1024 + "M,freeMemory=" + freeMemory / 1024 / 1024 + "M");

                            if (isStopPrintThread()) {
                                System.out.println("取消点阵换算！");
                                break;
                            }

                            if (generateLabelDotArray(labelCount)) {
                                successNum += 1;
                            } else {
                                System.out.println("======>第" + (labelCount + 1) + "张点阵换算！");
                                break;
                            }
                        } catch (Exception ex) {
                            System.out.println("执行点阵生成线程失败，原因：" + ex.getMessage());
                            break;
                        }
                    }
                    running = false;
                    // A stop-driven break, or a failure already reported, leaves successNum short
                    // without a further -1 callback.
                    if (successNum != getPrintListCount() && !isStopPrintThread() && Thread.currentThread() == thread)
                        callbackPrinterOperateInterface(-1);
                }
            });
            thread.start();
        }

        /**
         * 生成打印点阵队列
         */
        private synchronized boolean generateLabelDotArray(int labelIndex) {
            // Asks setLabelParamInterface to fill a fresh parameter helper for one label, converts
            // it with CreateDotArray and appends the results. It is synchronized on the
            // MyDotArrayThread instance, so it never overlaps another synchronized call on that
            // instance.
            ixvodorPrinterLabelParamHelper labelParamHelper = new ixvodorPrinterLabelParamHelper();
            try {
                if (null == setLabelParamInterface) {
                    System.out.println("未设置标签参数列表回调对象！======>setIPrinterSetLabelParamInterface");
                    // running is cleared before the callback, because
                    // callbackPrinterOperateInterface waits for it to go false and would otherwise
                    // wait on this very thread.
                    running = false;
                    callbackPrinterOperateInterface(-1);
                    return false;
                }

                // The listener gets a one-based label number: labelIndex 0 is label 1.
                setLabelParamInterface.SetLabelParamThread(labelParamHelper, labelIndex + 1);

                // A label needs at least one block or a background. On an RFID printer a non-empty
                // RFID string alone is also enough.
                boolean hasContent = !(isRFIDPrinter() ? (labelParamHelper.getRfidString().isEmpty() && labelParamHelper.getBlockParamList().size() == 0 && null == labelParamHelper.getBackground()) : (labelParamHelper.getBlockParamList().size() == 0 && null == labelParamHelper.getBackground()));
                if (!hasContent) {
                    System.out.println("未设置标签参数列表！======>ixvodorPrinterBlockParamHelper");
                    running = false;
                    callbackPrinterOperateInterface(-1);
                    return false;
                }

                // The label's width and height are queued before conversion, so if CreateDotArray
                // throws, the rectangle list holds one more entry than the valid dot arrays.
                addLabelRectangle(new int[]{labelParamHelper.getLabelWidth(), labelParamHelper.getLabelHeight()});
                ArrayList<ixvodorPrinterByteArrayHelper> currPrinterDotByteList = ixvodorPrinterManager.getInstance().CreateDotArray(ixvodorPrinterOperateHelper.this, labelParamHelper);
                addCurrDotByteArray(currPrinterDotByteList);
                if (isRFIDPrinter()) {
                    addRfidString(labelParamHelper.getRfidString());
                    addRfidStorageLocation(labelParamHelper.getRFIDStorageLocation());
                    addRfidStorageByteType(labelParamHelper.getRFIDStorageByteType());
                }
            } catch (Exception ex) {
                System.out.println("生成打印点阵队列异常，原因：" + ex.getMessage());
                // The null entry keeps the dot-array list aligned with the label index. On RFID
                // printers the placeholder RFID values, an empty string in EPC with single-byte
                // storage, do the same for the RFID lists.
                addCurrDotByteArray(null);
                if (isRFIDPrinter()) {
                    addRfidString("");
                    addRfidStorageLocation(ixvodorPrinterOperateAPI.RFIDStorageLocation.epc);
                    addRfidStorageByteType(ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte);
                }
                return false;
            }
            // Counted only when generation fully succeeds.
            setPrintWaitCount(getPrintWaitCount() + 1);
            return true;
        }

        /**
         * Interrupts and forgets the generator thread. The generator catches the interrupt in its
         * sleeps and keeps going, so it actually ends on stopPrintThread or when it runs out of
         * labels. Nulling thread makes its end-of-loop identity check fail, which prevents a
         * second -1.
         */
        public void StopDotArrayThread() {
            if (null != thread) {
                thread.interrupt();
            }
            thread = null;
        }

        public void addCurrDotByteArray(ArrayList<ixvodorPrinterByteArrayHelper> byteArrayHelpers) {
            getCurrDotByteArrayList().add(byteArrayHelpers);
        }

        private ArrayList<ArrayList<ixvodorPrinterByteArrayHelper>> currDotByteArrayList = new ArrayList<>();

        /**
         * Outer list index is the label; each inner list holds the byte arrays CreateDotArray
         * produced for that label, or null after a failed conversion.
         */
        public ArrayList<ArrayList<ixvodorPrinterByteArrayHelper>> getCurrDotByteArrayList() {
            if (null == currDotByteArrayList) {
                currDotByteArrayList = new ArrayList<>();
            }
            return currDotByteArrayList;
        }

        public int getPrintWaitCount() {
            return printWaitCount;
        }

        public void setPrintWaitCount(int printWaitCount) {
            this.printWaitCount = printWaitCount;
        }
    }

    private MyDotArrayThread dotArrayThreadHolder;

    /**
     * Created lazily and kept for the life of this helper, so every job reuses the same lists and
     * counters, which resetPrintState clears.
     */
    public synchronized MyDotArrayThread getDotArrayThreadClass() {
        if (null == dotArrayThreadHolder) {
            dotArrayThreadHolder = new MyDotArrayThread();
        }
        return dotArrayThreadHolder;
    }
}
