/*
 * Lists TaskBean tasks in a RecyclerView where tapping a row or its check image selects it, one at
 * a time when mode is "0" and any number otherwise. Selection is held three ways that the code
 * keeps in step: each bean's selected flag, the selectedBeans list and, in single mode,
 * selectedPosition. Binding copies the flags of bound rows into selectedBeans, clicks go through
 * toggleSelect, and every click ends by calling taskFunc.requestTaskPointsDataByNet(). The ids of
 * the selected beans are read back as ";"-joined strings through getSelectedAresIdsStr and
 * getSelectedTaskIdsStr.
 */
package com.normeria.yth.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.ipu.mobile.utils.GlideUtil;
import com.normeria.yth.bean.TaskBean;
import com.normeria.yth.func.CommonTaskFunc;
import com.normeria.yth.renew.R;
import com.normeria.yth.util.CommonTaskUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.MapUtil;

import java.util.ArrayList;

public class CommonMainTaskRecyclerAdapter extends RecyclerView.Adapter<CommonMainTaskRecyclerAdapter.ViewHolder> {

    private CommonTaskFunc taskFunc;
    private ArrayList<TaskBean> taskBeans;
    private Activity activity;
    private LayoutInflater inflater;
    String mode;
    /**
     * Adapter position of the selected row in single mode, or -1 when nothing is selected; it is
     * set by clicks and by binding a row whose bean is already flagged selected.
     */
    int selectedPosition = -1;
    /**
     * Selected beans in the order they were added, which is the order the id strings are joined
     * in; in single mode it holds at most one bean.
     */
    private ArrayList<TaskBean> selectedBeans = new ArrayList<>();
    /**
     * Used in single mode to reach the holder of a row other than the one clicked, so that row's
     * check image can be changed in place.
     */
    RecyclerView recyclerView;

