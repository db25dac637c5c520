/*
 * Starts the near-marketing screen's network requests and routes their results back to
 * NearMarketingActivity. Each request kind has one handler, made in the constructor and reused,
 * and a field holding its latest worker thread. Each request calls setStop on the previous thread,
 * shows the wait view and starts a new thread. The thread is built from the request fields that
 * the setters filled and the activity's current position. Each handler stores the response on the
 * activity and calls the matching next-step method, or shows a failure.
 */
package com.normeria.yth.func;

import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.normeria.yth.bean.FilterConfigListRtnData;
import com.normeria.yth.bean.ResourcesMenuBean;
import com.normeria.yth.bean.ResourcesPointListRtnData;
import com.normeria.yth.bean.TaskListRtnData;
import com.normeria.yth.bean.UserBean;
import com.normeria.yth.bean.UserListRtnData;
import com.normeria.yth.net.GetFilterConfigListDatasThread;
import com.normeria.yth.net.GetResourcesListDatasThread;
import com.normeria.yth.net.GetTaskListDatasThread;
import com.normeria.yth.net.GetUserDetailDataThread;
import com.normeria.yth.net.GetUserListDatasThread;
import com.normeria.yth.renew.NearMarketingActivity;
import com.normeria.yth.util.CommonUtil;

import java.util.HashMap;

/**
 * 网络数据请求处理
 */
public class NearMarketingFunc {
    /**
     * Each request constant is also the errorCode its handler passes to the failure dialog.
     */
    public final static int GET_TASK_LIST = 1;  //任务列表
    public final static int GET_USER_LIST = 2;  //用户列表
    public final static int GET_FILTER_CONFIG = 3;    //获得筛选配置数据
    public final static int GET_USER_DETAIL = 4;
    public final static int GET_BROAD_BAND = 5;

    NearMarketingActivity activity;
    /**
     * Built once per instance and shared by every request of their kind.
     */
    TaskListHandler taskListHandler;
    UserListHandler userListHandler;
    UserDetailHandler userDetailHandler;
    FilterConfigHandler filterConfigHandler;
    ResourcesPointHandler resourcesPointHandler;

    /**
     * Each holds the latest thread of its kind, so a new request can call setStop on it.
     */
    GetTaskListDatasThread taskListThread;
    GetUserListDatasThread userListThread;
    GetUserDetailDataThread userDetailThread;
    GetFilterConfigListDatasThread filterConfigThread;
    GetResourcesListDatasThread resourcesListThread;
    /**
     * These request fields are read only when the next thread is built; set them before calling a
     * request method.
     */
    String staffId = "";
    String taskId = "";
    /**
     * Keeps its entries across user-list requests until clearConfigParams; a repeated key replaces
     * the old value.
     */
    HashMap<String, String> configParams = new HashMap<String, String>();
    LatLng userMarkerLatLng;
    String userType = "";
    String seqUserId = "";
    /**
     * Null until setSelectBroadbandDatas is called; it is passed to the resources thread as it is.
     */
    HashMap<String, ResourcesMenuBean> selectedBroadbandDatas;
    String selectLayerIds = "";
    /**
     * 网络数据处理函数
     *
     * @param activity
     * @param staffId   员工id
     */
    public NearMarketingFunc(NearMarketingActivity activity, String staffId) {
        this.activity = activity;
        this.staffId = staffId;
        // The prefix strings begin each handler's failure text.
        taskListHandler = new TaskListHandler(activity, GET_TASK_LIST, "queryTaskInfoList");
        userListHandler = new UserListHandler(activity, GET_USER_LIST, "getNearUserList");
        userDetailHandler = new UserDetailHandler(activity, GET_USER_DETAIL, "getNearUserDetail");
        filterConfigHandler = new FilterConfigHandler(activity, GET_FILTER_CONFIG, "getFilterConfig");
        resourcesPointHandler = new ResourcesPointHandler(activity, GET_BROAD_BAND, "queryResourcesPointListNew");
    }

    /**
     * 从网络中获取用户列表数据
     */
    synchronized private void fetchUserList() {
        // Synchronized, so the steps to replace the thread field are not interleaved by another
        // caller.
        if (userListThread != null) {
            userListThread.setStop();
            userListThread = null;
        }
        // Each handler dismisses this wait view when it handles a result.
        CommonUtil.addWaitView(activity.waitingView);
        // The activity's latitude and longitude are read now, when the request starts.
        userListThread = new GetUserListDatasThread(activity, userListHandler, staffId, taskId, activity.curLat, activity.curLon,configParams);
        userListThread.start();
    }

