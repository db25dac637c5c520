/*
 * Runs one print job on a worker thread. It waits for the printer connection and for the dot-array
 * producer to queue pages, then for each page polls the printer status, builds a binary print
 * frame and sends it with retries. Page data comes from the helper's dot-array thread object. Once
 * the printer accepts a page, the front entries of its lists are removed and its wait counter is
 * decremented, so the two threads use those lists as a shared queue. Progress text goes into
 * static fields of ixvodorPrinterAsyncProgress, and results go through
 * callbackPrinterOperateInterface: 999 after each page, 0 when the job is done, 777 or -1 on
 * cancellation, -1 also when a send gets no reply, and error codes otherwise.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * 打印线程：等待连接和点阵数据，查询打印机状态后逐张发送打印数据
 */
class PrintThread4 implements Runnable {

    /**
     * Source of connection state, stop and pause flags, job settings, the serial send call, the
     * dot-array producer and the result callback; every step of the thread goes through it.
     */
    private final ixvodorPrinterOperateHelper operateHelper;

    public PrintThread4(ixvodorPrinterOperateHelper operateHelper) {
        this.operateHelper = operateHelper;
    }

    /**
     * Turns the status reply into a result code, with 0 meaning ready. It first clears the
     * helper's auto-pause flag, then scans the bit string of byte 9 for the first '0'. Each of
     * positions 0 to 7 maps to its own code and marks auto-pause, so these conditions make run
     * keep polling instead of ending. Byte 10 is scanned the same way, but only positions 4 to 7
     * carry codes, and none of them set auto-pause.
     */
    private int parseStatus(byte[] bytes) {
        int flag = 0;
        this.operateHelper.setPrinterAutoPause(false);
        String bit1 = ixvodorPrinterByteHelper.Bytes2Bin(bytes[9]);
        // A bit string with no '0' raises no condition, so the scan is skipped.
        if (bit1.contains("0")) {
            for (int i = 0; i < bit1.length(); i++)
                if (!bit1.substring(i, i + 1).equals("1")) {
                    switch (i) {
                        case 0:
                            flag = 24;
                            this.operateHelper.setPrinterAutoPause(true);
                            break;
                        case 1:
                            flag = 33;
                            this.operateHelper.setPrinterAutoPause(true);
                            break;
                        case 2:
                            flag = 25;
                            this.operateHelper.setPrinterAutoPause(true);
                            break;
                        case 3:
                            flag = 32;
                            this.operateHelper.setPrinterAutoPause(true);
                            break;
                        case 4:
                            flag = 45;
                            this.operateHelper.setPrinterAutoPause(true);
                            break;
                        case 5:
                            flag = 8;
                            this.operateHelper.setPrinterAutoPause(true);
                            break;
                        case 6:
                            flag = 10;
                            this.operateHelper.setPrinterAutoPause(true);
                            break;
                        case 7:
                            flag = 6;
                            this.operateHelper.setPrinterAutoPause(true);
                            break;
                    }
                    // Stops at the first position that produced a code, so the leftmost zero bit
                    // of byte 9 decides the code.
                    if (flag != 0) {
                        break;
                    }
                }
        }
        // The second scan can overwrite a code from byte 9. With byte 9's first zero at position 0
        // (24) and byte 10's first zero at position 5, the result becomes 27 while auto-pause
        // stays true. If a code is already set and byte 10's first zero is at positions 0 to 3,
        // the break below ends the scan and keeps the byte 9 code.
        String bit2 = ixvodorPrinterByteHelper.Bytes2Bin(bytes[10]);
        if (bit2.contains("0")) {
            for (int i = 0; i < bit2.length(); i++) {
                if (!bit2.substring(i, i + 1).equals("1")) {
                    switch (i) {
                        case 4:
                            flag = 28;
                            break;
                        case 5:
                            flag = 27;
                            break;
                        case 6:
                            flag = 26;
                            break;
                        case 7:
                            flag = 29;
                            break;
                    }
                    // When byte 9 produced nothing, zeros at positions 0 to 3 of byte 10 leave
                    // flag at 0 and the scan moves on to later positions.
                    if (flag != 0) {
                        break;
                    }
                }
            }
        }
        // 0 only when neither scan found a zero bit at a mapped position.
        return flag;
    }

