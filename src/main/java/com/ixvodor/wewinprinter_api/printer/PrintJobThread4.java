/*
 * Runs one label print job in the background and drives the printer through a framed command
 * protocol. It waits for a connection and for rendered dot data, then for each print-list entry
 * and each copy sends an optional RFID frame followed by one label frame per image band, reporting
 * progress and outcomes through printerHelper callbacks. Every frame built here starts with 0x66,
 * carries its total length in bytes 1–2 and a command byte in byte 3, and ends with a check byte
 * from getCheckNum. Replies are parsed into lastResponse, which run and monitorPrintStatus both
 * read and overwrite; a resend reply means "send again", so most sends loop until the type
 * changes. Queued dot images, RFID strings and their storage settings are always read from the
 * head of lists owned by the dot array thread class, and they are removed only once all copies of
 * an entry are done.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * Extends the parsing base class so that parsingResponseByteArray can be called directly on each
 * reply, and implements Runnable so the whole job runs inside run.
 */
class PrintJobThread4 extends ixvodorPrinterParsingProtocol implements Runnable {

    /**
     * Holds the most recent parsed reply. Code here sometimes replaces the whole object and
     * sometimes only its responseType, so setting responseType to resend before a send loop is
     * what makes that loop send at least once.
     */
    private ixvodorPrinterParsingProtocol.ResponseResult lastResponse = new ixvodorPrinterParsingProtocol.ResponseResult();
    /**
     * Selects the parameter byte of the six-byte control frame built by sendCommand: search goes
     * through the default branch to 0x00, pause is 0x01, restore 0x02 and cancel 0x03.
     */
    private enum PrintCommand {
        search,
        pause,
        restore,
        cancel
    }
    private final ixvodorPrinterOperateHelper printerHelper;
    /**
     * The same helper is given to the parsing base class and kept here for building frames,
     * sending them, reading job settings and making callbacks.
     */
    public PrintJobThread4(ixvodorPrinterOperateHelper Helper) {
        super(Helper);
        printerHelper = Helper;
    }

