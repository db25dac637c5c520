/*
 * Runs one print job on a worker thread. It waits for the printer connection and for the dot-array
 * producer, reached through printerHelper.getDotArrayThreadClass(), to queue label bitmaps. It
 * then sends every copy of each queued label as an optional RFID write frame followed by one
 * dot-data frame per bitmap block. Each reply is parsed by parsingResponseByteArray into the
 * shared responseResult, whose responseType drives the retry loops: resend repeats a frame, wait
 * polls with a search command, error or reprint redoes the copy, and exit or resnull stops.
 * Progress text goes into static fields of ixvodorPrinterAsyncProgress, and outcomes go out as
 * callbackPrinterOperateInterface codes.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * Runnable whose run() is the whole job; reply parsing is inherited from
 * ixvodorPrinterParsingProtocol, which is given the same helper in the constructor.
 */
class PrintJobThread6 extends ixvodorPrinterParsingProtocol implements Runnable {
    /**
     * Single source of job state (connection, pause and stop flags, counts, current and sent
     * numbers) and the only way frames reach the printer.
     */
    private final ixvodorPrinterOperateHelper printerHelper;
    /**
     * Last parsed reply, shared by run and handleResponse; before each new frame the code sets its
     * responseType back to resend so the send-while-resend loops fire at least once.
     */
    private ResponseResult responseResult = new ResponseResult();

    public PrintJobThread6(ixvodorPrinterOperateHelper printerHelper) {
        super(printerHelper);
        this.printerHelper = printerHelper;
    }

