/*
 * Shows a modal printer picker that searches for printers through the shared api, filters the hits
 * by name, and lists them for the user to choose from. getInstance stores the api and context in
 * static fields and returns one shared instance. The setters tune filterFlags, tabFlags and
 * keyword, then showDialog builds the layout on the main thread through createDialog, which starts
 * the first search. startSearch fills the shared devices list from the search callbacks and
 * re-attaches the adapter, while four searching flags decide when the spinner gives way to the
 * refresh button. A tapped row is passed to the ResultCallback, and scanner output arriving in
 * onMessage becomes NetworkResult entries for onResults.
 */
package app.scan.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import app.log.Logger2;
import app.permission.PermissionHelper;
import app.printer.callback.MessageCallback;
import app.printer.callback.ResultCallback;
import app.printer.label.DrawableUtils;
import app.printer.label.PrintManager;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothBLESearchHelper;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;
import com.ixvodor.wewinprinter_connect.network.NetworkResult;
import com.ixvodor.wewinprinter_connect.network.NetworkSearchHelper;
import com.ixvodor.wewinprinter_connect.wifi.WifiSearchHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: PrinterSearchDialog   弹出式打印机搜索类
 * @Description: 弹出打印机选择列表
 */
public class PrinterSearchDialog implements MessageCallback {

    /**
     * Selects which search startSearch runs, which name field isDuplicate compares, and which
     * result batches the search callbacks accept.
     */
    public enum ConnectionType {
        BLUETOOTH,     //蓝牙连接方式
        WIFI,          //无线连接方式
        NETWORK        //网络接入方式
    }

    // 位掩码：1 蓝牙，2 网络
    private int filterFlags = 3;
    /**
     * Picks the default tab when both filter bits are set: 1 highlights and searches Bluetooth,
     * and 2 highlights and searches the network.
     */
    private int tabFlags = 1;
    /**
     * Current search mode. Each success callback checks it, so a batch that arrives after the user
     * has switched tabs is dropped instead of mixed into the new list.
     */
    private ConnectionType connectionType = ConnectionType.BLUETOOTH;

    /**
     * One list shared by the adapter, the search callbacks and the item-click handler. startSearch
     * clears it, callbacks append to it, and a click indexes into it by row position.
     */
    private List<Object> devices = new ArrayList<>();
    private DeviceAdapter adapter;
    private ListView listView;
    private ProgressBar progressBar;
    private Button refreshButton;

    /**
     * Assigned on the main thread inside showDialog's posted runnable; dismissDialog closes it
     * only while it is showing.
     */
    private AlertDialog dialog = null;

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance to another thread.
     */
    private static volatile PrinterSearchDialog instance;

    /**
     * Static and overwritten by every getInstance call, so the searches, stop calls and
     * printer-name checks all go through the api passed most recently.
     */
    @SuppressLint("StaticFieldLeak")
    private static ixvodorPrinterOperateAPI api;
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private ResultCallback selectListener;

    /**
     * Case-insensitive name-prefix filter shared by all search modes; null or empty lets every
     * name through.
     */
    private static String keyword = "";

    //屏幕宽度，单位：像素
    private int dialogWidth;
    //屏幕高度，单位：像素
    private int dialogHeight;

    /**
     * One flag per running search. Each failure or finish callback clears its own flag, and the
     * spinner is swapped for the refresh button only when none of the other flags are still set.
     */
    private boolean bluetoothSearching = false;
    private boolean bleSearching = false;
    private boolean wifiSearching = false;
    private boolean networkSearching = false;

    /**
     * Private, so instances come only from getInstance. It also sets the static context, which
     * getInstance has already set to the same value.
     */
    private PrinterSearchDialog(Context context) {
        PrinterSearchDialog.context = context;
    }

