package com.normeria.yth.adapter;

import android.content.Context;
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

/**
 * 用户类型筛选栅格：点击切换选中，选中的类型值按点击顺序保存在selectedLayerIds中
 */
public class NearMarketingUserTypeGridAdapter extends RecyclerView.Adapter<NearMarketingUserTypeGridAdapter.ViewHolder> {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ArrayList<ResourcesMenuBean> listDatas;
    protected ArrayList<String> selectedLayerIds = new ArrayList<>();

    public NearMarketingUserTypeGridAdapter(Context context, ArrayList<ResourcesMenuBean> listDatas) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.listDatas = listDatas;
    }

    public void clearSelectedDatas() {
        this.selectedLayerIds.clear();
    }

    @Override
    public int getItemCount() {
        return listDatas.size();
    }

    /**
     * 选中的类型值以","拼接，未选中时为""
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
        holder.checkV.setVisibility(selectedLayerIds.contains(resourcesMenuBean.getLayerId()) ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("click", "NearMarketingUserTypeGridAdapter...pos = " + holder.getLayoutPosition());
                if (holder.checkV.getVisibility() == View.VISIBLE) {
                    holder.checkV.setVisibility(View.GONE);
                    selectedLayerIds.remove(resourcesMenuBean.getLayerId());
                } else {
                    holder.checkV.setVisibility(View.VISIBLE);
                    if (!selectedLayerIds.contains(resourcesMenuBean.getLayerId())) {
                        selectedLayerIds.add(resourcesMenuBean.getLayerId());
                    }
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.grid_item_user_type_layout, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public View checkV;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.tv_br_name);
            checkV = itemView.findViewById(R.id.v_br_check);
        }
    }
}
