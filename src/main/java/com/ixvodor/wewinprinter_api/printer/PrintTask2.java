/*
 * Runs a print job on its own thread. It waits for the printer connection and for label dot data
 * made by another thread, then for each list item and each copy it checks printer status,
 * optionally writes RFID data, and streams the label's dot-array chunks as framed packets. Every
 * packet is built here and sent through the shared operate helper, and each reply goes through the
 * inherited parsingResponseByteArray into the shared responseResult field, whose responseType
 * drives every retry, wait and exit decision. runPrintLoop is called before each copy and keeps
 * polling while the printer reports a pause, error, wait or resend state. Progress text goes to
 * static fields of ixvodorPrinterAsyncProgress, outcomes go out as integer codes through
 * callbackPrinterOperateInterface, and after each item's copies the head entry of each data queue
 * is removed.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * Extends the response parser so that parsingResponseByteArray can turn each raw reply into a
 * ResponseResult; as a Runnable its only entry point is run(), and every other method is a private
 * step that run() or runPrintLoop calls.
 */
class PrintTask2 extends ixvodorPrinterParsingProtocol implements Runnable {

    /**
     * The same helper is handed to the parser superclass; it supplies the job settings (darkness,
     * gap and cut types, counts), the send and checksum calls, the pause and stop flags set from
     * outside, and the dot-array producer.
     */
    private final ixvodorPrinterOperateHelper operateHelper;//工具
    /**
     * Last parsed reply, shared by every step of the job; its responseType is both read to pick
     * the next action and overwritten to force one, for example set to resend so that a following
     * send loop runs at least once.
     */
    private ixvodorPrinterParsingProtocol.ResponseResult responseResult = new ixvodorPrinterParsingProtocol.ResponseResult();

    /**
     * The helper goes to the parser as well, so parsing and sending work against the same helper
     * instance.
     */
    public PrintTask2(ixvodorPrinterOperateHelper operateHelper) {
        super(operateHelper);
        this.operateHelper = operateHelper;
    }

    //取消打印
    private void cancelPrint() {
        // Starting at resend makes the cancel command go out at least once; it is repeated, with
        // no limit on attempts, until the parser reports any other type.
        ixvodorPrinterParsingProtocol.ResponseType responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
        while (responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
            byte[] buffer = this.sendCommand(PrinterCommand.cancel);
            ixvodorPrinterParsingProtocol.ResponseResult result = parsingResponseByteArray(buffer);
            responseType = result.responseType;
        }
    }

    /**
     * 发送打印机指令
     */
    private byte[] sendCommand(PrinterCommand printerCommand) {
        // Fixed six-byte frame: byte 0 is the frame head, bytes 1 and 2 the length (6, high part
        // zero), byte 3 the packet type, byte 4 the command selector and byte 5 the checksum.
        byte[] sendBuffer = new byte[6];
        sendBuffer[0] = 0x66;
        sendBuffer[1] = 0x06;
        sendBuffer[2] = 0x00;
        sendBuffer[3] = 0x10;
        // search gives 0, pause 1, restore 2 and cancel 3; every PrinterCommand value has a case,
        // so byte 4 is always set explicitly.
        switch (printerCommand) {
            case pause:
                sendBuffer[4] = 0x01;
                break;
            case restore:
                sendBuffer[4] = 0x02;
                break;
            case cancel:
                sendBuffer[4] = 0x03;
                break;
            case search:
                sendBuffer[4] = 0x00;
                break;
        }
        // The checksum is computed while byte 5 is still zero, the same pattern the other packet
        // builders follow by filling their last byte last.
        sendBuffer[5] = operateHelper.getCheckNum(sendBuffer);
        return operateHelper.sendMessage(sendBuffer, 0, true, 10000);
    }

