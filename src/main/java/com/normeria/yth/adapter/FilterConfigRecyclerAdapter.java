/*
 * Shows a list of filter options, each row either a numeric range slider or a titled grid of
 * choices. getItemViewType maps optionType "numSlide" to view type 1 and every other value to type
 * 2, and onCreateViewHolder inflates the matching layout. onBindViewHolder dispatches on the
 * holder class to bindSlideHolder or bindGridHolder. Grid rows host a nested RecyclerView whose
 * adapter holds any selection made in that grid.
 */
package com.normeria.yth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normeria.yth.bean.FilterConfigBean;
import com.normeria.yth.bean.ResourcesMenuBean;
import com.normeria.yth.func.DoubleSeekBar;
import com.normeria.yth.renew.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterConfigRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<FilterConfigBean> configs;
    private LayoutInflater inflater;

    HashMap<String,String>selectedMap = new HashMap<>();

    public FilterConfigRecyclerAdapter(Context context, ArrayList<FilterConfigBean> configBeans) {
        this.configs = configBeans;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Clears and refills the same list object given to the constructor, so the caller's list
     * changes with it, then redraws every row.
     */
    public void addDatas(ArrayList<FilterConfigBean> datas) {
        this.configs.clear();
        this.configs.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return configs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the default, so a null or unknown optionType is drawn as a select grid. Only 1
        // and 2 are ever returned, matching the two layouts in onCreateViewHolder.
        int type = 2;
        FilterConfigBean configBean = configs.get(position);
        String optionType = configBean.getOptionType();
        if (TextUtils.equals("numSlide", optionType)) {
            type = 1;
        } else if (TextUtils.equals("multipleSelect", optionType)) {
            type = 2;
        } else if (TextUtils.equals("singleSelect", optionType)) {
            type = 2;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions and null holders are ignored rather than bound.
        if (configs == null || position < 0 || position >= configs.size()) {
            return;
        }
        if (holder == null) {
            return;
        }

        // The holder's class, set by onCreateViewHolder from the view type, chooses the bind
        // method.
        if (holder instanceof SlideViewHolder) {
            bindSlideHolder((SlideViewHolder) holder, position);
        } else if (holder instanceof GridRecyclerViewHolder) {
            bindGridHolder((GridRecyclerViewHolder) holder, position);
        }
    }

    private void bindGridHolder(GridRecyclerViewHolder holder, int position) {
        FilterConfigBean filterConfigBean = configs.get(position);
        ArrayList<ResourcesMenuBean> keyMapListData = filterConfigBean.getKeyMapListData();
        String optionName = filterConfigBean.getOptionName();
        holder.optionNameTv.setText(optionName);
        holder.optionTypeTv.setText(optionTypeLabel(filterConfigBean.getOptionType()));
        // The grid adapter is picked by the option's display name. Any other name leaves the
        // nested RecyclerView with no adapter.
        if (TextUtils.equals("宽带资源", optionName)) {
            // Broadband options are laid out four per row and user types three per row. A fresh
            // nested adapter is built on every bind, so a rebound row starts with a new nested
            // adapter.
            holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            NearMarketingBroadbandGridAdapter adapter = new NearMarketingBroadbandGridAdapter(context, keyMapListData);
            holder.recyclerView.setAdapter(adapter);
        } else if (TextUtils.equals("用户类型", optionName)) {
            holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            NearMarketingUserTypeGridAdapter adapter = new NearMarketingUserTypeGridAdapter(context, keyMapListData);
            holder.recyclerView.setAdapter(adapter);
        } else {
            // Clearing the adapter keeps a recycled holder from showing the grid of the option it
            // last displayed.
            holder.recyclerView.setAdapter(null);
        }
        holder.itemView.setTag(filterConfigBean);
    }

    private void bindSlideHolder(SlideViewHolder holder, int position) {
        FilterConfigBean configBean = configs.get(position);
        holder.optionNameTv.setText(configBean.getOptionName());
        String max = configBean.getMax();
        String min = configBean.getMin();
        // min and max must be integer strings, since both are parsed with Integer.parseInt. For
        // example, "0" and "100" give the range text "0~100" and a seek bar from 0 to 100.
        holder.rangeTv.setText(min + "~" + max);
        holder.rangeSeekBar.setMinValue(Integer.parseInt(min));
        holder.rangeSeekBar.setMaxValue(Integer.parseInt(max));
        // The current-value labels are reset to the full range on every bind.
        holder.curMinTv.setText(min);
        holder.curMaxTv.setText(max);
        // A new listener replaces the old one on each bind, so slider moves write into this
        // holder's own labels.
        holder.rangeSeekBar.setOnChanged(new DoubleSeekBar.OnChanged() {
            @Override
            public void onChange(int leftvalue, int rightvalue) {
                holder.curMinTv.setText(String.valueOf(leftvalue));
                holder.curMaxTv.setText(String.valueOf(rightvalue));
            }
        });
        holder.itemView.setTag(configBean);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (1 == viewType) {
            View view = inflater.inflate(R.layout.filterconfig_numslide_item_layout, parent, false);
            return new SlideViewHolder(view);

        } else if (2 == viewType) {
            View view = inflater.inflate(R.layout.filterconfig_select_item_layout, parent, false);
            return new GridRecyclerViewHolder(view);
        }
        return null;
    }

    public class GridRecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView optionNameTv;
        TextView optionTypeTv;
        public RecyclerView recyclerView;

        public GridRecyclerViewHolder(View itemView) {
            super(itemView);
            optionNameTv = (TextView) itemView.findViewById(R.id.select_optionName);
            optionTypeTv = (TextView) itemView.findViewById(R.id.select_option_type_tv);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.select_recyclerView);
        }
    }

    public class SlideViewHolder extends RecyclerView.ViewHolder {
        public TextView curMinTv;
        public TextView curMaxTv;
        TextView optionNameTv;
        TextView rangeTv;
        DoubleSeekBar rangeSeekBar;

        public SlideViewHolder(View itemView) {
            super(itemView);
            optionNameTv = (TextView) itemView.findViewById(R.id.slide_optionName);
            rangeTv = (TextView) itemView.findViewById(R.id.slide_range_tv);
            curMinTv = (TextView) itemView.findViewById(R.id.cur_min_tv);
            curMaxTv = (TextView) itemView.findViewById(R.id.cur_max_tv);
            rangeSeekBar = (DoubleSeekBar) itemView.findViewById(R.id.slide_seekbar);
        }
    }

    /**
     * Returns the multi-select or single-select label for those two types, and an empty string for
     * anything else, including "numSlide".
     */
    private String optionTypeLabel(String type) {
        if (TextUtils.equals("multipleSelect", type)) {
            return "多选";
        } else if (TextUtils.equals("singleSelect", type)) {
            return "单选";
        }
        return "";
    }
}
