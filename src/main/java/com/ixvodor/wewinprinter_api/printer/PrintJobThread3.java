/*
 * Runs one print job on its own thread. It waits for the printer link and for the dot-array
 * generator to queue pages. Then, for every queued template and every copy of it, it sends
 * optional RFID data and the template's dot-array bands as framed commands, parsing each reply
 * with the inherited protocol parser. Every frame has header 0x66, a low/high length pair, a
 * command byte, a payload and a trailing check byte from the printer helper. Reply state lives in
 * lastResponse, whose responseType drives the resend, wait, pause and retry loops, while pause and
 * stop flags on the shared helper steer handleResponses before each copy. The generator's queues
 * are read at index 0 and popped together once all copies of a template are sent; progress text
 * goes to the static fields of ixvodorPrinterAsyncProgress and outcomes to
 * callbackPrinterOperateInterface.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/*发送打印机操作线程*/
class PrintJobThread3 extends ixvodorPrinterParsingProtocol implements Runnable {
    /**
     * Shared helper holding the connection, job settings, pause and stop flags, the generator
     * thread object and the callback; the same instance is handed to the parent parser in the
     * constructor.
     */
    private final ixvodorPrinterOperateHelper printer;
    /**
     * Most recent parsed reply. Its responseType is the state of every send loop here: setting it
     * to resend before a send makes the following while loop transmit at least once, and each loop
     * replaces the whole object with the newly parsed reply.
     */
    private ResponseResult lastResponse = new ResponseResult();
    /**
     * Sub-commands of the 0x10 status frame; sendStatusCommand maps search, pause, restore and
     * cancel to 0, 1, 2 and 3.
     */
    private enum Command {search, pause, restore, cancel}
    public PrintJobThread3(ixvodorPrinterOperateHelper printer) {
        super(printer);
        this.printer = printer;
    }

    /*点阵的垂直缩放比，由生成点阵的类给出*/
    protected float verticalScale() {
        // run multiplies the label's horizontal start coordinate by this factor, so changing it
        // moves every band sent for every template.
        return CreateL1DotArray.verticalScale;
    }

