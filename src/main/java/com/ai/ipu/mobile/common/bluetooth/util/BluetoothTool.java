/*
 * Wraps the device's default Bluetooth adapter for one Activity: switching it on and off,
 * discovery, pairing, RFCOMM connection, and sending files through the system Bluetooth share
 * component. Opening, searching and pairing each register a receiver on the activity; the receiver
 * reports through a listener and unregisters itself on its closing event. Socket connection runs
 * on a private HandlerThread so it does not block the caller. searchDevice can chain opening the
 * adapter with starting discovery, and sendFileByAutoPair chains pairing with sending.
 */
package com.ai.ipu.mobile.common.bluetooth.util;

import androidx.core.content.FileProvider;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.ai.ipu.mobile.common.bluetooth.listener.OnBondStateChangedListener;
import com.ai.ipu.mobile.common.bluetooth.listener.OnOpenBluetoothListener;
import com.ai.ipu.mobile.common.bluetooth.listener.OnSearchDeviceListener;
import com.ai.ipu.mobile.common.bluetooth.receiver.BondBluetoothReceiver;
import com.ai.ipu.mobile.common.bluetooth.receiver.OpenBluetoothReceiver;
import com.ai.ipu.mobile.common.bluetooth.receiver.ScanBluetoothReceiver;
import com.ai.ipu.mobile.util.IpuMobileUtility;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * 封装蓝牙功能的工具类.
 */
public class BluetoothTool {
    private BluetoothAdapter adapter;

    /**
     * Holds only the socket from the latest createSocket call, and it is assigned on the handler
     * thread.
     */
    private BluetoothSocket socket;
    private Activity activity;
    /**
     * The constructor replaces this with a Handler bound to the background thread, so posted work
     * runs there.
     */
    private Handler handler = new Handler();

    /**
     * 根据上下文的activity来构造一个BluetoothTools的对象.
     *
     * @param activity
     * @throws RuntimeException 如果设备没有蓝牙模块
     */
    public BluetoothTool(Activity activity) {
        // 打开一个线程用于执行连接设备的操作
        HandlerThread otherThread = new HandlerThread("other_thread");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        otherThread.start();
        this.handler = new Handler(otherThread.getLooper());
        this.activity = activity;
        // 获取蓝牙适配器对象
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without Bluetooth hardware report a null default adapter. Failing here lets
        // every other method use adapter without a null check.
        if (this.adapter == null) {
            throw new RuntimeException("bluetooth is unavailable ");
        }
    }

    /**
     * 创建socket
     *
     * @param device
     * @throws Exception
     */
    private void createSocket(BluetoothDevice device) throws Exception {
        // createRfcommSocket is a hidden method reached by reflection, and channel 1 is passed
        // directly instead of looking up a service UUID.
        Method m = device.getClass().getMethod("createRfcommSocket", int.class);
        socket = (BluetoothSocket) m.invoke(device, 1);
    }


    /**
     * 注册接受器并启动设备搜索活动
     *
     * @param listener
     * @return 如果启动成功则返回true, 否则返回false
     */
    private boolean startSearch(OnSearchDeviceListener listener) {

        // 设置广播的接收
        IntentFilter filter = new IntentFilter();
        // Both actions go to the same receiver, which needs the FINISHED action to unregister
        // itself.
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        // 建立广播的接收
        BroadcastReceiver mReceiver = new ScanBluetoothReceiver(this, listener);

        // 注册广播接收器
        activity.registerReceiver(mReceiver, filter);

        // 返回扫描启动结果
        return adapter.startDiscovery();

    }

