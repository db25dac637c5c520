package com.ai.ipu.mobile.common.bluetooth.listener;

import android.bluetooth.BluetoothDevice;

/**
 * 检索设备的回调
 *
 */
public abstract class OnSearchDeviceListener {

    /**
     * 发现新设备
     *
     * @param device
     * @return 返回true则停止检索
     */
    public abstract boolean onFound(BluetoothDevice device);

    /**
     * 检索结束
     */
    public void onFinished() {
    }
}
