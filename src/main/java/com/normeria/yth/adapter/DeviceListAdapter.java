/*
 * Backs a list of Bluetooth devices, skipping repeats, and shows each device's name in a
 * devices_dialog_item row, reusing rows through a holder kept in the view's tag.
 */
package com.normeria.yth.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normeria.yth.renew.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
    private ArrayList<BluetoothDevice> devices;
    private Context context;


    /**
     * Holds the name TextView in the row's tag so reused rows skip findViewById.
     */
    static class DeviceItemHolder {
        TextView deviceNameTv;
    }


    public DeviceListAdapter(Context context) {
        this.context = context;
        this.devices = new ArrayList<>();
    }

    /**
     * Devices already in the list (by equals) are ignored. Neither this nor clear calls
     * notifyDataSetChanged, so the shown list changes only when that is called.
     */
    public void addDevice(BluetoothDevice device) {
        if (!devices.contains(device))
            devices.add(device);
    }

    public void clear() {
        devices.clear();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    public BluetoothDevice getDevice(int position) {
        return devices.get(position);
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DeviceItemHolder holder;
        // A null view means there is no row to reuse, so one is inflated and its holder stored as
        // the tag; otherwise the tag's holder is reused.
        if (view == null) {
            holder = new DeviceItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.devices_dialog_item, null);
            holder.deviceNameTv = (TextView) view.findViewById(R.id.tv_device_name);
            view.setTag(holder);
        } else {
            holder = (DeviceItemHolder) view.getTag();
        }

        holder.deviceNameTv.setText(devices.get(i).getName());

        return view;
    }
}