    /**
     * 连接远程设备
     *
     * @param device
     */
    private void connectDevice(final BluetoothDevice device) {
        // Runs on the background thread because connect() blocks. Failures are only printed, so
        // the caller receives no result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothTool.this.createSocket(device);
                    socket.connect();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 取消配对!
     *
     * @param device
     * @return
     * @throws Exception
     */
    public boolean cancelBondProcess(BluetoothDevice device) throws Exception {
        // Returns the Boolean produced by the device's hidden cancelBondProcess method, reached by
        // reflection.
        Method createBondMethod = device.getClass().getMethod("cancelBondProcess");
        Boolean returnValue = (Boolean) createBondMethod.invoke(device);
        return returnValue.booleanValue();
    }

    /**
     * 停止设备搜索!
     */
    public void cancelDiscovery() {
        adapter.cancelDiscovery();
    }

    /**
     * 关闭蓝牙设备
     *
     */
    public void closeBluetooth() {
        adapter.disable();
    }

    /**
     * 本地设备成为可被检索的状态!
     *
     * @param duration
     */
    public void discoverable(int duration) {
        Intent discoveryIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoveryIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration);
        // The user's answer to the discoverable request arrives in the activity's onActivityResult
        // with request code 1000.
        activity.startActivityForResult(discoveryIntent, 1000);

    }

