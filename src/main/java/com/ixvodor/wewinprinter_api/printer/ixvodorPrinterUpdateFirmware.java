/*
 * Runs a printer firmware update on its own thread, cutting firmwareData into blockSize chunks and
 * sending them either as BLE OTA writes or as framed protocol commands. run pauses the helper's
 * connection checking, works out blockCount, then takes one path. The protocol path sends switch
 * mode, bootloader query, update request, every block, transfer end and verify in that order, each
 * one a 0x66-headed frame sent through operateHelper.sendMessage, and it may reconnect the printer
 * between steps. The OTA path sends one block at a time and waits for the write callback to clear
 * writeWaiting before sending the next. Progress and failures reach the listener inside each path,
 * and success is reported only once updateSucceeded is set.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;

import static com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.UpdateFirmwareStatus.Failed;
import static com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.UpdateFirmwareStatus.NoResponse;
import static com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.UpdateFirmwareStatus.ReConnectFailed;
import static com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.UpdateFirmwareStatus.SwitchModeFailed;

public class ixvodorPrinterUpdateFirmware extends Thread {
    private final ixvodorPrinterOperateHelper operateHelper;
    private final byte[] firmwareData;
    private final ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface listener;
    /**
     * run divides the firmware length by this, so it must be positive.
     */
    private final int blockSize;
    private final ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType printerType;
    private final Object device;
    private final boolean useOta;
    /**
     * Set in run before either update path starts; getFirmwareBlock depends on it.
     */
    private int blockCount = 0;
    /**
     * Shared between this thread and the OTA write callback: set before each block is written and
     * cleared when the write reports back.
     */
    private boolean writeWaiting = false;
    private boolean updateSucceeded = false;

    public ixvodorPrinterUpdateFirmware(ixvodorPrinterOperateHelper operateHelper, byte[] firmwareData,
                                      ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface listener,
                                      int blockSize, boolean useOta) {
        this.operateHelper = operateHelper;
        this.firmwareData = firmwareData;
        this.listener = listener;
        this.blockSize = blockSize;
        // Captured at construction so that reconnectPrinter can reopen the same connection type
        // and device.
        this.printerType = operateHelper.operatePrinterType;
        this.device = operateHelper.deviceObject;
        this.useOta = useOta;
    }

    /**
     * 重连打印机
     *
     * @return 是否连接成功
     */
    private boolean reconnectPrinter() {
        // Closes the link, then polls: while a connection is in progress it sleeps, once connected
        // it returns true, and otherwise it reopens, up to three attempts two seconds apart before
        // returning false.
        operateHelper.doCloseConnection();
        int count = 3;//重连次数
        while (true) {
            if (operateHelper.isConnecting()) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (operateHelper.isConnected()) {
                // Connection checking is paused and any running check is awaited, so none is in
                // progress when the method returns true.
                operateHelper.setPausedCheckConnection(true);
                while (operateHelper.isCheckingConnection()) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            } else {
                if (count <= 0) {
                    return false;
                } else {
                    //延时一会再重连
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.out.println("======>升级打印机固件时，执行重连..." + count);
                    operateHelper.doOpenConnection(printerType, device);
                    // Checking is resumed after each reopen attempt and paused again once the link
                    // is up.
                    operateHelper.setPausedCheckConnection(false);
                    count--;
                }
            }
        }
    }

    /**
     * Returns block index, sized blockSize except for the last block. With 1000 bytes and
     * blockSize 256 there are four blocks and the last holds 232 bytes.
     */
    private byte[] getFirmwareBlock(int index) {
        byte[] data = new byte[0];
        // An index past the last block yields an empty array; updateByProtocol relies on this to
        // send its trailing empty block.
        if (index > blockCount - 1) {
            return data;
        }
        int copyLen;
        if (index == blockCount - 1) {
            if (useOta) {
                // In OTA mode the last block gets four 0xFF bytes appended after its firmware
                // bytes.
                data = new byte[firmwareData.length - blockSize * index + 4];
                data[data.length - 1] = -1;
                data[data.length - 2] = -1;
                data[data.length - 3] = -1;
                data[data.length - 4] = -1;
                copyLen = data.length - 4;
            } else {
                data = new byte[firmwareData.length - blockSize * index];
                copyLen = data.length;
            }
        } else {
            data = new byte[blockSize];
            copyLen = data.length;
        }
        System.arraycopy(firmwareData, index * blockSize, data, 0, copyLen);
        return data;
    }

    /**
     * 发送固件块并返回响应
     *
     * @param index 第几块
     * @param data  固件数据
     * @return 响应数据
     */
    private byte[] sendBlock(int index, byte[] data) {
        // Frame layout: 0x66, total length as two little-endian bytes, 0x54, block index as two
        // little-endian bytes, data, checksum. A 256-byte block gives total length 263, sent as
        // 0x07 0x01. Only the low 16 bits of index are sent.
        byte[] sendData = new byte[data.length + 7];
        sendData[0] = 0x66;//帧头
        sendData[1] = (byte) (sendData.length & 0xFF);//协议总长度
        sendData[2] = (byte) ((sendData.length >> 8) & 0xFF);
        sendData[3] = 0x54;//功能码
        sendData[4] = (byte) (index & 0xFF);//数据块序号
        sendData[5] = (byte) ((index >> 8) & 0xFF);
        if (data.length > 0) {
            System.arraycopy(data, 0, sendData, 6, data.length);//数据体
        }
        // Computed while the last byte is still zero, as in every frame built here.
        sendData[sendData.length - 1] = operateHelper.getCheckNum(sendData);//校验码
        return operateHelper.sendMessage(sendData, 0, false, 12000);
    }

    /**
     * 以传输协议来升级固件
     */
    private void updateByProtocol() {
        // Progress steps run from 0 to blockCount + 5. With four blocks: 0, 1, 2 during setup, 3–6
        // for the blocks, 8 after transfer end and 9 after verify.
        int totalProgress = blockCount + 5;
        if (listener != null) {
            listener.OnPrinterUpdateFirmwareProgressEvent(0, totalProgress);
        }
        //请求切换到升级模式
        byte[] response = requestSwitchMode();
        // A reply shorter than five bytes is treated as no response.
        if (response == null || response.length < 5) {
            //无应答，则升级失败
            System.out.println("升级打印机固件失败，打印机无应答！");
            if (listener != null) {
                listener.OnPrinterUpdateFirmwareFailedEvent(NoResponse);
            }
            return;
        } else if (response[4] == 0x00) {//00,切换模式失败，则升级失败
            System.out.println("升级打印机固件失败，打印机切换模式失败！");
            if (listener != null) {
                listener.OnPrinterUpdateFirmwareFailedEvent(SwitchModeFailed);
            }
            return;
        } else if (response[4] == 0x01) {//01,需要重连打印机
            if (!reconnectPrinter()) {
                System.out.println("升级打印机固件失败，重新连接打印机失败！");
                if (listener != null) {
                    listener.OnPrinterUpdateFirmwareFailedEvent(ReConnectFailed);
                }
                return;
            }
        }
        if (listener != null) {
            listener.OnPrinterUpdateFirmwareProgressEvent(1, totalProgress);
        }
        // Only a missing reply fails here; the version bytes are not examined.
        byte[] queryResponse = queryBootLoaderVersion();
        if (queryResponse == null) {
            System.out.println("升级打印机固件失败，查询BootLoader版本号失败！");
            if (listener != null) {
                listener.OnPrinterUpdateFirmwareFailedEvent(NoResponse);
            }
            return;
        }
        if (listener != null) {
            listener.OnPrinterUpdateFirmwareProgressEvent(2, totalProgress);
        }
        response = requestUpdate();
        // A null reply reports NoResponse, while a short reply or a zero result byte reports
        // Failed.
        if (response == null || response.length < 5 || response[4] == 0) {
            System.out.println("升级打印机固件失败，请求升级失败！");
            if (listener != null) {
                if (response == null) {
                    listener.OnPrinterUpdateFirmwareFailedEvent(NoResponse);
                } else {
                    listener.OnPrinterUpdateFirmwareFailedEvent(Failed);
                }
            }
            return;
        }
        // A retry budget shared across blocks, reset to 3 after each acknowledged block.
        int count = 3;//重复次数
        for (int i = 0; i < blockCount; i++) {
            // Checked before every send so that a stop request ends the loop without a failure
            // event.
            if (operateHelper.isStopUpdatingFirmware()) {
                return;
            }
            byte[] blockData = getFirmwareBlock(i);
            response = sendBlock(i, blockData);
            // A non-zero byte 6 counts as acknowledgement.
            if (response != null && response.length >= 7 && response[6] != 0) {
                //ACK
                if (i == blockCount - 1 && blockData.length == blockSize) {
                    //多发送一块空数据块
                    boolean success = false;
                    // When the last block is exactly full-size, an empty block numbered blockCount
                    // follows. It needs byte 6 equal to 1 and is sent at most three times.
                    int nextIndex = i + 1;
                    blockData = getFirmwareBlock(nextIndex);
                    count = 3;
                    while (count > 0) {
                        response = sendBlock(nextIndex, blockData);
                        if (response != null && response.length >= 7 && response[6] == 1) {
                            //ACK
                            success = true;
                            break;
                        } else {
                            //NAK
                            count--;
                        }
                    }
                    if (!success) {
                        System.out.println("升级打印机固件失败，发送数据块" + nextIndex + "失败！");
                        if (listener != null) {
                            listener.OnPrinterUpdateFirmwareFailedEvent(Failed);
                        }
                        return;
                    }
                } else {
                    count = 3;
                }
                //进度逻辑
                if (listener != null) {
                    // Block i maps to step i + 3, because steps 0 to 2 belong to setup.
                    listener.OnPrinterUpdateFirmwareProgressEvent(i + 3, totalProgress);
                }
            } else {
                //NAK
                if (count > 0) {
                    // Decrementing i resends the same block, so a block goes out at most four
                    // times: once, plus three retries.
                    count--;
                    i--;//重新发送当前数据块
                } else {
                    System.out.println("升级打印机固件失败，发送数据块" + i + "失败！");
                    if (listener != null) {
                        listener.OnPrinterUpdateFirmwareFailedEvent(Failed);
                    }
                    return;
                }
            }
        }
        // Sent only once every block has been acknowledged.
        response = sendTransferEnd();
        if (response == null || response.length < 5 || response[4] == 0) {
            System.out.println("升级打印机固件失败，写入数据包失败！");
            if (listener != null) {
                if (response == null) {
                    listener.OnPrinterUpdateFirmwareFailedEvent(NoResponse);
                } else {
                    listener.OnPrinterUpdateFirmwareFailedEvent(Failed);
                }
            }
            return;
        }
        if (listener != null) {
            listener.OnPrinterUpdateFirmwareProgressEvent(totalProgress - 1, totalProgress);
        }
        response = sendVerify();
        // A non-null reply passes unless it has five or more bytes with byte 4 equal to 0. A
        // result of 1 also triggers a reconnect.
        if (response != null && (response.length < 5 || response[4] != 0)) {
            if (response.length >= 5 && response[4] == 1) {
                //验证成功后重连打印机
                reconnectPrinter();
            }
            updateSucceeded = true;
            if (listener != null) {
                listener.OnPrinterUpdateFirmwareProgressEvent(totalProgress, totalProgress);
            }
        } else {
            System.out.println("升级打印机固件失败，写入数据包失败！");
            if (listener != null) {
                if (response == null) {
                    listener.OnPrinterUpdateFirmwareFailedEvent(NoResponse);
                } else {
                    listener.OnPrinterUpdateFirmwareFailedEvent(Failed);
                }
            }
        }
    }

    /**
     * Waits until the block in flight is written; false when the update has been stopped.
     */
    private boolean blockWritten() {
        // Polls every 50 ms until the OTA callback clears writeWaiting, then reports false if a
        // stop has been requested in the meantime.
        while (writeWaiting) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return !operateHelper.isStopUpdatingFirmware();
    }

    /**
     * 以OTA升级固件
     */
    private void runOtaUpdate() {
        // Progress goes from 0 to blockCount - 1, and each acknowledged block reports its
        // zero-based index.
        int totalProgress = blockCount;
        // A one-byte 0x00 message comes before the blocks and 0x03 after the last block.
        operateHelper.sendOTAMessage(new byte[]{0x00}, true, true);
        writeWaiting = false;
        for (int i = 0; i < blockCount; i++) {
            //等待上一块写入完成
            if (!blockWritten()) {
                return;
            }
            final int index = i;
            // A new callback is registered before each block so that it reports that block's
            // index. On failure it stops the update, which makes the next blockWritten return
            // false.
            operateHelper.setIBluetoothBLEWriteOTAInterface(success -> {
                writeWaiting = false;
                if (success) {
                    if (listener != null) {
                        listener.OnPrinterUpdateFirmwareProgressEvent(index, totalProgress);
                    }
                } else {
                    operateHelper.doStopUpdatingFirmware();
                    System.out.println("升级打印机OTA固件失败，发送数据块失败！");
                    if (listener != null) {
                        listener.OnPrinterUpdateFirmwareFailedEvent(Failed);
                    }
                }
            });
            byte[] blockData = getFirmwareBlock(i);
            // Set before the send, so a callback that fires during sendOTAMessage clears it and is
            // not overwritten afterwards.
            writeWaiting = true;
            operateHelper.sendOTAMessage(blockData, false, true);
        }
        //等待最后一块写入完成
        if (!blockWritten()) {
            return;
        }
        operateHelper.sendOTAMessage(new byte[]{0x03}, true, true);
        updateSucceeded = true;
    }

    /**
     * 切换到升级模式
     */
    private byte[] requestSwitchMode() {
        // Six-byte frame with function 0x51 and mode byte 0; the length high byte is 0 because the
        // frame is under 256 bytes.
        byte[] sendData = new byte[6];
        //协议帧
        sendData[0] = 0x66;//帧头
        sendData[1] = (byte) 6;//协议总长度
        sendData[2] = (byte) ((sendData.length >> 8) & 0xFF);
        sendData[3] = 0x51;//功能码
        sendData[4] = 0x00;//模式编号
        sendData[5] = operateHelper.getCheckNum(sendData);//校验码
        return operateHelper.sendMessage(sendData, 0, false, 12000);
    }

    /**
     * 查询BootLoader版本号
     */
    private byte[] queryBootLoaderVersion() {
        // Five-byte frame with function 0x52 and no data body.
        byte[] sendData = new byte[5];
        //协议帧
        sendData[0] = 0x66;//帧头
        sendData[1] = (byte) 5;//协议总长度
        sendData[2] = (byte) ((sendData.length >> 8) & 0xFF);
        sendData[3] = 0x52;//功能码
        sendData[4] = operateHelper.getCheckNum(sendData);//校验码
        return operateHelper.sendMessage(sendData, 0, false, 12000);
    }

    /**
     * 请求升级
     */
    private byte[] requestUpdate() {
        // Twelve-byte frame with function 0x53 carrying firmware type, package checksum and
        // package size.
        byte[] sendData = new byte[12];
        //协议帧
        sendData[0] = 0x66;//帧头
        sendData[1] = (byte) 12;//协议总长度
        sendData[2] = (byte) ((sendData.length >> 8) & 0xFF);
        sendData[3] = 0x53;//功能码
        //数据体
        sendData[4] = 0x01;//固件类型
        // The firmware is copied with one trailing zero byte, the same shape as the frames, whose
        // checksum slot is still zero when getCheckNum is called.
        byte[] checkData = new byte[firmwareData.length + 1];
        System.arraycopy(firmwareData, 0, checkData, 0, firmwareData.length);
        sendData[5] = operateHelper.getCheckNum(checkData);//升级包校验码
        sendData[6] = (byte) 0x00;//最高字节数据，默认为0
        // Size as four little-endian bytes: 70000 bytes (0x00011170) gives 0x70 0x11 0x01 0x00.
        sendData[7] = (byte) (firmwareData.length & 0xFF);//升级包大小
        sendData[8] = (byte) ((firmwareData.length >> 8) & 0xFF);
        sendData[9] = (byte) ((firmwareData.length >> 16) & 0xFF);
        sendData[10] = (byte) ((firmwareData.length >> 24) & 0xFF);
        sendData[11] = operateHelper.getCheckNum(sendData);//校验码
        return operateHelper.sendMessage(sendData, 0, false, 12000);
    }

    /**
     * 发传输结束数据包
     */
    private byte[] sendTransferEnd() {
        // Five-byte frame with function 0x55 that marks the end of the block transfer.
        byte[] sendData = new byte[5];
        //协议帧
        sendData[0] = 0x66;//帧头
        sendData[1] = (byte) 5;//协议总长度
        sendData[2] = (byte) ((sendData.length >> 8) & 0xFF);
        sendData[3] = 0x55;//功能码
        sendData[4] = operateHelper.getCheckNum(sendData);//校验码
        return operateHelper.sendMessage(sendData, 0, false, 12000);
    }

    /**
     * 发送验证命令
     */
    private byte[] sendVerify() {
        // Five-byte frame with function 0x56; updateByProtocol reads its byte 4 as the verify
        // result.
        byte[] sendData = new byte[5];
        //协议帧
        sendData[0] = 0x66;//帧头
        sendData[1] = (byte) 5;//协议总长度
        sendData[2] = (byte) ((sendData.length >> 8) & 0xFF);
        sendData[3] = 0x56;//功能码
        sendData[4] = operateHelper.getCheckNum(sendData);//校验码
        return operateHelper.sendMessage(sendData, 0, false, 12000);
    }

    @Override
    public void run() {
        super.run();
        // Connection checking is paused and any running check is awaited, so no check runs during
        // the update.
        operateHelper.setPausedCheckConnection(true);
        while (operateHelper.isCheckingConnection()) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("======>升级固件开始...");
        // Ceiling division with a minimum of one: 1000/256 gives 4 blocks, 512/256 gives 2, and
        // empty firmware gives 1.
        blockCount = firmwareData.length / blockSize;
        if (blockCount == 0 || (firmwareData.length % blockSize) > 0) {
            blockCount++;
        }
        if (useOta) {
            runOtaUpdate();
        } else {
            updateByProtocol();
        }
        // The success event fires only when the chosen path completed without a failure or a stop.
        if (listener != null && updateSucceeded) {
            listener.OnPrinterUpdateFirmwareSuccessEvent();
        }
    }
}
