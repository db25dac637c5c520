/*
 * Keeps one printer link at a time over one of five transports: classic Bluetooth SPP, BLE, a
 * Wi‑Fi or network socket, a bound serial-port service, or USB serial. It routes every send and
 * read to the transport that printerType names. connectPrinter stops any search, waits while an
 * attempt is pending, disconnects, then starts the chosen transport. That transport's completion
 * callback stores its streams or service and starts HeartbeatMonitor. The monitor's first tick
 * queries printer attributes through the listener and decides whether the link counts as
 * connected. Later ticks poll status and tear the link down when a poll yields null.
 */
package com.ixvodor.wewinprinter_api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvodor.wewinprinter2015_interface.IPrinterService;
import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterManager;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.PrinterDisconnectReason;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothBLESearchHelper;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothConnect_BLE;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothConnect_SPP;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;
import com.ixvodor.wewinprinter_connect.network.NetworkSearchHelper;
import com.ixvodor.wewinprinter_connect.serial.SerialPortConnect;
import com.ixvodor.wewinprinter_connect.usb.UsbSerialConnect;
import com.ixvodor.wewinprinter_connect.wifi.WifiConnect;
import com.ixvodor.wewinprinter_connect.wifi.WifiSearchHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

/**
 * 打印机设备连接管理
 */
class ixvodorPrinterConnectionHelper {

    /**
     * 打印机连接状态监听器
     */
    public interface IPropertyConnectedListener {
        /**
         * 打印机连接状态的变化，连接或断开
         *
         * @param isConnected 是否已连接。
         * @param printerInfo 打印机对象。如果 isConnected 为false，则本参数为空
         */
        void UpdatePrinterConnection(boolean isConnected, ixvodorPrinterOperateObject printerInfo);

        /**
         * 【由打印机实时检查任务调用】打印机的断开连接原因回传
         *
         * @param reason 断开连接原因
         */
        void PrinterDisconnectReason(PrinterDisconnectReason reason);

        /**
         * 【由打印机实时检查任务调用】检测打印机属性与状态
         *
         * @return 返回的打印状态字节数组
         */
        byte[] CheckPrinterAttributeEvent();
    }

    /**
     * 打印机状态自动检测监听器
     */
    public interface IPropertyAutoCheckStatusListener {
        /**
         * 打印机状态自动检测结果回调
         *
         * @param statusData 返回的状态数据
         */
        void OnPrinterAutoCheckStatusEvent(byte[] statusData);
    }

    public enum charsetType {
        GB2312, GBK, UTF8
    }

    /**
     * Held statically as the single instance. setContext stores whatever
     * ixvodorPrinterCommonUtil.getApplicationContext returns for the given context. volatile makes
     * the instance published inside the synchronized block visible to threads that skip the lock.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile ixvodorPrinterConnectionHelper instance = null;
    /**
     * Stays null until setContext receives a non-null context; the search methods pass this value
     * to their helpers.
     */
    private Context context = null;

    /**
     * Set only when a serial-port connection completes. It is cleared in disconnect, and every
     * serial-port send, status query and battery update goes through it.
     */
    private IPrinterService printerService = null;
    private BluetoothSearchHelper bluetoothSearchHelper = null;
    private BluetoothBLESearchHelper bleSearchHelper = null;
    private WifiSearchHelper wifiSearchHelper = null;
    private NetworkSearchHelper networkSearchHelper = null;
    /**
     * Set only by the SPP and Wi‑Fi/network completion callbacks; BLE, USB and the serial port do
     * their own I/O, so writeData returns -1 for them.
     */
    private OutputStream outStream = null;
    /**
     * Filled together with outStream; readData returns null while it is null.
     */
    private InputStream inStream = null;
    /**
     * Longest gap in milliseconds that readData waits for bytes. sendAndReceive rewrites it on the
     * stream path, and the heartbeat's stream reads reuse the last value set there.
     */
    private int readTimeout = 5000;

    /**
     * BLE连接时是否搜索设备
     */
    private boolean doSearchDevice = false;
    /**
     * Selects the branch in sendData, sendAndReceive, disconnect and queryStatus. connectPrinter
     * sets it before the transport starts, so callbacks and the heartbeat see the new type;
     * disconnect resets it to none.
     */
    private ixvodorPrinterOperatePrinterType printerType = ixvodorPrinterOperatePrinterType.none;
    /**
     * Drives protocol choice: readData and queryStatus pick frame layouts and commands from this
     * name, so it must be set before the first heartbeat tick.
     */
    private String printerName = "";
    /**
     * Set by a transport's start callback and cleared by the heartbeat's first tick or by
     * disconnect. While it is true, connectPrinter keeps rescheduling itself.
     */
    private boolean connecting = false;
    /**
     * Read only by the heartbeat: while it is true, every tick returns at once without polling.
     */
    private boolean stopConnection = false;
    /**
     * True while a heartbeat tick is polling. A tick that finds it already true returns at once,
     * so two checks never overlap.
     */
    private boolean checkingStatus = false;
    private boolean debugOutput = false;
    /**
     * Remembers which helper the last search started, so isSearching asks only that helper;
     * stopSearch resets it to none.
     */
    private SearchMode searchMode = SearchMode.none;

    private IPropertyConnectedListener connectedListener;
    private IPropertyAutoCheckStatusListener autoCheckStatusListener;

    /**
     * Becomes true only in the heartbeat's first tick, when the attribute query returns data, and
     * false again in disconnect.
     */
    private boolean connected = false;


    /**
     * Created at field initialisation without a context. setContext at the end of the constructor
     * gives it one, as it does the others.
     */
    private final BluetoothConnect_SPP bluetoothSppConnect = new BluetoothConnect_SPP();
    private final BluetoothConnect_BLE bluetoothBleConnect;
    private final WifiConnect wifiConnect;
    private final SerialPortConnect serialPortConnect;
    private final UsbSerialConnect usbSerialConnect;
    /**
     * Inner instance, so its timer task reads and writes this helper's flags, streams and
     * listeners directly.
     */
    private final HeartbeatMonitor heartbeat;

    /**
     * 打印机连接助手
     *
     * @param context Context对象
     */
    private ixvodorPrinterConnectionHelper(Context context) {
        bluetoothBleConnect = new BluetoothConnect_BLE(context);
        wifiConnect = new WifiConnect(context);
        serialPortConnect = new SerialPortConnect(context);
        usbSerialConnect = new UsbSerialConnect(context);
        heartbeat = new HeartbeatMonitor();

        // Runs after all connectors exist, so each one receives the context.
        setContext(context);
    }

