/*
 * Sends a base64-encoded file to an inkjet printer over Bluetooth LE or a TCP socket, driven by a
 * chain of dialogs and broadcast events. printByInkjetPrinters converts the payload to hex
 * strings, registers bluetoothGattReceiver, creates the BluetoothAndSocketUtil helper with
 * uiHandler and, once permissions allow, binds BluetoothAndSocketService and asks for a connection
 * type. Bluetooth goes scan, pick device, connect, MTU request, service discovery, chunked write;
 * WiFi goes IP entry, socket connect, write. Progress comes back through uiHandler, and
 * finishOperation undoes the receiver registration and service binding once per run.
 */
package com.normeria.yth.plugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.sdk.permission.core.PermissionCallback;
import app.sdk.permission.core.PermissionRequest;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.normeria.yth.adapter.DeviceListAdapter;
import com.normeria.yth.func.BluetoothAndSocketService;
import com.normeria.yth.renew.R;
import com.normeria.yth.util.BluetoothAndSocketUtil;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.HexUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ModelContent;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class InkjetPrinter extends Plugin {

    /**
     * Spinner shown while a connection is pending; the receiver dismisses it on connect,
     * disconnect, service discovery or socket failure.
     */
    private ProgressDialog connectProgress;
    private AlertDialog connectTypeDialog;
    /**
     * Record whether the receiver is registered and the service bound, so finishOperation only
     * undoes what actually happened.
     */
    private boolean mIsRegisterReceiver = false;
    private boolean mIsBindService = false;
    /**
     * Set by the first finishOperation call; reset at the start of each print so a new run can
     * clean up again.
     */
    private boolean mdoFinishOperationTag = false;
    private ProgressDialog sendProgress;

    /**
     * Recreated on every print request; the receiver, scan callback and dialogs all act on the
     * current instance.
     */
    BluetoothAndSocketUtil bluetoothAndSocketUtil;

    ServiceConnection serviceConnection;

    /**
     * Expects args[0] to be a JSON object string with fileName and base64; missing keys become
     * empty strings. prepareData runs before the helper exists, so hexData and fileNameHex are
     * ready before any connection can complete and start a send.
     */
    public void printByInkjetPrinters(JSONArray args) throws JSONException {
        IData params = new DataMap(args.getString(0));
        fileName = params.getString("fileName", "");
        base64Data = params.getString("base64", "");
        // On API 33 and above the receiver is registered as not exported, so only broadcasts from
        // inside the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(bluetoothGattReceiver,
                    createReceiverFilter(), Context.RECEIVER_NOT_EXPORTED); // 注册广播接收者
        } else {
            context.registerReceiver(bluetoothGattReceiver,
                    createReceiverFilter()); // 注册广播接收者
        }
        mIsRegisterReceiver = true;
        mdoFinishOperationTag = false;

        prepareData();
        bluetoothAndSocketUtil = new BluetoothAndSocketUtil(context, uiHandler);
        serviceConnection = bluetoothAndSocketUtil.getServiceConnection();
        // Below API 23 there are no runtime permissions, so the flow goes straight to the
        // Bluetooth check; if checkBluetoothIsOk fails, no service is bound and no dialog appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestBluetoothPermissions();
        } else {
            if (bluetoothAndSocketUtil.checkBluetoothIsOk()) {
                bindBluetoothService();
                showConnectionChoice();
            }
        }
    }

    /**
     * From API 31 Bluetooth scanning and connecting need BLUETOOTH_SCAN and BLUETOOTH_CONNECT;
     * earlier versions need location permission for LE scans. The flow continues only when every
     * permission is granted and Bluetooth passes checkBluetoothIsOk; a partial grant does nothing,
     * and a denial only shows a toast.
     */
    private void requestBluetoothPermissions() {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        } else {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }

        PermissionRequest request = PermissionRequest.with(context);
        request.permissions(permissions);
        request.request(new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean isAllGranted) {
                if (isAllGranted && bluetoothAndSocketUtil.checkBluetoothIsOk()) {
                    bindBluetoothService();
                    showConnectionChoice();
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions, boolean noPrompt) {
                Toast.makeText(context, "获取蓝牙相关权限失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Advances the connection step by step from broadcasts: GATT connected triggers an MTU
     * request, SET_MTU triggers service discovery, discovered services trigger the Bluetooth send,
     * and a socket connect triggers the socket send. A GATT disconnect, a failed service lookup or
     * a failed socket connect ends the run through finishOperation.
     */
    private final BroadcastReceiver bluetoothGattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.SET_MTU".equals(action)) {
                bluetoothAndSocketUtil.discoverServices();
            } else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.i(TAG, context.getString(R.string.bt_connected_mtu));
                bluetoothAndSocketUtil.requestMtu();
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // GATT 连接断开
                finishOperation(); // 完成操作
                Toast.makeText(context, R.string.bt_disconnected,
                        Toast.LENGTH_SHORT).show();
                Log.i(TAG, context
                        .getString(R.string.bt_disconnected));
                if (null != connectProgress) {
                    connectProgress.dismiss();
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                // 已发现 GATT 服务
                if (null != connectProgress) {
                    connectProgress.dismiss();
                }
                if (bluetoothAndSocketUtil.getServiceAndCharacteristics()) {
                    // 获取到服务和特征
                    Toast.makeText(context,
                            R.string.bt_connected_suc, Toast.LENGTH_SHORT)
                            .show();
                    Log.i(TAG,
                            context.getString(R.string.bt_connected_suc));
                    // Bluetooth chunk size comes from ModelContent.oneBluetoothPackageSize, while
                    // the socket path uses a fixed 65535.
                    sendBluetoothData(ModelContent.oneBluetoothPackageSize);
                } else {
                    Toast.makeText(context,
                            R.string.get_service_failed, Toast.LENGTH_SHORT)
                            .show();
                    Log.i(TAG,
                            context.getString(R.string.get_service_failed));
                    finishOperation();
                }
            } else if ("com.example.socket.ACTION_SOCKET_CONNECTED".equals(action)) {
                if (null != connectProgress) {
                    connectProgress.dismiss();
                }
                sendSocketData();
            } else if ("com.example.socket.ACTION_SOCKET_CONNECTED_FAILED".equals(action)) {
                if (null != connectProgress) {
                    connectProgress.dismiss();
                }
                Toast.makeText(context, "客户端连接服务器失败,请输入正确的IP地址，并检查设备网络状态", Toast.LENGTH_SHORT).show();
                finishOperation();
            }
        }
    };


    /**
     * The first call unregisters the receiver and disconnects and unbinds the service; later calls
     * only log. Android throws IllegalArgumentException when an unregistered receiver is
     * unregistered, and the two flags keep that call from repeating.
     */
    private void finishOperation() {
        Log.i(TAG, "...doFinishOperation()...mdoFinishOperationTag = " + mdoFinishOperationTag);
        if (!mdoFinishOperationTag) {
            mdoFinishOperationTag = true;
            if (mIsRegisterReceiver) {
                context.unregisterReceiver(bluetoothGattReceiver);
                mIsRegisterReceiver = false;
            }
            if (mIsBindService) {
                // serviceDisconnect runs while the service is still bound, before unbindService
                // releases it.
                bluetoothAndSocketUtil.serviceDisconnect();
                context.unbindService(serviceConnection);
                mIsBindService = false;
            }
        }

    }


    String fileName;
    String base64Data;
    String hexData;
    String fileNameHex;


    /**
     * Malformed base64 throws IllegalArgumentException out of printByInkjetPrinters; an empty
     * base64 string decodes to zero bytes.
     */
    private void prepareData() {
        final byte[] decoded = Base64.getDecoder().decode(base64Data);
        hexData = HexUtil.encodeHexStr(decoded);
        fileNameHex = HexUtil.str2HexStr(fileName);
    }

    /**
     * Calls finishOperation so a plugin destroyed mid-transfer still releases the receiver and the
     * service binding.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("", "....onDestroy()...");
        finishOperation();
    }

    /**
     * Splits the file name and data into package-size strings through CommonUtil, shows the
     * progress dialog on the calling thread, then writes on a new thread to keep the UI thread
     * free. The helper was given uiHandler, whose 123 and 124 cases update and close this dialog.
     */
    private void sendBluetoothData(int packageSize) {

        ArrayList<String> sendDatas = CommonUtil.getDataStrList(fileNameHex, hexData, packageSize);
        showSendDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                bluetoothAndSocketUtil.writeDatasByBluetooth(sendDatas);
            }
        }).start();
    }

    private void showProgress(String content) {
        connectProgress = ProgressDialog.show(context, "",
                content);
        connectProgress.show();
    }

    /**
     * Created on the plugin's construction thread, so the delayed scan stop runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    AlertDialog deviceDialog;
    ListView deviceListView;

    /**
     * Enabling schedules a stop 10000 ms later before starting the LE scan; disabling stops the
     * scan at once.
     */
    private void scanDevices(boolean enable) {
        if (enable) {

            // 10秒后停止查找搜索.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAndSocketUtil.stopScan(scanCallback);
                }
            }, 10000);
            bluetoothAndSocketUtil.startScan(scanCallback);
        } else {
            bluetoothAndSocketUtil.stopScan(scanCallback);
        }
    }

    DeviceListAdapter deviceAdapter;

    /**
     * Runs on the main thread: 125 carries a BluetoothDevice from scanCallback that is added to
     * the list before the dialog is resized; 123 carries an Integer progress value for
     * sendProgress; 124 sets progress to 100, closes the dialog, shows a toast and ends the run.
     * Any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 125: // 发现新设备
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    deviceAdapter.addDevice(device);
                    deviceAdapter.notifyDataSetChanged();
                    CommonUtil.setDialogHeight(context, deviceDialog, deviceListView);
                    break;
                case 123:
                    sendProgress.setProgress((Integer) msg.obj);
                    break;
                case 124:
                    sendProgress.setProgress(100);
                    sendProgress.dismiss();
                    Toast.makeText(context,
                            "发送完成", Toast.LENGTH_SHORT).show();
                    finishOperation();
                    break;
            }
        }

    };
    /**
     * Forwards only devices reporting a non-empty name, posting them through uiHandler so the
     * adapter and dialog are updated on the handler's thread.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            if (!TextUtils.isEmpty(device.getName())) { // 如果没有名字,不添加
                Message msg = new Message();
                msg.obj = device;
                msg.what = 125;
                uiHandler.sendMessage(msg);
            }

        }
    };

    public InkjetPrinter(IIpuMobile iIpuMobile) {
        super(iIpuMobile);
    }

    /**
     * Uses a package size of 65535, so the socket path sends far fewer packages than the Bluetooth
     * one.
     */
    private void sendSocketData() {
        ArrayList<String> sendDatas = CommonUtil.getDataStrList(fileNameHex, hexData, 65535);
        showSendDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                bluetoothAndSocketUtil.sendDatasBySocket(sendDatas);
            }
        }).start();
    }

    /**
     * A new horizontal dialog per send with range 0 to 100, matching the values uiHandler sets,
     * with 100 set on completion.
     */
    private void showSendDialog() {
        sendProgress = new ProgressDialog(context);
        sendProgress.setTitle("正在发送");
        sendProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        sendProgress.setMax(100);
        sendProgress.show();
    }

    /**
     * mIsBindService keeps bindService's result, so a failed bind is never unbound later.
     */
    private void bindBluetoothService() {
        Intent gattServiceIntent = new Intent(context,
                BluetoothAndSocketService.class);
        mIsBindService = context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private static IntentFilter createReceiverFilter() {
        IntentFilter intentFilter = new IntentFilter(); // 新建IntentFilter
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED"); // 添加各个action
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.SET_MTU");
        intentFilter.addAction("com.example.socket.ACTION_SOCKET_CONNECTED");
        intentFilter.addAction("com.example.socket.ACTION_SOCKET_CONNECTED_FAILED");
        return intentFilter;
    }

    /**
     * Builds the device list dialog and starts scanning before showing it. Tapping a device stops
     * the scan, closes the list and connects by its address, after which the receiver's GATT
     * broadcasts take over; Cancel stops the scan and ends the run.
     */
    private void showBluetoothDevices() {
        View view = View.inflate(context, R.layout.devices_dialog, null);
        deviceListView = (ListView) view.findViewById(R.id.lv_carids);
        deviceAdapter = new DeviceListAdapter(context);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bluetoothAndSocketUtil.stopScan(scanCallback);
                deviceDialog.dismiss();
                showProgress("蓝牙连接中...");
                String address = deviceAdapter.getDevice(position).getAddress();
                bluetoothAndSocketUtil.connectBluetooth(address);
            }
        });
        refreshDevices();
        deviceDialog = new AlertDialog.Builder(context)
                .setTitle("蓝牙设备列表")
                .setView(view)
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bluetoothAndSocketUtil.stopScan(scanCallback);
                        finishOperation();
                        dialog.dismiss();
                    }
                })
                .create();
        deviceDialog.show();
    }

    /**
     * Chooses by the label of the tapped item: the Bluetooth entry opens the device list, any
     * other entry opens the WiFi IP dialog. Cancel ends the run.
     */
    private void showConnectionChoice() {
        String[] connectChoices = new String[]{"蓝牙", "WIFI"};
        connectTypeDialog = new AlertDialog.Builder(context)
                .setTitle("选择连接方式")
                .setCancelable(false)
                .setItems(connectChoices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.equals("蓝牙", connectChoices[which])) {
                            showBluetoothDevices();
                        } else {
                            showWifiConnect();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishOperation();
                        dialog.dismiss();
                    }
                })
                .create();
        if (!connectTypeDialog.isShowing()) {
            connectTypeDialog.show();
        }

    }

    AlertDialog wifiDialog;
    EditText ipInput;

    /**
     * An empty IP ends the run with a toast; otherwise it connects to port 6080 and waits for the
     * socket broadcasts to continue.
     */
    private void showWifiConnect() {
        View wi = View.inflate(context, R.layout.wifi_input_dialog, null);
        ipInput = (EditText) wi.findViewById(R.id.et_ip);
        wifiDialog = new AlertDialog.Builder(context)
                .setTitle("连接设备")
                .setCancelable(false)
                .setView(wi)
                .setPositiveButton("连接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input_server_ip = ipInput.getText().toString();
                        if (input_server_ip.length() > 0) {
                            showProgress("wifi连接中...");
                            bluetoothAndSocketUtil.connectSocket(input_server_ip, 6080);
                        } else {
                            finishOperation();
                            Toast.makeText(context, "请输入IP地址", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishOperation();
                        dialog.dismiss();
                    }
                })
                .create();
        wifiDialog.show();
    }

    /**
     * Clears earlier results so a device is not listed twice across scans, then starts a new scan.
     */
    private void refreshDevices() {
        deviceAdapter.clear();
        scanDevices(true);
    }

}
