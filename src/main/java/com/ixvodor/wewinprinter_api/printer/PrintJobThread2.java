/*
 * Runs a print job on its own thread. It waits for a printer connection and for label dot data
 * queued by a separate generator, then sends every requested copy of each queued label as framed
 * packets and reacts to the parsed printer replies. The private send methods build the control,
 * RFID and label-section frames, each ending in a checksum from the operate helper, and the
 * inherited parser turns each reply into a ResponseResult. The lastResponse field carries that
 * reply state between run and monitorStatus: a send repeats while the state reads resend, so the
 * code sets it to resend before each new send. Results leave the thread through operateHelper
 * callbacks and the static fields of ixvodorPrinterAsyncProgress, and the generator's lists are
 * used head first, one entry per label.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * Print worker that consumes the label queue filled by the helper's dot array thread and talks to
 * the printer through the same helper, which it also hands to the parsing superclass.
 */
class PrintJobThread2 extends ixvodorPrinterParsingProtocol implements Runnable {
    private final ixvodorPrinterOperateHelper operateHelper;
    /**
     * Most recent parsed printer reply, shared by run and monitorStatus. Its responseType decides
     * which loop runs next. Any send loop below repeats only while it equals resend, which is why
     * the code resets it to resend before starting a new send.
     */
    private ixvodorPrinterParsingProtocol.ResponseResult lastResponse = new ixvodorPrinterParsingProtocol.ResponseResult();

    /**
     * Keeps its own reference to the helper besides passing it to the superclass, because every
     * send, checksum, flag and callback below goes through it.
     */
    public PrintJobThread2(ixvodorPrinterOperateHelper operateHelper) {
        super(operateHelper);
        this.operateHelper = operateHelper;
    }

    /**
     * The cancel command is repeated until the printer stops asking for a resend, with no retry
     * limit.
     */
    private void cancelPrint() {
        // Starts as resend so the loop body always runs at least once and the cancel frame is sent
        // before any reply is examined.
        ixvodorPrinterParsingProtocol.ResponseType responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
        while (responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
            byte[] responseBuffer = this.sendControlCommand(ControlCommand.cancel);
            ixvodorPrinterParsingProtocol.ResponseResult response = this.parsingResponseByteArray(responseBuffer);
            responseType = response.responseType;
        }
    }

    /**
     * Builds and sends a fixed 6-byte control frame. Bytes 0 to 3 are a constant header, byte 4
     * selects the command and byte 5 holds the checksum. The raw reply is returned for the caller
     * to parse, so the caller decides whether to repeat the send.
     */
    private byte[] sendControlCommand(ControlCommand command) {
        byte[] result = new byte[6];
        result[0] = 0x66;
        result[1] = (byte) 0x06;
        result[2] = (byte) 0x00;
        result[3] = (byte) 0x10;
        // The search command has no case of its own, so it goes through the default branch and is
        // sent with 0x00 in byte 4.
        switch (command) {
            case pause:
                result[4] = (byte) 0x01;
                break;
            case restore:
                result[4] = (byte) 0x02;
                break;
            case cancel:
                result[4] = (byte) 0x03;
                break;
            default:
                result[4] = (byte) 0x00;
                break;
        }
        // The checksum is computed over the whole array while byte 5 is still zero, then written
        // into that last byte.
        result[5] = this.operateHelper.getCheckNum(result);
        byte[] response = this.operateHelper.sendMessage(result, 0, true, 10000);
        return response;
    }

