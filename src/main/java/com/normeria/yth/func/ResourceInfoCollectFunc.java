/*
 * Runs the two network requests of the resource info collection screen and feeds their results
 * back into ResourceInfoCollectActivity. Each request method stops the previous thread of the same
 * kind, shows the activity's waiting view, and starts a new worker thread. That thread posts its
 * Message to one of two handlers, which are built once in the constructor. The handlers store the
 * returned data on the activity's own fields and then call the activity's next-step, no-data or
 * failure-dialog methods. The staff id held here is handed to each thread when it is created.
 */
package com.normeria.yth.func;

import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.normeria.yth.bean.TaskBean;
import com.normeria.yth.bean.TaskChildListRtnData;
import com.normeria.yth.bean.TaskListRtnData;
import com.normeria.yth.net.GetInfoCollectTaskChildListDatasThread;
import com.normeria.yth.net.GetInfoCollectTaskListDatasThread;
import com.normeria.yth.renew.ResourceInfoCollectActivity;
import com.normeria.yth.util.CommonUtil;

import java.util.ArrayList;

public class ResourceInfoCollectFunc {

    //********************************************************* 变量申明 ******************************************************
    public static final int GET_TASK_LIST = 1;
    /**
     * Together with GET_TASK_LIST, these type codes let the base handler tell the two requests
     * apart.
     */
    public static final int GET_TASK_CHILD_LIST = 2;
    String staffId = "";
    /**
     * Holds the latest task list thread so that a new request can stop it. The field is set to
     * null before it is replaced.
     */
    GetInfoCollectTaskListDatasThread taskListThread;
    GetInfoCollectTaskChildListDatasThread taskChildListThread;
    ResourceInfoCollectActivity activity;
    TaskListHandler taskListHandler;
    TaskChildListHandler taskChildListHandler;


    //********************************************************* 构造函数 ******************************************************
    public ResourceInfoCollectFunc(ResourceInfoCollectActivity activity, String staffId) {
        this.activity = activity;
        this.staffId = staffId;

        // The type constants and names are passed to the base handler: the type tells the failure
        // dialog which request to retry, and the name is its error prefix.
        taskListHandler = new TaskListHandler(this.activity, GET_TASK_LIST, "getTaskList");
        taskChildListHandler = new TaskChildListHandler(this.activity, GET_TASK_CHILD_LIST, "getTaskChild");
    }


    //********************************************************* 功能函数 ******************************************************
    public synchronized void requestTaskChildListDataByNet(ArrayList<TaskBean> taskBeans){

        // An empty selection shows a short toast and starts nothing. Any earlier child thread is
        // left running.
        if(taskBeans.size() > 0){
            // setStop only raises a flag, and the thread reads that flag once before its request.
            // An older thread that has already passed that check still posts to the same handler.
            if (taskChildListThread != null) {
                taskChildListThread.setStop();
                taskChildListThread = null;
            }

            // The waiting view is shown before the thread starts, so it covers the whole request.
            CommonUtil.addWaitView(activity.waitingView);

            // The caller's list is passed through to the thread, and the thread sends its entries
            // in the request.
            taskChildListThread = new GetInfoCollectTaskChildListDatasThread(activity, taskChildListHandler, staffId, taskBeans);
            taskChildListThread.start();
        }else {
            Toast.makeText(activity,"请选择至少一个任务",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method is synchronized on the same object as the child request. Two callers therefore
     * can't interleave the stop-and-replace steps on the thread fields.
     */
    public synchronized void requestTaskListDataByNet(){

        if (taskListThread != null) {
            taskListThread.setStop();
            taskListThread = null;
        }

        CommonUtil.addWaitView(activity.waitingView);

        taskListThread = new GetInfoCollectTaskListDatasThread(activity, taskListHandler, staffId);
        taskListThread.start();
    }

    //********************************************************* 消息处理 ******************************************************
    private class TaskListHandler extends ResourceInfoCollectBaseHandler {

        public TaskListHandler(ResourceInfoCollectActivity activity, int taskstatusType, String taskstatusName){
            super(activity, taskstatusType, taskstatusName);
        }

        /**
         * Overrides the base handler's data hook. It casts msg.obj to TaskListRtnData, so it
         * relies on the object that GetInfoCollectTaskListDatasThread sends with arg1 set to 1.
         */
        @Override
        protected void doSucDataOperation(ResourceInfoCollectActivity activity, Message msg){
            // The result is stored on the activity before any check, because the activity methods
            // called below read it from that field.
            activity.taskListRtnData = (TaskListRtnData)msg.obj;
            // TextUtils.equals returns false for a null result info, so a missing status ends in
            // the failure dialog.
            if (TextUtils.equals(activity.taskListRtnData.getResultInfo(), "OK")) {
                // An OK result with an empty task list is handled as a separate no-data case.
                // With, for example, three tasks, the next operation runs instead.
                if(activity.taskListRtnData.getTaskList().size() > 0){
                    activity.doTaskListNextOperation();
                }else {
                    activity.doTaskListNoDataOperation();
                }
            }else {
                // The dialog text is the inherited prefix followed by the server's result
                // description.
                activity.showRequestDataFailedDialog(activity,errorCode,errorPrefix + activity.taskListRtnData.getResultDesc());
            }
        }
    }

    private class TaskChildListHandler extends ResourceInfoCollectBaseHandler {

        public TaskChildListHandler(ResourceInfoCollectActivity activity, int taskstatusType, String taskstatusName){
            super(activity, taskstatusType, taskstatusName);
        }

        @Override
        protected void doSucDataOperation(ResourceInfoCollectActivity activity, Message msg){
            // This overwrites the activity's previous child result, even if the new result then
            // fails.
            activity.taskChildListRtnData = (TaskChildListRtnData)msg.obj;
            // No size check is made here, so any OK child result goes on to the next operation.
            if(TextUtils.equals(activity.taskChildListRtnData.getResultInfo(), "OK")){
                activity.doTaskChildListNextOperation();
            }else {
                activity.showRequestDataFailedDialog(activity,errorCode,errorPrefix + activity.taskChildListRtnData.getResultDesc());
            }
        }
    }

    //********************************************************* Set/Get函数 ******************************************************
    public void setStaffId(String staffId) {
        // Only threads created after this call use the new id. A thread already running keeps the
        // id it was given.
        this.staffId = staffId;
    }
}