    public CommonMainTaskRecyclerAdapter(Activity activity, CommonTaskFunc taskFunc, ArrayList<TaskBean> taskBeans, String mode, String startTime, String endTime,RecyclerView recyclerView) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.taskFunc = taskFunc;
        this.taskBeans = taskBeans;
        this.mode = mode;
        this.recyclerView = recyclerView;
    }

    /**
     * Skips beans already present (by equals), so binding the same selected row again does not add
     * it twice.
     */
    private void addSelected(TaskBean bean) {
        if (!selectedBeans.contains(bean)) {
            selectedBeans.add(bean);
        }
    }

    private void toggleSelect(TaskBean bean, ViewHolder holder, int position) {
        // Only the exact string "0" gives single selection; null or any other mode falls to the
        // multi-select branch.
        if (TextUtils.equals("0", mode)){//单选逻辑
            if (selectedPosition == position){
                /* 当前点击的是已选择的item */
                clearSelectedDatas();
                bean.setSelected(false);
                // Tapping the row that is already selected deselects it, leaving selectedBeans
                // empty and selectedPosition back at -1.
                ViewHolder oldselectedHolder = (ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedPosition);
                oldselectedHolder.selectImg.setImageResource(R.drawable.check_unselected);
                selectedPosition= -1;
            }else if (selectedPosition != -1){
                /* 已经有选中的了，切换 */
                replaceSelected(bean);
                ViewHolder oldselectedHolder = (ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedPosition);
                // The old row's holder is null once it has scrolled out of view; notifyItemChanged
                // then makes its next bind read the flag cleared just below and draw it unchecked.
                if (oldselectedHolder != null){
                    /* 旧的选中item 还在视图里面 */
                    oldselectedHolder.selectImg.setImageResource(R.drawable.check_unselected);
                }else {
                    /* 旧的选中 item 已经不在视图里  改变数据 */
                    notifyItemChanged(selectedPosition);
                }
                taskBeans.get(selectedPosition).setSelected(false);
                taskBeans.get(position).setSelected(true);
                // Example: row 2 is selected and row 5 is tapped; row 2's flag is cleared, row 5's
                // is set, and selectedPosition becomes 5.
                selectedPosition = position;
                ViewHolder selectedHolder = (ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedPosition);
                selectedHolder.selectImg.setImageResource(R.drawable.check_selected);
            }else if (selectedPosition == -1){
                /* 没有选中的，直接选中新的 */
                ViewHolder selectedHolder = (ViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
                selectedPosition = position;
                selectedHolder.selectImg.setImageResource(R.drawable.check_selected);
                bean.setSelected(true);
                replaceSelected(bean);
            }
        }else {
            /* 多选逻辑 */
            if (bean.isSelected()) {
                holder.selectImg.setImageResource(R.drawable.check_unselected);
                bean.setSelected(false);
                removeSelected(bean);
            } else {
                holder.selectImg.setImageResource(R.drawable.check_selected);
                bean.setSelected(true);
                addSelected(bean);
            }
        }
        // Runs after the flags and selectedBeans have been updated in either mode, so the
        // selection strings already reflect this click.
        taskFunc.requestTaskPointsDataByNet();
    }

    /**
     * 单选时替换已选项
     */
    private void replaceSelected(TaskBean bean){
        clearSelectedDatas();  // 把已选择的都清楚，只保留最新的
        selectedBeans.add(bean);
    }

    private void removeSelected(TaskBean bean) {
        if (selectedBeans.contains(bean)) {
            selectedBeans.remove(bean);
        }
    }

    public void clearSelectedDatas(){
        selectedBeans.clear();
    }

    @Override
    public int getItemCount() {
        return taskBeans.size();
    }

    /**
     * Joins the area ids of selectedBeans with ";". For example, two beans with area ids "A1" and
     * "B2" give "A1;B2", and no selection gives an empty string.
     */
    public String getSelectedAresIdsStr() {
        String result = "";
        if (selectedBeans.size() > 0) {
            ArrayList<String> areaIds = new ArrayList<>();
            for (TaskBean taskBean : selectedBeans) {
                areaIds.add(taskBean.getAreaId());
            }
            result = TextUtils.join(";", areaIds);
        }
        return result;
    }

    /**
     * Same joining as the area ids, but over task ids.
     */
    public String getSelectedTaskIdsStr() {
        String result = "";
        if (selectedBeans.size() > 0) {
            ArrayList<String> taskIds = new ArrayList<>();
            for (TaskBean taskBean : selectedBeans) {
                taskIds.add(taskBean.getTaskId());
            }
            result = TextUtils.join(";", taskIds);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(CommonMainTaskRecyclerAdapter.ViewHolder holder, int position) {
        TaskBean taskBean = taskBeans.get(position);
        holder.taskNameTv.setText(taskBean.getTaskName());
        holder.taskTimeTv.setText(taskBean.getStartTime() + "~" + taskBean.getEndTime());
        CommonTaskUtil.setTextViewParams(13, activity.getResources().getColor(R.color.task_type), 5);
        CommonTaskUtil.addContentViewsWithPadding(taskBean.getTaskContentList(), holder.contentView, activity);
        GlideUtil.setImageViewContent(activity, taskBean.getImgUrl(), holder.taskIconIv);
        // The bean's flag decides the check image. Bound rows are mirrored into selectedBeans, so
        // beans flagged selected in the data count in the id strings only once their row has been
        // bound.
        if (taskBean.isSelected()) {
            holder.selectImg.setImageResource(R.drawable.check_selected);
            // 初始化时默认选择的，也需要同步数据
            addSelected(taskBean);
            if (TextUtils.equals("0",mode)){
                // In multi mode selectedPosition is left alone, since toggleSelect reads it only
                // when mode is "0".
                selectedPosition = position;
            }
        } else {
            holder.selectImg.setImageResource(R.drawable.check_unselected);
            // Removing an unselected bean keeps selectedBeans consistent with the flags of bound
            // rows.
            removeSelected(taskBean);
        }
        // With no open URL the button is hidden but keeps its layout space, as INVISIBLE does.
        if (TextUtils.isEmpty(taskBean.getOpenUrl())) {
            holder.taskDoBtn.setVisibility(View.INVISIBLE);
        } else {
            holder.taskDoBtn.setVisibility(View.VISIBLE);
        }
        holder.itemView.setTag(taskBean);
        holder.taskDoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapUtil.openUrl(activity, taskBean.getOpenUrl());
            }
        });
        // The row and the check image both toggle, using the bean and position captured at this
        // bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("click", "CommonMainTaskRecyclerAdapter...itemView .. onClick ");
                toggleSelect(taskBean, holder, position);
            }
        });
        holder.selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("click", "CommonMainTaskRecyclerAdapter...selectImg .. onClick ");
                toggleSelect(taskBean, holder, position);
            }
        });
    }

    @Override
    public CommonMainTaskRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_common_task_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Caches the views of item_common_task_layout so binding does no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView taskIconIv;
        public TextView taskNameTv;
        public TextView taskTimeTv;
        public Button taskDoBtn;
        public LinearLayout contentView;
        public ImageView selectImg;

        public ViewHolder(View itemView) {
            super(itemView);
            taskIconIv = (ImageView) itemView.findViewById(R.id.iv_task_icon);
            taskNameTv = (TextView) itemView.findViewById(R.id.tv_task_name);
            taskTimeTv = (TextView) itemView.findViewById(R.id.tv_task_time);
            taskDoBtn = (Button) itemView.findViewById(R.id.btn_handle);
            contentView = (LinearLayout) itemView.findViewById(R.id.rtl_contentlist);
            selectImg = (ImageView) itemView.findViewById(R.id.img_check);
        }
    }


}
