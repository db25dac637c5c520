/*
 * Lists marketing tasks, each row showing name, start~end time, type, user number, a loaded image
 * and a type icon, with a tappable check image. Selection lives in two places that are kept in
 * step: each TaskBean's selected flag and the selectedLayerIds list of task ids. Binding rebuilds
 * the id from the flag, and a tap on the row or the check image flips both and then calls
 * marketingFunc.requestUserListDataByNet. getSelectedLayerIdsStr returns the ids as one
 * comma-joined string. The handle button opens the user list for that task through MapUtil.
 */
package com.normeria.yth.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.ipu.mobile.utils.GlideUtil;
import com.normeria.yth.bean.TaskBean;
import com.normeria.yth.func.NearMarketingFunc;
import com.normeria.yth.renew.R;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.MapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * 新用户办理-任务列表数据RecyclerView适配器
 */
public class TaskRecyclerAdapter extends RecyclerView.Adapter<TaskRecyclerAdapter.ViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference and changed in place by addListDatas, so the caller's list changes too.
     */
    private ArrayList<TaskBean> taskList;
    /**
     * Ids of selected tasks with no duplicates. It is filled only by binds and taps, so a selected
     * task whose row was never bound is not listed.
     */
    private ArrayList<String> selectedLayerIds = new ArrayList<String>();
    private NearMarketingFunc marketingFunc;
    String baseUrl;

    public TaskRecyclerAdapter(Activity activity,NearMarketingFunc func, ArrayList<TaskBean> tasks, String url){
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.marketingFunc = func;
        this.taskList = tasks;
        baseUrl = url;
    }

    /**
     * The contents are replaced only when the new list is non-empty; null or empty keeps the
     * current rows, and the adapter is still notified in every case.
     */
    public void addListDatas(ArrayList<TaskBean> tasks ) {
        if(tasks != null && tasks.size()>0){
            taskList.clear();
            taskList.addAll(tasks);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the ids are cleared; the beans' selected flags stay, so the next bind of a selected
     * task adds its id back.
     */
    public void clearSelectedDatas() {
        selectedLayerIds.clear();
    }

    @Override
    public int getItemCount() {
        return taskList.size();
    }

    /**
     * With ids "12" and "15" selected this returns "12,15"; with none selected it returns "".
     */
    public String getSelectedLayerIdsStr(){
        if(selectedLayerIds.size()>0){
            return TextUtils.join(",", selectedLayerIds);
        }else{
            return "";
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        final TaskBean task = taskList.get(pos);

        holder.taskNameTv.setText(task.getTaskName());
        holder.taskTimeTv.setText(task.getStartTime()+"~"+task.getEndTime());
        holder.taskTypeTv.setText(task.getTaskType());
        holder.taskUserNumberTv.setText(task.getUserNum());

        //利用Glide框架加载图片
        GlideUtil.setImageViewContent(activity,task.getImgUrl(),holder.taskIconIv);
        //根据当前taskType类型设置前图标
        updateTaskIcon(holder,task.getTaskType());

        // Sets the image and the id list from the bean's flag, so a recycled holder shows and
        // records this task's state, not an earlier one.
        if(task.isSelected()){
            holder.selectImg.setImageResource(R.drawable.check_selected);
            addSelectedId(task.getTaskId());
        }else {
            holder.selectImg.setImageResource(R.drawable.check_unselected);
            removeSelectedId(task.getTaskId());
        }

        //开始办理按钮
        holder.taskDoBtn.setOnClickListener(new View.OnClickListener() {

            // Opens the user list for this task only; selection is not changed.
            @Override
            public void onClick(View v) {

                //办理任务，进入新用户界面
                MapUtil.openNewUserListUrl(activity,baseUrl,task.getTaskId());
            }
        });

        //整个任务item点击事件处理：切换选中状态
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // The handle button and the check image have their own click listeners, so taps on
            // them do not reach this one.
            @Override
            public void onClick(View v) {
                Log.i("click","TaskRecyclerAdapter..."+"itemView .. onClick ");
                //点击选中
                if(task.isSelected()){
                    holder.selectImg.setImageResource(R.drawable.check_unselected);
                    task.setSelected(false);

                    // The id list is updated before requestUserListDataByNet runs below.
                    removeSelectedId(task.getTaskId());
                }else {
                    holder.selectImg.setImageResource(R.drawable.check_selected);
                    task.setSelected(true);

                    addSelectedId(task.getTaskId());
                }

                //重新请求用户列表数据
                marketingFunc.requestUserListDataByNet();

            }
        });

        //用于单独处理选中checkbox的事件
        holder.selectImg.setOnClickListener(new View.OnClickListener() {
            // Same toggle as a row tap, because the check image takes its own clicks.
            @Override
            public void onClick(View v) {
                Log.i("click","TaskRecyclerAdapter..."+"selectImg .. onClick ");
                //点击选中
                if(task.isSelected()){
                    holder.selectImg.setImageResource(R.drawable.check_unselected);
                    task.setSelected(false);

                    removeSelectedId(task.getTaskId());
                }else {
                    holder.selectImg.setImageResource(R.drawable.check_selected);
                    task.setSelected(true);

                    addSelectedId(task.getTaskId());
                }

                //重新请求用户列表数据
                marketingFunc.requestUserListDataByNet();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int iType) {
        View view = inflater.inflate(R.layout.item_task_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * 在后台线程读取图片缓存文件，并在主线程设置到ImageView
     */
    public void setPicBitmap(final ImageView imv, final String imageURL){

        // The file is read and decoded on a new thread, and only the view update is posted to the
        // UI thread. Any exception is printed and the image is left unchanged; if decoding fails,
        // decodeStream returns null and the image is cleared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File f = GlideUtil.getFile(activity, imageURL);
                    String pathfile = Uri.fromFile(f).toString();
                    Bitmap bitmap  = BitmapFactory.decodeStream(new FileInputStream(f));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imv.setImageBitmap(bitmap);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 根据任务类型，设置任务名称前的图标
     */
    private void updateTaskIcon(ViewHolder holder,String taskType){
        // A null taskType throws NullPointerException in a string switch. Any type other than
        // these three sets no icon, so the view keeps its current drawable.
        switch (taskType){
            case "宽带续费":
                holder.taskIconBeforeNameIv.setImageDrawable(activity.getResources().getDrawable(R.drawable.task_type_1));
                break;
            case "应融尽融":
                holder.taskIconBeforeNameIv.setImageDrawable(activity.getResources().getDrawable(R.drawable.task_type_2));
                break;
            case "终端营销":
                holder.taskIconBeforeNameIv.setImageDrawable(activity.getResources().getDrawable(R.drawable.task_type_3));
                break;

        }
    }

    /**
     * 添加ID
     */
    private void addSelectedId(String id){
        // The contains check keeps each id in the list at most once.
        if(!selectedLayerIds.contains(id)){
            selectedLayerIds.add(id);
        }
    }

    /**
     * 移除ID
     */
    private void removeSelectedId(String id){
        // remove(Object) removes the first equal string; since ids are unique this removes that id
        // entirely.
        if(selectedLayerIds.contains(id)){
            selectedLayerIds.remove(id);
        }
    }

    /**
     * Finds each row view once by id so binding can reach them directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView taskIconIv;
        public ImageView taskIconBeforeNameIv;
        public TextView taskNameTv;
        public TextView taskTimeTv;
        public TextView taskTypeTv;
        public TextView taskUserNumberTv;
        public ImageView selectImg;
        public Button taskDoBtn;

        public ViewHolder(View arg0) {
            super(arg0);
            taskIconIv = (ImageView) arg0.findViewById(R.id.iv_task_icon);
            taskIconBeforeNameIv = (ImageView) arg0.findViewById(R.id.iv_task_name_before_icon);
            taskNameTv = (TextView) arg0.findViewById(R.id.tv_task_name);
            taskTimeTv = (TextView) arg0.findViewById(R.id.tv_task_time);
            taskDoBtn = (Button) arg0.findViewById(R.id.btn_handle);
            taskTypeTv = (TextView) arg0.findViewById(R.id.tv_task_type);
            taskUserNumberTv = (TextView) arg0.findViewById(R.id.tv_user_number);
            selectImg = (ImageView) arg0.findViewById(R.id.img_check);
        }
    }
}
