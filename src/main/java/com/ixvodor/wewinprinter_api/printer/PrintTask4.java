/*
 * Runs as a background thread that sends prepared labels to a connected printer. It waits for a
 * connection, for any connection check to finish and for the dot-array thread to publish bitmaps,
 * then sends each label copy as an optional RFID frame followed by one or more bitmap frames. Each
 * frame is built by hand as 0x66, a two-byte length equal to the whole frame size, a type byte, a
 * payload and a trailing check byte from the helper. Every printer answer is parsed into the
 * shared lastResponse, whose responseType drives all resend, wait, pause and retry loops, while
 * printLoop polls status between copies to handle pause, resume, cancel and error reports.
 * Progress text goes into static fields of the async progress class, and outcomes go back through
 * the helper's callback, for example 999 after each copy, 0 after the whole job and 777 when the
 * program asks to stop.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/*
发送打印内容到打印机
*/
class PrintTask4 extends ixvodorPrinterParsingProtocol implements Runnable {

    /**
     * Latest parsed printer answer, shared by every send loop in this class. Its responseType is
     * also written back here, for example reset to resend before the next frame, so that the
     * following loop knows it must transmit rather than skip.
     */
    private ixvodorPrinterParsingProtocol.ResponseResult lastResponse = new ResponseResult();
    /**
     * Supplies connection state, print settings, counters and the pause and stop flags, and is the
     * channel for every send and every callback.
     */
    private final ixvodorPrinterOperateHelper operateHelper;

    /**
     * 打印线程(打印操作)
     * @param operateHelper 打印操作辅助对象
     */
    public PrintTask4(ixvodorPrinterOperateHelper operateHelper) {
        // The same helper goes to the base parser, whose parsingResponseByteArray turns each raw
        // reply into a ResponseResult.
        super(operateHelper);
        this.operateHelper = operateHelper;
    }

    //打印操作中，打印命令
    private enum PrintCommand {
        /**
         * search has no case in sendCommand and falls to its default branch, so its sub-command
         * byte is 0x00; pause, restore and cancel give 0x01, 0x02 and 0x03.
         */
        search,//查询
        pause,//暂停
        restore,//恢复
        cancel//取消
    }

    //发送取消打印操作
    private void cancelPrint() {
        // The cancel frame is resent until the printer's answer is something other than resend.
        ResponseType response = ResponseType.resend;
        while (response == ResponseType.resend) {
            // Any answer other than resend ends the loop, including no answer at all; the parsed
            // result is not kept.
            response = parsingResponseByteArray(sendCommand(PrintCommand.cancel)).responseType;
        }
    }

    /**
     * 打印中操作命令，可以：查询指令、暂停指令、恢复指令、取消指令
     * @param command 操作命令
     * @return 打印机返回值
     */
    private byte[] sendCommand(PrintCommand command) {
        // Six bytes: 0x66, the length 6 written as 0x06 0x00, type 0x10, the sub-command and the
        // check byte. Example: cancel gives 66 06 00 10 03 followed by its check byte.
        byte[] commands = new byte[6];
        commands[0] = (byte) 0x66;
        commands[1] = 0x06;
        commands[2] = 0x00;
        commands[3] = 0x10;
        switch (command) {
            case pause:
                commands[4] = 0x01;
                break;
            case restore:
                commands[4] = 0x02;
                break;
            case cancel:
                commands[4] = 0x03;
                break;
            default:
                commands[4] = 0x00;
                break;
        }
        // The check byte is computed over the whole array while its last slot is still zero and
        // then stored there; the RFID and bitmap builders follow the same order.
        commands[5] = operateHelper.getCheckNum(commands);
        return operateHelper.sendMessage(commands, 0, true, 10000);
    }

