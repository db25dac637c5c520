/*
 * Runs one print job on a background thread. It first waits for a connection, for any connection
 * check to finish, and for prepared label data. Then, for each label and each copy, it polls
 * printer status, sends optional RFID data and the dot rows, and reports progress and outcome
 * through callbackPrinterOperateInterface. Every exchange goes through parsingResponseByteArray,
 * and the shared responseResult acts as a small state machine: a send repeats while its type is
 * resend, and each accepted step resets it to resend so the next send runs. Label data is read
 * from the front of the dot-array object's lists and removed once all copies of that label are
 * done.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.RFIDStorageByteType;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.RFIDStorageLocation;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper.AsyncProcessMessage;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper.AsyncProcessTitle;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * Builds and sends the job packets itself and relies on the inherited parsingResponseByteArray to
 * classify each reply.
 */
class PrintJobThread extends ixvodorPrinterParsingProtocol implements Runnable {

    /**
     * Supplies connection state, job settings, stop and pause flags, the result callback, the
     * checksum and the transport used by every method here.
     */
    private final ixvodorPrinterOperateHelper operateHelper;
    private ResponseResult responseResult=new ResponseResult();  //打印机返回的数据

    /**
     * The same helper reference goes to the parsing superclass and to this thread, so both read
     * one set of job state.
     */
    public PrintJobThread(ixvodorPrinterOperateHelper operateHelper){
        super(operateHelper);
        this.operateHelper=operateHelper;
    }

