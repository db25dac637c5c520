package app.printer.label;

/**
 * Constant names are matched in code, so renaming unknow breaks callers.
 */
public enum ConnectType {
    unknow,
    /** 蓝牙连接方式 */
    bluetooth,
    /** 蓝牙BLE连接 */
    bluetooth_ble,
    /** 串口连接方式*/
    serialport,
    /** WIFI连接方式 */
    wifi,
    /** W10使用的数据链路 */
    w10,
    /** 旧版H50使用的数据链路 */
    h50_old,
    /** 网络数据链路连接方式*/
    network,
    /** usb数据链路*/
    usb,
}
