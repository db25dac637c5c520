package com.ixvodor.wewinprinter_connect.network;

/**
 * 搜索网络结果封装类
 */
public class NetworkResult {

    /**
     * 设备IP地址
     */
    private String address = "";
    /**
     * 设备端口
     */
    private int port = -1;
    /**
     * 设备名称
     */
    private String deviceName = "";

    /**
     * 获取设备IP地址
     *
     * @return 设备IP地址
     */
    public String getAddress() {
        // Defaults to "" until set.
        return address;
    }

    /**
     * 获取设备端口
     *
     * @return 设备端口
     */
    public int getPort() {
        // -1 means no port has been assigned.
        return port;
    }

    /**
     * 设置设备IP地址
     *
     * @param address 要设置的IP地址
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * 设置设备端口
     *
     * @param port 要设置的设备端口
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 获取设备名称
     *
     * @return 设备名称
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * 设置设备名称
     *
     * @param deviceName 要设置的设备名称
     */
    public void setDeviceName(String deviceName) {
        // The search helper fills this from the device serial number, not from a model name.
        this.deviceName = deviceName;
    }
}