    /**
     * 获取单例
     *
     * @param context Context对象
     * @return 当前单例对象
     */
    public static ixvodorPrinterConnectionHelper getInstance(Context context) {
        // Double-checked locking: the unlocked test avoids synchronizing once the instance exists,
        // and the second test stops two racing callers from both constructing it.
        if (instance == null) {
            synchronized (ixvodorPrinterConnectionHelper.class) {
                if (instance == null) {
                    instance = new ixvodorPrinterConnectionHelper(context);
                }
            }
        }
        // Runs on every call, so a later caller's context replaces the stored one. A null context
        // keeps the old one but still pushes it to every connector again.
        instance.setContext(context);
        return instance;
    }

    /**
     * 写输出流
     *
     * @param data       要写入的数据字节
     * @param writeCount 按每组字节数写入
     * @return 返回写入字节数，-1 失败
     */
    private synchronized int writeData(byte[] data, int writeCount) {
        // Stays -1 unless every byte has been written, so an exception after some chunks were sent
        // still reports failure.
        int dataLength = -1;
        try {
            if (outStream == null) return dataLength;

            // Chunking happens only for a positive writeCount smaller than the data. queryStatus
            // passes 0, which always takes the single-write branch.
            if (writeCount > 0 && data.length > writeCount) {
                int surplused = data.length;
                int i = 0;
                // Example with 2500 bytes and writeCount 1024: chunks go out at offsets 0 and
                // 1024, leaving 452. The loop stops because 452 < 1024, and the tail branch writes
                // 452 bytes from offset 2048.
                while (i < data.length && surplused >= writeCount) {
                    outStream.write(data, i, writeCount);
                    surplused -= writeCount;
                    i += writeCount;
                    // Each chunk is flushed before the next, so the transport receives it as a
                    // separate write.
                    outStream.flush();
                }
                if (surplused > 0) {
                    outStream.write(data, data.length - surplused, surplused);
                    outStream.flush();
                }
                dataLength = data.length;
            } else {
                outStream.write(data);
                outStream.flush();
                dataLength = data.length;
            }
        } catch (Exception ex) {
            // The exception is only printed; callers see the failure through the -1 result.
            System.out.println("发送信息失败，原因：" + ex.getMessage());
        }
        return dataLength;
    }