    /**
     * 填充请求参数
     * @param key
     * @param value
     */
    public void addConfigParams(String key, String value) {
        configParams.put(key, value);
    }

    /**
     * 清除请求参数
     */
    public void clearConfigParams(){
        configParams.clear();
    }

    public String getSelectLayerIds(){
        return selectLayerIds;
    }

    /**
     * 网络请求筛选配置
     */
    synchronized public void requestFilterConfigDataByNet() {
        if (filterConfigThread != null) {
            filterConfigThread.setStop();
            filterConfigThread = null;
        }
        CommonUtil.addWaitView(activity.waitingView);
        filterConfigThread = new GetFilterConfigListDatasThread(activity, filterConfigHandler);
        filterConfigThread.start();
    }

    /**
     * 网络请求资源点数据
     */
    synchronized public void requestResourcesListDatasByNet() {
        if (resourcesListThread != null) {
            resourcesListThread.setStop();
            resourcesListThread = null;
        }
        CommonUtil.addWaitView(activity.waitingView);

        // Uses selectLayerIds, selectedBroadbandDatas, the activity's position and the activity's
        // menuDataShowtype as they are at this call.
        resourcesListThread = new GetResourcesListDatasThread(activity, resourcesPointHandler,selectLayerIds,activity.curLat,activity.curLon,activity.menuDataShowtype,staffId,selectedBroadbandDatas);
        resourcesListThread.start();
    }

    /**
     * 网络请求任务列表
     */
    synchronized public void requestTaskListDataByNet() {
        if (taskListThread != null) {
            taskListThread.setStop();
            taskListThread = null;
        }
        CommonUtil.addWaitView(activity.waitingView);
        taskListThread = new GetTaskListDatasThread(activity, taskListHandler, staffId);
        taskListThread.start();
    }

    synchronized public void requestUserDetailDataByNet() {
        if (userDetailThread != null) {
            userDetailThread.setStop();
            userDetailThread = null;
        }
        // The old user's card is hidden before the new details load.
        activity.hideUserDetailCardviewLayout(); //先隐藏用户详情卡片
        CommonUtil.addWaitView(activity.waitingView);
        // Needs setSeqUserId, setUserType and setUserMarkerLatlng to have been called for the
        // chosen marker.
        userDetailThread = new GetUserDetailDataThread(activity, userDetailHandler, seqUserId, userType, userMarkerLatLng);
        userDetailThread.start();
    }

    /**
     * 按选中的任务网络请求用户列表
     */
    public void requestUserListDataByNet() {
        // taskId is reset from the adapter's selection on every call, overriding any earlier
        // setTaskId.
        setTaskId(activity.bottomTaskListAdapter.getSelectedLayerIdsStr());
        // Null or empty means no task is selected; a toast is shown and no wait view or thread is
        // started.
        if (TextUtils.isEmpty(taskId)) {
            Toast.makeText(activity, "请选择至少一个任务", Toast.LENGTH_SHORT).show();
        } else {
            fetchUserList();
        }
    }

    public void setEndTime(String endTime) {

    }

    public void setMaxArpu(String maxArpu) {

    }

    public void setMinArpu(String minArpu) {

    }

    public void setSelectBroadbandDatas(HashMap<String, ResourcesMenuBean> selectBroadbandDatas){
        selectedBroadbandDatas = selectBroadbandDatas;
    }

    public void setSelectLayerIds(String selectLayerIds){
        this.selectLayerIds = selectLayerIds;
    }

    public void setSelectUserType(String selectUserType) {

    }

