/*
 * Runs one print job on a worker thread: it waits for the connection and for dot-array data from
 * the thread returned by operateHelper.getDotArrayThreadClass(), then sends an optional RFID frame
 * and a series of image frames for every copy of every list entry. Each outgoing frame starts with
 * 0x66, two length bytes and a protocol byte, and ends with a checksum from
 * operateHelper.getCheckNum. Replies go through the inherited parsingResponseByteArray into the
 * shared responseResult field. handleResponses polls with search frames while the printer is
 * paused, busy or failing, and sends pause or restore when the operateHelper flags change.
 * Progress and outcome are reported through callbackPrinterOperateInterface, with 777 when the
 * stop flag is seen, -1 on printer failures, 999 after each sent label and 0 at the end.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * Drives one whole print job on its own thread, checking the stop and pause flags on
 * operateHelper between every exchange with the printer. Each reply is parsed into
 * responseResult, whose responseType decides whether a frame is resent, retried, skipped or ends
 * the job.
 */
class PrintTask extends ixvodorPrinterParsingProtocol implements Runnable {
    private final ixvodorPrinterOperateHelper operateHelper;
    /**
     * Holds the reply that drives the job, and it is replaced by every parse. Send loops only run
     * while responseType is resend, so the code sets it back to resend before each new frame;
     * without that reset the next frame would never be sent.
     */
    private ResponseResult responseResult = new ResponseResult();

    /**
     * The same helper is handed to the parsing superclass and kept here for building and sending
     * frames.
     */
    public PrintTask(ixvodorPrinterOperateHelper operateHelper) {
        super(operateHelper);
        this.operateHelper = operateHelper;
    }

    /**
     * 发送取消指令
     */
    private void sendCancel() {
        // A cancel frame is retried for as long as the reply asks for a resend.
        ResponseType responseType = ResponseType.resend;
        while (responseType == ResponseType.resend) {
            byte[] bytes = sendCommand(PrinterCommand.cancel);
            // This local shadows the field, so sending a cancel leaves the job's responseResult
            // untouched.
            ResponseResult responseResult = parsingResponseByteArray(bytes);
            responseType = responseResult.responseType;
        }
    }

    /**
     * 发送控制指令
     *
     * @return 回复指令
     */
    private byte[] sendCommand(PrinterCommand cmdType) {
        // Builds a fixed six-byte control frame: header 0x66, total length 6 in byte 1, high
        // length byte 0, protocol 16 and a subcommand in byte 4, with the checksum in byte 5. For
        // example, cancel becomes 0x66, 6, 0, 16, 3, checksum.
        byte[] cmdArray = new byte[6];
        cmdArray[0] = 0x66;
        cmdArray[1] = 6;
        cmdArray[2] = 0;
        cmdArray[3] = 16;
        // search and any unlisted value share subcommand 0; pause is 1, restore 2 and cancel 3.
        switch (cmdType) {
            case search:
                cmdArray[4] = 0;
                break;
            case pause:
                cmdArray[4] = 1;
                break;
            case restore:
                cmdArray[4] = 2;
                break;
            case cancel:
                cmdArray[4] = 3;
                break;
            default:
                cmdArray[4] = 0;
        }
        // The checksum is computed over the frame while its last byte is still 0, and then written
        // into that byte.
        cmdArray[5] = operateHelper.getCheckNum(cmdArray);
        // The returned reply bytes are what every caller passes to parsingResponseByteArray.
        return operateHelper.sendMessage(cmdArray, 0, true, 10000);
    }

