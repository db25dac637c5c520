/*
 * Drives one print job on its own thread: it waits for the printer link, the connection check, a
 * free serial port and ready dot data, then walks every print list item and every copy of it. Each
 * copy first calls monitorResponse to poll and act on printer state, then may write RFID data with
 * sendRfidData, then sends the item's dot strips with sendDotArray, retrying the copy when the
 * printer asks for it. All steps share the lastResponse field as a small state machine, where
 * resend means a command is still to be sent. The heads of the dot array thread's lists and its
 * wait count are consumed here, so that producer must fill them first. Outcomes go back through
 * callbackPrinterOperateInterface and progress text through static fields of
 * ixvodorPrinterAsyncProgress.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

//发送数据处理类
class PrintThread5 extends ixvodorPrinterParsingProtocol implements Runnable {

    /**
     * Kept as well as passed to the superclass, because every packet builder here reads printer
     * settings from it, sends through it, and reports callbacks through it.
     */
    private final ixvodorPrinterOperateHelper operateHelper;//操作打印机核心函数类

    //状态指令类型
    private enum CommandType {
        /**
         * Each constant selects a distinct value for byte 4 of the six-byte packet built in
         * sendCommand.
         */
        search,         //状态查询
        pause,          //打印暂停
        restore,        //打印恢复
        cancel          //打印取消
    }

    /**
     * The same helper goes to the parsing superclass, which supplies parsingResponseByteArray and
     * the response types used throughout.
     */
    public PrintThread5(ixvodorPrinterOperateHelper operateHelper) {
        super(operateHelper);
        this.operateHelper = operateHelper;
    }

    //应答结果
    private ResponseResult lastResponse = new ResponseResult();

    /**
     * 发送取消指令
     */
    private void sendCancelAndWait() {

        // The cancel command is resent for as long as the parser asks for a resend.
        ResponseType responseType;

        do {
            byte[] sendRfidData = sendCommand(CommandType.cancel);
            // Any type other than resend ends the loop, including no answer at all, and the parsed
            // result is not stored in lastResponse, so the shared state is unchanged; there is no
            // stop check inside, so it repeats for as long as the parser keeps returning resend.
            ResponseResult response = parsingResponseByteArray(sendRfidData);

            responseType = response.responseType;

        } while (responseType == ResponseType.resend);
    }

    /**
     * 发送状态查询参数指令
     */
    private byte[] sendCommand(CommandType commandType) {

        // Fixed six-byte packet: bytes 0 to 3 are constant, byte 4 is the sub-command, and byte 5
        // is the checksum.
        byte[] tempIntArray = new byte[6];
        tempIntArray[0] = (byte) 0x66;
        tempIntArray[1] = (byte) 0x06;
        tempIntArray[2] = (byte) 0x00;
        tempIntArray[3] = (byte) 0x10;

        // search, the default case, gives 0, pause gives 1, restore gives 2, and cancel gives 3,
        // so a status query is 66 06 00 10 00 followed by the checksum.
        switch (commandType) {
            case pause:
                tempIntArray[4] = 1;
                break;
            case restore:
                tempIntArray[4] = 2;
                break;
            case cancel:
                tempIntArray[4] = 3;
                break;
            default:
                tempIntArray[4] = 0;
                break;
        }
        // The checksum is computed over the whole array while its own slot is still zero, and then
        // written into that last slot.
        tempIntArray[5] = operateHelper.getCheckNum(tempIntArray);

        // The raw reply is handed back unparsed; each caller passes it to parsingResponseByteArray
        // and decides whether to resend.
        return operateHelper.sendMessage(tempIntArray, 0, true, 10000);
    }

    /**
     * 发送RFID指令
     */
    private byte[] sendRfidData(ArrayList<byte[]> rfidByteArrayList, ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation) {

        //标签读写内容
        ArrayList<byte[]> tempRfidByteArrayList = new ArrayList<>();
        //计算RFID内容总长度
        int sumLength = 5;
        //提取所有RFID内容
        for (byte[] rfidByteArray : rfidByteArrayList) {
            //计算数组长度
            sumLength += rfidByteArray.length + 2;
            //转换数组
            byte[] tempRfidByteArray = new byte[rfidByteArray.length + 2];
            //存储区域
            switch (storageLocation) {
                // Each entry is wrapped as [area code, data length, data...], where reserved, epc,
                // tid and user map to 0 to 3 and any other value falls back to the epc code 1.
                case reserved:
                    tempRfidByteArray[0] = (byte) 0x00;
                    break;
                case epc:
                    tempRfidByteArray[0] = (byte) 0x01;
                    break;
                case tid:
                    tempRfidByteArray[0] = (byte) 0x02;
                    break;
                case user:
                    tempRfidByteArray[0] = (byte) 0x03;
                    break;
                default:
                    tempRfidByteArray[0] = (byte) 0x01;
                    break;
            }
            // Only the low eight bits of the entry length are stored in this byte.
            tempRfidByteArray[1] = (byte) (0xff & rfidByteArray.length);

            //提取数组内容
            int j = 2;
            for (byte b : rfidByteArray) {
                tempRfidByteArray[j] = b;
                j++;
            }
            //添加到数组中
            tempRfidByteArrayList.add(tempRfidByteArray);
        }

        //指令内容
        byte[] tempIntArray = new byte[sumLength];
        // The total starts at 5 for the header byte, the two length bytes, the type byte and the
        // checksum. For example, one 4-byte entry becomes 6 bytes, giving an 11-byte packet: 66,
        // 0B, 00, 1A, area, 04, four data bytes, and the checksum at index 10.
        tempIntArray[0] = (byte) 0x66;
        byte[] hexLengthArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(sumLength));
        // Totals up to 255 put the helper's single byte at index 1 with a zero at index 2. Larger
        // totals fill both bytes with the helper's two bytes in reversed order. The same split is
        // used for every two-byte field in sendDotArray.
        if (sumLength > 255) {
            tempIntArray[1] = hexLengthArray[1];
            tempIntArray[2] = hexLengthArray[0];
        } else {
            tempIntArray[1] = hexLengthArray[0];
            tempIntArray[2] = (byte) 0x00;
        }
        // Entries are copied in list order starting at index 4, directly after the type byte;
        // sumLength leaves exactly one byte free at the end for the checksum.
        tempIntArray[3] = (byte) 0x1A;
        //提取所有数组内容
        int i = 4;
        for (byte[] byteArray : tempRfidByteArrayList) {
            for (byte b : byteArray) {
                tempIntArray[i] = b;
                i++;
            }
        }
        // As in sendCommand, the checksum covers the whole buffer while the last slot is still
        // zero.
        tempIntArray[sumLength - 1] = operateHelper.getCheckNum(tempIntArray);

        // Unlike the other builders, this one uses the two-argument sendMessage overload.
        return operateHelper.sendMessage(tempIntArray, 0);
    }

    /**
     * 发送点阵指令
     */
    private byte[] sendDotArray(byte[] dotMatrixByteArray, int heightSequence, int heightLength, int labelHeight) {

        //指令内容
        byte[] tempIntArray = new byte[dotMatrixByteArray.length + 17 + 1];
        //指令头
        tempIntArray[0] = (byte) 0x66;
        //指令包长，2位
        byte[] hexLengthArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(dotMatrixByteArray.length + 17 + 1));
        // The packet is 17 header bytes, then the strip data, then one checksum byte. For example,
        // 100 data bytes give 118, which fits in one length byte, while 300 data bytes give 318,
        // which takes the two-byte branch.
        if (dotMatrixByteArray.length + 17 + 1 > 255) {
            tempIntArray[1] = hexLengthArray[1];
            tempIntArray[2] = hexLengthArray[0];
        } else {
            tempIntArray[1] = hexLengthArray[0];
            tempIntArray[2] = (byte) 0x00;
        }
        //判断数据包类型，1位
        tempIntArray[3] = (byte) 0x1B;
        //浓度与间隙类型，1位
        int Darkness = operateHelper.getDarkness();
        // Darkness defaults to 31 when the setting is zero or negative; otherwise only its low
        // five bits are kept, so 40 becomes 8.
        int NDarkness = 1 * 31;
        if (Darkness > 0) {
            NDarkness = 1 * (0x1f & Darkness);
        }

        // Bits 5 to 7 carry the gap type next to the five darkness bits. A non-negative DDF gap
        // always forces the ddf bit; otherwise translucent adds nothing, ddf adds 0x20, blackmark
        // adds 0x40, and any other type adds 0xE0. For example, darkness 10 with blackmark gives
        // 0x4A.
        if (operateHelper.getDdfGap() < 0) {
            switch (operateHelper.getLabelClearanceType()) {
                case translucent:
                    tempIntArray[4] = (byte) NDarkness;
                    break;
                case ddf:
                    tempIntArray[4] = (byte) (NDarkness | 0x20);
                    break;
                case blackmark:
                    tempIntArray[4] = (byte) (NDarkness | 0x40);
                    break;
                default:
                    tempIntArray[4] = (byte) (NDarkness | 0xe0);
                    break;
            }
        } else {
            tempIntArray[4] = (byte) (NDarkness | 0x20);
        }
        //当前标签切刀，1位
        int labelCuttingType = operateHelper.getLabelCutType();
        // A negative cut type becomes 7, and any other value keeps only its low three bits.
        if (labelCuttingType < 0) {
            labelCuttingType = 7;
        } else {
            labelCuttingType = (0x07 & labelCuttingType);
        }
        // The save type value is moved into bits 3 and 4 and OR-ed with the cut bits. For example,
        // save value 1 with cut 2 gives 0x08 | 2 = 0x0A.
        tempIntArray[5] = (byte) ((((operateHelper.getLabelSaveType().getValue()) << 3) & 0x18) | labelCuttingType);
        //当前打印总份数，1~2位
        byte[] hexCountArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        // The total is list items times copies per item, so 2 items at 150 copies gives 300, which
        // takes the two-byte branch.
        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 255) {
            tempIntArray[6] = hexCountArray[1];
            tempIntArray[7] = hexCountArray[0];
        } else {
            tempIntArray[6] = hexCountArray[0];
            tempIntArray[7] = (byte) 0x00;
        }
        //当前打印份数序号，1~2位
        byte[] hex2ByteArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        // The running copy number is set in run() before any strip of that copy is sent.
        if (operateHelper.getCurrPrintNum() > 255) {
            tempIntArray[8] = hex2ByteArray[1];
            tempIntArray[9] = hex2ByteArray[0];
        } else {
            tempIntArray[8] = hex2ByteArray[0];
            tempIntArray[9] = (byte) 0x00;
        }
        //标签总高度个数，1个字节
        tempIntArray[10] = (byte) 0x01;
        //标签向下偏移距离，1~2位
        byte[] hex4ByteArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelHeight));
        // The labelHeight argument is the scaled offset computed in run() from the label
        // rectangle, not the height of this strip.
        if (labelHeight > 255) {
            tempIntArray[11] = hex4ByteArray[1];
            tempIntArray[12] = hex4ByteArray[0];
        } else {
            tempIntArray[11] = hex4ByteArray[0];
            tempIntArray[12] = (byte) 0x00;
        }
        //当前数据包点阵高度，1~2位
        byte[] hex5ByteArray = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(heightLength));
        // The height of this strip only, taken from the strip's own helper object.
        if (heightLength > 255) {
            tempIntArray[13] = hex5ByteArray[1];
            tempIntArray[14] = hex5ByteArray[0];
        } else {
            tempIntArray[13] = hex5ByteArray[0];
            tempIntArray[14] = (byte) 0x00;
        }
        //数据包序号，1个字节
        tempIntArray[15] = (byte) (0xff & heightSequence);
        // Byte 16 is always zero, and the strip data starts right after it at index 17.
        tempIntArray[16] = (byte) 0x00;

        //位图信息
        int i = 17;
        // The data fills indices 17 through length minus 2, leaving the last byte for the
        // checksum.
        for (byte b : dotMatrixByteArray) {
            tempIntArray[i] = b;
            i++;
        }
        //执行校验函数
        tempIntArray[tempIntArray.length - 1] = operateHelper.getCheckNum(tempIntArray);

        //发送数据
        return operateHelper.sendMessage(tempIntArray, 0, true, 10000);
    }

    /**
     * 多线程查询即时应答反馈
     */
    private void monitorResponse() {

        //取消命令
        if (lastResponse.responseType == ResponseType.exit) {
            // An exit left by an earlier step is kept, so run() can see it and stop.
            return;
        }

        // No answer is turned into resend so that the polling loop below is entered and the
        // printer is asked again.
        if (lastResponse.responseType == ResponseType.resnull) {
            lastResponse.responseType = ResponseType.resend;
        }

        // Holds the last error code already handled, so the same nonzero code is reported only
        // once until it changes or a restore or success sets this back to zero.
        int resT = 0;

        do {
            // Polling goes on only while the printer is still busy, paused, failing or waiting.
            // Success, exit, reprint or any other type leaves the loop on its next pass.
            if ((lastResponse.responseType != ResponseType.resend)
                    && (lastResponse.responseType != ResponseType.pause)
                    && (lastResponse.responseType != ResponseType.error)
                    && (lastResponse.responseType != ResponseType.wait)) {
                break;
            }

            if (operateHelper.isStopPrintThread()) {
                break;
            }

            // A pause requested through the parser is treated like a printer pause, which keeps
            // the loop alive.
            if (lastResponse.requestType == RequestType.pause) {
                lastResponse.responseType = ResponseType.pause;
            }

            // A cancel request ends monitoring with exit, which run() turns into a failure
            // callback.
            if (lastResponse.requestType == RequestType.cancel) {
                lastResponse.responseType = ResponseType.exit;
                return;
            }

            //当前打印暂停
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                // The auto-pause flag is set before the commands go out, so this branch runs once
                // per user pause rather than on every pass. The pause command is resent until the
                // reply is something other than resend.
                System.out.println("程序请求暂停打印操作！");
                operateHelper.setPrinterAutoPause(true);
                lastResponse.responseType = ResponseType.resend;
                while (lastResponse.responseType == ResponseType.resend) {
                    byte[] responseByteArray = sendCommand(CommandType.pause);
                    lastResponse = parsingResponseByteArray(responseByteArray);
                }
            }
            //恢复打印暂停
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                // This branch mirrors the pause branch: it clears the flag, resends restore until
                // answered, and clears resT so any error seen after the restore is reported again.
                System.out.println("程序请求恢复打印操作！");
                operateHelper.setPrinterAutoPause(false);
                lastResponse.responseType = ResponseType.resend;
                while (lastResponse.responseType == ResponseType.resend) {
                    byte[] responseByteArray = sendCommand(CommandType.restore);
                    lastResponse = parsingResponseByteArray(responseByteArray);
                }
                resT = 0;
            }

            //询问当前打印状态
            byte[] responseByteArray = sendCommand(CommandType.search);
            // The status reply replaces lastResponse, and the steps below act on its type and
            // error code.
            lastResponse = parsingResponseByteArray(responseByteArray);
            if (lastResponse.responseType == ResponseType.error) {
                operateHelper.setPrinterAutoPause(true);
            }
            // The pause callback fires only when neither the program nor an earlier pass paused
            // the printer, so it marks a pause that came from the printer itself.
            if (lastResponse.responseType == ResponseType.pause) {
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Pause);
                }
                operateHelper.setPrinterAutoPause(true);
            }
            // The restore callback fires only when both flags are still set, meaning the printer
            // resumed on its own while the program was paused.
            if (lastResponse.responseType == ResponseType.success) {
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Restore);
                }
                operateHelper.setPrinterAutoPause(false);
                resT = 0;
            }

            // Repeating the last handled code skips the callback and the progress refresh. This
            // also covers a code of 0 right after a success, whose next pass then leaves the loop
            // at the top.
            if (resT == lastResponse.reError) {
                continue;
            }

            // A new nonzero code is passed to the callback as it is. Code 0 refreshes the paused
            // or printing progress text instead.
            if (lastResponse.reError != 0) {
                operateHelper.callbackPrinterOperateInterface(lastResponse.reError);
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
            // Remembers this code so the next pass can skip it if it repeats.
            resT = lastResponse.reError;
        } while (true);
    }

    @Override
    public void run() {
        // Any exception thrown by the steps below is reported once as OperateError, ending the
        // job.
        try {
            //等待连接打印机
            int chkTimer = 0;
            // The connection is checked at most 10 times, 100 ms apart, about one second in all. A
            // stop request in that time reports code 777 instead.
            do {
                if (operateHelper.isConnected()) {
                    break;
                }

                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }

                //连接检测变量+1，当等于10时跳出检测
                chkTimer++;

                //延缓进程查询打印机状态
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (chkTimer < 10);
            // chkTimer reaches 10 only after ten failed checks, because a successful check breaks
            // out before the counter is raised.
            if (chkTimer >= 10) {
                System.out.println("打印机连接异常！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);
                return;
            }

            //等待连接检测完毕才允许打印数据
            do {
                // There is no timeout here; only the end of the connection check or a stop request
                // ends this wait, which polls every 10 ms.
                if (!operateHelper.isCheckingConnection()) {
                    break;
                }

                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }

                //延缓进程查询打印机状态
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (true);

            //串口被占用则不可发送打印指令
            if (operateHelper.isSerialWorking()) {
                // The job is abandoned rather than sent while the serial port is in use.
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);
                return;
            }

            //等待多线程完成点阵数据矫正处理
            do {
                //点阵数据矫正处理完成后才能进行打印操作
                if (operateHelper.getDotArrayThreadClass().getPrintWaitCount() > 0) {
                    // The wait count is greater than zero once the dot array thread has a prepared
                    // item. Until then this loop shows the waiting text every 5 ms.
                    break;
                }

                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }

                //显示当前等待界面
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";

                //延缓进程查询打印机状态
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (true);

            //发送恢复指令直到打印机应答
            while (lastResponse.responseType == ResponseType.resend) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }

                // The restore command is resent only while the stored type is resend; lastResponse
                // has its starting value from ResponseResult's constructor until this first reply.
                byte[] responseByteArray = sendCommand(CommandType.restore);
                lastResponse = parsingResponseByteArray(responseByteArray);
            }

            //显示暂停或恢复按钮
            if (!operateHelper.isHiddenPrintButton()) {
                // The button shows pause or resume according to the current pause flag.
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }

            //当前标签行数已打印份数
            for (int dd = 0; dd < operateHelper.getPrintListCount(); dd++) {

                //当前标签共打印份数
                printLoop:
                for (int i = 1; i <= operateHelper.getPrintCounts(); i++) {
                    //多线程反馈数值
                    monitorResponse();

                    // After monitoring, exit or no answer both end the job with code -1, and the
                    // log line tells which of the two it was.
                    if ((lastResponse.responseType == ResponseType.exit)
                            || (lastResponse.responseType == ResponseType.resnull)) {
                        if (lastResponse.responseType == ResponseType.resnull) {
                            System.out.println("打印机无应答！");
                        } else {
                            System.out.println("打印机请求取消打印操作！");
                        }
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }

                    //取消打印则退出指令
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        //自动发送清空打印指令
                        if (operateHelper.getSendPrintNum() > 0) {
                            // The cancel packet is sent only if at least one copy has already been
                            // sent, so the printer is not told to clear an empty queue.
                            sendCancelAndWait();
                        }
                        //退出打印
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    //切换进程状态为发送中
                    lastResponse.responseType = ResponseType.resend;

                    // Copies are numbered across all items: with 3 copies per item, item dd = 1
                    // and copy i = 2 give number 5. A number equal to the total marks the last
                    // copy, which hides the button when nothing is paused.
                    operateHelper.setCurrPrintNum((i + operateHelper.getPrintCounts() * dd));

                    //当前打印所有标签，如暂停或恢复按钮不显示则隐藏
                    if (((operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) - operateHelper.getCurrPrintNum()) <= 0
                            && !operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }

                    //判断当点阵图是否已生产才能进行打印
                    do {
                        //点阵数据已生成且当前列表不为空则跳出等待
                        if (operateHelper.getDotArrayThreadClass().getPrintWaitCount() != 0
                                && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0) {
                            // The copy waits until the producer has a counted item and a non-empty
                            // dot list. It can also leave on a stop request, or with code -1 if
                            // the producer thread is no longer running.
                            break;
                        }

                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            //自动发送清空打印指令
                            if (operateHelper.getSendPrintNum() > 0) {
                                sendCancelAndWait();
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }

                        //多线程异常
                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            System.out.println("点阵生成线程已终止，异常退出！");
                            //自动发送清空打印指令
                            if (operateHelper.getSendPrintNum() > 0) {
                                sendCancelAndWait();
                            }
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }

                        //显示当前等待界面
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        ixvodorPrinterAsyncProgress.showRemark = "";
                        ixvodorPrinterAsyncProgress.showIntro = "";

                        //延缓进程查询打印机状态
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (true);

                    //当前列表为空则退出此次打印
                    boolean currentNotEmpty = false;
                    // RFID printers can print an item that has only RFID data, so either list may
                    // be non-empty; other printers need dot data.
                    if (operateHelper.isRFIDPrinter()) {//RFID标签打印机
                        //当前列表内容不全为空
                        if ((operateHelper.getDotArrayThreadClass().getRfidStringList().size() != 0)
                                || (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0)) {
                            currentNotEmpty = true;
                        }
                    } else {
                        //当前列表内容不为空
                        if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0) {
                            currentNotEmpty = true;
                        }
                    }
                    // With nothing to print, the job sends cancel if any copy was already sent and
                    // reports No_Printing_Content.
                    if (!currentNotEmpty) {
                        System.out.println("无打印内容！");
                        //自动发送清空打印指令
                        if (operateHelper.getSendPrintNum() > 0) {
                            sendCancelAndWait();
                        }
                        operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);
                        return;
                    }

                    System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");

                    //显示当前打印进度
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    //发送RFID读写参数
                    do {
                        String sendRfidDataString = "";
                        // The do-while(false) block runs once and uses break to skip RFID writing
                        // when there is no string, or when the string yields no bytes.
                        if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                            sendRfidDataString = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                        }

                        if (sendRfidDataString.isEmpty()) {
                            break;
                        }

                        //读写存储区域
                        ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        // The storage area and byte type come from the heads of their lists,
                        // defaulting to epc and single_byte when those lists are empty.
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                            storageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        //存储区域单双字节类型
                        ixvodorPrinterOperateAPI.RFIDStorageByteType storageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                            storageByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }

                        //双字节写入
                        if (storageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            //不合规则则退出
                            if (!sendRfidDataString.matches("^[A-Fa-f0-9]+$")) {
                                // Double-byte content must be hex digits only; anything else
                                // cancels any sent copies and reports Print_Rfid_Error.
                                System.out.println("RFID内容（" + sendRfidDataString + "），不符合双字节类型存储规则！");
                                //自动发送清空打印指令
                                if (operateHelper.getSendPrintNum() > 0) {
                                    sendCancelAndWait();
                                }
                                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Print_Rfid_Error);
                                return;
                            }
                            //补充一位
                            if (sendRfidDataString.length() % 2 != 0) {
                                // An odd number of hex digits gets a trailing zero, so "ABC"
                                // becomes "ABC0" and packs into the two bytes AB and C0.
                                sendRfidDataString = sendRfidDataString + "0";
                            }
                        }

                        byte[] rfidByteArray = null;
                        switch (storageByteType) {
                            case double_byte:
                                rfidByteArray = new byte[sendRfidDataString.length() / 2];
                                for (int rt = 0; rt < sendRfidDataString.length(); rt += 2) {
                                    char rChar1 = sendRfidDataString.charAt(rt);
                                    char rChar2 = sendRfidDataString.charAt(rt + 1);
                                    rfidByteArray[(rt / 2)] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(rChar1, rChar2);
                                }
                                break;
                            default:
                                // Single-byte text is first turned into a hex string by the
                                // helper, and that string is cut to at most 256 characters before
                                // it is packed into bytes.
                                String hexString = ixvodorPrinterByteHelper.toHexString(sendRfidDataString);
                                if (!hexString.isEmpty()) {
                                    if (hexString.length() > (64 * 4)) {
                                        hexString = hexString.substring(0, (64 * 4));
                                    }
                                    rfidByteArray = ixvodorPrinterByteHelper.HexString2Bytes(hexString);
                                }
                                break;
                        }
                        // An empty hex string leaves the array null, and RFID writing is then
                        // skipped for this copy.
                        if (rfidByteArray == null) {
                            break;
                        }
                        //补齐为偶数长度
                        if (rfidByteArray.length % 2 != 0) {
                            // A byte array of odd length gets one zero byte appended, so 3 bytes
                            // become 4.
                            byte[] tempRfidByteArray = new byte[rfidByteArray.length + 1];
                            System.arraycopy(rfidByteArray, 0, tempRfidByteArray, 0, rfidByteArray.length);
                            tempRfidByteArray[tempRfidByteArray.length - 1] = 0;
                            rfidByteArray = tempRfidByteArray;
                        }

                        ArrayList<byte[]> rfidByteArrayList = new ArrayList<>();
                        rfidByteArrayList.add(rfidByteArray);

                        do {
                            // The RFID packet is resent while the reply is resend, and run() set
                            // lastResponse to resend before this loop.
                            if (lastResponse.responseType != ResponseType.resend) {
                                break;
                            }
                            //打印RFID指令
                            byte[] responseByteArray = sendRfidData(rfidByteArrayList, storageLocation);
                            //解析应答结果
                            lastResponse = parsingResponseByteArray(responseByteArray);
                        } while (true);

                        // No answer, error or reprint lowers i so that the for loop's i++ retries
                        // the same copy, with monitoring and RFID writing again. Any other type
                        // resets the state to resend for the dot strips.
                        if ((lastResponse.responseType == ResponseType.resnull)
                                || (lastResponse.responseType == ResponseType.error)
                                || (lastResponse.responseType == ResponseType.reprint)) {
                            //重新打印当前份数
                            i--;
                            continue printLoop;
                        } else {
                            //切换进程状态为发送中
                            lastResponse.responseType = ResponseType.resend;
                        }
                    } while (false);

                    //打印每1行待打印项目
                    ArrayList<ixvodorPrinterByteArrayHelper> dotMatrixArray = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    // The dot data for the current item is always the head of the list; that head
                    // is removed only after all copies of the item are done.
                    if (dotMatrixArray != null) {
                        if (dotMatrixArray.size() > 0) {
                            float ycc = CreatePTDotArray.verticalScale;

                            //向下偏移距离
                            int heightLength = 0;
                            // Print directions 0 and 2 take the offset from rectangle element 1,
                            // and other directions take element 0. The value is scaled by
                            // verticalScale and converted with MathFloat. The rectangle list is
                            // indexed by item, not by list head.
                            if ((operateHelper.getPrintDirect() == 0) || (operateHelper.getPrintDirect() == 2)) {
                                heightLength = ixvodorPrinterManager.MathFloat(ycc * (operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(dd))[1]);
                            } else {
                                heightLength = ixvodorPrinterManager.MathFloat(ycc * (operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(dd))[0]);
                            }

                            //组包发送点阵信息
                            boolean isFINLabel = false;
                            for (int sum = 0; sum < dotMatrixArray.size(); sum++) {
                                ixvodorPrinterByteArrayHelper wwwd = dotMatrixArray.get(sum);

                                // Strips are numbered down to zero, so three strips are sent as 2,
                                // 1, 0 and zero marks the last one. Only eight bits are kept.
                                int heightSequence = (dotMatrixArray.size() - sum);
                                heightSequence = (heightSequence - 1);

                                heightSequence = (0xff & heightSequence);
                                // Each strip is resent until the printer's reply is something
                                // other than resend.
                                while (lastResponse.responseType == ResponseType.resend) {
                                    byte[] responseByteArray = sendDotArray(wwwd.getByteArray(), heightSequence, wwwd.getHeight(), heightLength);
                                    lastResponse = parsingResponseByteArray(responseByteArray);
                                }

                                //等待期间询问打印机状态
                                do {
                                    // While the printer reports wait, only status queries are
                                    // sent, and a resend reply is mapped back to wait so the strip
                                    // is not sent again.
                                    if (lastResponse.responseType != ResponseType.wait) {
                                        break;
                                    }

                                    byte[] responseByteArray = sendCommand(CommandType.search);
                                    lastResponse = parsingResponseByteArray(responseByteArray);
                                    if (lastResponse.responseType == ResponseType.resend) {
                                        lastResponse.responseType = ResponseType.wait;
                                    }
                                } while (true);

                                // An exit reply does not stop this copy at once; it is remembered
                                // and acted on after the copy is counted.
                                if (lastResponse.responseType == ResponseType.exit) {
                                    isFINLabel = true;
                                }

                                if (lastResponse.responseType == ResponseType.resnull) {
                                    operateHelper.callbackPrinterOperateInterface(-1);
                                    return;
                                }

                                // An error or reprint lowers i and leaves the strip loop. The
                                // continue after that loop then repeats this copy from the first
                                // strip.
                                if ((lastResponse.responseType == ResponseType.resnull)
                                        || (lastResponse.responseType == ResponseType.error)
                                        || (lastResponse.responseType == ResponseType.reprint)) {
                                    i--;
                                    break;
                                } else {
                                    //切换进程状态为发送中
                                    lastResponse.responseType = ResponseType.resend;
                                }
                            }

                            // A no-answer reply ends the job with code -1 before this copy is
                            // counted.
                            if (lastResponse.responseType == ResponseType.resnull) {
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }

                            //当前命令发送失败则重新打印
                            if ((lastResponse.responseType == ResponseType.resnull)
                                    || (lastResponse.responseType == ResponseType.error)
                                    || (lastResponse.responseType == ResponseType.reprint)) {
                                continue;
                            }

                            // This gives the same cross-item number as the current print number,
                            // and it is the count checked before any cancel is sent.
                            operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * dd + i);
                            System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");

                            //打印第[0]张成功
                            operateHelper.callbackPrinterOperateInterface(999);

                            // A printer exit ends the job early only when copies remain; after the
                            // last copy the loops simply finish.
                            if (operateHelper.getSendPrintNum() < (operateHelper.getPrintListCount() * operateHelper.getPrintCounts())) {
                                //表示打印机请求了取消打印
                                if (isFINLabel) {
                                    System.out.println("打印机请求取消打印操作！");
                                    //自动发送清空打印指令
                                    sendCancelAndWait();
                                    operateHelper.callbackPrinterOperateInterface(-1);
                                    return;
                                }
                            }
                        }
                    }
                }

                //清除已发送记录
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    // After all copies of an item, the head of each shared list is removed so the
                    // next item moves to index 0. The producer's wait count is then lowered by
                    // one.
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
                //已发送一页
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }

            // Code 0 is reported only after every item and every copy has been sent.
            operateHelper.callbackPrinterOperateInterface(0);

            System.out.println("打印操作完成！");
        } catch (Exception e) {
            // The exception message is logged, and OperateError is the only callback sent in this
            // case.
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
        }
    }
}