    /**
     * Packs each RFID payload as a location byte, a length byte and the data, wraps them in one
     * frame and sends it. Only the low 8 bits of each payload length are stored, so a payload
     * longer than 255 bytes gets a truncated length byte.
     */
    private byte[] sendRfidData(ArrayList<byte[]> rfidDatas, ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation) {
        byte[] result;
        // Five bytes are fixed overhead: four header bytes (indices 0 to 3) plus the trailing
        // checksum. For one 8-byte payload the total is 5 + 2 + 8 = 15, the payload block fills
        // indices 4 to 13 and the checksum sits at 14.
        int totalCount = 5;
        ArrayList<byte[]> dataList = new ArrayList<>();
        for (byte[] rfidData : rfidDatas) {
            totalCount += 2 + rfidData.length;
            byte[] data = new byte[2 + rfidData.length];
            // Every entry in the list gets the same storage location code, and any location not
            // listed falls back to the same code as epc.
            switch (storageLocation) {
                case epc:
                    data[0] = 0x01;
                    break;
                case tid:
                    data[0] = 0x02;
                    break;
                case user:
                    data[0] = 0x03;
                    break;
                case reserved:
                    data[0] = 0x00;
                    break;
                default:
                    data[0] = 0x01;
                    break;
            }
            data[1] = (byte) (rfidData.length & 0xff);
            int len = rfidData.length;
            int j = 0;
            int i = 2;
            while (j < len) {
                byte b = rfidData[j];
                data[i] = b;
                j++;
                i++;
            }
            dataList.add(data);
        }
        byte[] rfidPacket = new byte[totalCount];
        rfidPacket[0] = 0x66;
        // The total length goes into bytes 1 and 2. Above 255, the two converted bytes are placed
        // in swapped order. Otherwise the single converted byte goes into byte 1 and byte 2 is
        // zero. Only two bytes are reserved, so the helper must return at least two bytes for any
        // value above 255.
        byte[] length = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(totalCount));
        if (totalCount > 255) {
            rfidPacket[1] = length[1];
            rfidPacket[2] = length[0];
        } else {
            rfidPacket[1] = length[0];
            rfidPacket[2] = 0x00;
        }
        rfidPacket[3] = 0x1A;
        int index = 4;
        for (byte[] rfidData : dataList) {
            int len = rfidData.length;
            int j = 0;
            while (j < len) {
                byte b = rfidData[j];
                rfidPacket[index] = b;
                j++;
                index++;
            }
        }
        // The checksum covers the finished frame while its last byte is still zero.
        rfidPacket[rfidPacket.length - 1] = this.operateHelper.getCheckNum(rfidPacket);
        result = this.operateHelper.sendMessage(rfidPacket, 0);
        return result;
    }

    /**
     * Builds one label-section frame: a 17-byte header carrying darkness, gap type, cut and save
     * settings, total copies, the current copy number, position, height and sections remaining,
     * followed by the dot bytes and a checksum. It sends the frame and returns the raw reply.
     */
    private byte[] sendLabelData(byte[] labelData, int labelSectionCount, int labelHeight, int labelPosition) {
        // Eighteen bytes are the header (indices 0 to 16) plus the checksum. With 100 dot bytes
        // the frame is 118 long, the data fills indices 17 to 116 and the checksum goes at 117.
        int totalCount = 18;
        totalCount += labelData.length;
        byte[] labelPacket = new byte[totalCount];
        labelPacket[0] = 0x66;
        byte[] length = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(totalCount));
        if (totalCount > 255) {
            labelPacket[1] = length[1];
            labelPacket[2] = length[0];
        } else {
            labelPacket[1] = length[0];
            labelPacket[2] = 0x00;
        }
        labelPacket[3] = 0x1B;
        // Byte 4 combines darkness in the low 5 bits with a gap type in the top 3 bits. A darkness
        // of 0 or less keeps the default 0x1f. Otherwise only its low 5 bits are kept, so 40
        // becomes 40 & 0x1f = 8.
        int darkness = this.operateHelper.getDarkness();
        byte labelByte = 0x1f;
        if (darkness > 0) {
            labelByte = (byte) (0x1f & darkness);
        }
        // A negative ddf gap lets the configured clearance type choose the top bits. Any
        // non-negative gap forces the same 0x20 bits as the ddf case. For example, darkness 12
        // with blackmark gives 0x0C | 0x40 = 0x4C.
        if (this.operateHelper.getDdfGap() < 0) {
            switch (this.operateHelper.getLabelClearanceType()) {
                default:
                    labelByte = (byte) (labelByte | 0x00);
                    labelByte = (byte) (labelByte | 0xe0);
                    break;
                case blackmark:
                    labelByte = (byte) (labelByte | 0x00);
                    labelByte = (byte) (labelByte | 0x40);
                    break;
                case translucent:
                    labelByte = (byte) (labelByte | 0x00);
                    labelByte = (byte) (labelByte | 0x00);
                    break;
                case ddf:
                    labelByte = (byte) (labelByte | 0x00);
                    labelByte = (byte) (labelByte | 0x20);
                    break;
            }
        } else {
            labelByte = (byte) (labelByte | 0x00);
            labelByte = (byte) (labelByte | 0x20);
        }
        labelPacket[4] = labelByte;
        // Byte 5 holds the cut type in bits 0 to 2 (default 7 when the cut type is negative) and
        // the save type in bits 3 and 4. The shift binds tighter than the mask, so cut 2 with save
        // value 1 gives 0x02 | 0x08 = 0x0A.
        byte labelSettingByte = 0x07;
        int cutType = this.operateHelper.getLabelCutType();
        if (cutType >= 0) {
            labelSettingByte = (byte) (cutType & 0x00000007);
        }
        labelSettingByte |= (this.operateHelper.getLabelSaveType().getValue() << 3 & 0x18);
        labelPacket[5] = labelSettingByte;
        // Bytes 6 and 7 carry the job total, which is the list count times the copies per item,
        // using the same two-byte layout as the frame length.
        byte[] printCount = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(this.operateHelper.getPrintListCount() * this.operateHelper.getPrintCounts()));
        if (this.operateHelper.getPrintListCount() * this.operateHelper.getPrintCounts() > 255) {
            labelPacket[6] = printCount[1];
            labelPacket[7] = printCount[0];
        } else {
            labelPacket[6] = printCount[0];
            labelPacket[7] = 0x00;
        }
        // Bytes 8 and 9 carry the copy number that run sets before each copy.
        byte[] currPrintNum = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(this.operateHelper.getCurrPrintNum()));
        if (this.operateHelper.getCurrPrintNum() > 255) {
            labelPacket[8] = currPrintNum[1];
            labelPacket[9] = currPrintNum[0];
        } else {
            labelPacket[8] = currPrintNum[0];
            labelPacket[9] = 0x00;
        }
        labelPacket[10] = 0x01;
        byte[] position = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelPosition));
        if (labelPosition > 255) {
            labelPacket[11] = position[1];
            labelPacket[12] = position[0];
        } else {
            labelPacket[11] = position[0];
            labelPacket[12] = 0x00;
        }
        byte[] height = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelHeight));
        if (labelHeight > 255) {
            labelPacket[13] = height[1];
            labelPacket[14] = height[0];
        } else {
            labelPacket[13] = height[0];
            labelPacket[14] = 0x00;
        }
        // Only the low 8 bits of the section count fit in byte 15.
        labelPacket[15] = (byte) (labelSectionCount & 0xff);
        labelPacket[16] = 0x00;
        int index = 17;
        int len = labelData.length;
        int j = 0;
        while (j < len) {
            byte b = labelData[j];
            labelPacket[index] = b;
            j++;
            index++;
        }
        // The checksum is computed over the filled frame while its final byte is still zero.
        labelPacket[labelPacket.length - 1] = this.operateHelper.getCheckNum(labelPacket);
        byte[] result = this.operateHelper.sendMessage(labelPacket, 0, true, 10000);
        return result;
    }

    /**
     * Polls and steers printer state until the last reply leaves the set resend, pause, error and
     * wait. It returns without sending anything if the state is already exit. It also turns the
     * app's pause flag into pause or restore commands, raises pause, restore and error-code
     * callbacks, and refreshes the progress texts. When it returns, lastResponse holds the reply
     * that ended the loop, such as success, exit or resnull, and run acts on that.
     */
    private void monitorStatus() {
        if (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.exit) {
            return;
        }
        // A missing reply is turned into resend so that the loop below runs and issues a fresh
        // search query, instead of leaving at once.
        if (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
            this.lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
        }
        // Last error code already reported. A callback fires only when the printer's code differs
        // from this value, so a repeated error is not reported twice.
        int error = 0;
        while (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend ||
                this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.pause ||
                this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.error ||
                this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.wait) {
            // A stop request leaves the loop with the current state, and run then handles the stop
            // itself.
            if (this.operateHelper.isStopPrintThread()) {
                break;
            }
            // A pending pause request keeps the state at pause, which holds the loop open even if
            // the previous query said otherwise.
            if (this.lastResponse.requestType == ixvodorPrinterParsingProtocol.RequestType.pause) {
                this.lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.pause;
            }
            // A cancel request ends monitoring with exit, which run treats as a printer-side
            // cancel.
            if (this.lastResponse.requestType == ixvodorPrinterParsingProtocol.RequestType.cancel) {
                this.lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.exit;
                return;
            }

            // The app asked to pause and the printer is not yet marked paused. The flag is set
            // first, so this branch runs once per pause, and the pause command is repeated until
            // the reply is no longer resend.
            if (this.operateHelper.isPausePrintThread() && !this.operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求暂停打印操作！");
                this.operateHelper.setPrinterAutoPause(true);
                this.lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                while (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                    byte[] responsePacket = this.sendControlCommand(ControlCommand.pause);
                    this.lastResponse = this.parsingResponseByteArray(responsePacket);
                }
            }

            // The reverse case: the app cleared its pause while the printer is still marked
            // paused. The flag and the reported error are cleared, then restore is sent until the
            // reply is no longer resend.
            if (!this.operateHelper.isPausePrintThread() && this.operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求恢复打印操作！");
                this.operateHelper.setPrinterAutoPause(false);
                error = 0;
                this.lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                while (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                    byte[] responsePacket = this.sendControlCommand(ControlCommand.restore);
                    this.lastResponse = this.parsingResponseByteArray(responsePacket);
                }
            }

            // Each pass ends with a status query. Its reply decides whether the loop continues.
            byte[] responsePacket = this.sendControlCommand(ControlCommand.search);
            this.lastResponse = this.parsingResponseByteArray(responsePacket);
            if (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.error) {
                // 出现故障，直接暂停打印
                this.operateHelper.setPrinterAutoPause(true);
            }
            // A printer-side pause is reported to the app only when neither side had already
            // paused. Either way the printer is then marked as paused.
            if (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.pause) {
                if (!this.operateHelper.isPausePrintThread() && !this.operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Pause);
                }
                // 出现致命故障，直接暂停打印
                this.operateHelper.setPrinterAutoPause(true);
            }
            // Only a success reply clears the paused mark and the remembered error, and only
            // success or a state outside the loop set ends the loop.
            if (this.lastResponse.responseType != ixvodorPrinterParsingProtocol.ResponseType.success) {
            } else {
                // The printer is running again while the app still shows paused, so the app is
                // told to restore.
                if (this.operateHelper.isPausePrintThread() && this.operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Restore);
                }
                this.operateHelper.setPrinterAutoPause(false);
                error = 0;
            }
            // When the error code changes to a non-zero value, that code is passed to the
            // callback. When it drops back to zero, the progress texts are rebuilt to match the
            // app's current pause state.
            if (error != this.lastResponse.reError) {
                error = this.lastResponse.reError;
                if (this.lastResponse.reError != 0) {
                    this.operateHelper.callbackPrinterOperateInterface(this.lastResponse.reError);
                } else {
                    if (this.operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                }
            }
        }
    }

    @Override
    public void run() {
        // Any exception in the job is reported once through the OperateError callback, and the
        // thread ends.
        try {
            int labelDirect;
            int labelCount;
            byte[] responsePacket;
            // Counts 100 ms waits for the connection. Ten of them, about one second, end the wait,
            // and the check below then reports a connection error.
            int checkConnectionCount = 0;
            while (!this.operateHelper.isConnected()) {
                if (checkConnectionCount >= 10) {
                    break;
                }
                if (this.operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                checkConnectionCount++;
                try {
                    Thread.sleep(100L);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (checkConnectionCount >= 10) {
                System.out.println("打印机连接异常！");
                this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);
                return;
            }
            // Waits for a connection check that is already running to finish, still honouring a
            // stop request.
            while (this.operateHelper.isCheckingConnection()) {
                if (this.operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {
                    Thread.sleep(10L);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            if (this.operateHelper.isSerialWorking()) {
                System.out.println("打印机串口被占用！");
                this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);
                return;
            }

            // Blocks until the dot array thread has queued at least one label, and shows the
            // waiting texts meanwhile.
            while (this.operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                if (this.operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";
                try {
                    Thread.sleep(5L);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            // Sends restore until the printer stops asking for a resend. Whether this loop runs at
            // all depends on the responseType that a fresh ResponseResult starts with.
            while (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                if (this.operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                responsePacket = this.sendControlCommand(ControlCommand.restore);
                this.lastResponse = this.parsingResponseByteArray(responsePacket);
            }

            if (!this.operateHelper.isHiddenPrintButton()) {
                ixvodorPrinterAsyncProgress.refreshProgressButton(this.operateHelper.isPausePrintThread());
            }

            // The outer loop walks the queued labels by index i. The inner loop sends copies j = 1
            // to getPrintCounts(). j is moved by hand so that a failed copy can be retried without
            // counting it.
            for (int i = 0; i < this.operateHelper.getPrintListCount(); i++) {
                int j = 1;
                while (j <= this.operateHelper.getPrintCounts()) {
                    // Every copy starts by letting monitorStatus settle printer state. Exit or no
                    // reply afterwards aborts the job with -1.
                    this.monitorStatus();
                    if (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.exit ||
                            this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
                        if (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
                            System.out.println("打印机无应答！");
                        } else {
                            System.out.println("打印机请求取消打印操作！");
                        }
                        this.operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }

                    // A stop requested by the app cancels on the printer only if at least one copy
                    // has already been sent, then reports the stop code.
                    if (this.operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        if (this.operateHelper.getSendPrintNum() > 0) {
                            this.cancelPrint();
                        }
                        this.operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    boolean isExit = false;
                    // Forces the next send loop to transmit at least once.
                    this.lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                    // The copy number runs across the whole job. With 3 copies per label, i = 1
                    // and j = 2 give 3 * 1 + 2 = 5, and with 2 labels the remaining count is 6 - 5
                    // = 1.
                    this.operateHelper.setCurrPrintNum((this.operateHelper.getPrintCounts() * i) + j);
                    int remainPrintNum = (this.operateHelper.getPrintListCount() * this.operateHelper.getPrintCounts()) - this.operateHelper.getCurrPrintNum();
                    // The progress button is hidden once the last copy starts, unless either side
                    // has paused.
                    if (remainPrintNum <= 0 && !this.operateHelper.isPrinterAutoPause() && !this.operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }

                    // Waits until the generator has data for the head label. If the generator
                    // thread has stopped, the job is cancelled and -1 is reported instead of
                    // waiting forever.
                    while (this.operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 ||
                            this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        if (this.operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if (this.operateHelper.getSendPrintNum() > 0) {
                                this.cancelPrint();
                            }
                            this.operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        if (!this.operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (this.operateHelper.getSendPrintNum() > 0) {
                                this.cancelPrint();
                            }
                            this.operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        ixvodorPrinterAsyncProgress.showRemark = "";
                        ixvodorPrinterAsyncProgress.showIntro = "";
                        try {
                            Thread.sleep(5L);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    // On an RFID printer the label counts as empty only when both the RFID list
                    // and the dot list are empty. Otherwise only the dot list is checked.
                    boolean isRfidStringEmpty = this.operateHelper.isRFIDPrinter() ?
                            (this.operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0 &&
                                    this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) :
                            this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0;
                    if (isRfidStringEmpty) {
                        System.out.println("无打印内容！");
                        if (this.operateHelper.getSendPrintNum() > 0) {
                            this.cancelPrint();
                        }
                        this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);
                        return;
                    }

                    System.out.println("======打印第" + this.operateHelper.getCurrPrintNum() + "张，开始======");
                    if (this.operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    // The RFID text, location and byte type are each taken from the head of their
                    // list, with an empty string, epc and single_byte as the defaults when a list
                    // is empty.
                    String rfidContent = "";
                    if (this.operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                        rfidContent = this.operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }
                    if (!rfidContent.isEmpty()) {
                        ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if (this.operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                            rfidStorageLocation = this.operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if (this.operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                            rfidStorageByteType = this.operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }

                        // Double-byte content must be hex digits only. Anything else aborts with
                        // the RFID error. An odd digit count is padded with a trailing 0, so "ABC"
                        // becomes "ABC0" and yields two bytes from the pairs AB and C0.
                        if (rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            // 双字节类型存储时，需要判断是否符合双字节数据规则
                            if (!rfidContent.matches("^[A-Fa-f0-9]+$")) {
                                System.out.println("RFID内容（" + rfidContent + "），不符合双字节类型存储规则！");
                                if (this.operateHelper.getSendPrintNum() > 0) {
                                    this.cancelPrint();
                                }
                                this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Print_Rfid_Error);
                                return;
                            }
                            if (rfidContent.length() % 2 != 0) {
                                rfidContent = rfidContent + "0";
                            }
                        }

                        byte[] rfidData = null;
                        switch (rfidStorageByteType) {
                            case double_byte:{
                                rfidData = new byte[rfidContent.length() / 2];
                                for (int k = 0; k < rfidContent.length(); k += 2) {
                                    char c1 = rfidContent.charAt(k);
                                    char c2 = rfidContent.charAt(k + 1);
                                    rfidData[k / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(c1, c2);
                                }
                                break;
                            }
                            // Other byte types convert the text with the helper's toHexString,
                            // keep at most the first 256 characters of the result, and then
                            // convert those to bytes.
                            default: {
                                rfidContent = ixvodorPrinterByteHelper.toHexString(rfidContent);
                                if (!rfidContent.isEmpty()) {
                                    if (rfidContent.length() > 256) {
                                        rfidContent = rfidContent.substring(0, 256);
                                    }
                                    rfidData = ixvodorPrinterByteHelper.HexString2Bytes(rfidContent);
                                }
                                break;
                            }
                        }
                        if (rfidData != null) {

                            // The RFID data must have an even byte count. A 3-byte result becomes
                            // 4 bytes ending in 0x00.
                            if (rfidData.length % 2 != 0) {
                                // 字节数据长度不是2倍数，追加一个字节
                                byte[] newRfidData = new byte[rfidData.length + 1];
                                System.arraycopy(rfidData, 0, newRfidData, 0, rfidData.length);
                                newRfidData[newRfidData.length - 1] = 0x00;
                                rfidData = newRfidData;
                            }

                            ArrayList<byte[]> rfidDatas = new ArrayList<>();
                            rfidDatas.add(rfidData);

                            // The RFID frame is sent until the reply is no longer resend. No
                            // reply, an error or a reprint request jumps back to the top of the
                            // copy loop without advancing j, so the same copy starts over from
                            // monitorStatus.
                            while (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                                responsePacket = this.sendRfidData(rfidDatas, rfidStorageLocation);
                                this.lastResponse = this.parsingResponseByteArray(responsePacket);
                            }
                            if (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull ||
                                    this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.error ||
                                    this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.reprint) {
                                // 重新打印当前这一张
                                continue;
                            }
                            // Resets the state so that the first label section below is actually
                            // sent.
                            this.lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                        }
                    }

                    // The head of the generator's dot list holds the sections of the current
                    // label. A null or empty entry skips the sending, but j still advances.
                    ArrayList<ixvodorPrinterByteArrayHelper> currDotByteArrays = (ArrayList) this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    if (currDotByteArrays != null && currDotByteArrays.size() > 0) {
                        float dpmm = CreateD50DotArray.verticalScale;
                        // Directions 0 and 2 take element 1 of this label's rectangle entry, and
                        // other directions take element 0. The value is scaled by verticalScale
                        // and passed through MathFloat to get the position sent in every section
                        // frame.
                        if (this.operateHelper.getPrintDirect() == 0 || this.operateHelper.getPrintDirect() == 2) {
                            labelDirect = this.operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[1];
                        } else {
                            labelDirect = this.operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[0];
                        }
                        int offset = ixvodorPrinterManager.MathFloat(labelDirect * dpmm);
                        // Sections go out in list order while the count field counts down: for 3
                        // sections it carries 2, 1 and then 0, so the last frame carries 0.
                        for (int k = 0; k < currDotByteArrays.size(); k++) {
                            ixvodorPrinterByteArrayHelper currDotByteArray = currDotByteArrays.get(k);
                            labelCount = currDotByteArrays.size() - k - 1;
                            while (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                                responsePacket = this.sendLabelData(currDotByteArray.getByteArray(), labelCount, currDotByteArray.getHeight(), offset);
                                this.lastResponse = this.parsingResponseByteArray(responsePacket);
                            }
                            // While the printer answers wait, it is polled with search. A resend
                            // during this polling is read as still waiting, so the loop continues
                            // instead of resending the section.
                            if (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.wait) {
                                while (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.wait) {
                                    responsePacket = this.sendControlCommand(ControlCommand.search);
                                    this.lastResponse = this.parsingResponseByteArray(responsePacket);
                                    if (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                                        this.lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.wait;
                                    }
                                }
                            }
                            // An exit reply does not stop the current copy at once. It is
                            // remembered and acted on after the copy is counted.
                            if (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.exit) {
                                isExit = true;
                            }
                            if (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
                                this.operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                            // Error or reprint drops the rest of this copy. Decrementing j cancels
                            // the j++ below, so the whole copy is resent from its first section.
                            if (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull ||
                                    this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.error ||
                                    this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.reprint) {
                                j--;
                                break;
                            }
                            this.lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                        }
                        if (this.lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
                            this.operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        // A copy counts as sent only when no section failed. The sent number is
                        // then recorded and the per-copy callback fires.
                        if (this.lastResponse.responseType != ixvodorPrinterParsingProtocol.ResponseType.resnull &&
                                this.lastResponse.responseType != ixvodorPrinterParsingProtocol.ResponseType.error &&
                                this.lastResponse.responseType != ixvodorPrinterParsingProtocol.ResponseType.reprint) {
                            this.operateHelper.setSendPrintNum((this.operateHelper.getPrintCounts() * i) + j);
                            System.out.println("======打印第" + this.operateHelper.getSendPrintNum() + "张，结束======");
                            this.operateHelper.callbackPrinterOperateInterface(999);
                            // A printer exit is honoured once the current copy is counted, but
                            // only while copies remain. The job is then cancelled on the printer
                            // and reported with -1.
                            if (isExit && this.operateHelper.getSendPrintNum() < this.operateHelper.getPrintListCount() * this.operateHelper.getPrintCounts()) {
                                System.out.println("打印机请求取消打印操作！");
                                this.cancelPrint();
                                this.operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                        }
                    }
                    j++;
                }

                // All copies of this label are done, so the head of each generator list is dropped
                // and the wait count decremented. This keeps index 0 of each list aligned with the
                // next label.
                if (this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                }
                if (this.operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                    this.operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                }
                if (this.operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                    this.operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                }
                if (this.operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                    this.operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                }
                this.operateHelper.getDotArrayThreadClass().setPrintWaitCount(this.operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }

            // Reached only after every label and copy has been sent. A code of 0 reports
            // completion.
            this.operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
        }

    }

    /**
     * Commands for sendControlCommand. search has no dedicated case there and goes out with code
     * 0x00 in byte 4.
     */
    private enum ControlCommand {
        search,
        pause,
        restore,
        cancel,
    }
}
