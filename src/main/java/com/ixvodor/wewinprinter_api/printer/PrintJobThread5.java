/*
 * Runs one print job on its own thread by sending checksummed byte frames to the printer and
 * reacting to each parsed reply. It first waits for a connection, for any connection check to
 * finish, and for the dot-array thread to queue data. It then sends a restore command and loops
 * over every job and every copy. For each copy it polls status, may write RFID data, and sends the
 * dot blocks. The dot-array thread's lists are shared, and each job's head entries are removed
 * once its copies are done. Progress goes out through the helper's callbacks and the static fields
 * of ixvodorPrinterAsyncProgress, and lastResult carries the latest reply between all methods.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * 打印操作线程类，用于发送打印点阵到打印机
 */
class PrintJobThread5 extends ixvodorPrinterParsingProtocol implements Runnable {

    /**
     * Latest parsed reply, shared by run and pollPrinterStatus. Most send loops repeat while its
     * responseType is resend, and the code resets it to resend before each new send so that the
     * next loop runs at least once.
     */
    private ixvodorPrinterParsingProtocol.ResponseResult lastResult = new ResponseResult();
    /**
     * Holds the print settings, the pause/stop flags and the callbacks read throughout the job;
     * the same instance is also given to the parent parser.
     */
    private final ixvodorPrinterOperateHelper operateHelper;

    public PrintJobThread5(ixvodorPrinterOperateHelper operateHelper) {
        super(operateHelper);
        this.operateHelper = operateHelper;
    }

    //执行的命令
    private enum Command {
        /**
         * Only used to pick the command byte in sendCommand.
         */
        search,
        pause,
        restore,
        cancel
    };

    /**
     * 正在停止打印时，循环发送取消指令直到打印机不再要求重发
     */
    private void cancelPrintJob() {
        // Starting at resend makes sure at least one cancel frame is sent.
        ResponseType responseType = ResponseType.resend;
        while (responseType == ResponseType.resend) {
            //请求取消打印操作
            ResponseResult result = parsingResponseByteArray(sendCommand(Command.cancel));
            // Any reply type other than resend ends the loop, and the outcome is not returned to
            // the caller.
            responseType = result.responseType;
        }
    }

    /**
     * 发送命令
     * @param command search=查询状态、pause=暂停、restore=恢复、cancel=取消
     * @return 发送结果
     */
    private byte[] sendCommand(Command command) {
        byte[] result;
        // Fixed six-byte frame: bytes 0 to 3 are constant, byte 4 selects the command and byte 5
        // holds the checksum.
        byte[] printBody = new byte[6];
        printBody[0] = 0x66;
        printBody[1] = 0x06;
        printBody[2] = 0x00;
        printBody[3] = 0x10;
        // Command byte mapping: pause is 1, restore is 2, cancel is 3, and search falls to the
        // default of 0.
        switch (command){
            case pause:
                printBody[4] = 0x01;
                break;
            case restore:
                printBody[4] = 0x02;
                break;
            case cancel:
                printBody[4] = 0x03;
                break;
            default:
                printBody[4] = 0x00;
                break;
        }
        // getCheckNum receives the whole frame while its last byte is still 0.
        printBody[5] = operateHelper.getCheckNum(printBody);//校验和
        // Returns the raw reply; each caller passes it to parsingResponseByteArray and decides
        // whether to resend.
        result = operateHelper.sendMessage(printBody, 0, true, 10000);
        return result;
    }

