/*
 * Sends one print job to the printer on a worker thread and reports each outcome through
 * callbackPrinterOperateInterface. run() waits for the connection, for an earlier connection check
 * to finish and for labels to appear in the lists held by getDotArrayThreadClass(). It then
 * handles labels in order: checkPrinterStatus, a gap command on the first label when one is set, a
 * start command, a header and a data packet for each image block, and a count command with a
 * finish flag. Those lists and the wait count are shared with the dot-array thread, and
 * dequeueLabel drops the front entry after each label. Stop, pause and auto-pause flags on the
 * helper are polled between steps.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * All printer access and all job state go through the one helper passed in, so running two tasks
 * on the same helper would share the same queues and flags.
 */
class PrintJobTask implements Runnable {
    /**
     * Holds the connection, the job settings, the progress flags and the dot-array thread whose
     * lists this task consumes.
     */
    private final ixvodorPrinterOperateHelper operateHelper;

    /**
     * Only stores the helper; nothing is sent to the printer until run() is called.
     */
    public PrintJobTask(ixvodorPrinterOperateHelper operateHelper) {
        this.operateHelper = operateHelper;
    }

    /**
     * Returns true when printing may go ahead, and false after it has reported exactly one status
     * code through the callback. Printers whose name starts with "p1200" skip every query and
     * pass. On other printers a status query is sent, and a zero status is followed by a handshake
     * that checks the loaded template name and the label count. When run() gets false, a set
     * auto-pause flag makes it retry the label, and a clear flag ends the job.
     */
    private boolean checkPrinterStatus() {
        // 自动清除自动暂停属性
        operateHelper.setPrinterAutoPause(false);

        // The auto-pause flag was cleared just above so that it reflects only this check. It is
        // set again below only by the status codes that pause.
        byte[] operateBytes;
        int nStatus = 0;
        // Model names are lowercased with Locale.US before the prefix tests, so the prefixes match
        // regardless of case.
        if (!operateHelper.getPrinterName().toLowerCase(Locale.US).startsWith("p1200")) {
            // 查询打印机状态
            operateBytes = operateHelper.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateCheck);
            //操作打印机异常
            if (operateBytes == null) {
                // Auto-pause is still clear at this point, so run() treats this -1 as fatal and
                // returns.
                operateHelper.callbackPrinterOperateInterface(-1);
                return false;
            }

            // A reply is inspected only when it has at least four bytes and echoes 0xA1 in byte 2.
            // Any other reply skips the handshake, and the method returns true.
            if (operateBytes.length >= 4 && operateBytes[2] == (byte) 0xA1) {
                if (operateBytes[3] != (byte) 0x00) {
                    // 打印机返回异常状态，按机型转换为回调状态码
                    boolean isP30 = operateHelper.getPrinterName().toLowerCase(Locale.US).startsWith("p30");
                    // The status byte is masked to 0..255 before the switch. Codes 0x01, 0x03,
                    // 0x04, 0x05 and 0x08, and 0x06 on P30 models, set auto-pause so that run()
                    // waits and retries. Codes 0x02 and 0x07, unknown codes, and 0x06 on other
                    // models leave the flag clear, which ends the job. Example: byte 0x03 on a
                    // "p30..." printer reports Label_Over_Error and pauses.
                    switch (operateBytes[3] & 0xff) {
                        case 0x01:
                            operateHelper.setPrinterAutoPause(true);
                            nStatus = isP30 ? ixvodorPrinterOperateHelper.Label_Input_Error : ixvodorPrinterOperateHelper.Switch_Not_In_Place_Error;
                            break;

                        case 0x02:
                            nStatus = isP30 ? ixvodorPrinterOperateHelper.MemoryCard_Error : ixvodorPrinterOperateHelper.EEPRom_Failed_Error;
                            break;

                        case 0x03:
                            operateHelper.setPrinterAutoPause(true);
                            nStatus = isP30 ? ixvodorPrinterOperateHelper.Label_Over_Error : ixvodorPrinterOperateHelper.Ribbon_Lost_Error;
                            break;

                        case 0x04:
                            operateHelper.setPrinterAutoPause(true);
                            nStatus = isP30 ? ixvodorPrinterOperateHelper.Label_Fake_Error : ixvodorPrinterOperateHelper.Ribbon_Over_Error;
                            break;

                        case 0x05:
                            operateHelper.setPrinterAutoPause(true);
                            nStatus = isP30 ? ixvodorPrinterOperateHelper.Label_Unlock_Error : ixvodorPrinterOperateHelper.Label_Lost_Error;
                            break;

                        case 0x06:
                            if (isP30) {
                                operateHelper.setPrinterAutoPause(true);
                                nStatus = ixvodorPrinterOperateHelper.Switch_Not_In_Place_Error;
                            } else {
                                nStatus = 5;
                            }
                            break;

                        case 0x07:
                            nStatus = ixvodorPrinterOperateHelper.Security_Line_Fault_Error;
                            break;

                        case 0x08:
                            operateHelper.setPrinterAutoPause(true);
                            nStatus = isP30 ? ixvodorPrinterOperateHelper.Adapter_Mismatch_Error : ixvodorPrinterOperateHelper.Ribbon_Fake_Error;
                            break;

                        default:
                            //未知状态
                            nStatus = 5;
                            break;
                    }
                    // Every nonzero status byte reaches this single callback before the method
                    // returns false.
                    operateHelper.callbackPrinterOperateInterface(nStatus);
                    return false;
                }

                // The handshake runs only after a zero status byte. Its reply is used only when it
                // is exactly 26 bytes long. A null reply or any other length skips the name and
                // count checks, and the method returns true.
                operateBytes = operateHelper.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateShakeHand, 0);
                if (operateBytes != null && operateBytes.length == 26) {
                    // Byte 5 gives the number of name bytes that follow from byte 6. A value of
                    // 0xff skips both the template match and the label-count check.
                    if (operateBytes[5] != (byte) 0xff) {
                        int i = 6;
                        byte[] inputBytes = new byte[operateBytes[5] & 0xff];
                        for (int j = 0; j < inputBytes.length; j++) {
                            inputBytes[j] = operateBytes[i];
                            i++;
                        }
                        // The raw name bytes pass through Bytes2HexString and decode() to become
                        // text. The text is then lowercased and stripped of spaces, so the
                        // comparison ignores case and spacing.
                        String strInputName = ixvodorPrinterByteHelper.Bytes2HexString(inputBytes);

                        //解码出当前打印机读取的模板名称
                        strInputName = ixvodorPrinterByteHelper.decode(strInputName).toLowerCase(Locale.US).replace(" ", "");

                        //DDF及P30系列打印机只比较"-"之前的模板名，其余去掉名称末尾的非数字字符
                        String strOutName = operateHelper.getLabelName().toLowerCase(Locale.US);

                        boolean isMatch = false;
                        // An empty name on either side counts as a match. Otherwise the label name
                        // is trimmed and then matched by prefix in either direction. Example: on a
                        // DDF/P30 printer the label "p50x30-a" is cut at "-" to "p50x30", which
                        // matches a printer name of "p50x30".
                        if (!strInputName.isEmpty() && !strOutName.isEmpty()) {
                            if (ixvodorPrinterManager.IsDDFAndP30SeriesPrinter(operateHelper.getPrinterName(), strInputName) && strOutName.contains("-")) {
                                strOutName = strOutName.substring(0, strOutName.indexOf("-"));
                            } else {
                                // Other printers, and names without "-", have trailing characters
                                // dropped one at a time until the last one passes isNumeric or is
                                // "-". The name is already lowercase here. If no character
                                // qualifies, the name ends up empty, and an empty name matches
                                // below because every string starts with "".
                                while (strOutName.length() > 0) {
                                    String checkStr = strOutName.substring(strOutName.length() - 1);
                                    if (ixvodorPrinterCommonUtil.isNumeric(checkStr) || checkStr.equals("-") || checkStr.equals("F") || checkStr.equals("T")) {
                                        break;
                                    }
                                    strOutName = strOutName.substring(0, strOutName.length() - 1);
                                }
                            }

                            // A prefix test in both directions lets a shorter name on either side
                            // stand for the longer one. For example, "abc40" and "abc40x30" match
                            // whichever side holds which.
                            if (strInputName.startsWith(strOutName) || strOutName.startsWith(strInputName)) {
                                isMatch = true;
                            }
                        } else {
                            isMatch = true;
                        }

                        if (!isMatch) {
                            //失败，返回false，需要用户确认后重新打印
                            System.out.println("标签名与模板名不符！");
                            // A template mismatch leaves auto-pause clear, so run() ends the job
                            // instead of retrying.
                            nStatus = ixvodorPrinterOperateHelper.Label_Template_Error;
                            operateHelper.callbackPrinterOperateInterface(nStatus);
                            return false;
                        }

                        // Bytes 20 and 21 hold the count low byte first. Example: 0x10 then 0x02
                        // gives 0x10 + (0x02 << 8) = 16 + 512 = 528. Only a result of zero stops
                        // the label.
                        inputBytes = new byte[2];
                        inputBytes[0] = operateBytes[20];
                        inputBytes[1] = operateBytes[21];
                        int intLabelUsedCount = 0;
                        //低位在前,高位在后
                        for (int j = 0; j < inputBytes.length; j++) {
                            int valueByte = (inputBytes[j] & 0xff) << (8 * (j));
                            intLabelUsedCount += valueByte;
                        }
                        if (intLabelUsedCount == 0) {
                            System.out.println("标签已用完！");

                            //标签已用完时，自动暂停打印
                            operateHelper.setPrinterAutoPause(true);
                            // Unlike a template mismatch, this case sets auto-pause. run()
                            // therefore keeps retrying the same label every 50 ms until the count
                            // is nonzero or the job is stopped.
                            nStatus = ixvodorPrinterOperateHelper.Label_Over_Error;
                            operateHelper.callbackPrinterOperateInterface(nStatus);
                            return false;
                        }
                    }
                }
            }
        }

        // Reached for "p1200" models, for replies that are not in the expected form, and when
        // every check passed.
        return true;
    }

    /**
     * Drops the label at index from every per-label queue, so the queues stay in step, and lowers
     * the wait count by one.
     */
    private void dequeueLabel(int index) {
        //设置该索引值失效，释放内存
        if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
            // run() always passes index 0, so each call takes the oldest entry from each list. A
            // list is touched only when it is nonempty, so a list with no entries is skipped
            // instead of throwing.
            operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(index);
        }

        //设置该索引值失效，释放内存
        if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
            // The RFID lists lose the same index as the dot list, so entry n of every list still
            // belongs to the same label.
            operateHelper.getDotArrayThreadClass().getRfidStringList().remove(index);
        }

        //设置该索引值失效，释放内存
        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
            operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(index);
        }

        //设置该索引值失效，释放内存
        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
            operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(index);
        }

        //待打印总数减少1
        operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
    }

    /**
     * Callback codes used here: 777 when a wait loop sees the stop flag, 999 after each label is
     * fully sent, 0 after the whole list, -1 for a failed exchange, and named helper constants for
     * specific printer states.
     */
    @Override
    public void run() {
        // Everything sits in one try block, so any exception thrown while talking to the printer
        // or reading the queues ends the job with OperateError.
        try {
            byte[] operateBytes;
            byte[] inputBytes;

            //开始打印指令无应答时的最大重试次数
            final int nMaxWaitTimes = 5;

            //等待生成点阵数组的队列容量
            final int nMaxWaitPdfToJsonListCount = 5;

            int i;

            //尝试重新连接次数
            final int nTryCount = 10;
            // nTagNum is reused three times: first for connection polls, then for start-command
            // retries, then as the retry budget for each image block. The connection is polled up
            // to ten times, 100 ms apart, about one second in all.
            int nTagNum = 0;

            //打印机连接状态
            while (!operateHelper.isConnected() && nTagNum < nTryCount) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    //程序请求中断操作
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                nTagNum++;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Ten polls without a connection end the job with Check_Connect_Error.
            if (nTagNum >= nTryCount) {
                System.out.println("打印机连接异常！");
                //打印机连接异常
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);
                return;
            }

            //判断之前连接打印机的方法是否执行完毕
            while (operateHelper.isCheckingConnection()) {
                // This wait for an earlier connection check has no time limit and polls every 10
                // ms. Only the stop flag can end it early.
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    //程序请求中断操作
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The port state is checked once, after both connection waits. A busy port ends the
            // job instead of waiting for it.
            if (operateHelper.isSerialWorking()) {
                System.out.println("打印机串口被占用！");
                //打印机串口被占用
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);
                return;
            }

            //等待点阵队列中积累足够的待打印数据
            while (true) {
                // Sending is held back until the dot-array thread has queued work ahead. The wait
                // ends when at least five labels are ready, or when fewer than five labels remain
                // and at least one is ready. Example: with 3 labels in the list and currPrintNum
                // still 0, 3 − 0 < 5, so one ready label is enough.
                int nPrintWaitCount = operateHelper.getDotArrayThreadClass().getPrintWaitCount();
                if (nPrintWaitCount >= nMaxWaitPdfToJsonListCount) {
                    break;
                }
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    //程序请求中断操作
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }

                //正在等待数据
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                // The progress text is held in static fields of ixvodorPrinterAsyncProgress. Every
                // user of that class shares these fields, and they are rewritten on each 5 ms
                // pass.
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";

                if (operateHelper.getPrintListCount() - operateHelper.getCurrPrintNum() < nMaxWaitPdfToJsonListCount && nPrintWaitCount > 0) {
                    break;
                }
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 判断是否隐藏按钮，用于控制进度条弹出窗口上是否显示暂停打印和继续打印
            if(!operateHelper.isHiddenPrintButton()){
                // The pause and continue buttons are refreshed once here with the current pause
                // state, unless the helper hides them.
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }

            int nCurrJsonIndex = 0;
            // The loop makes one pass per label in the print list. A status retry decrements i so
            // the same label runs again. An empty dot list instead consumes its queue entry and
            // moves on.
            for (i = 0; i < operateHelper.getPrintListCount(); i++) {
                // currPrintNum is 1-based and is set again on each retry of the same label.
                nCurrJsonIndex = i + 1;
                operateHelper.setCurrPrintNum(nCurrJsonIndex);

                //暂停状态
                operateHelper.pausedPrintThread(null);

                //*判断是否中断线程
                if (operateHelper.isStopPrintThread()) {
                    // Unlike the other stop checks in run(), this one ends the job with -1 rather
                    // than 777.
                    System.out.println("程序请求取消打印操作！");
                    //程序请求中断操作
                    operateHelper.callbackPrinterOperateInterface(-1);
                    return;
                }

                //最终点阵
                if ((operateHelper.getCurrPrintNum() == operateHelper.getPrintListCount()) && (!operateHelper.isPausePrintThread())) {
                    // 已经隐藏进度弹窗上的按钮
                    ixvodorPrinterAsyncProgress.hiddenProgressButton();
                }

                //等待点阵生成线程产生本张点阵
                while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0
                        || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                    // This loop blocks until at least one label is waiting and the dot list is
                    // nonempty. Besides the stop flag, it ends with -1 when the dot-array thread
                    // is no longer running.
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        //程序请求中断操作
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                        System.out.println("点阵生成线程已终止，异常退出！");
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }

                    //正在等待数据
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

                //判断当前是否有打印数据
                boolean isPrintString = false;
                //RFID写码
                if (operateHelper.isRFIDPrinter()) {
                    // On RFID printers either an RFID string or a dot list counts as content.
                    // Other printers need a dot list.
                    if ((operateHelper.getDotArrayThreadClass().getRfidStringList().size() != 0
                            || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0)) {
                        isPrintString = true;
                    }
                } else {
                    isPrintString = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;

                }

                if (!isPrintString) {
                    System.out.println("无打印内容！");
                    //无打印内容
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);
                    return;
                }

                System.out.println("======打印第" + nCurrJsonIndex + "张，开始======");

                //*判断打印机的缺纸，开盖，标签用完等状态
                boolean isStatusError = true;

                // A failed check with auto-pause set keeps the job alive and retries this label. A
                // failed check without auto-pause returns at once, because checkPrinterStatus has
                // already reported the code.
                if (!checkPrinterStatus()) {
                    if (operateHelper.isPrinterAutoPause()) {
                        if (!operateHelper.isPausePrintThread()) {
                            System.out.println("打印机请求暂停打印操作！");
                        }
                        isStatusError = true;
                    } else {
                        System.out.println("打印机异常，请检查打印机！");
                        return;
                    }
                } else {
                    //恢复打印状态
                    if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause() && !operateHelper.getPrinterName().toLowerCase(Locale.US).startsWith("p1200")) {
                        // Printer_Restore is reported when the task is paused, the check now
                        // passes and auto-pause is clear. "p1200" models are left out because
                        // their check always passes.
                        System.out.println("打印机请求恢复打印操作！");
                        //请求恢复打印操作
                        operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Restore);
                    }
                    isStatusError = false;
                }

                //打印机自动暂停时，重新执行本张任务
                if (isStatusError) {
                    //等待50毫秒后重新继续本次任务
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // i-- followed by the loop's i++ keeps the same index, so the same label is
                    // repeated, including the gap command when i is 0. Retries have no limit; the
                    // stop check at the top of the loop is the way out.
                    i--;
                    continue;
                }

                //*若启动缝隙检测且是首次打印，发送Gap设置指令
                if (operateHelper.getDdfGap() >= 0 && i == 0) {
                    // This runs only on the first pass and only when getDdfGap() is zero or more.
                    // The 8 bytes are three fixed bytes, two bytes taken from the first label
                    // rectangle, two gap bytes and a checksum from getCheckNum.
                    inputBytes = new byte[8];
                    inputBytes[0] = 0x66;
                    inputBytes[1] = 0x08;
                    inputBytes[2] = (byte) 0xA7;
                    int gap_L;
                    // Print directions 0 and 2 take element 1 of the first label rectangle. Every
                    // other direction takes element 0.
                    if (operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2) {
                        gap_L = operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[1];
                    } else {
                        gap_L = operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[0];
                    }
                    operateBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(gap_L));
                    // Values above 255 use both converted bytes, written in reversed order.
                    // Smaller values use the single first byte with a zero second byte. Every
                    // two-byte field below follows the same pattern.
                    if (gap_L > 255) {
                        inputBytes[3] = operateBytes[1];
                        inputBytes[4] = operateBytes[0];
                    } else {
                        inputBytes[3] = operateBytes[0];
                        inputBytes[4] = 0;
                    }
                    operateBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getDdfGap()));
                    if (operateHelper.getDdfGap() > 255) {
                        inputBytes[5] = operateBytes[1];
                        inputBytes[6] = operateBytes[0];
                    } else {
                        inputBytes[5] = operateBytes[0];
                        inputBytes[6] = 0;
                    }
                    //Gap指令
                    inputBytes[7] = operateHelper.getCheckNum(inputBytes);
                    // Only a null reply counts as failure here; the reply's contents are not
                    // checked.
                    operateBytes = operateHelper.sendMessage(inputBytes);
                    if (operateBytes == null) {
                        //操作打印机异常
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                }

                //*发送开始打印单据指令
                inputBytes = new byte[4];
                // The checksum in byte 3 is computed from this array before that slot is filled.
                inputBytes[0] = 0x66;
                inputBytes[1] = 0x04;
                inputBytes[2] = (byte) 0xAE;
                inputBytes[3] = operateHelper.getCheckNum(inputBytes);//效验位

                //重复发送直到打印机就绪，无应答时最多重试nMaxWaitTimes次
                boolean isBusy = false;
                boolean isWaiting = false;
                // The loop runs until an 0xAE reply carries 0x00 in byte 3, carries 0x02, or stops
                // coming. A 0x01 reply, or any other reply, repeats the command after 10 ms, with
                // no limit other than the stop flag.
                while (true) {
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        //程序请求中断操作
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    // The first try uses the four-argument sendMessage. The retries below also use
                    // it, except the last retry, which uses the one-argument form.
                    operateBytes = operateHelper.sendMessage(inputBytes, 0, false, 0);

                    //无应答时重试，最后一次使用默认发送方式
                    nTagNum = nMaxWaitTimes;
                    // With no reply there are up to five more tries, so one round sends at most
                    // six times. Example: nTagNum counts 5, 4, 3, 2 with the four-argument form,
                    // then 1 with the one-argument form.
                    while (operateBytes == null && nTagNum > 0) {
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            //程序请求中断操作
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        if (nTagNum == 1) {
                            operateBytes =  operateHelper.sendMessage(inputBytes);
                        } else {
                            operateBytes =  operateHelper.sendMessage(inputBytes, 0, false, 0);
                        }
                        nTagNum--;
                    }

                    // No reply after the retries leaves the loop with operateBytes null, and the
                    // check just after the loop reports that as -1.
                    if (operateBytes == null) {
                        isBusy = false;
                        break;
                    }
                    if (operateBytes.length >= 4 && operateBytes[2] == (byte) 0xAE) {
                        if (operateBytes[3] == 0x00) {
                            // isBusy is set true only when the printer accepts the start command.
                            // Only this path leads on to sending blocks.
                            isBusy = true;

                            // 最终点阵，隐藏进度弹窗上的按钮
                            if (operateHelper.getCurrPrintNum() == operateHelper.getPrintListCount() && !operateHelper.isPausePrintThread()) {
                                ixvodorPrinterAsyncProgress.hiddenProgressButton();
                            }
                            break;
                        } else if (operateBytes[3] == 0x01) {
                            // isWaiting stays true for the rest of this label, so later replies
                            // keep refreshing the waiting or paused progress text.
                            isWaiting = true;
                        }

                        if (operateBytes[3] == 0x02) {
                            System.out.println("打印机请求取消打印操作！");
                            //打印机请求取消打印操作
                            operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Cancel_Printing_Error);
                            return;
                        }
                    }
                    // While paused, the progress shows the pausing title with the printed and
                    // total-count messages. Otherwise it shows the waiting text.
                    if (isWaiting) {
                        if (operateHelper.isPausePrintThread()) {
                            ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                            ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                            ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                        } else {
                            //正在等待数据
                            ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                            ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                            ixvodorPrinterAsyncProgress.showRemark = "";
                        }
                        ixvodorPrinterAsyncProgress.showIntro = "";
                    }
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (operateBytes == null) {
                    //操作打印机异常
                    operateHelper.callbackPrinterOperateInterface(-1);
                    return;
                }

                //*繁忙状态
                if (!isBusy) {
                    System.out.println("打印机繁忙！");
                    //打印机繁忙
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Busy_Error);
                    return;
                }

                //没发现异常则给打印机发送数据
                if (operateHelper.isPausePrintThread()) {
                    ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                    ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                } else {
                    //*进度条显示：打印中
                    ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                    ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                }
                ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                ixvodorPrinterAsyncProgress.showIntro = "";

                //*先判断是否存在已解析的点阵信息
                int nDotArrayListIndex;
                ArrayList<ixvodorPrinterByteArrayHelper> nLabelByteArrayList;
                // The label always comes from index 0, the front of the queue, which the wait loop
                // above has already found nonempty.
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    nDotArrayListIndex = 0;
                } else {
                    System.out.println("点阵缺失，异常退出！");
                    //点阵缺失，异常退出
                    operateHelper.callbackPrinterOperateInterface(-1);
                    return;
                }

                nLabelByteArrayList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(nDotArrayListIndex);


                //发送标签点阵信息，无点阵内容时跳过本张
                if (nLabelByteArrayList == null || nLabelByteArrayList.size() <= 0) {
                    // An empty dot list skips the send. Its entries at index 0 are removed and the
                    // wait count is lowered.
                    dequeueLabel(nDotArrayListIndex);
                    // continue advances i, so the empty label counts as handled, but it gets no
                    // 999 callback and no setSendPrintNum update.
                    continue;
                }

                // One budget covers both the header sends and the data sends of a block. It is
                // reset to 5 after each accepted data block.
                nTagNum = 5;

                //发送点阵数据，失败时重试
                for (int j = 0; j < nLabelByteArrayList.size(); j++) {
                    //点阵数据的特征头
                    ixvodorPrinterByteArrayHelper byteArrayHelper = nLabelByteArrayList.get(j);
                    // The ten-byte header holds three fixed bytes, the left offset in bytes, two
                    // top bytes, the width in bytes, two height bytes and a checksum. Example:
                    // left 35 gives 35 / 8 = 4.
                    inputBytes = new byte[10];
                    inputBytes[0] = 0x66;
                    inputBytes[1] = 0x0A;
                    inputBytes[2] = (byte) 0xAA;

                    //横向起始位置(字节)
                    inputBytes[3] = (byte) (byteArrayHelper.getLeft() / 8 & 0xff);
                    int nImgTop = byteArrayHelper.getTop();
                    operateBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(nImgTop));
                    if (nImgTop > 255) {
                        //颠倒字节顺序
                        inputBytes[4] = operateBytes[1];
                        inputBytes[5] = operateBytes[0];
                    } else {
                        inputBytes[4] = operateBytes[0];
                        inputBytes[5] = 0x00;
                    }
                    //宽度(字节)
                    int nImgWidth = byteArrayHelper.getWidth() / 8;
                    // Width is rounded up to whole bytes. For example, 100 pixels gives 12 with a
                    // remainder of 4, so the width becomes 13.
                    if (byteArrayHelper.getWidth() % 8 > 0) {
                        nImgWidth = nImgWidth + 1;
                    }
                    inputBytes[6] = (byte) (nImgWidth & 0xff);
                    int nImgHeight = byteArrayHelper.getHeight();
                    operateBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(nImgHeight));
                    if (nImgHeight > 255) {
                        //颠倒字节顺序
                        inputBytes[7] = operateBytes[1];
                        inputBytes[8] = operateBytes[0];
                    } else {
                        inputBytes[7] = operateBytes[0];
                        inputBytes[8] = 0x00;
                    }
                    inputBytes[9] = operateHelper.getCheckNum(inputBytes);
                    operateBytes = operateHelper.sendMessage(inputBytes);
                    if (operateBytes == null) {
                        //操作打印机异常
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }

                    Byte nCmdResult = operateBytes.length > 2 ? operateBytes[2] : null;
                    Byte nStateResult = operateBytes.length > 3 ? operateBytes[3] : null;

                    if (nCmdResult != (byte) 0xAA || nStateResult != (byte) 0x00) {
                        // A rejected block header is retried up to five times, 50 ms apart. After
                        // that the job ends with -1.
                        if (nTagNum > 0) {
                            //等待50毫秒后重新发送本块
                            try {
                                Thread.sleep(50);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            nTagNum--;
                            // j-- together with the loop's j++ resends this same block, header
                            // first.
                            j--;
                        } else {
                            //操作打印机异常
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                    } else {
                        // The data packet holds two fixed bytes, a two-byte length that counts
                        // these four leading bytes, and then the block's bytes. Unlike the header,
                        // it carries no checksum. Example: 1000 data bytes give a length of 1004,
                        // which is above 255 and so fills both length bytes.
                        byte[] dataBytes = byteArrayHelper.getByteArray();
                        inputBytes = new byte[dataBytes.length + 4];
                        inputBytes[0] = 0x66;
                        inputBytes[1] = (byte) 0xAB;

                        operateBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(inputBytes.length));
                        if (inputBytes.length > 255) {
                            //颠倒字节顺序
                            inputBytes[2] = operateBytes[1];
                            inputBytes[3] = operateBytes[0];
                        } else {
                            inputBytes[2] = operateBytes[0];
                            inputBytes[3] = 0x00;
                        }
                        int l = 4;
                        for (byte b: dataBytes) {
                            inputBytes[l] = b;
                            l++;
                        }

                        // A null reply is fatal only when the link is down. With the link up, it
                        // is handled as a rejected block and retried.
                        byte[] nCache =  operateHelper.sendMessage(inputBytes);
                        boolean isErrorReading;
                        if (nCache == null) {
                            if (!operateHelper.isConnected()) {
                                //操作打印机异常
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                            isErrorReading = true;
                        } else {
                            // 66AB [length]
                            Byte nCmdByte = nCache.length > 2 ? nCache[2] : null;
                            Byte nStatusByte = nCache.length > 3 ? nCache[3] : null;
                            isErrorReading = nCmdByte != (byte) 0xAB || nStatusByte != (byte) 0x00;
                        }

                        // A rejected data block is resent after 50 ms while retries remain. When
                        // they run out, or the thread is stopped, the job ends.
                        if (isErrorReading) {
                            if (operateHelper.isStopPrintThread()) {
                                System.out.println("程序请求取消打印操作！");
                                //程序请求中断操作
                                operateHelper.callbackPrinterOperateInterface(777);
                                return;
                            }
                            // The budget is checked before it is decremented. A block whose header
                            // was accepted can therefore retry its data as many times as the
                            // header retries left in the budget.
                            if (nTagNum <= 0) {
                                //操作打印机异常
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                            j--;
                            //等待50毫秒后重新发送本块
                            try {
                                Thread.sleep(50);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            nTagNum--;
                        } else {
                            // An accepted block restores the full budget for the next block.
                            nTagNum = 5;
                        }
                    }
                }


                //*多张打印提前占用打印机
                int nNumber = operateHelper.getPrintListCount();
                // After the blocks, each label gets one 0xAD command carrying the list count,
                // getPrintCounts(), a finish flag and a checksum. The flag is 1 only when
                // currPrintNum equals the list count. Example: for 3 labels the flag goes 0, 0,
                // then 1.
                int nTime = operateHelper.getPrintCounts();
                inputBytes = new byte[9];
                inputBytes[0] = 0x66;
                inputBytes[1] = 0x09;
                inputBytes[2] = (byte) 0xAD;
                operateBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(nNumber));
                //Number
                if (nNumber > 255) {
                    inputBytes[3] = operateBytes[1];
                    inputBytes[4] = operateBytes[0];
                } else {
                    inputBytes[3] = operateBytes[0];
                    inputBytes[4] = 0x00;
                }
                operateBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(nTime));
                //Time
                if (nTime > 255) {
                    inputBytes[5] = operateBytes[1];
                    inputBytes[6] = operateBytes[0];
                } else {
                    inputBytes[5] = operateBytes[0];
                    inputBytes[6] = 0x00;
                }
                boolean isFinish = operateHelper.getCurrPrintNum() == operateHelper.getPrintListCount();
                //isFinish
                inputBytes[7] = (byte) (isFinish ? 0x01 : 0x00);
                //Check byte
                inputBytes[8] = operateHelper.getCheckNum(inputBytes);
                // The command is sent first with the four-argument form. A null, short or
                // nonzero-status reply triggers one resend with the one-argument form, and only a
                // null reply to that resend is treated as failure.
                operateBytes =  operateHelper.sendMessage(inputBytes, 0, false, 0);
                if (operateBytes == null || operateBytes.length < 4 || operateBytes[3] != 0x00) {
                    operateBytes =  operateHelper.sendMessage(inputBytes);
                }

                if (operateBytes == null) {
                    //操作打印机异常
                    operateHelper.callbackPrinterOperateInterface(-1);
                    return;
                }

                //*清空当前点阵对象
                //记录已发送张数
                operateHelper.setSendPrintNum(nCurrJsonIndex);

                // Queue entries are removed only after every send for the label has succeeded, so
                // any earlier return leaves the current label at the front of each list.
                dequeueLabel(nDotArrayListIndex);

                System.out.println("======打印第" + nCurrJsonIndex + "张，结束======");

                //本张发送完成
                operateHelper.callbackPrinterOperateInterface(999);
            }

            // After the last label the model id is sent, and its result is not checked before 0 is
            // reported.
            operateHelper.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateSendModelId, operateHelper.getModelId());

            //全部打印完成
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception ex) {
            // Any exception ends the job here, and the queue entries of the label in progress are
            // left in place.
            System.out.println("发送打印操作指令异常，原因：" + ex.getMessage());
            //发送打印操作指令异常
            operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
        }
    }
}
