/*
 * Binds each PointDetailBean to a child-task row showing its name, type label and value, a handle
 * button, and a container filled from the bean's content list. The adapter holds the caller's
 * list, which addListDatas refills in place. The handle button opens the bean's URL through
 * MapUtil.openUrl, using the activity given to the constructor.
 */
package com.normeria.yth.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.normeria.yth.bean.PointDetailBean;
import com.normeria.yth.renew.R;
import com.normeria.yth.util.CommonTaskUtil;
import com.normeria.yth.util.MapUtil;

import java.util.ArrayList;

//子任务列表适配器
public class CommonChildTaskRecyclerAdapter extends RecyclerView.Adapter<CommonChildTaskRecyclerAdapter.ViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<PointDetailBean> pointDetails;

    public CommonChildTaskRecyclerAdapter(Activity activity, ArrayList<PointDetailBean> pointDetails) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.pointDetails = pointDetails;
    }

    /**
     * Keeps the existing rows when the new list is null or empty, but still notifies, so the view
     * redraws with the old contents.
     */
    public void addListDatas(ArrayList<PointDetailBean> pointDetailsTemp) {
        if (pointDetailsTemp != null && pointDetailsTemp.size() > 0) {
            pointDetails.clear();
            pointDetails.addAll(pointDetailsTemp);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return pointDetails.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final PointDetailBean pointDetail = pointDetails.get(position);

        holder.taskNameTv.setText(pointDetail.getTaskName());
        holder.taskTypeHintTv.setText(pointDetail.getTaskType());
        holder.taskTypeValueTv.setText(pointDetail.getTaskValue());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the URL is empty.
        holder.handleBtn.setVisibility(TextUtils.isEmpty(pointDetail.getOpenUrl()) ? View.INVISIBLE: View.VISIBLE);
        // The listener captures this position's bean and is replaced on each rebind, so a recycled
        // row opens the new bean's URL.
        holder.handleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MapUtil.openUrl(activity, pointDetail.getOpenUrl());
            }
        });
        // Runs on every bind, just before the content list is added to holder.contentView.
        CommonTaskUtil.setTextViewParams(12, activity.getResources().getColor(R.color.task_type), 3);
        CommonTaskUtil.addContentViews(pointDetail.getContentList(), holder.contentView, activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =inflater.inflate(R.layout.item_child_task_layout,parent,false);
        return new ViewHolder(view);
    }

    /**
     * Static, so holders keep no reference to the adapter; they only cache the five views of
     * item_child_task_layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView taskNameTv;
        public TextView taskTypeHintTv;
        public TextView taskTypeValueTv;
        public Button handleBtn;
        public LinearLayout contentView;

        public ViewHolder(View view){
            super(view);
            taskNameTv=(TextView)view.findViewById(R.id.task_name_tv);
            taskTypeHintTv=(TextView)view.findViewById(R.id.task_type_hint);
            taskTypeValueTv=(TextView)view.findViewById(R.id.task_type_tv);
            handleBtn=(Button)view.findViewById(R.id.btn_handle);
            contentView=(LinearLayout)view.findViewById(R.id.content_layout);
        }
    }

}
