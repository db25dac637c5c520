/*
 * Runs one print job on its own thread. It waits for a printer connection and for the dot-array
 * generator to queue label data. Then, for each queued label and each copy, it may write RFID data
 * and then streams the label's dot lines to the printer as framed commands. Every frame starts
 * with 102, carries a length and a command byte, and ends with a checksum from the operate helper.
 * Replies go through the inherited parser into lastResponse, whose response type drives the
 * resend, wait, pause and retry loops. Application pause, resume and stop requests arrive as flags
 * on the operate helper, and progress goes out through callback codes and static progress-text
 * fields.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * 打印线程
 */
class PrintThread3 extends ixvodorPrinterParsingProtocol implements Runnable {
    /**
     * Supplies every job setting and state flag, the transport that sends frames, the checksum and
     * the callback sink. The same object is handed to the parent parser.
     */
    private final ixvodorPrinterOperateHelper operateHelper;
    /**
     * Latest parsed reply, shared by run and handlePrinterResponses. Its responseType is also
     * written locally to steer loops: setting it to resend before a send makes the following
     * while-resend loop transmit at least once.
     */
    private ixvodorPrinterParsingProtocol.ResponseResult lastResponse = new ixvodorPrinterParsingProtocol.ResponseResult();

    public PrintThread3(ixvodorPrinterOperateHelper operateHelper) {
        super(operateHelper);
        this.operateHelper = operateHelper;
    }

    /**
     * 取消打印
     */
    private void cancelPrint() {
        // The cancel command is repeated until the reply is no longer a resend request.
        ResponseType responseType = ResponseType.resend;
        while (responseType == ResponseType.resend) {
            byte[] cmdArray = sendCommand(PrinterCommand.cancel);
            responseType = parsingResponseByteArray(cmdArray).responseType;
        }
    }

    /**
     * 发送指令
     */
    private byte[] sendCommand(PrinterCommand printerCommand) {
        // Fixed six-byte frame: start byte 102, length 6 in the low byte with a zero high byte,
        // command byte 16, a sub-command code, then the checksum.
        byte[] byteArray = new byte[6];
        byteArray[0] = 102;
        byteArray[1] = (byte)6;
        byteArray[2] = 0;
        byteArray[3] = 16;
        // Sub-command codes are search 0, pause 1, restore 2 and cancel 3; the default branch also
        // yields 0.
        switch (printerCommand) {
            case search -> {
                byteArray[4] = 0;
            }
            case pause -> {
                byteArray[4] = 1;
            }
            case restore -> {
                byteArray[4] = 2;
            }
            case cancel -> {
                byteArray[4] = 3;
            }
            default -> {
                byteArray[4] = 0;
            }
        }
        // The checksum slot still holds 0 when the whole array is passed to getCheckNum.
        byteArray[5] = operateHelper.getCheckNum(byteArray);
        // Returns the raw reply bytes, which every caller hands to parsingResponseByteArray.
        return operateHelper.sendMessage(byteArray, 0, true, 10000);
    }