    /**
     * Sends the cancel command, and keeps sending it until the printer answers with anything other
     * than resend.
     */
    private void sendCancelUntilAck() {
        // Starting from resend forces the first cancel frame out. The loop repeats only while the
        // parsed reply is resend, so any other type, resnull included, ends it.
        ixvodorPrinterParsingProtocol.ResponseType responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;

        while(responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {

            //发送取消指令，直到打印机应答
            byte[] response = sendCommand(PrintCommand.cancel);
            ixvodorPrinterParsingProtocol.ResponseResult result = parsingResponseByteArray(response);
            responseType = result.responseType;

        }

    }

    //发送查询命令
    private byte[] sendCommand(PrintCommand commandType) {

        // Fixed six-byte frame: header 0x66, length 0x06 with a zero second length byte, command
        // 0x10, one parameter byte, then the check byte. getCheckNum runs over the array while
        // index 5 still holds its default zero.
        byte[] dataCommand = new byte[6];

        dataCommand[0] = 0x66;                                                                      //帧头
        dataCommand[1] = 0x06;                                                                      //数据长度
        dataCommand[2] = 0x00;
        dataCommand[3] = 0x10;                                                                      //pc指令
        switch (commandType) {
            case pause:
                dataCommand[4] = 0x01;
                break;
            case restore:
                dataCommand[4] = 0x02;
                break;
            case cancel:
                dataCommand[4] = 0x03;
                break;
            default:
                dataCommand[4] = 0x00;                                                              //参数
                break;
        }
        dataCommand[5] = printerHelper.getCheckNum(dataCommand);                                          //效验

        // The reply bytes are returned unparsed; every caller here passes them to
        // parsingResponseByteArray.
        return printerHelper.sendMessage(dataCommand, 0, true, 10000);

    }

    //发送RFID标签信息
    private byte[] sendRfidData(ArrayList<byte[]> rfidDataList, ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation) {

        // Each payload becomes a sub-record of area code, one length byte and the content, so it
        // adds length + 2 to the frame. DataLength starts at 5 for header bytes 0–3 plus the
        // trailing check byte, so one 12-byte EPC gives 5 + 14 = 19.
        ArrayList<byte[]> arrayList = new ArrayList<>();
        int DataLength = 5;
        for (byte[] rfidData : rfidDataList) {
            DataLength += rfidData.length + 2;
            byte[] dataCommand = new byte[rfidData.length + 2];
            // Area codes are user 0x03, tid 0x02 and reserved 0x00. Every other location falls to
            // 0x01, including the epc default that run picks when no location is queued.
            switch (storageLocation) {
                case user:
                    dataCommand[0] = 0x03;
                    break;
                case tid:
                    dataCommand[0] = 0x02;
                    break;
                case reserved:
                    dataCommand[0] = 0x00;
                    break;
                default:
                    dataCommand[0] = 0x01;
                    break;
            }//存储区
            // Only the low 8 bits of the payload length are stored here, so a 12-byte payload
            // gives 0x0C.
            dataCommand[1] = (byte) (0xFF & rfidData.length);                                               //数据长度
            int k = 2;
            for (byte commandByte : rfidData) {
                dataCommand[k] = commandByte;
                k++;
            }//存储内容
            arrayList.add(dataCommand);
        }

        //初始化待发送数据数组
        byte[] data = new byte[DataLength];

        data[0] = 0x66;                                                                             //帧头
        // DataLength is turned into a byte array through the helper's hex-string conversion. Above
        // 0xFF, element 1 goes in byte 1 and element 0 in byte 2. Otherwise element 0 goes in byte
        // 1 and byte 2 is zero, which is the branch a DataLength of 19 takes.
        byte[] bytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(DataLength));
        if(DataLength > 0xFF) {
            data[1] = bytes[1];                                                                     //数据长度
            data[2] = bytes[0];
        }else {
            data[1] = bytes[0];                                                                     //数据长度
            data[2] = 0x00;
        }
        data[3] = 0x1A;                                                                             //pc指令

        // Sub-records are copied back to back from index 4, so they end at DataLength − 2 and
        // leave the last slot free for the check byte.
        int k = 4;
        for (byte[] packet : arrayList) {
            for (byte dataCommandByte : packet) {
                data[k] = dataCommandByte;
                k++;
            }
        }//参数

        data[DataLength - 1] = printerHelper.getCheckNum(data);  //效验

        // The RFID frame goes out through the two-argument sendMessage, while the control and
        // label frames use the four-argument form.
        return printerHelper.sendMessage(data, 0);

    }

    //发送标签信息
    private byte[] sendLabelData(byte[] data, int height, int length, int offset) {

        //  计算并初始化待发送的数据长度，标签信息+内容
        int DataLength = 17 + 1 + data.length;
        // The frame is 17 header bytes, then the band's dot bytes from index 17, then one check
        // byte. A 48-byte band gives DataLength 66, which takes the single-byte length branch.
        byte[] commandData = new byte[DataLength];

        commandData[0] = 0x66;                                                                      //帧头
        byte[] bytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(DataLength));
        if(DataLength > 0xFF) {
            commandData[1] = bytes[1];                                                              //数据长度
            commandData[2] = bytes[0];
        }else {
            commandData[1] = bytes[0];                                                              //数据长度
            commandData[2] = 0x00;
        }
        commandData[3] = 0x1B;                                                                      //pc指令

        //打印浓度取低5位，高3位为标签间隙类型
        int darkValue = printerHelper.getDarkness();
        // Byte 4 packs darkness into the low five bits and gap type into the top three. A
        // non-positive darkness becomes the maximum 0x1F; otherwise only its low five bits are
        // kept, so 40 becomes 40 & 0x1F = 8.
        if (darkValue <= 0) {
            darkValue = 0x1F;
        }else {
            darkValue = darkValue & 0x1F;
        }
        // The gap bits come from getLabelClearanceType only when getDdfGap() is negative: ddf sets
        // 0x20, translucent adds nothing, blackmark sets 0x40 and any other type sets 0xE0. A
        // non-negative ddf gap always forces 0x20. For example, darkness 10 with blackmark gives
        // 0x0A | 0x40 = 0x4A.
        if (printerHelper.getDdfGap() < 0) {
            switch (printerHelper.getLabelClearanceType()) {
                case ddf:
                    darkValue = darkValue | 0x20;
                    commandData[4] = (byte) darkValue;                                              //参数
                    break;
                case translucent:
                    commandData[4] = (byte) darkValue;                                              //参数
                    break;
                case blackmark:
                    darkValue = darkValue | 0x40;
                    commandData[4] = (byte) darkValue;                                              //参数
                    break;
                default:
                    darkValue = darkValue | 0xE0;
                    commandData[4] = (byte) darkValue;                                              //参数
                    break;
            }
        }else {
            darkValue = darkValue | 0x20;
            commandData[4] = (byte) darkValue;                                                      //参数
        }

