/*
 * Manages one Bluetooth Low Energy link to a printer. It resolves the device, optionally scans for
 * it, opens a GATT connection and runs a chain of asynchronous steps before reporting the link
 * ready. The chain is connect, onConnectionStateChange, discoverServices, onServicesDiscovered, an
 * MTU request, onMtuChanged or setupWithoutMtu, setupCharacteristics with enableNotify, then
 * onDescriptorWrite calling onConnected; a failed step closes the GATT and calls onDisconnected.
 * The send methods block the caller while writing packetSize chunks, and SendData then polls until
 * onCharacteristicChanged has assembled a reply or the read timeout fires. Fields such as state,
 * packetSize and readBuffer are shared between caller threads and GATT callbacks.
 */
package com.ixvodor.wewinprinter_connect.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 类说明：BLE蓝牙连接
 */
public class BluetoothConnect_BLE {
    /**
     * 连接对象上下文
     */
    private Context appContext;

    /**
     * 获取连接对象上下文
     *
     * @return 返回连接对象上下文Context
     */
    private Context getAppContext() {
        return appContext;
    }

    /**
     * 设置连接对象上下文
     *
     * @param _context 需要设置的Context
     */
    public void setContext(Context _context) {
        // A null argument is ignored, so the previous context stays in place. Otherwise whatever
        // ixvodorPrinterCommonUtil.getApplicationContext returns for the given context is stored
        // and used by every later call.
        if (_context == null) {
            return;
        }
        this.appContext = ixvodorPrinterCommonUtil.getApplicationContext(_context);
    }

    /**
     * 已连接的打印机名称
     */
    private String printerName = "";

    /**
     * 获取已连接的打印机名称
     *
     * @return 返回打印机名称
     */
    public String getPrinterName() {
        // Filled from the device name in onServicesDiscovered and reset to an empty string by
        // doCloseConnect or when the device reports no name.
        return this.printerName;
    }

    /**
     * 获取已连接的蓝牙设备
     *
     * @return 返回蓝牙设备BluetoothDevice
     */
    public BluetoothDevice getBluetoothDevice() {
        // Null until startConnect resolves a device. doCloseConnect does not clear it, so after a
        // close it still returns the last device.
        return this.bluetoothDevice;
    }

    /**
     * 是否扫描蓝牙设备
     */
    private boolean isScanning = false;

    /**
     * 设置连接超时时长
     */
    private int connectionTimeout = -1000;

    /**
     * 读取数据超时时长
     */
    private int readDataTimeout = 2000;

    /**
     * 设置读取数据超时时长（单位毫秒）
     *
     * @param _readDataTimeout 读取数据超时时长
     */
    public void setReadDataTimeout(int _readDataTimeout) {
        // A zero or negative value falls back to 2000 ms, so through this setter readResponse
        // always gets a positive deadline.
        this.readDataTimeout = (_readDataTimeout > 0) ? _readDataTimeout : 2000;
    }

    /**
     * 是否停止连接
     */
    private boolean stopConnection = false;

    /**
     * 连接状态
     */
    private enum ConnectionState {
        /**
         * 正在连接
         */
        connecting,
        /**
         * 连接成功
         */
        connected,
        /**
         * 已断开连接
         */
        disconnected,
        /**
         * 正在搜索Services
         */
        discovering,
        /**
         * 正在重新连接
         */
        reconnect
    }

    /**
     * 当前连接状态
     */
    private ConnectionState state = ConnectionState.disconnected;

    /**
     * 是否停止连接
     *
     * @return true表示是，false表示否
     */
    public boolean isStopConnection() {
        return stopConnection;
    }