    /**
     * <p>发送RFID数据。</p>
     * @param rfidData RFID数据byte[]，*已处理奇偶位为偶
     * @param rfidStorageLocation RFID存储区域
     * @return 打印机返回值
     */
    private byte[] sendRfidData(ArrayList<byte[]> rfidData, ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation) {
        ArrayList<byte[]> rfidDataBytes = new ArrayList<>();
        // Starts at 5 for the fixed bytes (0x66, two length bytes, type 0x1A and the trailing
        // check byte) and adds each entry's data plus two prefix bytes for location and length.
        // Example: one 4-byte entry gives 5 + 6 = 11.
        int sendByteLength = 5;
        for (byte[] rfid : rfidData) {
            sendByteLength += rfid.length + 2;
            byte[] rfidBytes = new byte[rfid.length + 2];
            int position = 0;
            // The storage location maps to 0x00 through 0x03; any value not listed gets the same
            // byte as epc.
            switch (rfidStorageLocation) {
                case reserved:
                    rfidBytes[position] = (byte) 0x00;
                    break;
                case epc:
                    rfidBytes[position] = (byte) 0x01;
                    break;
                case tid:
                    rfidBytes[position] = (byte) 0x02;
                    break;
                case user:
                    rfidBytes[position] = (byte) 0x03;
                    break;
                default:
                    rfidBytes[position] = (byte) 0x01;
                    break;
            }
            // The length prefix is a single byte holding the data length masked to its low 8 bits.
            rfidBytes[++position] = (byte) (rfid.length & 0xFF);
            for (byte single : rfid) {
                rfidBytes[++position] = single;
            }
            rfidDataBytes.add(rfidBytes);
        }
        byte[] rfidSend = new byte[sendByteLength];
        int position = 0;
        rfidSend[position] = (byte) 0x66;
        byte[] sendLength = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(sendByteLength));
        // Above 0xFF the helper's two bytes are written in swapped order; smaller values are
        // written followed by 0x00, so the low byte comes first in both branches. The bitmap frame
        // encodes its two-byte fields the same way.
        if (sendByteLength > 0xFF) {
            rfidSend[++position] = sendLength[1];
            rfidSend[++position] = sendLength[0];
        } else {
            rfidSend[++position] = sendLength[0];
            rfidSend[++position] = 0x00;
        }
        // Type byte for the RFID frame, followed directly by the prefixed entries in list order.
        rfidSend[++position] = 0x1A;
        for (byte[] rfidBytes : rfidDataBytes) {
            for (byte single : rfidBytes) {
                rfidSend[++position] = single;
            }
        }
        rfidSend[rfidSend.length - 1] = operateHelper.getCheckNum(rfidSend);
        return operateHelper.sendMessage(rfidSend, 0);
    }

    /**
     * 发送标签点阵数据。
     * @param labelDotData 点阵数据byte[]
     * @param currentValue 剩余位图数
     * @param dotRowCount 点阵行数
     * @param labelIntervalLength 标签长度
     * @return 打印机返回值
     */
    private byte[] sendLabelData(byte[] labelDotData, int currentValue, int dotRowCount, int labelIntervalLength) {
        // 17 header bytes, then the bitmap, then one check byte. The header is 0x66, two length
        // bytes, 0x1b, the darkness/positioning byte, the cut/save byte, two bytes each for total
        // count, current number, width and height, the 0x01 flag, the remaining count and a
        // reserved 0x00. Example: a 100-byte bitmap gives a 118-byte frame.
        int sendByteLength = labelDotData.length + 17 + 1;
        byte[] sendBytes = new byte[sendByteLength];
        int position = 0;
        //命令字
        sendBytes[position] = (byte) 0x66;
        //长度
        byte[] sendLength = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(sendByteLength));
        if (sendByteLength > 0xFF) {
            sendBytes[++position] = sendLength[1];
            sendBytes[++position] = sendLength[0];
        } else {
            sendBytes[++position] = sendLength[0];
            sendBytes[++position] = 0x00;
        }
        //字节类型
        sendBytes[++position] = 0x1b;
        //浓度
        int darkness = operateHelper.getDarkness();
        // The low 5 bits carry darkness, with 0x1F used when darkness is zero or negative; the top
        // 3 bits then receive the positioning mode. Example: darkness 10 gives 0x0A for
        // translucent, 0x2A for gap, 0x4A for black mark and 0xEA for continuous paper.
        int darknessAndLabelType = darkness > 0 ? darkness & 0x1F : 0x1F;
        // The configured clearance type is consulted only when the DDF gap is negative; a gap of
        // zero or more always forces gap positioning.
        if (operateHelper.getDdfGap() < 0) {
            switch (operateHelper.getLabelClearanceType()) {
                case translucent:
                    //定位方式：透光定位
                    sendBytes[++position] = (byte) darknessAndLabelType;
                    break;
                case ddf:
                    //定位方式：间隙定位
                    darknessAndLabelType |= 0x20;
                    sendBytes[++position] = (byte) darknessAndLabelType;
                    break;
                case blackmark:
                    //定位方式：黑色标记类型
                    darknessAndLabelType |= 0x40;
                    sendBytes[++position] = (byte) darknessAndLabelType;
                    break;
                default:
                    //定位方式：连续纸不定位
                    darknessAndLabelType |= 0xE0;
                    sendBytes[++position] = (byte) darknessAndLabelType;
                    break;
            }
        } else {
            //设置了ddf间隙时，使用间隙定位
            darknessAndLabelType |= 0x20;
            sendBytes[++position] = (byte) darknessAndLabelType;
        }
        
        //切刀方式
        int normalCutterCount = operateHelper.getLabelCutType();
        //标签保存方式
        int rightCutterCount = operateHelper.getLabelSaveType().getValue();
        //低3位为切刀方式，第3、4位为标签保存方式
        int labelSaveType = 0, cutType = 0x07;
        // Example: save value 1 and cut type 2 give 0x08 | 0x02 = 0x0A; a negative cut type leaves
        // the default 0x07, giving 0x0F. Save values above 3 lose their high bits to the 0x18
        // mask.
        labelSaveType = rightCutterCount << 3 & 0x18;
        //未设置切刀方式时使用0x07
        if (normalCutterCount >= 0) {
            cutType = normalCutterCount & 0x07;
        }
        sendBytes[++position] = (byte) (labelSaveType | cutType);
        //总标签数
        int totalLabels = operateHelper.getPrintListCount() * operateHelper.getPrintCounts();
        sendLength = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(totalLabels));
        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 0xFF) {
            sendBytes[++position] = sendLength[1];
            sendBytes[++position] = sendLength[0];
        } else {
            sendBytes[++position] = sendLength[0];
            sendBytes[++position] = 0x00;
        }
        //当前张
        sendLength = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        if (operateHelper.getCurrPrintNum() > 0xFF) {
            sendBytes[++position] = sendLength[1];
            sendBytes[++position] = sendLength[0];
        } else {
            sendBytes[++position] = sendLength[0];
            sendBytes[++position] = 0x00;
        }
        //当前点阵位图标识
        sendBytes[++position] = 0x01;
        //位图宽度
        sendLength = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelIntervalLength));
        if (labelIntervalLength > 0xFF) {
            sendBytes[++position] = sendLength[1];
            sendBytes[++position] = sendLength[0];
        } else {
            sendBytes[++position] = sendLength[0];
            sendBytes[++position] = 0x00;
        }
        //位图高度
        sendLength = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(dotRowCount));
        if (dotRowCount > 0xFF) {
            sendBytes[++position] = sendLength[1];
            sendBytes[++position] = sendLength[0];
        } else {
            sendBytes[++position] = sendLength[0];
            sendBytes[++position] = 0x00;
        }
        //剩余位图数
        sendBytes[++position] = (byte) (currentValue & 0xFF);
        //保留位
        sendBytes[++position] = 0x00;
        //拼接点阵数据
        for (byte dot : labelDotData) {
            sendBytes[++position] = dot;
        }
        sendBytes[sendBytes.length - 1] = operateHelper.getCheckNum(sendBytes);
        return operateHelper.sendMessage(sendBytes, 0, true, 10000);
    }

    //发送打印内容
    private void printLoop() {
        // Once a cancel request has set exit, later calls return at once and the caller's exit
        // check ends the job.
        if (lastResponse.responseType == ResponseType.exit) {
            return;
        }
        // A missing answer is treated as a reason to poll again rather than to stop here.
        if (lastResponse.responseType == ResponseType.resnull) {
            lastResponse.responseType = ResponseType.resend;
        }
        // Local, so each call starts with no remembered error: an error code is reported once when
        // it appears, and the progress text is reset once when it clears.
        int lastReError = 0;
        while (true) {
            // Stays in the loop while the printer is resending, paused, in error or waiting; any
            // other answer from the status query, such as success, makes the next pass return to
            // the caller.
            if (lastResponse.responseType == ResponseType.resend
                    || lastResponse.responseType == ResponseType.pause
                    || lastResponse.responseType == ResponseType.error
                    || lastResponse.responseType == ResponseType.wait) {
                //如果请求结束线程操作
                if (operateHelper.isStopPrintThread()) {
                    return;
                }
                // A printer-side pause request keeps the state at pause so polling goes on, while
                // a printer-side cancel request leaves the loop and marks exit.
                if (lastResponse.requestType == RequestType.pause) {
                    lastResponse.responseType = ResponseType.pause;
                }
                //处理取消打印涉及的事件
                if (lastResponse.requestType == RequestType.cancel) {
                    break;
                }
                //如果暂停打印操作标识已设置
                if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("程序请求暂停打印操作！");
                    // The paused mark is set before sending, so this branch runs once per app
                    // pause; the pause command is then resent until it gets a non-resend answer.
                    operateHelper.setPrinterAutoPause(true);
                    lastResponse.responseType = ResponseType.resend;
                    while (lastResponse.responseType == ResponseType.resend) {
                        lastResponse = parsingResponseByteArray(sendCommand(PrintCommand.pause));
                    }
                }
                if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("程序请求恢复打印操作！");
                    // The reverse case sends restore until answered and clears the remembered
                    // error so that a fault still present after resuming is reported again.
                    operateHelper.setPrinterAutoPause(false);
                    lastResponse.responseType = ResponseType.resend;
                    while (lastResponse.responseType == ResponseType.resend) {
                        lastResponse = parsingResponseByteArray(sendCommand(PrintCommand.restore));
                    }
                    lastReError = 0;
                }
                //查询打印机状态
                lastResponse = parsingResponseByteArray(sendCommand(PrintCommand.search));
                if (lastResponse.responseType == ResponseType.error) {
                    // Marking the printer paused on error lets the success branch below clear the
                    // mark once the status recovers.
                    operateHelper.setPrinterAutoPause(true);
                }
                if (lastResponse.responseType == ResponseType.pause) {
                    // Printer_Pause is reported only when neither the app nor an earlier answer
                    // has already put the job in the paused state, so one pause is announced once.
                    if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                        System.out.println("打印机请求暂停打印操作！");
                        operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Pause);
                    }
                    operateHelper.setPrinterAutoPause(true);
                }
                if (lastResponse.responseType == ResponseType.success) {
                    // Printer_Restore is reported only when the app's pause flag is still set and
                    // the printer was marked paused; success then always clears the printer's
                    // paused mark.
                    if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                        System.out.println("打印机请求恢复打印操作！");
                        operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Restore);
                    }
                    operateHelper.setPrinterAutoPause(false);
                    lastReError = 0;
                }
                // Example: answers carrying reError 5, 5 and then 0 report code 5 once, then on
                // the 0 reset the progress text to the paused or printing wording.
                if (lastReError != lastResponse.reError) {
                    if (lastResponse.reError != 0) {
                        lastReError = lastResponse.reError;
                        operateHelper.callbackPrinterOperateInterface(lastResponse.reError);
                    } else {
                        lastReError = lastResponse.reError;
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
            } else {
                return;
            }
        }
        // Reached only through the cancel-request break; exit makes run report -1 and stop.
        lastResponse.responseType = ResponseType.exit;
    }

    @Override
    public void run() {
        try {
            //等待连接，最多约1秒
            int unConnectCount = 0;
            while (!operateHelper.isConnected() && unConnectCount < 10) {
                // A stop request at any of the waits before sending reports 777 and ends the
                // thread without sending anything.
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                unConnectCount ++;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reaching 10 counts as a failure even if the connection came up during the final
            // sleep.
            if (unConnectCount >= 10) {
                System.out.println("打印机连接异常！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);
                return;
            }
            //发送前，仍有请求的连接交互操作，必须等待其结束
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
            //当前串口是否被占用
            if (operateHelper.isSerialWorking()) {
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);
                return;
            }
            //等待点阵生成
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                // Shows the waiting texts and polls every 5 ms until the dot-array thread has
                // counted at least one ready label.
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

            //发送恢复指令，直到打印机应答
            while (lastResponse.responseType == ResponseType.resend) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                // Loops only while the stored answer is resend, so whether a restore is sent at
                // all depends on the state lastResponse starts in; a stop request is still checked
                // between attempts.
                lastResponse = parsingResponseByteArray(sendCommand(PrintCommand.restore));
            }

            //是否显示暂停/恢复打印按钮
            if (!operateHelper.isHiddenPrintButton()) {
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }

            //打印线程发送中
            for (int j = 0; j < operateHelper.getPrintListCount(); j++) {
                // j walks the distinct labels and i counts copies from 1, so the label number is
                // printCounts * j + i. Example: printCounts 3, j 1, i 2 gives 5.
                for (int i = 1; i <= operateHelper.getPrintCounts(); i++) {
                    // Each copy first waits in printLoop until the printer is ready; exit or no
                    // answer there ends the job with -1.
                    printLoop();
                    if (lastResponse.responseType == ResponseType.exit
                            || lastResponse.responseType == ResponseType.resnull) {
                        if (lastResponse.responseType == ResponseType.resnull) {
                            System.out.println("打印机无应答！");
                        } else {
                            System.out.println("打印机请求取消打印操作！");
                        }
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    //如果请求结束线程操作
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        // The cancel frame is sent only if at least one copy has already been
                        // completely sent.
                        if (operateHelper.getSendPrintNum() > 0) {
                            cancelPrint();
                        }
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    //自定义变量重置
                    lastResponse.responseType = ResponseType.resend;
                    operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * j + i);

                    //隐藏暂停/恢复打印按钮
                    if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum() <= 0
                            && (!operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread())) {
                        // Hidden only on the final copy and only while neither the app nor the
                        // printer is paused.
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }

                    //如未生成完毕，线程等待
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        // Waits while the producer has no ready count or the current bitmap list
                        // is empty; a stopped producer thread ends the job with -1 instead of
                        // waiting forever.
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                cancelPrint();
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        //判断生成线程是否被异常中断
                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                cancelPrint();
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

                    //是否存在打印内容，为空时异常退出
                    boolean isHaveCurrent;
                    if (operateHelper.isRFIDPrinter()) {
                        isHaveCurrent = operateHelper.getDotArrayThreadClass().getRfidStringList().size() != 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;
                    } else {
                        isHaveCurrent = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;
                    }
                    if (!isHaveCurrent) {
                        System.out.println("无打印内容！");
                        if (operateHelper.getSendPrintNum() > 0) {
                            cancelPrint();
                        }
                        operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);
                        return;
                    }
                    // The same copy number appears in the end message only after all its chunks
                    // are accepted.
                    System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");

                    //显示进度窗口
                    String showTitle, showMessage;
                    if (operateHelper.isPausePrintThread()) {
                        showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showTitle = showTitle;
                    ixvodorPrinterAsyncProgress.showMessage = showMessage;
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    //RFID数据发送
                    String rfidWrite = "";
                    // Only the head entry is read; the RFID lists are consumed after all copies of
                    // the label, so every copy writes the same RFID data.
                    if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                        rfidWrite = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }
                    if (!rfidWrite.isEmpty()) {
                        // Without location or byte-type entries the data goes to the epc area as
                        // single-byte text.
                        ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                            rfidStorageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                            rfidStorageByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }
                        byte[] rfid = null;
                        if (rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            //当前rfid内容不是16进制数
                            if (!rfidWrite.matches("^[A-Fa-f0-9]+$")) {
                                System.out.println("RFID内容（" + rfidWrite + "），不符合双字节类型存储规则！");
                                if (operateHelper.getSendPrintNum() > 0) {
                                    cancelPrint();
                                }
                                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Print_Rfid_Error);
                                return;
                            } else {
                                if (rfidWrite.length() % 2 != 0) {
                                    // An odd digit count is padded on the right, e.g. "ABC"
                                    // becomes "ABC0" and yields 0xAB, 0xC0.
                                    rfidWrite += "0";
                                }
                            }
                        }
                        switch (rfidStorageByteType) {
                            case double_byte:
                                // Two hex characters per byte: "AB12" gives 0xAB, 0x12.
                                rfid = new byte[rfidWrite.length() / 2];
                                for (int j1 = 0; j1 < rfidWrite.length(); j1 += 2) {
                                    char c1 = rfidWrite.charAt(j1);
                                    char c2 = rfidWrite.charAt(j1 + 1);
                                    rfid[j1 / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(c1, c2);
                                }
                                break;
                            default:
                                //字符串转十六进制
                                String hexString = ixvodorPrinterByteHelper.toHexString(rfidWrite);
                                if (!hexString.isEmpty()) {
                                    // Text is first turned into a hex string and cut to 256 hex
                                    // characters; an empty result leaves rfid null, so no RFID
                                    // frame is sent.
                                    if (hexString.length() > 256) {
                                        hexString = hexString.substring(0, 256);
                                    }
                                    rfid = ixvodorPrinterByteHelper.HexString2Bytes(hexString);
                                }
                                break;
                        }
                        if (rfid != null) {
                            //奇偶为偶处理
                            if (rfid.length % 2 != 0) {
                                byte[] checkBytes = new byte[rfid.length + 1];
                                System.arraycopy(rfid, 0, checkBytes, 0, rfid.length);
                                checkBytes[checkBytes.length - 1] = 0x00;
                                rfid = checkBytes;
                            }
                            ArrayList<byte[]> rfidArrayList = new ArrayList<>();
                            rfidArrayList.add(rfid);
                            while (lastResponse.responseType == ResponseType.resend) {
                                //发送RFID数据
                                lastResponse = parsingResponseByteArray(sendRfidData(rfidArrayList, rfidStorageLocation));
                            }
                            // No answer, error or reprint steps the copy counter back and
                            // restarts, so the loop's increment returns to the same copy and
                            // printLoop handles the printer state first.
                            if (lastResponse.responseType == ResponseType.resnull
                                    || lastResponse.responseType == ResponseType.error
                                    || lastResponse.responseType == ResponseType.reprint) {
                                i--;
                                continue;
                            } else {
                                lastResponse.responseType = ResponseType.resend;
                            }
                        }
                    }

                    // Always takes the head of the list because finished labels are removed from
                    // its front, while the label rectangle list is read by j.
                    ArrayList<ixvodorPrinterByteArrayHelper> currentNewDotArrayList = (ArrayList) operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    if (currentNewDotArrayList != null && currentNewDotArrayList.size() > 0) {
                        //按纵向缩放比例计算标签长度
                        int eachLabelVertical = ixvodorPrinterManager.MathFloat((operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2 ? operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(j)[1] : operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(j)[0]) * CreateNewProtocolArray.verticalScale);
                        boolean parsingEnd = false;
                        for (int i1 = 0; i1 < currentNewDotArrayList.size(); i1++) {
                            ixvodorPrinterByteArrayHelper row = currentNewDotArrayList.get(i1);
                            // Counts the chunks still to come after this one, e.g. three chunks
                            // send 2, 1 and 0.
                            int printLinesLeft = currentNewDotArrayList.size() - i1 - 1;
                            while (lastResponse.responseType == ResponseType.resend) {
                                lastResponse = parsingResponseByteArray(sendLabelData(row.getByteArray(), printLinesLeft, row.getHeight(), eachLabelVertical));
                            }
                            //位图等待
                            while (lastResponse.responseType == ResponseType.wait) {
                                // While the printer asks to wait, status is polled; a resend
                                // answer here is kept as wait so polling continues instead of
                                // resending the chunk.
                                lastResponse = parsingResponseByteArray(sendCommand(PrintCommand.search));
                                if (lastResponse.responseType == ResponseType.resend) {
                                    lastResponse.responseType = ResponseType.wait;
                                }
                            }
                            //打印机要求结束
                            if (lastResponse.responseType == ResponseType.exit) {
                                // Exit is only noted here: it is not in the retry set, so it is
                                // reset to resend and the remaining chunks of the label are still
                                // sent.
                                parsingEnd = true;
                            }
                            //无应答，异常退出
                            if (lastResponse.responseType == ResponseType.resnull) {
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                            if (lastResponse.responseType == ResponseType.resnull
                                    || lastResponse.responseType == ResponseType.error
                                    || lastResponse.responseType == ResponseType.reprint) {
                                // Error or reprint steps the copy back and leaves the chunk loop;
                                // the continue below then restarts the copy from its RFID frame
                                // and first chunk.
                                i--;
                                break;
                            } else {
                                lastResponse.responseType = ResponseType.resend;
                            }
                        }
                        //无应答，异常退出
                        if (lastResponse.responseType == ResponseType.resnull) {
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        if (lastResponse.responseType == ResponseType.resnull
                                || lastResponse.responseType == ResponseType.error
                                || lastResponse.responseType == ResponseType.reprint) {
                            continue;
                        }
                        // A copy counts as sent only after its last chunk; this number gates every
                        // cancelPrint call in the method.
                        operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * j + i);
                        System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                        //回调告知单张打印完成
                        operateHelper.callbackPrinterOperateInterface(999);
                        //打印机要求结束且尚未打印完成时，取消打印
                        if (parsingEnd) {
                            // If the printer asked to end before the final copy, the job is
                            // cancelled and reported with -1; on the final copy it finishes
                            // normally.
                            if (operateHelper.getSendPrintNum() < operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) {
                                System.out.println("打印机请求取消打印操作！");
                                cancelPrint();
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                        }
                    }
                }
                //移除当前打印数组
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    // After all copies of a label, its bitmap and RFID entries are dropped from
                    // the front of each list and the producer's ready count is decremented by one,
                    // keeping the lists aligned with the next label.
                    operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                }
                //移除RFID数据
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
            // Reported only after every copy of every label has completed.
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            // Any exception thrown while sending, including from the helpers or list access, is
            // reported as OperateError and ends the thread.
            operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
        }
    }
}
