/*
 * Drives one print job on its own thread. run waits for a connection, for any connection check to
 * end, for a free serial port and for the dot-array thread to queue work. It then loops over every
 * layout and every copy of it. Before each copy, handleResponses polls printer status and handles
 * pause, resume and errors. The copy optionally writes RFID data, then sends each dot-array slice
 * as a framed packet. lastResponse carries the latest parsed reply between these steps, and
 * operateHelper holds the shared stop, pause and auto-pause flags. Each frame starts with 0x66, a
 * little-endian length, a command byte, a payload and a final check byte from getCheckNum.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * the ixvodorPrinterOperateHelper class Print Thread class
 * 打印操作异步线程
 *
 */
class PrintThread extends ixvodorPrinterParsingProtocol implements Runnable{

    /**
     * The latest parsed printer reply, shared by every method here. The send loops repeat while it
     * reads resend, so code that wants a fresh send sets it back to resend first.
     */
    private ResponseResult lastResponse = new ResponseResult();
    /**
     * The same helper is passed to the parsing superclass and kept here. Here it builds check
     * bytes, sends frames, reads configuration and flags, and delivers status codes through
     * callbackPrinterOperateInterface.
     */
    private final ixvodorPrinterOperateHelper operateHelper;
    public PrintThread(ixvodorPrinterOperateHelper operateHelper) {
        super(operateHelper);
        this.operateHelper = operateHelper;
    }