    /**
     * 发送RFID数据
     *
     * @return 回复指令
     */
    private byte[] sendRfidPrintData(ArrayList<byte[]> rfidBytesList, ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation) {
        // Each payload becomes its own block of one storage-location code byte, one length byte
        // and the data. The blocks are collected first because the total frame length must be
        // known before the frame array exists.
        ArrayList<byte[]> rfidBytesByList = new ArrayList<>();
        // The starting value 5 covers the header, the two length bytes, the protocol byte and the
        // checksum. Each block then adds 2 plus its data length, so one 4-byte EPC payload gives 5
        // + 2 + 4 = 11 bytes: 0x66, 11, 0, 0x1A, 0x01, 4, four data bytes, checksum.
        int byteLength = 5;
        for (byte[] dataBytes : rfidBytesList) {
            byteLength = byteLength + 2 + dataBytes.length;
            byte[] rfidBytes = new byte[2 + dataBytes.length];
            // Location codes are reserved 0x00, epc 0x01, tid 0x02 and user 0x03; any other value
            // is sent as epc.
            switch (storageLocation) {
                case reserved: {
                    rfidBytes[0] = 0x00;
                    break;
                }
                case tid: {
                    rfidBytes[0] = 0x02;
                    break;
                }
                case user: {
                    rfidBytes[0] = 0x03;
                    break;
                }
                case epc:
                default: {
                    rfidBytes[0] = 0x01;
                    break;
                }
            }
            // Only the low 8 bits of the data length fit in this byte. A 300-byte payload would be
            // recorded as 44.
            rfidBytes[1] = (byte) (dataBytes.length & 0xFF);
            int rfidIndex = 2;
            for (byte b : dataBytes) {
                rfidBytes[rfidIndex] = b;
                rfidIndex++;
            }
            rfidBytesByList.add(rfidBytes);
        }
        byte[] rfidArray = new byte[byteLength];
        rfidArray[0] = 0x66;
        // For lengths over 255 the code treats element 1 as the low byte and element 0 as the high
        // byte, so the length goes out low byte first: 300 (0x012C) is stored as 0x2C, then 0x01.
        // Shorter lengths use element 0 with a zero high byte.
        byte[] rfidByteLengthArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(byteLength));
        if (byteLength > 255) {
            rfidArray[1] = rfidByteLengthArray[1];
            rfidArray[2] = rfidByteLengthArray[0];
        } else {
            rfidArray[1] = rfidByteLengthArray[0];
            rfidArray[2] = 0x00;
        }
        rfidArray[3] = 0x1A;
        // Blocks are copied from index 4, straight after the protocol byte, which leaves only the
        // final index free for the checksum.
        int rfidStartIndex = 4;
        for (byte[] rfidBytes : rfidBytesByList) {
            for (byte rfidByte : rfidBytes) {
                rfidArray[rfidStartIndex] = rfidByte;
                rfidStartIndex++;
            }
        }
        rfidArray[rfidArray.length - 1] = operateHelper.getCheckNum(rfidArray);
        // Unlike the image and control frames, this frame goes through the two-argument
        // sendMessage overload.
        return operateHelper.sendMessage(rfidArray, 0);
    }

    /**
     * 发送打印图片数据
     *
     * @param dotImage      打印数据
     * @param pageIndex     分包顺序号，最后一包为顺序号0
     * @param heightByteNum 当前数据高度
     * @param labelOffset   由标签尺寸换算的偏移量
     * @return 回复指令
     */
    private byte[] sendImageData(byte[] dotImage, int pageIndex, int heightByteNum, int labelOffset) {
        // The frame is a 17-byte header, then the image bytes, then one checksum byte. The length
        // written into it counts all three parts.
        byte[] printCmd = new byte[17 + dotImage.length + 1];
        //指令帧头
        printCmd[0] = 0x66;
        //数据长度
        int byteLength = printCmd.length;
        // Same two-byte little-endian length rule as the RFID frame: 300 is written as 0x2C, 0x01
        // and 200 as 200, 0.
        byte[] printByteLengthArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(byteLength));
        if (byteLength > 255) {
            printCmd[1] = printByteLengthArray[1];
            printCmd[2] = printByteLengthArray[0];
        } else {
            printCmd[1] = printByteLengthArray[0];
            printCmd[2] = 0x00;
        }
        //指令协议
        printCmd[3] = 0x1B;
        //指令参数
        int darkness = operateHelper.getDarkness();
        // A darkness of zero or below falls back to 31. Larger values keep only their low 5 bits,
        // so 40 becomes 8.
        int darknessValue = 31;
        if (darkness > 0) {
            darknessValue = darkness & 0x1F;
        }
        // A non-negative DDF gap forces mode bit 0x20 whatever the clearance type is. Otherwise
        // the type picks the bits: translucent 0x00, ddf 0x20, blackmark 0x40, anything else 0xE0.
        // For example, blackmark with darkness 10 gives 0x4A.
        if (operateHelper.getDdfGap() >= 0) {
            int dotArrayValue = 0x20 | darknessValue;
            printCmd[4] = (byte) dotArrayValue;
        } else {
            switch (operateHelper.getLabelClearanceType()) {
                case translucent: {
                    printCmd[4] = (byte) darknessValue;
                    break;
                }
                case ddf: {
                    int dotArrayValue = 0x20 | darknessValue;
                    printCmd[4] = (byte) dotArrayValue;
                    break;
                }
                case blackmark: {
                    int dotArrayValue = 0x40 | darknessValue;
                    printCmd[4] = (byte) dotArrayValue;
                    break;
                }
                default: {
                    int dotArrayValue = 0xE0 | darknessValue;
                    printCmd[4] = (byte) dotArrayValue;
                }
            }
        }
        // Byte 5 holds the cut type in bits 0 to 2, defaulting to 7 when the setting is negative.
        int labelCutType = operateHelper.getLabelCutType();
        int cutTypeValue = 7;
        if (labelCutType >= 0) {
            cutTypeValue = labelCutType & 0x07;
        }
        // The save type value is shifted into bits 3 and 4, with higher bits dropped. A save value
        // of 2 and a cut type of 1 therefore give 0x10 | 0x01 = 0x11.
        int saveTypeValue = (operateHelper.getLabelSaveType().getValue() << 3 & 0b00011000);
        int printSetValue = cutTypeValue | saveTypeValue;
        printCmd[5] = (byte) printSetValue;
        //打印总页数
        byte[] printTotalCountArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 255) {
            printCmd[6] = printTotalCountArray[1];
            printCmd[7] = printTotalCountArray[0];
        } else {
            printCmd[6] = printTotalCountArray[0];
            printCmd[7] = 0x00;
        }
        //当前第几页
        byte[] currentPageIndexArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        if (operateHelper.getCurrPrintNum() > 255) {
            printCmd[8] = currentPageIndexArray[1];
            printCmd[9] = currentPageIndexArray[0];
        } else {
            printCmd[8] = currentPageIndexArray[0];
            printCmd[9] = 0x00;
        }
        printCmd[10] = (byte) 1;
        //标签偏移量
        byte[] leftDistanceArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelOffset));
        if (labelOffset > 255) {
            printCmd[11] = leftDistanceArray[1];
            printCmd[12] = leftDistanceArray[0];
        } else {
            printCmd[11] = leftDistanceArray[0];
            printCmd[12] = 0x00;
        }
        //位图高度
        byte[] heightByteNumArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(heightByteNum));
        if (heightByteNum > 255) {
            printCmd[13] = heightByteNumArray[1];
            printCmd[14] = heightByteNumArray[0];
        } else {
            printCmd[13] = heightByteNumArray[0];
            printCmd[14] = 0x00;
        }
        //分包顺序号
        printCmd[15] = (byte) (pageIndex & 0xFF);

        printCmd[16] = 0x00;

        //添加数据
        int index = 17;
        for (byte dotByte : dotImage) {
            printCmd[index] = dotByte;
            index++;
        }

        printCmd[printCmd.length - 1] = operateHelper.getCheckNum(printCmd);
        return operateHelper.sendMessage(printCmd, 0, true, 10000);
    }

    /**
     * Keeps polling the printer while the last reply is resend, pause, error or wait, and returns
     * once it is anything else. The final value is left in responseResult for run to check.
     */
    private void handleResponses() {
        // An exit reply is handed back to run unchanged.
        if (responseResult.responseType == ResponseType.exit) {
            return;
        }
        // A missing reply is turned into resend so that it leads to another status poll instead of
        // ending the loop at once.
        if (responseResult.responseType == ResponseType.resnull) {
            responseResult.responseType = ResponseType.resend;
        }
        // Tracks the last error code reported, so the callback fires only when the code changes
        // and not on every poll.
        int resError = 0;
        while (responseResult.responseType == ResponseType.resend || responseResult.responseType == ResponseType.pause || responseResult.responseType == ResponseType.error || responseResult.responseType == ResponseType.wait) {
            //检查并检测取消打印按键是否按下
            if (operateHelper.isStopPrintThread()) {
                return;
            }

            // A reply carrying a pause request keeps the loop running as paused. A cancel request
            // ends it with exit, which run treats as a failure.
            if (responseResult.requestType == RequestType.pause) {
                responseResult.responseType = ResponseType.pause;
            }
            if (responseResult.requestType == RequestType.cancel) {
                responseResult.responseType = ResponseType.exit;
                return;
            }

            //检查并检测暂停打印按键是否按下
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求暂停打印操作！");

                operateHelper.setPrinterAutoPause(true);
                responseResult.responseType = ResponseType.resend;
                while (responseResult.responseType == ResponseType.resend) {
                    byte[] bytes = sendCommand(PrinterCommand.pause);
                    responseResult = parsingResponseByteArray(bytes);
                }
            }

            // The reverse case sends restore. resError is cleared so that an error still present
            // after resuming is reported again.
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求恢复打印操作！");

                operateHelper.setPrinterAutoPause(false);
                responseResult.responseType = ResponseType.resend;
                while (responseResult.responseType == ResponseType.resend) {
                    byte[] bytes = sendCommand(PrinterCommand.restore);
                    responseResult = parsingResponseByteArray(bytes);
                }
                resError = 0;
            }

            // Every pass ends with a status poll, and its reply decides whether the loop
            // continues.
            byte[] bytes = sendCommand(PrinterCommand.search);
            responseResult = parsingResponseByteArray(bytes);

            // Setting the auto-pause flag on an error means that, with the user pause flag clear,
            // the next pass takes the resume branch and sends restore.
            if (responseResult.responseType == ResponseType.error) {
                operateHelper.setPrinterAutoPause(true);
            }
            // The pause callback fires only when neither flag is set, that is when the printer
            // paused by itself.
            if (responseResult.responseType == ResponseType.pause) {
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Pause);
                }

                operateHelper.setPrinterAutoPause(true);
            }

            // Success ends the loop. The restore callback fires when a user pause and an
            // auto-pause were both recorded.
            if (responseResult.responseType == ResponseType.success) {
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Restore);
                }

                operateHelper.setPrinterAutoPause(false);
                resError = 0;
            }

            //错误码发生变化时，更新提示字样
            if (resError != responseResult.reError) {
                resError = responseResult.reError;

                if (resError != 0) {
                    //打印机相关错误提示
                    operateHelper.callbackPrinterOperateInterface(resError);
                } else {
                    //打印机正常状态提示
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                }
            }
        }
    }

    @Override
    public void run() {
        // Any exception escaping the job is reported once as OperateError.
        try {
            //等待打印机连接
            int waitNum = 0;
            while (!operateHelper.isConnected()) {
                if (waitNum >= 10) break;
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                waitNum++;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (waitNum >= 10) {
                System.out.println("打印机连接异常！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);
                return;
            } else {
                //等待连接检测完成
                while (operateHelper.isCheckingConnection()) {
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
                // A busy serial port ends the job before any frame is sent.
                if (operateHelper.isSerialWorking()) {
                    System.out.println("打印机串口被占用！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);
                    return;
                }
            }
            //等待图片点阵图数据生成或添加任务到线程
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
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //连接成功，刷新解析回复信息
            while (responseResult.responseType == ResponseType.resend) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                byte[] refreshBytes = sendCommand(PrinterCommand.restore);
                responseResult = parsingResponseByteArray(refreshBytes);
            }

            //刷新打印进度条按钮样式
            if (!operateHelper.isHiddenPrintButton()) {
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }

            //正式开始打印操作
            for (int printListIndex = 0; printListIndex < operateHelper.getPrintListCount(); printListIndex++) {
                for (int printNum = 1; printNum <= operateHelper.getPrintCounts(); printNum++) {
                    //处理打印机打印机状态和交互
                    handleResponses();
                    if (responseResult.responseType == ResponseType.exit || responseResult.responseType == ResponseType.resnull) {
                        if (responseResult.responseType == ResponseType.resnull) {
                            System.out.println("打印机无应答！");
                        } else {
                            System.out.println("打印机请求取消打印操作！");
                        }
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }

                    //检测打印停止按键是否按下
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        if (operateHelper.getSendPrintNum() > 0) {
                            sendCancel();
                        }
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    // Forces the next send loop to send at least one frame.
                    responseResult.responseType = ResponseType.resend;
                    // Running page number from 1. With 5 copies, entry index 2 and copy 3 gives 5
                    // × 2 + 3 = 13.
                    operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * printListIndex + printNum);
                    // On the last page, and only when nothing is paused, the progress button is
                    // hidden. With 2 entries × 3 copies this happens at page 6.
                    if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum() <= 0 && !operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }
                    //等待打印内容生成
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                sendCancel();
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                sendCancel();
                            }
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
                    //检查是否有打印内容
                    boolean printFlag = false;
                    // RFID printers may print an entry that has only an RFID string. Other
                    // printers need image data.
                    if (operateHelper.isRFIDPrinter()) {
                        if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() != 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0) {
                            printFlag = true;
                        }
                    } else {
                        printFlag = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;
                    }
                    if (!printFlag) {
                        System.out.println("无打印内容！");
                        if (operateHelper.getSendPrintNum() > 0) {
                            sendCancel();
                        }
                        operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);
                        return;
                    }
                    System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");
                    String showMessage;
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showMessage = showMessage;
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    //发送RFID信息
                    String rfidStringText = "";
                    if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                        rfidStringText = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }
                    if (!rfidStringText.isEmpty()) {
                        // Epc and single_byte are used when no location or byte type was queued.
                        ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                            rfidStorageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                            rfidStorageByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }
                        // Double-byte content must be hex digits only. An odd-length string gets a
                        // '0' character appended (string concatenation), so "ABC" becomes "ABC0"
                        // and is split into the pairs AB and C0.
                        if (rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            String regex = "^[A-Fa-f0-9]+$";
                            if (!rfidStringText.matches(regex)) {
                                System.out.println("RFID内容（" + rfidStringText + "），不符合双字节类型存储规则！");
                                if (operateHelper.getSendPrintNum() > 0) {
                                    sendCancel();
                                }
                                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Print_Rfid_Error);
                                return;
                            }
                            if (rfidStringText.length() % 2 != 0) {
                                rfidStringText = rfidStringText + 0;
                            }
                        }
                        byte[] rfidStringBytes = null;
                        switch (rfidStorageByteType) {
                            case double_byte: {
                                rfidStringBytes = new byte[rfidStringText.length() / 2];
                                for (int index = 0; index < rfidStringText.length(); index += 2) {
                                    char char_1 = rfidStringText.charAt(index);
                                    char char_2 = rfidStringText.charAt(index + 1);
                                    rfidStringBytes[index / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(char_1, char_2);
                                }
                                break;
                            }
                            case single_byte:
                            default: {
                                // Single-byte text is converted to a hex string and cut to its
                                // first 256 characters before turning into bytes. An empty result
                                // leaves the bytes null, so no RFID frame is sent.
                                String rfidStringContext = ixvodorPrinterByteHelper.toHexString(rfidStringText);
                                if (!rfidStringContext.isEmpty()) {
                                    if (rfidStringContext.length() > 256) {
                                        rfidStringContext = rfidStringContext.substring(0, 256);
                                    }
                                    rfidStringBytes = ixvodorPrinterByteHelper.HexString2Bytes(rfidStringContext);
                                }
                            }
                        }
                        if (rfidStringBytes != null) {
                            byte[] upByteArray;
                            // An odd byte count gets one zero byte appended, so 5 bytes become 6.
                            if (rfidStringBytes.length % 2 != 0) {
                                upByteArray = new byte[rfidStringBytes.length + 1];
                                System.arraycopy(rfidStringBytes, 0, upByteArray, 0, rfidStringBytes.length);
                                upByteArray[upByteArray.length - 1] = 0;
                            } else {
                                upByteArray = rfidStringBytes;
                            }
                            ArrayList<byte[]> rfidBytesList = new ArrayList<>();
                            rfidBytesList.add(upByteArray);
                            // The RFID frame is resent while the reply asks for it.
                            while (responseResult.responseType == ResponseType.resend) {
                                byte[] bytes = sendRfidPrintData(rfidBytesList, rfidStorageLocation);
                                responseResult = parsingResponseByteArray(bytes);
                            }
                            // On no reply, error or reprint, printNum is decremented so that the
                            // continue repeats this same copy. The next handleResponses then polls
                            // through the error state before anything is resent.
                            if (responseResult.responseType == ResponseType.resnull || responseResult.responseType == ResponseType.error || responseResult.responseType == ResponseType.reprint) {
                                printNum--;
                                continue;
                            }
                            // Re-arms the send loop for the image chunks.
                            responseResult.responseType = ResponseType.resend;
                        }
                    }
                    //发送图片像素数据
                    ArrayList<ixvodorPrinterByteArrayHelper> imageByteList = (ArrayList) operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    if (imageByteList != null && imageByteList.size() > 0) {
                        float ottValue = CreateH51DotArray.verticalScale;
                        int labelOffset;
                        // Directions 0 and 2 use element 1 of this entry's rectangle, and other
                        // directions use element 0. That value is scaled by verticalScale and
                        // passed through MathFloat to give the offset.
                        if (operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2) {
                            int dotWidth = operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(printListIndex)[1];
                            labelOffset = ixvodorPrinterManager.MathFloat(dotWidth * ottValue);
                        } else {
                            int dotHeight = operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(printListIndex)[0];
                            labelOffset = ixvodorPrinterManager.MathFloat(dotHeight * ottValue);
                        }
                        boolean printInterrupt = false;
                        // Chunks go out in list order while the chunk number counts down to 0 for
                        // the last one.
                        for (int imageIndex = 0; imageIndex < imageByteList.size(); imageIndex++) {
                            ixvodorPrinterByteArrayHelper byteArrayHelper = imageByteList.get(imageIndex);
                            int pageIndex = imageByteList.size() - imageIndex - 1;
                            while (responseResult.responseType == ResponseType.resend) {
                                byte[] bytes = sendImageData(byteArrayHelper.getByteArray(), pageIndex, byteArrayHelper.getHeight(), labelOffset);
                                responseResult = parsingResponseByteArray(bytes);
                            }
                            // While the printer reports wait, only status polls are sent. A resend
                            // reply here is kept as wait, so the chunk itself is not sent again.
                            while (responseResult.responseType == ResponseType.wait) {
                                byte[] bytes = sendCommand(PrinterCommand.search);
                                responseResult = parsingResponseByteArray(bytes);
                                if (responseResult.responseType == ResponseType.resend) {
                                    responseResult.responseType = ResponseType.wait;
                                }
                            }
                            // An exit reply does not stop the chunk loop. It is only acted on
                            // after the label has been counted as sent.
                            if (responseResult.responseType == ResponseType.exit) {
                                printInterrupt = true;
                            }
                            if (responseResult.responseType == ResponseType.resnull) {
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                            // On error or reprint the chunk loop breaks and printNum is
                            // decremented. The check after the loop then uses continue, so the
                            // whole label is sent again from its first chunk.
                            if (responseResult.responseType == ResponseType.resnull || responseResult.responseType == ResponseType.error || responseResult.responseType == ResponseType.reprint) {
                                printNum--;
                                break;
                            }
                            responseResult.responseType = ResponseType.resend;
                        }

                        if (responseResult.responseType == ResponseType.resnull) {
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        if (responseResult.responseType == ResponseType.resnull || responseResult.responseType == ResponseType.error || responseResult.responseType == ResponseType.reprint) {
                            continue;
                        }
                        // Records how many labels the printer has accepted. Cancel decisions
                        // elsewhere depend on this count being above zero.
                        operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * printListIndex + printNum);
                        System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                        operateHelper.callbackPrinterOperateInterface(999);

                        // An exit seen while labels remain sends a cancel and fails the job. On
                        // the final label the job finishes normally.
                        if (printInterrupt && operateHelper.getSendPrintNum() < operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) {
                            System.out.println("打印机请求取消打印操作！");
                            sendCancel();
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                    }
                }

                //删除已判断数据相关信息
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
                //更新待打印数量
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }
            // Reached only when every entry and copy was sent without an early return.
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
        }
    }

    /**
     * Each constant maps to the subcommand byte that sendCommand writes into byte 4.
     */
    private enum PrinterCommand {
        search,
        pause,
        restore,
        cancel;
    }
}