    /*程序请求取消打印操作时，向打印机发送取消命令*/
    private void cancelPrint(){
        // Starts at resend so the cancel frame goes out at least once; it is repeated only while
        // the parser asks for a resend, and any other reply type ends the loop with no further
        // check of what the printer did.
        ResponseType cancelResponseType = ResponseType.resend;
        while (cancelResponseType == ResponseType.resend) {
            cancelResponseType = parsingResponseByteArray(this.sendStatusCommand(Command.cancel)).responseType;
        }
    }
    /*发送打印机状态查询或控制命令*/
    private byte[] sendStatusCommand(Command command){
        // Fixed six-byte frame: header, total length 6 as low and high byte, command type 0x10,
        // the sub-command, then the check byte.
        byte[] statusBytes = new byte[6];
        statusBytes[0] = 0x66;                                                                                          //数据头
        statusBytes[1] = 0x06;                                                                                          //数据总长度（低字节）
        statusBytes[2] = 0x00;                                                                                          //数据总长度（高字节）
        statusBytes[3] = 0x10;                                                                                          //命令类型
        switch (command){
            case pause: statusBytes[4] = 0x01; break;
            case restore: statusBytes[4] = 0x02; break;
            case cancel: statusBytes[4] = 0x03; break;
            // search, and any value without its own case, sends 0, a plain status query that
            // changes nothing on the printer.
            case search: default: statusBytes[4] = 0x00;
        }
        // getCheckNum is handed the full array while index 5 still holds 0, so every other byte
        // must be in place before this call.
        statusBytes[5] = this.printer.getCheckNum(statusBytes);                                                         //校验位
        // Returns the raw reply bytes; every caller passes them straight to
        // parsingResponseByteArray.
        return this.printer.sendMessage(statusBytes, 0, true, 10000);
    }
    /*发送RFID数据*/
    private byte[] sendRfidData(ArrayList<byte[]> rfidBytesList, ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation){
        // Starts at 5 for header, two length bytes, command byte and check byte; each entry then
        // adds a location byte, a length byte and its data. Example: one 6-byte entry gives 5 + 2
        // + 6 = 13 bytes, with data at indices 4 to 11 and the check byte at 12.
        int rfidDataLength = 5;
        ArrayList<byte[]> rfidDataBytesList = new ArrayList<>();
        for(byte[] rfidBytes : rfidBytesList){
            rfidDataLength += 2 + rfidBytes.length;
            byte[] rfidDataBytes = new byte[2 + rfidBytes.length];
            // Location codes: reserved 0, epc 1, tid 2, user 3; epc is also the fallback for any
            // other value.
            switch (rfidStorageLocation){
                case reserved: rfidDataBytes[0] = 0x00; break;
                case tid: rfidDataBytes[0] = 0x02; break;
                case user: rfidDataBytes[0] = 0x03; break;
                case epc: default: rfidDataBytes[0] = 0x01; break;
            }
            // Only the low 8 bits of the entry's data length are stored in this byte.
            rfidDataBytes[1] = (byte)(rfidBytes.length & 0xFF);
            int lineIndex = 2;
            for(byte intByte : rfidBytes){
                rfidDataBytes[lineIndex] = intByte;
                lineIndex ++;
            }
            rfidDataBytesList.add(rfidDataBytes);
        }
        byte[] printBytes = new byte[rfidDataLength];                                                                   //发送的字节数组
        printBytes[0] = 0x66;                                                                                           //数据头
        // The code reads the helper's byte array big-endian: above 0xFF, element 1 is the low byte
        // and element 0 the high byte; otherwise element 0 alone is the low byte and the high byte
        // is 0. Every 16-bit field in sendDotArray is encoded the same way.
        byte[] printIntByteArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(rfidDataLength));
        if(rfidDataLength > 0x00FF){
            printBytes[1] = printIntByteArray[1];                                                                       //数据总长度（低字节）
            printBytes[2] = printIntByteArray[0];                                                                       //数据总长度（高字节）
        } else {
            printBytes[1] = printIntByteArray[0];                                                                       //数据总长度（低字节）
            printBytes[2] = 0x00;                                                                                       //数据总长度（高字节）
        }
        printBytes[3] = 0x1A;                                                                                           //命令类型
        // Entries are packed back to back from index 4 in list order, filling the frame up to the
        // byte before the check byte.
        int lineIndex = 4;                                                                                              //缓存区起始序号
        for(byte[] templateLineByteArray : rfidDataBytesList){
            for(byte byteLine : templateLineByteArray){
                printBytes[lineIndex] = byteLine;
                lineIndex ++;
            }
        }
        // Computed only after all entries are copied, for the same reason as in sendStatusCommand.
        printBytes[rfidDataLength - 1] = this.printer.getCheckNum(printBytes);                                          //校验位
        // Unlike the status and dot-array frames, this one uses the two-argument sendMessage.
        return this.printer.sendMessage(printBytes, 0);
    }
    /**
     * Builds and sends one 0x1B frame carrying one band of dot data plus the job settings. Layout
     * is 17 header bytes, the band, then one check byte, so a 100-byte band makes a 118-byte
     * frame. verticalHeight goes to bytes 13-14, horizontalIndex to bytes 11-12 and verticalIndex
     * to byte 15; run passes the number of bands still to follow as verticalIndex.
     */
    private byte[] sendDotArray(byte[] printDotArray, int verticalIndex, int verticalHeight, int horizontalIndex){
        int startLength = 17;                                                                                           //点阵数据开始字符串长度
        int dotArrayByteLength = printDotArray.length;                                                                  //点阵数据字节长度
        // Despite its name this is the frame length, not an index; the check byte sits at this
        // value minus 1.
        int printBytesLastIndex = (startLength + dotArrayByteLength) + 1;                                               //发送的字节数组索引
        byte[] printBytes = new byte[printBytesLastIndex];                                                              //发送的字节数组
        printBytes[0] = 0x66;                                                                                           //数据头
        byte[] printIntByteArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(printBytesLastIndex));
        if(printBytesLastIndex > 0x00FF){
            printBytes[1] = printIntByteArray[1];                                                                       //数据总长度（低字节）
            printBytes[2] = printIntByteArray[0];                                                                       //数据总长度（高字节）
        } else {
            printBytes[1] = printIntByteArray[0];                                                                       //数据总长度（低字节）
            printBytes[2] = 0x00;                                                                                       //数据总长度（高字节）
        }
        printBytes[3] = 0x1B;                                                                                           //命令类型
        int printDarkness = this.printer.getDarkness();                                                                 //打印浓度
        // Darkness fills bits 0-4. A positive setting keeps its low five bits, for example 12
        // gives 0x0C; zero or a negative value falls back to 0x1F.
        int printDarknessHex = 0x1F;
        if(printDarkness > 0){
            printDarknessHex = printDarknessHex & (printDarkness & 0x1F);
        }
        // Bits 5-7 describe the label gap. With a negative gap value they follow the clearance
        // type: ddf 0x20, translucent 0, blackmark 0x40, anything else 0xE0; a gap of 0 or more
        // forces the ddf bit. Example: darkness 12 with blackmark gives 0x4C.
        if(this.printer.getDdfGap() < 0){
            switch (this.printer.getLabelClearanceType()){
                case ddf: printBytes[4] = (byte)(printDarknessHex | 0x20); break;
                case translucent: printBytes[4] = (byte)printDarknessHex; break;
                case blackmark: printBytes[4] = (byte)(printDarknessHex | 0x40); break;
                default: printBytes[4] = (byte)(printDarknessHex | 0xE0); break;
            }
        } else {
            printBytes[4] = (byte)(printDarknessHex | 0x20);
        }
        int saveMode = this.printer.getLabelSaveType().getValue();                                                      //保存模式
        // A negative cut type keeps the value 7; otherwise only its low three bits are used.
        int cutMode = 7;
        int labelCutType = this.printer.getLabelCutType();
        if(labelCutType >= 0){
            cutMode = labelCutType & 0x07;
        }
        // Save mode takes bits 3-4 and cut mode bits 0-2. Example: save mode 1 and cut mode 2 give
        // (0x08 & 0x18) | 2 = 0x0A.
        printBytes[5] = (byte)(((saveMode << 3) & 0x18) | cutMode);                                                     //保存模式（D3～D4）、打印模式（D0～D2）
        // Bytes 6-7 hold the total copies of the whole job, template count times copies per
        // template; 4 templates of 3 copies give 12.
        byte[] printNumIntByteArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(this.printer.getPrintListCount() * this.printer.getPrintCounts()));
        if((this.printer.getPrintListCount() * this.printer.getPrintCounts()) > 0x00FF){
            printBytes[6] = printNumIntByteArray[1];                                                                    //打印数量（低字节）
            printBytes[7] = printNumIntByteArray[0];                                                                    //打印数量（高字节）
        } else {
            printBytes[6] = printNumIntByteArray[0];                                                                    //打印数量（低字节）
            printBytes[7] = 0x00;                                                                                       //打印数量（高字节）
        }
        // Bytes 8-9 carry the running copy number that run sets before each copy, so every band of
        // one copy repeats the same value.
        byte[] currPrintNumIntByteArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(this.printer.getCurrPrintNum()));
        if(this.printer.getCurrPrintNum() > 0x00FF){
            printBytes[8] = currPrintNumIntByteArray[1];                                                                //当前已打印张数（低字节）
            printBytes[9] = currPrintNumIntByteArray[0];                                                                //当前已打印张数（高字节）
        } else {
            printBytes[8] = currPrintNumIntByteArray[0];                                                                //当前已打印张数（低字节）
            printBytes[9] = 0x00;                                                                                       //当前已打印张数（高字节）
        }
        // Always one page per frame.
        printBytes[10] = (byte)0x01;                                                                                    //每次打印页数
        byte[] horizontalIndexIntByteArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(horizontalIndex));
        if(horizontalIndex > 0x00FF){
            printBytes[11] = horizontalIndexIntByteArray[1];                                                            //开始位置（低字节）
            printBytes[12] = horizontalIndexIntByteArray[0];                                                            //开始位置（高字节）
        } else {
            printBytes[11] = horizontalIndexIntByteArray[0];                                                            //开始位置（低字节）
            printBytes[12] = 0x00;                                                                                      //开始位置（高字节）
        }
        byte[] printDotArrayVerticalHeightByteArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(verticalHeight));
        if(verticalHeight > 0x00FF){
            printBytes[13] = printDotArrayVerticalHeightByteArray[1];                                                   //点阵行数（低字节）
            printBytes[14] = printDotArrayVerticalHeightByteArray[0];                                                   //点阵行数（高字节）
        } else {
            printBytes[13] = printDotArrayVerticalHeightByteArray[0];                                                   //点阵行数（低字节）
            printBytes[14] = 0x00;                                                                                      //点阵行数（高字节）
        }
        // Only the low byte of verticalIndex is sent, which is why run caps the remaining-band
        // count at 0xFF.
        printBytes[15] = (byte)(verticalIndex & 0xFF);                                                                  //点阵文件位置（垂直）
        printBytes[16] = (byte)0x00;                                                                                    //点阵模式
        // Band data starts right after the 17 header bytes and ends before the check byte.
        int lineIndex = 17;                                                                                             //缓存区起始序号
        for(byte intByte : printDotArray){
            printBytes[lineIndex] = intByte;
            lineIndex ++;
        }
        printBytes[printBytesLastIndex - 1] = this.printer.getCheckNum(printBytes);                                     //校验位
        return this.printer.sendMessage(printBytes, 0, true, 10000);
    }
    /*处理打印机状态响应*/
    private void handleResponses(){
        /*确认是否一直持续错误响应*/
        if(this.lastResponse.responseType == ResponseType.exit){
            // A cancel already recorded by the printer is left for run to act on; no polling
            // happens.
            return;
        }
        /*出现未知返回时自动重新发送*/
        if(this.lastResponse.responseType == ResponseType.resnull){
            // A missing reply on entry is turned into resend so the loop below polls the printer
            // again rather than giving up at once.
            this.lastResponse.responseType = ResponseType.resend;
        }
        // Error code last reported to the callback, so each change of reError is reported once; 0
        // means no error is outstanding.
        int lastPrintError = 0;
        // Keeps polling while the printer wants a resend, is paused, reports an error or asks to
        // wait. Any other type, such as success, reprint, or a missing reply to the status query
        // below, ends the loop after the current pass and is inspected by run.
        while (this.lastResponse.responseType == ResponseType.resend || this.lastResponse.responseType == ResponseType.pause || this.lastResponse.responseType == ResponseType.error || this.lastResponse.responseType == ResponseType.wait) {
            /*程序请求停止打印线程*/
            if(this.printer.isStopPrintThread()){
                // A stop request leaves lastResponse as it is; run checks the stop flag right
                // after this returns.
                return;
            }
            if(this.lastResponse.requestType == RequestType.pause) {
                // A pause asked for by the printer forces pause so the loop keeps polling.
                this.lastResponse.responseType = ResponseType.pause;
            }
            /*打印机请求取消打印操作时退出*/
            if(this.lastResponse.requestType == RequestType.cancel) {
                // Marking exit makes run report the cancel with -1 and end the job.
                this.lastResponse.responseType = ResponseType.exit;
                return;
            }
            /*程序请求暂停打印操作*/
            if(this.printer.isPausePrintThread() && !this.printer.isPrinterAutoPause()){
                System.out.println("程序请求暂停打印操作！");
                /*请求打印机暂停打印操作*/
                this.printer.setPrinterAutoPause(true);
                this.lastResponse.responseType = ResponseType.resend;
                while (this.lastResponse.responseType == ResponseType.resend){
                    this.lastResponse = this.parsingResponseByteArray(this.sendStatusCommand(Command.pause));
                }
            }
            /*程序请求恢复打印操作*/
            if(!this.printer.isPausePrintThread() && this.printer.isPrinterAutoPause()){
                System.out.println("程序请求恢复打印操作！");
                /*请求打印机恢复打印操作*/
                this.printer.setPrinterAutoPause(false);
                this.lastResponse.responseType = ResponseType.resend;
                while (this.lastResponse.responseType == ResponseType.resend){
                    this.lastResponse = this.parsingResponseByteArray(this.sendStatusCommand(Command.restore));
                }
                lastPrintError = 0;
            }
            /*发送打印机状态查询命令*/
            this.lastResponse = this.parsingResponseByteArray(this.sendStatusCommand(Command.search));
            /*打印机出现错误停止打印*/
            if(this.lastResponse.responseType == ResponseType.error){
                // An error reply marks the printer as paused; a later success reply clears the
                // flag below.
                this.printer.setPrinterAutoPause(true);
            }
            /*打印机请求暂停打印操作*/
            if(this.lastResponse.responseType == ResponseType.pause){
                // The Printer_Pause callback fires only for a pause that neither the program asked
                // for nor was already known; the flag is set either way.
                if(!this.printer.isPausePrintThread() && !this.printer.isPrinterAutoPause()){
                    System.out.println("打印机请求暂停打印操作！");
                    this.printer.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Pause);
                }
                this.printer.setPrinterAutoPause(true);
            }
            /*打印机请求恢复打印操作*/
            if(this.lastResponse.responseType == ResponseType.success){
                // Printer_Restore fires only when the program is paused and the printer was marked
                // paused; success clears the flag and the error memory in every case and also ends
                // the loop after this pass.
                if(this.printer.isPausePrintThread() && this.printer.isPrinterAutoPause()){
                    System.out.println("打印机请求恢复打印操作！");
                    this.printer.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Restore);
                }
                this.printer.setPrinterAutoPause(false);
                lastPrintError = 0;
            }
            /*通知打印机错误*/
            if(lastPrintError != this.lastResponse.reError){
                lastPrintError = this.lastResponse.reError;
                if(lastPrintError != 0) {
                    this.printer.callbackPrinterOperateInterface(lastPrintError);
                } else {
                    if(this.printer.isPausePrintThread()){
                        ixvodorPrinterAsyncProgress.showTitle = this.printer.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = this.printer.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = this.printer.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = this.printer.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = this.printer.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                }
            }
        }
    }


    /**
     * Runs the whole job: connection and readiness checks, then the copy loop. Every way out
     * reports through callbackPrinterOperateInterface, and any exception ends in OperateError.
     */
    @Override
    public void run() {
        try {
            // Counts 100 ms polls; at most 10 are made, about one second, before the connection is
            // treated as failed.
            int checkCount = 0;
            /*等待打印机与程序完成通信*/
            while (!this.printer.isConnected() && checkCount < 10) {
                /*程序请求取消打印操作*/
                if (this.printer.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    // 777 is the code this thread reports on every program-requested stop.
                    this.printer.callbackPrinterOperateInterface(777);
                    return;
                }
                checkCount++;
                /*每隔100毫秒执行一次*/
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            /*测试与打印机连接状态*/
            if (checkCount >= 10) {
                System.out.println("打印机连接异常！");
                this.printer.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);
                return;
            }
            /*等待打印机连接测试完成与打印机完成通信*/
            while (this.printer.isCheckingConnection()){
                if(this.printer.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    this.printer.callbackPrinterOperateInterface(777);
                    return;
                }
                /*每隔10毫秒执行一次*/
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            /*检查串口占用情况*/
            if (this.printer.isSerialWorking()) {
                System.out.println("打印机串口被占用！");
                this.printer.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);
                return;
            }
            /*处理打印机点阵数据生成线程存在延迟时的等待问题*/
            while (this.printer.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                if (this.printer.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    this.printer.callbackPrinterOperateInterface(777);
                    return;
                }
                ixvodorPrinterAsyncProgress.showTitle = this.printer.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = this.printer.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";
                /*每隔5毫秒执行一次*/
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Repeats the restore command while the parser asks for a resend, so the printer
            // leaves any earlier pause before the first copy; the reply stays in lastResponse for
            // the first handleResponses call.
            while (this.lastResponse.responseType == ResponseType.resend) {
                /*程序请求取消打印操作*/
                if (this.printer.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    this.printer.callbackPrinterOperateInterface(777);
                    return;
                }
                /*发送恢复操作命令*/
                this.lastResponse = this.parsingResponseByteArray(this.sendStatusCommand(Command.restore));
            }
            /*显示暂停打印操作按钮*/
            if (!this.printer.isHiddenPrintButton()) {
                // The button shows the state matching whether the program is currently paused.
                ixvodorPrinterAsyncProgress.refreshProgressButton(this.printer.isPausePrintThread());
            }
            /*循环打印所有字节数组*/
            for (int j = 0; j < this.printer.getPrintListCount(); j++) {
                for (int n = 1; n <= this.printer.getPrintCounts(); n++) {
                    /*处理打印机状态响应*/
                    this.handleResponses();
                    /*处理无法恢复下位机操作的情况*/
                    if (this.lastResponse.responseType == ResponseType.exit || this.lastResponse.responseType == ResponseType.resnull) {
                        /*确认是否一直持续错误响应*/
                        if(this.lastResponse.responseType == ResponseType.resnull){
                            // exit and resnull after status polling mean the printer cancelled or
                            // stopped answering; both end the job with -1 and differ only in the
                            // log line.
                            System.out.println("打印机无应答！");
                        } else {
                            System.out.println("打印机请求取消打印操作！");
                        }
                        /*通知打印机错误*/
                        this.printer.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    /*程序请求取消打印操作*/
                    if (this.printer.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        // A cancel frame goes to the printer only if at least one copy has already
                        // been sent.
                        if(this.printer.getSendPrintNum() > 0){
                            this.cancelPrint();
                        }
                        /*通知打印机错误*/
                        this.printer.callbackPrinterOperateInterface(777);
                        return;
                    }
                    // Resetting to resend makes the RFID and band send loops below transmit at
                    // least once.
                    lastResponse.responseType = ResponseType.resend;
                    /*设置当前已打印数量*/
                    this.printer.setCurrPrintNum((this.printer.getPrintCounts() * j) + n);
                    /*处理自动停止显示暂停打印操作按钮*/
                    int waitPrintNum = ((this.printer.getPrintListCount() * this.printer.getPrintCounts()) - this.printer.getCurrPrintNum());
                    // On the last copy, with nothing paused, the pause button is hidden because no
                    // later copy remains to pause.
                    if(waitPrintNum <= 0 && !this.printer.isPrinterAutoPause() && !this.printer.isPausePrintThread()){
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }
                    /*处理打印机点阵数据生成线程存在延迟时的等待问题*/
                    while (this.printer.getDotArrayThreadClass().getPrintWaitCount() == 0 || this.printer.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        // The generator may lag behind; this waits until a ready page with dot
                        // data exists, polling every 5 ms, and stops on a program stop request.
                        if (this.printer.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if(this.printer.getSendPrintNum() > 0){
                                this.cancelPrint();
                            }
                            /*通知打印机错误*/
                            this.printer.callbackPrinterOperateInterface(777);
                            return;
                        }
                        /*确认打印线程是否已经中断！*/
                        if(!this.printer.getDotArrayThreadClass().isDotArrayThreadRunning()){
                            // If the generator thread has ended while no page is ready, no more
                            // data can arrive, so the job cancels if needed and reports -1.
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if(this.printer.getSendPrintNum() > 0){
                                this.cancelPrint();
                            }
                            /*通知打印机错误*/
                            this.printer.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        ixvodorPrinterAsyncProgress.showTitle = this.printer.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = this.printer.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        ixvodorPrinterAsyncProgress.showRemark = "";
                        ixvodorPrinterAsyncProgress.showIntro = "";
                        /*每隔5毫秒执行一次*/
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    /*测试是否有打印内容*/
                    boolean printContentCheck = false;
                    // RFID printers accept a page that has RFID text only; other printers need dot
                    // data. Without content the job cancels if copies were sent and reports
                    // No_Printing_Content.
                    if(this.printer.isRFIDPrinter()){
                        if(this.printer.getDotArrayThreadClass().getRfidStringList().size() != 0 ||
                           this.printer.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0){
                            printContentCheck = true;
                        }
                    } else {
                        if(this.printer.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0){
                            printContentCheck = true;
                        }
                    }
                    /*通知打印机错误*/
                    if (!printContentCheck) {
                        System.out.println("无打印内容！");
                        if(this.printer.getSendPrintNum() > 0){
                            this.cancelPrint();
                        }
                        /*通知打印机错误*/
                        this.printer.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);
                        return;
                    }
                    System.out.println("======打印第" + this.printer.getCurrPrintNum() + "张，开始======");
                    if(this.printer.isPausePrintThread()){
                        ixvodorPrinterAsyncProgress.showTitle = this.printer.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = this.printer.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = this.printer.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = this.printer.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = this.printer.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                    /*打印RFID内容*/
                    String rfidContent = "";
                    if(this.printer.getDotArrayThreadClass().getRfidStringList().size() > 0){
                        // Only the head entry belongs to the current template; an empty list or an
                        // empty string skips the RFID step entirely.
                        rfidContent = this.printer.getDotArrayThreadClass().getRfidStringList().get(0);
                    }
                    /*发送RFID内容不为空时发送RFID打印指令*/
                    if (!rfidContent.isEmpty()) {
                        /*获取RFID打印设置*/
                        ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        // Location defaults to epc and byte type to single_byte when the generator
                        // supplied none.
                        if(this.printer.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0){
                            rfidStorageLocation = this.printer.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if(this.printer.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0){
                            rfidStorageByteType = this.printer.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }
                        if(rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            // double_byte content must consist of hex digits only; anything else
                            // cancels if needed and ends with Print_Rfid_Error.
                            if(!rfidContent.matches("^[A-Fa-f0-9]+$")){
                                System.out.println("RFID内容（" + rfidContent + "），不符合双字节类型存储规则！");
                                if(this.printer.getSendPrintNum() > 0){
                                    this.cancelPrint();
                                }
                                /*通知打印机错误*/
                                this.printer.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Print_Rfid_Error);
                                return;
                            }
                            if (rfidContent.length() % 2 != 0) {
                                // An odd digit count is padded on the right: "ABC" becomes "ABC0",
                                // which gives bytes 0xAB and 0xC0.
                                rfidContent += "0";
                            }
                        }
                        byte[] rfidStorageBytes = null;
                        switch (rfidStorageByteType) {
                            case double_byte:
                                // Each pair of digits becomes one byte, high digit first, so the
                                // array is half the string length.
                                rfidStorageBytes = new byte[rfidContent.length() / 2];
                                for (int i = 0; i < rfidContent.length(); i += 2) {
                                    char highChar = rfidContent.charAt(i);
                                    char lowChar = rfidContent.charAt(i + 1);
                                    rfidStorageBytes[i / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(highChar, lowChar);
                                }
                                break;
                            case single_byte:
                            default:
                                // single_byte content is turned into hex text by the helper and
                                // cut to 256 hex digits, which is 128 bytes.
                                String rfidContentString = ixvodorPrinterByteHelper.toHexString(rfidContent);
                                if (!rfidContentString.isEmpty()) {
                                    /*设置最大RFID存储内容为128个字节*/
                                    if (rfidContentString.length() > 256) {
                                        rfidContentString = rfidContentString.substring(0, 256);
                                    }
                                    rfidStorageBytes = ixvodorPrinterByteHelper.HexString2Bytes(rfidContentString);
                                }
                                break;
                        }
                        // Null only when single_byte conversion gave empty text; then no RFID
                        // frame is sent for this copy.
                        if (rfidStorageBytes != null) {
                            /*双字节补齐*/
                            byte[] doubleRfidStorageBytes;
                            // Data is padded to an even byte count with one trailing 0x00, so 5
                            // bytes become 6.
                            if (rfidStorageBytes.length % 2 != 0) {
                                doubleRfidStorageBytes = new byte[rfidStorageBytes.length + 1];
                                System.arraycopy(rfidStorageBytes, 0, doubleRfidStorageBytes, 0, rfidStorageBytes.length);
                                doubleRfidStorageBytes[doubleRfidStorageBytes.length - 1] = 0x00;
                            } else {
                                doubleRfidStorageBytes = rfidStorageBytes;
                            }
                            /*设定RFID数据*/
                            ArrayList<byte[]> rfidByteList = new ArrayList<>();
                            rfidByteList.add(doubleRfidStorageBytes);
                            /*发送RFID字节数组*/
                            while (this.lastResponse.responseType == ResponseType.resend) {
                                this.lastResponse = this.parsingResponseByteArray(this.sendRfidData(rfidByteList, rfidStorageLocation));
                            }
                            /*在打印机无响应、错误、重新打印的情况下，中断RFID打印命令*/
                            if(this.lastResponse.responseType == ResponseType.resnull ||
                               this.lastResponse.responseType == ResponseType.error ||
                               this.lastResponse.responseType == ResponseType.reprint){
                                // On no reply, error or reprint the copy is retried: n steps back
                                // so the loop increment lands on the same copy, and lastResponse
                                // is left as is so handleResponses polls the printer before the
                                // retry.
                                n --;
                                continue;
                            }
                            // Re-arms the band send loop below after an accepted RFID frame.
                            this.lastResponse.responseType = ResponseType.resend;
                        }
                    }
                    // Head of the dot-array queue: the bands of the current template, sent in list
                    // order.
                    ArrayList<ixvodorPrinterByteArrayHelper> templateDotArrayList = this.printer.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    if (templateDotArrayList != null && templateDotArrayList.size() > 0) {
                        float imageScaleY = verticalScale();                                                 //垂直方向上缩放比
                        int printImageX;
                        if(this.printer.getPrintDirect() == 0 || this.printer.getPrintDirect() == 2){
                            // Print directions 0 and 2 take the start from element 1 of this
                            // template's label rectangle, other directions from element 0; the
                            // value is then scaled by verticalScale and converted to an int with
                            // MathFloat.
                            printImageX = this.printer.getDotArrayThreadClass().getLabelRectangleList().get(j)[1];    //打印图片起始点坐标（水平方向）
                        } else {
                            printImageX = this.printer.getDotArrayThreadClass().getLabelRectangleList().get(j)[0];    //打印图片起始点坐标（水平方向）
                        }
                        int horizontalPrintIndex = ixvodorPrinterManager.MathFloat(printImageX * imageScaleY);            //水平方向上打印位置
                        boolean exitPrint = false;                                                                      //是否退出打印操作
                        for (int l = 0; l < templateDotArrayList.size(); l++) {
                            ixvodorPrinterByteArrayHelper templateDotArray = templateDotArrayList.get(l);
                            // Bands still to follow after this one, capped at 0xFF to fit byte 15:
                            // with 5 bands, l = 0 sends 4 and the last band sends 0.
                            int leaveLineNum = Math.min((templateDotArrayList.size() - l - 1), 0xff);
                            while (this.lastResponse.responseType == ResponseType.resend) {
                                this.lastResponse = this.parsingResponseByteArray(this.sendDotArray(templateDotArray.getByteArray(), leaveLineNum, templateDotArray.getHeight(), horizontalPrintIndex));
                            }
                            /*打印机处于等待状态时，发送状态查询命令以确认打印机返回的打印数据状态*/
                            while (this.lastResponse.responseType == ResponseType.wait) {
                                /*发送打印机状态查询命令*/
                                this.lastResponse = this.parsingResponseByteArray(this.sendStatusCommand(Command.search));
                                // While the printer is busy, a resend reply to the query counts as
                                // still waiting so polling goes on.
                                if (this.lastResponse.responseType == ResponseType.resend) {
                                    this.lastResponse.responseType = ResponseType.wait;
                                }
                            }
                            /*打印机请求取消打印操作*/
                            if(this.lastResponse.responseType == ResponseType.exit){
                                // A printer cancel does not stop the remaining bands; it is acted
                                // on only after the copy is counted.
                                exitPrint = true;
                            }
                            /*在打印机无响应的情况下返回错误*/
                            if(this.lastResponse.responseType == ResponseType.resnull){
                                /*通知打印机错误*/
                                this.printer.callbackPrinterOperateInterface(-1);
                                // No reply after a band ends the job at once with -1.
                                return;
                            }
                            /*在打印机无响应、错误、重新打印的情况下，中断打印命令*/
                            if(this.lastResponse.responseType == ResponseType.resnull ||
                               this.lastResponse.responseType == ResponseType.error ||
                               this.lastResponse.responseType == ResponseType.reprint){
                                // resnull has already returned above, so only error and reprint
                                // reach here: n steps back and the whole copy is sent again from
                                // its first band on the next pass.
                                n --;
                                break;
                            }
                            /*重置上次接收数据状态*/
                            this.lastResponse.responseType = ResponseType.resend;
                        }
                        /*在打印机无响应的情况下返回错误*/
                        if(this.lastResponse.responseType == ResponseType.resnull){
                            /*通知打印机错误*/
                            this.printer.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        /*在打印机非错误且非重新打印的情况下更新状态*/
                        if (this.lastResponse.responseType != ResponseType.resnull &&
                            this.lastResponse.responseType != ResponseType.error &&
                            this.lastResponse.responseType != ResponseType.reprint) {
                            // sendPrintNum uses the same cross-template numbering as currPrintNum
                            // and counts copies whose bands were all sent; 999 is reported once
                            // per such copy. A null or empty band list skips this block, so that
                            // copy is neither sent nor counted.
                            this.printer.setSendPrintNum((this.printer.getPrintCounts() * j) + n);
                            System.out.println("======打印第" + this.printer.getSendPrintNum() + "张，结束======");
                            this.printer.callbackPrinterOperateInterface(999);
                            /*打印机请求取消打印操作且未打印完成时中断*/
                            if(exitPrint && this.printer.getSendPrintNum() < (this.printer.getPrintListCount() * this.printer.getPrintCounts())){
                                System.out.println("打印机请求取消打印操作！");
                                this.cancelPrint();
                                /*通知打印机错误*/
                                this.printer.callbackPrinterOperateInterface(-1);
                                return;
                            }
                        }
                    }
                }
                // After all copies of a template, the heads of the four generator queues are
                // removed together so index 0 moves to the next template in step with j.
                if (this.printer.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    this.printer.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                }
                if(this.printer.getDotArrayThreadClass().getRfidStringList().size() > 0){
                    this.printer.getDotArrayThreadClass().getRfidStringList().remove(0);
                }
                if(this.printer.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0){
                    this.printer.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                }
                if(this.printer.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0){
                    this.printer.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                }
                // Lowers the generator's ready-page count by one; the wait loops above read this
                // count to tell whether the next page is ready.
                this.printer.getDotArrayThreadClass().setPrintWaitCount(this.printer.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }
            /*打印完成时处理*/
            this.printer.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            // Any exception ends the job with OperateError; no cancel frame is sent on this path.
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            /*通知打印机错误*/
            this.printer.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
        }
    }
}
