/*
 * Shows layers as a grid of cells, each with the layer name, a background swatch drawn from the
 * layer's fill colour and border settings, and a check mark that a tap toggles. Selection is kept
 * by layer id in two structures. selectedLayerIds holds ids in the order they were picked and
 * feeds the comma-joined id string. selectedDatas maps each id to its bean and decides the check
 * mark when a cell is bound. selectLayer and deselectLayer update both together.
 */
package com.normeria.yth.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.normeria.yth.bean.ResourcesMenuBean;
import com.normeria.yth.renew.R;
import com.normeria.yth.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class NearMarketingBroadbandGridAdapter extends RecyclerView.Adapter<NearMarketingBroadbandGridAdapter.ViewHolder> {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ArrayList<ResourcesMenuBean> listDatas;
    /**
     * Layer ids in selection order, joined by getSelectedLayerIdsStr.
     */
    protected ArrayList<String> selectedLayerIds = new ArrayList<>();
    /**
     * Maps the layer id of each selected layer to its bean; the check mark on bind is read from
     * here.
     */
    HashMap<String, ResourcesMenuBean> selectedDatas = new HashMap<>();

    public NearMarketingBroadbandGridAdapter(Context context, ArrayList<ResourcesMenuBean> listDatas) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.listDatas = listDatas;
    }

    /**
     * Clears and refills the list given to the constructor, then redraws; the selection is not
     * touched.
     */
    public void addDatas(ArrayList<ResourcesMenuBean> dataList) {
        this.listDatas.clear();
        this.listDatas.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Only selectedLayerIds is emptied; selectedDatas keeps its entries.
     */
    public void clearSelectedDatas() {
        this.selectedLayerIds.clear();
    }

    @Override
    public int getItemCount() {
        return listDatas.size();
    }

    /**
     * Returns the adapter's own map, so later taps change what the caller holds.
     */
    public HashMap<String, ResourcesMenuBean> getSelectedDatas() {
        return selectedDatas;
    }

    /**
     * For layers "3" then "7" selected, the result is "3,7"; with none selected it is an empty
     * string.
     */
    public String getSelectedLayerIdsStr() {
        String ids = "";
        if (selectedLayerIds.size() > 0) {
            ids = TextUtils.join(",", selectedLayerIds);
        }
        return ids;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ResourcesMenuBean resourcesMenuBean = listDatas.get(position);
        holder.nameTv.setText(resourcesMenuBean.getLayerName());
        // The check mark is set on bind from the selection, so a recycled holder shows this layer's state.
        holder.checkV.setVisibility(selectedDatas.containsKey(resourcesMenuBean.getLayerId()) ? View.VISIBLE : View.GONE);
        setViewBg(holder, resourcesMenuBean);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("click", "NearMarketingBroadbandGridAdapter...pos = " + holder.getLayoutPosition());
                // The tap decides from the check mark's visibility, which bind set from
                // selectedDatas, so the two agree.
                if (holder.checkV.getVisibility() == View.VISIBLE) {
                    holder.checkV.setVisibility(View.GONE);
                    deselectLayer(resourcesMenuBean);
                } else {
                    holder.checkV.setVisibility(View.VISIBLE);
                    selectLayer(resourcesMenuBean);
                }
            }
        });
    }

    private void selectLayer(ResourcesMenuBean bean) {
        // The contains checks keep each layer id at most once in the list and in the map, so
        // repeated selects add nothing.
        if (!selectedLayerIds.contains(bean.getLayerId())) {
            selectedLayerIds.add(bean.getLayerId());
        }
        if (!selectedDatas.keySet().contains(bean.getLayerId())) {
            selectedDatas.put(bean.getLayerId(), bean);
        }
    }

    private void deselectLayer(ResourcesMenuBean bean) {
        if (selectedLayerIds.contains(bean.getLayerId())) {
            selectedLayerIds.remove(bean.getLayerId());
        }
        if (selectedDatas.keySet().contains(bean.getLayerId())) {
            selectedDatas.remove(bean.getLayerId());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        View view = mInflater.inflate(R.layout.grid_item_br_layout, parent, false);
        holder = new ViewHolder(view);
        return holder;
    }


    /**
     * Caches the swatch, name and check-mark views of grid_item_br_layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View ShowBgV;
        public TextView nameTv;
        public View checkV;

        public ViewHolder(View itemView) {
            super(itemView);
            ShowBgV = itemView.findViewById(R.id.v_br_show_bg);
            nameTv = (TextView) itemView.findViewById(R.id.tv_br_name);
            checkV = itemView.findViewById(R.id.v_br_check);
        }
    }


    /**
     * borderStyle is matched ignoring case; any other value, including null, leaves the swatch
     * background as it was. Colours go through Color.parseColor, which throws
     * IllegalArgumentException on a string it cannot parse.
     */
    protected void setViewBg(ViewHolder holder, ResourcesMenuBean resourcesMenuBean) {
        String borderStyle = resourcesMenuBean.getBorderStyle();
        if ("SOLID".equalsIgnoreCase(borderStyle)) {
            // Solid style gives the fill plus a 1-pixel border.
            GradientDrawable bg = createSolidBackground(Color.parseColor(resourcesMenuBean.getColor()), Color.parseColor(resourcesMenuBean.getBorderColor()), 1);
            holder.ShowBgV.setBackground(bg);
        } else if ("DASHED".equalsIgnoreCase(borderStyle)) {
            // Dashed style gives the fill plus a 2-pixel border of 9-pixel dashes with 8-pixel
            // gaps.
            GradientDrawable bg = createDashedBackground(Color.parseColor(resourcesMenuBean.getColor()), Color.parseColor(resourcesMenuBean.getBorderColor()), 2, 9, 8);
            holder.ShowBgV.setBackground(bg);
        }
    }

    private GradientDrawable createSolidBackground(int fillColor, int strokeColor, int strokeWidth) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(fillColor);
        background.setStroke(strokeWidth, strokeColor); //设置外框
        return background;
    }

    private GradientDrawable createDashedBackground(int fillColor, int strokeColor, int strokeWidth, float dashWidth, float dashGap) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(fillColor);
        background.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);//设置虚线
        return background;
    }

}