        // Byte 5 keeps the cut type in bits 0–2, with a negative cut type replaced by 7, and the
        // save-type value shifted into bits 3–4. Cut type 2 with save value 1 gives 0x02 | 0x08 =
        // 0x0A; save values above 3 lose their extra bits to the 0x18 mask.
        int status = printerHelper.getLabelCutType();
        if (status < 0) {
            status = 7;
        }
        int statusType = printerHelper.getLabelSaveType().getValue() << 3;
        statusType &= 0x18;
        status = status & 0x07;
        status = status | statusType;

        commandData[5] = (byte) status;                                                             //参数

        // Bytes 6–7 carry the job total, list count × copies, split the same way as the length
        // field. For example, 3 entries × 100 copies = 300 exceeds 0xFF and takes the two-byte
        // branch.
        int total = printerHelper.getPrintListCount() * printerHelper.getPrintCounts();
        byte[] totalbytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(total));
        if(total > 0xFF) {
            commandData[6] = totalbytes[1];                                                         //参数
            commandData[7] = totalbytes[0];
        }else {
            commandData[6] = totalbytes[0];                                                         //参数
            commandData[7] = 0x00;
        }

        // Bytes 8–9 carry the current label number, which run stores with setCurrPrintNum before
        // it sends any band.
        int printNum = printerHelper.getCurrPrintNum();
        byte[] printNumbytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(printNum));
        if(printNum > 0xFF) {
            commandData[8] = printNumbytes[1];                                                      //参数
            commandData[9] = printNumbytes[0];
        }else {
            commandData[8] = printNumbytes[0];                                                      //参数
            commandData[9] = 0x00;
        }

        // Byte 10 is always 0x01 in this frame.
        commandData[10] = 0x01;

        // Bytes 11–12 take the horizontal start offset that run derives from the label rectangle,
        // and bytes 13–14 the band height. Both are split like the length field.
        int tempX = offset;
        byte[] xbytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(tempX));
        if(tempX > 0xFF) {
            commandData[11] = xbytes[1];                                                            //参数
            commandData[12] = xbytes[0];
        }else {
            commandData[11] = xbytes[0];                                                            //参数
            commandData[12] = 0x00;
        }

        int tempY = height;
        byte[] ybytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(tempY));
        if(tempY > 0xFF) {
            commandData[13] = ybytes[1];                                                            //参数
            commandData[14] = ybytes[0];
        }else {
            commandData[13] = ybytes[0];                                                            //参数
            commandData[14] = 0x00;
        }

        // Byte 15 keeps only the low byte of length. run passes the number of bands still to
        // follow, so the final band of a label sends 0. Byte 16 is always zero.
        commandData[15] = (byte) (length & 0xFF);                                           //参数
        commandData[16] = 0x00;

        // Dot bytes fill indexes 17 through DataLength − 2, which leaves the last slot for the
        // check byte.
        int k = 17;
        for (byte commandByte : data) {
            commandData[k] = commandByte;
            k++;
        }//参数

        commandData[DataLength - 1] = printerHelper.getCheckNum(commandData);                     //效验

        return printerHelper.sendMessage(commandData, 0, true, 10000);

    }

    //状态处理
    private void monitorPrintStatus() {

        // An earlier exit is final: returning here leaves it in lastResponse, where run checks it
        // right after this call.
        if(lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.exit) {
            return;
        }

        // resnull is turned into resend so that the loop below runs and polls the printer instead
        // of returning at once.
        if(lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
            lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
        }

        // lastError is local, so error reporting starts fresh on each call. A nonzero reError is
        // reported only when it differs from the value last seen in this call, which stops one
        // error from being reported on every poll.
        int lastError = 0;

        // The loop keeps polling while the reply is resend, pause, error or wait. Any other type,
        // such as success or reprint, ends it and lets run go on to the next label.
        while (lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend
                || lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.pause
                || lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.error
                || lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.wait) {

            // A stop request leaves without touching lastResponse; run then sees the stop flag and
            // handles the cancel itself.
            if(printerHelper.isStopPrintThread()) {
                return;
            }

            // A parsed pause request forces the pause type so the loop stays alive. A cancel
            // request becomes exit, which run reports as a printer-side cancel with callback −1.
            if(lastResponse.requestType == ixvodorPrinterParsingProtocol.RequestType.pause) {
                lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.pause;
            }

            if(lastResponse.requestType == ixvodorPrinterParsingProtocol.RequestType.cancel) {
                lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.exit;
                return;
            }

            //在此判断暂停逻辑，切换暂停状态
            if(printerHelper.isPausePrintThread() && !printerHelper.isPrinterAutoPause()) {
                System.out.println("程序请求暂停打印操作！");
                printerHelper.setPrinterAutoPause(true);
                //发送状态之前先更新标志位
                lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                while (lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                    //在此判断暂停逻辑，切换暂停状态
                    byte[] response = sendCommand(PrintCommand.pause);
                    lastResponse = parsingResponseByteArray(response);
                }
            }

            // Mirror of the pause branch. When the app no longer wants a pause but the flag is
            // still set, the flag is cleared and the restore frame is repeated until accepted.
            // lastError is reset so that a repeat of an earlier error is reported again.
            if(!printerHelper.isPausePrintThread() && printerHelper.isPrinterAutoPause()) {
                System.out.println("程序请求恢复打印操作！");
                //先更新标志位
                printerHelper.setPrinterAutoPause(false);
                lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                while (lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                    //在此判断暂停逻辑，切换暂停状态
                    byte[] response = sendCommand(PrintCommand.restore);
                    lastResponse = parsingResponseByteArray(response);
                }
                //恢复状态后，重置本地错误缓存
                lastError = 0;
            }

            //发送状态查询
            byte[] response = sendCommand(PrintCommand.search);
            // Each pass ends with a status query, and its parsed reply decides whether the loop
            // goes on.
            lastResponse = parsingResponseByteArray(response);

            //更新暂停标志位
            if(lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.error) {
                printerHelper.setPrinterAutoPause(true);
            }

            // A printer-side pause triggers Printer_Pause only when neither the app nor the flag
            // already marks a pause, so the callback fires once rather than on every poll. The
            // flag is then set either way.
            if(lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.pause) {
                if(!printerHelper.isPausePrintThread() && !printerHelper.isPrinterAutoPause()){
                    System.out.println("打印机请求暂停打印操作！");
                    int callbackCode = ixvodorPrinterOperateHelper.Printer_Pause;
                    printerHelper.callbackPrinterOperateInterface(callbackCode);
                }
                printerHelper.setPrinterAutoPause(true);
            }

            // A success reply while both the app pause and the flag are set is reported as a
            // printer-side restore. The flag is then cleared and lastError reset, and success ends
            // the loop.
            if(lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.success){
                if(printerHelper.isPausePrintThread() && printerHelper.isPrinterAutoPause()){
                    System.out.println("打印机请求恢复打印操作！");
                    int callbackCode = ixvodorPrinterOperateHelper.Printer_Restore;
                    printerHelper.callbackPrinterOperateInterface(callbackCode);
                }
                printerHelper.setPrinterAutoPause(false);
                //恢复状态后，错误清零
                lastError = 0;
            }

            // When reError changes back to 0 no callback is made. Instead the shared progress
            // texts are redrawn for either the paused state or the printing state.
            if(lastError != lastResponse.reError) {
                lastError = lastResponse.reError;
                if(lastError != 0) {
                    printerHelper.callbackPrinterOperateInterface(lastResponse.reError);
                }else {
                    //刷新打印窗口上的打印进度文字
                    if(printerHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = printerHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = printerHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }else {
                        ixvodorPrinterAsyncProgress.showTitle = printerHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = printerHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = printerHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                }
            }

        }

    }

    /**
     * Runs the job in fixed stages, and each stage can end it with a callback and a return: wait
     * for the connection, wait out any connection check, check the serial port, wait for rendered
     * data, send restore, then run the print loops. The whole body sits in one try, so an
     * exception in any stage ends with OperateError.
     */
    @Override
    public void run() {

        try {
            //检测当前打印机是否已经连接上
            int whileCount = 0;
            // Waits for a connection through up to ten sleeps of 100 ms. whileCount reaches 10
            // only when all ten passes ran, and that case is reported as Check_Connect_Error. 777
            // is the code that every user-cancel path in this method reports.
            while ((!printerHelper.isConnected()) && whileCount < 10) {
                if(printerHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    printerHelper.callbackPrinterOperateInterface(777);  //用户取消打印
                    return;
                }
                whileCount++;
                try {
                    Thread.sleep(100);
                } catch (Exception ixvodorPrinterException) {
                    ixvodorPrinterException.printStackTrace();
                }
            }

            if (whileCount >= 10) {
                System.out.println("打印机连接异常！");
                printerHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);  //打印机连接异常
                return;
            }

            // Polls every 10 ms, with no limit, while a connection check is in progress, and still
            // honours a stop request.
            while (printerHelper.isCheckingConnection()) {
                if(printerHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    printerHelper.callbackPrinterOperateInterface(777);  //用户取消打印
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //检测打印机串口是否被占用
            if (printerHelper.isSerialWorking()) {
                System.out.println("打印机串口被占用！");
                printerHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);                       //打印机串口被占用
                return;
            }

            //检测打印内容是否准备好
            while (printerHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {

                //检测用户是否取消打印点阵操作
                if(printerHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    printerHelper.callbackPrinterOperateInterface(777);  //用户取消打印
                    return;
                }

                //刷新打印窗口上的打印进度文字
                ixvodorPrinterAsyncProgress.showTitle = printerHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = printerHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Reached only after getPrintWaitCount() turns positive. Restore frames are sent only
            // while the stored reply type is resend, and a stop request is checked before each
            // attempt.
            while(lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {

                //检测用户是否取消打印
                if(printerHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    printerHelper.callbackPrinterOperateInterface(777);  //用户取消打印
                    return;
                }

                //在此判断暂停逻辑，切换暂停状态
                byte[] response = sendCommand(PrintCommand.restore);
                lastResponse = parsingResponseByteArray(response);
            }

            // The button state follows the app's current pause flag, so a job started while paused
            // shows the matching button.
            if (!printerHelper.isHiddenPrintButton()) {
                //判断当前暂停状态刷新打印框的按钮
                ixvodorPrinterAsyncProgress.refreshProgressButton(printerHelper.isPausePrintThread());
            }

            //开始处理打印数据
            for (int listIndex = 0; listIndex < printerHelper.getPrintListCount(); listIndex++) {

                // Every copy of one entry reuses the same queue heads. A failed RFID or band send
                // decrements printCounts, so the loop's increment retries the same copy number.
                for (int printCounts = 1; printCounts <= printerHelper.getPrintCounts(); printCounts++) {

                    //状态处理
                    monitorPrintStatus();

                    // monitorPrintStatus leaves exit or resnull here. Both end the job with −1,
                    // and no cancel frame is sent on this path.
                    if(lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.exit
                            || lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
                        if (lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
                            System.out.println("打印机无应答！");
                        }else {
                            System.out.println("打印机请求取消打印操作！");
                        }
                        printerHelper.callbackPrinterOperateInterface(-1);                      //打印机请求取消打印
                        return;
                    }

                    //检测用户是否取消打印
                    if(printerHelper.isStopPrintThread()) {
                        // A cancel frame is sent only if getSendPrintNum shows that at least one
                        // label already went out; this holds for every cancel path below as well.
                        System.out.println("程序请求取消打印操作！");
                        //取消打印需要发送一条指令
                        if(printerHelper.getSendPrintNum() > 0) {
                            sendCancelUntilAck();
                        }
                        printerHelper.callbackPrinterOperateInterface(777);  //用户取消打印
                        return;
                    }

                    // Setting resend primes the RFID and band send loops below, so each sends at
                    // least once.
                    lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;

                    //更新当前打印进度
                    printerHelper.setCurrPrintNum((printerHelper.getPrintCounts() * listIndex) + printCounts);
                    // The current number is entries done × copies + this copy, so 3 copies with
                    // listIndex 1 and printCounts 2 give 5. On the job's last label the progress
                    // button is hidden unless a pause is in effect.
                    if (printerHelper.getPrintListCount() * printerHelper.getPrintCounts() - printerHelper.getCurrPrintNum() <= 0) {
                        //刷新打印完成时的进度页面
                        if(!printerHelper.isPrinterAutoPause() && !printerHelper.isPausePrintThread()) {
                            ixvodorPrinterAsyncProgress.hiddenProgressButton();
                        }
                    }

                    //检查本地缓冲区点阵数据是否已准备好
                    while (printerHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || printerHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {

                        //检测用户是否取消打印点阵操作
                        if(printerHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if(printerHelper.getSendPrintNum() > 0) {
                                sendCancelUntilAck();
                            }
                            printerHelper.callbackPrinterOperateInterface(777);  //用户取消打印
                            return;
                        }

                        // Waits until there is a pending entry and a queued dot list. If the dot
                        // array thread has stopped in the meantime, no data can arrive, so the job
                        // ends with −1.
                        if (!printerHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if(printerHelper.getSendPrintNum() > 0) {
                                sendCancelUntilAck();
                            }
                            printerHelper.callbackPrinterOperateInterface(-1);   //打印异常
                            return;
                        }

                        //刷新打印窗口上的打印进度文字
                        ixvodorPrinterAsyncProgress.showTitle = printerHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = printerHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        ixvodorPrinterAsyncProgress.showRemark = "";
                        ixvodorPrinterAsyncProgress.showIntro = "";

                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // For RFID printers, content exists if either an RFID string or a dot list is
                    // queued; for other printers only a dot list counts. Without content the job
                    // ends with No_Printing_Content.
                    boolean IsNoPrintContent = (printerHelper.isRFIDPrinter() ? (printerHelper.getDotArrayThreadClass().getRfidStringList().size() == 0 && printerHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) : (printerHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0));
                    if (IsNoPrintContent) {
                        System.out.println("无打印内容！");
                        if(printerHelper.getSendPrintNum() > 0) {
                            sendCancelUntilAck();
                        }
                        printerHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);  //无打印内容
                        return;
                    }

                    System.out.println("======打印第" + printerHelper.getCurrPrintNum() + "张，开始======");

                    //刷新打印窗口上的打印进度文字
                    if(printerHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = printerHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = printerHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }else {
                        ixvodorPrinterAsyncProgress.showTitle = printerHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = printerHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = printerHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    //RFID打印
                    String printEPCContent = "";
                    // Only the head of each RFID queue is used. A missing storage location or byte
                    // type defaults to the EPC area and single-byte encoding.
                    if (printerHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                        printEPCContent = printerHelper.getDotArrayThreadClass().getRfidStringList().get(0);                                   //使用队列首数据
                    }

                    if (!printEPCContent.isEmpty()) {

                        ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if (printerHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                            storageLocation = printerHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }

                        ixvodorPrinterOperateAPI.RFIDStorageByteType storageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if (printerHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                            storageByteType = printerHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }

                        //检测双字标签内容的有效性
                        if (storageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            // Double-byte content must be a hex string, or the job ends with
                            // Print_Rfid_Error. An odd digit count gets a trailing "0", so "ABC"
                            // becomes "ABC0" and yields two bytes.
                            if (!printEPCContent.matches("^[A-Fa-f0-9]+$")) {
                                System.out.println("RFID内容（" + printEPCContent + "），不符合双字节类型存储规则！");
                                if(printerHelper.getSendPrintNum() > 0) {
                                    sendCancelUntilAck();
                                }
                                printerHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Print_Rfid_Error);
                                return;
                            }
                            int hexValidNum = printEPCContent.length() % 2;
                            if (hexValidNum != 0) {
                                printEPCContent += "0";
                            }
                        }

                        byte[] rfidByteData = null;
                        switch (storageByteType) {
                            case double_byte:
                                // The digits at positions i and i + 1 are merged into one byte by
                                // HexStringUnite2Bytes, so n digits give n / 2 bytes.
                                rfidByteData = new byte[printEPCContent.length() / 2];
                                for (int i = 0; i < printEPCContent.length(); i += 2) {
                                    char low = printEPCContent.charAt(i);
                                    char high = printEPCContent.charAt(i + 1);
                                    rfidByteData[i / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(low, high);
                                }
                                break;
                            default:
                                // Single-byte content goes through toHexString and is capped at
                                // 256 hex characters before HexString2Bytes. Empty output leaves
                                // rfidByteData null, which skips the RFID frame and goes straight
                                // to the dot print.
                                String hexString = ixvodorPrinterByteHelper.toHexString(printEPCContent);
                                if (!hexString.isEmpty()) {
                                    if (hexString.length() > 256) {
                                        hexString = hexString.substring(0, 256);                                 //最多取前128个字节
                                    }
                                    rfidByteData = ixvodorPrinterByteHelper.HexString2Bytes(hexString);
                                }
                                break;
                        }

                        if (rfidByteData != null) {

                            //检查数组长度是否为偶数，如果是单数长度EPC时，需要多补足一字节
                            int CheckLenNum = rfidByteData.length % 2;
                            // An odd byte count is padded with one zero byte at the end, so 5
                            // bytes become 6.
                            if (CheckLenNum != 0) {
                                byte[] newByteData = new byte[rfidByteData.length + 1];
                                System.arraycopy(rfidByteData, 0, newByteData, 0, rfidByteData.length);
                                newByteData[newByteData.length - 1] = 0;
                                rfidByteData = newByteData;
                            }

                            ArrayList<byte[]> arrayList = new ArrayList<>();
                            arrayList.add(rfidByteData);

                            // The RFID frame is resent until the reply is not resend. On resnull,
                            // error or reprint the copy is retried from the start, and the next
                            // monitorPrintStatus call deals with the printer's state first.
                            while (lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                                byte[] response = sendRfidData(arrayList, storageLocation);
                                lastResponse = parsingResponseByteArray(response);
                            }

                            if(lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull
                                    || lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.error
                                    || lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.reprint) {
                                printCounts--;
                                continue;
                            }

                            // Resetting to resend primes the first band's send loop.
                            lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;

                        }

                    }

                    //普通点阵打印
                    ArrayList<ixvodorPrinterByteArrayHelper> currDotByteArrayListHelpers = printerHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);    //使用队列首数据

                    // The head dot list holds this entry's bands in order. A null or empty list
                    // skips this copy without counting it as sent.
                    if (currDotByteArrayListHelpers == null || currDotByteArrayListHelpers.size() <= 0) {
                        continue;
                    }

                    // The horizontal offset comes from this entry's label rectangle: element 1
                    // when the print direction is 0 or 2, otherwise element 0. It is scaled by
                    // CreateP31DotArray.verticalScale and passed through MathFloat before the cast
                    // to int. The rectangle list is read at listIndex, while the dot queue is read
                    // at its head.
                    float rectLeft = printerHelper.getDotArrayThreadClass().getLabelRectangleList().get(listIndex)[1] * CreateP31DotArray.verticalScale;          //起始点X组合值
                    if (printerHelper.getPrintDirect() != 0 && printerHelper.getPrintDirect() != 2) {
                        rectLeft = printerHelper.getDotArrayThreadClass().getLabelRectangleList().get(listIndex)[0] * CreateP31DotArray.verticalScale;          //起始点X组合值
                    }
                    rectLeft = (ixvodorPrinterManager.MathFloat(rectLeft));                   //起始点X组合值

                    // isExit records an exit reply from any band but does not stop the bands that
                    // follow. It is acted on only after the label has been counted.
                    boolean isExit = false;
                    for (int j = 0; j < currDotByteArrayListHelpers.size(); j++) {

                        ixvodorPrinterByteArrayHelper anArrayHbytes = currDotByteArrayListHelpers.get(j);
                        // Counts the bands still to come: with four bands, j = 0..3 gives 3, 2, 1,
                        // 0, which goes into byte 15 of the label frame.
                        int maxOfyLabeArrayH = currDotByteArrayListHelpers.size() - j - 1;

                        while (lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                            byte[] response = sendLabelData(anArrayHbytes.getByteArray(), anArrayHbytes.getHeight(), maxOfyLabeArrayH, (int) rectLeft);
                            lastResponse = parsingResponseByteArray(response);
                        }

                        // After a wait reply the band is not resent. Status is polled instead, and
                        // a resend reply during polling is turned back into wait so the loop keeps
                        // polling rather than leaving with resend.
                        while (lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.wait) {
                            byte[] response = sendCommand(PrintCommand.search);
                            lastResponse = parsingResponseByteArray(response);
                            if(lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                                lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.wait;
                            }
                        }

                        if(lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.exit) {
                            isExit = true;
                        }

                        // A missing reply after any band ends the job with −1 at once.
                        if(lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
                            printerHelper.callbackPrinterOperateInterface(-1);   //打印异常
                            return;
                        }

                        // An error or reprint reply breaks out of the band loop with printCounts
                        // decremented. The check after the loop then skips counting this copy, so
                        // the same copy is printed again from its first band.
                        if(lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull
                                || lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.error
                                || lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.reprint) {
                            printCounts--;
                            break;
                        }

                        // Resetting to resend primes the next band's send loop.
                        lastResponse.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                    }

                    if(lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
                        printerHelper.callbackPrinterOperateInterface(-1);   //打印异常
                        return;
                    }

                    if(lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull
                            || lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.error
                            || lastResponse.responseType == ixvodorPrinterParsingProtocol.ResponseType.reprint) {
                        continue;
                    }

                    //标签打印完成后，更新已发送数量
                    printerHelper.setSendPrintNum((printerHelper.getPrintCounts() * listIndex) + printCounts);
                    // A copy counts as sent only after all its bands went through. sendPrintNum
                    // uses the same formula as the current number, and callback 999 reports the
                    // progress.
                    System.out.println("======打印第" + printerHelper.getSendPrintNum() + "张，结束======");

                    //标签打印完成，回调函数
                    printerHelper.callbackPrinterOperateInterface(999);                          //实时反馈当前打印进度

                    // An exit reply seen during the bands cancels the job only if labels remain;
                    // if this was the last label, the job finishes normally.
                    if(isExit && printerHelper.getSendPrintNum() < (printerHelper.getPrintListCount() * printerHelper.getPrintCounts())) {
                        System.out.println("打印机请求取消打印操作！");
                        //取消打印需要发送一条指令
                        sendCancelUntilAck();
                        printerHelper.callbackPrinterOperateInterface(-1);                      //打印机请求取消打印
                        return;
                    }
                }

                //从打印队列中移除取出的首个点阵数据
                if (printerHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    // The heads of the dot, RFID string, byte-type and location queues are
                    // dropped, and the pending count lowered by one, only after all copies of the
                    // entry are done, so the next entry reads fresh heads.
                    printerHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                }
                if (printerHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                    printerHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                }
                if (printerHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                    printerHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                }
                if (printerHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                    printerHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                }
                printerHelper.getDotArrayThreadClass().setPrintWaitCount(printerHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);         //待打印数量-1

            }

            // Reached only when every entry and every copy went through; 0 is the completion code.
            printerHelper.callbackPrinterOperateInterface(0);   //打印完成

            System.out.println("打印操作完成！");

        } catch (Exception e) {
            //标签打印异常，通知
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            // On this path the exception message is only printed and no cancel frame is sent, even
            // if labels already went out.
            printerHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);                 //发送打印指令异常

        }

    }

}
