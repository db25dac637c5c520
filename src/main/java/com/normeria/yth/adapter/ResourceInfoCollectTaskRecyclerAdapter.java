package com.normeria.yth.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.normeria.yth.bean.TaskBean;
import com.normeria.yth.func.ResourceInfoCollectFunc;
import com.normeria.yth.renew.R;
import com.normeria.yth.util.MapUtil;

import java.util.ArrayList;

/**
 * 资源信息采集-任务列表数据RecyclerView适配器
 * Tapping a task switches its selection and asks again for the points of every selected task; the
 * handle button opens the task's action page.
 */
public class ResourceInfoCollectTaskRecyclerAdapter extends RecyclerView.Adapter<ResourceInfoCollectTaskRecyclerAdapter.ViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<TaskBean> taskList;
    private ResourceInfoCollectFunc collectFunc;
    // The staff the tasks were loaded for; each task's action URL already carries it.
    private String staffId;

    public ResourceInfoCollectTaskRecyclerAdapter(Activity activity, ResourceInfoCollectFunc func, ArrayList<TaskBean> tasks, String staffId) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.collectFunc = func;
        this.taskList = tasks;
        this.staffId = staffId;
    }

    /**
     * The selected tasks in list order, read from each task's own flag.
     */
    public ArrayList<TaskBean> getSelectedDatas() {
        ArrayList<TaskBean> selected = new ArrayList<TaskBean>();
        for (TaskBean task : taskList) {
            if (task.isSelected()) {
                selected.add(task);
            }
        }
        return selected;
    }

    public void clearSelectedDatas() {
        for (TaskBean task : taskList) {
            task.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return taskList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        final TaskBean task = taskList.get(pos);
        holder.taskNameTv.setText(task.getTaskName());
        holder.taskTypeTv.setText(task.getTaskType());
        holder.taskTimeTv.setText(task.getStartTime() + "~" + task.getEndTime());
        holder.taskNumTv.setText(task.getUserNum());
        holder.selectImg.setImageResource(task.isSelected() ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background);

        holder.taskDoBtn.setVisibility(TextUtils.isEmpty(task.getActionUrl()) ? View.INVISIBLE : View.VISIBLE);
        holder.taskDoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapUtil.openUrl(activity, task.getActionUrl());
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.setSelected(!task.isSelected());
                notifyItemChanged(holder.getAdapterPosition());
                // 重新请求所选任务的子任务（标点）
                collectFunc.requestTaskChildListDataByNet(getSelectedDatas());
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.resmap_item_collect_task, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView selectImg;
        public TextView taskNameTv;
        public TextView taskTypeTv;
        public TextView taskTimeTv;
        public TextView taskNumTv;
        public Button taskDoBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            selectImg = (ImageView) itemView.findViewById(R.id.resmap_task_check);
            taskNameTv = (TextView) itemView.findViewById(R.id.resmap_task_name);
            taskTypeTv = (TextView) itemView.findViewById(R.id.resmap_task_type);
            taskTimeTv = (TextView) itemView.findViewById(R.id.resmap_task_time);
            taskNumTv = (TextView) itemView.findViewById(R.id.resmap_task_num);
            taskDoBtn = (Button) itemView.findViewById(R.id.resmap_task_handle);
        }
    }
}