    /**
     * Every early exit reports a code through the callback before returning. Any exception is
     * caught at the end and reported as OperateError, so the thread never ends silently.
     */
    @Override
    public void run() {
        try {

            // Checks the connection up to ten times, about 100 ms apart. If no connection is seen
            // in that time, Check_Connect_Error is reported.
            int testCount = 0;
            while (!operateHelper.isConnected() && testCount < 10) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");

                    // Each program-requested stop in this method reports 777.
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                testCount++;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (testCount >= 10) {
                System.out.println("打印机连接异常！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);
                return;
            }

            // Waits with no time limit while the helper is checking the connection; only a stop
            // request ends the wait early.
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

            // Gives up at once if the serial port is already in use, rather than interleaving
            // packets with another operation.
            if (operateHelper.isSerialWorking()) {
                System.out.println("打印机串口被占用！");

                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);
                return;
            }

            // Blocks until the dot-array object reports at least one label ready, showing the
            // waiting texts meanwhile.
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");

                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //1.发送恢复打印指令
            while (responseResult.responseType==ResponseType.resend){
                // The restore command is sent only while responseResult is of type resend. Whether
                // it is sent at all therefore depends on the type the result holds at this point.
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");

                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                // Repeats the restore command until the parsed reply is anything other than
                // resend.
                responseResult= parsingResponseByteArray(sendCommand(PrintCommand.restore));
            }

            //1.显示暂停按钮
            if (!operateHelper.isHiddenPrintButton()) {
                // The button state reflects the pause flag at start, so a job that was paused
                // before starting shows the matching button.
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }

            // num walks the labels and i counts copies of each label from 1 to getPrintCounts. The
            // pair gives a 1-based overall copy number.
            for (int num = 0; num < operateHelper.getPrintListCount(); num++) {
                for (int i = 1; i <= operateHelper.getPrintCounts(); i++) {
                    // Settles pause, error and wait states before each copy. On return the type is
                    // success, exit, resnull or another type that ends its loop.
                    processPrintResponses();
                    if (responseResult.responseType==ResponseType.exit || responseResult.responseType==ResponseType.resnull) {
                        if(responseResult.responseType==ResponseType.resnull){
                            System.out.println("打印机无应答！");
                        }
                        else{
                            System.out.println("打印机请求取消打印操作！");
                        }
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }

                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");

                        // Sends a cancel to the printer only if at least one copy has already been
                        // sent.
                        if(operateHelper.getSendPrintNum()>0){cancelPrint();}

                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    // Arms the next send loop. Every while-resend loop below sends exactly until
                    // its reply is something else.
                    responseResult.responseType=ResponseType.resend;
                    // For example, with 3 copies per label, num 1 and i 2 give copy 1*3+2 = 5; the
                    // first copy is always num 0, i 1, giving 1.
                    operateHelper.setCurrPrintNum(num * operateHelper.getPrintCounts() + i);
                    // True only on the last copy. With 2 labels of 3 copies, total is 6, and at
                    // num 1, i 3 the difference is 6-6 = 0. The button stays visible if printing
                    // is paused.
                    if ((operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum() <= 0)
                            && !operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()) {
                        //隐藏暂停打印按钮
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }

                    // Waits until at least one label is counted ready and its dot data is queued.
                    // If the generator is no longer running, the job reports -1 instead of waiting
                    // forever.
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");

                            if(operateHelper.getSendPrintNum()>0){cancelPrint();}

                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) { //检测生成点阵线程是否异常退出
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if(operateHelper.getSendPrintNum()>0){cancelPrint();}

                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(AsyncProcessMessage.waiting);
                        ixvodorPrinterAsyncProgress.showRemark = "";
                        ixvodorPrinterAsyncProgress.showIntro = "";
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // An RFID printer has content if either its RFID list or its dot list is
                    // non-empty. Any other printer needs dot data.
                    boolean isRepeatHaveData = !(operateHelper.isRFIDPrinter()
                            ?(operateHelper.getDotArrayThreadClass().getRfidStringList().size()==0
                            && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size()==0)
                            :(operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size()==0));
                    if (!isRepeatHaveData) {
                        System.out.println("无打印内容！");
                        if(operateHelper.getSendPrintNum()>0){cancelPrint();}

                        operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);//打印标签没有数据
                        return;
                    }

                    // Uses the overall copy number set just above.
                    System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");

                    // Texts reflect whether the job is paused at the moment this copy starts.
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    //2.发送RFID数据
                    String rfidSubMessage = operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0 ? operateHelper.getDotArrayThreadClass().getRfidStringList().get(0) : "";
                    if (!rfidSubMessage.isEmpty()) {
                        // Entries at index 0 belong to the current label. Without entries, storage
                        // defaults to epc and the byte type defaults to single_byte.
                        RFIDStorageLocation rfidLocation = RFIDStorageLocation.epc;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                            rfidLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        RFIDStorageByteType rfidByteType = RFIDStorageByteType.single_byte;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                            rfidByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }
                        if (rfidByteType == RFIDStorageByteType.double_byte) {
                            // Double-byte content must be hex digits only; anything else ends the
                            // job with Print_Rfid_Error.
                            if (!rfidSubMessage.matches("^[A-Fa-f0-9]+$")) {
                                System.out.println("RFID内容（" + rfidSubMessage + "），不符合双字节类型存储规则！");
                                if(operateHelper.getSendPrintNum()>0){cancelPrint();}

                                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Print_Rfid_Error);
                                return;
                            } else {
                                // Odd-length hex gets a trailing "0" so characters pair up: "ABC"
                                // becomes "ABC0".
                                if (rfidSubMessage.length() % 2 != 0) {
                                    rfidSubMessage += "0";
                                }
                            }
                        }
                        byte[] rfidSendBytes = null;
                        switch (rfidByteType) {
                            case double_byte: //双字节按照十六进制转换
                                // Each pair of characters becomes one byte, so "ABC0" (length 4)
                                // yields a 2-byte array.
                                rfidSendBytes = new byte[rfidSubMessage.length() / 2];
                                for (int ri = 0; ri < rfidSubMessage.length(); ri = ri + 2) {
                                    char rfid_h = rfidSubMessage.charAt(ri);
                                    char rfid_l = rfidSubMessage.charAt(ri + 1);
                                    rfidSendBytes[ri / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(rfid_h, rfid_l);
                                }
                                break;
                            default:    //单字节
                                // Single-byte content is converted to a hex string first. If that
                                // string is empty, rfidSendBytes stays null and no RFID packet is
                                // sent for this copy.
                                String hexString = ixvodorPrinterByteHelper.toHexString(rfidSubMessage);
                                if (!hexString.isEmpty()) {
                                    if (hexString.length() > 1 << 8) {
                                        hexString = hexString.substring(0, 1 << 8); //最多保留 256 个十六进制字符
                                    }
                                    rfidSendBytes = ixvodorPrinterByteHelper.HexString2Bytes(hexString);
                                }
                        }
                        if (rfidSendBytes != null) {
                            // An odd byte count is padded with a trailing 0x00, so 3 bytes become
                            // 4.
                            if ((rfidSendBytes.length % 2) != 0) {
                                byte[] rfidBytes = new byte[rfidSendBytes.length + 1];
                                System.arraycopy(rfidSendBytes, 0, rfidBytes, 0, rfidSendBytes.length);
                                rfidBytes[rfidBytes.length - 1] = 0x00;
                                rfidSendBytes = rfidBytes;
                            }
                            ArrayList<byte[]> rfidSendList = new ArrayList<>();
                            rfidSendList.add(rfidSendBytes);

                            // Resends the RFID packet until the reply is not resend.
                            while (responseResult.responseType==ResponseType.resend){
                                responseResult= parsingResponseByteArray(sendRfidData(rfidSendList, rfidLocation));
                            }

                            if (responseResult.responseType==ResponseType.resnull || responseResult.responseType==ResponseType.error
                                    || responseResult.responseType==ResponseType.reprint) { //RFID发送失败
                                // The decrement cancels the loop's i++, so the same copy is
                                // attempted again, starting with processPrintResponses.
                                i--;
                                continue;
                            }
                            else{
                                // Re-arms the dot-data send loop after an accepted RFID packet.
                                responseResult.responseType=ResponseType.resend;
                            }
                        }
                    }

                    //3.发送打印点阵数据
                    ArrayList<ixvodorPrinterByteArrayHelper> currentArray = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    // Holds the row chunks of the current label. If the list is null or empty,
                    // nothing is sent and the copy is not counted as sent.
                    if (currentArray != null && currentArray.size() > 0) {
                        float sp = CreateCP50DotArray.verticalScale;
                        int printDir = operateHelper.getPrintDirect();
                        // Directions 0 and 2 take element 1 of this label's rectangle; any other
                        // direction takes element 0. That value is then scaled by verticalScale:
                        // for example, 100 at scale 1.5 gives 150.0 before MathFloat turns it into
                        // an int.
                        int offset = (printDir == 0 || printDir == 2) ? operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(num)[1] : operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(num)[0];

                        int printOffset = ixvodorPrinterManager.MathFloat(((float)offset * sp));  //水平偏移
                        boolean hasPrintExit=false; //是否打印标签退出
                        for (int j = 0; j < currentArray.size(); j++) {
                            ixvodorPrinterByteArrayHelper ba = currentArray.get(j);
                            // Chunks carry descending indexes: with 3 chunks, j 0, 1, 2 are sent
                            // as 2, 1, 0.
                            int yPos = currentArray.size() - j - 1;
                            // Resends this chunk until the reply is not resend.
                            while (responseResult.responseType==ResponseType.resend){
                                responseResult= parsingResponseByteArray( sendPrintData(ba.getByteArray(), yPos, ba.getHeight(), printOffset));
                            }

                            // While the printer reports wait, the status is polled. A resend reply
                            // is turned back into wait so polling continues and the chunk is not
                            // sent again.
                            while(responseResult.responseType==ResponseType.wait) {
                                responseResult=parsingResponseByteArray(sendCommand(PrintCommand.search));
                                if(responseResult.responseType==ResponseType.resend){
                                    responseResult.responseType=ResponseType.wait;
                                }
                            }

                            // An exit reply only sets the flag. It does not match the failure test
                            // below, so the remaining chunks are still sent and the copy finishes
                            // before the job is cancelled.
                            if(responseResult.responseType==ResponseType.exit){
                                hasPrintExit=true;
                            }

                            // No reply ends the whole job with -1.
                            if(responseResult.responseType==ResponseType.resnull){
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }

                            if(responseResult.responseType==ResponseType.resnull || responseResult.responseType==ResponseType.error
                                    || responseResult.responseType==ResponseType.reprint){ //打印数据发送失败
                                // Stops sending chunks for this copy; the decrement and the
                                // continue below make the inner loop redo the same copy.
                                i--;
                                break;
                            }
                            else{
                                responseResult.responseType=ResponseType.resend;
                            }
                        }//=======每列数据结束
                        if(responseResult.responseType==ResponseType.resnull){
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        // A failed chunk skips the sent-count update and callbacks, so the copy is
                        // printed again from its first chunk.
                        if(responseResult.responseType==ResponseType.resnull || responseResult.responseType==ResponseType.error
                                || responseResult.responseType==ResponseType.reprint){ //打印数据发送失败，重打当前张
                            continue;
                        }

                        // Recorded only after every chunk of the copy was accepted. The cancel
                        // paths test this count to decide whether a cancel command is needed.
                        operateHelper.setSendPrintNum(num * operateHelper.getPrintCounts() + i);
                        System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");

                        // 999 is reported once per completed copy.
                        operateHelper.callbackPrinterOperateInterface(999);

                        // If the printer asked to exit and copies remain, the job sends a cancel
                        // and reports -1. On the final copy, the job simply completes.
                        if(hasPrintExit && operateHelper.getSendPrintNum()<(operateHelper.getPrintListCount()*operateHelper.getPrintCounts())){
                            System.out.println("打印机请求取消打印操作！");
                            cancelPrint();
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                    }

                }//当前标签所有份数打印结束

                // Drops the finished label from the front of each queue so index 0 refers to the
                // next label. Each removal is guarded, so a shorter list is not emptied past zero.
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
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
                // Releases the ready count taken by this label; the wait loops above test this
                // count.
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());

            operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
        }
    }