    /**
     * 发送RFID数据
     * @param rfidBytesList RFID数据
     * @param storageLocation 存储位置
     * @return 发送结果
     */
    private byte[] sendRfidData(ArrayList<byte[]> rfidBytesList, ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation) {
        byte[] result;
        // Starts at 5, which covers the four header bytes plus the trailing checksum. Each entry
        // then adds its type byte, length byte and data, so one 4-byte EPC makes 5 + 6 = 11.
        int headerByteSize = 5;
        ArrayList<byte[]> rfidStorageInfoList = new ArrayList<>();
        for (byte[] bytes : rfidBytesList) {
            headerByteSize += (1 + 1 + bytes.length);
            byte[] rfidStorageInfo = new byte[1 + 1 + bytes.length];
            int infoIndex = 2;
            byte storageType = 0;
            // The storage type depends only on storageLocation, so every entry in the list gets
            // the same type byte. epc and any unlisted value map to 1, reserved to 0, tid to 2 and
            // user to 3.
            switch (storageLocation) {
                case epc:
                default:
                    storageType = 1; break;
                case reserved: storageType = 0; break;
                case tid: storageType = 2; break;
                case user: storageType = 3; break;
            }
            rfidStorageInfo[0] = storageType;
            // Only the low 8 bits of the data length are kept in the entry's length byte.
            rfidStorageInfo[1] = (byte) (bytes.length & 0xFF);
            for (byte d : bytes) {
                rfidStorageInfo[infoIndex] = d;
                infoIndex += 1;
            }
            rfidStorageInfoList.add(rfidStorageInfo);
        }
        byte[] printBody = new byte[headerByteSize];
        int bodyIndex = 1;
        printBody[0] = 0x66;
        // The frame length is written in two bytes at indexes 1 and 2. Above 0xFF the helper's two
        // bytes are written in swapped order; at or below 0xFF the single byte is followed by
        // 0x00, so the field reads low byte first.
        byte[] totalByteSizeStr = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(headerByteSize));
        if (headerByteSize > 0xFF) {
            printBody[1] = totalByteSizeStr[1];
            printBody[2] = totalByteSizeStr[0];
        } else {
            printBody[1] = totalByteSizeStr[0];
            printBody[2] = 0x00;
        }
        // Frame type byte for RFID data, placed after the two length bytes.
        printBody[3] = 0x1A;
        for (byte[] bytes : rfidStorageInfoList) {
            for (byte data : bytes) {
                // bodyIndex starts at 1, so the first entry byte lands at index 4, right after the
                // header. In the 11-byte example, the entry fills indexes 4 to 9 and index 10 is
                // left for the checksum.
                printBody[bodyIndex + 3] = data;
                bodyIndex += 1;
            }
        }
        // The checksum goes in the last slot, which is still 0 when getCheckNum reads the frame.
        printBody[printBody.length - 1] = operateHelper.getCheckNum(printBody);//校验和
        // Uses the two-argument sendMessage, unlike the command and dot-block frames.
        result = operateHelper.sendMessage(printBody, 0);
        return result;
    }

    /**
     * 发送打印点阵块数据
     * @param lineDotArray 打印点阵块
     * @param blockNum 块编号
     * @param heightRow 高度（行）
     * @param leftRow 水平偏移距离（行）
     * @return 发送结果
     */
    private byte[] sendDotBlock(byte[] lineDotArray, int blockNum, int heightRow, int leftRow) {
        byte[] result;
        // Layout: 17 header bytes (indexes 0 to 16), the dot data, then one checksum byte. For
        // example, 100 dot bytes give a 118-byte frame.
        byte[] printBody = new byte[17 + lineDotArray.length + 1];
        int bodyIndex = 1;
        printBody[0] = 0x66;
        byte[] totalByteSizeStr = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(printBody.length));
        // Same two-byte length rule as in sendRfidData; the 118-byte example is not above 0xFF, so
        // byte 1 gets its single byte and byte 2 gets 0x00.
        if (printBody.length > 0xFF) {
            printBody[1] = totalByteSizeStr[1];
            printBody[2] = totalByteSizeStr[0];
        } else {
            printBody[1] = totalByteSizeStr[0];
            printBody[2] = 0x00;
        }
        printBody[3] = 0x1B;
        //打印浓度与标签间隙类型
        byte darkLevel;
        // The darkness keeps only its low five bits, and zero or negative darkness means 0x1F. For
        // example, darkness 10 gives 0x0A, while 40 gives 8.
        int ddfLevel = operateHelper.getDarkness() > 0 ? (operateHelper.getDarkness() & 0x1F) : 0x1F;
        // With a negative gap the clearance type sets the high bits. For darkness 10, blackmark
        // gives 0x4A, ddf gives 0x2A, translucent gives 0x0A and any other type gives 0xEA.
        if (operateHelper.getDdfGap() < 0) {
            switch (operateHelper.getLabelClearanceType()) {
                case blackmark:
                    darkLevel = (byte)((0x40 | ddfLevel) & 0xFF);
                    break;
                case ddf:
                    darkLevel = (byte)((0x20 | ddfLevel) & 0xFF);
                    break;
                case translucent:
                    darkLevel = (byte)(ddfLevel & 0xFF);
                    break;
                default:
                    //其它间隙类型
                    darkLevel = (byte)((0xE0 | ddfLevel) & 0xFF);
                    break;
            }
        } else {
            // Any gap of zero or more always uses the 0x20 bits, whatever the clearance type.
            darkLevel = (byte)((0x20 | ddfLevel) & 0xFF);
        }
        printBody[4] = darkLevel;
        //切刀模式+标签保持模式
        byte cutLevel = 0;
        // The cut type keeps its low three bits, and a negative value becomes 7.
        int cutTypeLevel = operateHelper.getLabelCutType() >= 0 ? (operateHelper.getLabelCutType() & 0x07) : 0x07;
        // The shift binds tighter than &, so the save type value lands in bits 3 and 4. For
        // example, cut type 2 with a save value of 1 gives 2 | 8 = 0x0A.
        cutLevel = (byte)((cutTypeLevel | (operateHelper.getLabelSaveType().getValue() << 3 & 0x18)) & 0xFF);
        printBody[5] = cutLevel;
        //打印数量（分高低字节）
        byte[] printCountStr = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        // Total copies is the job count times the copies per job; for example, 2 jobs with 3
        // copies each gives 6. It uses the same two-byte rule as the length field.
        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 0xFF) {
            printBody[6] = printCountStr[1];
            printBody[7] = printCountStr[0];
        } else {
            printBody[6] = printCountStr[0];
            printBody[7] = 0x00;
        }
        //当前打印张数（分高低字节）
        byte[] printNumStr = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        // The current copy number, as set by run before the blocks are sent.
        if (operateHelper.getCurrPrintNum() > 0xFF) {
            printBody[8] = printNumStr[1];
            printBody[9] = printNumStr[0];
        } else {
            printBody[8] = printNumStr[0];
            printBody[9] = 0x00;
        }
        //模式，默认为1
        printBody[10] = 0x01;
        //水平位置（右移位行）
        byte[] leftRowStr = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(leftRow));
        // In run, leftRow receives the feed length computed from the label size, not a horizontal
        // offset taken from the block.
        if (leftRow > 0xFF) {
            printBody[11] = leftRowStr[1];
            printBody[12] = leftRowStr[0];
        } else {
            printBody[11] = leftRowStr[0];
            printBody[12] = 0x00;
        }
        //垂直位置（高度行）
        byte[] heightRowStr = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(heightRow));
        // In run, heightRow receives the height of the dot block being sent.
        if (heightRow > 0xFF) {
            printBody[13] = heightRowStr[1];
            printBody[14] = heightRowStr[0];
        } else {
            printBody[13] = heightRowStr[0];
            printBody[14] = 0x00;
        }
        //块号
        printBody[15] = (byte)(blockNum & 0xFF);
        // Index 15 holds only the low 8 bits of blockNum; index 16 is always zero.
        printBody[16] = 0x00;
        for (byte d : lineDotArray) {
            // bodyIndex starts at 1, so the dot data starts at index 17 and ends just before the
            // checksum slot.
            printBody[bodyIndex + 16] = d;
            bodyIndex += 1;
        }
        printBody[printBody.length - 1] = operateHelper.getCheckNum(printBody);//校验和
        // Sent with the same arguments as the command frames; the reply is parsed and retried by
        // run.
        result = operateHelper.sendMessage(printBody, 0, true, 10000);
        return result;
    }

    /**
     * 打印状态判断方法，用于处理暂停、重试、取消等异常情况
     */
    private void pollPrinterStatus() {
        // An exit reply is left for run to handle, and no polling is done.
        if (lastResult.responseType == ResponseType.exit) return;
        // A missing reply is turned into resend so the loop below queries the printer again
        // instead of skipping the poll.
        if (lastResult.responseType == ResponseType.resnull) lastResult.responseType = ResponseType.resend;
        //重试、暂停、已取消，状态循环判断如下
        int lastErrorType = 0; //上一次错误值类型
        // The loop repeats until a status query returns a type outside this set, such as success,
        // exit, resnull or reprint.
        while (lastResult.responseType == ResponseType.resend || lastResult.responseType == ResponseType.pause
                || lastResult.responseType == ResponseType.error || lastResult.responseType == ResponseType.wait) {
            // Returns with the reply still in a looping state; run then sees the stop flag and
            // cancels.
            if (operateHelper.isStopPrintThread()) return;
            // A pause or cancel request carried in the reply overrides its response type; cancel
            // ends polling with exit, which makes run stop the job.
            if (lastResult.requestType == RequestType.pause) lastResult.responseType = ResponseType.pause;
            if (lastResult.requestType == RequestType.cancel) {
                lastResult.responseType = ResponseType.exit;
                return;
            }
            //程序暂停打印操作
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求暂停打印操作！");
                // The app's pause request is sent once per pause: printerAutoPause marks it as
                // sent, and the pause command repeats until the printer stops asking for a resend.
                operateHelper.setPrinterAutoPause(true);
                lastResult.responseType = ResponseType.resend;
                while (lastResult.responseType == ResponseType.resend){
                    lastResult = parsingResponseByteArray(sendCommand(Command.pause));//请求暂停
                }
            }
            // Runs when the app has cleared its pause while the printer is still marked paused.
            // The restore command repeats until it is not resent, and the error memory is cleared
            // so that a repeated error is reported again.
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求恢复打印操作！");
                operateHelper.setPrinterAutoPause(false);
                lastResult.responseType = ResponseType.resend;
                while (lastResult.responseType == ResponseType.resend) {
                    lastResult = parsingResponseByteArray(sendCommand(Command.restore));//请求恢复
                }
                lastErrorType = 0;
            }
            //进入状态循环
            lastResult = parsingResponseByteArray(sendCommand(Command.search));
            // A printer error also marks the printer as paused, so that a later success can
            // trigger the restore callback.
            if (lastResult.responseType == ResponseType.error) {
                //打印机打印故障，自动暂停
                operateHelper.setPrinterAutoPause(true);
            }
            if (lastResult.responseType == ResponseType.pause) {
                // Printer_Pause is only reported when the printer paused on its own, meaning
                // neither the app nor an earlier pass had set a pause.
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Pause);
                }
                operateHelper.setPrinterAutoPause(true);
            }
            if (lastResult.responseType == ResponseType.success) {
                // Printer_Restore is only reported when the printer resumes while the app's pause
                // flag is set and the printer was marked paused.
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Restore);
                }
                operateHelper.setPrinterAutoPause(false);
                lastErrorType = 0;
            }
            //相同的异常不再重复抛回APP
            if (lastErrorType != lastResult.reError) {
                lastErrorType = lastResult.reError;
                // Error 0 means no error, so only the progress text is updated, to pausing or
                // printing depending on the app's pause flag.
                if (lastErrorType == 0) {
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle
                                = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage
                                = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle
                                = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage
                                = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark
                            = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                } else {
                    // Any non-zero error code is passed straight to the app callback.
                    operateHelper.callbackPrinterOperateInterface(lastErrorType);
                }
            }
        }
    }

    @Override
    public void run() {
        // Any exception in the job ends it with the OperateError callback.
        try {
            //打印机无连接正在另一个进程进行等待直到打印机已连接
            int connectionPollIndex = 0;
            // Polls the connection every 100 ms. Once ten waits have passed, the loop stops and
            // the job is reported as a connection error.
            while (!operateHelper.isConnected()) {
                if (connectionPollIndex >= 10) break;
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    // 777 is the code used on every path where the app's stop flag ends the job.
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                connectionPollIndex += 1;
                //等待100ms后循环次数+1，最多循环10次
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //收发异常处理
            if (connectionPollIndex >= 10) {
                // A count of ten is taken as failure even if the tenth wait ended with a
                // connection.
                System.out.println("打印机连接异常！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);
                return;
            }
            //打印机正在检测连接，延迟打印操作
            while(operateHelper.isCheckingConnection()){
                // Waits in 10 ms steps while a connection check runs, and still honours the stop
                // flag.
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                //等待10ms后循环，直到检测结束，中间允许取消操作
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //串口资源被其它操作占用返回错误
            if (operateHelper.isSerialWorking()) {
                // No waiting is done here: a busy serial port ends the job at once.
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);
                return;
            }
            //打印机正在生成点阵，延迟打印操作
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                ixvodorPrinterAsyncProgress.showTitle
                        = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage
                        = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //先发送恢复指令
            while (lastResult.responseType == ResponseType.resend) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                // Sends restore until the printer stops asking for a resend. This loop only runs
                // if the stored reply is resend at this point, and the initial value comes from
                // the ResponseResult constructor.
                lastResult = parsingResponseByteArray(sendCommand(Command.restore));//请求恢复
            }
            //暂停按钮设置
            if(!operateHelper.isHiddenPrintButton()) ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            // The outer loop runs once per job, and its index i also selects the label size.
            for (int i = 0; i < operateHelper.getPrintListCount(); i++) {
                //根据指定打印份数循环打印
                for (int printIndex = 1; printIndex <= operateHelper.getPrintCounts(); printIndex++) {
                    // Before each copy the printer status is polled. After the first copy,
                    // lastResult ends a copy as resend, so at least one status query is made.
                    pollPrinterStatus();
                    // Either the printer cancelled or the status query got no reply; both end the
                    // job with -1.
                    if (lastResult.responseType == ResponseType.exit || lastResult.responseType == ResponseType.resnull) {
                        //打印机无应答，取消打印
                        if (lastResult.responseType == ResponseType.resnull) System.out.println("打印机无应答！");
                        else System.out.println("打印机请求取消打印操作！");
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        // A cancel frame is only sent once at least one copy has been fully sent.
                        if (operateHelper.getSendPrintNum() > 0) {
                            cancelPrintJob();
                        }
                        //回调取消打印操作
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    // Reset so the RFID and block send loops below run at least once.
                    lastResult.responseType = ResponseType.resend;
                    //当前打印张数（第几次发送打印，用于APP做打印进度回调）
                    operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * i + printIndex);
                    // currPrintNum is the printCounts value times i, plus printIndex. For example,
                    // 3 copies per job, i = 1 and printIndex = 2 give copy 5. The pause button is
                    // hidden on the last copy unless a pause is active.
                    if ((operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum()) <= 0
                            && !operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()) {
                        //没有剩余打印张数了（最后一次走到这里，需要隐藏暂停按钮）
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }
                    // Waits until a job is ready and its dot data is queued, checking the stop
                    // flag and whether the dot-array thread is still running.
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 ||
                            operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                cancelPrintJob();
                            }
                            //回调取消打印操作
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        //取消标记为false说明点阵线程异常结束或取消，打印操作取消
                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            // A stopped dot-array thread means no more data will come, so the job
                            // is cancelled with -1.
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                cancelPrintJob();
                            }
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        ixvodorPrinterAsyncProgress.showTitle
                                = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage
                                = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        ixvodorPrinterAsyncProgress.showRemark = "";
                        ixvodorPrinterAsyncProgress.showIntro = "";
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //判断是否获得了RFID内容或者块数据
                    boolean hasPrintContent;
                    // An RFID printer needs either RFID text or dot data; other printers need dot
                    // data.
                    if (operateHelper.isRFIDPrinter()) { //RFID打印机，RFID内容或点阵内容有一项即可
                        hasPrintContent = operateHelper.getDotArrayThreadClass().getRfidStringList().size() != 0 ||
                                operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;
                    } else {
                        hasPrintContent = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;
                    }
                    if (hasPrintContent) {
                        System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");
                        if (operateHelper.isPausePrintThread()) {
                            ixvodorPrinterAsyncProgress.showTitle
                                    = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                            ixvodorPrinterAsyncProgress.showMessage
                                    = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                        } else {
                            ixvodorPrinterAsyncProgress.showTitle
                                    = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                            ixvodorPrinterAsyncProgress.showMessage
                                    = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                        }
                        ixvodorPrinterAsyncProgress.showRemark
                                = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                        ixvodorPrinterAsyncProgress.showIntro = "";
                        String rfidContent = "";
                        // Only the head entry is used; it stays for every copy of the job until
                        // the cleanup after the copy loop.
                        if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0){
                            rfidContent = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                        }
                        if (!rfidContent.isEmpty()) {
                            //RFID内容不为空，首先进行RFID数据处理
                            ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                            // The location defaults to epc when none is queued.
                            if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0){
                                storageLocation = operateHelper.getDotArrayThreadClass()
                                        .getRfidStorageLocationList().get(0);
                            }
                            //EPC/USER/TID写入时，它们的字节类型
                            ixvodorPrinterOperateAPI.RFIDStorageByteType storageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                            // The byte type defaults to single_byte when none is queued.
                            if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0){
                                storageByteType = operateHelper.getDotArrayThreadClass()
                                        .getRfidStorageByteTypeList().get(0);
                            }
                            boolean illegalRfidContent = false;
                            // Double-byte content must be hex digits only. An odd length gets a
                            // trailing "0", so "ABC" becomes "ABC0" and then bytes 0xAB and 0xC0.
                            if (storageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                                boolean isRFIDContentTrue = rfidContent.matches("^[A-Fa-f0-9]+$");
                                if (!isRFIDContentTrue) {
                                    illegalRfidContent = true;
                                    System.out.println("RFID内容（" + rfidContent + "），不符合双字节类型存储规则！");
                                }
                                if ((rfidContent.length() % 2) != 0) {
                                    //补充一个零
                                    rfidContent += "0";
                                }
                            }
                            // Invalid hex content ends the job with Print_Rfid_Error, after
                            // cancelling if copies were already sent.
                            if (illegalRfidContent) {
                                if (operateHelper.getSendPrintNum() > 0) {
                                    cancelPrintJob();
                                }
                                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Print_Rfid_Error);
                                return;
                            }
                            byte[] rfidBytes = null;
                            switch (storageByteType) {
                                case double_byte:
                                    //根据RFID内容，得到字节数据
                                    rfidBytes = new byte[rfidContent.length() / 2];
                                    // Each pair of hex characters becomes one byte, which is why
                                    // an even length was enforced above.
                                    for(int si=0; si<rfidContent.length(); si+=2) {
                                        char c1 = rfidContent.charAt(si);
                                        char c2 = rfidContent.charAt(si + 1);
                                        rfidBytes[si / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(c1, c2);
                                    }
                                    break;
                                case single_byte:
                                default:
                                    // Single-byte content is converted to a hex string first. An
                                    // empty result leaves rfidBytes null and skips the RFID frame.
                                    String rfidByteHexStr = ixvodorPrinterByteHelper.toHexString(rfidContent);
                                    if (!rfidByteHexStr.isEmpty()) {
                                        //十六进制内容最多保留256位
                                        if (rfidByteHexStr.length() > 256) {
                                            // Only the first 256 hex characters are kept.
                                            rfidByteHexStr = rfidByteHexStr.substring(0, 256);
                                        }
                                        rfidBytes = ixvodorPrinterByteHelper.HexString2Bytes(rfidByteHexStr);
                                    }
                                    break;
                            }
                            if (rfidBytes != null) {
                                //RFID数据按双字节对齐，奇数长度时末尾补零
                                if ((rfidBytes.length % 2) != 0) {
                                    // An odd byte count gets one 0x00 at the end; for example, 3
                                    // bytes become 4.
                                    byte[] tempBytes = new byte[rfidBytes.length + 1];
                                    System.arraycopy(rfidBytes, 0, tempBytes, 0, rfidBytes.length);
                                    tempBytes[tempBytes.length - 1] = 0x00;
                                    rfidBytes = tempBytes;
                                }
                                ArrayList<byte[]> rfidBytesList = new ArrayList<>();
                                rfidBytesList.add(rfidBytes);
                                //发送RFID块数据
                                while (lastResult.responseType == ResponseType.resend) {
                                    // The RFID frame is resent while the printer asks for a
                                    // resend.
                                    lastResult = parsingResponseByteArray(sendRfidData(rfidBytesList, storageLocation));
                                }
                                // The copy is retried: printIndex is lowered, and continue raises
                                // it back to the same value. The next pollPrinterStatus call
                                // queries the printer, because resnull is turned into resend and
                                // error keeps the poll loop running.
                                if (lastResult.responseType == ResponseType.resnull
                                        || lastResult.responseType == ResponseType.error
                                        || lastResult.responseType == ResponseType.reprint) {
                                    //重新打印当前这一张
                                    printIndex -= 1;
                                    continue;
                                }
                                // Reset so the dot block loop below sends its first block.
                                lastResult.responseType = ResponseType.resend;
                            }
                        }
                        //RFID数据发送完成，再发送实际的打印内容
                        //构建点阵块，进行发送
                        ArrayList<ixvodorPrinterByteArrayHelper> currDotArrays = (ArrayList) operateHelper.getDotArrayThreadClass()
                                .getCurrDotByteArrayList().get(0);
                        //点阵队列内容不为空，继续打印操作
                        if (currDotArrays != null && currDotArrays.size() > 0) {
                            // The head of the dot list holds this job's blocks, and it is reused
                            // for every copy until the cleanup after the copy loop.
                            float currDotVerticalScale = CreateP51DotArray.verticalScale;
                            //根据打印方向取标签尺寸
                            int rectangleLength;
                            // Directions 0 and 2 take the second size value; any other direction
                            // takes the first.
                            if (operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2) {
                                rectangleLength = operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[1];
                            } else {
                                rectangleLength = operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[0];
                            }
                            // The label length is scaled by the vertical scale and converted with
                            // MathFloat. The result is passed as leftRow in every block frame of
                            // this copy.
                            int bareFeedLengthRow = ixvodorPrinterManager.MathFloat(rectangleLength * currDotVerticalScale);
                            boolean isReturnExitStatus = false;
                            //依次发送点阵块，块号倒序
                            for (int j = 0; j < currDotArrays.size(); j++) {
                                ixvodorPrinterByteArrayHelper lineDotArray = currDotArrays.get(j);
                                // Blocks are sent in list order with their numbers counting down;
                                // for example, 4 blocks are numbered 3, 2, 1 and 0.
                                int blockIndex = currDotArrays.size() - j - 1;
                                //发送块数据
                                while (lastResult.responseType == ResponseType.resend) {
                                    // Each block is resent until the printer stops asking for a
                                    // resend.
                                    lastResult = parsingResponseByteArray(sendDotBlock(lineDotArray.getByteArray(), blockIndex, lineDotArray.getHeight(), bareFeedLengthRow));
                                }
                                // While the printer says wait, its status is queried. A resend
                                // reply is treated as still waiting, so the block itself is not
                                // resent.
                                while (lastResult.responseType == ResponseType.wait) {
                                    //如果收到应答是“等待”，则查询打印机状态
                                    lastResult = parsingResponseByteArray(sendCommand(Command.search));//查询状态
                                    if (lastResult.responseType == ResponseType.resend) {
                                        //查询结果为重发时继续等待
                                        lastResult.responseType = ResponseType.wait;
                                    }
                                }
                                // An exit reply is only noted here; the remaining blocks are still
                                // sent, and the job is cancelled after the copy.
                                if (lastResult.responseType == ResponseType.exit) {
                                    isReturnExitStatus = true;
                                }
                                // A missing reply ends the whole job with -1.
                                if (lastResult.responseType == ResponseType.resnull) {
                                    //打印机无应答，取消打印
                                    operateHelper.callbackPrinterOperateInterface(-1);
                                    return;
                                }
                                // Error or reprint aborts the remaining blocks and lowers
                                // printIndex, so the copy is sent again from its first block.
                                if (lastResult.responseType == ResponseType.resnull
                                        || lastResult.responseType == ResponseType.error
                                        || lastResult.responseType == ResponseType.reprint) {
                                    printIndex -= 1;
                                    break;
                                }
                                // Reset so the next block is sent.
                                lastResult.responseType = ResponseType.resend;
                            }
                            if (lastResult.responseType == ResponseType.resnull) {
                                //打印机无应答，取消打印
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                            // Same retry case as inside the block loop, so the rest of this copy
                            // is skipped.
                            if (lastResult.responseType == ResponseType.resnull
                                    || lastResult.responseType == ResponseType.error
                                    || lastResult.responseType == ResponseType.reprint) {
                                continue;
                            }
                            //记录这一次的打印数量，用于异常情况取消打印操作
                            operateHelper.setSendPrintNum((operateHelper.getPrintCounts() * i) + printIndex);
                            // sendPrintNum records the last fully sent copy; later failures use it
                            // to decide whether a cancel frame is needed. Callback 999 then
                            // reports the progress.
                            System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                            //回调至APP（过程回调）
                            operateHelper.callbackPrinterOperateInterface(999);
                            //打印机返回退出状态且未打印完全部张数时，取消打印作业
                            if (isReturnExitStatus && operateHelper.getSendPrintNum() < (operateHelper.getPrintListCount() * operateHelper.getPrintCounts())) {
                                // An exit reply before the last copy cancels the job in the
                                // printer and reports -1; on the last copy it is ignored.
                                System.out.println("打印机请求取消打印操作！");
                                //请求取消打印操作
                                cancelPrintJob();
                                //取消打印作业
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                        }
                    } else {
                        // With no content the job ends with No_Printing_Content, after cancelling
                        // if copies were already sent.
                        System.out.println("无打印内容！");
                        if (operateHelper.getSendPrintNum() > 0) {
                            cancelPrintJob();
                        }
                        operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);
                        return;
                    }
                }
                //点阵缓冲汇总删除本作业的点阵数据
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    // After all copies of a job, the head entry of each shared list is removed and
                    // the ready count is lowered by one. This lets the next job's data become the
                    // head for the next pass.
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
                //等待打印数量减1
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(
                        operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }
            //回调打印操作完成
            operateHelper.callbackPrinterOperateInterface(0);
            // Reached only after every job and copy was sent; callback 0 reports completion.
            System.out.println("打印操作完成！");
        } catch (Exception e){
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            // Exceptions thrown in any helper call end up here; no cancel frame is sent in this
            // path.
            operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
        }
    }
}
