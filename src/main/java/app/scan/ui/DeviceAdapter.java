/*
 * Adapts a list of discovered printers for a list view. Each row shows one name, chosen by the
 * adapter's connection type and by the runtime class of the item.
 */
package app.scan.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.scan.ui.PrinterSearchDialog.ConnectionType;

import com.ixvodor.wewinprinter_connect.network.NetworkResult;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    /**
     * This is the caller's list itself, not a copy, so the caller's changes show up after
     * notifyDataSetChanged.
     */
    private List<Object> items;     // 列表数据源
    private LayoutInflater inflater;    // 渲染器
    private ConnectionType listType;    // 列表类型，列表依赖数据源对象

    /**
     * 数据源适配器
     *
     * @param context  调用上下文
     * @param listType 列表类型
     * @param objects  数据源
     */
    public DeviceAdapter(Context context, ConnectionType listType, List<Object> objects) {
        this.listType = listType;
        items = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    /**
     * 数据渲染
     *
     * @param position    当前数据索引
     * @param convertView 渲染缓存对象
     * @param parent      渲染父容器
     * @return 渲染完成的容器对象
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, which is what the
        // ViewHolder lint suppression covers.
        View view = inflater.inflate(android.R.layout.simple_list_item_1, null);
        TextView t = (TextView) view.findViewById(android.R.id.text1);
        t.setTextColor(Color.BLACK);

        Object tmp = items.get(position);

        // 数据渲染
        String showName = "";
        // The first two branches need both the list type and the item class to match. For example,
        // a ScanResult in a NETWORK list falls through and shows an empty name. The
        // BluetoothDevice branch does not check the list type.
        if (listType == ConnectionType.NETWORK && tmp instanceof NetworkResult) {
            NetworkResult data = (NetworkResult) tmp;
            showName = data.getDeviceName();
        } else if (listType == ConnectionType.WIFI && tmp instanceof ScanResult) {
            ScanResult scanResult = (ScanResult) tmp;
            showName = scanResult.SSID;
        } else if (tmp instanceof BluetoothDevice) {
            BluetoothDevice data = (BluetoothDevice) tmp;
            showName = data.getName();
        }
        // A row with a null or empty name is hidden with GONE, but getCount still counts it, so it
        // keeps its position.
        if (showName == null || showName.isEmpty()) view.setVisibility(View.GONE);      // 过滤无效数据
        t.setText(showName);
        return view;
    }
}
