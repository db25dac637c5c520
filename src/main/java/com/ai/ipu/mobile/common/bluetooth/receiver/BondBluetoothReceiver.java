/*
 * Bridges the system's pairing broadcasts to an OnBondStateChangedListener. When a pairing request
 * arrives and the listener's onPairingRequest allows it, the receiver sets a fixed PIN and calls
 * createBond by reflection. Bond-state changes go to onBonding or onBonded. The receiver
 * unregisters itself from the delivering context only once onBonded returns true.
 */
package com.ai.ipu.mobile.common.bluetooth.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ai.ipu.mobile.common.bluetooth.listener.OnBondStateChangedListener;

import java.lang.reflect.Method;

/**
 * 远程设备配对状态接收器
 *
 */
public class BondBluetoothReceiver extends BroadcastReceiver {

    private OnBondStateChangedListener bondListener;

    public BondBluetoothReceiver(OnBondStateChangedListener bondListener) {
        this.bondListener = bondListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
            // 配对请求
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The outer try covers exceptions thrown by the listener, and the inner try covers
            // reflection failures, so neither escapes onReceive; both are only printed.
            try {
                if (bondListener.onPairingRequest(device)) {
                    try {
                        // setPin is looked up with getDeclaredMethod on the device's runtime
                        // class, while createBond is looked up with getMethod; both are called
                        // reflectively.
                        Method setPin = device.getClass().getDeclaredMethod("setPin", new Class[]{byte[].class});
                        setPin.invoke(device, new Object[]{"123".getBytes()});
                        Method createbond = device.getClass().getMethod("createBond");
                        createbond.invoke(device);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (intent.getAction().equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
            // 配对状态变化
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The state is read from the device, not from an intent extra. States other than
            // BONDING and BONDED, such as BOND_NONE, reach no callback.
            int state = device.getBondState();
            try {
                switch (state) {
                    case BluetoothDevice.BOND_BONDING: {
                        bondListener.onBonding(device);
                    }
                    break;
                    case BluetoothDevice.BOND_BONDED: {
                        // This is the only path that unregisters the receiver. If onBonded returns
                        // false, the receiver keeps listening for later bond changes, for example
                        // from another device.
                        if (bondListener.onBonded(device)) {
                            context.unregisterReceiver(this);
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