    /**
     * The static api and context are replaced on every call, even when the instance already
     * exists. A later call therefore redirects the existing dialog to the new context and api. The
     * instance itself is created once, under the class lock.
     */
    public static PrinterSearchDialog getInstance(ixvodorPrinterOperateAPI api, Context context) {
        PrinterSearchDialog.api = api;
        PrinterSearchDialog.context = context;
        if (instance == null) {
            synchronized (PrinterSearchDialog.class) {
                if (instance == null) {
                    instance = new PrinterSearchDialog(PrinterSearchDialog.context);
                }
            }
        }
        return instance;
    }

    /**
     * 使标签高亮与指定按钮的边框颜色设为指定颜色
     *
     * @param layout      标签所在布局
     * @param highlightId 需高亮的按钮id
     */
    private void highlightTab(LinearLayout layout, int highlightId) {
        // Every child must be a Button whose background is a GradientDrawable, or the casts throw.
        // The tab buttons built in createDialog meet this. The chosen tab gets a blue fill with
        // white text, and the others get a white fill, grey border and black text.
        for (int i = 0; i < layout.getChildCount(); i++) {
            Button childButton = (Button) layout.getChildAt(i);
            if (childButton.getId() == highlightId) {
                childButton.setTextColor(Color.WHITE);
                ((GradientDrawable) childButton.getBackground()).setStroke(2, Color.BLUE);
                ((GradientDrawable) childButton.getBackground()).setColor(Color.BLUE);
            } else {
                childButton.setTextColor(Color.BLACK);
                ((GradientDrawable) childButton.getBackground()).setStroke(2, Color.LTGRAY);
                ((GradientDrawable) childButton.getBackground()).setColor(Color.WHITE);
            }
        }
    }

