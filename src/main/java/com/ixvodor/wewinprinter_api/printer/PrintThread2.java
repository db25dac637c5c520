/*
 * Runs one print job on its own thread. It waits for the printer connection and for label data
 * from the dot-array generating thread, then for each label set and each copy sends an optional
 * RFID write frame and the label's dot-array blocks. Every raw reply goes through the inherited
 * parsingResponseByteArray into the shared responseResult field, whose responseType drives all
 * retry loops and carries over from one step to the next. handleResponses polls the printer with
 * the query command before each copy to handle pause, resume and error states. After each set, run
 * drops the head of the generating thread's queues and lowers its wait count.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * Subclasses the protocol parser so every reply from sendMessage can be parsed here, and runs as a
 * Runnable so the whole job executes off the caller's thread.
 */
class PrintThread2 extends ixvodorPrinterParsingProtocol implements Runnable {
    /**
     * Same helper that is passed to the superclass; it supplies settings, connection and
     * pause/stop flags, the send routine and callbacks, and it is queried again on each pass so
     * flag changes are seen while the job runs.
     */
    private final ixvodorPrinterOperateHelper operateHelper;

    public PrintThread2(ixvodorPrinterOperateHelper helper) {
        super(helper);
        operateHelper = helper;
    }

    /**
     * 取消打印机打印操作
     */
    private void cancelPrint() {
        // Repeats the cancel command until the parsed reply is anything other than resend, using a
        // local result so the shared responseResult is left untouched.
        ResponseType responseType2 = ResponseType.resend;
        while (responseType2 == ResponseType.resend) {
            byte[] pauseTemp = sendControlCommand(PrintCommand.cancel);
            ResponseResult pauseResponse = this.parsingResponseByteArray(pauseTemp);
            responseType2 = pauseResponse.responseType;
        }
    }

    /**
     * The constants' order is not used; sendControlCommand maps each one to its command byte
     * explicitly.
     */
    private enum PrintCommand {
        //打印控制指令
        search,//查询指令
        pause,//暂停指令
        restore,//恢复指令
        cancel//取消指令
    }

    /**
     * 发送打印控制指令
     *
     * @return 返回打印机响应数据
     */
    private byte[] sendControlCommand(PrintCommand printCommand) {
        // search has no case in the switch, so it keeps this 0x00 value.
        int commandID = 0x00;//查询命令
        switch (printCommand) {
            case pause:
                commandID = 0x01;//暂停命令
                break;
            case restore:
                commandID = 0x02;//恢复命令
                break;
            case cancel:
                commandID = 0x03;//取消命令
                break;
        }
        // Fixed six-byte frame: leading byte, length 6 in bytes 1 and 2, a fixed group byte, the
        // control code, and the check byte; getCheckNum receives the array while byte 5 still
        // holds zero.
        byte[] commandByteArray = new byte[6];
        commandByteArray[0] = (byte) 0x66;
        commandByteArray[1] = (byte) 0x06;
        commandByteArray[2] = (byte) 0x00;
        commandByteArray[3] = (byte) 0x10;
        commandByteArray[4] = (byte) commandID;
        commandByteArray[5] = operateHelper.getCheckNum(commandByteArray);
        // Waits up to 10 seconds for the reply; callers parse it and call again while the result
        // is resend.
        return operateHelper.sendMessage(commandByteArray, 0, true, 10 * 1000);//超时10秒
    }

