/*
 * Identifies a label printer reachable over Bluetooth or Wi-Fi and returns it as a PrinterInfo
 * with a connect type, model, device and name. The Bluetooth search first tests the local
 * adapter's own name. It then walks the bonded devices and stops at the first name that matches a
 * model rule. The Wi-Fi search reads the current network's SSID and derives the model from its
 * prefix. Both context-taking entry points check permissions first when
 * PrintManager.needPermissionCheck is set, and return an unknown result after requesting a missing
 * permission.
 */
package app.printer.label;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterNetWorkUtil;

import java.util.Iterator;

import app.permission.PermissionHelper;

public class PrinterFinder {

    /**
     * Does no permission check itself; findPrinter checks the scan permission before calling it.
     */
    @Deprecated
    public static PrinterInfo findBluetoothPrinter() {
        PrinterInfo printerInfo = new PrinterInfo();
        ConnectType connectType = ConnectType.bluetooth;
        PrinterModel model = PrinterModel.unknow;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // The local adapter's own name, lower-cased, is tested before any bonded device. A
            // name containing h50 or cahy-d02 reports an H50, and one containing h51 or qcom-btd
            // reports an H51, both as serial port with no device object.
            if (bluetoothAdapter.getName().toLowerCase().contains("h50") || bluetoothAdapter.getName().toLowerCase().contains("ixvodor h50") || bluetoothAdapter.getName().toLowerCase().contains("cahy-d02")) {
                PrinterModel model2 = PrinterModel.h50;
                printerInfo.setConnectType(ConnectType.serialport);
                printerInfo.setModel(model2);
                printerInfo.setDevice((Object) null);
                printerInfo.setName("H50");
                return printerInfo;
            } else if (bluetoothAdapter.getName().toLowerCase().contains("h51") || bluetoothAdapter.getName().toLowerCase().contains("ixvodor-h51") || bluetoothAdapter.getName().toLowerCase().contains("qcom-btd")) {
                PrinterModel model3 = PrinterModel.h51;
                printerInfo.setConnectType(ConnectType.serialport);
                printerInfo.setModel(model3);
                printerInfo.setDevice((Object) null);
                printerInfo.setName("H51");
                return printerInfo;
            } else {
                // Bonded devices are tested in the iterator's order and the first match wins;
                // devices with no name are skipped. If none matches, the device ends null, the
                // model stays unknow and the name is empty.
                Iterator<BluetoothDevice> it = bluetoothAdapter.getBondedDevices().iterator();
                BluetoothDevice bluetoothDevice;
                while (true) {
                    if (!it.hasNext()) {
                        bluetoothDevice = null;
                        break;
                    }
                    bluetoothDevice = it.next();
                    if (bluetoothDevice.getName() == null) {
                        continue;
                    }
                    // Names are lower-cased here, so every prefix test below is case-insensitive.
                    String name = bluetoothDevice.getName().toLowerCase();
                    if (name.startsWith("p1200")) {
                        model = PrinterModel.p1200;
                        break;
                    }
                    // This test must stay before the plain h50 prefix below. 'H50 Printer' or a
                    // name containing 'ixvodor h5' keeps its device and the bluetooth connect
                    // type. Any other name starting h50, such as 'H50-01', is reported as h50_old
                    // with a null device.
                    if (name.startsWith("h50 printer") || name.contains("ixvodor h5")) {
                        model = PrinterModel.h50;
                        break;
                    }
                    if (name.startsWith("h50")) {
                        // old H50 and W10 matches are reported without a device
                        model = PrinterModel.h50;
                        connectType = ConnectType.h50_old;
                        bluetoothDevice = null;
                        break;
                    }
                    // Uses contains, not startsWith, so a name holding h51 anywhere matches here,
                    // ahead of all later prefix tests.
                    if (name.contains("h51") || name.contains("ixvodor-h51") || name.contains("qcom-btd")) {
                        model = PrinterModel.h51;
                        break;
                    }
                    if (name.startsWith("p20")) {
                        model = PrinterModel.p20;
                        break;
                    }
                    if (name.startsWith("p30")) {
                        model = PrinterModel.p30;
                        break;
                    }
                    if (name.startsWith("p31")) {
                        model = PrinterModel.p31;
                        break;
                    }
                    // Any name starting "ixvodor" that was not matched above is treated as a W10.
                    if (name.startsWith("w10") || name.startsWith("ixvodor")) {
                        model = PrinterModel.w10;
                        connectType = ConnectType.w10;
                        // W10 results carry no device object, so the name set below becomes empty,
                        // as it does for h50_old.
                        bluetoothDevice = null;
                        break;
                    }
                    if (name.startsWith("p50")) {
                        model = PrinterModel.p50;
                        break;
                    }
                    if (name.startsWith("p51")) {
                        model = PrinterModel.p51;
                        break;
                    }
                    // p70 excludes p70s so that a name like 'P70S-01' reaches the next test and
                    // reports p70s.
                    if (name.startsWith("p70") && !name.startsWith("p70s")) {
                        model = PrinterModel.p70;
                        break;
                    }
                    if (name.startsWith("p70s")) {
                        model = PrinterModel.p70s;
                        break;
                    }
                    if (name.startsWith("ds50") || name.startsWith("hs50")) {
                        model = PrinterModel.hs50;
                        break;
                    }
                    if (name.startsWith("ds51") || name.startsWith("wb51")) {
                        model = PrinterModel.ds51;
                        break;
                    }
                    if (name.startsWith("tb60") || name.startsWith("tp60")) {
                        model = PrinterModel.tp60;
                        break;
                    }
                    if (name.startsWith("ds60") || name.startsWith("ml60")) {
                        model = PrinterModel.ds60;
                        break;
                    }
                    if (name.startsWith("cp50")) {
                        model = PrinterModel.cp50;
                        break;
                    }
                    if (name.startsWith("d50")) {
                        model = PrinterModel.d50;
                        break;
                    }
                    if (name.startsWith("s1")) {
                        model = PrinterModel.s1;
                        break;
                    }
                    if (name.startsWith("i70")) {
                        model = PrinterModel.i70;
                        break;
                    }
                    if (name.startsWith("d70")) {
                        model = PrinterModel.d70;
                        break;
                    }
                    // A name that the ixvodor API recognises but no rule above matched ends the
                    // search with that device and the model left as unknow.
                    if (ixvodorPrinterOperateAPI.getInstance((Context) null).isIxvodorPrinter(name)) {
                        break;
                    }
                }
                // connectType is still bluetooth unless an h50_old or W10 match changed it.
                printerInfo.setConnectType(connectType);
                printerInfo.setModel(model);
                printerInfo.setDevice(bluetoothDevice);
                // An empty name marks a result without a device object.
                printerInfo.setName(bluetoothDevice != null ? bluetoothDevice.getName() : "");
                return printerInfo;
            }
        } else {
            // Adapter missing or switched off: connect type and model are unknown, the device is
            // null and no name is set.
            ConnectType connectType3 = ConnectType.unknow;
            PrinterModel model15 = PrinterModel.unknow;
            printerInfo.setConnectType(connectType3);
            printerInfo.setModel(model15);
            printerInfo.setDevice((Object) null);
            return printerInfo;
        }
    }

    /**
     * When permission checks are on and BLUETOOTH_SCAN is not granted, it requests the permission
     * and returns an unknown result at once without searching, so call again after the grant.
     * Otherwise it runs the Bluetooth search.
     */
    public static PrinterInfo findPrinter(Context context) {
        PrinterInfo printerInfo = new PrinterInfo();
        ConnectType connectType = ConnectType.bluetooth;
        PrinterModel model = PrinterModel.unknow;
        if (PrintManager.needPermissionCheck && !PermissionHelper.hasPermission(context, "android.permission.BLUETOOTH_SCAN")) {
            PermissionHelper.requestPermission(context, null, new String[]{"android.permission.BLUETOOTH_SCAN"});
            ConnectType connectType2 = ConnectType.unknow;
            PrinterModel model2 = PrinterModel.unknow;
            printerInfo.setConnectType(connectType2);
            printerInfo.setModel(model2);
            printerInfo.setDevice((Object) null);
            return printerInfo;
        }
        return findBluetoothPrinter();
    }

    /**
     * Returns unknown connect type and model with an empty-string device in several cases: context
     * is null, Wi-Fi is off, location permission is missing (it is then requested), the SSID is
     * not recognised as a printer name, or an exception is thrown.
     */
    public static PrinterInfo findWifiPrinter(Context context) {
        PrinterInfo printerInfo = new PrinterInfo();
        ConnectType connectType = ConnectType.unknow;
        PrinterModel model = PrinterModel.unknow;
        String str = "";
        try {
            // Defaults are stored first, so every early return and the catch branch yield the same
            // unknown result.
            printerInfo.setConnectType(connectType);
            printerInfo.setModel(model);
            printerInfo.setDevice(str);
            if (context == null) {
                System.out.println("Context为null");
                return printerInfo;
            } else if (!ixvodorPrinterNetWorkUtil.isEnableWIFIAdapter(context)) {
                System.out.println("WiFi未打开");
                return printerInfo;
            } else if (PrintManager.needPermissionCheck && !PermissionHelper.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                PermissionHelper.requestPermission(context, null, new String[]{"android.permission.ACCESS_FINE_LOCATION"});
                System.out.println("未获得定位权限");
                return printerInfo;
            } else {
                // A null SSID leaves str empty, and the empty string then goes to the printer-name
                // check as it is.
                if (ixvodorPrinterNetWorkUtil.getWifiSSID(context) != null) {
                    str = ixvodorPrinterNetWorkUtil.getWifiSSID(context).toLowerCase();
                }
                if (!ixvodorPrinterOperateAPI.getInstance(context).isIxvodorPrinter(str)) {
                    return printerInfo;
                }
                ConnectType connectType2 = ConnectType.wifi;
                PrinterModel model2 = model;
                // These tests have no else, so a later match would overwrite an earlier one. The
                // prefixes do not overlap except p70 and p70s, which the p70 guard separates. An
                // SSID that passes the printer check but matches no prefix keeps model unknow with
                // the wifi connect type.
                if (str.startsWith("p1200")) {
                    model2 = PrinterModel.p1200;
                }
                if (str.startsWith("p20")) {
                    model2 = PrinterModel.p20;
                }
                if (str.startsWith("p30")) {
                    model2 = PrinterModel.p30;
                }
                if (str.startsWith("p31")) {
                    model2 = PrinterModel.p31;
                }
                if (str.startsWith("p50")) {
                    model2 = PrinterModel.p50;
                }
                if (str.startsWith("p51")) {
                    model2 = PrinterModel.p51;
                }
                if (str.startsWith("p70") && !str.startsWith("p70s")) {
                    model2 = PrinterModel.p70;
                }
                if (str.startsWith("p70s")) {
                    model2 = PrinterModel.p70s;
                }
                // Unlike the Bluetooth search, which reports hs50 for these prefixes, ds50 and
                // hs50 map to h50 here.
                if (str.startsWith("ds50") || str.startsWith("hs50")) {
                    model2 = PrinterModel.h50;
                }
                if (str.startsWith("ds51") || str.startsWith("wb51")) {
                    model2 = PrinterModel.ds51;
                }
                if (str.startsWith("tb60") || str.startsWith("tp60")) {
                    model2 = PrinterModel.tp60;
                }
                if (str.startsWith("ds60") || str.startsWith("ml60")) {
                    model2 = PrinterModel.ds60;
                }
                if (str.startsWith("cp50")) {
                    model2 = PrinterModel.cp50;
                }
                if (str.startsWith("d50")) {
                    model2 = PrinterModel.d50;
                }
                if (str.startsWith("s1")) {
                    model2 = PrinterModel.s1;
                }
                printerInfo.setModel(model2);
                printerInfo.setConnectType(connectType2);
                // Device and name both hold the upper-cased SSID. For example, SSID 'P30-abc'
                // lowercases to 'p30-abc', which gives model p30 and device 'P30-ABC' when the API
                // accepts it as a printer name.
                printerInfo.setDevice(str.toUpperCase());
                printerInfo.setName(str.toUpperCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return printerInfo;
    }
}