    public void setSeqUserId(String seqUserId) {
        this.seqUserId = seqUserId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public void setStartTime(String startTime) {

    }

    public void setTaskId(String tId) {
        taskId = tId;
    }

    public void setUserMarkerLatlng(LatLng userMarkerLatlng) {
        this.userMarkerLatLng = userMarkerLatlng;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Shared success pattern for the handlers below: save the response on the activity, then
     * continue only when resultInfo is "OK".
     */
    private class FilterConfigHandler extends NearMarketingBaseHandler {

        public FilterConfigHandler(NearMarketingActivity activity, int errorCode, String errorPrefix) {
            super(activity, errorCode, errorPrefix);
        }

        @Override
        protected void doSucDataOperation(NearMarketingActivity activity, Message msg) {
            // The response is stored before the check, so the activity keeps it even when it is
            // not OK.
            activity.filterConfigListRtnData = (FilterConfigListRtnData) msg.obj;
            if (TextUtils.equals(activity.filterConfigListRtnData.getResultInfo(), "OK")) {
                // An OK reply with an empty list shows a toast and does not move on to the next
                // step.
                if (activity.filterConfigListRtnData.getFilterConfigList().size() > 0) {
                    activity.doFilterConfigListNextOperation();
                } else {
                    Toast.makeText(activity, "暂无筛选配置的相关数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                activity.showRequestDataFailedDialog(activity, errorCode, errorPrefix + activity.filterConfigListRtnData.getResultDesc());
            }
        }
    }

    private class UserDetailHandler extends NearMarketingBaseHandler {

        public UserDetailHandler(NearMarketingActivity activity, int errorCode, String errorPrefix) {
            super(activity, errorCode, errorPrefix);
        }

        @Override
        protected void doSucDataOperation(NearMarketingActivity activity, Message msg) {
            activity.userDetailRtnData = (UserBean) msg.obj;
            if (TextUtils.equals(activity.userDetailRtnData.getResultInfo(), "OK")) {
                activity.doUserDetailNextOperation();
            } else {
                activity.showRequestDataFailedDialog(activity, errorCode, errorPrefix + activity.userDetailRtnData.getResultDesc());
            }
        }
    }

    private class UserListHandler extends NearMarketingBaseHandler {

        public UserListHandler(NearMarketingActivity activity, int errorCode, String errorPrefix) {
            super(activity, errorCode, errorPrefix);
        }

        @Override
        protected void doSucDataOperation(NearMarketingActivity activity, Message msg) {
            activity.userListRtnData = (UserListRtnData) msg.obj;
            if (TextUtils.equals(activity.userListRtnData.getResultInfo(), "OK")) {
                activity.doUserListNextOperation();
            } else {
                activity.showRequestDataFailedDialog(activity, errorCode, errorPrefix + activity.userListRtnData.getResultDesc());
            }
        }
    }

    private class TaskListHandler extends NearMarketingBaseHandler {

        public TaskListHandler(NearMarketingActivity activity, int errorCode, String errorPrefix) {
            super(activity, errorCode, errorPrefix);
        }

        @Override
        protected void doSucDataOperation(NearMarketingActivity activity, Message msg) {
            activity.taskListRtnData = (TaskListRtnData) msg.obj;
            if (TextUtils.equals(activity.taskListRtnData.getResultInfo(), "OK")) {
                if (activity.taskListRtnData.getTaskList().size() > 0) {
                    activity.doTaskListNextOperation();
                } else {
                    // Unlike the filter handler, an empty task list has its own activity step.
                    activity.doTaskListNoDataOperation();
                }
            } else {
                activity.showRequestDataFailedDialog(activity, errorCode, errorPrefix + activity.taskListRtnData.getResultDesc());
            }
        }
    }

    /**
     * Clears the map and data on every outcome, so points from an earlier query never stay after a
     * new one.
     */
    private class ResourcesPointHandler extends NearMarketingBaseHandler {

        public ResourcesPointHandler(NearMarketingActivity activity,int errorCode,String errorPrefix) {
            super(activity,errorCode,errorPrefix);
        }

        @Override
        protected void doExFailedDataOperation(NearMarketingActivity activity, Message msg) {
            activity.clearDataAndMap();
            super.doExFailedDataOperation(activity, msg);
        }

        @Override
        protected void doNetFailedDataOperation(NearMarketingActivity activity) {
            activity.clearDataAndMap();
            super.doNetFailedDataOperation(activity);
        }

        @Override
        protected void doSucDataOperation(NearMarketingActivity activity, Message msg) {
            activity.clearDataAndMap();
            activity.resourcesPointListRtnData = (ResourcesPointListRtnData) msg.obj;
            // Here success is resultCode "0", not resultInfo "OK". A failure goes to the hint view
            // with resultInfo instead of a dialog.
            if (TextUtils.equals(activity.resourcesPointListRtnData.getResultCode(), "0")) {
                if (activity.resourcesPointListRtnData.getResourcesPointList().size() > 0) {
                    activity.doResourcesListNextOperation();
                } else {
                    Toast.makeText(activity, "暂无宽带资源的相关数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                CommonUtil.showFailedHintView(activity.failedHintView, activity.resourcesPointListRtnData.getResultInfo());
            }
        }
    }

}
