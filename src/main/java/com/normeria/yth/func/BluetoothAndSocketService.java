/*
 * An Android bound service that holds one BLE GATT connection and one OkSocket TCP connection and
 * reports their events as broadcast intents with no extras. Clients bind, take the instance from
 * LocalBinder and call initializeBluetooth before connectBluetooth; until then the adapter is null
 * and connect returns false. discoverServices, requestMtu and writeCharacteristic call
 * bluetoothGatt directly, so they need a prior successful connectBluetooth. Their results come
 * back asynchronously in gattCallback, which broadcasts the matching action. It also stores the
 * granted MTU in static ModelContent fields. On the socket side, initAndConnctSocket opens the
 * connection, sendSocketData writes to it and disconnectSocket closes it, while
 * socketActionAdapter logs events and broadcasts the connect outcome.
 */
package com.normeria.yth.func;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;
import com.normeria.yth.bean.SocketSendDataBean;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ModelContent;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 蓝牙和长链接的服务
 */
public class BluetoothAndSocketService extends Service {
    private static final String logTag = BluetoothAndSocketService.class.getSimpleName();
    /**
     * Receivers tell events apart only by these action strings, because sendBroadcastAction
     * attaches no extras.
     */
    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_SOCKET_CONNECTED = "com.example.socket.ACTION_SOCKET_CONNECTED";
    public final static String ACTION_SOCKET_CONNECTED_FAILED = "com.example.socket.ACTION_SOCKET_CONNECTED_FAILED";
    public static final String ACTION_GATT_SET_MTU = "com.example.bluetooth.le.SET_MTU";
    private final IBinder binder = new LocalBinder();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    /**
     * Set only by onConnectionStateChange, either to STATE_CONNECTED or to STATE_DISCONNECTED.
     */
    private int connectionState;
    /**
     * Address of the last connection created, compared in connectBluetooth to decide whether the
     * existing GATT object can be reused.
     */
    private String bluetoothAddress;
    /**
     * Set by initAndConnctSocket, or on connect success if still null. While it is null,
     * sendSocketData and disconnectSocket do nothing.
     */
    IConnectionManager socketManager;
    //Socket监听service
    SocketActionAdapter socketActionAdapter = new SocketActionAdapter() {
        @Override
        public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
            super.onSocketConnectionSuccess(info, action);
            Log.d(logTag, "客户端连接服务器成功....");
            // A manager already opened by initAndConnctSocket is kept; a new one is opened only
            // when none exists.
            if (socketManager == null) socketManager = OkSocket.open(info);
            sendBroadcastAction(ACTION_SOCKET_CONNECTED);
        }