    /*----------打印相关所有指令发送-----------------------*/
    private byte[] sendCommand(PrintCommand command){
        // Builds a fixed 6-byte packet: header byte, total length 6, 0x00, group byte 0x10,
        // command byte, checksum. The reply bytes from sendMessage are returned for the caller to
        // parse.
        int _size = 6;
        byte[] bs=new byte[_size];
        bs[0] = 0x66;
        bs[1] = (byte) (0xff & (_size));
        bs[2] = 0x00;
        bs[3] = 0x10;
        // The default label falls through into search, so any command not listed sends byte 0x00.
        switch (command) {
            case pause:
                bs[4]=0x01;
                break;
            case restore:
                bs[4]=0x02;
                break;
            case cancel:
                bs[4]=0x03;
                break;
            default: //默认发送查询状态指令
            case search:
                bs[4]=0x00;
                break;
        }
        // The checksum is computed while the last byte is still 0, then written into that slot.
        bs[5] = operateHelper.getCheckNum(bs);
        return operateHelper.sendMessage(bs, 0, true, 10000);
    }

    //RFID发送指令
    //Rfid数据内容，rfid存储位置
    private byte[] sendRfidData(ArrayList<byte[]> list, RFIDStorageLocation rfidStorage){
        // The base size of 5 covers the 4 header bytes plus the checksum. Each payload adds its
        // length plus 2 for a storage-location byte and a length byte: one 4-byte payload gives
        // 5+6 = 11.
        int _size = 5;
        ArrayList<byte[]> rfid = new ArrayList<>();
        for (byte[] bs : list) {
            _size += (bs.length + 2);
            byte[] temp = new byte[bs.length + 2];
            switch (rfidStorage) {
                case reserved:
                    temp[0] = 0x00;
                    break;
                case epc:
                    temp[0] = 0x01;
                    break;
                case tid:
                    temp[0] = 0x02;
                    break;
                case user:
                    temp[0] = 0x03;
                    break;
                default:
                    temp[0] = 0x01;
                    break;
            }
            // Only the low 8 bits of the payload length are stored.
            temp[1] = (byte) (0xff & (bs.length));
            int index = 2;
            for (byte b : bs) {
                temp[index++] = b;
            }
            rfid.add(temp);
        }
        byte[] bytes = new byte[_size];
        bytes[0] = 0x66;
        // Up to 255, element 0 of the converted size goes in position 1 and position 2 is zero.
        // Above 255, element 1 goes first and element 0 second.
        byte[] lengthByte = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(_size));
        if (_size > (1 << 8) - 1) { //超过255位扩展
            bytes[1] = lengthByte[1];
            bytes[2] = lengthByte[0];
        } else {
            bytes[1] = lengthByte[0];
            bytes[2] = 0x00;
        }
        bytes[3] = 0x1A;
        int index = 4;
        for (byte[] bs : rfid) {
            for (byte b : bs) {
                bytes[index++] = b;
            }
        }
        // Payloads fill positions 4 onward; the checksum is computed over the array with its last
        // byte still zero.
        bytes[bytes.length - 1] = operateHelper.getCheckNum(bytes);

