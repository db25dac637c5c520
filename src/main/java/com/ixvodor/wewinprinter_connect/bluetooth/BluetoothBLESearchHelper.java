/*
 * Discovers nearby BLE devices for a caller-supplied listener and reports results on the main
 * thread. scanLeDevice stores the listener and application context, then starts a worker thread.
 * That thread checks the context, BLE support, location services and the adapter, and turns
 * Bluetooth on if needed. It then starts a legacy or modern scan and waits up to 15 seconds on a
 * condition that stopScanLeDevice can signal early. Both scan callbacks add named, unseen devices
 * to the shared foundDevices list. A generation counter guarded by the lock keeps a stale worker
 * from stopping a newer scan.
 */
package com.ixvodor.wewinprinter_connect.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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

import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 文件描述：蓝牙BLE搜索帮助类
 **/
public class BluetoothBLESearchHelper {

    /**
     * 蓝牙搜索状态监听
     */
    private SearchBluetoothBLEListener listener;

    /**
     * 蓝牙搜索状态
     */
    private boolean scanStopped = true;

    /**
     * 已发现设备
     */
    private final List<BluetoothDevice> foundDevices = new ArrayList<>();

    /**
     * 上下文
     */
    private Context context;

    /**
     * 蓝牙适配器
     */
    private BluetoothAdapter bluetoothAdapter = null;

    /**
     * 扫描等待锁，用于超时或取消搜索
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Awaited by the scan worker and signalled by stopScanLeDevice; both use it only while holding
     * lock, as Condition requires.
     */
    private final Condition scanFinished = lock.newCondition();

    /**
     * 扫描序号，仅在持有lock时读写，用于区分新旧扫描
     */
    private int scanGeneration = 0;

    /**
     * 主线程Handler
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 蓝牙搜索状态监听
     */
    public interface SearchBluetoothBLEListener {
        /**
         * 搜索回调
         *
         * @param deviceList 设备列表
         */
        void onSearchBluetoothSuccess(List<BluetoothDevice> deviceList);

        /**
         * 搜索结束（超时或主动取消）
         */
        void onSearchBluetoothOver(List<BluetoothDevice> deviceList);

        /**
         * 搜索失败（蓝牙适配器异常或蓝牙不支持BLE模式等）
         */
        void onSearchBluetoothFailed(BluetoothBLEErrorType errorType);
    }

    /**
     * 枚举错误代码
     */
    public enum BluetoothBLEErrorType {
        /**
         * 获取蓝牙适配器Context为空
         */
        NO_CONTEXT,
        /**
         * 搜索蓝牙超时
         */
        SEARCH_BLUETOOTH_TIMEOUT,

        /**
         * 搜索蓝牙返回取消搜索
         */
        SEARCH_BLUETOOTH_CANCEL,

        /**
         * 搜索蓝牙返回开启蓝牙失败
         */
        BLUETOOTH_ENABLE_ERROR,

        /**
         * 搜索蓝牙返回不支持BLE模式
         */
        BLUETOOTH_UNSUPPORT_BLE,

        /**
         * 获取蓝牙适配器失败
         */
        BLUETOOTH_ADAPTER_ERROR,

        /**
         * 蓝牙异常
         */
        BLUETOOTH_SCAN_ERROR,

        /**
         * 位置信息未开启
         */
        LOCATION_SERVICE_UNENABLE
    }

    /**
     * 获取Context
     *
     * @return Context
     */
    private Context getContext() {
        return context;
    }

    /**
     * 设置Context，避免内存泄漏
     *
     * @param appContext 上下文
     */
    private void setContext(Context appContext) {
        // A null argument leaves any previously stored context in place, so NO_CONTEXT is reported
        // only when no context was ever set.
        if (appContext == null) {
            return;
        }
        // Only the application-level context derived from the argument is kept, not the caller's
        // own context.
        context = ixvodorPrinterCommonUtil.getApplicationContext(appContext);
    }

    /**
     * 获取蓝牙适配器
     */
    @SuppressLint("NewApi")
    public BluetoothAdapter getBluetoothAdapter() {
        // The adapter is looked up once and then cached for every later call, including the
        // polling loop in scanLeDevice.
        if (bluetoothAdapter == null) {
            if (getContext() != null) {
                // BluetoothManager exists from API 18, so older releases and a null context go
                // straight to the default-adapter fallback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    BluetoothManager bluetoothManager =
                            (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
                    if (bluetoothManager != null) {
                        bluetoothAdapter = bluetoothManager.getAdapter();
                    }
                }
            }
            // This fallback also covers a system service that returned no manager or no adapter;
            // the result can still be null on hardware without Bluetooth.
            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }
        return bluetoothAdapter;
    }

