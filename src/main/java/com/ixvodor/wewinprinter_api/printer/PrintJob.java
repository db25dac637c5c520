/*
 * Runs one print job on a worker thread for a label printer driven by framed commands, with all
 * state kept in the shared helper. The job waits for the connection and for enough prepared
 * labels, then handles each label in turn: it polls printer status, sends a settings frame and
 * then the label's dot-array chunks, retrying when a send fails. Labels are taken from the head of
 * the queues held by the helper's dot-array thread object. A label's entries are removed only once
 * it has been fully sent or found empty, so a label interrupted by a printer pause is resent from
 * the start. Results go through callbackPrinterOperateInterface: 999 after each label, 0 when the
 * list is done, mostly 777 for a cancel, -1 or a named error code on failure, and the printer
 * fault codes that parseStatus produces.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * Holds no job state of its own besides the helper. The current number, pause flags, queues and
 * cut type all live in the helper, so they are shared with any other code holding the same helper.
 */
class PrintJob implements Runnable {
    private final ixvodorPrinterOperateHelper operateHelper;

    public PrintJob(ixvodorPrinterOperateHelper operateHelper) {
        this.operateHelper = operateHelper;
    }

    /**
     * Treats byte 2 equal to 0xA1, the status query's command byte, as a status reply. The array
     * must hold at least three bytes.
     */
    private boolean isResponseFrame(byte[] data) {
        return data[2] == (byte)0xA1;
    }

    /**
     * Builds the eight-byte status query: length 6 (frame size less two) in bytes 0-1 and again in
     * bytes 4-5, 0x66 and command 0xA1 in bytes 2-3, a zero byte, and a checksum from
     * getP70SCheckNum computed while the last byte is still zero.
     */
    private byte[] buildStatusQuery() {
        byte[] data = new byte[8];
        data[0] = 6;
        data[1] = 0x00;
        data[2] = 0x66;
        data[3] = (byte)0xA1;
        data[4] = 6;
        data[5] = 0x00;
        data[6] = 0;
        data[7] = operateHelper.getP70SCheckNum(data);
        return data;
    }

    /**
     * Maps status bytes 3 and 4 to one fault code, or 0 when there is none. A 0 character in a
     * byte's binary text marks a fault, and the switches read index i as bit 7 - i. It clears the
     * helper's auto-pause flag first and sets it for any byte-3 fault, so callers read
     * isPrinterAutoPause right after this call to tell a pausing fault from a fatal one.
     */
    private int parseStatus(byte[] data) {
        int codeNum = 0;
        operateHelper.setPrinterAutoPause(false);

        // Scanning starts at index 0, so when several bits are cleared the one with the highest
        // bit number gives the code. For example, text 11101111 has its 0 at index 3, which is bit
        // 4, giving 32 with auto-pause on.
        String status3Str = ixvodorPrinterByteHelper.Bytes2Bin(data[3]);
        if (status3Str.contains("0")) {
            for (int i = 0; i < status3Str.length(); i++) {
                if (!status3Str.substring(i, i + 1).equals("1")) {
                    switch (7 - i) {
                        case 0:
                            codeNum = 6;
                            operateHelper.setPrinterAutoPause(true);
                            break;
                        case 1:
                            codeNum = 10;
                            operateHelper.setPrinterAutoPause(true);
                            break;
                        case 2:
                            codeNum = 8;
                            operateHelper.setPrinterAutoPause(true);
                            break;
                        case 3:
                            codeNum = 45;
                            operateHelper.setPrinterAutoPause(true);
                            break;
                        case 4:
                            codeNum = 32;
                            operateHelper.setPrinterAutoPause(true);
                            break;
                        case 5:
                            codeNum = 25;
                            operateHelper.setPrinterAutoPause(true);
                            break;
                        case 6:
                            codeNum = 33;
                            operateHelper.setPrinterAutoPause(true);
                            break;
                        case 7:
                            codeNum = 24;
                            operateHelper.setPrinterAutoPause(true);
                            break;
                    }

                    // Each byte-3 case sets a nonzero code, so the first 0 found ends this scan.
                    if (codeNum != 0) break;
                }
            }
        }

        // Byte 4 is read even when byte 3 already gave a code. A 0 in bits 0-5 replaces that code
        // while auto-pause stays set. A 0 in bit 6 or 7 maps to nothing, so the loop either breaks
        // on the earlier code or, with no code yet, keeps scanning. Byte-4 faults never set
        // auto-pause. For example, text 11011111 has its 0 at bit 5, giving 31.
        String status4Str = ixvodorPrinterByteHelper.Bytes2Bin(data[4]);
        if (status4Str.contains("0")) {
            for (int i = 0; i < 8; i++) {
                if (!status4Str.substring(i, i + 1).equals("1")) {
                    switch (7 - i) {
                        case 0:
                            codeNum = 29;
                            break;
                        case 1:
                            codeNum = 26;
                            break;
                        case 2:
                            codeNum = 27;
                            break;
                        case 3:
                            codeNum = 28;
                            break;
                        case 4:
                            codeNum = 30;
                            break;
                        case 5:
                            codeNum = 31;
                            break;
                    }

                    if (codeNum != 0) break;
                }
            }
        }

        return codeNum;
    }