    /**
     * 设置是否停止连接
     *
     * @param _stopConnection 是否停止连接
     */
    public void setStopConnection(boolean _stopConnection) {
        // Clearing the flag only records it. Setting it stops a running scan, whose stop() reports
        // onScanStopped, and one second later calls onDisconnected on the main looper whatever the
        // state is then. The GATT callbacks also test the flag and close the connection at their
        // next step.
        this.stopConnection = _stopConnection;
        if (!this.stopConnection) {
            return;
        }
        if (this.isScanning && this.leDeviceScanner != null) {
            this.leDeviceScanner.stop();
        }
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.out.println("连接取消！");
                onDisconnected();
            }
        }, 1000);
    }

    /**
     * 扫描指定MAC地址的一个蓝牙设备
     */
    private LeDeviceScanner leDeviceScanner = null;

    /**
     * 状态处理线程
     */
    private Handler handler;

    /**
     * 是否需要扫描查找设备
     */
    private boolean doSearchDevice = false;

    /**
     * 获取蓝牙适配器
     */
    private BluetoothAdapter bluetoothAdapter = null;

    /**
     * 获取蓝牙适配器
     *
     * @return 返回蓝牙适配器BluetoothAdapter
     */
    @SuppressLint("NewApi")
    public BluetoothAdapter getBluetoothAdapter() {
        // Caches the adapter on first use. On API 18 and later it asks BluetoothManager through
        // the stored context; if that gives nothing (no context, older API, no service) it falls
        // back to BluetoothAdapter.getDefaultAdapter. The result can still be null on hardware
        // without Bluetooth.
        if (this.bluetoothAdapter == null) {
            if (this.getAppContext() != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                BluetoothManager manager = (BluetoothManager) this.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
                if (manager != null) {
                    this.bluetoothAdapter = manager.getAdapter();
                }
            }
            if (this.bluetoothAdapter == null) {
                this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }
        return this.bluetoothAdapter;
    }

    /**
     * 获取BLE蓝牙扫描器
     *
     * @return 返回BLE扫描器BluetoothLeScanner
     */
    @SuppressLint("NewApi")
    public BluetoothLeScanner getBluetoothLeScanner() {
        // Dereferences the adapter directly, so this throws if getBluetoothAdapter returns null.
        // The scanner itself may be null while Bluetooth is off, which is why the scanning code
        // tests it before each use.
        return this.getBluetoothAdapter().getBluetoothLeScanner();
    }

    /**
     * 已连接的蓝牙设备
     */
    private BluetoothDevice bluetoothDevice = null;

    /**
     * MTU值
     */
    private int mtu = 23;

    /**
     * 已连接的Gatt协议
     */
    private BluetoothGatt bluetoothGatt = null;

    /**
     * 写入特征值
     */
    private BluetoothGattCharacteristic writeCharacteristic = null;

    /**
     * 订阅数据通知的特征值
     */
    private BluetoothGattCharacteristic notifyCharacteristic = null;

    /**
     * 写入OTA数据的特征值
     */
    private BluetoothGattCharacteristic otaWriteCharacteristic = null;

    /**
     * OTA升级的第2个特征值
     */
    private BluetoothGattCharacteristic otaSecondCharacteristic = null;

    /**
     * 发送数据缓存
     */
    private byte[] sendBuffer = null;

    /**
     * 发送数据的索引
     */
    private int sendIndex = 0;

    /**
     * 是否正在发送数据
     */
    private boolean writing = false;

    /**
     * 数据包大小
     */
    private int packetSize = 20;

    /**
     * 接收的返回数据
     */
    private byte[] readBuffer = null;

    /**
     * 是否正在接收返回数据
     */
    private boolean reading = false;

    /**
     * 是否正在读取数据
     *
     * @return true表示保存读取中，false为非读取中
     */
    public boolean isReadingBuffer() {
        return this.reading;
    }

    /**
     * 是否正在写出数据
     *
     * @return true表示正在写出数据，false表示非写出数据
     */
    public boolean isWritingBuffer() {
        return this.writing;
    }

    /**
     * 临时的接收缓存存储容器
     */
    private List<byte[]> receivedChunks = new ArrayList<>();

    /**
     * 是否仅发送数据，不处理返回数据
     */
    private boolean proMode = false;

    /**
     * 互联打印机型
     */
    private PrinterType printerType = PrinterType.new_printer;

    /**
     * 输出调试信息
     */
    private boolean outputDebugMessage = false;

    /**
     * 是否输出调试信息
     *
     * @return true表示输出，false表示不输出
     */
    public boolean isOutputDebugMessage() {
        return this.outputDebugMessage;
    }

    /**
     * 设置是否输出调试信息
     *
     * @param _outputDebugMessage true表示输出，false表示不输出
     */
    public void setOutputDebugMessage(boolean _outputDebugMessage) {
        this.outputDebugMessage = _outputDebugMessage;
    }

    /**
     * 构造
     * @param context 连接对象上下文
     */
    public BluetoothConnect_BLE(Context context) {
        // The main-looper Handler carries connect attempts, the connect and read timeouts and the
        // delayed cancel, so they run on the main thread whichever thread calls into this object.
        this.setContext(context);
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 连接结束监听
     */
    private BluetoothConnect_BLE.IBluetoothBLEConnectionInterface connectionListener;

    /**
     * 设备连接接口回调
     */
    public interface IBluetoothBLEConnectionInterface {
        /**
         * 连接设备
         */
        void OnBluetoothConnectStart();

        /**
         * 设备连接结束
         *
         * @param _isConnected 是否连接成功
         */
        void OnBluetoothConnectOver(boolean _isConnected);
    }

    /**
     * 修改固件写入结束监听
     */
    private BluetoothConnect_BLE.IBluetoothBLEWriteOTAInterface writeOtaListener = null;

    /**
     * 设置修改固件写入结束监听回调
     *
     * @param _writeOtaListener 修改固件写入结束监听
     */
    public void setIBluetoothBLEWriteOTAInterface(BluetoothConnect_BLE.IBluetoothBLEWriteOTAInterface _writeOtaListener) {
        // The listener gets OnWriteOver from onCharacteristicWrite for every characteristic write
        // on the connection, not only for OTA writes.
        this.writeOtaListener = _writeOtaListener;
    }

    /**
     * 修改固件接口回调
     */
    public interface IBluetoothBLEWriteOTAInterface {
        /**
         * 发送数据结束
         *
         * @param _isSend 是否发送成功
         */
        void OnWriteOver(boolean _isSend);
    }

    /**
     * 蓝牙连接传输方式
     */
    private enum TransportType {
        /**
         * 系统默认
         */
        TRANSPORT_AUTO,
        /**
         * 经典蓝牙
         */
        TRANSPORT_BREDR,
        /**
         * BLE蓝牙
         */
        TRANSPORT_LE;
    }

    /**
     *打印机型
     */
    private enum PrinterType {
        /**
         * 旧型打印机
         */
        old_printer,
        /**
         * 新型打印机
         */
        new_printer
    }

    /**
     * 连接超时
     */
    @SuppressLint("NewApi")
    private final Runnable connectTimeoutTask = new Runnable() {
        // Acts only while an attempt is still running (connecting, discovering or reconnect). Once
        // the link is connected or already reported down it returns at once, so a task that fires
        // late changes nothing.
        @Override
        public void run() {
            if (state == ConnectionState.disconnected || state == ConnectionState.connected) {
                return;
            }
            if (bluetoothGatt != null) {
                // Closing the GATT before reporting stops further callbacks for this attempt from
                // arriving after the failure has been announced.
                bluetoothGatt.close();
            }
            System.out.println("连接蓝牙BLE超时！");
            onDisconnected();
        }
    };

    /**
     * 读取数据超时
     */
    private final Runnable readTimeoutTask = new Runnable() {
        // Runs either from the main-looper Handler or inline from readResponse's polling loop.
        // Clearing reading ends that loop, nulling readBuffer makes SendData return null for the
        // timed-out request, and clearing receivedChunks discards a partial reply.
        @Override
        public void run() {
            if (isReadingBuffer()) {
                reading = false;
                readBuffer = null;
                receivedChunks.clear();
            }
            System.out.println("蓝牙BLE读取数据超时！");
        }
    };

    /**
     * 连接，创建BluetoothGatt
     *
     * @param _transport 连接方式
     */
    @SuppressLint("NewApi")
    private synchronized void connect(TransportType _transport) {
        // Starts only from disconnected or reconnect, so a call made while an attempt is running
        // is ignored. Because the method is synchronized, the state check and the switch to
        // connecting happen together with respect to other synchronized callers.
        if (this.state != ConnectionState.disconnected && this.state != ConnectionState.reconnect) {
            return;
        }
        if (this.getAppContext() == null) {
            System.out.println("创建蓝牙BLE连接失败，Context为null！");
            this.onDisconnected();
            return;
        }
        try {
            // On an automatic reconnect the timeout posted for the first attempt is not removed
            // here.
            if (this.state != ConnectionState.reconnect) {
                this.handler.removeCallbacks(this.connectTimeoutTask);
            }
            this.state = ConnectionState.connecting;
            System.out.println("开始蓝牙BLE连接！");
            // Releases the GATT client left from any earlier attempt before a new one is created.
            if (this.bluetoothGatt != null) {
                this.bluetoothGatt.close();
            }
            // Maps the enum to the integer transport codes of BluetoothDevice (0 auto, 1 BR/EDR, 2
            // LE). Every call in this class passes TRANSPORT_LE.
            int transport;
            switch (_transport) {
                case TRANSPORT_BREDR:
                    transport = 1;
                    break;
                case TRANSPORT_LE:
                    transport = 2;
                    break;
                case TRANSPORT_AUTO:
                default:
                    transport = 0;
                    break;
            }
            // From Android O the public four-argument connectGatt is called; below that the same
            // method is looked up by reflection. autoConnect is false, so the system tries a
            // direct connection rather than waiting in the background, and results arrive on a new
            // GattCallback.
            this.bluetoothGatt = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ?
                    this.bluetoothDevice.connectGatt(this.getAppContext(), false, new GattCallback(), transport)
                    :
                    (BluetoothGatt) this.bluetoothDevice.getClass().getDeclaredMethod("connectGatt", Context.class, Boolean.TYPE, BluetoothGattCallback.class, Integer.TYPE).invoke(
                            this.bluetoothDevice, this.getAppContext(), false, new GattCallback(), transport);
        } catch (Exception ex) {
            // Any failure here, including a reflection error or a null bluetoothDevice, cancels
            // the connect timeout and reports the link down at once.
            this.handler.removeCallbacks(this.connectTimeoutTask);
            System.out.println("连接蓝牙BLE失败，原因：" + ex.getMessage());
            this.onDisconnected();
        }
        // The deadline is posted only when a positive timeout was configured; the default of -1000
        // disables it. If the attempt already failed above, state is disconnected and the posted
        // task returns without acting.
        if (this.connectionTimeout > 0 && this.state != ConnectionState.reconnect) {
            this.handler.postDelayed(this.connectTimeoutTask, this.connectionTimeout);
        }
    }

    /**
     * 已连接回调
     */
    private void onConnected() {
        // Final step of a successful connection, reached from onDescriptorWrite once the
        // notification descriptor is written. It cancels the connect deadline before telling the
        // listener.
        System.out.println("连接蓝牙BLE成功！");
        this.state = ConnectionState.connected;
        this.handler.removeCallbacks(this.connectTimeoutTask);
        if (this.connectionListener != null) {
            this.connectionListener.OnBluetoothConnectOver(true);
        }
    }

    /**
     * 已断开回调
     */
    private void onDisconnected() {
        // Resets state so that connect and doScanDevice accept a new attempt, then reports
        // failure. It does not close the GATT, so the callers close it first where needed.
        this.state = ConnectionState.disconnected;
        if (this.connectionListener != null) {
            this.connectionListener.OnBluetoothConnectOver(false);
        }
    }

    /**
     * 是否支持蓝牙BLE模式
     *
     * @param _context 连接对象上下文
     * @return true为支持，false为不支持
     */
    @SuppressLint("InlinedApi")
    public boolean isSupportedBLE(Context _context) {
        // Needs API 18 and the FEATURE_BLUETOOTH_LE system feature; startConnect stops without
        // both.
        if (_context == null) {
            System.out.println("判断是否支持蓝牙BLE失败，Context为null！");
            return false;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && _context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 是否启动GPS定位服务
     *
     * @param _context 连接对象上下文
     * @return true为启动，false为未启动
     */
    public boolean isEnabledLocationService(Context _context) {
        // Either the GPS or the network provider counts as enabled. startConnect stops before
        // connecting when both are off.
        if (_context == null) {
            System.out.println("判断是否启动GPS定位失败，Context为null！");
            return false;
        }
        LocationManager locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 查找写入的Characteristic
     *
     * @param _gattService 指定Service
     * @return 返回查找到的Characteristic，没有则为null
     */
    @SuppressLint("NewApi")
    private BluetoothGattCharacteristic findWriteCharacteristic(BluetoothGattService _gattService) {
        // printerType, set by setupCharacteristics from the matched service UUID, selects one
        // fixed characteristic UUID to try first. If that is absent the service is scanned in
        // order: the first characteristic with write-without-response returns at once, otherwise
        // the first with plain write. Example: [A write, B writeNoResponse] gives B; [A write, C
        // write] gives A; none writable gives null.
        if (_gattService == null) {
            return null;
        }

        BluetoothGattCharacteristic characteristic = null;
        if (this.printerType == PrinterType.new_printer) {
            characteristic = getCharacteristicByUuid(_gattService, "0000ABF1-0000-1000-8000-00805F9B34FB");
        }
        if (this.printerType == PrinterType.old_printer) {
            characteristic = getCharacteristicByUuid(_gattService, "49535343-8841-43F4-A8D4-ECBE34729BB3");
        }

        if (characteristic != null) {
            return characteristic;
        }
        try {
            List<BluetoothGattCharacteristic> other = new ArrayList<>();
            for (BluetoothGattCharacteristic ch : _gattService.getCharacteristics()) {
                if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    return ch;
                }
                if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0 || (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    other.add(ch);
                }
            }
            if (other.size() <= 0) {
                return null;
            }
            characteristic = other.get(0);
        } catch (Exception ex) {
            System.out.println("获取非指定的WriteCharacteristic失败，原因：" + ex.getMessage());
        }
        return characteristic;
    }

    /**
     * 查找通知的Characteristic
     *
     * @param _gattService 指定Service
     * @return 返回查找到的Characteristic，没有则为null
     */
    @SuppressLint("NewApi")
    private BluetoothGattCharacteristic findNotifyCharacteristic(BluetoothGattService _gattService) {
        // Uses the same two stages as findWriteCharacteristic: the fixed UUID for the current
        // printerType, else the first characteristic with notify or indicate, else null.
        if (_gattService == null) {
            return null;
        }

        BluetoothGattCharacteristic characteristic = null;
        if (this.printerType == PrinterType.new_printer) {
            characteristic = getCharacteristicByUuid(_gattService, "0000ABF2-0000-1000-8000-00805F9B34FB");
        }
        if (this.printerType == PrinterType.old_printer) {
            characteristic = getCharacteristicByUuid(_gattService, "49535343-1E4D-4BD9-BA61-23C647249616");
        }

        if (characteristic != null) {
            return characteristic;
        }

        try {
            for (BluetoothGattCharacteristic ch : _gattService.getCharacteristics()) {
                if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 || (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                    return ch;
                }
            }
        } catch (Exception ex) {
            System.out.println("获取非指定的WriteCharacteristic失败，原因：" + ex.getMessage());
        }
        return null;
    }

    /**
     * 获取指定UUID的Characteristic
     *
     * @param _gattService 指定Service
     * @param _uuid        Characteristic的UUID
     * @return 指定UUID的Characteristic
     */
    @SuppressLint("NewApi")
    private BluetoothGattCharacteristic getCharacteristicByUuid(BluetoothGattService _gattService, String _uuid) {
        // Returns null for a null service, an empty UUID or a string that UUID.fromString rejects.
        // getCharacteristic itself returns null when the service has no characteristic with that
        // UUID.
        if (_gattService == null) {
            return null;
        }
        if (TextUtils.isEmpty(_uuid)) {
            return null;
        }
        try {
            return _gattService.getCharacteristic(UUID.fromString(_uuid));
        } catch (Exception ex) {
            System.out.println("获取指定服务下的指定Characteristic失败，原因：" + ex.getMessage());
        }
        return null;
    }

    /**
     * 查找打印机的Bluetooth服务
     *
     * @param _gatt GATT协议
     * @return 打印机的Bluetooth服务，没有则为null
     */
    @SuppressLint("NewApi")
    private BluetoothGattService findPrinterService(BluetoothGatt _gatt) {
        // Fallback used when no known printer service UUID was found. Returns the first service,
        // in discovery order, that has a notify or indicate characteristic and a write
        // characteristic; these may be two different characteristics. The flags start fresh for
        // each service, so both must come from the same service.
        if (_gatt == null) {
            return null;
        }
        for (BluetoothGattService service : _gatt.getServices()) {
            if (service == null) {
                continue;
            }
            boolean isNotify = false;
            boolean isWrite = false;
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                int property = characteristic.getProperties();
                if ((property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 || (property & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                    isNotify = true;
                }
                if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0 ||
                        (property & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    isWrite = true;
                }
                if (isWrite && isNotify) {
                    return service;
                }
            }
        }
        return null;
    }

    /**
     * 输出打印机所有的服务UUID
     *
     * @param _gatt GATT协议
     */
    @SuppressLint("NewApi")
    private void printServices(BluetoothGatt _gatt) {
        // Debug listing, called from onServicesDiscovered when outputDebugMessage is set. It
        // prints each service UUID, then each characteristic with Read, Write or WriteNoResponse,
        // and Notify labels; indicate is also printed as Notify.
        if (_gatt == null) {
            return;
        }
        for (BluetoothGattService service : _gatt.getServices()) {
            if (service == null) {
                continue;
            }

            System.out.println("服务UUID：" + service.getUuid());

            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if (characteristic == null) {
                    continue;
                }

                System.out.println("\tCharacteristicUUID：" + characteristic.getUuid());

                String property = "\tProperties：";
                int propertyValue = characteristic.getProperties();
                if ((propertyValue & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    property += " Read";
                }
                if ((propertyValue & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0
                        || (propertyValue & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    // When both write flags are set, only WriteNoResponse is printed.
                    String pro = (propertyValue & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0 ? "WriteNoResponse" : "Write";
                    property += property.isEmpty() ? pro : (" " + pro);
                }
                if ((propertyValue & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 || (propertyValue & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                    property += property.isEmpty() ? "Notify" : " Notify";
                }

                System.out.println(property);
            }
        }
    }

    /**
     * GATT协议回调
     */
    @SuppressLint("NewApi")
    private class GattCallback extends BluetoothGattCallback {

        /**
         * Drives the first half of the connect chain. A cancel takes priority over every event,
         * transitional states only log, a disconnect during an attempt either retries or fails,
         * and a connect starts service discovery.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // A cancelled connection is closed on any callback, but the listener is told only if
            // an attempt was still running; setStopConnection already schedules its own
            // onDisconnected.
            if (isStopConnection()) {
                gatt.close();
                if (state == ConnectionState.connecting || state == ConnectionState.discovering) {
                    System.out.println("连接取消！");
                    onDisconnected();
                }
                return;
            }

            if (newState == BluetoothGatt.STATE_CONNECTING) {
                System.out.println("正在连接...");
                return;
            }
            if (newState == BluetoothGatt.STATE_DISCONNECTING) {
                System.out.println("正在断开连接...");
                return;
            }

            // The retry happens only while connecting or discovering. A drop on an established
            // link, or any other failure status, ends in onDisconnected.
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                gatt.close();
                if (state == ConnectionState.connecting || state == ConnectionState.discovering) {
                    System.out.println("连接蓝牙BLE失败，状态码：" + status);
                    //状态码为133时自动重新连接
                    if (status == 133) {
                        System.out.println("自动重连...");
                        // Setting reconnect first lets connect pass its state guard, which accepts
                        // only disconnected or reconnect.
                        state = ConnectionState.reconnect;
                        connect(TransportType.TRANSPORT_LE);
                        return;
                    }
                } else {
                    System.out.println("断开连接...");
                }
                onDisconnected();
                return;
            }

            if (newState == BluetoothGatt.STATE_CONNECTED) {
                // A connected event that arrives while already connected is treated as a repeated
                // success: the listener is told again and services are not rediscovered.
                if (state == ConnectionState.connected) {
                    System.out.println("连接蓝牙BLE成功！");
                    state = ConnectionState.connected;
                    handler.removeCallbacks(connectTimeoutTask);
                    if (connectionListener != null) {
                        connectionListener.OnBluetoothConnectOver(true);
                    }
                    return;
                }
                System.out.println("开始搜索Services！");
                /**
                 * 开始搜索Services
                 */
                if (!gatt.discoverServices()) {
                    gatt.close();
                    System.out.println("连接蓝牙BLE失败，搜索Services失败！");
                    onDisconnected();
                    return;
                }
                // The state becomes discovering only after discovery was accepted. setupWithoutMtu
                // and the connect timeout both depend on this state.
                state = ConnectionState.discovering;
            }
        }

        /**
         * Second step of the chain: checks the cancel flag and the status, takes the device name
         * as printerName, then requests an MTU. The request is getBleMtuValue, the current
         * packetSize plus 3, so a new object asks for 23, and one reused after a 247-byte MTU
         * (packetSize 244) asks for 247 again.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            if (isOutputDebugMessage()) {
                printServices(gatt);
            }

            if (isStopConnection()) {
                gatt.close();
                System.out.println("连接取消！");
                onDisconnected();
                return;
            }

            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.close();
                System.out.println("连接蓝牙BLE失败，搜索Services失败！");
                onDisconnected();
                return;
            }

            /**
             * 获取打印机名称
             */
            printerName = bluetoothDevice == null ? null : bluetoothDevice.getName();
            // A device that reports no name fails the connection, and printerName is put back to
            // an empty string rather than left null.
            if (printerName == null) {
                gatt.close();
                printerName = "";
                System.out.println("连接蓝牙BLE失败，未获取到打印机名！");
                onDisconnected();
                return;
            }

            /**
             * 设置Ble的MTU值
             */
            setBleMTU(getBleMtuValue());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        /**
         * Called after each packet write. A failure tells the OTA listener, if one is set, and
         * clears writing, sendIndex and sendBuffer, which ends the send loop in SendData or the
         * Pro methods at its next isWritingBuffer check.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            IBluetoothBLEWriteOTAInterface writeOTAInterface = writeOtaListener;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (writeOTAInterface != null) {
                    writeOtaListener.OnWriteOver(false);
                }
                writing = false;
                sendIndex = 0;
                sendBuffer = null;
                System.out.println("蓝牙BLE写入数据失败，状态码：" + status);
                return;
            }
            if (writeOTAInterface != null) {
                writeOtaListener.OnWriteOver(true);
            }
        }

        /**
         * Rebuilds a reply for SendData. Notifications are ignored in Pro mode and whenever no
         * read is active. Each chunk loses a leading four-byte frame when it starts with 0x23 0x23
         * and is longer than four bytes; then all chunks received so far are joined and tested for
         * completeness.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            if (proMode) {
                return;
            }

            // reading is true only during readResponse's wait, so notifications that arrive at
            // other times are dropped, not buffered.
            if (!isReadingBuffer()) {
                return;
            }

            if (characteristic == null || characteristic.getValue() == null) {
                return;
            }

            if (isOutputDebugMessage()) {
                System.out.print("系统回调内容：===========>");
                ixvodorPrinterByteHelper.printHexString(characteristic.getValue());
            }

            byte[] temp = characteristic.getValue();
            if (temp.length < 1) {
                return;
            }
            // Example: a 10-byte chunk starting 0x23 0x23 keeps its last 6 bytes; a chunk of
            // exactly 4 bytes is kept whole.
            if (temp.length > 4 && temp[0] == 0x23 && temp[1] == 0x23) {
                byte[] value = new byte[temp.length - 4];
                System.arraycopy(characteristic.getValue(), 4, value, 0, value.length);
                temp = value;
            }
            // The full reply is rebuilt from every stored chunk on each notification, so
            // totalLength counts all bytes received since SendData cleared the list.
            receivedChunks.add(temp);

            int totalLength = 0;
            for (byte[] data : receivedChunks) {
                totalLength += data.length;
            }
            // At least three bytes are needed because the header test and the length fields read
            // indexes 0 to 2.
            if (totalLength < 3) {
                return;
            }
            byte[] finalData = new byte[totalLength];
            int index = 0;
            for (byte[] data : receivedChunks) {
                int len = data.length;
                System.arraycopy(data, 0, finalData, index, len);
                index += len;
            }

            // A reply starting 0x2A 0x2A is taken as complete at once, whatever its length and
            // whatever size SendData asked for.
            if (finalData[0] == 0x2A && finalData[1] == 0x2A) {
                readBuffer = finalData;
            } else {
                if (readBuffer == null || readBuffer.length == 0) {
                    // The expected reply length is only worked out from the header when SendData
                    // asked for a size of 0. Older printers take it from byte 1. Newer printers
                    // combine bytes 1 and 2, with byte 2 as the high byte.
                    int bufferLength = printerType == PrinterType.old_printer
                            ? (finalData[1] & 0xFF) : ((finalData[2] & 0xFF) << 8 | (finalData[1] & 0xFF));
                    // Example for a newer printer: bytes 1 and 2 of 0x10 and 0x01 give 0x0110,
                    // that is 272 bytes. With 182-byte notifications the first gives 182 < 272 and
                    // returns; the second brings 364, and the first 272 bytes are copied.
                    readBuffer = new byte[bufferLength];
                }
                // A header that gives zero keeps readBuffer empty, so each later notification
                // works it out from the same header again, and the read ends only by timeout.
                if (readBuffer.length == 0 || totalLength < readBuffer.length) {
                    if (isOutputDebugMessage()) {
                        System.out.println("数据未接收完，接收总数："
                                + readBuffer.length + "，当前接收：" + totalLength);
                    }
                    return;
                }
                // Bytes past the expected length are dropped.
                System.arraycopy(finalData, 0, readBuffer, 0, readBuffer.length);
            }

            // Clearing reading releases readResponse's polling loop; removing the timeout keeps it
            // from later nulling the finished buffer.
            reading = false;
            handler.removeCallbacks(readTimeoutTask);
        }

        /**
         * Last step of the connect chain. The descriptor write started by enableNotify has
         * finished, so success reports the link ready, and a failed write closes the GATT and
         * reports failure.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.close();
                System.out.println("连接蓝牙BLE失败，开启NotifyCharacteristic套接字通知失败 ！");
                onDisconnected();
                return;
            }

            onConnected();
        }

        /**
         * Third step. packetSize becomes the negotiated MTU minus the 3-byte ATT header, so an MTU
         * of 185 gives 182-byte packets. It is used even when status reports a failure. The
         * characteristics are then looked up; success continues in onDescriptorWrite, and a
         * missing write or notify characteristic fails here.
         */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int _mtu, int status) {
            super.onMtuChanged(gatt, _mtu, status);
            if (isStopConnection()) {
                gatt.close();
                System.out.println("连接取消！");
                onDisconnected();
                return;
            }
            packetSize = _mtu - 3;
            if (packetSize <= 0) {
                gatt.close();
                System.out.println("蓝牙BLE的MTU值不可用，当前值为" + _mtu + "！");
                onDisconnected();
                return;
            }
            System.out.println("蓝牙BLE的MTU值" + ((status == BluetoothGatt.GATT_SUCCESS) ? "设置成功" : "设置失败") + "，当前值为" + _mtu + "！");

            /**
             * 获取写入UUID和通知UUID
             */
            setupCharacteristics(gatt);
            // notifyCharacteristic is set only by setNotify once writeDescriptor is accepted, so
            // this test also catches a notify setup that failed.
            if (writeCharacteristic == null || notifyCharacteristic == null) {
                gatt.close();
                System.out.println("连接蓝牙BLE失败，未获取到对应UUID的套接字 ！");
                onDisconnected();
            }
        }

        /**
         * The RSSI value requested by requestRemoteRSSI arrives here and is not stored.
         */
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }
    }

    /**
     * 设置（或获取重新设置）UUID和notify等属性值
     *
     * @param _gatt GATT协议
     */
    @SuppressLint("NewApi")
    private void setupCharacteristics(BluetoothGatt _gatt) {
        // Scans the discovered services. A known printer service UUID sets both the service and
        // printerType, and the OTA service supplies its two characteristics. The loop stops early
        // once a printer service and the OTA service have both been seen. Without a known printer
        // service it falls back to findPrinterService and leaves printerType as it was. Each
        // missing piece returns quietly; callers detect failure from a null writeCharacteristic or
        // notifyCharacteristic.
        BluetoothGattService financeService = null;
        BluetoothGattService otaUpgradeService = null;
        for (BluetoothGattService service : _gatt.getServices()) {
            boolean temp = (financeService != null) && (otaUpgradeService != null);
            if (temp) {
                break;
            }

            // UUIDs are compared as uppercase strings so that the lowercase form from
            // UUID.toString matches these constants.
            if (service.getUuid().toString().toUpperCase(Locale.US).equals("0000ABF0-0000-1000-8000-00805F9B34FB")) {
                financeService = service;
                //新型打印机
                this.printerType = PrinterType.new_printer;
            }
            // If both printer service UUIDs are present, the one seen last before the loop stops
            // decides printerType.
            if (service.getUuid().toString().toUpperCase(Locale.US).equals("49535343-FE7D-4AE5-8FA9-9FAFD205E455")) {
                financeService = service;
                //旧型打印机
                this.printerType = PrinterType.old_printer;
            }
            if (service.getUuid().toString().toUpperCase(Locale.US).equals("1D14D6EE-FD63-4FA1-BFA4-8F47B42119F0")) {
                otaUpgradeService = service;
                for (BluetoothGattCharacteristic gc : service.getCharacteristics()) {
                    if (gc.getUuid().toString().toUpperCase(Locale.US).equals("984227F3-34FC-4045-A5D0-2C581F81A153")) {
                        this.otaWriteCharacteristic = gc;
                    }
                    if (gc.getUuid().toString().toUpperCase(Locale.US).equals("F7BF3564-FB6D-4E53-88A4-5E37E0326063")) {
                        this.otaSecondCharacteristic = gc;
                    }
                }
            }
        }

        if (financeService == null) {
            financeService = this.findPrinterService(_gatt);
        }
        if (financeService == null) {
            /**
             * 未获取到打印机服务属性的SERVICE
             */
            return;
        }
        this.writeCharacteristic = this.findWriteCharacteristic(financeService);
        if (this.writeCharacteristic == null) {
            /**
             * 未获取到写入属性的CHARACTERISTIC
             */
            return;
        }
        BluetoothGattCharacteristic gc = this.findNotifyCharacteristic(financeService);
        if (gc == null) {
            /**
             * 未获取到通知属性的CHARACTERISTIC
             */
            return;
        }
        // enableNotify starts an asynchronous descriptor write; the connection completes only in
        // onDescriptorWrite.
        this.enableNotify(_gatt, gc);
    }

    /**
     * 关闭BLE蓝牙
     */
    public void doCloseBluetooth() {
        // Turns the system adapter off, not just this link; it does not close the GATT first.
        this.getBluetoothAdapter().disable();
    }

    /**
     * 开启BLE蓝牙
     */
    public void doOpenBluetooth() {
        // Blocks the calling thread. After requesting enable it polls every 500 ms until the
        // adapter reports enabled or the whole seconds elapsed exceed 5, which first happens at
        // 6000 ms (5999 / 1000 is 5, 6000 / 1000 is 6). Exceptions are only logged; startConnect
        // checks isEnabled afterwards.
        try {
            if (this.getBluetoothAdapter().isEnabled()) {
                return;
            }
            System.out.println("启动蓝牙设备！");
            this.getBluetoothAdapter().enable();
            Date dtm = new Date();
            while (!this.getBluetoothAdapter().isEnabled()) {
                if ((new Date().getTime() - dtm.getTime()) / 1000L > 5L) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Any classic discovery still running is cancelled before a connection is attempted.
            this.getBluetoothAdapter().cancelDiscovery();
        } catch (Exception ex) {
            System.out.println("启动蓝牙设备失败，原因：" + ex.getMessage());
        }
    }

    /**
     * 扫描是否有指定的蓝牙设备
     *
     * @param _device BluetoothDevice蓝牙设备信息
     */
    private void doScanDevice(BluetoothDevice _device) {
        // Acts only when no scan is running and no attempt is in progress; otherwise nothing
        // happens and the listener gets no callback. The address scanned for is taken from the
        // stored bluetoothDevice.
        if (!this.isScanning && this.state == ConnectionState.disconnected) {
            if (!this.doSearchDevice) {
                // Without a scan, connect is posted to the main looper, so it runs after the
                // caller returns and on the same thread as the timeouts.
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        connect(TransportType.TRANSPORT_LE);
                    }
                });
                return;
            }
            // With scanning enabled, the connection waits until a scan sees the device's address;
            // a timeout or a stopped scan reports failure instead.
            this.leDeviceScanner = new LeDeviceScanner(this.getBluetoothAdapter(), this.bluetoothDevice.getAddress(), new ScanListener() {
                @Override
                public void onScanTimeout() {
                    isScanning = false;
                    System.out.println("连接蓝牙BLE失败，搜索待连接蓝牙BLE超时！");
                    onDisconnected();
                }

                @Override
                public void onDeviceFound() {
                    isScanning = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            connect(TransportType.TRANSPORT_LE);
                        }
                    });
                }

                @Override
                public void onScanStopped() {
                    isScanning = false;
                    String msg = isStopConnection() ? "连接取消！" : "连接蓝牙BLE失败，未搜索到打印机！";
                    System.out.println(msg);
                    onDisconnected();
                }
            });
            this.leDeviceScanner.start();
        }
    }

    /**
     * 开始连接
     *
     * @param _deviceObject 设备对象
     * @param _listener     连接监听
     */
    @SuppressLint("NewApi")
    private synchronized void startConnect(Object _deviceObject, BluetoothConnect_BLE.IBluetoothBLEConnectionInterface _listener) {
        // OnBluetoothConnectStart fires before any check. The checks then run in order, and any
        // failure calls onDisconnected: context, device object, BLE support, location services,
        // adapter presence and adapter enabled.
        this.connectionListener = _listener;
        if (_listener != null) {
            _listener.OnBluetoothConnectStart();
        }
        // Clears any earlier cancel so that the GATT callbacks do not close this new attempt.
        this.setStopConnection(false);
        if (this.getAppContext() == null) {
            System.out.println("启动蓝牙BLE连接失败，Context为null！");
            this.onDisconnected();
            return;
        }

        /**
         * 启动BLE蓝牙
         */
        this.doOpenBluetooth();

        if (_deviceObject == null) {
            System.out.println("获取连接设备失败！");
            this.onDisconnected();
            return;
        }

        if (!this.isSupportedBLE(this.getAppContext())) {
            System.out.println("蓝牙设备不支持BLE模式！");
            this.onDisconnected();
            return;
        }

        if (!this.isEnabledLocationService(this.getAppContext())) {
            System.out.println("定位服务未开启！");
            this.onDisconnected();
            return;
        }

        if (this.getBluetoothAdapter() == null) {
            System.out.println("获取蓝牙设备失败！");
            this.onDisconnected();
            return;
        }
        if (!this.getBluetoothAdapter().isEnabled()) {
            System.out.println("蓝牙设备未启动！");
            this.onDisconnected();
            return;
        }

        BluetoothDevice device = null;
        // A String becomes a device only if it passes BluetoothAdapter.checkBluetoothAddress; an
        // invalid address or any other object type leaves device null.
        if (_deviceObject instanceof String) {
            String address = (String) _deviceObject;
            if (BluetoothAdapter.checkBluetoothAddress(address)) {
                device = this.getBluetoothAdapter().getRemoteDevice(address);
            }
        }
        if (_deviceObject instanceof BluetoothDevice) {
            device = (BluetoothDevice) _deviceObject;
        }

        if (device == null) {
            System.out.println("连接失败，未获取到远程设备！");
            this.onDisconnected();
            return;
        }

        this.bluetoothDevice = device;
        this.doScanDevice(this.bluetoothDevice);
    }

    /**
     * 连接蓝牙设备
     *
     * @param _deviceObject 设备对象
     * @param _listener     连接监听
     */
    @SuppressLint("NewApi")
    public synchronized void doConnectDeviceByBluetooth(Object _deviceObject, BluetoothConnect_BLE.IBluetoothBLEConnectionInterface _listener, int _connectionTimeout) {
        // Only a positive timeout replaces the stored one. Zero or a negative value keeps the
        // previous setting, at first -1000, which leaves connect without a deadline while the scan
        // still waits 5000 ms.
        if (_connectionTimeout > 0) {
            setConnectionTimeout(_connectionTimeout);
        }
        this.startConnect(_deviceObject, _listener);
    }

    /**
     * 设置连接超时时长
     *
     * @param _connectionTimeout 连接超时时长
     */
    public void setConnectionTimeout(int _connectionTimeout) {
        // Read by connect, where zero or less means no deadline, and by the scanner, which waits
        // at least 5000 ms whatever is set here.
        this.connectionTimeout = _connectionTimeout;
    }

    /**
     * 关闭已连接的设备
     */
    @SuppressLint("NewApi")
    public synchronized void doCloseConnect() {
        // Tears the link down in this order: refresh the cached services through the refresh
        // method, write the notification-off descriptor, disconnect, close. It then clears the
        // fields tied to the connection; bluetoothDevice and packetSize are kept, so the next MTU
        // request reuses the last packet size.
        this.writeCharacteristic = null;
        if (this.bluetoothGatt != null) {
            synchronized (this.bluetoothGatt) {
                this.refreshGattCache(this.bluetoothGatt);
                if (this.notifyCharacteristic != null) {
                    this.disableNotify(this.bluetoothGatt, this.notifyCharacteristic);
                    this.notifyCharacteristic = null;
                }
                this.bluetoothGatt.disconnect();
                this.bluetoothGatt.close();
            }
        }
        this.otaWriteCharacteristic = null;
        this.otaSecondCharacteristic = null;
        this.printerName = "";
        // Clearing the stop flag returns before any delayed onDisconnected is scheduled, so
        // closing does not notify the connection listener.
        this.setStopConnection(false);
        this.state = ConnectionState.disconnected;
        System.out.println("设备连接已断开！");
    }

    /**
     * 发送并返回响应数据
     *
     * @param _dataByte           发送数据
     * @param _returnResponseSize 返回数据长度
     * @return 返回响应数据
     */
    public synchronized byte[] SendData(byte[] _dataByte, int _returnResponseSize) {
        // Blocks until the payload is written and a reply arrives or times out. A
        // _returnResponseSize above 0 fixes how many reply bytes are copied; 0 lets
        // onCharacteristicChanged size the reply from its header. Returns null if not connected or
        // if a packet cannot be written, and readBuffer is also null after a read timeout.
        synchronized (this.state) {
            if (this.state != ConnectionState.connected && this.state != ConnectionState.connecting) {
                return null;
            }
        }

        this.proMode = false;

        this.readBuffer = new byte[_returnResponseSize];
        this.receivedChunks.clear();

        this.sendIndex = 0;
        // The payload is copied, so changes the caller makes afterwards do not reach packets still
        // waiting to be sent.
        this.sendBuffer = new byte[_dataByte.length];
        System.arraycopy(_dataByte, 0, this.sendBuffer, 0, _dataByte.length);

        this.writing = true;
        if (!this.sendPacket()) {
            return null;
        }
        // The remainder term decides when to stop. Example: 45 bytes with 20-byte packets leaves a
        // remainder of 5. After packet 0 the test is 0 + 5 >= 45, false; after packet 1 it is 20 +
        // 5 >= 45, false; after packet 2 (bytes 40 to 44) it is 40 + 5 >= 45, true, so three
        // packets were sent. The loop also ends if onCharacteristicWrite clears writing.
        while (this.isWritingBuffer()) {
            // 检查是否已发送完所有数据包
            if (this.sendIndex * this.packetSize + _dataByte.length % this.packetSize >= _dataByte.length) {
                break;
            }
            this.sendIndex++;
            if (!this.sendPacket()) {
                this.writing = false;
                this.sendIndex = 0;
                this.sendBuffer = null;
                return null;
            }
        }
        this.writing = false;
        this.sendIndex = 0;
        this.sendBuffer = null;
        // The wait for a reply starts only after every packet has been handed to the GATT.
        return this.readResponse();
    }

    /**
     * 发送数据
     *
     * @param _dataByte 发送数据
     */
    public synchronized void SendDataPro(byte[] _dataByte) {
        // Write-only variant. proMode makes onCharacteristicChanged drop every notification, and
        // the method returns once the last packet is queued. Failures end the send early and are
        // only logged.
        synchronized (this.state) {
            if (this.state != ConnectionState.connected && this.state != ConnectionState.connecting) {
                return;
            }
        }

        this.proMode = true;

        this.readBuffer = new byte[0];
        this.receivedChunks.clear();

        this.sendIndex = 0;
        this.sendBuffer = new byte[_dataByte.length];
        System.arraycopy(_dataByte, 0, this.sendBuffer, 0, _dataByte.length);

        this.writing = true;
        if (!this.sendPacket()) {
            return;
        }
        // The number of packets follows the same rule as in SendData.
        while (this.isWritingBuffer()) {
            // 检查是否已发送完所有数据包
            if (this.sendIndex * this.packetSize + _dataByte.length % this.packetSize >= _dataByte.length) {
                break;
            }
            this.sendIndex++;
            if (!this.sendPacket()) {
                this.writing = false;
                this.sendIndex = 0;
                this.sendBuffer = null;
                return;
            }
        }
        this.writing = false;
        this.sendIndex = 0;
        this.sendBuffer = null;
    }

    /**
     * 发送数据（采用OTA升级）
     *
     * @param _dataByte 发送数据
     * @param _second   是否写入OTA升级的第2个特征值
     */
    public synchronized void SendOTADataPro(byte[] _dataByte, boolean _second) {
        // Works like SendDataPro but writes to one of the two OTA characteristics found by
        // setupCharacteristics, picked by _second, with a 5-second retry window for each packet.
        // Both OTA characteristics must exist even when only one is written.
        synchronized (this.state) {
            if (this.state != ConnectionState.connected && this.state != ConnectionState.connecting) {
                return;
            }
        }

        this.proMode = true;

        this.readBuffer = new byte[0];
        this.receivedChunks.clear();

        this.sendIndex = 0;
        this.sendBuffer = new byte[_dataByte.length];
        System.arraycopy(_dataByte, 0, this.sendBuffer, 0, _dataByte.length);

        this.writing = true;
        if (!this.sendOtaPacket(_second)) {
            return;
        }
        while (this.isWritingBuffer()) {
            // 检查是否已发送完所有数据包
            if (this.sendIndex * this.packetSize + _dataByte.length % this.packetSize >= _dataByte.length) {
                break;
            }
            this.sendIndex++;
            if (!this.sendOtaPacket(_second)) {
                this.writing = false;
                this.sendIndex = 0;
                this.sendBuffer = null;
                return;
            }
        }
        this.writing = false;
        this.sendIndex = 0;
        this.sendBuffer = null;
    }

    /**
     * 发送数据包
     */
    @SuppressLint("NewApi")
    private boolean sendPacket() {

        // Writes the slice of sendBuffer chosen by sendIndex. Example: a 45-byte buffer with
        // packetSize 20 and sendIndex 2 starts at byte 40 and sends the last 5 bytes. It first
        // waits in 10 ms steps while reading is set, and it needs a GATT, the connected state, a
        // non-empty buffer and a write characteristic.
        while (this.isReadingBuffer()) {
            try {
                Thread.sleep(10);
            } catch (Exception er) {
                er.printStackTrace();
            }
        }

        if (this.bluetoothGatt == null) {
            System.out.println("蓝牙BLE发送数据失败，未获取到BluetoothGatt协议对象");
            return false;
        }

        synchronized (this.state) {
            if (this.state != ConnectionState.connected) {
                System.out.println("蓝牙BLE发送数据失败，未连接！");
                return false;
            }
        }
        if (this.sendBuffer == null || this.sendBuffer.length <= 0) {
            System.out.println("蓝牙BLE发送数据失败，未获取到发送内容！");
            return false;
        }

        if (this.writeCharacteristic == null) {
            System.out.println("蓝牙BLE发送数据失败，未获取到UUID套接字！");
            return false;
        }

        int bufferLength = this.packetSize;
        int sendBufferStartIndex = this.sendIndex * this.packetSize;
        int remainingBytes = this.sendBuffer.length - sendBufferStartIndex;
        if (remainingBytes > bufferLength) {
            remainingBytes = bufferLength;
        }

        byte[] data = new byte[remainingBytes];
        System.arraycopy(this.sendBuffer, sendBufferStartIndex, data, 0, remainingBytes);

        synchronized (this.writeCharacteristic) {
            this.writeCharacteristic.setValue(data);
        }

        Date dtm = new Date();
        // writeCharacteristic returns false while an earlier GATT operation is still outstanding,
        // so the write is retried every 10 ms for about one second. A true result only means the
        // write was queued; its outcome arrives in onCharacteristicWrite.
        while (true) {
            boolean result;
            synchronized (this.bluetoothGatt) {
                result = this.bluetoothGatt.writeCharacteristic(this.writeCharacteristic);
                if (result) {
                    return result;
                }
            }

            if ((new Date().getTime() - dtm.getTime()) > 1000) {
                System.out.println("蓝牙BLE写入数据失败，写入超时！");
                return result;
            }

            try {
                Thread.sleep(10);
            } catch (Exception er) {
                er.printStackTrace();
            }
        }
    }

    /**
     * 发送OTA升级数据
     */
    @SuppressLint("NewApi")
    private boolean sendOtaPacket(boolean _second) {

        // Slices and waits the same way as sendPacket. The target is the second OTA characteristic
        // when _second is true and the first otherwise, and the retry window is 5000 ms instead of
        // 1000 ms.
        while (this.isReadingBuffer()) {
            try {
                Thread.sleep(10);
            } catch (Exception er) {
                er.printStackTrace();
            }
        }

        if (this.bluetoothGatt == null) {
            System.out.println("蓝牙BLE发送数据失败，未获取到BluetoothGatt协议对象");
            return false;
        }

        synchronized (this.state) {
            if (this.state != ConnectionState.connected) {
                System.out.println("蓝牙BLE发送数据失败，未连接！");
                return false;
            }
        }
        if (this.sendBuffer == null || this.sendBuffer.length <= 0) {
            System.out.println("蓝牙BLE发送OTA数据失败，未获取到发送内容！");
            return false;
        }
        if (this.otaWriteCharacteristic == null || this.otaSecondCharacteristic == null) {
            System.out.println("蓝牙BLE发送OTA数据失败，未获取到UUID套接字！");
            return false;
        }

        int bufferLength = this.packetSize;
        int sendBufferStartIndex = this.sendIndex * this.packetSize;
        int remainingBytes = this.sendBuffer.length - sendBufferStartIndex;
        if (remainingBytes > bufferLength) {
            remainingBytes = bufferLength;
        }

        byte[] data = new byte[remainingBytes];
        System.arraycopy(this.sendBuffer, sendBufferStartIndex, data, 0, remainingBytes);

        if (_second) {
            synchronized (this.otaSecondCharacteristic) {
                this.otaSecondCharacteristic.setValue(data);
            }
        } else {
            synchronized (this.otaWriteCharacteristic) {
                this.otaWriteCharacteristic.setValue(data);
            }
        }

        Date dtm = new Date();
        while (true) {
            boolean result;
            synchronized (this.bluetoothGatt) {
                result = _second ? this.bluetoothGatt.writeCharacteristic(this.otaSecondCharacteristic) : this.bluetoothGatt.writeCharacteristic(this.otaWriteCharacteristic);
                if (result) {
                    return result;
                }
            }

            if ((new Date().getTime() - dtm.getTime()) > 5000) {
                System.out.println("蓝牙BLE写入OTA数据失败，写入超时！");
                return result;
            }

            try {
                Thread.sleep(10);
            } catch (Exception er) {
                er.printStackTrace();
            }
        }
    }

    /**
     * 响应返回结果
     *
     * @return 返回结果
     */
    @SuppressLint("NewApi")
    private byte[] readResponse() {
        // Marks a read as active, arms the timeout on the main looper, and polls every 10 ms until
        // onCharacteristicChanged or the timeout clears reading. The loop also checks the deadline
        // itself and runs readTimeoutTask inline, so the wait ends even when the main looper is
        // busy or is the thread blocked in this loop.
        this.reading = true;
        if (this.readDataTimeout > 0) {
            this.handler.postDelayed(this.readTimeoutTask, this.readDataTimeout);
        }
        Date dtm = new Date();
        while (true) {
            if (!this.isReadingBuffer()) {
                break;
            }
            if (this.readDataTimeout > 0 && (new Date().getTime() - dtm.getTime()) > this.readDataTimeout) {
                readTimeoutTask.run();
                break;
            }
            try {
                Thread.sleep(10);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Returns whatever readBuffer holds: the assembled reply, or null after a timeout.
        this.handler.removeCallbacks(this.readTimeoutTask);
        return this.readBuffer;
    }

    /**
     * 设置蓝牙BLE的MTU值（默认23）
     *
     * @param _mtu MTU值
     */
    public void setBleMTU(int _mtu) {
        // Stores the requested MTU and passes it on. onServicesDiscovered calls this to start the
        // MTU step of the connect chain.
        this.mtu = _mtu;
        setBleMtu(this.mtu);
    }

    /**
     * 设置蓝牙BLE的MTU值
     *
     * @param _mtu MTU值
     */
    @SuppressLint("NewApi")
    public void setBleMtu(int _mtu) {
        try {
            if (this.bluetoothGatt == null) {
                System.out.println("蓝牙BLE设置MTU失败，未获取到BluetoothGatt协议对象！");
                return;
            }
            // Below API 21 there is no requestMtu, so setup continues at once with the default
            // packet size.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                System.out.println("蓝牙BLE设置MTU失败，系统版本低于于21！");
                setupWithoutMtu();
                return;
            }
            // The requested MTU is clamped to the range 23 to 512. If the request is refused,
            // packetSize goes back to the 20 bytes of the default MTU and setup carries on at once.
            // Otherwise the rest of setup waits for onMtuChanged.
            int bleMtu = _mtu < 23 ? 23 : _mtu;
            // Example: a request of 600 becomes 512, and a request of 10 becomes 23.
            bleMtu = bleMtu > 512 ? 512 : bleMtu;
            synchronized (this.bluetoothGatt) {
                if (!this.bluetoothGatt.requestMtu(bleMtu)) {
                    this.packetSize = 20;
                    System.out.println("蓝牙BLE的MTU值设置失败，当前值为23！");
                    setupWithoutMtu();
                }
            }
        } catch (Exception ex) {
            // An exception also falls back to setup with the default packet size.
            System.out.println("设置蓝牙BLE的MTU值异常，原因：" + ex.getMessage());
            setupWithoutMtu();
        }
    }

    /**
     * 未设置MTU时继续获取UUID
     */
    private void setupWithoutMtu() {
        // Continues the connect chain without onMtuChanged, but only while discovering with a live
        // GATT; at other times, for example after a public setBleMtu call on an established link,
        // it does nothing. packetSize goes back to 20 to match the default MTU of 23.
        if (this.state != ConnectionState.discovering || this.bluetoothGatt == null) {
            return;
        }
        this.packetSize = 20;
        setupCharacteristics(this.bluetoothGatt);
        if (this.writeCharacteristic == null || this.notifyCharacteristic == null) {
            this.bluetoothGatt.close();
            System.out.println("连接蓝牙BLE失败，未获取到对应UUID的套接字 ！");
            onDisconnected();
        }
    }

    /**
     * 获取蓝牙BLE的MTU值
     *
     * @return MTU值
     */
    public int getBleMtuValue() {
        // Worked out from packetSize rather than the mtu field, so it gives the negotiated value:
        // a packetSize of 182 gives 185, and a new object or a refused request gives 23.
        return this.packetSize + 3;
    }

    /**
     * 获取蓝牙BLE的RSSI值
     */
    @SuppressLint("NewApi")
    public void requestRemoteRSSI() {
        // Calls readRemoteRssi through reflection and only logs whether the request was accepted;
        // the value itself arrives in onReadRemoteRssi.
        try {
            if (this.bluetoothGatt == null) {
                System.out.println("蓝牙BLE设备RSSI值获取失败，未获取到BluetoothGatt协议对象！");
                return;
            }
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                System.out.println("蓝牙BLE设备RSSI值获取失败，系统版本低于于21！");
                return;
            }
            boolean result = false;
            synchronized (this.bluetoothGatt) {
                Object obj = this.bluetoothGatt.getClass().getMethod("readRemoteRssi").invoke(this.bluetoothGatt);
                if (obj != null) {
                    result = (Boolean) obj;
                }
            }
            System.out.println(result ? "蓝牙BLE设备RSSI值获取成功！" : "蓝牙BLE设备RSSI值获取失败！");
        } catch (Exception ex) {
            System.out.println("设置蓝牙BLE的MTU值异常，原因：" + ex.getMessage());
        }
    }

    /**
     * 断开通知UUID
     *
     * @return true为成功，false为失败
     */
    @SuppressLint("NewApi")
    private boolean disableNotify(BluetoothGatt _gatt, BluetoothGattCharacteristic _ch) {
        // Wraps setNotify(false) and turns an exception into false; doCloseConnect calls it before
        // disconnecting.
        boolean val = false;
        if (_gatt == null || _ch == null) {
            return val;
        }
        try {
            val = this.setNotify(_gatt, _ch, false);
        } catch (Exception ex) {
            System.out.println("获取并设置NotifyCharacteristic监听异常，原因：" + ex.getMessage());
        }
        return val;
    }

    /**
     * 打开通知UUID
     *
     * @return true为成功，false为失败
     */
    @SuppressLint("NewApi")
    private boolean enableNotify(BluetoothGatt _gatt, BluetoothGattCharacteristic _ch) {
        // Wraps setNotify(true) and turns an exception into false; setupCharacteristics calls it
        // as the last step of finding the characteristics.
        boolean val = false;
        if (_gatt == null || _ch == null) {
            return val;
        }
        try {
            val = this.setNotify(_gatt, _ch, true);
        } catch (Exception ex) {
            System.out.println("获取并设置NotifyCharacteristic监听异常，原因：" + ex.getMessage());
        }
        return val;
    }

    /**
     * 设置通知监听
     *
     * @param _gatt     GATT协议
     * @param _ch       Characteristic
     * @param _isEnable 是否开启
     * @return true为成功，false为失败
     */
    @SuppressLint("NewApi")
    private boolean setNotify(BluetoothGatt _gatt, BluetoothGattCharacteristic _ch, boolean _isEnable) {
        // Enabling takes two steps: the local setCharacteristicNotification, then a write to the
        // remote Client Characteristic Configuration descriptor (0x2902). If the characteristic
        // supports both notify and indicate, the indicate value is written because it is set last.
        // The descriptor write is asynchronous and its outcome arrives in onDescriptorWrite.
        if (_gatt == null || _ch == null) {
            return false;
        }
        if (!_gatt.setCharacteristicNotification(_ch, _isEnable)) {
            return false;
        }
        // 0x2902 org.bluetooth.descriptor.gatt.client_characteristic_configuration.xml
        UUID clientConfig = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        BluetoothGattDescriptor descriptor = _ch.getDescriptor(clientConfig);
        if (descriptor == null) {
            return false;
        }
        boolean val = false;
        if ((_ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            val = descriptor.setValue(_isEnable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        if ((_ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
            val = descriptor.setValue(_isEnable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        if (!val) {
            return false;
        }
        boolean result = _gatt.writeDescriptor(descriptor);
        // notifyCharacteristic is recorded only once the descriptor write has been queued, and the
        // connect chain tests this field.
        if (result) {
            this.notifyCharacteristic = _ch;
        }
        return result;
    }

    /**
     * 是否可以OTA升级
     *
     * @return true为可以，false为不可以
     */
    public boolean isCanUpgradeFromOTA() {
        // True from the moment setupCharacteristics finds both OTA characteristics until
        // doCloseConnect clears them.
        return this.otaWriteCharacteristic != null && this.otaSecondCharacteristic != null;
    }

    /**
     * 刷新设备缓存
     *
     * @param _gatt BluetoothGatt协议对象
     * @return true表示刷新成功，false表示刷新失败
     */
    @SuppressLint("NewApi")
    private synchronized boolean refreshGattCache(BluetoothGatt _gatt) {
        // Calls BluetoothGatt.refresh, which is not part of the public API, by reflection to clear
        // the system's cached services for the device. Any failure, including the method being
        // absent, returns false.
        if (_gatt == null) {
            return false;
        }
        boolean val = false;
        try {
            Method refresh = BluetoothGatt.class.getMethod("refresh");
            Object obj = refresh.invoke(_gatt);
            if (obj != null) {
                val = (Boolean) obj;
            }
        } catch (Exception ex) {
            System.out.println("刷新设备缓存异常，原因：" + ex.getMessage());
        }
        return val;
    }

    /**
     * 设置是否使用设备搜索器获取设备地址
     *
     * @param _doSearchDevice true表示使用，false表示不使用
     */
    public void setDoSearchDevice(boolean _doSearchDevice) {
        // When true, startConnect scans until the device's address is seen before connecting; when
        // false it connects directly.
        this.doSearchDevice = _doSearchDevice;
    }

    /**
     * 蓝牙扫描设备的结果回调
     */
    interface ScanListener {
        /**
         * 扫描超时
         */
        void onScanTimeout();

        /**
         * 已搜索到设备
         */
        void onDeviceFound();

        /**
         * 已停止搜索设备
         */
        void onScanStopped();
    }

    /**
     * 蓝牙扫描器
     */
    @SuppressLint("NewApi")
    private class LeDeviceScanner {
        /**
         * Adapter taken at construction; the timer and the scan callbacks stop the scan through
         * it, while start and stop go through getBluetoothAdapter.
         */
        private BluetoothAdapter adapter;
        /**
         * Compared with String.equals against each scan result's address, so the match is exact.
         */
        private String address;
        /**
         * Created on the first start, then cancelled and cleared when the device is found or stop
         * runs.
         */
        private Timer scanTimer;
        private BluetoothConnect_BLE.ScanListener listener;
        /**
         * Set by the scan callbacks so that the timer task, if it still fires after a match, does
         * not also report a timeout.
         */
        private boolean found;

        private LeDeviceScanner(BluetoothAdapter _adapter, String _address, BluetoothConnect_BLE.ScanListener _listener) {
            this.adapter = _adapter;
            this.address = _address;
            this.listener = _listener;
            this.found = false;
        }

        /**
         * Marks scanning as active and starts a legacy LeScan up to Android 6.0, or a
         * BluetoothLeScanner scan above it. It then schedules a timeout of max(5000,
         * connectionTimeout) ms: 5000 for the default -1000 or for a 3000 setting, 8000 for an
         * 8000 setting.
         */
        private void start() {
            isScanning = true;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // A legacy scan that fails to start is reported as stopped at once, which ends in
                // onDisconnected.
                if (!getBluetoothAdapter().startLeScan(this.leScanCallback)) {
                    this.listener.onScanStopped();
                    return;
                }
            } else {
                // If the LE scanner is unavailable no scan runs, and only the timer ends the
                // attempt.
                if (getBluetoothLeScanner() != null) {
                    getBluetoothLeScanner().startScan(this.scanCallback);
                }
            }
            if (this.scanTimer == null) {
                this.scanTimer = new Timer();
            }
            this.scanTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer task runs on the Timer's own thread, not on the main looper, so
                    // onScanTimeout and its onDisconnected run there too.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        adapter.stopLeScan(leScanCallback);
                    } else {
                        if (adapter.getBluetoothLeScanner() != null) {
                            adapter.getBluetoothLeScanner().stopScan(scanCallback);
                        }
                    }
                    if (found) {
                        return;
                    }
                    listener.onScanTimeout();
                }
            }, Math.max(5000, connectionTimeout));
        }

        /**
         * Called from setStopConnection. After stopping the scan and the timer it reports
         * onScanStopped unconditionally, which logs and calls onDisconnected.
         */
        private void stop() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                getBluetoothAdapter().stopLeScan(this.leScanCallback);
            } else {
                if (getBluetoothLeScanner() != null) {
                    getBluetoothLeScanner().stopScan(this.scanCallback);
                }
            }
            if (this.scanTimer != null) {
                this.scanTimer.cancel();
                this.scanTimer = null;
            }
            this.listener.onScanStopped();
        }

        /**
         * 系统蓝牙回调（Android 6.0及以下）
         */
        private BluetoothAdapter.LeScanCallback leScanCallback =
                new BluetoothAdapter.LeScanCallback() {
                    // Matches by exact address, then stops the scan, cancels the timer and hands
                    // over to the listener, which posts connect to the main looper.
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        if (device == null) {
                            return;
                        }
                        if (device.getAddress().equals(address)) {
                            adapter.stopLeScan(this);
                            found = true;
                            if (scanTimer != null) {
                                scanTimer.cancel();
                                scanTimer = null;
                            }
                            listener.onDeviceFound();
                        }
                    }
                };

        /**
         * 系统蓝牙回调（Android版本高于6.0）
         */
        private ScanCallback scanCallback = new ScanCallback() {
            // A failed scan is reported only while isScanning is still set, so a failure after the
            // scan has ended adds no second disconnect.
            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                if (getBluetoothLeScanner() != null) {
                    getBluetoothLeScanner().stopScan(this);
                }
                if (isScanning) {
                    listener.onScanStopped();
                }
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Handles a match the same way as the legacy callback, for Android versions above
                // 6.0.
                super.onScanResult(callbackType, result);
                BluetoothDevice device = result.getDevice();
                if (device == null) {
                    return;
                }
                if (device.getAddress().equals(address)) {
                    if (adapter.getBluetoothLeScanner() != null) {
                        adapter.getBluetoothLeScanner().stopScan(this);
                    }
                    found = true;
                    if (scanTimer != null) {
                        scanTimer.cancel();
                        scanTimer = null;
                    }
                    listener.onDeviceFound();
                }
            }
        };
    }

}