    /**
     * 从输入流读取数据
     *
     * @param length 要读取的长度，小于等于0时从指令头解析长度
     * @return 读取的数据字节，失败返回null
     */
    private synchronized byte[] readData(int length) {
        // When length is 0 or less, a frame is read: a 0x66 header byte, then a length field, then
        // the rest until the frame's total length is reached. The parsed length counts the header
        // and length bytes as well. Otherwise exactly length bytes are read with no header check.
        // Null means a missing stream, a timeout or an exception.
        byte[] dataByte = null;
        try {
            if (inStream == null) {
                if (debugOutput)
                    System.out.println("读取流对象异常！======>" + length + "字节");
                return null;
            }

            // Starts the clock for the header wait.
            long startDate = new Date().getTime();

            // The buffer holds at least 256 bytes and is enlarged below when a header-parsed
            // length needs more.
            byte[] byte_buffer = new byte[Math.max(length, 256)];
            int byte_size;

            //读取指令头
            if (length <= 0) {
                // Polls every 50 ms until at least one byte is available, giving up after
                // readTimeout milliseconds.
                while ((inStream != null ? inStream.available() : 0) < 1) {
                    if ((new Date().getTime() - startDate) > readTimeout) {
                        if (debugOutput)
                            System.out.println("读取指令头不成功，接收数据超时！======>" + 0 + "字节");
                        return null;
                    }
                    try {
                        java.lang.Thread.sleep(50);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Only one byte is read, so whatever follows stays in the stream for the length
                // phase.
                byte_size = inStream.read(byte_buffer, 0, 1);
                // A byte other than 0x66 is dropped and the method calls itself with the same
                // length. This skips stray bytes one at a time, and each retry starts a fresh
                // header timeout.
                if (byte_size < 1 || byte_buffer[0] != (byte) 0x66) {
                    if (debugOutput) {
                        System.out.println("读取指令头不成功，接收数据混乱！======>" + byte_size + "字节");
                        ixvodorPrinterByteHelper.printHexString(byte_buffer);
                    }
                    return readData(length);
                }
            } else {
                // A fixed-length read starts filling the buffer at offset 0.
                byte_size = 0;
            }
            // Resets the clock so the length phase gets its own full readTimeout.
            startDate = new Date().getTime();

            //读取指令长度
            if (length <= 0) {
                // New-protocol printers send two length bytes after the header, low byte first.
                // Example: 66 06 00 gives length 6.
                if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName())) {
                    while (byte_size < 3) {
                        int availableLength = inStream != null ? inStream.available() : 0;
                        if (availableLength > 0) {
                            // Never reads past offset 3, so the payload is left for the final
                            // loop. Each successful read resets the clock, so the timeout limits
                            // gaps rather than the total time.
                            availableLength = Math.min(availableLength, 3 - byte_size);
                            byte_size += inStream.read(byte_buffer, byte_size, availableLength);
                            startDate = new Date().getTime();
                        } else {
                            if ((new Date().getTime() - startDate) > readTimeout) {
                                if (debugOutput) {
                                    System.out.println("读取指令长度不成功，接收数据超时！======>" + byte_size + "字节");
                                    ixvodorPrinterByteHelper.printHexString(byte_buffer);
                                }
                                return null;
                            } else {
                                try {
                                    java.lang.Thread.sleep(50);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    // Both bytes are read as unsigned, so a length of 0x0106 is read as 262.
                    length = ((byte_buffer[2] & 0xff) << 8) | (byte_buffer[1] & 0xff);
                } else {
                    // Older printers send a single length byte after the header. Example: 66 1A
                    // gives a 26-byte frame.
                    while ((inStream != null ? inStream.available() : 0) < 1) {
                        if ((new Date().getTime() - startDate) > readTimeout) {
                            if (debugOutput) {
                                System.out.println("读取指令长度不成功，接收数据超时！======>" + byte_size + "字节");
                                ixvodorPrinterByteHelper.printHexString(byte_buffer);
                            }
                            return null;
                        }
                        try {
                            java.lang.Thread.sleep(50);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // byte_size is already 1 from the header, so a total under 2 means this read
                    // returned nothing, or -1 at end of stream.
                    byte_size += inStream.read(byte_buffer, 1, 1);
                    if (byte_size < 2) {
                        if (debugOutput) {
                            System.out.println("读取指令长度不成功，接收数据失败！======>" + byte_size + "字节");
                            ixvodorPrinterByteHelper.printHexString(byte_buffer);
                        }
                        return null;
                    }
                    // Masked so values 0x80–0xFF give 128–255 instead of a negative length.
                    length = byte_buffer[1] & 0xff;
                }
            }
            // The buffer grows when a header-parsed length exceeds its size.
            if (length > byte_buffer.length) byte_buffer = Arrays.copyOf(byte_buffer, length);

            //读取数据的剩余部分
            Date lastReadDate = new Date();
            // Reads no more than the bytes still missing, so data after this frame stays in the
            // stream. Example: length 262 with 3 bytes in hand needs 259 more. The timeout counts
            // from the last read that got data.
            while (byte_size < length) {
                int availableLength = inStream != null ? inStream.available() : 0;
                if (availableLength > 0) {
                    availableLength = Math.min(availableLength, length - byte_size);
                    byte_size += inStream.read(byte_buffer, byte_size, availableLength);
                    lastReadDate = new Date();
                } else {
                    if ((new Date().getTime() - lastReadDate.getTime()) > readTimeout) {
                        if (debugOutput) {
                            System.out.println("读取剩余数据不成功，接收数据超时！======>" + byte_size + "字节");
                            ixvodorPrinterByteHelper.printHexString(byte_buffer);
                        }
                        return null;
                    } else {
                        try {
                            java.lang.Thread.sleep(50);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }//while end

            // Trims the buffer to exactly length bytes; a parsed frame keeps its header and length
            // bytes.
            dataByte = new byte[length];
            System.arraycopy(byte_buffer, 0, dataByte, 0, length);

        } catch (Exception ex) {
            System.out.println("接收信息失败，原因：" + ex.getMessage());
        }
        return dataByte;
    }

    /**
     * 与安卓APP服务通信，双向操作（返回数据）
     *
     * @param commandByte 发送的指令
     * @return 返回的数据字节
     */
    private synchronized byte[] sendAndReceiveService(byte[] commandByte) {
        // Calls also pass while connecting is true. The heartbeat's first tick runs before
        // connected is set, so queries made then still reach the service.
        byte[] result = null;
        if (!isConnected() && !isConnecting()) return result;
        try {
            if (printerService == null) return null;
            result = printerService.callIxvodorPrinterService(commandByte);

        } catch (Exception ex) {
            System.out.println("串口操作发送消息异常，原因：" + ex.getMessage());
        }
        return result;
    }

    /**
     * 与安卓APP服务通信，单向操作（不返回数据，只发送消息）
     *
     * @param commandByte 发送的指令
     */
    private synchronized void sendToService(byte[] commandByte) {
        // Same gate as sendAndReceiveService, but any reply from the service is discarded.
        if (!isConnected() && !isConnecting()) return;
        try {
            if (printerService == null) return;
            printerService.callIxvodorPrinterService(commandByte);
        } catch (Exception ex) {
            System.out.println("串口操作发送消息异常，原因：" + ex.getMessage());
        }
    }

    /**
     * 设置BLE写数据时分包MTU值
     *
     * @param mtu MTU值
     */
    public void setBleMtu(int mtu) {
        if (bluetoothBleConnect == null) return;
        bluetoothBleConnect.setBleMTU(mtu);
    }

    /**
     * Returns 23, the default BLE ATT MTU, when there is no BLE connector; otherwise it returns
     * the connector's current value.
     */
    public int getBleMtu() {
        if (bluetoothBleConnect == null) return 23;
        return bluetoothBleConnect.getBleMtuValue();
    }

    public boolean canUpgradeFromOta() {
        if (bluetoothBleConnect == null) return false;
        return bluetoothBleConnect.isCanUpgradeFromOTA();
    }

    /**
     * 设置上下文
     *
     * @param context Context上下文
     */
    public void setContext(Context context) {
        // Only a non-null context replaces the stored one. The lines below pass the stored value
        // on even if it is still null.
        if (context != null) this.context = ixvodorPrinterCommonUtil.getApplicationContext(context);
        if (bluetoothSppConnect != null) this.bluetoothSppConnect.setContext(this.context);
        if (bluetoothBleConnect != null) this.bluetoothBleConnect.setContext(this.context);
        if (wifiConnect != null) this.wifiConnect.setContext(this.context);
        if (serialPortConnect != null) this.serialPortConnect.setContext(this.context);
        if (usbSerialConnect != null) this.usbSerialConnect.setContext(this.context);
    }

    /**
     * 设置打印机状态自动检测监听器
     *
     * @param listener 处理函数
     */
    public void setAutoCheckStatusListener(IPropertyAutoCheckStatusListener listener) {
        autoCheckStatusListener = listener;
    }

    /**
     * 设置打印机连接状态监听器
     *
     * @param listener 处理函数
     */
    public void setConnectedListener(IPropertyConnectedListener listener) {
        connectedListener = listener;
    }

    /**
     * 根据设备类型连接打印机
     *
     * @param ixvodorPrinterOperatePrinterType 要连接的类别
     * @param data                           连接参数，如MAC地址或IP地址
     * @param autoConnectTimeoutMS           连接超时时间（毫秒）
     */
    public synchronized void connectPrinter(final ixvodorPrinterOperatePrinterType ixvodorPrinterOperatePrinterType, final Object data, final int autoConnectTimeoutMS) {
        // Stops any search before connecting. If an attempt is still pending, the same call is
        // retried later and this one returns. Otherwise an existing link is closed first, because
        // disconnect resets printerType, the flags and the name.
        stopSearch();
        if (isConnecting()) {
            // A new Timer is made on each retry. It runs the same arguments 1000 ms later and
            // repeats for as long as connecting stays true.
            new java.util.Timer().schedule(
                    new java.util.TimerTask() {
                        @Override
                        public void run() {
                            connectPrinter(ixvodorPrinterOperatePrinterType, data, autoConnectTimeoutMS);
                        }
                    },
                    1000
            );
            return;
        }
        if (isConnected()) disconnect();

        try {
            // Set before the transport starts so the callbacks, sendData and the heartbeat all see
            // the new type.
            printerType = ixvodorPrinterOperatePrinterType;

            if (ixvodorPrinterOperatePrinterType == ixvodorPrinterOperatePrinterType.bluetooth) {
                bluetoothSppConnect.doConnectDeviceByBluetooth(data, new BluetoothConnect_SPP.IBluetoothSPPConnectionInterface() {
                    @Override
                    public void OnBluetoothConnectOver(boolean isConnected) {
                        // Clears the stop flag on the SPP, BLE, Wi‑Fi and USB connectors. This
                        // happens on success and on failure, so the next attempt is not blocked.
                        ixvodorPrinterConnectionHelper.this.setStopConnectionAll(false);
                        if (!isConnected) {
                            // A failed attempt resets all state through disconnect and reports
                            // false at once; no heartbeat is started.
                            disconnect();
                            if (connectedListener != null) connectedListener.UpdatePrinterConnection(false, null);
                            return;
                        }
                        // The SPP streams feed writeData and readData. The connection is reported
                        // only after the heartbeat's first tick confirms it.
                        outStream = bluetoothSppConnect.getOutStream();
                        inStream = bluetoothSppConnect.getInStream();
                        printerName = bluetoothSppConnect.getPrinterName();
                        heartbeat.start(1000);
                    }

                    @Override
                    public void OnBluetoothConnectStart() {
                        connecting = true;
                    }
                }, autoConnectTimeoutMS);
            }

            if (ixvodorPrinterOperatePrinterType == ixvodorPrinterOperatePrinterType.bluetooth_ble) {
                // Passes the stored BLE search setting to the connector before it starts
                // connecting.
                bluetoothBleConnect.setDoSearchDevice(this.doSearchDevice);
                bluetoothBleConnect.doConnectDeviceByBluetooth(data, new BluetoothConnect_BLE.IBluetoothBLEConnectionInterface() {
                    @Override
                    public void OnBluetoothConnectOver(boolean isConnected) {
                        ixvodorPrinterConnectionHelper.this.setStopConnectionAll(false);
                        if (!isConnected) {
                            disconnect();
                            if (connectedListener != null) connectedListener.UpdatePrinterConnection(false, null);
                            return;
                        }
                        // No streams are taken here; BLE I/O goes through bluetoothBleConnect in
                        // sendData, sendAndReceive and queryStatus.
                        printerName = bluetoothBleConnect.getPrinterName();
                        heartbeat.start(1000);
                    }

                    @Override
                    public void OnBluetoothConnectStart() {
                        connecting = true;
                    }
                }, autoConnectTimeoutMS);
            }

            // Wi‑Fi and network share WifiConnect; data carries the address to connect to.
            if ((ixvodorPrinterOperatePrinterType == ixvodorPrinterOperatePrinterType.wifi) || (ixvodorPrinterOperatePrinterType == ixvodorPrinterOperatePrinterType.network)) {
                wifiConnect.doConnectDeviceByWifi(data, new WifiConnect.IWifiConnectionInterface() {
                    @Override
                    public void OnWifiConnectOver(boolean isConnected) {
                        ixvodorPrinterConnectionHelper.this.setStopConnectionAll(false);
                        if (!isConnected) {
                            disconnect();
                            if (connectedListener != null)
                                connectedListener.UpdatePrinterConnection(false, null);
                            return;
                        }

                        outStream = wifiConnect.getOutStream();
                        inStream = wifiConnect.getInStream();
                        printerName = wifiConnect.getPrinterName();
                        heartbeat.start(1000);
                    }

                    @Override
                    public void OnWifiConnectStart() {
                        connecting = true;
                    }
                }, autoConnectTimeoutMS);
            }

            if (ixvodorPrinterOperatePrinterType == ixvodorPrinterOperatePrinterType.serialport) {
                serialPortConnect.doBindService(new SerialPortConnect.ISerialPortConnectionInterface() {
                    @Override
                    public void OnSerialPortConnectOver(boolean isConnected) {
                        ixvodorPrinterConnectionHelper.this.setStopConnectionAll(false);
                        if (!isConnected) {
                            disconnect();
                            if (connectedListener != null)
                                connectedListener.UpdatePrinterConnection(false, null);
                            return;
                        }
                        // All serial-port I/O goes through this service. The heartbeat polls every
                        // 10000 ms here, against 1000 ms for the other transports.
                        printerService = serialPortConnect.getService();
                        printerName = serialPortConnect.getPrinterName();
                        heartbeat.start(10000);
                    }

                    @Override
                    public void OnSerialPortConnectStart() {
                        connecting = true;
                    }
                });
            }

            if (ixvodorPrinterOperatePrinterType == ixvodorPrinterOperatePrinterType.usb) {
                usbSerialConnect.doConnectDeviceByUSB(new UsbSerialConnect.IUsbSerialConnectionInterface() {
                    @Override
                    public void OnUsbSerialConnectOver(boolean isConnected) {
                        ixvodorPrinterConnectionHelper.this.setStopConnectionAll(false);
                        if (!isConnected) {
                            disconnect();
                            if (connectedListener != null)
                                connectedListener.UpdatePrinterConnection(false, null);
                            return;
                        }
                        // Like BLE, USB keeps its own I/O, so only the name is taken.
                        printerName = usbSerialConnect.getPrinterName();
                        heartbeat.start(1000);
                    }

                    @Override
                    public void OnUsbSerialConnectStart() {
                        connecting = true;
                    }
                });
            }
        } catch (Exception ex) {
            // An exception thrown while starting a transport is only printed; printerType keeps
            // the requested type.
            System.out.println("建立连接失败，原因：" + ex.getMessage());
        }
    }

    /**
     * 扫描BLE设备
     *
     * @param listener 数据回调函数
     */
    public void searchBluetoothBle(BluetoothBLESearchHelper.SearchBluetoothBLEListener listener) {
        // Each search records its mode, creates its helper the first time only, and reuses it
        // after that.
        searchMode = SearchMode.bluetooth_ble;
        if (bleSearchHelper == null) bleSearchHelper = new BluetoothBLESearchHelper();
        bleSearchHelper.scanLeDevice(this.getContext(), listener);
    }

    /**
     * 上传升级数据状态的监听器
     *
     * @param listener 数据回调函数
     */
    public void setWriteOtaListener(BluetoothConnect_BLE.IBluetoothBLEWriteOTAInterface listener) {
        if (bluetoothBleConnect == null) return;
        bluetoothBleConnect.setIBluetoothBLEWriteOTAInterface(listener);
    }

    /**
     * 扫描经典蓝牙
     *
     * @param listener 数据回调函数
     */
    public void searchBluetooth(BluetoothSearchHelper.SearchBluetoothListener listener) {
        searchMode = SearchMode.bluetooth;
        if (bluetoothSearchHelper == null) bluetoothSearchHelper = new BluetoothSearchHelper();
        // Classic Bluetooth discovery runs with the SearchByThread mode.
        bluetoothSearchHelper.search(this.getContext(), listener, BluetoothSearchHelper.SearchType.SearchByThread);
    }

    /**
     * 扫描网络设备
     *
     * @param listener 数据回调函数
     */
    public void searchNetwork(NetworkSearchHelper.SearchNetworkListener listener) {
        searchMode = SearchMode.network;
        if (networkSearchHelper == null) networkSearchHelper = new NetworkSearchHelper();
        networkSearchHelper.search(this.getContext(), listener);
    }

    /**
     * 扫描WiFi设备
     *
     * @param listener 数据回调函数
     */
    public void searchWifi(WifiSearchHelper.SearchWifiListener listener) {
        searchMode = SearchMode.wifi;
        if (wifiSearchHelper == null) wifiSearchHelper = new WifiSearchHelper();
        wifiSearchHelper.search(this.getContext(), listener);
    }

    /**
     * 是否在检查打印机状态
     *
     * @return 是否正在检查
     */
    public boolean isCheckingStatus() {
        return this.checkingStatus;
    }

    /**
     * 设置停止连接
     *
     * @param stopConnection true = 停止连接，false = 继续连接
     */
    public void setStopConnection(boolean stopConnection) {
        this.stopConnection = stopConnection;
    }

    /**
     * 关闭搜索
     */
    public void stopSearch() {
        // Stops every helper created so far, whatever the recorded mode.
        if (bluetoothSearchHelper != null) bluetoothSearchHelper.stopSearch();
        if (bleSearchHelper != null) bleSearchHelper.stopScanLeDevice();
        if (wifiSearchHelper != null) wifiSearchHelper.stopSearch();
        if (networkSearchHelper != null) networkSearchHelper.stopSearch();
        searchMode = SearchMode.none;
    }

    /**
     * 设置BLE连接时是否扫描设备
     *
     * @param doSearchDevice 控制是否开始扫描 true：开始扫描 false：不开始扫描
     */
    public void setDoSearchDevice(boolean doSearchDevice) {
        this.doSearchDevice = doSearchDevice;
    }

    /**
     * 发送数据到设备（无反馈）
     *
     * @param dataByte 发送的指令字节 byte[]
     */
    public synchronized void sendData(final byte[] dataByte) {
        // Routes by transport: BLE and USB go through their connectors, the serial port through
        // the one-way service call, and every other type through outStream in 1024-byte chunks.
        // Nothing is returned to the caller.
        if (printerType == ixvodorPrinterOperatePrinterType.bluetooth_ble) {
            bluetoothBleConnect.SendDataPro(dataByte);
        } else if (printerType == ixvodorPrinterOperatePrinterType.serialport) {
            sendToService(dataByte);
        } else if (printerType == ixvodorPrinterOperatePrinterType.usb) {
            usbSerialConnect.SendDataPro(dataByte);
        } else {
            int result = writeData(dataByte, 1024);
            // A write that returns -1 is tried once more.
            if (result < 0) result = writeData(dataByte, 1024);
        }
    }

    /**
     * 发送数据到设备（无反馈）
     *
     * @param otaData  发送的OTA指令字节 byte[]
     * @param finished 是否结束传输
     */
    public synchronized void sendOtaData(final byte[] otaData, final boolean finished) {
        // Any type other than BLE ignores OTA data.
        if (printerType != ixvodorPrinterOperatePrinterType.bluetooth_ble) return;
        bluetoothBleConnect.SendOTADataPro(otaData, finished);
    }

    /**
     * 发送指令并获取设备状态
     *
     * @param dataByte      发送的指令字节 byte[]
     * @param dataLength    读取的长度，0表示从指令头解析长度
     * @param readTimeoutMS 读取超时时间（毫秒），传0为5000
     * @return 返回数据字节byte[]
     */
    public synchronized byte[] sendAndReceive(final byte[] dataByte, final int dataLength, final int readTimeoutMS) {
        // BLE and USB get the timeout unchanged and read through their own connectors. The serial
        // port uses the service, which takes neither a length nor a timeout. The stream path uses
        // readData, where a dataLength of 0 means a header-parsed frame.
        if (printerType == ixvodorPrinterOperatePrinterType.bluetooth_ble) {
            bluetoothBleConnect.setReadDataTimeout(readTimeoutMS);
            return bluetoothBleConnect.SendData(dataByte, dataLength);
        } else if (printerType == ixvodorPrinterOperatePrinterType.serialport) {
            return sendAndReceiveService(dataByte);
        } else if (printerType == ixvodorPrinterOperatePrinterType.usb) {
            usbSerialConnect.setReadDataTimeout(readTimeoutMS);
            return usbSerialConnect.SendData(dataByte, dataLength);
        } else {
            byte[] result = null;
            // A timeout of 0 or less means 5000 ms. The value stays in readTimeout after the call,
            // so later heartbeat reads use it too.
            if (readTimeoutMS > 0) readTimeout = readTimeoutMS;
            else readTimeout = 5000;
            int dataSize = writeData(dataByte, 1024);
            if (dataSize < 0) dataSize = writeData(dataByte, 1024);
            // A read happens only if one of the two write attempts succeeded; otherwise the result
            // is null.
            if (dataSize >= 0) result = readData(dataLength);
            return result;
        }
    }

    /**
     * 断开设备连接
     */
    public void disconnect() {
        // Not synchronized, so it can run from connector callbacks and from the heartbeat thread.
        // The heartbeat is stopped first; the tick stop() schedules may run before or after the
        // flags below are cleared, and after they are cleared it returns at once.
        try {
            heartbeat.stop();

            // Only the connector for the current type is closed.
            if (printerType == ixvodorPrinterOperatePrinterType.bluetooth) bluetoothSppConnect.doCloseConnect();
            if (printerType == ixvodorPrinterOperatePrinterType.bluetooth_ble) bluetoothBleConnect.doCloseConnect();
            if ((printerType == ixvodorPrinterOperatePrinterType.wifi) || (printerType == ixvodorPrinterOperatePrinterType.network)) wifiConnect.doCloseConnect();

            if (printerType == ixvodorPrinterOperatePrinterType.serialport) {
                // The service reference is dropped before unbinding, so service calls return early
                // from now on.
                if (printerService != null) printerService = null;
                serialPortConnect.unBindService();
            }
            if (printerType == ixvodorPrinterOperatePrinterType.usb) usbSerialConnect.doCloseConnect();

            // Resetting the type, flags and name makes isConnected and isConnecting false.
            printerType = ixvodorPrinterOperatePrinterType.none;
            connected = false;
            connecting = false;
            printerName = "";

            System.out.println("连接已断开！");
        } catch (Exception ex) {
            System.out.println("关闭连接失败，原因：" + ex.getMessage());
        }
    }

    /**
     * 打开/关闭调试日志
     *
     * @param e true=打开，false=关闭
     */
    public void setDebugOutput(boolean e) {
        // Also passed on to the BLE and USB connectors, which keep their own debug flags.
        debugOutput = e;
        if (bluetoothBleConnect != null) bluetoothBleConnect.setOutputDebugMessage(e);
        if (usbSerialConnect != null) usbSerialConnect.setOutputDebugMessage(e);
    }

    /**
     * 判断是否正在搜索设备
     *
     * @return 是否搜索
     */
    public boolean isSearching() {
        boolean isSearching = false;
        // Only the helper for the last started mode is asked. With mode none, or a helper never
        // created, the result is false.
        switch (searchMode) {
            case bluetooth:
                isSearching = bluetoothSearchHelper != null && bluetoothSearchHelper.isScanning();
                break;
            case bluetooth_ble:
                isSearching = bleSearchHelper != null && bleSearchHelper.isScanning();
                break;
            case wifi:
                isSearching = wifiSearchHelper != null && wifiSearchHelper.isScanning();
                break;
            case network:
                isSearching = networkSearchHelper != null && networkSearchHelper.isScanning();
                break;
        }
        return isSearching;
    }

    /**
     * 打开当前设备的蓝牙
     */
    public void openBluetooth() {
        // Turning Bluetooth on or off goes through the SPP connector.
        bluetoothSppConnect.doOpenBluetooth();
    }

    /**
     * 关闭当前设备的蓝牙
     */
    public void closeBluetooth() {
        bluetoothSppConnect.doCloseBluetooth();
    }

    /**
     * 打开当前设备的WIFI
     */
    public void openWifi() {
        wifiConnect.doOpenWifi();
    }

    /**
     * 关闭当前设备的WIFI
     */
    public void closeWifi() {
        wifiConnect.doCloseWifi();
    }

    /**
     * 获取设备上下文对象
     *
     * @return 当前设备的Context对象
     */
    private Context getContext() {
        return this.context;
    }

    /**
     * 判断是否停止连接中
     *
     * @return true：停止连接中 false：没有停止连接中
     */
    public boolean isStopConnection() {
        return this.stopConnection;
    }

    /**
     * 设置所有连接的stopConnection变量
     *
     * @param stopConnection true：停止 false：不停止
     */
    public void setStopConnectionAll(boolean stopConnection) {
        bluetoothSppConnect.setStopConnection(stopConnection);
        bluetoothBleConnect.setStopConnection(stopConnection);
        wifiConnect.setStopConnection(stopConnection);
        usbSerialConnect.setStopConnection(stopConnection);
    }

    /**
     * 获取当前连接打印机的名称
     *
     * @return 打印机名称String
     */
    public String getPrinterName() {
        // A null name is stored as empty, so callers can call methods such as toLowerCase on it
        // without a null check.
        if (printerName == null) printerName = "";
        return printerName;
    }

    /**
     * 获取当前是否属于连接状态
     *
     * @return 返回的状态 true为已连接，false为未连接
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * 获取当前是否属于连接中
     *
     * @return 返回的状态 true为连接中，false为未连接中
     */
    public boolean isConnecting() {
        return this.connecting;
    }

    /**
     * 获取打印机是否繁忙状态
     *
     * @return 是否繁忙
     */
    public boolean isPrinterWorking() {
        // For the serial port this asks the service connector. For every other type it returns the
        // heartbeat's powerOff flag, which queryStatus sets when a reply is exactly four '*'
        // bytes.
        if (printerType == ixvodorPrinterOperatePrinterType.serialport) {
            return serialPortConnect.isSerialPortWorking();
        } else {
            return heartbeat.isPowerOff();
        }
    }

    /**
     * Records which helper isSearching should ask.
     */
    protected enum SearchMode {none, bluetooth, bluetooth_ble, wifi, network}

    /**
     * Runs the connection handshake and the periodic status poll on a java.util.Timer. started
     * means the next tick is the handshake, stopped means the next tick only ends monitoring, and
     * checking marks a tick in progress. Every tick that ends with a null result cancels the timer
     * and reports the printer as disconnected.
     */
    class HeartbeatMonitor {
        /**
         * Cleared after a teardown; start() makes a new one when it is null.
         */
        private java.util.Timer timer;
        private boolean started = false;
        private boolean stopped = false;
        private boolean checking = false;
        private boolean powerOff = false;
        /**
         * Seven bytes kept from the handshake reply of p70 printers (but not p70s). queryStatus
         * appends them to each 13-byte status reply.
         */
        private byte[] extraBytes;
        /**
         * Only one periodic task exists at a time; start() cancels the previous one before
         * scheduling a new one.
         */
        private java.util.TimerTask checkTask = null;

        /**
         * This builds the heartbeat tick. The first tick after start() does the connect handshake
         * and reports the connection. Later ticks poll status and tear the connection down as soon
         * as a poll yields null.
         */
        private synchronized java.util.TimerTask createCheckTask() {
            return new TimerTask() {
                @Override
                public void run() {
                    // Skips a tick if one is already running, a stop was requested, another status
                    // check is in progress, or the link is neither connected nor waiting for its
                    // handshake. During the handshake connected is still false, but started lets
                    // the tick through.
                    if (checking || ixvodorPrinterConnectionHelper.this.isStopConnection() || ((!ixvodorPrinterConnectionHelper.this.isConnected() && !started)) || ixvodorPrinterConnectionHelper.this.isCheckingStatus())
                        return;
                    checking = true;
                    checkingStatus = true;
                    byte[] result = null;
                    boolean disconnectFlag = false;
                    if (!stopped) {
                        // The first tick after start() is the connect handshake. The connection
                        // only counts as established if the listener's attribute query returns
                        // data. Until then connected stays false and connecting stays true.
                        if (started) {
                            // Cleared first so every later tick takes the polling branch.
                            started = false;
                            extraBytes = null;
                            // checkingStatus is false while the listener's attribute query runs,
                            // and set back to true after the connection has been reported.
                            checkingStatus = false;
                            try {
                                Thread.sleep(200);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (connectedListener != null)
                                result = connectedListener.CheckPrinterAttributeEvent();

                            // For H50-series printers on the serial port, a null attribute reply
                            // becomes a 1-byte placeholder, so the connection still counts.
                            if (ixvodorPrinterManager.IsH50SeriesPrinter(ixvodorPrinterConnectionHelper.this.getPrinterName()) &&
                                    ixvodorPrinterConnectionHelper.this.printerType == ixvodorPrinterOperatePrinterType.serialport && result == null)
                                result = new byte[1];
                            connected = result != null;
                            // Either way the attempt is over, which also lets a waiting
                            // connectPrinter retry go ahead.
                            connecting = false;

                            ixvodorPrinterOperateObject printer = new ixvodorPrinterOperateObject();
                            // Fills the object passed to the listener from the active connector.
                            // Wi‑Fi reports the printer name as its address, and the default
                            // branch covers the serial port.
                            switch (printerType) {
                                case wifi:
                                    printer.deviceName = wifiConnect.getPrinterName();
                                    printer.deviceAddress = wifiConnect.getPrinterName();
                                    printer.deviceType = ixvodorPrinterOperatePrinterType.wifi;
                                    printer.wifiInfo = wifiConnect.getWifiInfo();
                                    break;
                                case bluetooth:
                                    BluetoothDevice device = bluetoothSppConnect.getBluetoothDevice();
                                    printer.deviceName = bluetoothSppConnect.getPrinterName();
                                    printer.deviceAddress = device != null ? device.getAddress() : "";
                                    printer.deviceType = ixvodorPrinterOperatePrinterType.bluetooth;
                                    printer.bluetoothDevice = device;
                                    break;
                                case bluetooth_ble:
                                    BluetoothDevice bleDevice = bluetoothBleConnect.getBluetoothDevice();
                                    printer.deviceName = bluetoothBleConnect.getPrinterName();
                                    printer.deviceAddress = bleDevice != null ? bleDevice.getAddress() : "";
                                    printer.deviceType = ixvodorPrinterOperatePrinterType.bluetooth_ble;
                                    printer.bluetoothDevice = bleDevice;
                                    break;
                                case network:
                                    printer.deviceName = wifiConnect.getPrinterName();
                                    printer.deviceAddress = wifiConnect.getPrinterAddress();
                                    printer.devicePort = wifiConnect.getPrinterPort();
                                    printer.deviceType = ixvodorPrinterOperatePrinterType.network;
                                    printer.wifiInfo = wifiConnect.getWifiInfo();
                                    break;
                                case usb:
                                    printer.deviceName = usbSerialConnect.getPrinterName();
                                    printer.deviceType = ixvodorPrinterOperatePrinterType.usb;
                                    break;
                                default:
                                    printer.deviceName = serialPortConnect.getPrinterName();
                                    printer.deviceType = ixvodorPrinterOperatePrinterType.serialport;
                                    break;
                            }
                            printer.isConnected = connected;
                            // The listener hears the outcome even when connected is false; the
                            // null result then leads to teardown at the end of this tick.
                            if (connectedListener != null)
                                connectedListener.UpdatePrinterConnection(connected, printer);

                            checkingStatus = true;
                            String value = getPrinterName().toLowerCase(Locale.US);
                            // Example: a 20-byte reply from a printer named P70 gives bytes 13 to
                            // 19 (7 bytes) as extraBytes. A P70S name, or a shorter reply, leaves
                            // extraBytes null.
                            if (result != null && result.length >= 20 && value.startsWith("p70") && !value.startsWith("p70s")) {
                                int addStartIndex = 13;
                                int addLength = 7;
                                extraBytes = new byte[addLength];
                                System.arraycopy(result, addStartIndex, extraBytes, 0, extraBytes.length);
                            }

                        } else {
                            // On later ticks, old-protocol H50-series printers on the serial port
                            // are not queried; a 1-byte placeholder keeps the link alive.
                            if (ixvodorPrinterManager.IsH50SeriesPrinter(ixvodorPrinterConnectionHelper.this.getPrinterName()) &&
                                    ixvodorPrinterConnectionHelper.this.printerType == ixvodorPrinterOperatePrinterType.serialport && !ixvodorPrinterManager.IsNewProtocolPrinter(ixvodorPrinterConnectionHelper.this.getPrinterName()))
                                result = new byte[1];
                            else
                                result = queryStatus();
                        }

                        // Checked for both the handshake reply and poll replies from new-protocol
                        // printers.
                        if (ixvodorPrinterManager.IsNewProtocolPrinter(ixvodorPrinterConnectionHelper.this.getPrinterName())) {
                            if (result != null && result.length >= 9) {
                                // In a reply of at least 9 bytes, '*' at offsets 3 to 7 reports
                                // power off. The result is set to null so this tick tears the link
                                // down.
                                if (result[3] == '*' && result[4] == '*' && result[5] == '*' && result[6] == '*' && result[7] == '*') {
                                    disconnectFlag = true;
                                    result = null;
                                    if (connectedListener != null) connectedListener.PrinterDisconnectReason(PrinterDisconnectReason.power_off);
                                }
                            }
                            if (result != null && result.length == 6) {
                                // This exact 6-byte frame reports that the printer is occupied,
                                // and also triggers teardown.
                                if (result[0] == (byte) 0x66 && result[1] == (byte) 0x06 && result[2] == (byte) 0x00 && result[3] == (byte) 0x11 && result[4] == (byte) 0x00 && result[5] == (byte) 0x83) {
                                    disconnectFlag = true;
                                    result = null;
                                    if (connectedListener != null) connectedListener.PrinterDisconnectReason(PrinterDisconnectReason.occupied);
                                }
                            }

                            // 低7位为电量，最高位为充电标志
                            if (result != null && result.length >= 6 && printerService != null) {
                                try {
                                    // Example: 0x85 gives level 5 and charging 1, while 0x7F gives
                                    // level 100. Battery is reported only when a serial-port
                                    // service exists.
                                    int batteryBit = result[5] & 0x7F;
                                    int flashBit = result[5] & 0x80;

                                    if (batteryBit == 0x7F)
                                        batteryBit = 100;
                                    printerService.setBatteryLevel(batteryBit, flashBit == 0x80 ? 1 : 0);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    // Both flags are cleared before any callback, so work a listener triggers is
                    // not blocked by the guard at the top of the tick.
                    checkingStatus = false;
                    checking = false;
                    // Any non-null result, even the 1-byte placeholder, keeps the timer running
                    // and goes to the auto-check listener.
                    if (result != null) {
                        if (autoCheckStatusListener != null)
                            autoCheckStatusListener.OnPrinterAutoCheckStatusEvent(result);//回调相应的状态数据
                        return;
                    }

                    // A null result ends the heartbeat for good. The timer is cancelled and
                    // cleared, so only a new start() can restart monitoring.
                    if (timer != null) {
                        try {
                            timer.cancel();
                            timer.purge();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        timer = null;
                    }

                    // If stopped is set, disconnect has already run and started this stop.
                    // Otherwise the printer stopped answering, so the link is torn down here. The
                    // timer is already null, so disconnect's call to stop() schedules nothing.
                    if (!stopped) {
                        System.out.println("打印机已关机或超出范围...");
                        disconnect();
                    }

                    if (connectedListener != null) {
                        // The "others" reason is sent only when no specific reason (power off or
                        // occupied) was reported earlier in this tick.
                        if (!disconnectFlag)
                            connectedListener.PrinterDisconnectReason(PrinterDisconnectReason.others);
                        connectedListener.UpdatePrinterConnection(false, null);
                    }
                }
            };
        }

        /**
         * Picks a status command from the lower-cased printer name and sends it over the active
         * transport. A name that matches none of the prefixes sends four zero bytes. Null means
         * there was no reply or the channel was closed, and the calling tick tears the link down.
         */
        private byte[] queryStatus() {
            byte[] commandData = new byte[]{0, 0, 0, 0};
            String value = getPrinterName().toLowerCase(Locale.US);

            if (ixvodorPrinterManager.IsNewProtocolPrinter(value)) {
                // 新协议打印机
                commandData = new byte[]{0x66, 0x06, 0x00, 0x10, 0x00, (byte) 0x84};
            } else {
                // A name cannot start with both "p30" and "p70", so at most one of these two
                // blocks changes the command.
                if ((value != null) && value.startsWith("p30"))
                    commandData = new byte[]{(byte) 0x66, 0x5, (byte) 0xA0, 0x00, (byte) 0xF5};

                if ((value != null) && value.startsWith("p70")) {
                    if (value.startsWith("p70s"))
                        commandData = new byte[]{0x06, 0x00, 0x66, (byte) 0xA1, 0x06, 0x00, 0x00, (byte) 0xF3};
                    else
                        commandData = new byte[]{0x06, 0x0A, 0x16, 0x0F, 0x00, 0x00, 0x0, 0x0, (byte) 0xA1};
                }
            }


            byte[] result = null;
            // BLE and USB get a length of 0, so each connector works out the reply length itself.
            if (ixvodorPrinterConnectionHelper.this.printerType == ixvodorPrinterOperatePrinterType.bluetooth_ble) {
                result = bluetoothBleConnect.SendData(commandData, 0);
            } else if (ixvodorPrinterConnectionHelper.this.printerType == ixvodorPrinterOperatePrinterType.serialport) {
                try {
                    // A service exception is printed and leaves the result null.
                    result = printerService.callIxvodorPrinterService(commandData);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (ixvodorPrinterConnectionHelper.this.printerType == ixvodorPrinterOperatePrinterType.usb) {
                result = usbSerialConnect.SendData(commandData, 0);
            } else if (inStream != null && outStream != null) {
                if (ixvodorPrinterManager.IsNewProtocolPrinter(value)) {
                    powerOff = false;
                    // A writeCount of 0 sends the command in a single write.
                    if (writeData(commandData, 0) > 0) {
                        result = readData(0);
                        // powerOff is true only when the parsed frame is exactly four '*' bytes; a
                        // null result leaves it false.
                        powerOff = Arrays.equals(result, new byte[]{'*', '*', '*', '*'});
                    }
                } else {
                    if ((value != null) && value.startsWith("p30")) {
                        if (writeData(commandData, 0) > 0) {
                            // p30 replies are read as a fixed 26 bytes with no header check.
                            result = readData(26);
                        }
                    } else {
                        if ((value != null) && value.startsWith("p70")) {
                            if (value.startsWith("p70s")) {
                                if (writeData(commandData, 0) > 0) {
                                    result = readData(0);
                                }
                            } else {
                                if (writeData(commandData, 0) > 0) {
                                    // The 13 bytes read are joined with the saved extraBytes to
                                    // make a 20-byte status. If the handshake saved no extraBytes,
                                    // the result stays null and the tick tears the link down.
                                    byte[] headBytes = readData(13);
                                    if ((headBytes != null) && (extraBytes != null))
                                        result = ixvodorPrinterByteHelper.byteArrayMerger(headBytes, extraBytes);
                                }
                            }
                        } else {
                            try {
                                // The wait is 400 ms for network, 200 ms for Wi‑Fi, and 100 ms for
                                // any other stream transport (SPP).
                                int delayTime = 100;  //wifi或network读取结果的延时时间
                                if (printerType == ixvodorPrinterOperatePrinterType.network)
                                    delayTime = 400;
                                else if (printerType == ixvodorPrinterOperatePrinterType.wifi)
                                    delayTime = 200;
                                outStream.write(commandData);
                                outStream.flush();
                                int statusDataSize = 0;
                                java.util.Date nowDate = new java.util.Date();
                                // Busy-waits without sleeping until some bytes are available or
                                // the delay passes.
                                while (statusDataSize == 0 && (new java.util.Date().getTime() - nowDate.getTime()) <= delayTime) {
                                    // 等待数据返回，超时则退出
                                    if (inStream != null) statusDataSize = inStream.available();
                                }

                                statusDataSize = Math.max(statusDataSize, 0);
                                // If nothing arrived, this is an empty, non-null array, so the
                                // tick does not tear the link down.
                                byte[] statusBytes = new byte[statusDataSize];
                                powerOff = false;
                                if (statusDataSize > 0 && inStream != null) {
                                    // A read that returns 0 or -1 is taken as power off.
                                    if (inStream.read(statusBytes) > 0) {
                                        powerOff = Arrays.equals(statusBytes, new byte[]{'*', '*', '*', '*'});
                                    } else {
                                        powerOff = true;
                                    }
                                }
                                // Whatever single read returned is the status; an IOException
                                // leaves the result null instead.
                                result = statusBytes;
                            } catch (IOException ignored) {
                            }

                        }
                    }
                }

            } else
                System.out.println("Socket通道已关闭！");
            return result;
        }

        /**
         * Sets the flags so the next tick is the handshake, and makes a timer if the last teardown
         * cleared it. The new task is scheduled only after any tick in progress has finished.
         */
        public void start(int CheckTime) {
            stopped = false;
            started = true;
            System.out.println("启动心跳监测！");

            if (timer == null) timer = new java.util.Timer();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls every 50 ms so the new task is not scheduled while a running tick
                    // still uses the shared flags.
                    while (checking) {
                        try {
                            Thread.sleep(50);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    try {
                        // The helper thread gets its own Looper so a Handler can be created on it.
                        // Looper.loop() runs the posted task and then returns, so this thread ends.
                        Looper.prepare();//给线程添加 Looper
                        new Handler().post(new Runnable() {
                            public void run() {
                                if (timer == null) return;
                                try {
                                    // Cancelling the old task keeps a single periodic tick on the
                                    // timer.
                                    if (checkTask != null) checkTask.cancel();// 取消已有的TimerTask
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                checkTask = createCheckTask();
                                // The first tick runs at once, then every CheckTime milliseconds
                                // (1000 or 10000 from connectPrinter).
                                timer.schedule(checkTask, 0, CheckTime);
                            }
                        });
                        // quitSafely still lets messages that are already due be handled, so the
                        // post above runs before loop() returns.
                        Looper.myLooper().quitSafely();
                        Looper.loop();//执行消息循环
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }

        public boolean isPowerOff() {
            // Updated only on the stream paths of queryStatus; BLE, USB and the serial port never
            // set it.
            return powerOff;
        }

        /**
         * Marks monitoring as stopped. If no tick is running, a one-shot tick is scheduled now. If
         * the guard lets that tick through, it skips polling, gets a null result, and cancels the
         * timer. Later ticks of the periodic task also see stopped and end the same way.
         */
        public void stop() {
            stopped = true;
            System.out.println("结束心跳监测！");
            if (!checking && timer != null) {
                timer.schedule(createCheckTask(), 0);
            }
        }
    }

}