    /**
     * 发送RFID数据指令
     *
     * @param rfidList            RFID数据集
     * @param rfidStorageLocation RFID存储位置
     * @return 返回打印机响应数据
     */
    private byte[] sendRfidData(ArrayList<byte[]> rfidList, ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation) {
        // Starts at 5 for the leading byte, two length bytes, the command byte and the check byte,
        // and each record adds its data length plus 2 for its location and length prefix; one
        // 12-byte value gives 5 + 14 = 19.
        int byteLen = 5;
        ArrayList<byte[]> rfidByteList = new ArrayList<>();
        for (byte[] rfidByte : rfidList) {
            byteLen += rfidByte.length + 2;
            byte[] tempByte = new byte[rfidByte.length + 2];
            int tempInt = 1;
            // One location is passed for the whole list, so every record gets the same code: epc
            // 1, tid 2, user 3, reserved 0.
            switch (rfidStorageLocation) {
                case epc:
                    tempInt = 1;
                    break;
                case tid:
                    tempInt = 2;
                    break;
                case user:
                    tempInt = 3;
                    break;
                case reserved:
                    tempInt = 0;
                    break;
            }
            tempByte[0] = (byte) tempInt;
            // Only the low 8 bits of the data length are kept; the single-byte path in run
            // truncates data to 256 hex characters, that is 128 bytes, which fits.
            tempByte[1] = (byte) (0xFF & rfidByte.length);
            int contOff = 2;
            for (byte b : rfidByte) {
                tempByte[contOff] = b;
                contOff++;
            }
            rfidByteList.add(tempByte);
        }
        byte[] beforeByte = new byte[byteLen];
        beforeByte[0] = 0x66;
        // Records start at byte 4, after the leading byte, the two length bytes and the command
        // byte at offset 3.
        int commonOff = 3;
        String lenHex = ixvodorPrinterByteHelper.Integer2HexString(byteLen);
        byte[] lenByte = ixvodorPrinterByteHelper.HexString2Bytes(lenHex);
        // Frames longer than 0xFF bytes take two length bytes from the helper, placed second byte
        // first; shorter ones put the single byte in position 1 and zero in position 2.
        if (byteLen > 0xFF) {
            beforeByte[1] = lenByte[1];
            beforeByte[2] = lenByte[0];
        } else {
            beforeByte[1] = lenByte[0];
            beforeByte[2] = 0x00;
        }
        beforeByte[commonOff] = (byte) 0x1A;
        commonOff++;
        for (byte[] tempByte : rfidByteList) {
            for (byte b : tempByte) {
                beforeByte[commonOff] = b;
                commonOff++;
            }
        }
        // The check byte is computed over the full array while its last slot is still zero, then
        // written into that slot.
        beforeByte[byteLen - 1] = operateHelper.getCheckNum(beforeByte); //校检位
        // Uses the two-argument sendMessage, with no 10-second timeout, unlike the control and
        // dot-array sends.
        return operateHelper.sendMessage(beforeByte, 0);
    }