        byte[] isOK = operateHelper.sendMessage(bytes, 0);
        return isOK;
    }

    //打印点阵数据读取
    //dataByte-点阵字节数据，onceHeight-点阵高度

    private byte[] sendPrintData(byte[] dataByte, int index, int onceHeight, int xposition){
        int bytesWidth = dataByte.length;
        // 17 header bytes plus the dot bytes plus one checksum byte: a 48-byte chunk gives a
        // 66-byte packet.
        int _size=17+bytesWidth+1;  //包含校验位
        byte[] data = new byte[_size];
        data[0] = 0x66;
        // Uses the same two-position size layout as sendRfidData, switching at 255.
        byte[] no_1 = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(_size));
        if (_size > (1 << 8) - 1) {
            data[1] = no_1[1];
            data[2] = no_1[0];
        } else {
            data[1] = no_1[0];
            data[2] = 0x00;
        }
        data[3] = 0x1B;

        int gd=operateHelper.getDarkness();

        // Keeps the low 5 bits of darkness, and uses 0x1F when darkness is zero or negative: 40
        // becomes 40&0x1F = 8.
        gd=(gd>0?(0x1F&gd):0x1F);

        // A negative gap setting lets the clearance type choose the upper bits: darkness 10 with
        // blackmark gives 0x0A|0x40 = 0x4A. A non-negative gap always sets 0x20.
        int printType = operateHelper.getDdfGap();
        if(printType<0){
            switch (operateHelper.getLabelClearanceType()){
                case translucent: data[4]=(byte)gd;break;
                case ddf: data[4]=(byte)(gd|0x20);break;
                case blackmark: data[4]=(byte)(gd|0x40);break;
                default: data[4]=(byte)(gd|0xE0);break;
            }
        }
        else{
            data[4]=(byte)(0x20|gd);
        }

        // For example, thickness mode 2 and save-type value 1 give 2 | (1<<3) = 0x0A. A negative
        // mode uses 0x07.
        data[5]=(byte) (((operateHelper.getCardThickMode()>=0?(operateHelper.getCardThickMode()&0x07):0x07))&0xFF|((operateHelper.getLabelSaveType().getValue()<<3)&0x18)); //低3位：卡片厚度模式，第3-4位：标签存储类型
        // Total copies is getPrintListCount times getPrintCounts, laid out like the size field.
        byte[] print_copies = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount()*operateHelper.getPrintCounts()));
        if (operateHelper.getPrintListCount()*operateHelper.getPrintCounts() > (1 << 8) - 1) { //打印张数
            data[6] = print_copies[1];
            data[7] = print_copies[0];
        } else {
            data[6] = print_copies[0];
            data[7] = 0x00;
        }

        // The current copy number comes from setCurrPrintNum in run, which runs before any chunk
        // of that copy is sent.
        byte[] current_copies = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        if (operateHelper.getCurrPrintNum() > (1 << 8) - 1) { //当前张数
            data[8] = current_copies[1];
            data[9] = current_copies[0];
        } else {
            data[8] = current_copies[0];
            data[9] = 0x00;
        }

        data[10] = 0x01;  //走纸

        // The x offset and the dot height below use the same two-position layout, switching at
        // 255.
        byte[] x = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(xposition));
        if (xposition > (1 << 8) - 1) {
            data[11] = x[1];
            data[12] = x[0];
        } else {
            data[11] = x[0];
            data[12] = 0x00;
        }
        byte[] y = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(onceHeight)); //点阵高度
        if (onceHeight > (1 << 8) - 1) {
            data[13] = y[1];
            data[14] = y[0];
        } else {
            data[13] = y[0];
            data[14] = 0x00;
        }
        // Only the low 8 bits of the chunk index fit in this byte.
        data[15] = (byte) (0xff & index);//每列字节数据 索引
        data[16] = 0x00;//每列字节数据 dot类型
        int indexPos=17;
        for (byte b : dataByte) {
            data[indexPos++] = b;
        }
        // As in the other builders, the checksum is computed with the last byte still zero.
        data[data.length - 1] = operateHelper.getCheckNum(data);

        byte[] isOK =operateHelper.sendMessage(data, 0,true, 10000);
        return isOK;
    }

    //取消打印
    private void cancelPrint(){
        // Sends cancel until the reply is not resend. The parsed result is discarded, so
        // responseResult keeps its previous value.
        ResponseType type=ResponseType.resend;
        while(type==ResponseType.resend){
            type=parsingResponseByteArray( sendCommand(PrintCommand.cancel)).responseType;
        }
    }

    /**
     * 根据打印机反馈报文，处理暂停、恢复、查询状态等后续指令，直到可继续发送打印数据或需退出
     */
    private void processPrintResponses(){
        // Once the printer has asked to exit, no further status exchange is made. run checks for
        // exit right after this call.
        if(responseResult.responseType==ResponseType.exit){  //打印已退出
            return;
        }
        // A missing reply is turned into resend so the loop below queries the printer again.
        if(responseResult.responseType==ResponseType.resnull){
            responseResult.responseType = ResponseType.resend;
        }
        // Holds the last error code already reported, so a persistent error triggers the callback
        // only once. It is cleared on restore and on success so a recurring error is reported
        // again.
        int previousError=0;    //上一次错误代码
        // Loops until the printer reports a state outside these four, such as success. An external
        // stop or a printer cancel request also ends it, the latter leaving exit for run to act
        // on.
        while(responseResult.responseType==ResponseType.resend || responseResult.responseType==ResponseType.pause
                || responseResult.responseType==ResponseType.error || responseResult.responseType==ResponseType.wait
        ){
            //停止打印【外部】
            if (operateHelper.isStopPrintThread()) {
                break;
            }
            //打印机请求暂停
            if (responseResult.requestType==RequestType.pause) {
                // This does not leave the loop; the state is refreshed by the status query further
                // down.
                responseResult.responseType=ResponseType.pause;
            }
            //打印机请求取消
            if(responseResult.requestType==RequestType.cancel){
                responseResult.responseType=ResponseType.exit;
                break;
            }
            //===发送暂停打印指令
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                // The auto-pause flag mirrors what was last sent, so the pause command goes out
                // once per user pause. The restore branch below likewise sends once per resume.
                System.out.println("程序请求暂停打印操作！");
                operateHelper.setPrinterAutoPause(true);
                responseResult.responseType = ResponseType.resend;
                while(responseResult.responseType == ResponseType.resend){
                    responseResult=parsingResponseByteArray( sendCommand(PrintCommand.pause));
                }
            }
            //===发送恢复打印指令
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求恢复打印操作！");
                operateHelper.setPrinterAutoPause(false);
                responseResult.responseType = ResponseType.resend;
                while(responseResult.responseType == ResponseType.resend){
                    responseResult=parsingResponseByteArray( sendCommand(PrintCommand.restore));
                }
                previousError = 0;
            }

            //===发送查询状态指令
            responseResult=parsingResponseByteArray( sendCommand(PrintCommand.search));

            // A fault marks the printer as auto-paused. The restore branch then fires once the
            // user is not paused, and the loop keeps polling while the error persists.
            if (responseResult.responseType==ResponseType.error) {    //故障，自动暂停打印
                operateHelper.setPrinterAutoPause(true);
            }
            if (responseResult.responseType==ResponseType.pause) { //打印机暂停状态
                // The pause callback fires only when neither the user nor an earlier reply had
                // already paused printing.
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Pause);
                }
                operateHelper.setPrinterAutoPause(true);
            }
            if(responseResult.responseType==ResponseType.success){ //正常状态
                // If the user flag is still set while the printer reports normal, the printer
                // resumed itself, and Printer_Restore is reported.
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Restore);
                }
                operateHelper.setPrinterAutoPause(false);
                previousError = 0;
            }
            // A new non-zero code goes to the callback. A return to zero restores the progress
            // texts instead.
            if(previousError != responseResult.reError){
                previousError = responseResult.reError;
                if(previousError != 0){
                    operateHelper.callbackPrinterOperateInterface(previousError);
                }
                else{
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                }
            }
        }
    }

    // 指令类型
    private enum PrintCommand{
        /**
         * The commands sendCommand can build; each maps to its own command byte there.
         */
        search,
        pause,
        restore,
        cancel,
    }
}
