package com.ai.ipu.mobile.common.bluetooth.listener;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙设备配对状态变化监听
 *
 */
public abstract class OnBondStateChangedListener {
    /**
     * 配对请求时的回调,用以确定是否继续配对流程
     *
     * @param device
     * @return 默认返回true
     * @throws Exception
     */
    public boolean onPairingRequest(BluetoothDevice device) throws Exception {
        // Returning true makes BondBluetoothReceiver set the PIN and call createBond. Returning
        // false leaves the pairing request to the system.
        return true;
    }

    /**
     * 设备配对中的状态的回调
     *
     * @param device
     * @throws Exception
     */
    public void onBonding(BluetoothDevice device) throws Exception {
    }

    /**
     * 设备完成配对后的回调,用以确定是否取消事件监听并且注销事件广播接收器
     *
     * @param device
     * @return
     * @throws Exception
     */
    public abstract boolean onBonded(BluetoothDevice device) throws Exception ;
}