    /**
     * Android 6.0及以下实现BLE扫描接口
     */
    @SuppressLint("NewApi")
    class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices with no name or an empty name are dropped before any bookkeeping, so unnamed
            // advertisers never reach the listener.
            if (device != null) {
                if (device.getName() != null) {
                    if (device.getName().isEmpty()) {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
            // Duplicates are detected with BluetoothDevice.equals, so repeated advertisements from
            // one device add it only once.
            if (foundDevices.contains(device)) return;
            foundDevices.add(device);
            // The live foundDevices list itself is handed to the listener on the main thread, and
            // it keeps growing while the scan runs.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSearchBluetoothSuccess(foundDevices);
                    }
                }
            });
        }
    }

    /**
     * Android 6.0以上实现BLE扫描接口
     */
    @SuppressLint("NewApi")
    class ModernScanCallback extends ScanCallback {
        @Override
        public void onScanFailed(int errorCode) {
            // The failed scan is stopped with this same callback object, which is the one
            // scanLeDevice registered with the scanner.
            super.onScanFailed(errorCode);
            BluetoothLeScanner bluetoothLeScanner = getBluetoothAdapter().getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(this);
            }
            System.out.println("蓝牙BLE搜索设备异常，错误码：======>" + errorCode);
            // This failure is delivered directly rather than through mainHandler, and the waiting
            // worker is not signalled, so it still waits out its 15 seconds and then posts its
            // end-of-scan outcome.
            if (listener != null) {
                listener.onSearchBluetoothFailed(BluetoothBLEErrorType.BLUETOOTH_SCAN_ERROR);
            }
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            if (device != null) {
                // Same filter as the legacy callback: only named devices not already in
                // foundDevices are added and announced.
                if (device.getName() != null && !device.getName().isEmpty()) {
                    if (foundDevices.contains(device)) return;
                    foundDevices.add(device);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSearchBluetoothSuccess(foundDevices);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Android 6.0及以下版本的扫描回调
     */
    private LegacyScanCallback legacyScanCallback;

    /**
     * Android 6.0以上版本的扫描回调
     */
    private ModernScanCallback modernScanCallback;

    /**
     * 判断设备是否支持蓝牙BLE
     *
     * @param context 上下文
     */
    public boolean isSupportedBLE(Context context) {
        if (context == null) {
            System.out.println("判断设备是否支持蓝牙BLE失败，Context为null！");
            return false;
        }
        // BLE needs API 18 or higher, so older devices report no support without asking the
        // package manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        PackageManager ps = context.getPackageManager();
        return ps.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 判断是否开启位置信息
     *
     * @param context 上下文
     */
    public boolean isEnabledLocationService(Context context) {
        if (context == null) {
            System.out.println("判断设备是否支持蓝牙BLE失败，Context为null！");
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        // Either the GPS or the network provider being on counts as location enabled.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 启动扫描
     *
     * @param appContext    上下文
     * @param scanListener  扫描回调
     */
    @SuppressLint("NewApi")
    public void scanLeDevice(Context appContext, SearchBluetoothBLEListener scanListener) {
        // listener is a single shared field, so a new call also redirects the posted callbacks of
        // any scan still running to the new listener.
        listener = scanListener;
        setContext(appContext);
        // Everything runs on a worker thread because of the adapter polling and the 15-second
        // wait; failures are handed back through mainHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // prepare lets this worker thread run Looper.loop() at the end; the looper is quit
                // first, so the loop returns and the thread exits. Early returns skip the loop and
                // let the thread exit.
                Looper.prepare();
                if (getContext() == null) {
                    System.out.println("启动蓝牙BLE搜索失败，Context为null！");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSearchBluetoothFailed(BluetoothBLEErrorType.NO_CONTEXT);
                            }
                        }
                    });
                    return;
                }
                //判断当前手机是否支持BLE蓝牙
                if (!isSupportedBLE(getContext())) {
                    System.out.println("蓝牙设备不支持BLE模式！");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSearchBluetoothFailed(BluetoothBLEErrorType.BLUETOOTH_UNSUPPORT_BLE);
                            }
                        }
                    });
                    return;
                }
                //判断是否开启位置信息
                if (!isEnabledLocationService(getContext())) {
                    System.out.println("定位服务未开启！");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSearchBluetoothFailed(BluetoothBLEErrorType.LOCATION_SERVICE_UNENABLE);
                            }
                        }
                    });
                    return;
                }
                //判断获取蓝牙适配器
                if (getBluetoothAdapter() == null) {
                    System.out.println("获取蓝牙设备失败！");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSearchBluetoothFailed(BluetoothBLEErrorType.BLUETOOTH_ADAPTER_ERROR);
                            }
                        }
                    });
                    return;
                }
                //打开蓝牙设备
                if (!getBluetoothAdapter().isEnabled()) {
                    try {
                        getBluetoothAdapter().enable();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                // Bluetooth is switched on asynchronously, so the adapter is polled every 100 ms
                // until it reports enabled or the time limit passes.
                Date date = new Date();
                while (!getBluetoothAdapter().isEnabled()) {
                    Date date_now = new Date();
                    long TValue = date_now.getTime() - date.getTime();
                    // Integer division drops the fraction, so the loop ends only once 4000 ms have
                    // passed: at 3999 ms, 3999/1000 = 3 is not above 3.
                    boolean overtime = (TValue / 1000) > 3;//超时判断
                    if (overtime) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Checked again because the loop also exits on timeout, not just on success.
                if (!getBluetoothAdapter().isEnabled()) {
                    System.out.println("蓝牙设备未开启！");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSearchBluetoothFailed(BluetoothBLEErrorType.BLUETOOTH_ENABLE_ERROR);
                            }
                        }
                    });
                    return;
                }
                //停止之前的扫描
                lock.lock();
                // The new generation number is taken before older scans are woken. An earlier
                // worker holding generation 1 sees 2 here and skips its stop, since stopping with
                // the shared callback objects would end this new scan.
                final int generation = ++scanGeneration;
                lock.unlock();
                // Wakes any earlier worker still waiting on scanFinished so it finishes and
                // reports its result before this scan takes over.
                stopScanLeDevice();
                //开始扫描
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    if (legacyScanCallback == null) {
                        legacyScanCallback = new LegacyScanCallback();
                    }
                    if (!getBluetoothAdapter().startLeScan(legacyScanCallback)) {
                        System.out.println("蓝牙设备启动搜索失败！");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSearchBluetoothFailed(BluetoothBLEErrorType.BLUETOOTH_SCAN_ERROR);
                                }
                            }
                        });
                        return;
                    }
                } else {
                    if (modernScanCallback == null) {
                        modernScanCallback = new ModernScanCallback();
                    }
                    BluetoothLeScanner bluetoothLeScanner = getBluetoothAdapter().getBluetoothLeScanner();
                    if (bluetoothLeScanner == null) {
                        System.out.println("蓝牙设备启动搜索失败！");
                        // Unlike the other failures, this one calls the listener on the worker
                        // thread without going through mainHandler.
                        if (listener != null) {
                            listener.onSearchBluetoothFailed(BluetoothBLEErrorType.BLUETOOTH_SCAN_ERROR);
                        }
                        return;
                    }
                    bluetoothLeScanner.startScan(modernScanCallback);
                }
                lock.lock();
                // The list is cleared under the lock once the scan has been started, so each scan
                // reports only the devices it found itself.
                foundDevices.clear();
                //修改扫描状态
                scanStopped = false;
                //启动蓝牙搜索15秒倒计时
                try {
                    // await releases the lock while waiting and holds it again on return. It
                    // returns either when stopScanLeDevice signals or after 15 seconds; the return
                    // value is not checked, so both cases continue the same way.
                    scanFinished.await(15, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    System.out.println("搜索蓝牙时阻塞异常，原因：" + e.getMessage());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //回调通知
                        if (listener != null) {
                            // Outcome: any devices found gives onSearchBluetoothOver. Otherwise
                            // scanStopped tells a cancel apart from a timeout, because only
                            // stopScanLeDevice sets it back to true.
                            if (foundDevices.isEmpty()) {
                                if (scanStopped) {
                                    listener.onSearchBluetoothFailed(BluetoothBLEErrorType.SEARCH_BLUETOOTH_CANCEL);
                                } else {
                                    listener.onSearchBluetoothFailed(BluetoothBLEErrorType.SEARCH_BLUETOOTH_TIMEOUT);
                                }
                            } else {
                                listener.onSearchBluetoothOver(foundDevices);
                            }
                        }
                        //停止蓝牙设备搜索
                        lock.lock();
                        try {
                            // Only the newest scan calls stopScanLeDevice here, which sets
                            // scanStopped so isScanning reports false. This runnable waits on the
                            // lock until the worker has released it below.
                            if (generation == scanGeneration) {
                                stopScanLeDevice();
                            }
                        } finally {
                            lock.unlock();
                        }
                    }
                });
                // The lock stays held while the scan is stopped below and is released in the
                // finally block.
                try {
                    // When the adapter is off or a newer scan has started, no stop is attempted,
                    // and the method returns before reaching Looper.loop().
                    if (generation != scanGeneration || !getBluetoothAdapter().isEnabled()) {
                        return;
                    }
                    BluetoothAdapter mAdapter = getBluetoothAdapter();
                    /*停止蓝牙设备搜索*/
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        if (legacyScanCallback != null && mAdapter != null) {
                            mAdapter.stopLeScan(legacyScanCallback);
                        }
                    } else {
                        if (modernScanCallback != null && mAdapter != null) {
                            BluetoothLeScanner bluetoothLeScanner =
                                    mAdapter.getBluetoothLeScanner();
                            if (bluetoothLeScanner != null) {
                                bluetoothLeScanner.stopScan(modernScanCallback);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    lock.unlock();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 停止扫描
     */
    public void stopScanLeDevice() {
        //唤醒等待中的搜索线程
        lock.lock();
        // Setting the flag before signalling means the woken worker's posted outcome reads it as a
        // cancel when no devices were found.
        scanStopped = true;
        scanFinished.signalAll();
        lock.unlock();
    }

    /**
     * 判断此时是否在搜索蓝牙设备
     *
     * @return 判断值
     */
    public boolean isScanning() {
        // True only between the start of a scan and the next stopScanLeDevice call; it begins
        // false because scanStopped starts as true.
        return !scanStopped;
    }
}