        @Override
        public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
            super.onSocketConnectionFailed(info, action, e);
            Log.d(logTag, "客户端连接服务器失败:action = " + action + "; e = " + e.toString());
            sendBroadcastAction(ACTION_SOCKET_CONNECTED_FAILED);
        }

        @Override
        public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
            super.onSocketDisconnection(info, action, e);
            Log.d(logTag, "断开服务器连接");
        }

        @Override
        public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
            // The body bytes are decoded as UTF-8 only for logging; nothing else reads the text.
            String socketReciveData = new String(data.getBodyBytes(), Charset.forName("utf-8"));
            Log.d(logTag, "客户端读取数据回调" + socketReciveData);
            super.onSocketReadResponse(info, action, data);
        }

        @Override
        public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
            Log.d(logTag, "客户端发送数据回调, action = " + action);
            super.onSocketWriteResponse(info, action, data);
        }

        @Override
        public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
            Log.d(logTag, "客户端发送心跳包");
            super.onPulseSend(info, data);
        }

        @Override
        public void onSocketIOThreadStart(String action) {
            super.onSocketIOThreadStart(action);
        }

        @Override
        public void onSocketIOThreadShutdown(String action, Exception e) {
            super.onSocketIOThreadShutdown(action, e);
        }
    };

    private void sendBroadcastAction(String ACTION) {
        // The intent carries only the action, so receivers get the event but no device, status or
        // data.
        final Intent intent = new Intent(ACTION);
        sendBroadcast(intent);
    }

    public synchronized void closeBluetooth() {
        if (bluetoothGatt == null) {
            return;
        }
        // Clearing the field after close makes the next connectBluetooth build a fresh connection
        // instead of reusing a closed one.
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    public synchronized boolean connectBluetooth(final String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(logTag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // The existing GATT object is reused only for the same address. A different address
        // closes the old one and creates a new connection.
        if (bluetoothAddress != null && address.equals(bluetoothAddress)
                && bluetoothGatt != null) {
            Log.d(logTag, "Trying to use an existing mBluetoothGatt for connection.");
            // Reconnects the cached GATT object and returns its boolean result; the actual
            // connection outcome arrives later in onConnectionStateChange.
            if (bluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address, and that
        // exception is not caught here.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(logTag, "Device not found.  Unable to connect.");
            return false;
        }
        // The old GATT object is closed before the new one is created, so the service holds at
        // most one.
        closeBluetooth();
        // From API 23 the LE transport is requested explicitly; older versions have no transport
        // parameter. autoConnect is false, so this is a direct connection attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothGatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = device.connectGatt(this, false, gattCallback);
        }
        Log.d(logTag, "Trying to create a new connection.");
        // True only means the attempt was started. Success or failure is broadcast later as
        // ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED.
        bluetoothAddress = address;
        return true;
    }

    public synchronized void disconnectBluetooth() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(logTag, "BluetoothAdapter not initialized");
            return;
        }
        // The GATT object is kept after disconnect, so connectBluetooth with the same address can
        // reconnect through it. closeBluetooth releases it.
        bluetoothGatt.disconnect();
    }

    /**
     * 断开Socket连接
     */
    public synchronized void disconnectSocket() {
        if (socketManager != null) {
            // The reference is not cleared, so a later sendSocketData still calls send on this
            // disconnected manager.
            socketManager.disconnect();
            socketManager.unRegisterReceiver(socketActionAdapter);
        }
    }

    public void discoverServices() {
        // The result arrives in onServicesDiscovered, which broadcasts
        // ACTION_GATT_SERVICES_DISCOVERED only on GATT_SUCCESS.
        bluetoothGatt.discoverServices();
    }

    public BluetoothGattService getServiceByUuid(UUID uuid) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(logTag, "BluetoothAdapter not initialized");
            return null;
        }
        // getService returns null when the UUID is not among the discovered services, so discovery
        // must have finished first.
        return bluetoothGatt.getService(uuid);
    }

    /**
     * 初始化数据，连接Socket
     */
    public void initAndConnctSocket(String ip, int por) {
        // Each call opens a manager for this ip and port, registers the listener and connects
        // asynchronously; the outcome comes back as a socket broadcast.
        ConnectionInfo info = new ConnectionInfo(ip, por);
        socketManager = OkSocket.open(info);
        socketManager.registerReceiver(socketActionAdapter);
        socketManager.connect();
    }

    public boolean initializeBluetooth() {
        // The manager is cached, but the adapter is fetched again on every call.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(logTag, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(logTag,"Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(logTag, "... onBind ...");
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(logTag, "... onRebind ...");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(logTag, "...onUnbind...");
        return super.onUnbind(intent);
    }

    public synchronized void refreshBluetoothDeviceCache() {
        try {
            // refresh is looked up by reflection because it is not public API. Any failure, such
            // as a missing method or an invoke error, is caught and logged, so this method never
            // throws.
            final Method refresh = BluetoothGatt.class.getMethod("refresh");
            if(refresh != null && bluetoothGatt !=null){
                final boolean success = (Boolean) refresh.invoke(bluetoothGatt);
                Log.i("", "refreshDeviceCache, is success:  " + success);
            }
        } catch (Exception e) {
            Log.i("", "exception occur while refreshing device: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void requestMtu() {
        // The granted size arrives in onMtuChanged and can be smaller than 512, for example 185.
        bluetoothGatt.requestMtu(512);
    }

    public void sendSocketData(String data) {
        // Data is dropped without notice when no socket manager exists.
        if (socketManager != null) socketManager.send(new SocketSendDataBean(data));
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Only queues the write; the result goes to onCharacteristicWrite, which just logs it.
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            final BluetoothDevice device = gatt.getDevice();
            Log.i(logTag, String.format("onConnectionStateChange:%s,%s,%s,%s", device.getName(), device.getAddress(), status, newState));
            // Any non-success status counts as a disconnect. For example, a failure status
            // arriving with newState CONNECTED still broadcasts ACTION_GATT_DISCONNECTED.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = BluetoothProfile.STATE_CONNECTED;
                sendBroadcastAction(ACTION_GATT_CONNECTED);
                Log.i(logTag, "onConnectionStateChange 接收 Connect 的回调, Connected to GATT server: " + "成功");
            }
            else {
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                Log.i(logTag, "Disconnected from GATT server.");
                sendBroadcastAction(ACTION_GATT_DISCONNECTED);
            }
            // The nested ternary chooses among three messages: success and connected, success and
            // any other state, or failure with the status appended. The device is formatted
            // through its toString.
            String format = String.format(status == BluetoothGatt.GATT_SUCCESS ? newState == BluetoothProfile.STATE_CONNECTED ? "与[%s]连接成功" : "与[%s]连接断开" : "与[%s]连接出错,错误码:" + status, device);
            Log.i(logTag, format);
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) sendBroadcastAction(ACTION_GATT_SERVICES_DISCOVERED);
            else Log.w(logTag, "onServicesDiscovered received: " + status);

        }

        //蓝牙设备连接的MTU改变
        @Override
        public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
            boolean isSuccess = status == BluetoothGatt.GATT_SUCCESS;
            Log.w(logTag, "MTU changed: " + isSuccess + "; newMTU = " + mtu);
            if (isSuccess) {
                // Subtracts the 3-byte ATT write header: an MTU of 512 gives 509 payload bytes per
                // packet, and 185 gives 182. bluetoothSleepTime changes only when exactly 512 is
                // granted; otherwise it keeps its current value.
                ModelContent.oneBluetoothPackageSize = mtu - 3;
                if (mtu == 512) {
                    ModelContent.bluetoothSleepTime = 150;
                }
            }
            // Broadcast on success and failure alike, so a waiting client proceeds either way and
            // reads ModelContent for the size.
            sendBroadcastAction(ACTION_GATT_SET_MTU);

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // 写数据的回调
            if (status == 13) {
                Log.e("BluetoothGattCallback", "Write exceeded connection ATT MTU!");
            }
            // Write statuses are only logged and nothing is broadcast, so clients learn nothing
            // about individual write results.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("BluetoothGattCallback", "Wrote to characteristic -- GATT_SUCCESS");
            }

            if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                Log.e("BluetoothGattCallback", "Write not permitted for $uuid!--- GATT_WRITE_NOT_PERMITTED");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // 读数据的回调
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only successful reads are logged; failed reads leave no trace.
                Log.w(logTag, "读操作的回调 onCharacteristicRead received: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // 获取 Value 的变化值
            Log.w(logTag, "onCharacteristicChanged....");
        }
    };

    public class LocalBinder extends Binder {
        /**
         * Gives clients bound in the same process direct access to this service's public methods.
         */
        public BluetoothAndSocketService getService() {
            return BluetoothAndSocketService.this;
        }
    }

}
