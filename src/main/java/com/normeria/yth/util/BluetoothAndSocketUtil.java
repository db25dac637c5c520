/*
 * Checks BLE support and scans through the system BluetoothAdapter. Connection, setup and send
 * calls are forwarded to a BluetoothAndSocketService reached through the ServiceConnection this
 * class hands out. The calls need this order: checkBluetoothIsOk before scanning, binding with
 * getServiceConnection before any connect call, then discoverServices and
 * getServiceAndCharacteristics before writeDatasByBluetooth. Both send methods loop over packets
 * on the calling thread and post progress to mHandler, with what 123 for each packet and 124 for
 * the last. serviceDisconnect tears everything down and drops the service reference.
 */
package com.normeria.yth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.normeria.yth.func.BluetoothAndSocketService;

import java.util.ArrayList;

public class BluetoothAndSocketUtil {

    private static final String TAG = "BluetoothAndSocketUtil";

    public Context mContext;

    public String mDeviceAddress;

    public BluetoothGattCharacteristic sendCharacteristic;
    public BluetoothGattService bluetoothGattservice;

    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected or
     * serviceDisconnect. connectSocket, connectBluetooth, requestMtu, discoverServices and
     * getServiceAndCharacteristics use it without a null check, so they need the service to be
     * bound.
     */
    public BluetoothAndSocketService mBluetoothAndSocketService;
    public Handler mHandler;