    /**
     * RFID数据发送
     */
    private byte[] sendRfidData(ArrayList<byte[]> rfiddatalist, ixvodorPrinterOperateAPI.RFIDStorageLocation location) {
        // n accumulates the payload size: each item adds its data length plus two bytes for the
        // zone code and the length.
        int n = 0;
        ArrayList<byte[]> rfidlist = new ArrayList<>();
        for (byte[] rfidItem : rfiddatalist) {
            n += rfidItem.length + 2;
            byte[] subArray = new byte[rfidItem.length + 2];
            byte zoneNum;
            // Zone codes are reserved 0, tid 2, user 3, and 1 for epc or any other location. The
            // same zone is used for every item in the list.
            switch (location) {
                case tid -> zoneNum = 2;
                case user -> zoneNum = 3;
                case reserved -> zoneNum = 0;
                default -> zoneNum = 1;
            }
            subArray[0] = zoneNum;
            // The length field is a single byte, so only the low 8 bits of the item length are
            // stored.
            subArray[1] = (byte)(255 & rfidItem.length);
            int k = 2;
            for (byte rfidSubItem : rfidItem) {
                subArray[k] = rfidSubItem;
                k++;
            }
            rfidlist.add(subArray);
        }
        // The frame is the start byte, two length bytes, the command byte, the records and the
        // checksum, so 5 + n bytes. Example: one 4-byte EPC item gives n = 6 and the 11-byte frame
        // 102, 11, 0, 26, 1, 4, four data bytes, checksum.
        byte[] byteArray = new byte[5 + n];
        byteArray[0] = 102;
        byte[] byteArray1 = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(5 + n));
        // The length is stored low byte first. Up to 255, the helper's first byte is the whole
        // length and the high byte is 0. Above 255, the helper's two bytes are read as high then
        // low and swapped into place.
        if (5 + n > 255) {
            byteArray[1] = byteArray1[1];
            byteArray[2] = byteArray1[0];
        } else {
            byteArray[1] = byteArray1[0];
            byteArray[2] = 0;
        }
        // Command byte 26 identifies this RFID data frame.
        byteArray[3] = 26;
        int j = 4;
        for (byte[] rfidItem : rfidlist) {
            // Records are copied back to back from offset 4; each byte is widened to int and
            // narrowed back unchanged.
            for (int n2 : rfidItem) {
                byteArray[j] = (byte)n2;
                j++;
            }
        }
        byteArray[byteArray.length - 1] = operateHelper.getCheckNum(byteArray);
        // Sent without the extra arguments the other two senders pass; the raw reply is returned
        // for parsing.
        return operateHelper.sendMessage(byteArray, 0);
    }

    /**
     * 点阵数据发送
     */
    private byte[] sendDotLine(byte[] byteArray, int index, int height, int offset) {
        // Frame size is the line data plus a 17-byte header and a 1-byte checksum. For example,
        // 100 data bytes give 118, stored as 118 and 0.
        byte[] byteArray2 = new byte[byteArray.length + 17 + 1];
        byteArray2[0] = 102;
        byte[] byteArray3 = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(byteArray2.length));
        // Same low-byte-first length encoding as in sendRfidData.
        if (byteArray2.length > 255) {
            byteArray2[1] = byteArray3[1];
            byteArray2[2] = byteArray3[0];
        } else {
            byteArray2[1] = byteArray3[0];
            byteArray2[2] = 0;
        }
        // Command byte 27 identifies a dot-line frame.
        byteArray2[3] = 27;
        // Byte 4 packs darkness into bits 0-4 and a gap-type value into bits 5-7. A darkness of 0
        // or less becomes 31; otherwise only its low 5 bits are kept, so 40 becomes 8.
        int m = operateHelper.getDarkness();
        if (m > 0) {
            m = 31 & m;
        }
        else {
            m = 31;
        }
        // A negative ddf gap takes the bits from the label clearance type: translucent 0, ddf 32,
        // blackmark 64, anything else 224. A gap of 0 or more forces 32. Example: darkness 8 with
        // ddf gives 40.
        if (operateHelper.getDdfGap() < 0) {
            switch (operateHelper.getLabelClearanceType()) {
                case translucent -> m = m | 0;
                case ddf -> m = m | 32;
                case blackmark -> m = m | 64;
                default -> m = m | 224;
            }
        } else {
            m = m | 32;
        }
        byteArray2[4] = (byte)m;
        // Byte 5 packs the cut type into bits 0-2 (7 when negative) and the save type's value into
        // bits 3-4. Example: cut type 1 and save value 2 give 1 | 16 = 17.
        int k = operateHelper.getLabelCutType();
        if (k >= 0) {
            k &= 7;
        } else {
            k = 7;
        }
        int k1 = operateHelper.getLabelSaveType().getValue();
        k1 = 24 & (k1 << 3);
        byteArray2[5] = (byte)(k | k1);
        // Bytes 6-7 carry the job total, labels times copies, low byte first. Example: 4 labels ×
        // 3 copies = 12, stored as 12, 0.
        byte[] byteArray4 = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 255) {
            byteArray2[6] = byteArray4[1];
            byteArray2[7] = byteArray4[0];
        } else {
            byteArray2[6] = byteArray4[0];
            byteArray2[7] = 0;
        }
        // Bytes 8-9 carry the current copy number, which run sets before the lines of that copy
        // are sent.
        byteArray4 = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        if (operateHelper.getCurrPrintNum() > 255) {
            byteArray2[8] = byteArray4[1];
            byteArray2[9] = byteArray4[0];
        } else {
            byteArray2[8] = byteArray4[0];
            byteArray2[9] = 0;
        }
        byteArray2[10] = 1;
        // Bytes 11-12 carry the scaled offset computed in run and bytes 13-14 the line's height,
        // both low byte first.
        byteArray4 = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(offset));
        if (offset > 255) {
            byteArray2[11] = byteArray4[1];
            byteArray2[12] = byteArray4[0];
        } else {
            byteArray2[11] = byteArray4[0];
            byteArray2[12] = 0;
        }
        byteArray4 = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(height));
        if (height > 255) {
            byteArray2[13] = byteArray4[1];
            byteArray2[14] = byteArray4[0];
        } else {
            byteArray2[13] = byteArray4[0];
            byteArray2[14] = 0;
        }
        // Byte 15 is the number of lines still to follow, so the last line of a label sends 0;
        // only the low 8 bits fit.
        byteArray2[15] = (byte)(255 & index);
        byteArray2[16] = 0;
        // Line data fills the frame from offset 17 up to the checksum slot.
        int j = 17;
        for (int n : byteArray) {
            byteArray2[j] = (byte)n;
            j++;
        }
        byteArray2[byteArray2.length - 1] = operateHelper.getCheckNum(byteArray2);
        // Sent with the same extra arguments as sendCommand; the raw reply is returned for
        // parsing.
        return operateHelper.sendMessage(byteArray2, 0, true, 10000);
    }

    /**
     * 返回值处理
     */
    private void handlePrinterResponses() {
        // An exit reply is left untouched for run to act on.
        if (lastResponse.responseType == ResponseType.exit) {
            return;
        }
        // A missing reply is turned into resend, so the polling loop below runs and queries the
        // printer again.
        if (lastResponse.responseType == ResponseType.resnull) {
            lastResponse.responseType = ResponseType.resend;
        }
        // Last printer error code reported during this call. A callback fires only when the code
        // changes, so a repeated error is reported once.
        int lastReError = 0;
        // Polls until the printer answers with something other than resend, pause, error or wait.
        // It also stops on a stop request or on a cancel request carried in the reply.
        while (lastResponse.responseType == ResponseType.resend || lastResponse.responseType == ResponseType.pause || lastResponse.responseType == ResponseType.error || lastResponse.responseType == ResponseType.wait) {
            if (operateHelper.isStopPrintThread()) {
                break;
            }
            // A pause request carried in the reply keeps the loop polling.
            if (lastResponse.requestType == RequestType.pause) {
                lastResponse.responseType = ResponseType.pause;
            }
            // A cancel request carried in the reply becomes exit, which run turns into a -1
            // callback.
            if (lastResponse.requestType == RequestType.cancel) {
                lastResponse.responseType = ResponseType.exit;
                break;
            }
            // The application asked to pause and the printer is not yet marked paused. The flag is
            // set first so this branch runs once, then pause is sent until the printer stops
            // asking for a resend.
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求暂停打印操作！");
                operateHelper.setPrinterAutoPause(true);
                lastResponse.responseType = ResponseType.resend;
                while (lastResponse.responseType == ResponseType.resend) {
                    lastResponse = parsingResponseByteArray(sendCommand(PrinterCommand.pause));
                }
            }
            // The application cleared its pause while the printer is still marked paused. Restore
            // is sent the same way, and the last error is forgotten so it can be reported again.
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求恢复打印操作！");
                operateHelper.setPrinterAutoPause(false);
                lastResponse.responseType = ResponseType.resend;
                lastReError = 0;
                while (lastResponse.responseType == ResponseType.resend) {
                    lastResponse = parsingResponseByteArray(sendCommand(PrinterCommand.restore));
                }
            }
            // Status query whose reply decides the rest of this pass. A missing reply ends the
            // loop and reaches run as resnull.
            lastResponse = parsingResponseByteArray(sendCommand(PrinterCommand.search));
            // An error reply marks the printer as paused, the same as a pause reply does.
            if (lastResponse.responseType == ResponseType.error) {
                operateHelper.setPrinterAutoPause(true);
            }
            // A pause that neither the application nor this thread asked for came from the
            // printer, so the application is told with Printer_Pause.
            if (lastResponse.responseType == ResponseType.pause) {
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Pause);
                }
                operateHelper.setPrinterAutoPause(true);
            }
            // On success, if the application still holds its pause while the printer was marked
            // paused, the printer resumed by itself and Printer_Restore is reported. Either way
            // the paused mark and the remembered error are cleared.
            if (lastResponse.responseType == ResponseType.success) {
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Restore);
                }
                operateHelper.setPrinterAutoPause(false);
                lastReError = 0;
            }
            // A new nonzero error code is passed to the callback. A change back to 0 instead
            // refreshes the progress texts to pausing or printing.
            if (lastReError != lastResponse.reError) {
                lastReError = lastResponse.reError;
                if (lastReError != 0) {
                    operateHelper.callbackPrinterOperateInterface(lastReError);
                }
                else {
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }
                    else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                }
            }
        }
    }

    /**
     * 线程运行
     */
    @Override
    public void run() {
        try {
            // Connection wait: up to ten polls 100 ms apart. A stop request during the wait
            // reports 777 and ends the thread.
            int connectionTimeout = 0;
            while (true) {
                boolean isConnected = operateHelper.isConnected();
                if (isConnected) {
                    break;
                }
                if (connectionTimeout >= 10) {
                    break;
                }
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                connectionTimeout++;
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // After ten failed polls the job ends with Check_Connect_Error.
            if (connectionTimeout >= 10) {
                System.out.println("打印机连接异常！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);
                return;
            }
            // Waits in 10 ms steps while a connection check is running, still honouring stop
            // requests.
            while (operateHelper.isCheckingConnection()) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {
                    Thread.sleep(10L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A busy serial port ends the job before any frame is sent.
            boolean isSerialWorking = operateHelper.isSerialWorking();
            if (isSerialWorking) {
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);
                return;
            }
            // Waits in 5 ms steps until the dot-array thread has queued at least one label,
            // showing the waiting texts meanwhile.
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";
                try {
                    Thread.sleep(5L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sends restore repeatedly while the stored reply is a resend request; a stop request
            // ends the job with 777.
            while (lastResponse.responseType == ResponseType.resend) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                lastResponse = parsingResponseByteArray(sendCommand(PrinterCommand.restore));
            }
            if (!operateHelper.isHiddenPrintButton()) {
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }
            // i walks the queued labels and j counts copies of each label from 1. The current
            // label's data is always the head of the generator's lists, which are popped only
            // after every copy of label i.
            for (int i = 0; i < operateHelper.getPrintListCount(); i++) {
                for (int j = 1; j <= operateHelper.getPrintCounts(); j++) {
                    // Handles pauses, resumes, errors and pending waits before each copy.
                    handlePrinterResponses();
                    if (lastResponse.responseType == ResponseType.exit || lastResponse.responseType == ResponseType.resnull) {
                        if (lastResponse.responseType == ResponseType.resnull) {
                            System.out.println("打印机无应答！");
                        }
                        else {
                            System.out.println("打印机请求取消打印操作！");
                        }
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        // Cancel is sent to the printer only if at least one copy has already been
                        // sent.
                        if (operateHelper.getSendPrintNum() > 0) {
                            cancelPrint();
                        }
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    // Arms the next send loop.
                    lastResponse.responseType = ResponseType.resend;
                    // Copy number across the whole job: with 3 copies per label, i = 1 and j = 2
                    // give 5.
                    operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * i + j);
                    // On the final copy, when nothing is paused, the progress button is hidden.
                    if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum() <= 0 && !operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }
                    // Waits until the generator has data for this label. If the generator thread
                    // has stopped, the job is cancelled and ends with -1.
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                cancelPrint();
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        if (operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                            ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                            ixvodorPrinterAsyncProgress.showRemark = "";
                            ixvodorPrinterAsyncProgress.showIntro = "";
                            try {
                                Thread.sleep(5L);
                                continue;
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        System.out.println("点阵生成线程已终止，异常退出！");
                        if (operateHelper.getSendPrintNum() > 0) {
                            cancelPrint();
                        }
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    // An RFID printer accepts a label with RFID text or dot data; other printers
                    // need dot data.
                    boolean checkPrintData = operateHelper.isRFIDPrinter() ? operateHelper.getDotArrayThreadClass().getRfidStringList().size() != 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0 : operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;
                    if (!checkPrintData) {
                        System.out.println("无打印内容！");
                        if (operateHelper.getSendPrintNum() > 0) {
                            cancelPrint();
                        }
                        operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);
                        return;
                    }
                    System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }
                    else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                    // RFID text comes from the head of its list; an empty string skips the RFID
                    // write.
                    String temp_rfid = "";
                    if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                        temp_rfid = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }
                    if (!temp_rfid.isEmpty()) {
                        // Location defaults to epc and byte type to single_byte when their lists
                        // are empty.
                        ixvodorPrinterOperateAPI.RFIDStorageLocation temp_location = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                            temp_location = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        ixvodorPrinterOperateAPI.RFIDStorageByteType temp_byte_type = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                            temp_byte_type = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }
                        // Double-byte mode reads the text as hex digits. Non-hex text ends the job
                        // with Print_Rfid_Error, and an odd digit count gets a trailing 0, so ABC
                        // becomes ABC0.
                        if (temp_byte_type == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            if (!temp_rfid.matches("^[A-Fa-f0-9]+$")) {
                                System.out.println("RFID内容（" + temp_rfid + "），不符合双字节类型存储规则！");
                                if (operateHelper.getSendPrintNum() > 0) {
                                    cancelPrint();
                                }
                                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Print_Rfid_Error);
                                return;
                            }
                            if (temp_rfid.length() % 2 != 0) {
                                temp_rfid += "0";
                            }
                        }
                        byte[] temp_byte = null;
                        switch (temp_byte_type) {
                            // Each digit pair becomes one byte, so ABC0 gives two bytes.
                            case double_byte: {
                                temp_byte = new byte[temp_rfid.length() / 2];
                                for (int k = 0; k < temp_rfid.length(); k += 2) {
                                    char temp3 = temp_rfid.charAt(k);
                                    char temp4 = temp_rfid.charAt(k + 1);
                                    temp_byte[k / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(temp3, temp4);
                                }
                                break;
                            }
                            default: {
                                // Single-byte mode converts the text to hex and keeps at most 256
                                // hex digits, which is 128 bytes.
                                String temp_rfid_hex = ixvodorPrinterByteHelper.toHexString(temp_rfid);
                                if (!temp_rfid_hex.isEmpty()) {
                                    if (temp_rfid_hex.length() > 256) {
                                        temp_rfid_hex = temp_rfid_hex.substring(0, 256);
                                    }
                                    temp_byte = ixvodorPrinterByteHelper.HexString2Bytes(temp_rfid_hex);
                                }
                                break;
                            }
                        }
                        if (temp_byte != null) {
                            // An odd byte count is padded with one zero byte, so 3 bytes become 4.
                            if (temp_byte.length % 2 != 0) {
                                byte[] temp_byte_temp = new byte[temp_byte.length + 1];
                                System.arraycopy(temp_byte, 0, temp_byte_temp, 0, temp_byte.length);
                                temp_byte_temp[temp_byte_temp.length - 1] = 0;
                                temp_byte = temp_byte_temp;
                            }
                            ArrayList<byte[]> temp_list = new ArrayList<>();
                            temp_list.add(temp_byte);
                            // Writes the RFID data until the printer stops asking for a resend.
                            while (lastResponse.responseType == ResponseType.resend) {
                                byte[] temp5 = sendRfidData(temp_list, temp_location);
                                lastResponse = parsingResponseByteArray(temp5);
                            }
                            // A failed write (no reply, error or reprint) decrements j, so the
                            // loop's increment retries the same copy, starting again with
                            // handlePrinterResponses.
                            if (lastResponse.responseType == ResponseType.resnull || lastResponse.responseType == ResponseType.error || lastResponse.responseType == ResponseType.reprint) {
                                j--;
                                continue;
                            }
                            // Arms the dot-line send loop.
                            lastResponse.responseType = ResponseType.resend;
                        }
                    }
                    // Dot lines of the current label; an empty list skips this copy without
                    // counting it as sent.
                    ArrayList<ixvodorPrinterByteArrayHelper> byteArrayArrayList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    if (byteArrayArrayList == null || byteArrayArrayList.size() <= 0) {
                        continue;
                    }
                    boolean isSendOver = false;
                    // Offset x is element 1 of the label rectangle for print directions 0 and 2,
                    // and element 0 otherwise. It is scaled by verticalScale and passed through
                    // MathFloat.
                    float b_scale = CreateP20DotArray.verticalScale;
                    int x;
                    if (operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2) {
                        x = ixvodorPrinterManager.MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[1] * b_scale);
                    }
                    else {
                        x = ixvodorPrinterManager.MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[0] * b_scale);
                    }
                    for (int lineIndex = 0; lineIndex < byteArrayArrayList.size(); lineIndex++) {
                        ixvodorPrinterByteArrayHelper byteArrayHelper = byteArrayArrayList.get(lineIndex);
                        // Counts the lines after this one, so with 3 lines the values sent are 2,
                        // 1, 0.
                        int remainingLines = byteArrayArrayList.size() - lineIndex - 1;
                        // Each line is resent while the printer asks for a resend.
                        while (lastResponse.responseType == ResponseType.resend) {
                            byte[] temp5 = sendDotLine(byteArrayHelper.getByteArray(), remainingLines, byteArrayHelper.getHeight(), x);
                            lastResponse = parsingResponseByteArray(temp5);
                        }
                        // While the printer reports wait, its status is polled; a resend reply
                        // during this wait is treated as still waiting.
                        while (lastResponse.responseType == ResponseType.wait) {
                            byte[] temp5 = sendCommand(PrinterCommand.search);
                            lastResponse = parsingResponseByteArray(temp5);
                            if (lastResponse.responseType == ResponseType.resend) {
                                lastResponse.responseType = ResponseType.wait;
                            }
                        }
                        // An exit reply does not stop the current label; it is remembered and
                        // checked after the copy is counted.
                        if (lastResponse.responseType == ResponseType.exit) {
                            isSendOver = true;
                        }
                        // A missing reply ends the job with -1.
                        if (lastResponse.responseType == ResponseType.resnull) {
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        // Error or reprint abandons the remaining lines, and the decrement retries
                        // this copy from its first line, including its RFID write.
                        if (lastResponse.responseType == ResponseType.resnull || lastResponse.responseType == ResponseType.error || lastResponse.responseType == ResponseType.reprint) {
                            j--;
                            break;
                        }
                        // Arms the send loop for the next line.
                        lastResponse.responseType = ResponseType.resend;
                    }
                    if (lastResponse.responseType == ResponseType.resnull) {
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    // Only error or reprint reach this point, and j was already decremented in the
                    // line loop, so continue just skips the sent-copy bookkeeping.
                    if (lastResponse.responseType == ResponseType.resnull || lastResponse.responseType == ResponseType.error || lastResponse.responseType == ResponseType.reprint) {
                        continue;
                    }
                    // Counts the copy as sent and reports 999 once per finished copy.
                    operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * i + j);
                    System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                    operateHelper.callbackPrinterOperateInterface(999);
                    // After an exit reply the job goes on only when every copy has already been
                    // sent. Otherwise cancel is sent to the printer and -1 is reported.
                    if (!isSendOver) {
                        continue;
                    }
                    if (operateHelper.getSendPrintNum() >= operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) {
                        continue;
                    }
                    System.out.println("打印机请求取消打印操作！");
                    cancelPrint();
                    operateHelper.callbackPrinterOperateInterface(-1);
                    return;
                }
                // After all copies of label i, the heads of the four generator lists are dropped
                // together and the wait count is lowered, keeping the lists aligned for the next
                // label.
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                }
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }
            // Every label and copy has been sent, so 0 is reported.
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        }
        catch (Exception e2) {
            // Any exception during the job is reported as OperateError.
            System.out.println("发送打印操作指令异常，原因：" + e2.getMessage());
            operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
        }
    }

    /**
     * Status and control commands for sendCommand, which maps them to codes 0 to 3.
     */
    private enum PrinterCommand {
        search,
        pause,
        restore,
        cancel
    }
}