    /**
     * Polls printer status before each copy until the reply is no longer resend, pause, error or
     * wait, normally until a success reply ends the loop. It also syncs the program pause flag
     * (isPausePrintThread) with the printer auto-pause flag by sending pause or restore, raises
     * pause and restore callbacks when the printer changes state by itself, and reports error
     * codes only when they change. It returns early with responseType left as exit on a cancel
     * request, or unchanged when a stop is requested, and run checks for both.
     */
    private void handleResponse() {
        //分析打印机操作响应指令
        if (responseResult.responseType == ResponseType.exit) return;
        // A resnull left over from the previous copy is turned into resend so the polling loop
        // below runs instead of skipping straight to sending.
        if (responseResult.responseType == ResponseType.resnull)
            responseResult.responseType = ResponseType.resend;

        // Last error code already reported; comparing it with each new reError keeps the same
        // error from being sent to the callback on every poll.
        int oldError = 0;
        while (responseResult.responseType == ResponseType.resend
                || responseResult.responseType == ResponseType.pause
                || responseResult.responseType == ResponseType.error
                || responseResult.responseType == ResponseType.wait) {
            // Returns without changing responseType, so run's own isStopPrintThread check right
            // after handleResponse handles the stop.
            if (printerHelper.isStopPrintThread()) return;
            if (responseResult.requestType == RequestType.pause)
                responseResult.responseType = ResponseType.pause;
            // A cancel request leaves exit in responseType, which run treats as a printer-side
            // cancel and reports as -1.
            if (responseResult.requestType == RequestType.cancel) {
                responseResult.responseType = ResponseType.exit;
                return;
            }

            // Program paused but the printer not yet marked paused: the pause command is repeated
            // until its reply is not resend, and the auto-pause flag is set first so this branch
            // does not repeat on the next pass.
            if (printerHelper.isPausePrintThread() && !printerHelper.isPrinterAutoPause()) {
                //程序请求暂停打印
                System.out.println("程序请求暂停打印操作！");
                printerHelper.setPrinterAutoPause(true);
                responseResult.responseType = ResponseType.resend;
                while (responseResult.responseType == ResponseType.resend)
                    responseResult = parsingResponseByteArray(sendCommand(PrintCommand.pause));
            }
            // Reverse case of the branch above: program resumed while the printer is still marked
            // paused, so restore is sent until accepted, and the error memory is cleared so a
            // later repeat of the old error is reported again.
            if (!printerHelper.isPausePrintThread() && printerHelper.isPrinterAutoPause()) {
                //程序请求恢复打印
                System.out.println("程序请求恢复打印操作！");
                printerHelper.setPrinterAutoPause(false);
                responseResult.responseType = ResponseType.resend;
                while (responseResult.responseType == ResponseType.resend) {
                    responseResult = parsingResponseByteArray(sendCommand(PrintCommand.restore));
                }
                oldError = 0;//旧Error指针复位
            }

            // Status query every pass; its parsed type decides both the branches below and whether
            // the while condition keeps polling.
            responseResult = parsingResponseByteArray(sendCommand(PrintCommand.search));
            // An error reply counts as an automatic pause, so when the program flag is clear the
            // next pass sends restore.
            if (responseResult.responseType == ResponseType.error)
                printerHelper.setPrinterAutoPause(true);
            // The Printer_Pause callback fires only when neither flag was already set, that is
            // when the printer paused on its own; the flag is then set so it fires once.
            if (responseResult.responseType == ResponseType.pause) {
                //打印机请求暂停
                if (!printerHelper.isPausePrintThread() && !printerHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    printerHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Pause);
                }
                printerHelper.setPrinterAutoPause(true);
            }
            // Success ends the loop. Printer_Restore is raised only when both flags were set,
            // meaning the printer resumed while the program still considered itself paused.
            if (responseResult.responseType == ResponseType.success) {
                //打印机请求恢复打印
                if (printerHelper.isPausePrintThread() && printerHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    printerHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Restore);
                }
                printerHelper.setPrinterAutoPause(false);
                oldError = 0;//旧Error指针复位
            }
            // Example: polls that return reError 5, 5, 0 give one callback with 5, then one
            // progress-text refresh when it drops to 0.
            if (oldError != responseResult.reError) {
                //异常信息发生变动时，才会执行回调方法
                if (responseResult.reError != 0)
                    printerHelper.callbackPrinterOperateInterface(responseResult.reError);
                else {
                    // With no error left, the progress panel goes back to the pausing or printing
                    // title that matches the program pause flag.
                    if (printerHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = printerHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = printerHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = printerHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = printerHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = printerHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                }
            }
            // Stored after every pass so the next pass compares against the latest code, including
            // 0.
            oldError = responseResult.reError;
        }
    }

    /**
     * Whole job, in order: wait for the connection, for a connection check to finish and for the
     * first bitmap; check the serial port; send restore; then print every copy of every label,
     * dequeuing each label once its copies are sent. Each exit path reports a callback code: 777
     * when the program stops the job, -1 when the printer cancels or stops answering, named helper
     * constants for setup, content and RFID failures, 0 on completion and OperateError for any
     * thrown exception.
     */
    @Override
    public void run() {
        try {
            //发送打印标签字节点阵数组数据给打印机
            int i = 0;
            // Up to ten 100 ms waits, about one second, for the connection; a stop request during
            // the wait ends the job with code 777.
            while (!printerHelper.isConnected() && i < 10) {
                if (printerHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    printerHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                i++;
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // i reaching 10 means all ten waits were used up.
            if (i >= 10) {
                System.out.println("打印机连接异常！");
                printerHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);
                return;
            }
            // Waits with 10 ms sleeps for as long as a connection check is in progress, so frames
            // are not sent during it.
            while (printerHelper.isCheckingConnection()) {
                if (printerHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    printerHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Aborts instead of sharing the serial port with other work on it.
            if (printerHelper.isSerialWorking()) {
                System.out.println("打印机串口被占用！");
                printerHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);
                return;
            }

            // Waits until the producer has queued at least one label, showing the waiting text
            // meanwhile; zero or a negative count both keep waiting.
            while (printerHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                //如果标签位图尚未生成，这时会组建等待的样式
                if (printerHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    printerHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                ixvodorPrinterAsyncProgress.showTitle = printerHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = printerHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";

                try {
                    Thread.sleep(5);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Repeats the restore command as long as the parsed reply asks for a resend, so the
            // printer is not left paused from an earlier job.
            while (responseResult.responseType == ResponseType.resend) {
                //发送恢复打印指令
                if (printerHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    printerHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                responseResult = parsingResponseByteArray(sendCommand(PrintCommand.restore));
            }
            // The progress button is redrawn to match the current program pause state unless the
            // helper hides it.
            if (!printerHelper.isHiddenPrintButton())
                ixvodorPrinterAsyncProgress.refreshProgressButton(printerHelper.isPausePrintThread());
            // Outer loop over distinct labels (k from 0), inner loop over copies of each (c from
            // 1). The label data stays at the head of the producer lists until all its copies are
            // sent, so every copy reads get(0).
            for (int k = 0; k < printerHelper.getPrintListCount(); k++) {
                //循环发送字节数组信息到打印机
                for (int c = 1; c <= printerHelper.getPrintCounts(); c++) {
                    // Status poll and pause sync before each copy; the result is checked at once
                    // for a printer cancel or no answer.
                    handleResponse();
                    if (responseResult.responseType == ResponseType.exit || responseResult.responseType == ResponseType.resnull) {
                        if (responseResult.responseType == ResponseType.resnull)
                            System.out.println("打印机无应答！");
                        else System.out.println("打印机请求取消打印操作！");
                        printerHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    // Stop requested by the program; cancel is sent to the printer only if at
                    // least one label has been fully sent.
                    if (printerHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        if (printerHelper.getSendPrintNum() > 0)
                            cancelPrinting();
                        printerHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    // Fresh resend so the first RFID or dot frame of this copy is actually sent.
                    responseResult.responseType = ResponseType.resend;
                    // One-based number over the whole job. Example: printCounts 3, k 1, c 2 gives
                    // 3*1+2 = 5.
                    printerHelper.setCurrPrintNum(printerHelper.getPrintCounts() * k + c);
                    // Hides the progress button on the last copy when nothing is paused. Example:
                    // two labels of three copies each, so at k 1, c 3 the number is 6 and 2*3-6 =
                    // 0.
                    if (printerHelper.getPrintListCount() * printerHelper.getPrintCounts() - printerHelper.getCurrPrintNum() <= 0
                            && !printerHelper.isPrinterAutoPause() && !printerHelper.isPausePrintThread())
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    // Waits for the producer to have a bitmap ready; a stopped producer thread
                    // ends the job with -1 instead of waiting forever.
                    while (printerHelper.getDotArrayThreadClass().getPrintWaitCount() == 0
                            || printerHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        if (printerHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if (printerHelper.getSendPrintNum() > 0)
                                cancelPrinting();
                            printerHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        if (!printerHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (printerHelper.getSendPrintNum() > 0)
                                cancelPrinting();
                            printerHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        ixvodorPrinterAsyncProgress.showTitle = printerHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = printerHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        ixvodorPrinterAsyncProgress.showRemark = "";
                        ixvodorPrinterAsyncProgress.showIntro = "";

                        try {
                            Thread.sleep(5);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Bitmap list empty after the wait means there is nothing to print; for RFID
                    // printers the RFID list must be empty too.
                    if (printerHelper.isRFIDPrinter() && printerHelper.getDotArrayThreadClass().getRfidStringList().size() == 0
                            && printerHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        System.out.println("无打印内容！");
                        if (printerHelper.getSendPrintNum() > 0)
                            cancelPrinting();
                        printerHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);
                        return;
                    }
                    if (!printerHelper.isRFIDPrinter() && printerHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        System.out.println("无打印内容！");
                        if (printerHelper.getSendPrintNum() > 0)
                            cancelPrinting();
                        printerHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);
                        return;
                    }

                    System.out.println("======打印第" + printerHelper.getCurrPrintNum() + "张，开始======");
                    if (printerHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = printerHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = printerHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = printerHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = printerHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = printerHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    //======发送RFID打印内容指令======
                    String RFIDString = "";
                    // Only the head RFID entry belongs to the current label; no entry or an empty
                    // one skips the RFID frame.
                    if (printerHelper.getDotArrayThreadClass().getRfidStringList().size() > 0)
                        RFIDString = printerHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    //提取写入的RFID信息
                    if (!RFIDString.isEmpty()) {
                        //设置数据存储的区域
                        ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        // Location and byte type lists are optional per label; without them the
                        // defaults above, EPC and single byte, are used.
                        if (printerHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0)
                            rfidStorageLocation = printerHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        //设置写入的内容的存储方式
                        ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if (printerHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0)
                            rfidStorageByteType = printerHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        //检测字符串内容是否符合双字节格式，如果奇数位字符串则修补尾部，必需符合偶数位字符串格式，否则不能继续
                        if (rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            if (!RFIDString.matches("^[A-Fa-f0-9]+$")) {
                                System.out.println("RFID内容（" + RFIDString + "），不符合双字节类型存储规则！");
                                if (printerHelper.getSendPrintNum() > 0)
                                    cancelPrinting();
                                printerHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Print_Rfid_Error);
                                return;
                            }
                            // An odd digit count is padded with a trailing 0. Example: "ABC"
                            // becomes "ABC0" and is then packed in pairs (A,B) and (C,0) into two
                            // bytes.
                            if ((RFIDString.length() % 2) != 0) {
                                RFIDString = RFIDString + "0";//修补尾部字节
                            }
                        }

                        byte[] RFIDBytes = null;
                        // Double byte packs each hex digit pair into one byte; other types
                        // hex-encode the text with toHexString, capped at 256 hex characters,
                        // before converting to bytes.
                        switch (rfidStorageByteType) {
                            case double_byte:
                                RFIDBytes = new byte[RFIDString.length() / 2];
                                byte ascii;
                                for (int idx = 0; idx < RFIDString.length(); idx += 2) {
                                    char h = RFIDString.charAt(idx);
                                    char l = RFIDString.charAt(idx + 1);
                                    ascii = ixvodorPrinterByteHelper.HexStringUnite2Bytes(h, l);
                                    RFIDBytes[idx / 2] = ascii;
                                }
                                break;
                            default:
                                String RFIDHexString = ixvodorPrinterByteHelper.toHexString(RFIDString);
                                if (!RFIDHexString.isEmpty()) {
                                    if (RFIDHexString.length() > 256)
                                        RFIDHexString = RFIDHexString.substring(0, 256);
                                    RFIDBytes = ixvodorPrinterByteHelper.HexString2Bytes(RFIDHexString);
                                }
                                break;
                        }

                        // A null array means the single-byte hex text came out empty, and no RFID
                        // frame is sent.
                        if (RFIDBytes != null) {
                            // An odd byte count is padded with one zero byte, so the printed
                            // payload length is always even.
                            if ((RFIDBytes.length % 2) != 0) {
                                byte[] newBytes = new byte[RFIDBytes.length + 1];
                                System.arraycopy(RFIDBytes, 0, newBytes, 0, RFIDBytes.length);
                                newBytes[newBytes.length - 1] = 0;
                                RFIDBytes = newBytes;//修补尾部字节
                            }
                            ArrayList<byte[]> rfidBytesArraylist = new ArrayList<>();
                            rfidBytesArraylist.add(RFIDBytes);

                            // Sends the RFID frame until the reply is not resend; responseResult
                            // was set to resend at the start of this copy, so the frame goes out
                            // at least once.
                            while (responseResult.responseType == ResponseType.resend)
                                responseResult = parsingResponseByteArray(sendRfidData(rfidBytesArraylist, rfidStorageLocation));
                            // c-- then continue retries the same copy, because the loop increment
                            // restores c; handleResponse at the top of the retry then polls the
                            // printer again.
                            if (responseResult.responseType == ResponseType.resnull
                                    || responseResult.responseType == ResponseType.error
                                    || responseResult.responseType == ResponseType.reprint) {
                                //打印机无应答或异常，重新处理本张
                                c--;
                                continue;
                            }
                            // Ready for the first dot-data frame of this copy.
                            responseResult.responseType = ResponseType.resend;
                        }
                    }

                    //======发送打印点阵数据指令======
                    //取得要打印的一张标签的所有点阵数据
                    ArrayList<ixvodorPrinterByteArrayHelper> labelByteArrayHelperArraylist = printerHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    // A label with no blocks sends nothing for this copy and is not counted as
                    // sent.
                    if (labelByteArrayHelperArraylist != null && labelByteArrayHelperArraylist.size() > 0) {
                        //计算打印打印偏移距离
                        float minTransformRatio = CreateS1DotArray.verticalScale;//点阵缩放比例

                        // Left dot comes from index 1 of this label's rectangle for print
                        // directions 0 and 2 and from index 0 otherwise; it is scaled by
                        // CreateS1DotArray.verticalScale and converted to an int by MathFloat.
                        int leftDot = printerHelper.getPrintDirect() == 0 || printerHelper.getPrintDirect() == 2 ? printerHelper.getDotArrayThreadClass().getLabelRectangleList().get(k)[1] : printerHelper.getDotArrayThreadClass().getLabelRectangleList().get(k)[0];
                        int dotOffSet = ixvodorPrinterManager.MathFloat((float) leftDot * minTransformRatio);

                        // Set when the printer answers exit during the blocks. The copy is still
                        // finished and counted, and the job stops afterwards only if copies
                        // remain.
                        boolean isPrintEnd = false;//打印机是否请求取消打印
                        // One frame per bitmap block, each sent until it is not asked for again.
                        for (int j = 0; j < labelByteArrayHelperArraylist.size(); j++) {
                            ixvodorPrinterByteArrayHelper byteArrayHelper = labelByteArrayHelperArraylist.get(j);
                            // Counts down to 0 on the last block. Example: three blocks send 2, 1,
                            // 0.
                            int LineIndex = labelByteArrayHelperArraylist.size() - j - 1;
                            while (responseResult.responseType == ResponseType.resend)
                                responseResult = parsingResponseByteArray(sendDotData(byteArrayHelper.getByteArray(), LineIndex, byteArrayHelper.getHeight(), dotOffSet));

                            // A wait reply is polled with search; a resend reply to the poll keeps
                            // the wait going instead of resending the dot block.
                            while (responseResult.responseType == ResponseType.wait) {
                                //等待时发送查询指令
                                responseResult = parsingResponseByteArray(sendCommand(PrintCommand.search));
                                if (responseResult.responseType == ResponseType.resend)
                                    responseResult.responseType = ResponseType.wait;//查询返回resend时仍保持等待状态
                            }

                            if (responseResult.responseType == ResponseType.exit) {
                                //打印机请求取消打印
                                isPrintEnd = true;
                            }
                            if (responseResult.responseType == ResponseType.resnull) {
                                //打印机没应答，无法继续打印
                                printerHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                            // Error or reprint leaves the block loop with c already lowered, and
                            // the check after the loop then restarts this copy from its first
                            // block.
                            if (responseResult.responseType == ResponseType.resnull
                                    || responseResult.responseType == ResponseType.error
                                    || responseResult.responseType == ResponseType.reprint) {
                                c--;
                                break;
                            }
                            // Resets the type so the next block is sent.
                            responseResult.responseType = ResponseType.resend;
                        }

                        if (responseResult.responseType == ResponseType.resnull) {
                            //打印机无应答，无法再进行循环发送指令
                            printerHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        if (responseResult.responseType == ResponseType.resnull
                                || responseResult.responseType == ResponseType.error
                                || responseResult.responseType == ResponseType.reprint) {
                            continue;
                        }

                        // Recorded only after every block was accepted; this is the number that
                        // decides whether later stop paths send cancel to the printer.
                        printerHelper.setSendPrintNum(printerHelper.getPrintCounts() * k + c);

                        System.out.println("======打印第" + printerHelper.getSendPrintNum() + "张，结束======");
                        printerHelper.callbackPrinterOperateInterface(999);

                        // A cancel on the last copy of the job needs nothing more, and the loops
                        // simply end.
                        if (isPrintEnd) {
                            if (printerHelper.getSendPrintNum() < printerHelper.getPrintListCount() * printerHelper.getPrintCounts()) {
                                //打印机请求取消打印，但这时还有打印任务，则程序无法再继续
                                System.out.println("打印机请求取消打印操作！");
                                cancelPrinting();
                                printerHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                        }
                    }
                }

                // All copies of label k are done, so the heads of the bitmap and the three RFID
                // lists are dropped together to keep them aligned, and the producer's waiting
                // count drops by one.
                if (printerHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0)
                    printerHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                if (printerHelper.getDotArrayThreadClass().getRfidStringList().size() > 0)
                    printerHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                if (printerHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0)
                    printerHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                if (printerHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0)
                    printerHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                printerHelper.getDotArrayThreadClass().setPrintWaitCount(printerHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }

            // Reached only after every copy of every label is sent.
            printerHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            printerHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
        }
    }

    /**
     * Cancel is confirmed with the printer, and is resent while the printer asks for a resend.
     */
    private void cancelPrinting() {
        //取消打印操作时，需要询问打印机是否已取消打印
        ResponseType reType = ResponseType.resend;
        // Sends cancel until the parsed reply is anything but resend, including no reply at all.
        while (reType == ResponseType.resend) {
            byte[] cancelCodes = sendCommand(PrintCommand.cancel);
            reType = parsingResponseByteArray(cancelCodes).responseType;
        }
    }

    // region 发送打印控制指令

    /**
     * 发送打印控制指令
     *
     * @param printCommand 打印指令参数
     */
    private byte[] sendCommand(PrintCommand printCommand) {
        //组装
        byte[] codes = new byte[6];
        // Six-byte frame: 0x66, the length 6 as low and high bytes, 0x10, the sub-command from the
        // switch, then the checksum.
        codes[0] = (byte) 0x66;
        codes[1] = (byte) 0x06;
        codes[2] = (byte) 0;
        codes[3] = (byte) 0x10;
        // Byte 4 maps search, pause, restore and cancel to 0x00 to 0x03; the default branch reuses
        // the search value.
        switch (printCommand) {
            case search:
                codes[4] = (byte) 0x00;
                break;
            case pause:
                codes[4] = (byte) 0x01;
                break;
            case restore:
                codes[4] = (byte) 0x02;
                break;
            case cancel:
                codes[4] = (byte) 0x03;
                break;
            default:
                codes[4] = (byte) 0x00;
                break;
        }
        // The checksum is computed after every other byte is set, while the last slot still holds
        // 0.
        codes[5] = printerHelper.getCheckNum(codes);//checkSum
        //发送
        return printerHelper.sendMessage(codes, 0, true, 10000);
    }

    // endregion

    //region 发送打印RFID指令

    /**
     * 发送打印RFID指令
     */
    private byte[] sendRfidData(ArrayList<byte[]> bytes, ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation) {
        //子包组装
        ArrayList<byte[]> bytesList = new ArrayList<>();
        // Starts at 5 for the fixed bytes (0x66, two length bytes, 0x1A and the checksum); each
        // payload adds its length plus a location byte and a length byte. Example: one 8-byte
        // payload gives 5+10 = 15.
        int len = 5;
        for (byte[] rfidBytes : bytes) {
            len += rfidBytes.length + 2;
            byte[] childPackage = new byte[rfidBytes.length + 2];
            int childIndex = 0;
            // Location byte: reserved 0x00, epc 0x01, tid 0x02, user 0x03, and any other value
            // falls back to 0x01.
            switch (rfidStorageLocation) {
                case reserved:
                    childPackage[childIndex] = (byte) 0x00;
                    break;
                case epc:
                    childPackage[childIndex] = (byte) 0x01;
                    break;
                case tid:
                    childPackage[childIndex] = (byte) 0x02;
                    break;
                case user:
                    childPackage[childIndex] = (byte) 0x03;
                    break;
                default:
                    childPackage[childIndex] = (byte) 0x01;
                    break;
            }
            childIndex++;

            // Only the low 8 bits of the payload length fit in this byte.
            childPackage[childIndex] = (byte) (rfidBytes.length & 255);
            childIndex++;

            for (byte rfidByte : rfidBytes) {
                childPackage[childIndex] = rfidByte;
                childIndex++;
            }

            bytesList.add(childPackage);
        }

        //组装
        byte[] codes = new byte[len];
        int index = 0;
        codes[index] = (byte) 0x66; index++;
        byte[] lengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(len));
        // Up to 255 the high length byte is 0; above it the helper's two bytes are written index 1
        // first, then index 0.
        if (len > 255) {
            codes[index] = lengthBytes[1]; index++;//长度低位
            codes[index] = lengthBytes[0]; index++;//长度高位
        } else {
            codes[index] = lengthBytes[0]; index++;//长度低位
            codes[index] = (byte) 0x00; index++;//长度高位
        }
        codes[index] = (byte) 0x1A; index++;

        // Payloads follow the 0x1A byte directly, starting at index 4.
        for (byte[] b : bytesList) {
            for (byte code : b) {
                codes[index] = code;
                index++;
            }
        }
        // The last byte is free for the checksum because len already counted it.
        codes[len - 1] = printerHelper.getCheckNum(codes);//checkSum

        //发送
        return printerHelper.sendMessage(codes, 0);
    }

    // endregion

    // region 发送打印点阵数据指令

    /**
     * 发送打印点阵数据指令
     *
     * @param data   打印点阵数据
     * @param line   剩余未发送的数据块数
     * @param height 当前打印的高度
     * @param offset 打印偏移距离
     */
    private byte[] sendDotData(byte[] data, int line, int height, int offset) {
        // Frame length is 17 header bytes plus the data plus one checksum; for example, 48 data
        // bytes give 66 bytes, which fits the single low length byte.
        int dataLen = data.length;
        //前17字节为头部，最后为校验位
        byte[] codes = new byte[17 + dataLen + 1];
        codes[0] = (byte) 0x66;
        //写入报文长度
        byte[] lengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(codes.length));
        if (codes.length > 255) {
            codes[1] = lengthBytes[1];//长度低位
            codes[2] = lengthBytes[0];//长度高位
        } else {
            codes[1] = lengthBytes[0];//长度低位
            codes[2] = (byte) 0x00;//长度高位
        }
        codes[3] = (byte) 0x1B;

        //第4字节发送打印浓度设置位
        int density = printerHelper.getDarkness();//未设置浓度时取0x1F
        // A darkness of zero or less becomes 0x1F; higher values keep only their low five bits,
        // for example 40 gives 8.
        density = density > 0 ? density & 0x1F : 0x1F;
        byte densityByte;
        // The clearance type goes into bits 5 to 7 only when getDdfGap() is negative: ddf sets
        // 0x20, blackmark 0x40, translucent none, others 0xE0; any gap of zero or more always sets
        // 0x20. Example: density 8 with blackmark gives 0x48.
        if (printerHelper.getDdfGap() < 0) {
            switch (printerHelper.getLabelClearanceType()) {
                case translucent:
                    densityByte = (byte) density;
                    break;
                case ddf:
                    densityByte = (byte) (density | (0x01 << 5));
                    break;
                case blackmark:
                    densityByte = (byte) (density | (0x01 << 6));
                    break;
                default:
                    densityByte = (byte) (density | (0x07 << 5));
                    break;
            }
        } else {
            densityByte = (byte) (density | (0x01 << 5));
        }
        codes[4] = densityByte;

        //第5字节发送切纸方式与保存方式设置位
        int cutType = printerHelper.getLabelCutType();
        // A negative cut type becomes 7, others keep their low three bits.
        cutType = cutType >= 0 ? cutType & 0x07 : 0x07;
        byte cutTypeByte = (byte) cutType;
        // The save type value is shifted into bits 3 and 4 and masked with 0x18, so only its two
        // lowest bits survive. Example: save value 1 with cut type 2 gives 0x0A.
        int saveTypeValue = printerHelper.getLabelSaveType().getValue() << 3;
        saveTypeValue = saveTypeValue & 0xFF;
        saveTypeValue = saveTypeValue & 0x18;
        saveTypeValue = saveTypeValue | cutTypeByte;
        saveTypeValue = saveTypeValue & 0xFF;
        codes[5] = (byte) saveTypeValue;

        //打印份数
        byte[] valueBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(printerHelper.getPrintListCount() * printerHelper.getPrintCounts()));
        // Total copies of the job, labels times copies, in two bytes; byte 8 and 9 then carry the
        // current one-based copy number from setCurrPrintNum in run.
        if (printerHelper.getPrintListCount() * printerHelper.getPrintCounts() > 255) {
            codes[6] = valueBytes[1];//长度低位
            codes[7] = valueBytes[0];//长度高位
        } else {
            codes[6] = valueBytes[0];//长度低位
            codes[7] = (byte) 0x00;//长度高位
        }

        //当前打印份数
        valueBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(printerHelper.getCurrPrintNum()));
        if (printerHelper.getCurrPrintNum() > 255) {
            codes[8] = valueBytes[1];//长度低位
            codes[9] = valueBytes[0];//长度高位
        } else {
            codes[8] = valueBytes[0];//长度低位
            codes[9] = (byte) 0x00;//长度高位
        }

        // Byte 10 is always 1 in this frame.
        codes[10] = (byte) 1;
        //打印偏移量
        valueBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(offset));
        // Left offset computed in run from the label rectangle and scale.
        if (offset > 255) {
            codes[11] = valueBytes[1];//低位
            codes[12] = valueBytes[0];//高位
        } else {
            codes[11] = valueBytes[0];//低位
            codes[12] = (byte) 0x00;//高位
        }

        valueBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(height));
        // Block height follows in bytes 13 and 14, again low byte first.
        if (height > 255) {
            codes[13] = valueBytes[1];//长度低位
            codes[14] = valueBytes[0];//长度高位
        } else {
            codes[13] = valueBytes[0];//长度低位
            codes[14] = (byte) 0x00;//长度高位
        }
        // Block countdown from run; only its low 8 bits are sent, and byte 16 is always 0.
        codes[15] = (byte) (line & 0xFF);
        codes[16] = (byte) 0x00;

        //第17字节起发送点阵数据
        int index = 17;
        for (byte b : data) {
            codes[index] = b;
            index++;
        }
        // Checksum goes in the last slot after the data copy so it sees the full frame.
        codes[codes.length - 1] = printerHelper.getCheckNum(codes);//checkSum
        //发送
        return printerHelper.sendMessage(codes, 0, true, 10000);
    }

    // endregion

    private enum PrintCommand {
        /**
         * Only the sub-command byte of sendCommand depends on these values: search 0x00, pause
         * 0x01, restore 0x02, cancel 0x03.
         */
        search,
        pause,
        restore,
        cancel
    }
}
