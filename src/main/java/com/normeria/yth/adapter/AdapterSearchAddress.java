/*
 * Shows a list of Baidu POI search results, each row with the place name, address and its
 * straight-line distance from a centre point. The adapter keeps a reference to the caller's list,
 * and updateData refills that same list object in place before notifying. setCenterLatLon changes
 * the point that later distances are measured from, but rows already bound keep their text until
 * they are rebound. Row clicks go to an AdapterView.OnItemClickListener with a null parent view.
 */
package com.normeria.yth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.normeria.yth.renew.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AdapterSearchAddress extends RecyclerView.Adapter{

    /**
     * Caches the three text views of an item_search_address row so binding needs no lookups.
     */
    class SearchAddressViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        TextView nameTv;

        TextView addressTv;

        TextView distanceTv;

        public SearchAddressViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameTv = (TextView) itemView.findViewById(R.id.tv_name);
            addressTv = (TextView) itemView.findViewById(R.id.tv_address);
            distanceTv = (TextView) itemView.findViewById(R.id.tv_distance);
        }

        public void bindData(PoiInfo info) {
        }
    }

    private ArrayList<PoiInfo> poiList;

    private LatLng centerLatLng;

    private LayoutInflater inflater;

    private Context context;

    private AdapterView.OnItemClickListener itemClickListener;

    public AdapterSearchAddress(ArrayList<PoiInfo> list, Context cx, LatLng centerLatLng) {
        this.poiList = list;
        this.context = cx;
        this.centerLatLng = centerLatLng;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Turns a distance in metres into a label. Values of 1000 and above become kilometres with two
     * decimals, so 2500 gives "2.50千米". Smaller values become whole metres, so 356.4 gives "356米".
     * The "######0" pattern keeps at least one digit, so 0.3 gives "0米".
     */
    private String formatDistance(double distance) {
        if(distance >= 1000) {
            DecimalFormat df = new DecimalFormat("#.00");
            String mkmDistance = df.format(distance / 1000);
            return mkmDistance + "千米";
        } else {
            DecimalFormat df = new DecimalFormat("######0");
            String mDistance = df.format(distance);
            return mDistance + "米";
        }
    }

    @Override
    public int getItemCount() {
        return poiList == null ? 0 : poiList.size();
    }

    /**
     * Returns null instead of throwing when the position is negative, past the end, or the list is
     * null.
     */
    public PoiInfo getItemData(int position) {
        if(position < 0)
            return null;

        if(poiList == null)
            return null;

        if(position >= poiList.size())
            return null;

        return poiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so ids change whenever rows shift.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (null == poiList || position < 0 || position >= poiList.size())
            return;

        final SearchAddressViewHolder viewHolder = (SearchAddressViewHolder) holder;

        if(viewHolder == null)
            return;

        final PoiInfo info = poiList.get(position);
        if (info == null) {
            return;
        }

        // The handler reads the holder's adapter position at click time, not the bound position,
        // so the value stays correct after rows move without a rebind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == itemClickListener)
                    return;

                int adapterPosition = holder.getAdapterPosition();
                long itemId = holder.getItemId();
                itemClickListener.onItemClick(null, viewHolder.itemView, adapterPosition, itemId);
            }
        });

        viewHolder.bindData(info);
        LatLng latLng = info.getLocation();                //获取位置坐标
        // Measured from centerLatLng as last set; the "米"/"千米" labels treat the result as metres.
        double distance = DistanceUtil.getDistance(centerLatLng, latLng);
        viewHolder.nameTv.setText(info.name);                       //获取POI名称
        viewHolder.addressTv.setText(info.address);              //获取POI地址
        viewHolder.distanceTv.setText(formatDistance(distance));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_search_address, parent, false);
        SearchAddressViewHolder holder = new SearchAddressViewHolder(itemView);
        return holder;
    }

    public void setCenterLatLon(LatLng latLng) {
        this.centerLatLng = latLng;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)  {
        itemClickListener = listener;
    }

    /**
     * Clears and refills the list object given to the constructor, so the caller's list ends up
     * with the same contents.
     */
    public void updateData(ArrayList<PoiInfo> resultInfos) {
        poiList.clear();
        poiList.addAll(resultInfos);
        notifyDataSetChanged();
    }
}