    /**
     * Runs the job in order: connection wait, connection-check wait, serial busy check, initial
     * queue wait, then per page a status poll, data wait, frame build and send. Every return is
     * preceded by a callback, and any exception thrown inside reaches the outer catch as
     * OperateError.
     */
    @Override
    public void run() {
        try {
            int count = 0;
            // Polls up to ten times at 100 ms, giving the printer about one second to connect
            // before Check_Connect_Error is reported.
            while (!this.operateHelper.isConnected() && count < 10) { //等待打印机连接
                if (this.operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777); //程序请求取消打印操作
                    return;
                }
                count++;
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (count >= 10) {  //连接异常
                System.out.println("打印机连接异常！");
                this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);
                return;
            }
            // No time limit here: the thread waits in 10 ms steps for as long as a connection
            // check is in progress, and only the stop flag gets it out early.
            while (this.operateHelper.isCheckingConnection()) { //连接正在监测中，等待监测完成
                if (this.operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777); //程序请求取消打印操作
                    return;
                }
                try {
                    Thread.sleep(10L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Checked once, after the connection waits; a busy serial port ends the job before any
            // frame is sent.
            if (this.operateHelper.isSerialWorking()) { //打印机串口被占用
                System.out.println("打印机串口被占用！");
                this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);
                return;
            }
            // Holds back the first page until the producer has queued at least five pages, or
            // fewer when fewer than five remain. Example: a 3-page job with currPrintNum 0 has 3
            // remaining, so printing starts once one page is queued; a 20-page job waits for five.
            while (true) { //等待点阵生成线程
                int printThreadState = this.operateHelper.getDotArrayThreadClass().getPrintWaitCount();
                if (printThreadState >= 5) { //打印数量足够，可以开始打印
                    break;
                }
                if (this.operateHelper.isStopPrintThread()) { //请求取消
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777); //程序请求取消打印操作
                    return;
                }
                // Shows the waiting text on every spin, so the progress display reflects the
                // stall.
                ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";
                if ((this.operateHelper.getPrintListCount() - this.operateHelper.getCurrPrintNum()) < 5) { //打印列表的剩余打印数量小于5，进行下一步
                    if (printThreadState > 0) { //已生成打印队列，进行下一步
                        break;
                    }
                }
                try {
                    Thread.sleep(5L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The progress button is refreshed with the current pause state unless the job asked
            // for it to be hidden.
            if (!this.operateHelper.isHiddenPrintButton()) {
                ixvodorPrinterAsyncProgress.refreshProgressButton(this.operateHelper.isPausePrintThread());
            }
            // i is zero-based, while currPrintNum and sendPrintNum hold one-based page numbers.
            for (int i = 0; i < this.operateHelper.getPrintListCount(); i++) {
                // Set before the status poll and frame build, because the progress-button check
                // and the cut-type rule below compare against it.
                this.operateHelper.setCurrPrintNum(i + 1);
                this.operateHelper.pausedPrintThread(null);
                if (this.operateHelper.isStopPrintThread()) { //请求取消
                    System.out.println("程序请求取消打印操作！");
                    // This cancel check reports -1, unlike the 777 used by the other stop checks.
                    this.operateHelper.callbackPrinterOperateInterface(-1);
                    return;
                }
                // On the last page, when not paused, the progress button is hidden before sending.
                if ((this.operateHelper.getCurrPrintNum() == this.operateHelper.getPrintListCount()) && !this.operateHelper.isPausePrintThread()) {
                    ixvodorPrinterAsyncProgress.hiddenProgressButton(); //隐藏进度按钮
                }
                boolean printPaused = false;
                boolean breakCondition = true;
                // Status poll, repeated every 50 ms until the printer reports ready. Byte 9
                // conditions (auto-pause) keep the loop polling and trigger Printer_Restore once
                // they clear, while other non-zero codes end the job. Invalid replies have no
                // retry limit, so only the stop flag, a ready status or an ending code leaves this
                // loop.
                while (breakCondition) {
                    if (this.operateHelper.isStopPrintThread()) { //请求取消
                        System.out.println("程序请求取消打印操作！");
                        this.operateHelper.callbackPrinterOperateInterface(777); //程序请求取消打印操作
                        return;
                    }
                    // Status query frame: it shares the header bytes 6, 10, 22, 15 with the print
                    // frame below, and byte 8 (-95) is the command the reply must echo.
                    byte[] sendBuffer = {6, 10, 22, 15, 0, 0, 0, 0, -95}; //状态查询指令
                    byte[] bytes3 = this.operateHelper.sendMessage(sendBuffer, 13);
                    if (bytes3 == null) {
                        this.operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    // At least 11 bytes are needed because parseStatus reads indexes 9 and 10.
                    if ((bytes3.length >= 0xB) && (bytes3[8] == -95)) { //状态查询应答
                        int result = parseStatus(bytes3); //解析返回数据status
                        if (result == 0) {
                            // printPaused is true only if an earlier poll for this page saw an
                            // auto-pause condition, so Printer_Restore is sent once when that
                            // pause clears.
                            if (printPaused) {
                                System.out.println("打印机请求恢复打印操作！");
                                this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Restore);
                            } else {
                                ixvodorPrinterAsyncProgress.hiddenProgressButton(); //隐藏进度按钮
                            }
                            printPaused = false;
                        } else if (result != 31) {
                            // Auto-pause is set only by byte 9 codes, so a code that came from
                            // byte 10 alone ends the job here.
                            if (!this.operateHelper.isPrinterAutoPause()) { //非自动暂停的状态，回调后结束打印
                                if (result == 30) {
                                    System.out.println("打印机请求取消打印操作！");
                                    this.operateHelper.callbackPrinterOperateInterface(777);
                                } else {
                                    this.operateHelper.callbackPrinterOperateInterface(result);
                                }
                                return;
                            }
                            // While the user has not paused the thread, the condition is reported
                            // again on every poll: 32 as Printer_Pause, others with their own
                            // code.
                            if (!this.operateHelper.isPausePrintThread()) {
                                if (result == 32) {
                                    System.out.println("打印机请求暂停打印操作！");
                                    this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Pause);
                                } else {
                                    this.operateHelper.callbackPrinterOperateInterface(result);
                                }
                            }
                            // Marking the page paused forces breakCondition back to true below, so
                            // polling continues at 50 ms until the status clears.
                            printPaused = true;
                        } else { //状态31：立即重新查询
                            breakCondition = true;
                            continue;
                        }
                        breakCondition = false;
                    } else { //应答无效，重新查询
                        // A short reply, or one not echoing -95, is ignored, and the query is sent
                        // again after the sleep.
                        breakCondition = true;
                    }
                    if (printPaused) { //打印机自动暂停
                        breakCondition = true;
                    }
                    if (breakCondition) {
                        try {
                            Thread.sleep(50L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                System.out.println("======打印第" + (i + 1) + "张，开始======");
                // Waits until the producer has counted at least one page and added a dot entry. A
                // producer that has stopped running ends the job with -1 instead of leaving this
                // loop spinning.
                while ((this.operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0) || (this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0)) { //等待点阵数据生成
                    if (this.operateHelper.isStopPrintThread()) { //请求取消
                        System.out.println("程序请求取消打印操作！");
                        this.operateHelper.callbackPrinterOperateInterface(777); //程序请求取消打印操作
                        return;
                    }
                    if (!this.operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                        System.out.println("点阵生成线程已终止，异常退出！");
                        this.operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                    ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                    ixvodorPrinterAsyncProgress.showRemark = "";
                    ixvodorPrinterAsyncProgress.showIntro = "";
                    try {
                        Thread.sleep(5L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // RFID printers may send a page that carries only RFID text; other printers need a
                // dot entry.
                boolean isPrint = true;  //可打印：true
                if (this.operateHelper.isRFIDPrinter()) {
                    if ((this.operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0) && (this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0)) {
                        isPrint = false; //不可打印
                    }
                } else {
                    if (this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        isPrint = false; //不可打印
                    }
                }
                if (!isPrint) { //无打印内容
                    System.out.println("无打印内容！");
                    this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);
                    return;
                } else {
                    // The progress text depends on the user pause flag: pausing/printed when
                    // paused, printing/preprint otherwise.
                    if (this.operateHelper.isPausePrintThread()) { //已暂停
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                }
                // Vertical scale applied to the label length written to bytes 17-18.
                float scale = CreateP70DotArray.verticalScale;
                ArrayList<ixvodorPrinterByteArrayHelper> printBytesList = null; //打印数据的字节数组，用于获取当前需要打印的数据的byte[]长度
                byte[] printBytes = null;
                // Only the first byte array of the front queue entry is sent, and its length goes
                // into bytes 4-7. With no entry, the length is 0 and no print data is appended.
                if (this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    printBytesList = this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    if ((printBytesList != null) && (printBytesList.size() > 0)) {
                        printBytes = printBytesList.get(0).getByteArray();
                    }
                }
                int lengthTemp = 0;
                if (printBytes != null) {
                    lengthTemp = printBytes.length;
                }

                // RFID text, storage area and byte type each come from the front of their own
                // lists, next to the front dot entry. Empty lists fall back to an empty string,
                // the EPC area and the single-byte type.
                String rfidStringTemp = "";
                if (this.operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                    rfidStringTemp = this.operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                }
                byte[] rfidPackBytesTemp = null; //rfid数据包
                // Header size without RFID; it is reallocated below to 25 plus the pack length
                // when RFID text is present.
                byte[] allBytesTemp = new byte[25]; //总打印数据包，头部25字节（不含RFID数据包和打印数据）
                if (!rfidStringTemp.isEmpty()) { //若当前打印数据包rfid字符内容不为空，则获取并检查
                    String rfidString = rfidStringTemp;
                    ixvodorPrinterOperateAPI.RFIDStorageLocation st_location = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc; //获取当前打印数据包rfid存储区域
                    if (this.operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                        st_location = this.operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                    }
                    ixvodorPrinterOperateAPI.RFIDStorageByteType byte_type = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte; //获取当前打印数据包rfid数据字节类型
                    if (this.operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                        byte_type = this.operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                    }
                    // Double-byte storage treats the text as hex digits. Non-hex text ends the job
                    // with Print_Rfid_Error, and an odd digit count is padded with one '0'.
                    if (byte_type == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) { //双字节存储，检查当前打印数据包rfid数据是否为16进制字符
                        if (!rfidString.matches("^[A-Fa-f0-9]+$")) {
                            System.out.println("RFID内容（" + rfidString + "），不符合双字节类型存储规则！");
                            this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Print_Rfid_Error);
                            return;
                        }
                        if ((rfidString.length() % 2) > 0) {
                            rfidString = rfidString + "0";
                        }
                    }
                    byte[] rfidBytes; //rfid内容字节数组
                    switch (byte_type) {
                        case double_byte:
                            // Each pair of hex digits becomes one byte, and the byte count is
                            // padded to even. Example: 'ABC' becomes 'ABC0', 2 bytes AB C0;
                            // 'ABCDEF' gives 3 bytes, so '00' is appended and the bytes are AB CD
                            // EF 00.
                            int byteLen = rfidString.length() / 2;
                            if ((byteLen % 2) > 0) {
                                byteLen += 1;
                                rfidString = rfidString + "00";
                            }
                            rfidBytes = new byte[byteLen];
                            for (int j = 0; j < rfidString.length(); j += 2) {
                                char high = rfidString.charAt(j);
                                char low = rfidString.charAt(j + 1);
                                byte b = ixvodorPrinterByteHelper.HexStringUnite2Bytes(high, low);
                                rfidBytes[j / 2] = b;
                            }
                            break;
                        default:
                            // Single-byte storage converts the text to hex first, appends '00'
                            // when the text length is odd, and caps the hex text at 256 characters
                            // before turning it into bytes.
                            String aInfo = ixvodorPrinterByteHelper.toHexString(rfidString);
                            if ((rfidString.length() % 2) > 0) {
                                aInfo = aInfo + "00";
                            }
                            if (aInfo.length() > 256) {
                                aInfo = aInfo.substring(0, 256);
                            }
                            rfidBytes = ixvodorPrinterByteHelper.HexString2Bytes(aInfo);
                            break;
                    }

                    // Only the first converted byte goes into the pack, so the pack carries a
                    // one-byte data length.
                    byte[] rfidBytesLen = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(rfidBytes.length)); //rfid数据字符串长度，转为byte[]
                    // Pack layout: area code, data length, then the RFID data.
                    rfidPackBytesTemp = new byte[2 + rfidBytes.length]; //组包
                    byte e0;
                    // Area codes: reserved 0, epc 1, tid 2, user 3; any other value falls through
                    // to 1 along with epc.
                    switch (st_location) {
                        case reserved:
                            e0 = 0;
                            break;
                        case epc:
                        default:
                            e0 = 1;
                            break;
                        case tid:
                            e0 = 2;
                            break;
                        case user:
                            e0 = 3;
                            break;
                    }
                    rfidPackBytesTemp[0] = e0; //区域
                    rfidPackBytesTemp[1] = rfidBytesLen[0]; //数据长度
                    System.arraycopy(rfidBytes, 0, rfidPackBytesTemp, 2, rfidBytes.length); //rfid数据
                    allBytesTemp = new byte[25 + rfidPackBytesTemp.length]; //总打印数据包
                }
                // Frame header shared with the status query. The full frame is this 25-byte
                // header, then the optional RFID pack from index 25, then the print data.
                allBytesTemp[0] = 6;
                allBytesTemp[1] = 10;
                allBytesTemp[2] = 22;
                allBytesTemp[3] = 15;
                // Bytes 4-7 hold the print data length big-endian, right-aligned with leading
                // zeros. The hex text is padded to an even digit count first. Read two digits per
                // byte, a length of 300 gives '12c', padded to '012c', so bytes 01 2C go to
                // indexes 6 and 7 and indexes 4 and 5 stay zero.
                String tempHexLength = Integer.toHexString(lengthTemp);
                if ((tempHexLength.length() == 1) || ((tempHexLength.length() % 2) == 1)) {
                    tempHexLength = "0" + tempHexLength;
                }
                byte[] printDataLength = ixvodorPrinterByteHelper.HexString2Bytes(tempHexLength);
                for (int j = 0; j < (4 - printDataLength.length); j++) {
                    allBytesTemp[4 + j] = 0;
                }
                for (int j = 0; j < printDataLength.length; j++) {
                    allBytesTemp[4 + j + 4 - printDataLength.length] = printDataLength[j]; //4-7字节：打印数据长度
                }
                // Print command byte; the send loop expects the same value at reply index 8.
                allBytesTemp[8] = -85;
                // Only the low 8 bits of the darkness setting are sent.
                byte darkness = (byte) (this.operateHelper.getDarkness() & 0xFF);
                allBytesTemp[9] = darkness; //9字节：打印浓度

                // Bytes 10-11 carry getPrintCounts big-endian. Values up to 0xFF use byte 11 alone
                // with byte 10 zero, and larger values up to 0xFFFF fill both.
                byte[] countsTemp = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(this.operateHelper.getPrintCounts()));
                if (this.operateHelper.getPrintCounts() > 0xFF) {
                    allBytesTemp[0xA] = countsTemp[0]; //10,11字节：打印张数
                    allBytesTemp[0xB] = countsTemp[1];
                } else {
                    allBytesTemp[0xA] = 0;
                    allBytesTemp[0xB] = countsTemp[0];
                }
                int local_gap;
                // A non-negative ddfGap selects fixed-gap mode with that gap. A negative one
                // selects variable mode and still sends 16 as the gap in bytes 13-14.
                if (this.operateHelper.getDdfGap() >= 0) {
                    allBytesTemp[0xC] = 1; //12字节：固定间距
                    local_gap = this.operateHelper.getDdfGap();
                } else {
                    allBytesTemp[0xC] = 0; //12字节：不定间距
                    local_gap = 16;
                }
                byte[] gapTemp = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(local_gap)); //13,14字节：打印间距
                if (local_gap > 0xFF) {
                    allBytesTemp[0xD] = gapTemp[0];
                    allBytesTemp[0xE] = gapTemp[1];
                } else {
                    allBytesTemp[0xD] = 0;
                    allBytesTemp[0xE] = gapTemp[0];
                }

                int cutLabelType = this.operateHelper.getLabelCutType(); //获取切刀类型
                // Cut type 3 is sent only on the last page, and earlier pages send 1. Example: a
                // 3-page job with type 3 sends 1, 1, 3.
                if ((cutLabelType == 3) && (this.operateHelper.getPrintListCount() != this.operateHelper.getCurrPrintNum())) {
                    cutLabelType = 1; //非最后一张时使用类型1
                }
                byte labelCutType = (byte) (cutLabelType & 0xFF);
                allBytesTemp[0xF] = labelCutType; //15字节：切刀类型

                allBytesTemp[0x10] = 0; //16字节：保留
                int labelLength;
                // Print directions 0 and 2 take element 1 of this page's label rectangle, and
                // other directions take element 0. The value is scaled by verticalScale and passed
                // through MathFloat. Unlike the queue lists, the rectangle list is read by page
                // index i and is not trimmed here.
                if ((this.operateHelper.getPrintDirect() != 0) && (this.operateHelper.getPrintDirect() != 2)) {
                    labelLength = this.operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[0];
                } else {
                    labelLength = this.operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[1];
                }
                labelLength = ixvodorPrinterManager.MathFloat(labelLength * scale);
                byte[] labelLengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelLength));
                if (labelLength > 255) {
                    allBytesTemp[0x11] = labelLengthBytes[0]; //17,18字节：标签长度
                    allBytesTemp[0x12] = labelLengthBytes[1];
                } else {
                    allBytesTemp[0x11] = 0;
                    allBytesTemp[0x12] = labelLengthBytes[0];
                }
                // Bytes 19-20 carry the total page count in the same two-byte big-endian form.
                byte[] allCountsTemp = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(this.operateHelper.getPrintListCount()));
                if (this.operateHelper.getPrintListCount() > 0xFF) {
                    allBytesTemp[0x13] = allCountsTemp[0]; //19,20字节：总打印张数
                    allBytesTemp[0x14] = allCountsTemp[1];
                } else {
                    allBytesTemp[0x13] = 0;
                    allBytesTemp[0x14] = allCountsTemp[0];
                }
                // The RFID pack length occupies byte 21 only, and bytes 22-24 stay zero. The pack
                // is copied to index 25, which the 25-plus-pack allocation above leaves room for.
                if (rfidPackBytesTemp != null) {
                    byte[] rfidLengthTemp = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(rfidPackBytesTemp.length));
                    allBytesTemp[0x15] = rfidLengthTemp[0]; //21-24字节：RFID数据包长度，25字节起为RFID数据包
                    allBytesTemp[0x16] = 0;
                    allBytesTemp[0x17] = 0;
                    allBytesTemp[0x18] = 0;
                    System.arraycopy(rfidPackBytesTemp, 0, allBytesTemp, 0x19, rfidPackBytesTemp.length);
                } else {
                    allBytesTemp[0x15] = 0; //不含RFID数据
                    allBytesTemp[0x16] = 0;
                    allBytesTemp[0x17] = 0;
                    allBytesTemp[0x18] = 0;
                }
                // Print data goes after the header and any RFID pack.
                if (printBytes != null) {
                    allBytesTemp = ixvodorPrinterByteHelper.byteArrayMerger(allBytesTemp, printBytes); //追加打印数据
                }
                // The print frame is sent up to 5 times, 50 ms apart. If all 5 attempts fail, the
                // job ends with code 2 and the page is not counted as sent.
                int loop = 5; //最多发送打印指令5次
                while (loop > 0) {
                    if (this.operateHelper.isStopPrintThread()) { //请求取消
                        System.out.println("程序请求取消打印操作！");
                        this.operateHelper.callbackPrinterOperateInterface(777); //程序请求取消打印操作
                        return;
                    }
                    // A null reply means no answer at all; it ends the job with -1 rather than
                    // counting as a failed try.
                    byte[] bytes = this.operateHelper.sendMessage(allBytesTemp, 10);
                    if (bytes == null) {
                        this.operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    Byte aByte = null;
                    if (bytes.length > 8) {
                        aByte = bytes[8];
                    }
                    Byte aByte1 = null;
                    if (bytes.length > 9) {
                        aByte1 = bytes[9];
                    }
                    if ((aByte == -85) && (aByte1 == 1)) { //应答第8字节为0xAB且第9字节为1时表示打印指令发送成功
                        break;
                    }
                    loop--;
                    try {
                        Thread.sleep(50L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (loop == 0) { //打印指令发送失败
                    System.out.println("打印指令发送失败！");
                    this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
                    return;
                }
                // sendPrintNum is set to the one-based page number first. Then the front entries
                // of the dot, RFID text, byte-type and location lists are removed and
                // printWaitCount is decremented, keeping the counter in step with the queue.
                // Without these removals, the next page would reuse this page's data.
                this.operateHelper.setSendPrintNum(i + 1);
                if (this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                }
                if (this.operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                    this.operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                }
                if (this.operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                    this.operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                }
                if (this.operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0){
                    this.operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                }
                this.operateHelper.getDotArrayThreadClass().setPrintWaitCount(this.operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
                System.out.println("======打印第" + (i + 1) + "张，结束======");
                // 999 reports one page sent; the 0 after the loop reports the whole job done.
                this.operateHelper.callbackPrinterOperateInterface(999);
            }
            this.operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            // Any exception escaping the steps above, including ones from the helper or from list
            // access, is reported as OperateError.
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
        }
    }
}
