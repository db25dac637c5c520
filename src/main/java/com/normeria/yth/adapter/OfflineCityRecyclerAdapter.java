package com.normeria.yth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.normeria.yth.renew.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cities of the current province in the offline-map popup: name, size and download state, with a
 * check box to pick cities for download. A city already fully downloaded can't be picked.
 */
public class OfflineCityRecyclerAdapter extends RecyclerView.Adapter<OfflineCityRecyclerAdapter.ViewHolder> {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ArrayList<MKOLSearchRecord> listDatas;
    protected HashMap<Integer, MKOLUpdateElement> localMapListHm;
    protected ArrayList<Integer> selectedCityIds = new ArrayList<>();

    public OfflineCityRecyclerAdapter(Context context, ArrayList<MKOLSearchRecord> listDatas, HashMap<Integer, MKOLUpdateElement> localMapListHm) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.listDatas = listDatas;
        this.localMapListHm = localMapListHm;
    }

    public ArrayList<Integer> getSelectedCityIds() {
        return selectedCityIds;
    }

    @Override
    public int getItemCount() {
        return listDatas == null ? 0 : listDatas.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MKOLSearchRecord record = listDatas.get(position);
        holder.nameTv.setText(record.cityName);
        holder.sizeTv.setText(String.format("%.1fM", record.dataSize / (1024.0 * 1024.0)));

        MKOLUpdateElement element = localMapListHm == null ? null : localMapListHm.get(record.cityID);
        boolean downloaded = element != null && element.ratio == 100 && !element.update;
        if (element == null) {
            holder.statusTv.setText("未下载");
        } else if (downloaded) {
            holder.statusTv.setText("已下载");
        } else if (element.update) {
            holder.statusTv.setText("可更新");
        } else {
            holder.statusTv.setText("下载中 " + element.ratio + "%");
        }
        if (downloaded) {
            selectedCityIds.remove((Integer) record.cityID);
        }

        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setEnabled(!downloaded);
        holder.checkBox.setChecked(selectedCityIds.contains(record.cityID));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.checkBox.isEnabled()) {
                    holder.checkBox.toggle();
                }
            }
        });
        holder.checkBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!selectedCityIds.contains(record.cityID)) {
                        selectedCityIds.add(record.cityID);
                    }
                } else {
                    selectedCityIds.remove((Integer) record.cityID);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.offline_city_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public TextView sizeTv;
        public TextView statusTv;
        public CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.offline_city_name);
            sizeTv = (TextView) itemView.findViewById(R.id.offline_city_size);
            statusTv = (TextView) itemView.findViewById(R.id.offline_city_status);
            checkBox = (CheckBox) itemView.findViewById(R.id.offline_city_check);
        }
    }
}
