/*
 * Holds one printer's connection details and flattens them into an Android Parcel and back, so the
 * object can be handed between components. writeToParcel writes the fields in a fixed sequence.
 * The private constructor reads them back in that same sequence, and CREATOR is the entry point
 * Android calls to rebuild the object. The device type travels as an integer code and is mapped
 * back to the enum on arrival.
 */
package com.ixvodor.wewinprinter_api;

import android.bluetooth.BluetoothDevice;
import android.net.wifi.WifiInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class ixvodorPrinterOperateObject implements Parcelable {
    public String deviceName = "";//显示名称
    public String deviceAddress = "";//设备地址
    public int devicePort = -1;//端口号
    public boolean isConnected = false;//是否已连接
    public ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType deviceType = ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.none;//连接类型
    public BluetoothDevice bluetoothDevice = null;//蓝牙对象
    public WifiInfo wifiInfo = null;//Wifi信息对象

    public ixvodorPrinterOperateObject() {

    }

    /**
     * Reads each field in the same order writeToParcel writes it, so changing the order on one
     * side only would shift every later value into the wrong field.
     */
    private ixvodorPrinterOperateObject(Parcel in) {
        deviceName = in.readString();
        deviceAddress = in.readString();
        devicePort = in.readInt();
        // The boolean travels as an int: 1 means connected, and any other value reads as false.
        isConnected = in.readInt() == 1;
        int pattern = in.readInt();
        // Codes 1 to 5 select a type, so code 3 gives wifi. Any other code, such as 0, falls back
        // to none.
        switch (pattern) {
            case 1:
                deviceType =  ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth;
                break;
            case 2:
                deviceType =  ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble;
                break;
            case 3:
                deviceType =  ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi;
                break;
            case 4:
                deviceType =  ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.serialport;
                break;
            case 5:
                deviceType =  ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.network;
                break;
            default:
                deviceType =  ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.none;
                break;
        }
        bluetoothDevice = in.readParcelable(Thread.currentThread().getContextClassLoader());
        wifiInfo = in.readParcelable(Thread.currentThread().getContextClassLoader());
    }

    /**
     * Android uses this factory to rebuild objects and arrays of this type from a Parcel.
     */
    public static final Creator<ixvodorPrinterOperateObject> CREATOR = new Creator<ixvodorPrinterOperateObject>() {
        @Override
        public ixvodorPrinterOperateObject createFromParcel(Parcel in) {
            return new ixvodorPrinterOperateObject(in);
        }

        @Override
        public ixvodorPrinterOperateObject[] newArray(int size) {
            return new ixvodorPrinterOperateObject[size];
        }
    };

    //序列化接口
    @Override
    public int describeContents() {
        return 0;
    }

    //序列化接口
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceAddress);
        dest.writeInt(this.devicePort);
        dest.writeInt(this.isConnected ? 1 : 0);
        // Stored as its numeric value, which the constructor's switch turns back into the enum.
        dest.writeInt(this.deviceType.getValue());
        dest.writeParcelable(this.bluetoothDevice, 0);
        dest.writeParcelable(this.wifiInfo, 1);
    }
}