    /**
     * 发送打印标签点阵数据指令
     *
     * @param dotByteArray  点阵数据集
     * @param dotArrayIndex 打印机中打印点阵序号
     * @param dotArrayHeight  点阵高度
     * @param dotArrayMarginLeft  点阵左边距
     * @return 返回打印机响应数据
     */
    private byte[] sendDotArray(byte[] dotByteArray, int dotArrayIndex, int dotArrayHeight,int dotArrayMarginLeft) {
        // The data is sent as given; this variable only aliases the input array.
        byte[] compressDotArray = dotByteArray;
        int line_data_len = compressDotArray.length;

        // 17 header bytes (offsets 0 to 16), the dot data and one check byte; 1000 data bytes make
        // a 1018-byte frame, so the length needs both length bytes.
        byte[] byteArray = new byte[line_data_len + 8 + 8 + 1 + 1];
        byteArray[0] = (byte) 0x66;
        String len_hex = ixvodorPrinterByteHelper.Integer2HexString(byteArray.length);
        byte[] len_byte = ixvodorPrinterByteHelper.HexString2Bytes(len_hex);
        if (byteArray.length > 0xFF) {
            byteArray[1] = len_byte[1];
            byteArray[2] = len_byte[0];
        } else {
            byteArray[1] = len_byte[0];
            byteArray[2] = 0x00;
        }
        byteArray[3] = (byte) 0x1B;   //打印命令
        // Byte 4 packs the darkness into the low 5 bits and the gap detection type into the top 3;
        // a zero or negative darkness becomes 31, the largest 5-bit value.
        int darkness = operateHelper.getDarkness();
        if (darkness <= 0) {
            darkness = 31;
        }
        darkness = 0x1F & darkness;
        // With a negative getDdfGap the clearance type picks the top bits (translucent 0x00, ddf
        // 0x20, blackmark 0x40, anything else 0xE0), while a gap of zero or more forces 0x20;
        // darkness 10 with blackmark gives 0x40 | 0x0A = 0x4A.
        if (operateHelper.getDdfGap() < 0) {
            switch (operateHelper.getLabelClearanceType()) {
                case translucent:
                    darkness = 0x00 | darkness;
                    break;
                case ddf:
                    darkness = 0x20 | darkness;
                    break;
                case blackmark:
                    darkness = 0x40 | darkness;
                    break;
                default:
                    darkness = 0xE0 | darkness;
                    break;
            }
        } else {
            darkness = 0x20 | darkness;
        }
        byteArray[4] = (byte) darkness;//标签检测类型及打印浓度
        // Byte 5 holds the cut type in bits 0 to 2, with a negative value replaced by 0x07, and
        // the label save type value in bits 3 and 4; cut 2 with save value 1 gives 0x02 | 0x08 =
        // 0x0A.
        int paperCutType = operateHelper.getLabelCutType();
        if(paperCutType < 0) {
            paperCutType = 0x07;//恢复默认值
        }
        paperCutType = paperCutType & 0x07;
        int label_open_type = operateHelper.getLabelSaveType().getValue();
        label_open_type = (label_open_type << 3) & 0x18;
        byteArray[5] = (byte) (paperCutType | label_open_type);
        // Bytes 6 and 7 carry the total label count, sets times copies per set; 3 sets of 100
        // copies is 300, which exceeds 0xFF and so uses both bytes.
        String count_hex = ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts());
        byte[] count_byte = ixvodorPrinterByteHelper.HexString2Bytes(count_hex);
        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 0xFF) {
            byteArray[6] = count_byte[1];
            byteArray[7] = count_byte[0];
        } else {
            byteArray[6] = count_byte[0];
            byteArray[7] = 0x00;
        }

        // Bytes 8 and 9 carry the current label number, which run sets just before calling this
        // method.
        String index_hex = ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum());
        byte[] index_byte = ixvodorPrinterByteHelper.HexString2Bytes(index_hex);
        if (operateHelper.getCurrPrintNum() > 0xFF) {
            byteArray[8] = index_byte[1];
            byteArray[9] = index_byte[0];
        } else {
            byteArray[8] = index_byte[0];
            byteArray[9] = 0x00;
        }
        byteArray[10] = (byte) 0x01;

        // Bytes 11 and 12 carry the left margin in dots, already scaled by run, and bytes 13 and
        // 14 carry the block height, each split the same way as the length.
        String x_hex = ixvodorPrinterByteHelper.Integer2HexString(dotArrayMarginLeft);
        byte[] x_byte = ixvodorPrinterByteHelper.HexString2Bytes(x_hex);
        if (dotArrayMarginLeft > 0xFF) {
            byteArray[11] = x_byte[1];
            byteArray[12] = x_byte[0];
        } else {
            byteArray[11] = x_byte[0];
            byteArray[12] = 0x00;
        }

        String height_hex = ixvodorPrinterByteHelper.Integer2HexString(dotArrayHeight);
        byte[] height_byte = ixvodorPrinterByteHelper.HexString2Bytes(height_hex);
        if (dotArrayHeight > 0xFF) {
            byteArray[13] = height_byte[1];
            byteArray[14] = height_byte[0];
        } else {
            byteArray[13] = height_byte[0];
            byteArray[14] = 0x00;
        }

        // Only the low byte of the index is sent; run passes indexes that count down to 0 for the
        // last block of a label.
        byteArray[15] = (byte) (0xFF & dotArrayIndex);//打印序号
        byteArray[16] = 0x00;
        // Dot data fills offsets 17 up to the byte before the check byte.
        int line_offset = 17;
        for (byte b : compressDotArray) {
            byteArray[line_offset] = b;
            line_offset++;
        }
        byteArray[byteArray.length - 1] = operateHelper.getCheckNum(byteArray);

        return operateHelper.sendMessage(byteArray, 0, true, 10 * 1000);//超时10秒
    }

    //打印机响应返回结果
    private ResponseResult responseResult = new ResponseResult();

    /**
     * 查询打印机响应数据并处理
     */
    private void handleResponses() {
        // responseResult is reassigned by every parse and shared with run; an exit left by an
        // earlier step means the printer asked to stop, so no polling is done and run sees the
        // exit afterwards.
        if (responseResult.responseType == ResponseType.exit) {
            return;
        }
        // resnull is changed to resend so the polling loop runs at least once; a resnull returned
        // by the query inside the loop ends the loop and reaches run unchanged.
        if (responseResult.responseType == ResponseType.resnull) {
            responseResult.responseType = ResponseType.resend;
        }
        // Holds the last error code reported through the callback, so each code is reported only
        // when it changes; it is reset on resume so a lingering error is reported again.
        int prePrinterError = 0;//前打印机错误标记
        // Keeps polling while the printer is busy, paused, in error or asking to wait; any other
        // type, or the stop flag, ends the loop.
        while ((responseResult.responseType == ResponseType.resend
                || responseResult.responseType == ResponseType.pause
                || responseResult.responseType == ResponseType.error
                || responseResult.responseType == ResponseType.wait)
                && !operateHelper.isStopPrintThread()) {//检测中或暂停中
            // requestType comes from the parser: a pause request keeps the loop going as paused,
            // and a cancel request becomes exit and leaves at once.
            if (responseResult.requestType == RequestType.pause) {
                responseResult.responseType = ResponseType.pause;
            }
            if (responseResult.requestType == RequestType.cancel) {
                responseResult.responseType = ResponseType.exit;
                break;
            }

            //判断暂停打印指令
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                // The app asked to pause but the printer is not yet marked paused; the auto-pause
                // flag is set first so this block runs only once, then pause is resent until a
                // reply other than resend arrives.
                System.out.println("程序请求暂停打印操作！");
                operateHelper.setPrinterAutoPause(true);
                responseResult.responseType = ResponseType.resend;
                while (responseResult.responseType == ResponseType.resend) {
                    byte[] tempBytes = sendControlCommand(PrintCommand.pause);
                    responseResult = this.parsingResponseByteArray(tempBytes);
                }
            }
            // The reverse case: the app cleared its pause while the printer is still marked
            // paused, so restore is sent until a reply other than resend arrives.
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求恢复打印操作！");
                prePrinterError = 0;
                operateHelper.setPrinterAutoPause(false);
                responseResult.responseType = ResponseType.resend;
                while (responseResult.responseType == ResponseType.resend) {
                    byte[] tempBytes = sendControlCommand(PrintCommand.restore);
                    responseResult = this.parsingResponseByteArray(tempBytes);
                }
            }

            //发送查询指令
            byte[] commandResult = sendControlCommand(PrintCommand.search);
            //解析查询指令
            responseResult = this.parsingResponseByteArray(commandResult);
            // After each query, error and pause replies mark the printer as auto-paused and
            // success clears the mark.
            if (responseResult.responseType == ResponseType.error) {
                //设置打印机自动暂停状态
                operateHelper.setPrinterAutoPause(true);
            }
            if (responseResult.responseType == ResponseType.pause) {
                // Printer_Pause fires only when neither the app nor an earlier poll had paused the
                // printer, so a pause coming from the printer is signalled once.
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Pause);
                }
                operateHelper.setPrinterAutoPause(true);
            }
            if (responseResult.responseType == ResponseType.success) {
                // Success while both flags are set means the printer resumed on its own while the
                // app still holds its pause, so Printer_Restore is signalled.
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Restore);
                }
                prePrinterError = 0;
                operateHelper.setPrinterAutoPause(false);//清除打印机自动暂停状态
            }
            //处理打印机错误状态回调
            if (prePrinterError != responseResult.reError) {
                // A new nonzero reError goes to the callback, and a return to zero instead
                // refreshes the progress texts to pausing or printing.
                prePrinterError = responseResult.reError;
                if (prePrinterError != 0) {
                    operateHelper.callbackPrinterOperateInterface(prePrinterError);
                } else {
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
        try {
            // Checks the connection up to 10 times at 100 ms intervals, watching the stop flag
            // each time; 777 is the callback code this class sends whenever the app stops the job.
            int connNum = 0;//打印机连接次数
            while (!operateHelper.isConnected() && connNum < 10) {
                if (operateHelper.isStopPrintThread()) {//取消打印
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                connNum += 1;
                try {//线程休眠100毫秒
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // After ten checks without a connection, the job ends with Check_Connect_Error.
            if (connNum >= 10) {
                System.out.println("打印机连接异常！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);
                return;
            }
            // No time limit here: it polls every 10 ms while a connection check is running, and
            // the stop flag is the only other way out.
            while (operateHelper.isCheckingConnection()) {//打印机连接检测中
                if (operateHelper.isStopPrintThread()) {//取消打印
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {//线程休眠10毫秒
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A busy serial port ends the job before any frame is sent.
            if (operateHelper.isSerialWorking()) {//串口被占用
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);
                return;
            }
            // Waits for the generating thread to count at least one ready set, showing the waiting
            // texts on each 5 ms pass.
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                if (operateHelper.isStopPrintThread()) {//取消打印
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";
                try {//线程休眠5毫秒
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sends restore until a reply other than resend arrives, before the first label;
            // whether it runs at all depends on the type the initial ResponseResult starts with,
            // and its reply stays in responseResult for the first handleResponses call.
            while (responseResult.responseType == ResponseType.resend) {
                if (operateHelper.isStopPrintThread()) {//取消打印
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                byte[] tempBytes = sendControlCommand(PrintCommand.restore);
                responseResult = this.parsingResponseByteArray(tempBytes);
            }
            // Shows the pause button in its current state unless the helper hides it.
            if (!operateHelper.isHiddenPrintButton()) {//显示暂停按钮
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }
            // The outer loop runs over label sets and the inner loop over copies; printCount
            // starts at 1, so the label number is copies times set plus copy, e.g. set 1, copy 3
            // with 5 copies per set gives 8.
            for (int tempCount = 0; tempCount < operateHelper.getPrintListCount(); tempCount++) {//循环打印集数
                for (int printCount = 1; printCount <= operateHelper.getPrintCounts(); printCount++) {//循环打印个数
                    //检测打印串口状态并返回打印结果
                    handleResponses();
                    // After polling, an exit or resnull result ends the job with callback -1.
                    if (responseResult.responseType == ResponseType.exit
                            || responseResult.responseType == ResponseType.resnull) {
                        if (responseResult.responseType == ResponseType.resnull) {
                            System.out.println("打印机无应答！");
                        } else {
                            System.out.println("打印机请求取消打印操作！");
                        }
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;//打印机无应答后退出打印
                    }
                    // A stop by the app sends a cancel to the printer only if at least one label
                    // was already sent, then reports 777.
                    if (operateHelper.isStopPrintThread()) {//取消打印
                        System.out.println("程序请求取消打印操作！");
                        if (operateHelper.getSendPrintNum() > 0) {
                            cancelPrint();
                        }
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;//异常退出打印
                    }
                    // Arms the loops below: each RFID and dot-array send repeats while the type is
                    // resend.
                    responseResult.responseType = ResponseType.resend;
                    operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * tempCount + printCount);//设置打印数量
                    // When the label about to be sent is the last one and nothing is paused, the
                    // pause button is hidden.
                    if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum() <= 0 && !operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();//隐藏暂停按钮
                    }

                    //处理高速打印数据等待
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0
                            || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        // Waits until the generating thread has a set both counted and queued; it
                        // ends the job on stop, or with -1 if that thread is no longer running.
                        if (operateHelper.isStopPrintThread()) {//取消打印
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                cancelPrint();
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;//异常退出打印
                        }
                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {//判断点阵生成线程状态
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                cancelPrint();
                            }
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;//异常退出打印
                        }
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        ixvodorPrinterAsyncProgress.showRemark = "";
                        ixvodorPrinterAsyncProgress.showIntro = "";
                        try {//线程休眠5毫秒
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // RFID printers accept a set that has only an RFID string; other printers need
                    // dot-array data.
                    boolean printDataIsNotNull = true;//打印数据未空标识
                    if (operateHelper.isRFIDPrinter()) {//RFID碳带打印机
                        if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0
                                && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                            printDataIsNotNull = false;
                        }
                    } else {//非RFID碳带打印机
                        if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                            printDataIsNotNull = false;
                        }
                    }
                    if (!printDataIsNotNull) {
                        System.out.println("无打印内容！");
                        if (operateHelper.getSendPrintNum() > 0) {
                            cancelPrint();
                        }
                        operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);
                        return;//退出打印
                    }
                    System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    //发送RFID填码指令
                    String rfidString = "";
                    // Only the head of each RFID list is read, and those heads are dropped only
                    // after a set's copies finish, so every copy of a set writes the same RFID
                    // value.
                    if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                        rfidString = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }
                    if (!rfidString.isEmpty()) {
                        //RFID信息存储位置
                        ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;//默认为EPC区域
                        // Missing location or byte-type entries fall back to EPC and single_byte.
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                            rfidStorageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        //RFID信息存储字节类型
                        ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;//默认ASCII码字符型
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                            rfidStorageByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }
                        // double_byte expects hex digits, and an odd count gets a trailing 0; ABC
                        // becomes ABC0 and is packed two characters per byte into two bytes.
                        if (rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            // A value that is not hex ends the whole job with Print_Rfid_Error,
                            // after a printer cancel if labels were already sent.
                            if (!rfidString.matches("^[A-Fa-f0-9]+$")) {
                                System.out.println("RFID内容（" + rfidString + "），不符合双字节类型存储规则！");
                                if (operateHelper.getSendPrintNum() > 0) {
                                    cancelPrint();
                                }
                                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Print_Rfid_Error);
                                return;//退出打印
                            }
                            if ((rfidString.length() % 2) != 0) {//判断是否为双
                                rfidString = rfidString + "0";//补一个数
                            }
                        }
                        byte[] rfidByte = null;
                        switch (rfidStorageByteType) {
                            // default shares the single_byte path: the text becomes hex through
                            // toHexString and is cut to 256 hex characters before conversion; an
                            // empty result leaves rfidByte null and skips the RFID frame.
                            default:
                            case single_byte://ASCII码字符型
                                String rfidHex = ixvodorPrinterByteHelper.toHexString(rfidString);
                                if (!rfidHex.isEmpty()) {
                                    if (rfidHex.length() > 256) {
                                        rfidHex = rfidHex.substring(0, 256);//最多256个十六进制字符
                                    }
                                    rfidByte = ixvodorPrinterByteHelper.HexString2Bytes(rfidHex);
                                }
                                break;
                            case double_byte://双字节类型
                                rfidByte = new byte[rfidString.length() / 2];
                                for (int tempInt = 0; tempInt < rfidString.length(); tempInt += 2) {
                                    char temp0 = rfidString.charAt(tempInt);
                                    char temp1 = rfidString.charAt(tempInt + 1);
                                    rfidByte[tempInt / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(temp0, temp1);
                                }
                                break;
                        }
                        if (rfidByte != null) {
                            //判断是否为偶数位
                            if ((rfidByte.length % 2) != 0) {
                                // An odd byte count is padded with one zero byte, so a 5-byte
                                // value is sent as 6 bytes.
                                byte[] temp = new byte[rfidByte.length + 1];
                                System.arraycopy(rfidByte, 0, temp, 0, rfidByte.length);
                                temp[temp.length - 1] = 0;
                                rfidByte = temp;
                            }

                            //发送RFID填码指令
                            ArrayList<byte[]> rfidByteList = new ArrayList<>();
                            rfidByteList.add(rfidByte);
                            // The RFID frame is resent while the parsed reply is resend.
                            while (responseResult.responseType == ResponseType.resend) {
                                byte[] tempBytes = sendRfidData(rfidByteList, rfidStorageLocation);
                                responseResult = this.parsingResponseByteArray(tempBytes);
                            }

                            //判断打印控制标识
                            if (responseResult.responseType == ResponseType.resnull
                                    || responseResult.responseType == ResponseType.error
                                    || responseResult.responseType == ResponseType.reprint) {
                                // On a failed write, decrementing printCount cancels out the
                                // loop's increment, so the same copy number is retried, starting
                                // again from handleResponses.
                                printCount--;//减去本次序号,重新执行本次打印操作
                                continue;
                            } else {
                                // On success the type is re-armed as resend for the dot-array
                                // sends.
                                responseResult.responseType = ResponseType.resend;
                            }
                        }
                    }

                    //处理点阵数据
                    ArrayList<ixvodorPrinterByteArrayHelper> currentDotList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    // An empty head list skips this copy without counting it as sent.
                    if (currentDotList == null || currentDotList.size() <= 0) {
                        continue;
                    }

                    // verticalScale converts the label's left edge into printer dots; print
                    // direction 0 or 2 takes element 1 of the current set's rectangle and other
                    // directions take element 0, and the scaled value is rounded by MathFloat.
                    float scale = CreateCS18DotArray.verticalScale;//跨度比例
                    int dotArrayMarginLeft;
                    //判断是否旋转
                    if (operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2) {
                        dotArrayMarginLeft = operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(tempCount)[1];//获取点阵左边距
                    } else {
                        dotArrayMarginLeft = operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(tempCount)[0];//获取点阵左边距
                    }
                    dotArrayMarginLeft = ixvodorPrinterManager.MathFloat(dotArrayMarginLeft * scale);//转换为实际点阵左边距

                    // Set when the printer answers exit during the blocks; the remaining blocks
                    // are still sent and counted before the job is cancelled.
                    boolean successState = false;
                    for (int tempInt = 0; tempInt < currentDotList.size(); tempInt++) {
                        //发送点阵数据
                        ixvodorPrinterByteArrayHelper dotArrayHelper = currentDotList.get(tempInt);
                        // Blocks go out in list order with indexes counting down; three blocks get
                        // 2, 1, 0, so index 0 marks the last block.
                        int dotOffset = currentDotList.size() - tempInt - 1;
                        while (responseResult.responseType == ResponseType.resend) {
                            byte[] tempBytes = sendDotArray(dotArrayHelper.getByteArray(), dotOffset, dotArrayHelper.getHeight(), dotArrayMarginLeft);
                            responseResult = this.parsingResponseByteArray(tempBytes);//响应结果解析
                        }
                        //循环查询可继续发送点阵数据指令
                        while (responseResult.responseType == ResponseType.wait) {
                            // A wait reply means the printer cannot take more data yet, so it is
                            // queried until that changes; resend is treated as still waiting, so a
                            // lost reply does not end the wait.
                            byte[] commandResult = sendControlCommand(PrintCommand.search);
                            responseResult = this.parsingResponseByteArray(commandResult);
                            if (responseResult.responseType == ResponseType.resend) {
                                responseResult.responseType = ResponseType.wait;
                            }
                        }
                        if (responseResult.responseType == ResponseType.exit) {//打印机请求退出
                            successState = true;//设置退出打印状态
                        }

                        //判断打印控制标识
                        if (responseResult.responseType == ResponseType.resnull) {
                            operateHelper.callbackPrinterOperateInterface(-1);//打印机无应答
                            return;
                        }
                        // Error or reprint stops sending this label's remaining blocks and retries
                        // the whole copy through printCount--, while any other type is re-armed as
                        // resend for the next block.
                        if (responseResult.responseType == ResponseType.resnull
                                || responseResult.responseType == ResponseType.error
                                || responseResult.responseType == ResponseType.reprint) {
                            printCount--;//减去本次序号,重新执行本次打印操作
                            break;
                        } else {
                            responseResult.responseType = ResponseType.resend;
                        }
                    }
                    // The block loop's last result is checked again: resnull ends the job, and
                    // error or reprint skips the counting below, so the copy repeats.
                    if (responseResult.responseType == ResponseType.resnull) {
                        operateHelper.callbackPrinterOperateInterface(-1);//打印机无应答
                        return;
                    }
                    if (responseResult.responseType == ResponseType.resnull
                            || responseResult.responseType == ResponseType.error
                            || responseResult.responseType == ResponseType.reprint) {
                        continue;
                    }

                    // Only a fully sent label raises the sent count, which the cancel paths check
                    // before sending a printer cancel; callback 999 follows each label.
                    operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * tempCount + printCount);//发送完毕设置打印数量
                    System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                    operateHelper.callbackPrinterOperateInterface(999);//打印完成已发送数据

                    if (successState) {//打印机请求退出打印
                        // After an exit from the printer, any labels still unsent are cancelled
                        // with -1; if the label just sent was the last one, the loops simply
                        // finish.
                        if (operateHelper.getSendPrintNum() < operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) {
                            System.out.println("打印机请求取消打印操作！");
                            cancelPrint();
                            operateHelper.callbackPrinterOperateInterface(-1);//异常结束
                            return;
                        }
                    }
                }
                // After all copies of a set, the head of each queue is removed and the wait count
                // lowered, so the next set's data moves to index 0.
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);//删除点阵数据
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);//删除RFID信息数据
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);//删除RFID信息存储字节类型数据
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);//删除RFID信息存储位置数据
                }
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);//打印发送数据集数量减一
            }
            // Callback 0 follows once every set and copy has been sent.
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            // Any exception thrown while sending or parsing ends the job with OperateError, and no
            // cancel is sent to the printer.
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
        }
    }
}
