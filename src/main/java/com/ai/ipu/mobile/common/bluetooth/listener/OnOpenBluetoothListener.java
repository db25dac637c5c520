package com.ai.ipu.mobile.common.bluetooth.listener;

import android.bluetooth.BluetoothAdapter;

/**
 * 打开蓝牙的监听器
 *
 */
public abstract class OnOpenBluetoothListener {
    /**
     * 开始关闭
     *
     * @param adapter
     */
    public void OnClose(BluetoothAdapter adapter) {
    }

    /**
     * 完成关闭
     *
     * @param adapter
     */
    public void OnClosed(BluetoothAdapter adapter) {
    }

    /**
     * 开始打开
     *
     * @param adapter
     */
    public void OnOpen(BluetoothAdapter adapter) {
    }

    /**
     * 完成打开
     *
     * @param adapter
     */
    public void OnOpened(BluetoothAdapter adapter) {
    }
}