    /**
     * Drops the head label from every per-label queue, so the queues stay in step, and lowers the
     * wait count by one.
     */
    private void dequeueLabel() {
        if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0)
            operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
        if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0)
            operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0)
            operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0)
            operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
        operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
    }

    @Override
    public void run() {
        // Any exception escaping the steps below ends the job with an OperateError report.
        try {
            // 打印机连接检测
            int i = 0;
            // Polls the connection up to 10 times, 100 ms apart, about one second in all. Once the
            // counter reaches 10, the job reports Check_Connect_Error. A stop request while
            // waiting reports 777.
            while (!operateHelper.isConnected() && i < 10) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }

                i++;

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (i >= 10) {
                System.out.println("打印机连接异常！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);
                return;
            }

            // 串口检测
            while (operateHelper.isCheckingConnection()) {
                // This wait polls every 10 ms until isCheckingConnection turns false, with no time
                // limit; only a stop request ends it early.
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }

                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Checked only after any connection check has finished. A busy serial port ends the
            // job before anything is sent.
            if (operateHelper.isSerialWorking()) {
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);
                return;
            }

            // 点阵生成缓存检测
            int printWaitCount;
            // Waits, polling every 5 ms with the waiting text shown, until five labels are
            // buffered, or until fewer than five remain and at least one is buffered. For example,
            // a three-label list with nothing printed gives 3 - 0 = 3 < 5, so one ready label is
            // enough to start. The wait has no time limit.
            while (true) {
                printWaitCount = operateHelper.getDotArrayThreadClass().getPrintWaitCount();
                if (printWaitCount >= 5) {
                    break;
                }

                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }

                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";

                if (operateHelper.getPrintListCount() - operateHelper.getCurrPrintNum() < 5 && printWaitCount > 0) {
                    break;
                }

                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Refreshes the progress button with the user-pause flag, unless the helper hides the
            // button.
            if (!operateHelper.isHiddenPrintButton()) {
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }

            // 开始针对打印列表的打印
            for (int printIndex = 0; printIndex < operateHelper.getPrintListCount(); printIndex++) {
                // printNum is 1-based and is stored in the helper before any check, so status text
                // and the settings frame see the current label number. A retried label sets the
                // same number again.
                int printNum = printIndex + 1;
                operateHelper.setCurrPrintNum(printNum);
                // The callback given to pausedPrintThread queries status and returns the
                // auto-pause flag set by parseStatus. A missing reply, a reply under 15 bytes or a
                // non-status reply reports -1 and returns true.
                operateHelper.pausedPrintThread(() -> { // 暂停线程接口
                    byte[] queryBytes = buildStatusQuery();
                    byte[] status = operateHelper.sendMessage(queryBytes);
                    if (status != null && status.length >= 15 && status[2] == (byte)0xA1) {
                        parseStatus(status);
                        return operateHelper.isPrinterAutoPause();
                    } else {
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return true;
                    }
                });

                // A stop request found here ends the job with -1.
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(-1);
                    return;
                }

                // On the last label the progress button is hidden, unless the user has paused the
                // job.
                if (operateHelper.getCurrPrintNum() == operateHelper.getPrintListCount() && !operateHelper.isPausePrintThread()) { // 最后一张
                    ixvodorPrinterAsyncProgress.hiddenProgressButton();
                }

                // 检测打印机状态
                boolean isPausePrinter = false;
                boolean isFreeCheckStatus;
                // Polls status every 50 ms until the printer reports no fault. Replies under 15
                // bytes or without 0xA1 in byte 2 are ignored and polled again; only a null reply
                // ends the job with -1.
                do {
                    isFreeCheckStatus = true;
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    // 检测P70S状态
                    byte[] bytesStatus = buildStatusQuery();
                    byte[] status = operateHelper.sendMessage(bytesStatus);
                    if (status == null) {
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }

                    if (status.length >= 15 && status[2] == (byte)0xA1) {
                        // The cut mode is read from valid status replies for as long as the helper
                        // holds -1. Bits 5-7 of byte 12, minus one, give the mode: 0x60 gives 3,
                        // stored as 2. Raw values 0 or 1 are not stored, so the check repeats on
                        // later replies.
                        if (operateHelper.getLabelCutType() == -1) { // 放全局变量，仅检测1次
                            int cutType = (status[12] >> 5) & 7; // 切刀模式值
                            if (cutType - 1 > 0) {
                                if (operateHelper.isOutputDebugMessage()) {
                                    System.out.println("当前系统默认切刀方式是：" + (cutType - 1));
                                }
                                operateHelper.setLabelCutType(cutType - 1);
                            }
                        }

                        // Code 0 ends the loop; if a pause was seen before, Printer_Restore is
                        // reported first.
                        int statusCode = parseStatus(status);
                        if (statusCode == 0) {
                            if (isPausePrinter) {
                                System.out.println("打印机请求恢复打印操作！");
                                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Restore);
                            }

                            isPausePrinter = false;
                            isFreeCheckStatus = false;
                        } else if (statusCode == 31) { // 立即重新查询状态
                            // continue in a do-while jumps to its condition, which is still true.
                            // So code 31 re-queries at once, skipping the 50 ms sleep and leaving
                            // isPausePrinter unchanged.
                            continue;
                        } else if (operateHelper.isPrinterAutoPause()) {
                            // A pausing fault keeps the loop polling. While the user has not
                            // paused the job, the fault is reported on every poll: code 32 as
                            // Printer_Pause, other codes as themselves.
                            if (!operateHelper.isPausePrintThread()) {
                                if (statusCode == 32) {
                                    System.out.println("打印机请求暂停打印操作！");
                                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Pause);
                                } else {
                                    operateHelper.callbackPrinterOperateInterface(statusCode);
                                }
                            }

                            isPausePrinter = true;
                        } else {
                            // Any other fault ends the job: code 30 is reported as a cancel (777),
                            // the rest as their own code.
                            if (statusCode == 30) {
                                System.out.println("打印机请求取消打印操作！");
                                operateHelper.callbackPrinterOperateInterface(777);
                            } else {
                                operateHelper.callbackPrinterOperateInterface(statusCode);
                            }

                            return;
                        }
                    }

                    if (isPausePrinter) { // 暂停状态下继续轮询
                        isFreeCheckStatus = true;
                    }

                    // The 50 ms sleep comes before each re-query, for paused printers and ignored
                    // replies alike.
                    if (isFreeCheckStatus) {
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } while (isFreeCheckStatus);

                System.out.println("======打印第" + printNum + "张，开始======");

                // 检测是否内存缓存字节数组是否存在或打印等待数量等于0
                while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                    // 主动结束等待
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    // Waits, polling every 5 ms with no time limit, until dot data is queued and
                    // the wait count is above zero. The wait ends with -1 if the generator reports
                    // that it is no longer running.
                    if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                        System.out.println("点阵生成线程已终止，异常退出！");
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }

                    ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                    ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                    ixvodorPrinterAsyncProgress.showRemark = "";
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    try {
                        Thread.sleep(5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 获取待打印内容
                boolean isPrintCont = operateHelper.isRFIDPrinter() ? operateHelper.getDotArrayThreadClass().getRfidStringList().size() != 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0 : operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;
                // For an RFID printer, a queued RFID string also counts as content. With no
                // content at all, the job ends with No_Printing_Content.
                if (!isPrintCont) {
                    System.out.println("无打印内容！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);
                    return;
                }

                // RFID信息添加
                String data_rfid = "";
                // The RFID text, storage area and byte type all come from the head of their
                // queues, the same index 0 the dot data uses. Missing entries fall back to no
                // RFID, EPC and single-byte.
                if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0)
                    data_rfid = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                // 28 is the settings frame size with no RFID segment: field bytes 0-26 plus the
                // checksum byte.
                int rfidarraysize = 28;
                byte[] rfidArray = null;
                if (!data_rfid.isEmpty()) {
                    ixvodorPrinterOperateAPI.RFIDStorageLocation storage = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                    if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0)
                        storage = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                    ixvodorPrinterOperateAPI.RFIDStorageByteType type = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                    if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0)
                        type = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);

                    if (type == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                        // Double-byte text must be hex digits only, and an odd length is padded
                        // with one 0, so ABC becomes ABC0. Any other text ends the job with
                        // Print_Rfid_Error.
                        if (data_rfid.matches("^[A-Fa-f0-9]+$")) {
                            if (data_rfid.length() % 2 > 0)
                                data_rfid += "0";
                        } else {
                            System.out.println("RFID内容（" + data_rfid + "），不符合双字节类型存储规则！");
                            operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Print_Rfid_Error);
                            return;
                        }
                    }

                    byte[] rdata = new byte[0];
                    switch (type) {
                        default:
                            // Every type other than double_byte lands here. The text is converted
                            // by toHexString, padded with 00 when it has an odd number of
                            // characters, and cut to 256 hex digits.
                            String hexRfid = ixvodorPrinterByteHelper.toHexString(data_rfid);
                            if (data_rfid.length() % 2 > 0)
                                hexRfid += "00";
                            if (hexRfid.length() > 256)
                                hexRfid = hexRfid.substring(0, 256);
                            rdata = ixvodorPrinterByteHelper.HexString2Bytes(hexRfid);
                            break;
                        case double_byte:
                            // Each pair of hex digits becomes one byte, and an odd byte count is
                            // rounded up by appending 00. For example, A1B2C3 gives three bytes,
                            // so it becomes A1B2C300 and four bytes.
                            int lenh = data_rfid.length();
                            int rdata_length = lenh / 2;
                            if (rdata_length % 2 > 0) {
                                rdata_length++;
                                data_rfid += "00";
                            }

                            rdata = new byte[rdata_length];
                            int j = 0;
                            for (int idx = 0; idx < data_rfid.length(); idx += 2) {
                                char a = data_rfid.charAt(idx);
                                char b = data_rfid.charAt(idx + 1);
                                byte c = ixvodorPrinterByteHelper.HexStringUnite2Bytes(a, b);
                                rdata[j] = c;
                                j++;
                            }
                            break;
                    }

                    // The RFID segment is a storage code, a one-byte data length taken from the
                    // helper's first byte, then the data. The frame grows by the data length plus
                    // these two bytes.
                    byte[] rfidlen = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(rdata.length));
                    rfidarraysize = rdata.length + 2 + rfidarraysize;
                    rfidArray = new byte[rdata.length + 2];
                    byte rfbyte = 0x01;
                    // Storage areas map to codes: reserved 0, EPC 1, TID 2, user 3.
                    switch (storage) {
                        case reserved:
                            rfbyte = 0;
                            break;
                        case epc:
                            rfbyte = 1;
                            break;
                        case tid:
                            rfbyte = 2;
                            break;
                        case user:
                            rfbyte = 3;
                            break;
                    }
                    rfidArray[0] = rfbyte;
                    rfidArray[1] = rfidlen[0];

                    int j = 2;
                    for (byte c : rdata) {
                        rfidArray[j] = c;
                        j++;
                    }
                }

                // 发送缓存打印
                // 发送打印设置指令
                int pos;
                // Settings frame, command 0xAD. Bytes 0-1 and 4-5 hold the length; byte 6
                // darkness; byte 7 the gap flag; bytes 8-9 the gap; 10-11 the label height; 12-13
                // copies; 14-15 the list size; 16-17 the current number; 18 the cut mode; 19-25
                // zeros; 26 the RFID segment length. The RFID segment starts at byte 27, and the
                // checksum comes last.
                byte[] stateArray = new byte[rfidarraysize];
                // The length field is the frame size less two, like the status query's 6 for eight
                // bytes, so it is 26 with no RFID.
                int ttlen = stateArray.length - 2;
                byte[] bytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(ttlen));
                // All two-byte fields follow one rule. Values up to 255 go in the first byte with
                // 0 after it, matching the status query's 6, 0. Larger values store the helper's
                // two bytes swapped, bytes[1] first.
                if (ttlen > 255) {
                    stateArray[0] = bytes[1];
                    stateArray[1] = bytes[0];
                } else {
                    stateArray[0] = bytes[0];
                    stateArray[1] = 0x00;
                }

                stateArray[2] = 0x66;
                stateArray[3] = (byte)0xAD;

                // 帧长度
                if (ttlen > 255) {
                    stateArray[4] = bytes[1];
                    stateArray[5] = bytes[0];
                } else {
                    stateArray[4] = bytes[0];
                    stateArray[5] = 0x00;
                }

                // 浓度
                stateArray[6] = (byte)(operateHelper.getDarkness() & 0xFF);

                // 纸张间隙
                int gap = 16;
                // A ddfGap of zero or more is sent with flag 1. A negative one sends flag 0 with
                // the default gap of 16.
                if (operateHelper.getDdfGap() >= 0) {
                    stateArray[7] = 0x01;
                    gap = operateHelper.getDdfGap();
                } else {
                    stateArray[7] = 0x00;
                }

                bytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(gap));
                if (gap > 255) {
                    stateArray[8] = bytes[1];
                    stateArray[9] = bytes[0];
                } else {
                    stateArray[8] = bytes[0];
                    stateArray[9] = 0x00;
                }

                // 纸张高度
                int lheight;
                // The label rectangle is looked up by printIndex, not by queue head. Print
                // directions 0 and 2 use element 1 as the height, the others element 0. The height
                // is then scaled by CreateP70SDotArray.verticalScale and passed through MathFloat.
                if (operateHelper.getPrintDirect() != 0 && operateHelper.getPrintDirect() != 2)
                    lheight = operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(printIndex)[0];
                else
                    lheight = operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(printIndex)[1];

                lheight = ixvodorPrinterManager.MathFloat(lheight * CreateP70SDotArray.verticalScale);
                bytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(lheight));
                if (lheight > 255) {
                    stateArray[10] = bytes[1];
                    stateArray[11] = bytes[0];
                } else {
                    stateArray[10] = bytes[0];
                    stateArray[11] = 0x00;
                }

                // 单张打印份数
                bytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintCounts()));
                if (operateHelper.getPrintCounts() > 255) {
                    stateArray[12] = bytes[1];
                    stateArray[13] = bytes[0];
                } else {
                    stateArray[12] = bytes[0];
                    stateArray[13] = 0x00;
                }

                // 打印列表张数
                bytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount()));
                if (operateHelper.getPrintListCount() > 255) {
                    stateArray[14] = bytes[1];
                    stateArray[15] = bytes[0];
                } else {
                    stateArray[14] = bytes[0];
                    stateArray[15] = 0x00;
                }

                // 当前打印序号
                bytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
                if (operateHelper.getCurrPrintNum() > 255) {
                    stateArray[16] = bytes[1];
                    stateArray[17] = bytes[0];
                } else {
                    stateArray[16] = bytes[0];
                    stateArray[17] = 0x00;
                }

                // 切刀模式
                int cuttype = operateHelper.getLabelCutType();
                // Cut mode 3 is sent only with the last label, and earlier labels send 1. With
                // four labels, labels 1-3 send 1 and label 4 sends 3.
                if (cuttype == 3) { // 最后一张切刀
                    if (operateHelper.getPrintListCount() != operateHelper.getCurrPrintNum())
                        cuttype = 1;
                }

                stateArray[18] = (byte)(cuttype & 0xFF);

                // 其余设置字段置零
                stateArray[19] = 0;

                stateArray[20] = 0;

                stateArray[21] = 0;

                stateArray[22] = 0;

                stateArray[23] = 0;

                stateArray[24] = 0;

                stateArray[25] = 0;

                // RFID
                if (rfidArray != null) {
                    // Byte 26 counts the whole RFID segment, storage code and length byte
                    // included, so 4 data bytes give 6. Either way, pos ends on the frame's last
                    // index, where the checksum goes.
                    bytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(rfidArray.length));
                    stateArray[26] = bytes[0]; // RFID数据段长度
                    pos = 27;
                    for (byte b : rfidArray) {
                        stateArray[pos] = b;
                        pos++;
                    }
                } else {
                    pos = 27;
                    stateArray[26] = 0x00; // RFID数据段长度
                }

                // 赋值最后一位，检测位
                stateArray[pos] = operateHelper.getP70SCheckNum(stateArray);


                boolean isPufailed;
                int m = 5;
                // Sends the settings up to 5 times, 500 ms apart. An 0xAD reply with a nonzero
                // fourth byte is a failure, and so is an unknown reply. A status reply with a
                // fault marks the printer as paused, and the page is retried, or it ends the job.
                // When all 5 tries fail, the job ends and -1 is reported.
                do {
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    byte[] bytes1 = operateHelper.sendMessage(stateArray);
                    if (bytes1 == null) {
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }

                    // 检测指令回执
                    isPufailed = false;
                    Byte byte_2 = bytes1.length > 2 ? bytes1[2] : null;
                    // An acknowledgement succeeds only when its byte 3 is zero.
                    if (byte_2 == (byte)0xAD) {
                        isPufailed = (bytes1.length > 3 ? bytes1[3] : null) != 0;
                    } else {
                        // A status reply in place of the acknowledgement is not counted as a
                        // failed try. With no fault it counts as accepted. With a pausing fault or
                        // code 31 it marks the printer paused, which ends these tries and retries
                        // the whole label after a 50 ms sleep.
                        if (isResponseFrame(bytes1)) {
                            int i04 = parseStatus(bytes1);
                            if (i04 != 0) {
                                if (i04 == 31 || operateHelper.isPrinterAutoPause()) {
                                    isPausePrinter = true;
                                } else {
                                    if (i04 == 30) {
                                        System.out.println("打印机请求取消打印操作！");
                                        operateHelper.callbackPrinterOperateInterface(777);
                                    } else {
                                        operateHelper.callbackPrinterOperateInterface(i04);
                                    }

                                    return;
                                }
                            }
                        } else {
                            isPufailed = true;
                        }
                    }

                    if (isPufailed) {
                        m--;
                    } else {
                        break;
                    }

                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (m > 0);

                if (isPufailed) {
                    operateHelper.callbackPrinterOperateInterface(-1);
                    return;
                }

                // The label's dot data is sent only when the settings frame was accepted without a
                // pause. The progress text shows pausing when the user asked to pause, and
                // printing otherwise.
                if (!isPausePrinter) { // 无暂停
                    if (operateHelper.isPausePrintThread()) { // 开启暂停
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }

                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    // 获取内存中的字节数组
                    ArrayList<ixvodorPrinterByteArrayHelper> dotList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    // The head queue entry holds the label's dot data as a list of chunks, and
                    // each chunk is sent as its own 0xAB frame.
                    if (dotList != null && dotList.size() > 0) {
                        for (int i04 = 0; i04 < dotList.size(); i04++) {
                            ixvodorPrinterByteArrayHelper byteArray = dotList.get(i04);
                            // Chunk frame: length in bytes 0-1 and 4-5, 0x66 and 0xAB in bytes
                            // 2-3, a countdown in byte 6, then the chunk bytes and a checksum. The
                            // length is the chunk size plus 6, the full frame less two; byte 1
                            // stays zero for lengths up to 255.
                            byte[] buffer = new byte[7];
                            buffer[0] = 0x00;
                            buffer[1] = 0x00;
                            buffer[2] = 0x66;
                            buffer[3] = (byte)0xAB;

                            bytes = byteArray.getByteArray();
                            byte[] blen = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(bytes.length + 6));
                            if (bytes.length + 6 > 255) {
                                buffer[0] = blen[1];
                                buffer[1] = blen[0];
                                buffer[4] = blen[1];
                                buffer[5] = blen[0];
                            } else {
                                buffer[0] = blen[0];
                                buffer[4] = blen[0];
                                buffer[5] = 0x00;
                            }
                            // The countdown reaches 0 on the last chunk, so three chunks carry 2,
                            // 1, 0.
                            buffer[6] = (byte)(dotList.size() - i04 - 1); // 多帧数据的计数器

                            byte[] bshead = ixvodorPrinterByteHelper.byteArrayMerger(buffer, bytes);
                            byte[] newlen = new byte[1];
                            // The checksum is computed over header and data together, then
                            // appended as the final byte.
                            newlen[0] = operateHelper.getP70SCheckNum(bshead); // 校验位
                            bshead = ixvodorPrinterByteHelper.byteArrayMerger(bshead, newlen);

                            // 发送点阵数组数据和命令
                            boolean isUpdatefailed;
                            // Each chunk gets five tries, 500 ms apart, with the same reply rules
                            // as the settings frame. An 0xAB acknowledgement with a nonzero byte
                            // 3, or an unknown reply, fails the try. A status reply with a pausing
                            // fault or code 31 marks a pause, and any other fault ends the job.
                            int retry = 5;
                            do {
                                if (operateHelper.isStopPrintThread()) {
                                    System.out.println("程序请求取消打印操作！");
                                    operateHelper.callbackPrinterOperateInterface(777);
                                    return;
                                }

                                byte[] bytes1 = operateHelper.sendMessage(bshead);
                                if (bytes1 == null) {
                                    operateHelper.callbackPrinterOperateInterface(-1);
                                    return;
                                }

                                // 检测指令回执
                                isUpdatefailed = false;
                                Byte byte_2 = bytes1.length > 2 ? bytes1[2] : null;
                                if (byte_2 == (byte)0xAB) {
                                    isUpdatefailed = (bytes1.length > 3 ? bytes1[3] : null) != 0;
                                } else {
                                    if (isResponseFrame(bytes1)) {
                                        int i03 = parseStatus(bytes1);
                                        if (i03 != 0) {
                                            if (i03 == 31 || operateHelper.isPrinterAutoPause()) {
                                                isPausePrinter = true;
                                            } else {
                                                if (i03 == 30) {
                                                    System.out.println("打印机请求取消打印操作！");
                                                    operateHelper.callbackPrinterOperateInterface(777);
                                                } else {
                                                    operateHelper.callbackPrinterOperateInterface(i03);
                                                }

                                                return;
                                            }
                                        }
                                    } else {
                                        isUpdatefailed = true;
                                    }
                                }

                                if (!isUpdatefailed) { // 成功
                                    break;
                                }

                                retry -= 1;

                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } while (retry > 0);

                            if (isUpdatefailed) {
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }

                            // A pause stops the remaining chunks. The label stays at the head of
                            // the queues, so after a 100 ms sleep it is resent from its status
                            // check, settings frame and first chunk.
                            if (isPausePrinter) {
                                break;
                            }
                        }
                    } else {
                        // An empty page moves on to the next index without being reported. Its
                        // queue entries are removed and the wait count is lowered.
                        dequeueLabel();
                        continue;
                    }

                    // A label counts as sent only when every chunk was accepted. Its number is
                    // recorded, its queue entries are dropped and 999 is reported; continue then
                    // moves to the next index without the decrement below.
                    if (!isPausePrinter) {
                        operateHelper.setSendPrintNum(printNum);
                        dequeueLabel();
                        System.out.println("======打印第" + printNum + "张，结束======");
                        operateHelper.callbackPrinterOperateInterface(999);
                        continue;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Both this sleep and the 100 ms one above lead to the printIndex decrement
                    // below. The decrement cancels the loop's increment, so the same label is
                    // tried again from the status check.
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 重新打印当前这张
                printIndex--;
            }

            // 0 is reported only after every index has been sent or skipped as empty.
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            // Any exception in the job lands here and is reported as OperateError.
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
        }
    }
}