    /**
     * 进行远程设备与本地设备的配对!
     *
     * @param device
     * @param listener
     * @return
     * @throws Exception
     */
    public boolean doPair(BluetoothDevice device, OnBondStateChangedListener listener) throws Exception {
        // For an already bonded device, returns true at once and registers nothing. Otherwise it
        // registers a BondBluetoothReceiver, starts bonding and returns false, so completion is
        // reported only through listener.onBonded.
        if (isPaired(device)) {
            return true;
        }

        // 进行广播的设置
        BroadcastReceiver mReceiver = new BondBluetoothReceiver(listener);

        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST); //配对请求
        // 注册广播接收器
        activity.registerReceiver(mReceiver, intent);
        device.createBond();
        return false;
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return adapter.getBondedDevices();
    }

    public boolean isBusy() {
        int state = adapter.getState();
        // Busy means the adapter is between states; STATE_ON and STATE_OFF both give false.
        return state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_TURNING_ON;
    }

    public boolean isDiscovering() {
        return adapter.isDiscovering();
    }


    /**
     * 查询蓝牙是否已经开启.
     *
     * @return
     */
    public boolean isEnabled() {
        return adapter.isEnabled();
    }

    /**
     * 检查远程设备是否已经配对
     *
     * @param device
     * @return
     */
    public boolean isPaired(BluetoothDevice device) {
        return BluetoothDevice.BOND_BONDED == device.getBondState();
    }

    /**
     * 打开蓝牙设备
     *
     * @return
     */
    public boolean openBluetooth() {
        // A null listener is allowed because OpenBluetoothReceiver checks for null before calling
        // it, and it still unregisters on STATE_OFF.
        return openBluetooth(null);
    }

    /**
     * 打开蓝牙设备
     *
     * @param listener
     * @return
     */
    public boolean openBluetooth(OnOpenBluetoothListener listener) {
        // 注册广播的接收
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // The receiver is registered before enable() so that the TURNING_ON and ON broadcasts are
        // caught.
        BroadcastReceiver mReceiver = new OpenBluetoothReceiver(listener, adapter);

        // 注册广播接收器
        activity.registerReceiver(mReceiver, intent);
        return adapter.enable();
    }

    /**
     * 启动蓝牙设备寻找
     *
     * @param listener
     * @param autoOpen
     */
    public void searchDevice(final OnSearchDeviceListener listener, boolean autoOpen) {

        // With Bluetooth off, autoOpen chooses between failing at once and opening the adapter
        // first; with Bluetooth on, autoOpen is ignored.
        if (!this.isEnabled() && !autoOpen) {
            throw new RuntimeException("BluetoothTools:Bluetooth device is unavailable!");
        }

        if (!this.isEnabled() && autoOpen) {
            // 采用自动打开蓝牙的方式进行!
            boolean openResult = this.openBluetooth(new OnOpenBluetoothListener() {
                @Override
                public void OnOpened(BluetoothAdapter adapter) {
                    // Search starts only after the STATE_ON broadcast. The value returned by
                    // openBluetooth only says whether enabling could be requested.
                    BluetoothTool.this.startSearch(listener);
                }
            });
            if (!openResult) {
                throw new RuntimeException("BluetoothTools:Bluetooth device open failed!");
            }
        } else {
            this.startSearch(listener);
        }

    }

    /**
     * 发送文件!弹出对话框选择蓝牙后进行发送!
     *
     * @throws Exception
     */
    public void sendFile(File file) throws Exception {
        if (file.exists()) {
            // The FileProvider authority is the app's package name, so the app's provider must be
            // declared with that authority, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 只适用于图片文件
            intent.setType("image/jpeg");
            // Sends the intent straight to the system Bluetooth share activity instead of a
            // general share chooser.
            ComponentName comp = new ComponentName("com.android.bluetooth",
                    "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
            intent.setComponent(comp);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(intent);
        } else {
            IpuMobileUtility.error("The file " + file.getName() + " does not exist.");
        }
    }

    /**
     * 发送文件!直接发送到指定的蓝牙设备!
     *
     * @param file
     * @param device
     * @throws Exception
     */
    public void sendFile(File file, BluetoothDevice device) throws Exception {
        if (file.exists()) {
            Uri fileUri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
            // No intent carries a read grant on this path, so the Bluetooth package is granted
            // read access to the URI explicitly.
            activity.grantUriPermission("com.android.bluetooth", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ContentValues values = new ContentValues();
            values.put("uri", fileUri.toString());
            values.put("destination", device.getAddress());
            // 0：发送
            values.put("direction", 0);
            values.put("timestamp", System.currentTimeMillis());
            // Inserting a row into the Bluetooth share provider queues an outgoing transfer to the
            // given device address.
            activity.getContentResolver().insert(Uri.parse("content://com.android.bluetooth.opp/btopp"), values);
        } else {
            IpuMobileUtility.error("The file " + file.getName() + " does not exist.");
        }
    }

    /**
     * 发送文件!设备未配对时先进行自动配对
     *
     * @param file
     * @param target
     * @param listener
     * @throws Exception
     */
    public void sendFileByAutoPair(final File file, final BluetoothDevice target, OnBondStateChangedListener listener)
            throws Exception {
        // 设置广播的接收
        OnBondStateChangedListener enhancedListener = new OnBondStateChangedListener() {

            @Override
            public boolean onBonded(BluetoothDevice device) throws Exception {
                // The caller's onBonded result is ignored; only the address match decides. For
                // example, if another device bonds first, this returns false and the receiver
                // stays registered until the target bonds.
                listener.onBonded(device);
                if (device.getAddress().equals(target.getAddress())) {
                    BluetoothTool.this.sendFile(file, device);
                    return true;
                }
                return false;

            }

            @Override
            public void onBonding(BluetoothDevice device) throws Exception {
                listener.onBonding(device);
            }

            @Override
            public boolean onPairingRequest(BluetoothDevice device) throws Exception {
                // Pairing requests are left entirely to the caller's listener, so its return value
                // still decides whether the PIN is set.
                return listener.onPairingRequest(device);
            }


        };
        /**
         * 注册广播接收器,用以自动配对!
         */
        BroadcastReceiver mReceiver2 = new BondBluetoothReceiver(enhancedListener);
        IntentFilter pairFilter = new IntentFilter();

        pairFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        pairFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // The receiver is registered before the bond check, so it is also registered when the
        // target is already bonded.
        activity.registerReceiver(mReceiver2, pairFilter);
        // A bonded target gets the file at once. Otherwise a socket connection is posted to the
        // background thread, and the file is sent from the wrapper's onBonded when the target's
        // BOND_BONDED broadcast arrives.
        if (target.getBondState() == BluetoothDevice.BOND_BONDED) {
            // 已经配对了!
            this.sendFile(file, target);
        } else {
            // 尚未配对,进行连接
            this.connectDevice(target);
        }
    }

}