    /**
     * 发送RFID写码数据
     * @param byteList 写码数据列表
     * @param storageLocation RFID标签内存位置
     */
    private byte[] sendRfidData(ArrayList<byte[]> byteList, ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation) {
        // Each data array becomes one entry: a storage location byte, a one-byte length, then the
        // data bytes.
        ArrayList<byte[]> rfidByteList = new ArrayList<>();
        // Starts at 5 for the four header bytes plus the trailing checksum, and each entry adds 2
        // plus its data length; example: one 6-byte array gives 5 + 8 = 13 bytes, with the entry
        // at 4..11 and the checksum at 12.
        int rfidLen = 5;
        for (byte[] byteArray : byteList) {
            rfidLen += 2 + byteArray.length;
            byte[] idArray = new byte[2 + byteArray.length];
            // reserved maps to 0, tid to 2 and user to 3; every other location, including epc,
            // which run() uses as its default, maps to 1.
            int rfidIndex = switch (storageLocation) {
                case reserved -> 0x00;
                default -> 0x01;
                case tid -> 0x02;
                case user -> 0x03;
            };
            idArray[0] = (byte) rfidIndex;
            // Only the low 8 bits of the data length are stored, so this field covers arrays of up
            // to 255 bytes; run() limits its single-byte data to 128 bytes.
            idArray[1] = (byte) (byteArray.length & 0xff);
            int idIndex = 2;
            for (byte b : byteArray) idArray[idIndex++] = b;
            rfidByteList.add(idArray);
        }
        byte[] sendBuffer = new byte[rfidLen];
        sendBuffer[0] = 0x66;
        // Length field in bytes 1 and 2: above 255 the two bytes returned by the helper are
        // written in swapped order, otherwise the single byte goes to byte 1 and byte 2 is zero;
        // sendDotArray uses this same layout for each of its multi-byte fields.
        byte[] rfidLenArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(rfidLen));
        if (rfidLen > 255) {
            sendBuffer[1] = rfidLenArray[1];
            sendBuffer[2] = rfidLenArray[0];
        } else {
            sendBuffer[1] = rfidLenArray[0];
            sendBuffer[2] = 0x00;
        }
        sendBuffer[3] = 0x1A;
        int idIndex = 4;
        // Entries are copied back to back from index 4, which fills exactly up to rfidLen - 2 and
        // leaves the final byte for the checksum.
        for (byte[] idArray : rfidByteList) for (byte b : idArray) sendBuffer[idIndex++] = b;
        sendBuffer[rfidLen - 1] = operateHelper.getCheckNum(sendBuffer);
        return operateHelper.sendMessage(sendBuffer, 0);
    }

    /**
     * 发送点阵数据
     *
     * @param dotArray 点阵数据
     * @param index    点阵数据下标
     * @param height   点阵数据高度
     * @param num      起始位置
     */
    private byte[] sendDotArray(byte[] dotArray, int index, int height, int num) {
        // Example: a 48-byte chunk gives a 66-byte packet, with data at 17..64 and the checksum at
        // 65.
        int count = dotArray.length + 17 + 1;//计算包长度：17字节包头信息，data数据n字节，1字节尾部校验
        byte[] sendBuffer = new byte[count];
        //1、帧头
        sendBuffer[0] = 0x66;
        //2、长度
        byte[] length = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(count));
        // Same two-byte length layout as in sendRfidData, applied to the whole packet size.
        if (count > 255) {
            sendBuffer[1] = length[1];
            sendBuffer[2] = length[0];
        } else {
            sendBuffer[1] = length[0];
            sendBuffer[2] = 0x00;
        }
        //3、包类型
        sendBuffer[3] = 0x1B;
        //4、打印浓度与标签间隙类型
        int stripNum = operateHelper.getDarkness();
        int darkness = 0x1F;
        if (stripNum > 0) darkness &= stripNum;
        byte stripByte;
        // The top three bits carry the gap type: translucent adds nothing, ddf 0x20, blackmark
        // 0x40, transparent 0x60, any other type 0xE0. A ddf gap of 0 or more overrides the gap
        // type and always uses 0x20. Example: darkness 0x0A with blackmark gives 0x4A.
        if (operateHelper.getDdfGap() < 0) {
            stripByte = switch (operateHelper.getLabelClearanceType()) {
                case translucent -> (byte) darkness;
                case ddf -> (byte) (darkness | 0x20);
                case blackmark -> (byte) (darkness | 0x40);
                case transparent -> (byte) (darkness | 0x60);
                default -> (byte) (darkness | 0xE0);
            };
        } else stripByte = (byte) (darkness | 0x20);
        sendBuffer[4] = stripByte;
        //5、是否切纸，也就是剪刀切纸
        int labelCut = operateHelper.getLabelCutType();
        // The cut type is kept to its low three bits, and 7 is used when the helper returns a
        // negative value.
        int cutInt = 7;
        if (labelCut >= 0) cutInt &= labelCut;
        byte cutByte = (byte) (cutInt);
        //6、出纸模式
        int saveType = operateHelper.getLabelSaveType().getValue();//出纸模式
        // The save mode fills bits 3 and 4: values 1, 2 and 3 become 0x08, 0x10 and 0x18, and a
        // value of 4 masks to 0. Combined example: cut type 2 with save type 1 gives byte 5 =
        // 0x0A.
        saveType = ((saveType << 3) & 0x18);//8 16
        cutByte = (byte) (((cutByte & 0xFF) | saveType));
        sendBuffer[5] = cutByte;
        //7、共需打印的张数
        byte[] countArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        if ((operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) > 255) {
            sendBuffer[6] = countArray[1];
            sendBuffer[7] = countArray[0];
        } else {
            sendBuffer[6] = countArray[0];
            sendBuffer[7] = 0x00;
        }
        //8、当前是第几张
        byte[] currentArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        if (operateHelper.getCurrPrintNum() > 255) {
            sendBuffer[8] = currentArray[1];
            sendBuffer[9] = currentArray[0];
        } else {
            sendBuffer[8] = currentArray[0];
            sendBuffer[9] = 0x00;
        }
        //9、数据标识符
        sendBuffer[10] = 0x01;
        //10、起始位置
        byte[] startArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(num));
        if (num > 255) {
            sendBuffer[11] = startArray[1];
            sendBuffer[12] = startArray[0];
        } else {
            sendBuffer[11] = startArray[0];
            sendBuffer[12] = 0x00;
        }
        //11、点阵长度
        byte[] dotHeightArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(height));
        if (height > 255) {
            sendBuffer[13] = dotHeightArray[1];
            sendBuffer[14] = dotHeightArray[0];
        } else {
            sendBuffer[13] = dotHeightArray[0];
            sendBuffer[14] = 0x00;
        }
        //12、点阵下标
        sendBuffer[15] = (byte) ((index) & 0xFF);//只取低8位
        //13、补齐标志
        sendBuffer[16] = 0x00;
        //14、数据部分
        int dataIndex = 17;
        // Data starts right after the 17-byte header and ends at count - 2, leaving the final byte
        // for the checksum.
        for (byte v : dotArray) sendBuffer[dataIndex++] = v;
        //15、校验
        sendBuffer[count - 1] = operateHelper.getCheckNum(sendBuffer);
        //16、发送
        return operateHelper.sendMessage(sendBuffer, 0, true, 10000);
    }

    /**
     * 执行打印循环处理
     */
    private void runPrintLoop() {
        // 1. 初始化响应状态
        if (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.exit) return;
        // An exit result returns at once and leaves the state unchanged; resnull is turned into
        // resend so the loop is entered and the printer is queried again instead of leaving
        // immediately.
        if (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull)
            responseResult.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;

        // Last error code reported through the callback; it starts at 0 on each call, so an error
        // still present on the next copy is reported again.
        int oldError = 0;
        // Loops while the last reply is resend, pause, error or wait; any other type, such as
        // success or reprint, breaks out and lets run() go on to send the copy.
        while (true) {
            // 2. 检查循环继续条件
            if (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend
                    || responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.pause
                    || responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.error
                    || responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.wait) {

                // A stop request returns with responseType still in the looping set; run() then
                // sees the stop flag and handles the cancel.
                if (operateHelper.isStopPrintThread()) return;

                // 3. 处理请求类型
                if (responseResult.requestType == ixvodorPrinterParsingProtocol.RequestType.pause) {
                    // A pause request carried in the parsed reply keeps the loop going as a pause.
                    responseResult.responseType = ixvodorPrinterParsingProtocol.ResponseType.pause;
                }
                if (responseResult.requestType == ixvodorPrinterParsingProtocol.RequestType.cancel) {
                    // A cancel request turns into exit, which run() handles by ending the job with
                    // code -1.
                    responseResult.responseType = ixvodorPrinterParsingProtocol.ResponseType.exit;
                    return;
                }

                // 4. 处理暂停状态变化
                if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("程序请求暂停打印操作！");
                    operateHelper.setPrinterAutoPause(true);
                    responseResult.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                    while (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                        responseResult = parsingResponseByteArray(sendCommand(PrinterCommand.pause));
                    }
                }
                if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("程序请求恢复打印操作！");
                    operateHelper.setPrinterAutoPause(false);
                    responseResult.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                    while (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                        responseResult = parsingResponseByteArray(sendCommand(PrinterCommand.restore));
                    }
                    // After a restore the error memory is cleared, so any error still present is
                    // reported again.
                    oldError = 0;
                }

                // 5. 发送查询命令并处理响应
                responseResult = parsingResponseByteArray(sendCommand(PrinterCommand.search));

                // An error reply marks the printer as paused; the next success clears that mark,
                // and if the program itself is not paused no restore callback is made for it.
                if (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.error) {
                    operateHelper.setPrinterAutoPause(true);
                }

                // When the printer pauses on its own (program not paused, mark not yet set),
                // Printer_Pause is raised once; later pause replies find the mark set and raise
                // nothing.
                if (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.pause) {
                    if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                        System.out.println("打印机请求暂停打印操作！");
                        operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Pause);
                    }
                    operateHelper.setPrinterAutoPause(true);
                }

                if (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.success) {
                    // On success the Printer_Restore callback fires only if both the program pause
                    // and the printer mark are set; the mark is then cleared and the error memory
                    // reset.
                    if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                        System.out.println("打印机请求恢复打印操作！");
                        operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Restore);
                    }
                    operateHelper.setPrinterAutoPause(false);
                    oldError = 0;
                }

                // 6. 处理错误状态更新
                if (oldError != responseResult.reError) {
                    oldError = responseResult.reError;
                    if (oldError != 0) {
                        operateHelper.callbackPrinterOperateInterface(oldError);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(
                                operateHelper.isPausePrintThread() ?
                                        ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing :
                                        ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(
                                operateHelper.isPausePrintThread() ?
                                        ixvodorPrinterOperateHelper.AsyncProcessMessage.printed :
                                        ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                        ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(
                                ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                        ixvodorPrinterAsyncProgress.showIntro = "";
                    }
                }
            } else break;
        }
    }

    //线程入口
    @Override
    public void run() {
        // Any exception from the steps below ends in the OperateError callback instead of leaving
        // the thread.
        try {
            // 1. 连接和工作状态检查
            int index = 0;
            // Waits up to ten 100 ms sleeps for the connection and checks the stop flag each time;
            // code 777 is the callback this method uses on every program-requested cancel.
            while (!operateHelper.isConnected() && index < 10) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                index++;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Ten tries without a connection end the job with Check_Connect_Error.
            if (index >= 10) {
                System.out.println("打印机连接异常！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);
                return;
            }

            // Waits with no time limit while the helper reports a connection check in progress,
            // polling every 10 ms and still honouring stop.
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

            // A busy serial port ends the job at once with Printer_SerialPort_Busy_Error rather
            // than waiting.
            if (operateHelper.isSerialWorking()) {
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);
                return;
            }

            // 2. 等待打印数据准备
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(
                        ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(
                        ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 3. 打印机状态恢复
            while (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                responseResult = parsingResponseByteArray(sendCommand(PrinterCommand.restore));
            }

            // 4. 主打印循环
            if (!operateHelper.isHiddenPrintButton())
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());

            // The outer loop walks the list items and the inner loop counts copies
            // 1..getPrintCounts(); the label number is printCounts × index + index1, e.g. 3
            // copies, item 1, copy 2 gives label 5.
            for (index = 0; index < operateHelper.getPrintListCount(); index++) {
                // Target of continue bPrintAgain: retry paths decrement index1 first, so the
                // loop's increment brings back the same copy.
                bPrintAgain:
                for (int index1 = 1; index1 <= operateHelper.getPrintCounts(); index1++) {
                    //1、查询打印机状态
                    runPrintLoop();
                    //已经退出或者没有反应或者其他异常
                    if (responseResult.responseType != ixvodorPrinterParsingProtocol.ResponseType.exit &&
                            responseResult.responseType != ixvodorPrinterParsingProtocol.ResponseType.resnull) {

                        // The cancel command goes to the printer only once at least one label has
                        // been sent; code 777 is reported either way.
                        if (operateHelper.isStopPrintThread()) {//如果取消打印操作
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum() > 0) cancelPrint();
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }

                        // Forcing resend makes the RFID and dot send loops below send at least
                        // once.
                        responseResult.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                        int labelCurrentNum = (operateHelper.getPrintCounts() * index) + index1;
                        operateHelper.setCurrPrintNum(labelCurrentNum);//更新操作打印的标签序号

                        // Labels left after this one; when none remain and neither pause flag is
                        // set, the pause/resume button is hidden.
                        int printCount = operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum();
                        //如果共需打印次数-当前打印次数<=0，并且非异常暂停状态，并且非自动暂停状态
                        if (!(printCount > 0 || operateHelper.isPrinterAutoPause() || operateHelper.isPausePrintThread()))
                            ixvodorPrinterAsyncProgress.hiddenProgressButton();//隐藏暂停恢复按钮

                        // Waits until the producer has both a ready count and a dot list for the
                        // next item; if the producer thread has stopped running, the job ends with
                        // -1.
                        while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {//等待点阵
                            if (operateHelper.isStopPrintThread()) {//如果取消打印操作
                                System.out.println("程序请求取消打印操作！");
                                if (operateHelper.getSendPrintNum() > 0) cancelPrint();
                                operateHelper.callbackPrinterOperateInterface(777);
                                return;
                            }
                            if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {//如果生成点阵线程终止了
                                System.out.println("点阵生成线程已终止，异常退出！");
                                if (operateHelper.getSendPrintNum() > 0) cancelPrint();
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                            ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(
                                    ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                            ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(
                                    ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                            ixvodorPrinterAsyncProgress.showRemark = "";
                            ixvodorPrinterAsyncProgress.showIntro = "";
                            try {
                                Thread.sleep(5);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // For an RFID printer a label counts as empty only when both the RFID and
                        // dot queues are empty; for other printers an empty dot queue alone ends
                        // the job with No_Printing_Content.
                        if ((operateHelper.isRFIDPrinter() ? (operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0 && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) : operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0)) {//无打印数据
                            System.out.println("无打印内容！");
                            if (operateHelper.getSendPrintNum() > 0) cancelPrint();
                            operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);
                            return;
                        }

                        System.out.println("======" + "打印第" + (operateHelper.getCurrPrintNum()) + "张，开始" + "======");
                        //显示打印操作进度框
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(
                                operateHelper.isPausePrintThread() ?
                                        ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing :
                                        ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(
                                operateHelper.isPausePrintThread() ?
                                        ixvodorPrinterOperateHelper.AsyncProcessMessage.printed :
                                        ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                        ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(
                                ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                        ixvodorPrinterAsyncProgress.showIntro = "";

                        String rfidString = "";
                        // Only the head entry of each RFID queue is used, the one for the current
                        // item; an empty string skips RFID, and location and byte type fall back
                        // to epc and single_byte when their queues are empty.
                        if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) rfidString = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                        if (!rfidString.isEmpty()) {
                            ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                            if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) storageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                            ixvodorPrinterOperateAPI.RFIDStorageByteType storageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                            if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) storageByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                            //判定内容是否符合双字节的数据类型
                            if (storageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                                // Double-byte content must be hex digits only, and an odd length
                                // is padded with '0', so "ABC" becomes "ABC0"; any other content
                                // ends the job with Print_Rfid_Error.
                                if (rfidString.matches("^[A-Fa-f0-9]+$")) {
                                    if (rfidString.length() % 2 != 0) rfidString += "0";
                                } else {
                                    System.out.println("RFID内容（" + rfidString + "），不符合双字节类型存储规则！");
                                    if (operateHelper.getSendPrintNum() > 0) cancelPrint();
                                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Print_Rfid_Error);//提示错误
                                    return;
                                }
                            }
                            byte[] rfidArray = null;
                            switch (storageByteType) {
                                case double_byte:
                                    // Each pair of characters goes to the helper and the result is
                                    // stored at i / 2; the padding above guarantees an even
                                    // length, so charAt(i + 1) always exists.
                                    rfidArray = new byte[rfidString.length() / 2];//数据
                                    for (int i = 0; i < rfidString.length(); i += 2) {
                                        char first = rfidString.charAt(i);
                                        char second = rfidString.charAt(i + 1);
                                        byte value = ixvodorPrinterByteHelper.HexStringUnite2Bytes(first, second);
                                        rfidArray[i / 2] = value;
                                    }
                                    break;
                                default:
                                    // Other byte types are converted with toHexString and cut to
                                    // 256 hex characters, so at most 128 bytes reach sendRfidData;
                                    // an empty result leaves rfidArray null and the RFID send is
                                    // skipped.
                                    rfidString = ixvodorPrinterByteHelper.toHexString(rfidString);
                                    if (!rfidString.isEmpty()) {
                                        // 十六进制字符串最多保留256个字符，即128字节
                                        int MAX_LENGTH = 256;
                                        if (rfidString.length() > MAX_LENGTH) rfidString = rfidString.substring(0, MAX_LENGTH);
                                        rfidArray = ixvodorPrinterByteHelper.HexString2Bytes(rfidString);
                                    }
                                    break;
                            }
                            if (rfidArray != null) {
                                // An odd byte count gets a trailing zero byte, e.g. 5 bytes become
                                // 6, so the data sent always has an even length.
                                if (rfidArray.length % 2 != 0) {
                                    byte[] newRfidArray = new byte[rfidArray.length + 1];//数据
                                    System.arraycopy(rfidArray, 0, newRfidArray, 0, rfidArray.length);
                                    newRfidArray[newRfidArray.length - 1] = 0x00;
                                    rfidArray = newRfidArray;
                                }
                                ArrayList<byte[]> rfidArrayList = new ArrayList<>();
                                rfidArrayList.add(rfidArray);//添加

                                // Sent again while the reply is resend; resnull, error and reprint
                                // retry this copy from the status check, and any other reply is
                                // reset to resend so the dot send loop below runs.
                                while (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend) {//重复发送
                                    responseResult = parsingResponseByteArray(sendRfidData(rfidArrayList, storageLocation));
                                }
                                //没有回应、命令错误（不包含发送数据错误）、重新打印，都需要回到本张的重新打印，即循环减一，退回到开始位置
                                if (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull
                                        || responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.error
                                        || responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.reprint) {
                                    index1--;
                                    continue bPrintAgain;
                                } else responseResult.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                            }
                        }

                        //2、发送点阵数据到缓存（给打印机）
                        ArrayList<ixvodorPrinterByteArrayHelper> currDotArrayHelperList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                        // The head dot list holds the current item's chunks; it stays at the head
                        // for every copy and is removed only after the inner loop finishes.
                        if (currDotArrayHelperList != null && currDotArrayHelperList.size() > 0) {//发送点阵
                            float dotVScale = CreateI70DotArray.verticalScale;//垂直比例
                            // The start position comes from the item's label rectangle, element 1
                            // for print direction 0 or 2 and element 0 otherwise, then scaled by
                            // CreateI70DotArray.verticalScale through MathFloat.
                            int num = (operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2) ? operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(index)[1] : operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(index)[0];//标签纸高度
                            num = ixvodorPrinterManager.MathFloat(num * dotVScale);//根据垂直比例计算实际的高度
                            // Records an exit reply from any chunk; the remaining chunks are still
                            // sent, and whether to cancel is decided after the whole label.
                            boolean bExit = false;//打印机是否请求退出
                            for (int i = 0; i < currDotArrayHelperList.size(); i++) {
                                ixvodorPrinterByteArrayHelper byteArrayHelper = currDotArrayHelperList.get(i);
                                // Counts down, so the last chunk in the list is sent with index 0.
                                int num2 = currDotArrayHelperList.size() - i - 1;
                                while (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend)
                                    responseResult = parsingResponseByteArray(sendDotArray(byteArrayHelper.getByteArray(), num2, byteArrayHelper.getHeight(), num));//重复发送
                                //打印机处于等待状态时，持续查询直至其可继续
                                while (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.wait) {
                                    // While the printer reports wait it is polled with search, and
                                    // a resend reply is kept as wait so polling continues instead
                                    // of leaving the loop.
                                    responseResult = parsingResponseByteArray(this.sendCommand(PrinterCommand.search));
                                    if (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.resend)
                                        responseResult.responseType = ixvodorPrinterParsingProtocol.ResponseType.wait;
                                }
                                if (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.exit)
                                    bExit = true;
                                // No reply during a chunk ends the job at once with -1.
                                if (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
                                    operateHelper.callbackPrinterOperateInterface(-1);
                                    return;
                                }
                                //没有回应、命令错误（不包含发送数据错误）、重新打印，都需要回到本张的重新打印，即循环减一，退回到开始位置
                                if (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull
                                        || responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.error
                                        || responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.reprint) {
                                    // An error or reprint reply restarts this copy from the status
                                    // check, so chunks already sent are sent again.
                                    index1--;
                                    continue bPrintAgain;
                                } else
                                    responseResult.responseType = ixvodorPrinterParsingProtocol.ResponseType.resend;
                            }
                            if (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull) {
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                            //没有回应、命令错误（不包含发送数据错误）、重新打印，则不记录本张
                            if (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull
                                    || responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.error
                                    || responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.reprint) {
                                continue;
                            }

                            // The copy is recorded as sent only after all its chunks were
                            // accepted; this number decides whether cancelPrint is called on the
                            // cancel paths and is compared with the job total below.
                            operateHelper.setSendPrintNum((operateHelper.getPrintCounts() * index) + index1);
                            System.out.println("======" + "打印第" + operateHelper.getSendPrintNum() + "张，结束" + "======");
                            operateHelper.callbackPrinterOperateInterface(999);//打印成功回显

                            //如果打印机请求取消打印，并且未打印完成，则发送取消指令
                            if (bExit && operateHelper.getSendPrintNum() < (operateHelper.getPrintListCount() * operateHelper.getPrintCounts())) {
                                System.out.println("打印机请求取消打印操作！");
                                cancelPrint();
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                        }
                    } else {//打印机无响应/请求取消打印操作
                        // Reached when runPrintLoop left with exit or resnull, meaning no reply or
                        // a cancel; both end the job with -1.
                        if (responseResult.responseType == ixvodorPrinterParsingProtocol.ResponseType.resnull)
                            System.out.println("打印机无应答！");
                        else System.out.println("打印机请求取消打印操作！");
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                }
                // After all copies of an item, the head entries of the dot and RFID queues are
                // dropped and the ready count is decremented, so the next item's data moves to the
                // head.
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
            // Code 0 is reported only after every item and every copy has gone through the loops.
            operateHelper.callbackPrinterOperateInterface(0);//打印操作完成
            System.out.println("打印操作完成！");
        } catch (Exception e) {//发送异常
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
        }
    }

    /**
     * 打印机指令
     */
    private enum PrinterCommand {
        /**
         * Each value selects the byte written at index 4 by sendCommand.
         */
        search, pause, restore, cancel
    }
}
