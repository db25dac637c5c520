/*
 * Lets the user search for nearby Bluetooth devices and send the file given by
 * ApkUtil.getCurrApk() to one of them. BluetoothTool performs the search and the transfer. Devices
 * it finds go through searchListener into the shared devices list, which DeviceListAdapter
 * displays, and tapping an entry asks for confirmation before sending. A background HandlerThread
 * waits for a busy tool before searching, rather than waiting on the UI thread. The device list is
 * carried over configuration changes, and result codes report the last search or send outcome. On
 * destroy, Bluetooth is switched off if it was off when the screen opened.
 */
package com.ai.ipu.mobile.common.bluetooth.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.app.ApkUtil;
import com.ai.ipu.mobile.common.bluetooth.listener.OnSearchDeviceListener;
import com.ai.ipu.mobile.common.bluetooth.util.BluetoothTool;
import com.ai.ipu.mobile.ui.HintUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙文件传送的activity类
 * 
 */
public class ShareByBluetoothActivity extends Activity {
    private List<BluetoothDevice> devices;
    private Button searchButton, exitButton;
    private ListView deviceListView;
    private Handler handler;
    private BluetoothTool bluetoothTool;
    private ProgressDialog progressDialog;
    private boolean wasBluetoothEnabled;

    /**
     * Runs before onCreate, so the Activity has no context yet. BluetoothTool is created in
     * onCreate, once the Activity is attached.
     */
    public ShareByBluetoothActivity() {
        // This thread's looper backs handler, so runnables posted in startSearch, including the
        // 500 ms polling loop, run off the UI thread.
        HandlerThread thread = new HandlerThread("bluetoothHandler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Returns the builder unshown, so callers must call show(). The listener runs only for the yes
     * button, and no dismisses the dialog without action.
     */
    private AlertDialog.Builder showConfirmDialog(String msg,
            DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(this).setTitle("确认").setMessage(msg)
                .setPositiveButton("是", listener).setNegativeButton("否", null);
    }

    /**
     * One dialog instance is reused across searches; only its message changes, and the caller
     * shows it.
     */
    private ProgressDialog showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        return progressDialog;
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    // listview 监听器
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view,
                int position, long id) {
            BluetoothDevice device = (BluetoothDevice) adapterView
                    .getItemAtPosition(position);
            String msg = getResources().getString(R.string.sa_confirm_share);
            showConfirmDialog(msg, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Result 981 means the send call returned without an exception, and 982 means
                    // it threw; the failure is also shown to the user.
                    try {
                        bluetoothTool.sendFile(ApkUtil.getCurrApk(), device);
                        setResult(981);
                    } catch (Exception e) {
                        setResult(982);
                        HintUtil.alert(ShareByBluetoothActivity.this, "文件分享异常:"
                                + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }).show();
        }
    };

    /* 蓝牙监听器 */
    OnSearchDeviceListener searchListener = new OnSearchDeviceListener() {
        public boolean onFound(BluetoothDevice device) {
            // A device that is already listed is ignored, so a device reported more than once gets
            // one row; BluetoothDevice equality compares addresses.
            if (!devices.contains(device)) {
                devices.add(device);
                refreshDeviceList();
            }
            return false;
        }

        public void onFinished() {
            dismissProgressDialog();
        }
    };

    private void startSearch() {
        try {
            showProgressDialog(getResources().getString(R.string.sa_searching))
                    .show();
            if (bluetoothTool.isBusy()) {
                handler.post(new Runnable() {
                    public void run() {
                        // The field is reread on each poll because onDestroy sets it to null,
                        // which ends the loop so that no search starts for a closed screen. An
                        // interrupt ends the wait early, and the search then proceeds.
                        BluetoothTool tool = bluetoothTool;
                        try {
                            while (tool != null && tool.isBusy()) {
                                Thread.sleep(500);
                                tool = bluetoothTool;
                            }
                        } catch (InterruptedException e) {
                        }
                        if (tool != null) {
                            tool.searchDevice(searchListener, true);
                        }
                    }
                });
            } else {
                bluetoothTool.searchDevice(searchListener, true);
            }
            // 991 is set as soon as a search is requested, before any device is found; 992
            // replaces it if the request throws.
            setResult(991);
        } catch (Exception e) {
            dismissProgressDialog();
            setResult(992);
            HintUtil.alert(this, "搜索蓝牙设备异常:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void refreshDeviceList() {
        // The adapter is notified on the UI thread, as adapters require, whichever thread
        // BluetoothTool delivers onFound on.
        runOnUiThread(new Runnable() {
            public void run() {
                ((BaseAdapter) deviceListView.getAdapter())
                        .notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            bluetoothTool = new BluetoothTool(this);
        } catch (Exception e) {
            // Without a BluetoothTool nothing else on this screen can work, so it closes, and the
            // return skips the layout setup below.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "蓝牙初始化出错!", 1).show();
            finish();
            return;
        }
        // Recorded before any search so that onDestroy can leave Bluetooth in the state the screen
        // found it in.
        wasBluetoothEnabled = bluetoothTool.isEnabled();
        setContentView(R.layout.share_apk_activity);
        searchButton = (Button) findViewById(R.id.search);
        exitButton = (Button) findViewById(R.id.exit);

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clears the shared list before each manual search so results from an earlier
                // search are not kept.
                devices.clear();
                startSearch();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        if (devices == null) {
            // Reuses the list returned by onRetainNonConfigurationInstance after a configuration
            // change; otherwise the list starts empty.
            devices = (List<BluetoothDevice>) getLastNonConfigurationInstance() == null ? new ArrayList<BluetoothDevice>()
                    : (List<BluetoothDevice>) getLastNonConfigurationInstance();
        }
        deviceListView = ((ListView) findViewById(R.id.deviceListView));
        // The adapter holds the same list object, so additions from onFound appear once
        // refreshDeviceList notifies it.
        deviceListView.setAdapter(new DeviceListAdapter(this, devices,
                R.layout.share_apk_device_list_item));
        deviceListView.setOnItemClickListener(itemClickListener);
        // The hint and the automatic search happen only when no devices were carried over. The
        // autosearch extra defaults to true, so a caller must pass false to suppress the search.
        if (devices.size() == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.sa_tip), 1)
                    .show();
            boolean autoStartSearch = getIntent().getBooleanExtra(
                    "autosearch", true);
            if (autoStartSearch && devices.size() == 0) {
                startSearch();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Turns Bluetooth off only if it is on now but was off when the screen opened. Nulling the
        // tool also ends a pending wait loop in startSearch.
        if (bluetoothTool != null && bluetoothTool.isEnabled() && !wasBluetoothEnabled) {
            bluetoothTool.closeBluetooth();
        }
        bluetoothTool = null;
        handler = null;
    }

    @Override
    @Deprecated
    public Object onRetainNonConfigurationInstance() {
        return this.devices;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the screen; repeats from a held key do not, and every
        // event still goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设备列表项<br>
     * 
     * <p>
     */
    public static class DeviceListAdapter extends BaseAdapter {
        private List<BluetoothDevice> devices;
        private Activity activity;
        private int layoutResId;

        public DeviceListAdapter(Activity activity,
                List<BluetoothDevice> devices, int layoutResId) {
            this.devices = devices;
            this.activity = activity;
            this.layoutResId = layoutResId;
        }

        public int getCount() {
            return devices.size();
        }

        public Object getItem(int i) {
            return devices.get(i);
        }

        public long getItemId(int i) {
            // Item ids are list positions, so they change when the list is cleared and refilled.
            return i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            BluetoothDevice device = devices.get(i);
            // Reuses the recycled row when one is given and inflates the layout only for new rows;
            // the layout must contain deviceNameTV and macAddressTV.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(layoutResId, null);
            }
            TextView deviceNameTV = (TextView) view
                    .findViewById(R.id.deviceNameTV);
            TextView macAddressTV = (TextView) view
                    .findViewById(R.id.macAddressTV);

            deviceNameTV.setText(device.getName());
            macAddressTV.setText(device.getAddress());
            return view;
        }
    }
}