    public BluetoothAndSocketUtil(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    /**
     * 检查手机蓝牙是否可用
     */
    public boolean checkBluetoothIsOk() {

        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(mContext, "本机不支持低功耗蓝牙！", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(mContext, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            // enable() only starts turning Bluetooth on and returns at once, so true can come back
            // while the adapter is still switching on.
            mBluetoothAdapter.enable();
        }

        return true;
    }


    /**
     * 调佣android内部类，扫描蓝牙设备
     */
    public synchronized void startScan(BluetoothAdapter.LeScanCallback mLeScanCallback) {
        // Uses the adapter set by checkBluetoothIsOk, so that check must pass first. Start and
        // stop are synchronized on this object, so they do not interleave.
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    public synchronized void stopScan(BluetoothAdapter.LeScanCallback mLeScanCallback) {
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    /**
     * 获取serviceConnection
     */
    public ServiceConnection getServiceConnection() {
        // The binder is cast to the service's LocalBinder, so this works only for a service bound
        // in the same process. A failed initializeBluetooth is only logged, and the service
        // reference is kept.
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                mBluetoothAndSocketService = ((BluetoothAndSocketService.LocalBinder) service).getService();
                if (!mBluetoothAndSocketService.initializeBluetooth()) {
                    Log.e(TAG, "Unable to initialize Bluetooth, connect will be not success");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mBluetoothAndSocketService = null;
            }
        };
    }

    /**
     * 断开socket连接
     */
    public void disconnectSocket() {
        if (mBluetoothAndSocketService != null)
            mBluetoothAndSocketService.disconnectSocket();
    }

    /**
     * 连接socket
     */
    public void connectSocket(String host, int port) {
        mBluetoothAndSocketService.initAndConnctSocket(host, port);
    }

    /**
     * 断开蓝牙连接
     */
    public void disconnectBluetooth() {
        if (mBluetoothAndSocketService != null)
            mBluetoothAndSocketService.disconnectBluetooth();
    }

    /**
     * 关闭蓝牙
     */
    public void closeBluetooth() {
        if (mBluetoothAndSocketService != null)
            mBluetoothAndSocketService.closeBluetooth();
    }

    /**
     * 刷新缓存
     */
    public void refreshBluetoothDeviceCache() {
        if (mBluetoothAndSocketService != null) {
            mBluetoothAndSocketService.refreshBluetoothDeviceCache();
        }
    }


    /**
     * 连接蓝牙设备
     */
    public void connectBluetooth(String address) {
        mDeviceAddress = address;
        boolean connectResult = mBluetoothAndSocketService.connectBluetooth(mDeviceAddress);
        Log.d(TAG, "Connect request result is: " + connectResult);
    }

    /**
     * 获取MTU大小
     */
    public void requestMtu() {
        mBluetoothAndSocketService.requestMtu();
    }

    /**
     * 服务和特征
     * 连接成功后，调用discoverServices()，随后通过getService 得到service，再通过getCharacteristic获得characteristic。
     */
    public void discoverServices() {
        mBluetoothAndSocketService.discoverServices();
    }

    /**
     * 获取服务、特征、属性
     */
    public boolean getServiceAndCharacteristics(){

        // Looks up the UUIDs held in ModelContent. The result is true when sendCharacteristic is
        // set, which writeDatasByBluetooth relies on.
        bluetoothGattservice = mBluetoothAndSocketService.getServiceByUuid(ModelContent.UUID_SERVICE);
        if (bluetoothGattservice != null) {
            Log.i(TAG, "Service has obtained, next: getCharacteristic...");

            sendCharacteristic = bluetoothGattservice.getCharacteristic(ModelContent.UUID_SEND_CHARACTERISTIC);

        }else {
            Log.i(TAG, "Service is not obtained...");
        }
        return sendCharacteristic == null ? false : true;
    }

    /**
     * 通过蓝牙发送数据
     */
    public void writeDatasByBluetooth(ArrayList<String> datas) {

        // Runs on the calling thread and sleeps ModelContent.bluetoothSleepTime after every
        // packet, the last one included, so it blocks for at least dataSize times that delay. An
        // empty list sends nothing and posts no message.
        int dataSize = datas.size();
        Log.i(TAG, String.format("需要发送 %d 个数据包", dataSize));

        String data;
        Message msg;
        long startTime = System.currentTimeMillis();
        for (int i = 0; i < dataSize; i++) {
            Log.i(TAG, String.format("开始发送第 %d 个...", i+1));
            data = datas.get(i);
            //blue
            sendCharacteristic.setValue(HexUtil.HexString2HexBytes(data));
            mBluetoothAndSocketService.writeCharacteristic(sendCharacteristic);
            msg = Message.obtain();
            // Progress is the share of packets already started, using integer division. With 4
            // packets the messages carry 0, 25, 50 and 75, and the last one has what 124 instead
            // of 123, so 100 is never sent.
            msg.obj = (i * 100) / dataSize;
            msg.what = 123;
            if (i == dataSize - 1) {
                msg.what = 124;
                Log.i(TAG, String.format("** 发送完成 **"));
            }
            mHandler.sendMessage(msg);
            try {
                Thread.sleep(ModelContent.bluetoothSleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        long endTime = System.currentTimeMillis();
        long time = endTime - startTime;
        Log.i(TAG, String.format("** 蓝牙发送耗时(ms)：" + time));
    }

    /**
     * 通过wifi发送数据
     */
    public void sendDatasBySocket(ArrayList<String> datas) {

        int dataSize = datas.size();
        Log.i(TAG, String.format("需要发送 %d 个数据包", dataSize));

        String data;
        Message msg;
        long startTime = System.currentTimeMillis();
        // Posts the same progress messages as the Bluetooth send. Here each string goes out
        // unchanged and the pause is a fixed 100 ms, so 10 packets take at least one second.
        for (int i = 0; i < dataSize; i++) {
            Log.i(TAG, String.format("开始发送第 %d 个...", i + 1));
            data = datas.get(i);
            //tcp socket
            mBluetoothAndSocketService.sendSocketData(data);

            msg = Message.obtain();
            msg.obj = (i * 100) / dataSize;
            msg.what = 123;
            if (i == dataSize - 1) {
                msg.what = 124;
                Log.i(TAG, String.format("** 发送完成 **"));
            }
            mHandler.sendMessage(msg);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        long endTime = System.currentTimeMillis();
        long time = endTime - startTime;
        Log.i(TAG, String.format("** wifi发送耗时(ms)：" + time));
    }

    /**
     * 注销蓝牙
     */
    public void serviceDisconnect(){
        // Tears down in order: the socket, then the Bluetooth link, the device cache and the
        // adapter, then the service reference. Each step is skipped when the service is null, so a
        // second call does nothing.
        disconnectSocket();
        disconnectBluetooth();
        refreshBluetoothDeviceCache();
        closeBluetooth();
        mBluetoothAndSocketService = null;
    }

}