    /**
     * Polls the printer until the reply leaves the resend, pause, error and wait states. Along the
     * way it turns application pause or resume requests into pause or restore commands and reports
     * each change of error code once.
     */
    private void handleResponses(){
        // Holds the error code last handled in this call. An error repeated on later polls is not
        // reported again.
        int lastError = 0;
        // An exit reply is left untouched, so the caller's exit check after this call still sees
        // it.
        if(this.lastResponse.responseType == ResponseType.exit) {
            return;
        }
        // A missing reply is turned into resend so the loop below runs and queries the printer
        // again instead of falling through.
        if(this.lastResponse.responseType == ResponseType.resnull){
            this.lastResponse.responseType = ResponseType.resend;
        }
        // Ends on success and on any state outside these four, for example exit, resnull or
        // reprint. The caller then inspects lastResponse.
        while (this.lastResponse.responseType == ResponseType.resend || this.lastResponse.responseType == ResponseType.pause || this.lastResponse.responseType == ResponseType.error || this.lastResponse.responseType == ResponseType.wait){
            if(operateHelper.isStopPrintThread()) {
                return;
            }
            // A reply that carries a pause request is held in the pause state, so the loop keeps
            // polling until the printer reports something else.
            if(this.lastResponse.requestType == RequestType.pause){
                this.lastResponse.responseType = ResponseType.pause;
            }
            // A cancel request in the reply ends polling at once with exit. run then waits two
            // seconds and reports -1.
            if(this.lastResponse.requestType == RequestType.cancel){
                this.lastResponse.responseType = ResponseType.exit;
                return;
            }
            // The application asked to pause and the printer is not yet marked paused. The flag is
            // set first, then pause is re-sent while the reply is resend. That makes this branch
            // run once per pause request.
            if(this.operateHelper.isPausePrintThread() && !this.operateHelper.isPrinterAutoPause()){
                System.out.println("程序请求暂停打印操作！");
                this.operateHelper.setPrinterAutoPause(true);
                this.lastResponse.responseType = ResponseType.resend;
                while (this.lastResponse.responseType == ResponseType.resend){
                    this.lastResponse = parsingResponseByteArray(sendCommand(PrinterCommand.pause));
                }
            }
            // The mirror case for resuming. Clearing lastError lets an error that is still present
            // be reported again after the restore.
            if(!this.operateHelper.isPausePrintThread() && this.operateHelper.isPrinterAutoPause()){
                System.out.println("程序请求恢复打印操作！");
                this.operateHelper.setPrinterAutoPause(false);
                this.lastResponse.responseType = ResponseType.resend;
                while (this.lastResponse.responseType == ResponseType.resend){
                    this.lastResponse = parsingResponseByteArray(sendCommand(PrinterCommand.restore));
                }
                lastError = 0;
            }
            // Each pass ends with a status query, and its reply decides whether the loop runs
            // again.
            this.lastResponse = parsingResponseByteArray(sendCommand(PrinterCommand.search));
            // An error marks the printer as auto-paused, so the success branch below can later
            // clear that mark.
            if(this.lastResponse.responseType == ResponseType.error){
                this.operateHelper.setPrinterAutoPause(true);
            }
            if(this.lastResponse.responseType == ResponseType.pause){
                // The Printer_Pause callback fires only when the pause came from the printer: the
                // application did not ask for it and it is not already marked. Repeated pause
                // replies therefore notify once.
                if(!this.operateHelper.isPausePrintThread() && !this.operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Pause);
                }
                this.operateHelper.setPrinterAutoPause(true);
            }
            if(this.lastResponse.responseType == ResponseType.success){
                // The Printer_Restore callback fires only when both the application pause flag and
                // the auto-pause mark are set as the printer reports success.
                if(this.operateHelper.isPausePrintThread() && this.operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Restore);
                }
                this.operateHelper.setPrinterAutoPause(false);
                lastError = 0;
            }
            // Acts only when the error code changes. For example, codes 0, 5, 5, 0 on successive
            // polls give one callback with 5, then one reset of the progress texts when it returns
            // to 0.
            if(lastError != this.lastResponse.reError){
                if(this.lastResponse.reError == 0){
                    // A zero code restores the normal progress texts, choosing the paused or
                    // printing wording from the application pause flag.
                    if(this.operateHelper.isPausePrintThread()){
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }else{
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";
                }else{
                    // A nonzero code goes to the application as the callback code itself.
                    this.operateHelper.callbackPrinterOperateInterface(this.lastResponse.reError);
                }
                lastError = this.lastResponse.reError;
            }
        }
    }

    /**
     * This waits, sends cancel until the reply stops being resend, and then waits a further second
     * past the delay so the printer can settle.
     */
    private void waitForStop(int delay){
        try {
            Thread.sleep(delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starting from resend makes sure cancel is sent at least once. It is re-sent for as long
        // as the printer answers resend.
        ResponseType responseType = ResponseType.resend;
        while (responseType == ResponseType.resend) {
            ResponseResult responseResult2 = parsingResponseByteArray(sendCommand(PrinterCommand.cancel));
            responseType = responseResult2.responseType;
        }
        try {
            Thread.sleep(delay + 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a six-byte control frame: 0x66, length 6 as low then high byte, command 0x10, a
     * sub-code for the requested action, then the check byte.
     */
    private byte[] sendCommand(PrinterCommand command){
        //发送指令
        byte[] protocolSendBytes = new byte[6];
        protocolSendBytes[0] = 0x66;
        protocolSendBytes[1] = 0x06;
        protocolSendBytes[2] = 0x00;
        protocolSendBytes[3] = 0x10;
        // search has no case of its own and falls to the default sub-code 0x00.
        switch (command) {
            case pause:
                protocolSendBytes[4] = 0x01;
                break;
            case restore:
                protocolSendBytes[4] = 0x02;
                break;
            case cancel:
                protocolSendBytes[4] = 0x03;
                break;
            default:
                protocolSendBytes[4] = 0x00;
                break;
        }
        // The check byte is computed over the whole array while its own slot is still zero.
        protocolSendBytes[5] = operateHelper.getCheckNum(protocolSendBytes);
        // Control and label frames both use the four-argument sendMessage with true and 10000.
        // RFID frames use the two-argument form.
        return this.operateHelper.sendMessage(protocolSendBytes, 0, true, 10000);
    }

    /**
     * Builds one RFID write frame: 0x66, a two-byte length, command 0x1A, then one block per array
     * of area byte, data length and data, then the check byte.
     */
    private byte[] sendRfidData(ArrayList<byte[]> rfidByteArrayList, ixvodorPrinterOperateAPI.RFIDStorageLocation storage_location){
        // Starts at 5 for the header byte, the two length bytes, the command byte and the check
        // byte. Each block then adds its data plus two. For example, one 4-byte array gives 5 + 6
        // = 11 bytes, with the block at positions 4 to 9 and the check at 10.
        int length = 5;
        int currLength = 0;
        ArrayList<byte[]> rfidSetList = new ArrayList<>();
        for (byte[] bytes : rfidByteArrayList) {
            length += (bytes.length + 2);
            byte[] protocolRSSetByte = new byte[bytes.length + 2];
            // The default of 0x01 matches epc. The area depends only on storage_location, so every
            // block in one frame carries the same area byte.
            byte rs_area = 0x01;
            switch (storage_location){
                case epc:
                    rs_area = 0x01;
                    break;
                case reserved:
                    rs_area = 0x00;
                    break;
                case tid:
                    rs_area = 0x02;
                    break;
                case user:
                    rs_area = 0x03;
                    break;
            }
            protocolRSSetByte[0] = rs_area;
            // Only the low eight bits of the data length are stored in the block.
            protocolRSSetByte[1] = (byte)(bytes.length & 0xFF);
            currLength = 2;
            for (byte aByte : bytes) {
                protocolRSSetByte[currLength] = aByte;
                currLength++;
            }
            rfidSetList.add(protocolRSSetByte);
        }
        //发送RFID数据
        byte[] rfidSetByteArray;
        rfidSetByteArray = new byte[length];
        rfidSetByteArray[0] = 0x66;
        // When the length exceeds 0xFF, commentByte[1] is written as the low byte and
        // commentByte[0] as the high byte. Otherwise commentByte[0] is the low byte and the high
        // byte is zero. The label frame encodes its counts the same way.
        byte[] commentByte = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(length));
        if(length > 0XFF){
            rfidSetByteArray[1] = commentByte[1];
            rfidSetByteArray[2] = commentByte[0];
        }else{
            rfidSetByteArray[1] = commentByte[0];
            rfidSetByteArray[2] = 0x00;
        }
        rfidSetByteArray[3] = 0x1A;
        currLength = 4;
        for (byte[] bytes : rfidSetList) {
            for (byte aByte : bytes) {
                rfidSetByteArray[currLength] = aByte;
                currLength++;
            }
        }
        // The check is taken over the finished frame while the last byte is still zero, the same
        // as in the other builders.
        rfidSetByteArray[rfidSetByteArray.length-1] = operateHelper.getCheckNum(rfidSetByteArray);
        return this.operateHelper.sendMessage(rfidSetByteArray, 0);
    }

    /**
     * Builds one label slice frame with a 17-byte header, the slice bytes and a check byte. The
     * header holds 0x66, the length, command 0x1B, a darkness and gap byte, a cut and save byte,
     * the total copies, the current copy number, 0x01, the offset, the slice height, the image
     * line and 0x00.
     */
    private byte[] sendLabelData(byte[] labelByteArray, int imageLine, int labelSingleHeight, int labelOffset){
        //发送打印任务
        int labelByteCount = labelByteArray.length;
        // labelPrintDataByteCount is also the index of the check byte, since the array is one byte
        // longer. For example, 100 slice bytes give a 118-byte frame with length field 0x76, high
        // byte 0, and the check at index 117.
        int labelPrintDataByteCount = labelByteCount + 17;
        byte[] labelPrintTaskByteArray = new byte[labelPrintDataByteCount + 1];
        labelPrintTaskByteArray[0] = 0x66;
        byte[] commentByte = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelPrintDataByteCount + 1));
        if((labelPrintDataByteCount + 1) > 0XFF){
            labelPrintTaskByteArray[1] = commentByte[1];
            labelPrintTaskByteArray[2] = commentByte[0];
        }else{
            labelPrintTaskByteArray[1] = commentByte[0];
            labelPrintTaskByteArray[2] = 0x00;
        }
        labelPrintTaskByteArray[3] = 0x1B;
        // 未设置浓度时使用最大值
        int darkness = this.operateHelper.getDarkness();
        // Darkness fills the low five bits; zero or negative gives 0x1F. For example, darkness 40
        // becomes 40 & 0x1F = 8.
        int labelPrintConfigurationCount = darkness > 0 ? (darkness & 0x1F) : 0x1F;
        // A gap of zero or more always sets 0x20, whatever the clearance type. A negative gap
        // picks the top bits by type: none for translucent, 0x20 for ddf, 0x40 for blackmark and
        // 0xE0 otherwise.
        if (this.operateHelper.getDdfGap() < 0) {
            switch (this.operateHelper.getLabelClearanceType()) {
                case translucent:
                    break;
                case ddf:
                    labelPrintConfigurationCount = labelPrintConfigurationCount | 0x20;
                    break;
                case blackmark:
                    labelPrintConfigurationCount = labelPrintConfigurationCount | 0x40;
                    break;
                default:
                    labelPrintConfigurationCount = labelPrintConfigurationCount | 0xE0;
                    break;
            }
        } else {
            labelPrintConfigurationCount = labelPrintConfigurationCount | 0x20;
        }
        labelPrintTaskByteArray[4] = (byte)(labelPrintConfigurationCount);
        int labelCutFrequency = this.operateHelper.getLabelCutType();
        // The cut type fills the low three bits, and a negative value gives 7. The save type value
        // then goes into bits 3 and 4. For example, cut type 2 with save value 1 gives 2 | 8 =
        // 0x0A.
        labelCutFrequency = labelCutFrequency >= 0 ? (labelCutFrequency & 0x07) : 0x07;
        labelCutFrequency = labelCutFrequency | ((this.operateHelper.getLabelSaveType().getValue() << 3) & 0x18);
        labelPrintTaskByteArray[5] = (byte)labelCutFrequency;
        // Total copies is layouts times copies per layout, written low byte first.
        commentByte = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(this.operateHelper.getPrintListCount() * this.operateHelper.getPrintCounts()));
        if((this.operateHelper.getPrintListCount() * this.operateHelper.getPrintCounts()) > 0XFF){
            labelPrintTaskByteArray[6] = commentByte[1];
            labelPrintTaskByteArray[7] = commentByte[0];
        }else{
            labelPrintTaskByteArray[6] = commentByte[0];
            labelPrintTaskByteArray[7] = 0x00;
        }
        // The current copy number set in run just before this frame is built.
        commentByte = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(this.operateHelper.getCurrPrintNum()));
        if(this.operateHelper.getCurrPrintNum() > 0XFF){
            labelPrintTaskByteArray[8] = commentByte[1];
            labelPrintTaskByteArray[9] = commentByte[0];
        }else{
            labelPrintTaskByteArray[8] = commentByte[0];
            labelPrintTaskByteArray[9] = 0x00;
        }
        labelPrintTaskByteArray[10] = 0x01;
        commentByte = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelOffset));
        if(labelOffset > 0XFF){
            labelPrintTaskByteArray[11] = commentByte[1];
            labelPrintTaskByteArray[12] = commentByte[0];
        }else{
            labelPrintTaskByteArray[11] = commentByte[0];
            labelPrintTaskByteArray[12] = 0x00;
        }
        commentByte = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelSingleHeight));
        if(labelSingleHeight > 0XFF){
            labelPrintTaskByteArray[13] = commentByte[1];
            labelPrintTaskByteArray[14] = commentByte[0];
        }else{
            labelPrintTaskByteArray[13] = commentByte[0];
            labelPrintTaskByteArray[14] = 0x00;
        }
        // Only the low byte of the image line is sent, so slice indexes wrap past 255.
        labelPrintTaskByteArray[15] = (byte)(imageLine & 0xFF);
        labelPrintTaskByteArray[16] = 0x00;
        int m = 17;
        // Slice bytes are copied from index 17, directly after the header.
        for (byte b : labelByteArray) {
            labelPrintTaskByteArray[m] = b;
            m++;
        }
        labelPrintTaskByteArray[labelPrintDataByteCount] = operateHelper.getCheckNum(labelPrintTaskByteArray);
        return this.operateHelper.sendMessage(labelPrintTaskByteArray, 0, true, 10000);
    }

    //异步线程启动
    @Override
    public void run(){
        // Any exception anywhere in the job is caught below and reported as OperateError instead
        // of ending the thread silently.
        try {
            //最长等待时间1秒
            int w = 0;
            // Each pass checks the stop flag and then sleeps 100 ms. Ten passes without a
            // connection end the wait.
            while (!this.operateHelper.isConnected() && w < 10) {
                if(operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                w++;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // w reaches 10 only when all passes ran out. A connection made during the last sleep
            // is still reported as Check_Connect_Error.
            if(w >= 10){
                System.out.println("打印机连接异常！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);
                return;
            }

            // Waits with no time limit while a connection check is running, polling every 10 ms
            // and honouring the stop flag.
            while (this.operateHelper.isCheckingConnection()){
                if(operateHelper.isStopPrintThread()) {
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

            // A busy serial port ends the job before anything is sent to the printer.
            if(this.operateHelper.isSerialWorking()){
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);
                return;
            }

            // Blocks until the dot-array thread has counted at least one page ready. The progress
            // texts show the waiting state meanwhile.
            while(this.operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                if(operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                ixvodorPrinterAsyncProgress.showRemark = "";
                ixvodorPrinterAsyncProgress.showIntro = "";
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Sends restore while the reply reads resend. The reply it ends with is the state the
            // first handleResponses call starts from.
            while (this.lastResponse.responseType == ResponseType.resend) {
                if(operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                this.lastResponse = this.parsingResponseByteArray(this.sendCommand(PrinterCommand.restore));
            }

            if(!this.operateHelper.isHiddenPrintButton()){
                ixvodorPrinterAsyncProgress.refreshProgressButton(this.operateHelper.isPausePrintThread());
            }

            // i walks the layouts and j counts copies of each from 1. Every layout uses the head
            // entries of the dot-array thread's lists, which are removed after its copies.
            for(int i = 0; i < this.operateHelper.getPrintListCount(); i++){
                //打印当前标签
                for(int j = 1; j <= this.operateHelper.getPrintCounts(); j++) {
                    // Status is settled before every copy, so pauses and errors are handled
                    // between copies rather than between slices.
                    handleResponses();
                    // After handleResponses, resnull means the final status query got no usable
                    // reply, and exit means the printer cancelled. Both wait two seconds and
                    // report -1.
                    if(this.lastResponse.responseType == ResponseType.exit || this.lastResponse.responseType == ResponseType.resnull){
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(lastResponse.responseType == ResponseType.resnull) {
                            System.out.println("打印机无应答！");
                        }else {
                            System.out.println("打印机请求取消打印操作！");
                        }
                        this.operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    if(operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        // Cancel and the extra waits are sent only when at least one copy has
                        // already gone to the printer.
                        if(this.operateHelper.getSendPrintNum() > 0){
                            waitForStop(2000);
                            try {
                                Thread.sleep(3000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    // 当前批次打印份数
                    this.lastResponse.responseType = ResponseType.resend;
                    // Copy number counts across layouts. For example, 3 copies per layout at i =
                    // 1, j = 2 gives 5.
                    this.operateHelper.setCurrPrintNum(this.operateHelper.getPrintCounts() * i + j);
                    // The progress button is hidden on the final copy unless any pause is active.
                    // For example, 2 layouts of 3 copies reach 0 remaining at i = 1, j = 3.
                    if((this.operateHelper.getPrintListCount() * this.operateHelper.getPrintCounts() - this.operateHelper.getCurrPrintNum()) <= 0 && !this.operateHelper.isPrinterAutoPause() && !this.operateHelper.isPausePrintThread()){
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }
                    // Waits until the dot-array thread has a page counted and a dot list queued. A
                    // stop request or a stopped dot-array thread ends the job here.
                    while (
                            this.operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0
                                    || this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0
                    ) {
                        if(operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if(this.operateHelper.getSendPrintNum() > 0){
                                waitForStop(2000);
                                try {
                                    Thread.sleep(3000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        if(!this.operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()){
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if(this.operateHelper.getSendPrintNum() > 0){
                                waitForStop(2000);
                            }
                            this.operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        ixvodorPrinterAsyncProgress.showRemark = "";
                        ixvodorPrinterAsyncProgress.showIntro = "";
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A plain printer needs dot data to print; an RFID printer needs either RFID
                    // text or dot data.
                    boolean printFlag = !this.operateHelper.isRFIDPrinter() ?
                            (this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0) :
                            !(this.operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0 &&
                                    this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0);
                    if(!printFlag) {
                        System.out.println("无打印内容！");
                        if(this.operateHelper.getSendPrintNum() > 0){
                            waitForStop(2000);
                        }
                        this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);
                        return;
                    }
                    System.out.println("======打印第" + this.operateHelper.getCurrPrintNum() + "张，开始======");
                    if(this.operateHelper.isPausePrintThread()){
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }else{
                        ixvodorPrinterAsyncProgress.showTitle = this.operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    ixvodorPrinterAsyncProgress.showRemark = this.operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
                    ixvodorPrinterAsyncProgress.showIntro = "";

                    ArrayList<ixvodorPrinterByteArrayHelper> dotArrayList = null;
                    // The RFID text for this layout is the head of the queued list, or empty when
                    // none is queued. Empty text skips the RFID write.
                    String rfidString = this.operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0 ? this.operateHelper.getDotArrayThreadClass().getRfidStringList().get(0) : "";
                    if(!rfidString.isEmpty()){
                        // Location defaults to epc and byte type to single_byte when their queues
                        // are empty.
                        ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if(this.operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                            rfidStorageLocation = this.operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if(this.operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                            rfidStorageByteType = this.operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }
                        if(rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            // double_byte text must be hex digits only. An odd length is padded
                            // with a trailing 0, so ABC becomes ABC0 and then the bytes 0xAB and
                            // 0xC0.
                            if(!rfidString.matches("^[A-Fa-f0-9]+$")){
                                System.out.println("RFID内容（" + rfidString + "），不符合双字节类型存储规则！");
                                if(this.operateHelper.getSendPrintNum() > 0){
                                    waitForStop(2000);
                                }
                                this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Print_Rfid_Error);
                                return;
                            }
                            if(rfidString.length() % 2 != 0){
                                rfidString += "0";
                            }
                        }

                        byte[] rfidByteArray = null;
                        switch (rfidStorageByteType) {
                            case double_byte:
                                // Each pair of hex characters becomes one byte, high digit first,
                                // giving half as many bytes as characters.
                                rfidByteArray = new byte[rfidString.length() / 2];
                                for (int k = 0; k < rfidString.length(); k += 2) {
                                    char highByte = rfidString.charAt(k);
                                    char lowByte = rfidString.charAt(k + 1);
                                    rfidByteArray[k / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(highByte, lowByte);
                                }
                                break;
                            default:
                                // Other byte types convert the text with toHexString and keep at
                                // most 256 hex characters before turning them into bytes. Empty
                                // hex text leaves rfidByteArray null and skips the write.
                                String hexRFIDString = ixvodorPrinterByteHelper.toHexString(rfidString);
                                if(!hexRFIDString.isEmpty()) {
                                    if (hexRFIDString.length() > 256)
                                        hexRFIDString = hexRFIDString.substring(0, 256);
                                    rfidByteArray = ixvodorPrinterByteHelper.HexString2Bytes(hexRFIDString);
                                }
                                break;
                        }

                        if(rfidByteArray != null){
                            // An odd byte count is padded with one trailing zero byte, so 3 bytes
                            // become 4.
                            if(rfidByteArray.length % 2 != 0){
                                byte[] tmpRFIDByteArray = new byte[rfidByteArray.length + 1];
                                System.arraycopy(rfidByteArray, 0, tmpRFIDByteArray,0, rfidByteArray.length);
                                tmpRFIDByteArray[tmpRFIDByteArray.length - 1] = 0x00;
                                rfidByteArray = tmpRFIDByteArray;
                            }
                            ArrayList<byte[]> rfidByteArrayList = new ArrayList<>();
                            rfidByteArrayList.add(rfidByteArray);
                            // The RFID frame is re-sent while the printer answers resend.
                            while (this.lastResponse.responseType == ResponseType.resend){
                                this.lastResponse = this.parsingResponseByteArray(this.sendRfidData(rfidByteArrayList,rfidStorageLocation));
                            }
                            // On a failed write, j-- followed by the loop's j++ retries the same
                            // copy number. handleResponses then runs first, starting from this
                            // failed reply.
                            if(this.lastResponse.responseType == ResponseType.resnull || this.lastResponse.responseType == ResponseType.error || this.lastResponse.responseType == ResponseType.reprint) {
                                j--;
                                continue;
                            }
                            // Reset so the first label slice is sent.
                            this.lastResponse.responseType = ResponseType.resend;
                        }
                    }

                    // The head dot list belongs to the current layout and stays queued until all
                    // its copies are done.
                    dotArrayList = this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    if(dotArrayList != null) {
                        int dotArrayListSize = dotArrayList.size();
                        if(dotArrayListSize > 0){
                            float times = CreateC18DotArray.verticalScale;
                            // The offset comes from rectangle index 1 when the print direction is
                            // 0 or 2, and from index 0 otherwise. It is scaled by verticalScale
                            // and passed through MathFloat. The rectangle list is indexed by i,
                            // unlike the dot and RFID queues, which are read from their heads.
                            int offsetDirect = (this.operateHelper.getPrintDirect() == 0 || this.operateHelper.getPrintDirect() == 2) ? this.operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[1] :
                                    this.operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[0];
                            int labelOffset = ixvodorPrinterManager.MathFloat(offsetDirect * times);
                            boolean isExit = false;
                            // Slices go out in list order, with imageLine counting down to zero.
                            // For example, 3 slices carry 2, 1 and 0.
                            for(int k = 0; k < dotArrayListSize; k++) {
                                ixvodorPrinterByteArrayHelper ixvodorPrinterByteArrayHelper = dotArrayList.get(k);
                                int labelSingleHeight = ixvodorPrinterByteArrayHelper.getHeight();
                                int imageLine = dotArrayList.size() - k - 1;
                                while (this.lastResponse.responseType == ResponseType.resend) {
                                    this.lastResponse = this.parsingResponseByteArray(this.sendLabelData(ixvodorPrinterByteArrayHelper.getByteArray(), imageLine, labelSingleHeight, labelOffset));
                                }
                                // A wait reply is followed by status queries. A resend answer is
                                // turned back into wait, so polling stops only on some other
                                // state.
                                while (this.lastResponse.responseType == ResponseType.wait) {
                                    this.lastResponse = this.parsingResponseByteArray(this.sendCommand(PrinterCommand.search));
                                    if (this.lastResponse.responseType == ResponseType.resend)
                                        this.lastResponse.responseType = ResponseType.wait;
                                }
                                // An exit reply is only noted here, and the rest of the slices are
                                // still sent. The copy is counted before the exit is acted on
                                // below.
                                if(this.lastResponse.responseType == ResponseType.exit) isExit = true;
                                if (this.lastResponse.responseType == ResponseType.resnull) {
                                    this.operateHelper.callbackPrinterOperateInterface(-1);
                                    return;
                                }
                                // Error or reprint stops sending the rest of this copy's slices.
                                if(this.lastResponse.responseType == ResponseType.resnull || this.lastResponse.responseType == ResponseType.error || this.lastResponse.responseType == ResponseType.reprint){
                                    break;
                                }
                                this.lastResponse.responseType = ResponseType.resend;
                            }
                            if (this.lastResponse.responseType == ResponseType.resnull) {
                                this.operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                            // A copy broken off by error or reprint is retried with the same
                            // number, as in the RFID case.
                            if (this.lastResponse.responseType == ResponseType.resnull || this.lastResponse.responseType == ResponseType.error || this.lastResponse.responseType == ResponseType.reprint){
                                j--;
                                continue;
                            }
                            // Counts the copies fully sent with the same formula as the current
                            // copy number, then reports 999 for this copy.
                            this.operateHelper.setSendPrintNum(this.operateHelper.getPrintCounts() * i + j);
                            System.out.println("======打印第" + this.operateHelper.getSendPrintNum() + "张，结束======");
                            this.operateHelper.callbackPrinterOperateInterface(999);
                            // An exit seen during the final copy lets the job finish normally.
                            // Seen earlier, it sends cancel and reports -1.
                            if(isExit){
                                if(this.operateHelper.getSendPrintNum() < this.operateHelper.getPrintListCount() * this.operateHelper.getPrintCounts()) {
                                    System.out.println("打印机请求取消打印操作！");
                                    waitForStop(2000);
                                    this.operateHelper.callbackPrinterOperateInterface(-1);
                                    return;
                                }
                            }
                        }
                    }
                }  // 标签份数循环结束

                // Once every copy of a layout is done, the head of each queue is dropped and the
                // ready count lowered by one. Index 0 then refers to the next layout.
                if(this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0)
                    this.operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                if(this.operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0)
                    this.operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                if(this.operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0)
                    this.operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                if(this.operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0)
                    this.operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                this.operateHelper.getDotArrayThreadClass().setPrintWaitCount(this.operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }  // 版面数量循环结束

            // Code 0 is reported only after every layout and copy has been sent.
            this.operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            // Reports any exception through OperateError after printing its message.
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            this.operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
        }
    }
    /**
     * Actions for control frames. sendCommand gives each one its sub-code, with search using the
     * default 0x00.
     */
    private enum PrinterCommand {
        search,
        pause,
        restore,
        cancel
    }
}