    /**
     * 开始单独搜索
     *
     * @param adapter       列表适配器
     * @param progressBar   搜索进度条
     * @param refreshButton 刷新按钮
     */
    private void startSearch(final DeviceAdapter adapter, final ProgressBar progressBar, final Button refreshButton) {
        // The spinner and hidden refresh button are set before branching, and the list is emptied,
        // so each new search starts from a blank list.
        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        devices.clear();
        if (connectionType == ConnectionType.NETWORK) {
            networkSearching = true;
            // Network search: results arrive in onSearchNetworkSuccess, possibly more than once,
            // and the search ends with either the failed or the over callback.
            api.doSearchNetwork(context, new NetworkSearchHelper.SearchNetworkListener() {
                @Override
                public void onSearchNetworkFailed(NetworkSearchHelper.ErrorType errorType) {
                    networkSearching = false;
                    System.out.println(errorType);
                    // The spinner stays while any other search flag is still set, so only the last
                    // search to end restores the refresh button.
                    if (!bluetoothSearching && !bleSearching && !wifiSearching) {
                        progressBar.setVisibility(View.INVISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSearchNetworkSuccess(List<NetworkResult> data) {
                    // Drops network results when the user has already moved to another mode.
                    if (connectionType != ConnectionType.NETWORK) {
                        return;
                    }
                    for (int i = 0; i < data.size(); i++) {
                        NetworkResult device = data.get(i);
                        if (device != null && device.getDeviceName() != null) {
                            // An entry is kept only if its name starts with the keyword, is not
                            // already listed, and is accepted by isIxvodorPrinter. Entries with a
                            // null name are skipped.
                            if ((keyword == null || "".equals(keyword) || device.getDeviceName().toUpperCase().startsWith(keyword.toUpperCase())) && !isDuplicate(device)) {
                                if (api.isIxvodorPrinter(device.getDeviceName())) {
                                    devices.add(device);
                                }
                            }
                        }
                    }
                    // Re-setting the adapter makes the list redraw with the new entries. It also
                    // attaches the adapter captured for this search, which a tab click may have
                    // just created.
                    listView.setAdapter(adapter);
                }

                @Override
                public void onSearchNetworkOver(List<NetworkResult> data) {
                    networkSearching = false;
                    if (!bluetoothSearching && !bleSearching && !wifiSearching) {
                        progressBar.setVisibility(View.INVISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else if (connectionType == ConnectionType.WIFI) {
            // When checking is enabled and fine location is missing, permission is requested and
            // logged, but the search below starts anyway without waiting for the answer.
            if (PrintManager.needPermissionCheck) {
                if (!PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    PermissionHelper.requestPermission(context, null, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                    Logger2.log("Wifi搜索，需要开启定位权限");
                }
            }
            // Wi-Fi search follows the same pattern as the network branch, filtering on SSID.
            wifiSearching = true;
            api.doSearchWifi(context, new WifiSearchHelper.SearchWifiListener() {
                @Override
                public void onSearchWifiFailed(WifiSearchHelper.ErrorType errorType) {
                    wifiSearching = false;
                    System.out.println(errorType);
                }

                @Override
                public void onSearchWifiSuccess(List<ScanResult> data) {
                    // Ignores Wi-Fi results once the mode is no longer WIFI.
                    if (connectionType != ConnectionType.WIFI) {
                        return;
                    }
                    for (int i = 0; i < data.size(); i++) {
                        ScanResult device = data.get(i);
                        if (device != null && device.SSID != null) {
                            // A result is kept when its SSID starts with the keyword (case
                            // ignored), no listed entry has the same SSID, and isIxvodorPrinter
                            // accepts it.
                            if ((keyword == null || "".equals(keyword) || device.SSID.toUpperCase().startsWith(keyword.toUpperCase())) && !isDuplicate(device)) {
                                if (api.isIxvodorPrinter(device.SSID)) {
                                    devices.add(device);
                                }
                            }
                        }
                    }
                    listView.setAdapter(adapter);
                }

                @Override
                public void onSearchWifiOver(List<ScanResult> data) {
                    // Restores the refresh button only when no other search flag is still set.
                    wifiSearching = false;
                    if (!bluetoothSearching && !bleSearching && !networkSearching) {
                        progressBar.setVisibility(View.INVISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // Any mode other than NETWORK or WIFI runs the Bluetooth branch, which starts a
            // classic and a BLE search side by side.
            if (PrintManager.needPermissionCheck) {
                if (!PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    PermissionHelper.requestPermission(context, null, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                    Logger2.log("蓝牙搜索，需要开启定位权限");
                }
            }
            // Both flags are raised before either search starts. Whichever search ends first then
            // sees the other still running and leaves the spinner visible.
            bluetoothSearching = true;
            bleSearching = true;
            api.doSearchBluetooth(context, new BluetoothSearchHelper.SearchBluetoothListener() {
                @Override
                public void onSearchBluetoothFailed(BluetoothSearchHelper.BluetoothErrorType errorType) {
                    bluetoothSearching = false;
                    // The classic-search error is printed only when the BLE search is no longer
                    // running.
                    if (!bleSearching) {
                        System.out.println(errorType);
                    }
                    if (!bluetoothSearching && !wifiSearching && !networkSearching) {
                        progressBar.setVisibility(View.INVISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSearchBluetoothOver(List<BluetoothDevice> data) {
                    // Clears only the classic flag, then restores the refresh button when BLE,
                    // Wi-Fi and network searches have all ended.
                    bluetoothSearching = false;
                    if (!bleSearching && !wifiSearching && !networkSearching) {
                        progressBar.setVisibility(View.INVISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSearchBluetoothSuccess(List<BluetoothDevice> data) {
                    // Late Bluetooth results are discarded when the user has switched to another
                    // mode.
                    if (connectionType != ConnectionType.BLUETOOTH) {
                        return;
                    }
                    for (int i = 0; i < data.size(); i++) {
                        BluetoothDevice device = data.get(i);
                        if (device != null && device.getName() != null) {
                            // Same filter as the other modes, applied to getName(). Unnamed
                            // devices were already skipped one line up.
                            if ((keyword == null || "".equals(keyword) || device.getName().toUpperCase().startsWith(keyword.toUpperCase())) && !isDuplicate(device)) {
                                if (api.isIxvodorPrinter(device.getName())) {
                                    devices.add(device);
                                }
                            }
                        }
                    }
                    listView.setAdapter(adapter);
                }
            });
            // The BLE search appends to the same list as the classic search. Because isDuplicate
            // matches by name, a printer reported by both scans is listed once.
            api.doSearchBluetoothBLE(context, new BluetoothBLESearchHelper.SearchBluetoothBLEListener() {
                @Override
                public void onSearchBluetoothFailed(BluetoothBLESearchHelper.BluetoothBLEErrorType errorType) {
                    bleSearching = false;
                    if (!bluetoothSearching) {
                        System.out.println(errorType);
                    }
                    if (!bluetoothSearching && !wifiSearching && !networkSearching) {
                        progressBar.setVisibility(View.INVISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSearchBluetoothOver(List<BluetoothDevice> data) {
                    // Ends the BLE part and shows the refresh button only once the classic search
                    // has also finished.
                    bleSearching = false;
                    if (!bluetoothSearching && !wifiSearching && !networkSearching) {
                        progressBar.setVisibility(View.INVISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSearchBluetoothSuccess(List<BluetoothDevice> data) {
                    // BLE results are likewise dropped outside Bluetooth mode.
                    if (connectionType != ConnectionType.BLUETOOTH) {
                        return;
                    }
                    for (int i = 0; i < data.size(); i++) {
                        BluetoothDevice device = data.get(i);
                        if (device != null && device.getName() != null) {
                            if ((keyword == null || "".equals(keyword) || device.getName().toUpperCase().startsWith(keyword.toUpperCase())) && !isDuplicate(device)) {
                                if (api.isIxvodorPrinter(device.getName())) {
                                    devices.add(device);
                                }
                            }
                        }
                    }
                    listView.setAdapter(adapter);
                }
            });
        }
    }

    /**
     * 判断是否重复发现的打印机设备
     *
     * @param device 设备
     * @return 是否重复
     */
    private boolean isDuplicate(Object device) {
        // Compares only entries of the type that belongs to the current mode, skipping the others.
        // A match is made on device name alone. For example, two BluetoothDevice objects both
        // named P1 count as duplicates even if their hardware addresses differ.
        for (Object existingDevice : devices) {
            String deviceNameExisting = "";
            String deviceNameNew = "";
            if (connectionType == ConnectionType.NETWORK) {
                if (!(existingDevice instanceof NetworkResult) || !(device instanceof NetworkResult)) {
                    continue;
                }
                deviceNameExisting = ((NetworkResult) existingDevice).getDeviceName();
                deviceNameNew = ((NetworkResult) device).getDeviceName();
            }
            if (connectionType == ConnectionType.WIFI) {
                if (!(existingDevice instanceof ScanResult) || !(device instanceof ScanResult)) {
                    continue;
                }
                deviceNameExisting = ((ScanResult) existingDevice).SSID;
                deviceNameNew = ((ScanResult) device).SSID;
            }
            if (connectionType == ConnectionType.BLUETOOTH) {
                if (!(existingDevice instanceof BluetoothDevice) || !(device instanceof BluetoothDevice)) {
                    continue;
                }
                deviceNameExisting = ((BluetoothDevice) existingDevice).getName();
                deviceNameNew = ((BluetoothDevice) device).getName();
            }
            // The comparison is exact and case-sensitive, unlike the keyword prefix test, which
            // ignores case.
            if (deviceNameExisting.equals(deviceNameNew)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 创建打印机搜索列表窗口
     *
     * @param listener 打印机选择回调
     * @return AlertDialog 提示框
     */
    private AlertDialog createDialog(final ResultCallback listener) {
        // Not cancelable, so the back key and taps outside do not close it. Only Cancel or
        // choosing a row closes it, and both go through dismissDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);

        // 创建一个相对布局作为对话框的布局参数
        RelativeLayout layout = new RelativeLayout(context);
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(20);
        layout.setBackgroundDrawable(drawable);

        //工具栏
        RelativeLayout toolBar = new RelativeLayout(context);
        // The toolbar height is 8% of the screen height, e.g. 160 px on a 2000 px screen. The scan
        // button size below is derived from this value.
        toolBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(ContextUtil.getScreenHeight(context) * 0.08f)));
        // Generated ids are needed because the list view is placed with BELOW and ABOVE rules that
        // reference the toolbar and bottom bar by id.
        toolBar.setId(DrawableUtils.nextId());
        layout.addView(toolBar);
        {
            //工具条下方 分隔线
            View spliteline = new View(context);
            LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, 4);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            spliteline.setBackgroundColor(Color.LTGRAY);
            spliteline.setLayoutParams(layoutParams1);
            toolBar.addView(spliteline);
        }

        final Button scanButton = new Button(context);
        {
            // The scan button is a square of 65% of the toolbar height, with a left margin of half
            // its width; a 160 px toolbar gives a 104 px button with a 52 px margin.
            int scanWidth = Math.round(toolBar.getLayoutParams().height * 0.65f);
            int scanHeight = Math.round(toolBar.getLayoutParams().height * 0.65f);
            LayoutParams scanLayoutParams = new LayoutParams(scanWidth, scanHeight);
            scanLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            scanLayoutParams.setMargins(Math.round(scanWidth / 2.0f), 0, 0, 0);
            scanButton.setLayoutParams(scanLayoutParams);
            // When the icon cannot be loaded, the button shows a text label instead.
            Drawable iconDrawable = DrawableUtils.loadDrawable("/cn/com/ixvodor/extapi/resources/ixvodor__scan_enable_icon.png");
            if (iconDrawable != null) {
                scanButton.setBackgroundDrawable(iconDrawable);
            } else {
                scanButton.setText("扫描");
                scanButton.setTextSize(12);
            }
            scanButton.setId(DrawableUtils.nextId());
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 停止搜索并打开扫描窗口
                    api.doStopSearch();

                    ScanDialog scanDialog = new ScanDialog(context);
                    scanDialog.setResultCallback(PrinterSearchDialog.this);
                    scanDialog.show();
                }
            });
            toolBar.addView(scanButton);
        }

        // The two-tab switch appears only when both filter bits are set; otherwise the toolbar
        // shows a plain title.
        if ((filterFlags & 1) != 0 && (filterFlags & 2) != 0) {
            final LinearLayout tabLayout = new LinearLayout(context);
            // The tab strip is 35% of the screen width, e.g. 378 px on a 1080 px screen. The loop
            // below then gives each of the two tabs 189 px.
            final LayoutParams tabLayoutParams = new LayoutParams(Math.round(dialogWidth * 0.35f), LayoutParams.WRAP_CONTENT);
            tabLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tabLayout.setLayoutParams(tabLayoutParams);
            tabLayout.setPadding(0, 15, 0, 15);
            toolBar.addView(tabLayout);

            final Button bluetoothButton = new Button(context);
            bluetoothButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            GradientDrawable backgroundDrawable = new GradientDrawable();
            // Radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
            // corners. Bluetooth is rounded on its left side and the LAN tab on its right side, so
            // together they read as one segmented control.
            backgroundDrawable.setCornerRadii(new float[]{20, 20, 0, 0, 0, 0, 20, 20});
            bluetoothButton.setBackgroundDrawable(backgroundDrawable);
            bluetoothButton.setText("蓝牙");
            bluetoothButton.setTextSize(13);
            bluetoothButton.setId(DrawableUtils.nextId());
            bluetoothButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scan button is only offered in network mode, so it is hidden when the
                    // Bluetooth tab is chosen.
                    scanButton.setVisibility(View.INVISIBLE);
                    highlightTab(tabLayout, v.getId());
                    connectionType = ConnectionType.BLUETOOTH;
                    devices.clear();
                    // 寻找蓝牙设备
                    adapter = new DeviceAdapter(context, connectionType, devices);
                    startSearch(adapter, progressBar, refreshButton);
                }
            });
            tabLayout.addView(bluetoothButton);

            final Button lanButton = new Button(context);
            lanButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setCornerRadii(new float[]{0, 0, 20, 20, 20, 20, 0, 0});
            lanButton.setBackgroundDrawable(backgroundDrawable);
            lanButton.setText("局域网");
            lanButton.setTextSize(13);
            lanButton.setId(DrawableUtils.nextId());
            lanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching to LAN shows the scan button, sets NETWORK mode and restarts the
                    // search with a network adapter.
                    scanButton.setVisibility(View.VISIBLE);
                    highlightTab(tabLayout, v.getId());
                    connectionType = ConnectionType.NETWORK;
                    devices.clear();
                    // 寻找网络设备
                    adapter = new DeviceAdapter(context, connectionType, devices);
                    startSearch(adapter, progressBar, refreshButton);
                }
            });
            tabLayout.addView(lanButton);

            //调整标签宽度一致
            for (int i = 0; i < tabLayout.getChildCount(); i++) {
                Button childButton = (Button) tabLayout.getChildAt(i);
                // Divides the strip width evenly by the number of tabs, so the tabs stay the same
                // width.
                childButton.setLayoutParams(new LinearLayout.LayoutParams(Math.round(tabLayout.getLayoutParams().width / (float) tabLayout.getChildCount()), LayoutParams.WRAP_CONTENT));
            }
            //设置缺省高亮页面
            highlightTab(tabLayout, (((tabFlags & 1) != 0) ? bluetoothButton.getId() : lanButton.getId()));
        } else {//仅仅标题
            final TextView titleText = new TextView(context);
            final LayoutParams titleTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleText.setLayoutParams(titleTextParams);
            toolBar.addView(titleText);
            // Bit 1 wins over bit 2. filterFlags 1 gives the Bluetooth title, 2 gives the network
            // title, and 0 gives the generic device title.
            titleText.setText((filterFlags & 1) != 0 ? "蓝牙列表" : ((filterFlags & 2) != 0) ? "网络列表" : "设备列表");
            titleText.setTextColor(Color.BLACK);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        // 根据缺省标签确定连接方式
        if ((filterFlags & 1) != 0 && (filterFlags & 2) != 0) {
            // With both tabs shown, bit 2 of tabFlags selects NETWORK. With a single mode, only
            // filterFlags 2 alone selects NETWORK; 1 or 0 fall back to BLUETOOTH.
            connectionType = ((tabFlags & 2) != 0) ? ConnectionType.NETWORK : ConnectionType.BLUETOOTH;
        } else {
            connectionType = ((filterFlags & 1) == 0 && (filterFlags & 2) != 0) ? ConnectionType.NETWORK : ConnectionType.BLUETOOTH;
        }
        //仅网络方式显示扫描按钮
        scanButton.setVisibility((connectionType == ConnectionType.NETWORK) ? View.VISIBLE : View.INVISIBLE);
        //列表适配器
        adapter = new DeviceAdapter(context, connectionType, devices); // 指定设备列表数据
        // 创建显示进度条或刷新按钮的布局
        final RelativeLayout refreshLayout = new RelativeLayout(context);
        // The bottom bar is 7% of the screen height and pinned to the bottom, and the list fills
        // the space between it and the toolbar.
        final LayoutParams refreshLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(ContextUtil.getScreenHeight(context) * 0.07f));
        refreshLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        refreshLayout.setLayoutParams(refreshLayoutParams);
        refreshLayout.setId(DrawableUtils.nextId());
        layout.addView(refreshLayout);
        {
            //刷新按钮上方分隔线
            View spliteLine = new View(context);
            final LayoutParams lineparams = new LayoutParams(LayoutParams.MATCH_PARENT, 4);
            lineparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            spliteLine.setBackgroundColor(Color.LTGRAY);
            spliteLine.setLayoutParams(lineparams);
            refreshLayout.addView(spliteLine);
        }

        // 在布局的左侧添加进度条
        progressBar = new ProgressBar(context);
        // The spinner and the refresh button share the left slot. startSearch and the search
        // callbacks keep exactly one of them visible at a time.
        LayoutParams progressBarParams = new LayoutParams(110, LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        progressBar.setLayoutParams(progressBarParams);
        progressBar.setPadding(60, 0, 0, 0);
        refreshLayout.addView(progressBar);

        // 在布局的左侧添加刷新按钮
        refreshButton = new Button(context);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        refreshButton.setLayoutParams(buttonParams);
        refreshButton.setText("刷新");
        refreshButton.setTextColor(Color.BLACK);
        // A zero colour gives a transparent background, so refresh and cancel look like text
        // links.
        refreshButton.setBackgroundColor(0);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新搜索设备
                startSearch(adapter, progressBar, refreshButton);
            }
        });
        // Hidden until a search ends; the first search starts while the dialog is still being
        // built.
        refreshButton.setVisibility(View.GONE);
        refreshLayout.addView(refreshButton);

        // 在布局的右侧添加取消按钮
        Button cancelButton = new Button(context);
        LayoutParams cancelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cancelButton.setLayoutParams(cancelParams);
        cancelButton.setText("取消");
        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setBackgroundColor(0);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消设备搜索
                if (listener != null)
                    listener.onComplete();
                // Cancel reports onComplete with no device, then stops the search and closes the
                // dialog.
                dismissDialog();
            }
        });
        refreshLayout.addView(cancelButton);

        // 创建列表视图
        listView = new ListView(context);
        LayoutParams listViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // These rules need the ids set on the toolbar and bottom bar; without them the list would
        // overlap both bars.
        listViewParams.addRule(RelativeLayout.BELOW, toolBar.getId());
        listViewParams.addRule(RelativeLayout.ABOVE, refreshLayout.getId());
        listView.setLayoutParams(listViewParams);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes devices directly, so the adapter must list entries in
                // the same order. The object passed is a BluetoothDevice, ScanResult or
                // NetworkResult, depending on the mode.
                if (listener != null)
                    listener.onResult(devices.get(position));
                dismissDialog();
            }
        });
        layout.addView(listView);
        // 设置对话框的视图为创建的布局
        builder.setView(layout);
        // The first search starts here, before the dialog is created and shown, using the mode
        // chosen above.
        startSearch(adapter, progressBar, refreshButton);
        return builder.create();
    }

    /**
     * 设置tab标签的缺省高亮显示项
     *
     * @param tabFlags 标签显示项：1 为蓝牙，2 为网络
     */
    public PrinterSearchDialog setTabFlags(int tabFlags) {
        // Read only in createDialog, so it must be set before showDialog to take effect. It
        // returns the shared instance for chaining.
        this.tabFlags = tabFlags;
        return instance;
    }

    /**
     * 设置过滤项<br/>
     * 1 为蓝牙，2 为网络，可按位组合
     *
     * @param filterFlags 过滤掩码<br/>
     * 1、如果所传递参数掩码中同时包含蓝牙与网络，将显示打印机模式选择页面。<br/>
     * 2、单独包含蓝牙或网络将不显示模式选择页面，仅列表显示。
     */
    public PrinterSearchDialog setFilterFlags(int filterFlags) {
        // Like setTabFlags, this is read only when the dialog is built, so it belongs before
        // showDialog in a call chain.
        this.filterFlags = filterFlags;
        return instance;
    }

    /**
     * 设置过滤字符串
     *
     * @param keyword 设备名称的过滤前缀字符串
     */
    public PrinterSearchDialog setKeyword(String keyword) {
        // The keyword is static, so every search callback reads the latest value, and it persists
        // across dialogs.
        this.keyword = keyword;
        return instance;
    }

    /**
     * 关闭弹窗列表并强制终止相关搜索
     */
    public void dismissDialog() {
        // Stops searching and swaps in a fresh empty list even when no dialog is showing. The
        // dialog itself is dismissed only if it is currently visible.
        if (api != null)
            api.doStopSearch();
        if (devices != null) {
            devices.clear();
            devices = null;
            devices = new ArrayList<>();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 弹出固定的蓝牙搜索选择列表<br/>
     * 请务必检查蓝牙搜索权限<br/>
     * 需要动态申请权限或者在安卓配置文件申请：“<uses-permission android:name="android.permission.ACCESS_FINE_LOCATION" />”权限
     *
     * @param listener 完成后的回调
     */
    public void showDialog(final ResultCallback listener) {
        // Without a context, it logs and returns without building anything or calling the
        // listener.
        if (context == null) {
            Logger2.log("context为空，不能初始化设备搜索列表");
            return;
        }
        // The screen size captured here drives the tab strip width in createDialog and the window
        // size set after showing.
        this.dialogWidth = ContextUtil.getScreenWidth(context);
        this.dialogHeight = ContextUtil.getScreenHeight(context);
        this.selectListener = listener;
        // Posting to the main looper lets showDialog be called from any thread, because the views,
        // the dialog and the first search are all created on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog = createDialog(selectListener);
                dialog.show();
                Window window = dialog.getWindow();
                if (window == null)
                    return;
                // The window is 80% of the screen width and 50% of its height, e.g. 864 x 1000 on
                // a 1080 x 2000 screen. A non-positive size falls back to wrap content. These are
                // applied after show(), once the window exists.
                int windowWidth = (dialogWidth > 0) ? Math.round(dialogWidth * 0.80f) : LayoutParams.WRAP_CONTENT;
                int windowHeight = (dialogHeight > 0) ? Math.round(dialogHeight * 0.50f) : LayoutParams.WRAP_CONTENT;
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = windowWidth;
                layoutParams.height = windowHeight;
                // A transparent window background lets the rounded white background of the layout
                // show its corners.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setAttributes(layoutParams);
            }
        });
    }

    @Override
    public void onMessage(String errmsg) {
        // Expects a JSON array of objects, each with sn, ip and port fields, and turns each object
        // into a NetworkResult with trimmed name and address. An object missing a field is logged
        // and skipped while the rest are kept, so an array whose objects all fail still gives an
        // empty list.
        if (errmsg != null && !errmsg.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(errmsg);
                if (jsonArray.length() > 0) {
                    List<NetworkResult> networkResults = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject != null) {
                            try {
                                String sn = jsonObject.getString("sn").trim();
                                String ip = jsonObject.getString("ip").trim();
                                int port = jsonObject.getInt("port");
                                NetworkResult networkResult = new NetworkResult();
                                networkResult.setDeviceName(sn);
                                networkResult.setAddress(ip);
                                networkResult.setPort(port);
                                networkResults.add(networkResult);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Results go to onResults rather than onResult, and the dialog stays open
                    // after they are delivered.
                    if (this.selectListener != null)
                        this.selectListener.onResults(networkResults);
                } else {
                    // An empty array, or text that does not parse as a JSON array, is only logged,
                    // and the listener is not called.
                    Logger2.log("打印机连接失败");
                }
            } catch (JSONException e) {
                Logger2.log("打印机连接失败");
                System.out.println("获取打印机对象失败，原因" + e.getMessage());
            }
        }
    }

}
