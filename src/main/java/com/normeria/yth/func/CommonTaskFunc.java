/*
 * Runs the network requests behind the common task screen and sends their results back to the
 * activity. Each request method stops any earlier thread of the same kind, shows the activity's
 * waiting view and starts a new worker thread. The thread is given a handler that the constructor
 * builds. On success, each handler casts the message object to a result bean and stores it on the
 * activity. It then compares the result info with "OK" and calls the activity's next-step, no-data
 * or failure method. Query inputs are held in fields set by setters and are read only when a
 * thread is built.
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
import com.normeria.yth.bean.TaskPointDetailListRtnData;
import com.normeria.yth.bean.TaskPointsListRtnData;
import com.normeria.yth.net.GetChildTaskListDataThread;
import com.normeria.yth.net.GetCommonMainTaskListDatasThread;
import com.normeria.yth.net.GetCommonTaskFilterConfigListDatasThread;
import com.normeria.yth.net.GetResourcesListDatasThread;
import com.normeria.yth.net.GetTaskPointsDataThread;
import com.normeria.yth.renew.CommonTaskActivity;
import com.normeria.yth.util.CommonUtil;

import java.util.HashMap;

public class CommonTaskFunc {

	/**
	 * Request type codes, one per handler. Each handler passes its code to the failure dialog so
	 * the activity can tell which request failed; GET_BROAD_BAND belongs to the resources point
	 * request.
	 */
	public static final int GET_TASK_LIST = 1;
	public static final int GET_TASK_POINTS = 2;
	public static final int GET_CHILD_TASK_LIST = 3;
	public static final int GET_FILTER_CONFIG = 4;
	public static final int GET_BROAD_BAND = 5;

	CommonTaskActivity activity;
	
	String staffId = "";
	String orgId = "";
	
	/**
	 * 与任务页面相关的变量
	 */
	GetCommonMainTaskListDatasThread taskListThread;//获取任务列表线程
	/**
	 * Filled from the bottom task list adapter's selection. An empty value means no task is
	 * selected, and the task points request is then refused with a toast.
	 */
	String taskId = "";
	/**
	 * 获取区域坐标点列表
	 */
	GetTaskPointsDataThread taskPointsThread;//获取任务区域坐标点列表线程
	
	String childTaskName = "";//模糊搜索子任务名称
	String areaId = "";//区域Id，多个以，号隔开
	String addrId = "";
	GetChildTaskListDataThread childTaskListThread;//获取子任务列表线程
	
	/**
	 * Entries stay across child task requests until clearConfigParams is called. Putting a key
	 * that already exists replaces its value.
	 */
	HashMap<String, String> configParams = new HashMap<String, String>();//请求子任务列表时使用的筛选条件
	GetCommonTaskFilterConfigListDatasThread filterConfigThread;//获取筛选配置
	String selectLayerIds = "";
	
	GetResourcesListDatasThread resourcesListThread;//获取资源列表线程
	HashMap<String, ResourcesMenuBean> selectBroadbandDatas;
	
	/**
	 * Asks the previous points thread to stop and drops its reference before starting a new one.
	 * The activity's data and map are cleared before the new thread starts, so the incoming points
	 * are drawn on an empty map.
	 */
	private synchronized void startTaskPointsRequest() {
		if (taskPointsThread != null) {
			taskPointsThread.setStop();
			taskPointsThread = null;
		}
		activity.clearDataAndMap();
		CommonUtil.addWaitView(activity.waitingView);
		taskPointsThread = new GetTaskPointsDataThread(activity, taskPointsHandler, staffId, taskId, areaId, 
				orgId, activity.curLat, activity.curLon);
		taskPointsThread.start();
	}
	
	/**
	 * A repeated key overwrites the earlier value; it does not add a second filter.
	 */
	public void addConfigParams(String key, String value){
		this.configParams.put(key, value);
	}
	
	public void clearConfigParams(){
		this.configParams.clear();
	}
	
	public String getSelectLayerIds(){
		return selectLayerIds;
	}
	
	/**
	 * 发送请求获取配置数据
	 * */
	public synchronized void requestFilterConfigDataByNet(){
		
		// The earlier config thread is stopped so that only the newest request keeps a live thread
		// reference.
		if (filterConfigThread != null){
			filterConfigThread.setStop();
			filterConfigThread=null;
		}
		
		CommonUtil.addWaitView(activity.waitingView);
		filterConfigThread = new GetCommonTaskFilterConfigListDatasThread(activity, filterConfigHandler);
		filterConfigThread.start();
	}

	/**
	 * Location, task type, layer ids and broadband selections are read when this is called.
	 * Changes made later apply only to the next request, and selectBroadbandDatas stays null until
	 * its setter runs.
	 */
	public synchronized void requestResourcesListDatasByNet(){
		if (resourcesListThread != null){
			resourcesListThread.setStop();
			resourcesListThread = null;
		}
		
		CommonUtil.addWaitView(activity.waitingView);
		resourcesListThread = new GetResourcesListDatasThread(activity, resourcesPointHandler, selectLayerIds,
				activity.curLat, activity.curLon, activity.taskType, staffId, selectBroadbandDatas);
		resourcesListThread.start();
	}
	/**
	 * 发送请求获取任务数据
	 * */
	public synchronized void requestTaskListDataByNet(){
		//如果有历史请求，则停止掉
		if (taskListThread != null) {
			taskListThread.setStop();
			taskListThread = null;
		}
		CommonUtil.addWaitView(activity.waitingView);
		taskListThread = new GetCommonMainTaskListDatasThread(activity, taskListHandler, staffId, orgId);
		taskListThread.start();
	}

	/**
	 * 发送请求获取子任务点对应的列表
	 */
	public void requestTaskPointDetailDataByNet() {
		// Both layouts are hidden before the wait view appears. The request sends the activity's
		// current childTaskPageNum, so paging is controlled by the activity.
		activity.hideTaskBottomLayout();
		activity.hideChildTaskListLayout();
		if (childTaskListThread != null) {
			childTaskListThread.setStop();
			childTaskListThread = null;
		}
		CommonUtil.addWaitView(activity.waitingView);
		childTaskListThread = new GetChildTaskListDataThread(activity, childTaskHandler, staffId, taskId, 
				addrId, orgId, childTaskName, activity.childTaskPageNum, configParams);
		childTaskListThread.start();
	}
	
	/**
	 * 发送请求获取选中任务的区域坐标点数据
	 * */
	public void requestTaskPointsDataByNet() {
		//获取选中的任务id列表和区域id列表
		setTaskId(activity.bottomTaskListAdapter.getSelectedTaskIdsStr());
		setAreaId(activity.bottomTaskListAdapter.getSelectedAresIdsStr());
		// With no task selected, only a toast is shown; no thread starts and the map is left as it
		// is.
		if (TextUtils.isEmpty(taskId)) {
			Toast.makeText(activity, "请选择至少一个任务", Toast.LENGTH_SHORT).show();
		}else{
			startTaskPointsRequest();
		}
	}
	
	public void setAddrId(String addr_id) {
		this.addrId = addr_id;
	}
	
	public void setAreaId(String aresIdsStr) {
		this.areaId = aresIdsStr;
	}

	public void setChildTaskName(String taskName) {
		// A null or empty name also clears the search box, so the field matches the filter; the
		// value itself is stored unchanged.
		if (TextUtils.isEmpty(taskName)) {
			activity.childTaskSearchEdit.setText("");
		}
		this.childTaskName = taskName;
	}

	public CommonTaskFunc(CommonTaskActivity activity, String staffId, String orgId) {
		this.activity = activity;
		this.staffId = staffId;
		this.orgId = orgId;
		// The handlers are created here, before any request method can run, so requests must not
		// be sent before construction. Each name string becomes the prefix of that handler's
		// failure dialog text.
		this.taskListHandler = new TaskListHandler(activity, GET_TASK_LIST, "getTaskList");
		this.taskPointsHandler = new TaskPointsHandler(activity, GET_TASK_POINTS, "getRepeatList");
		this.childTaskHandler = new TaskPointDetailHandler(activity, GET_CHILD_TASK_LIST, "getRepeatDetail");
		this.filterConfigHandler=new FilterConfigHandler(activity,GET_FILTER_CONFIG,"getFilterConfig");
		this.resourcesPointHandler=new ResourcesPointHandler(activity,GET_BROAD_BAND,"queryResourcesPointListNew");
	}
	
	public void setUserMarkerLatlng(LatLng currentLatLng) {
	}

	public void setSelectBroadbandDatas(HashMap<String, ResourcesMenuBean> selectBroadbandDatas) {
		this.selectBroadbandDatas = selectBroadbandDatas;
	}

	public void setSelectLayerIds(String selectLayerIds) {
		this.selectLayerIds = selectLayerIds;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	TaskListHandler taskListHandler;

	private class TaskListHandler extends CommonTaskBaseHandler {

		public TaskListHandler(CommonTaskActivity activity, int requestType,
				String taskName) {
			super(activity, requestType, taskName);
		}

		@Override
		protected void doSucDataOperation(CommonTaskActivity activity,
				Message msg) {
			// The bean is stored on the activity before the "OK" check, so the activity keeps the
			// latest reply even when it reports failure.
			activity.taskListRtnData = (TaskListRtnData) msg.obj;
			if (TextUtils.equals("OK", activity.taskListRtnData.getResultInfo())) {// 请求数据成功，查看数据
				if (activity.taskListRtnData.getTaskList().size() > 0) {// 有数据
					activity.doTaskListNextOperation();
				} else {// 没有查询到关联任务
					activity.doTaskListNoDataOperation();
				}
			} else {
				// The dialog text joins the handler name and the server description, for example
				// "getTaskList" followed by the returned result description.
				activity.showRequestDataFailedDialog(activity, requestType, taskName + activity.taskListRtnData.getResultDesc());
			}
		}

	}

	TaskPointsHandler taskPointsHandler;

	private class TaskPointsHandler extends CommonTaskBaseHandler {
		public TaskPointsHandler(CommonTaskActivity activity, int requestType,
				String taskName) {
			super(activity, requestType, taskName);
		}

		@Override
		protected void doSucDataOperation(CommonTaskActivity activity,
				Message msg) {
			activity.taskPointsRtnData = (TaskPointsListRtnData) msg.obj;
			if (TextUtils.equals("OK", activity.taskPointsRtnData.getResultInfo())) {// 请求数据成功，查看数据
				// Unlike the list handlers, this one passes an empty point list straight to the
				// next step, with no separate no-data branch.
				activity.doTaskPointsNextOperation();
			} else {
				activity.showRequestDataFailedDialog(activity, requestType, taskName + activity.taskPointsRtnData.getResultDesc());
			}
		}

	}

	TaskPointDetailHandler childTaskHandler;

	private class TaskPointDetailHandler extends CommonTaskBaseHandler {
		public TaskPointDetailHandler(CommonTaskActivity activity, int requestType,
				String taskName) {
			super(activity, requestType, taskName);
		}

		@Override
		protected void doSucDataOperation(CommonTaskActivity activity,
				Message msg) {
			activity.childTaskListRtnData = (TaskPointDetailListRtnData) msg.obj;
			if (TextUtils.equals("OK", activity.childTaskListRtnData.getResultInfo())) {// 请求数据成功，查看数据
				// An "OK" reply with zero items goes to the activity's no-data path instead of the
				// list display.
				if (activity.childTaskListRtnData.getTaskPointDetailList().size() > 0) {
					activity.doChildTaskListNextOperation();
				}else{//子任务列表没有数据
					activity.doChildTaskListNoDataOperation();
				}
			} else {
				activity.showRequestDataFailedDialog(activity, requestType, taskName + activity.childTaskListRtnData.getResultDesc());
			}
		}

	}

	FilterConfigHandler filterConfigHandler;
	private class FilterConfigHandler extends CommonTaskBaseHandler{

		public FilterConfigHandler(CommonTaskActivity activity, int requestType, String taskName) {
			super(activity, requestType, taskName);
		}

		@Override
		protected void doSucDataOperation(CommonTaskActivity activity,
				Message msg) {
			activity.filterConfigListRtnData = (FilterConfigListRtnData) msg.obj;
			if (TextUtils.equals("OK", activity.filterConfigListRtnData.getResultInfo())) {//请求数据成功
				if (activity.filterConfigListRtnData.getFilterConfigList().size() > 0) {//读取显示筛选配置
					activity.doFilterConfigListNextOperation();
				}else{
					// With no config entries, only a toast is shown, but the empty bean has
					// already replaced the activity's previous one.
					Toast.makeText(activity, "暂无筛选配置的相关数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				activity.showRequestDataFailedDialog(activity, requestType, taskName + activity.filterConfigListRtnData.getResultDesc());
			}
		}
	}
	
	ResourcesPointHandler resourcesPointHandler;
	private class ResourcesPointHandler extends CommonTaskBaseHandler{

		public ResourcesPointHandler(CommonTaskActivity activity, int requestType, String taskName) {
			super(activity, requestType, taskName);
		}

		@Override
		protected void doExFailedDataOperation(CommonTaskActivity activity, Message msg){
			activity.clearDataAndMap();
			super.doExFailedDataOperation(activity, msg);
		}
		
		@Override
		protected void doNetFailedDataOperation(CommonTaskActivity activity){
			activity.clearDataAndMap();
			super.doNetFailedDataOperation(activity);
		}
		
		@Override
		protected void doSucDataOperation(CommonTaskActivity activity,
				Message msg) {
			// Clearing here as well means every outcome of a resources request leaves the map
			// cleared before anything new is drawn.
			activity.clearDataAndMap();
			activity.resourcesPointListRtnData = (ResourcesPointListRtnData) msg.obj;
			if (TextUtils.equals("OK", activity.resourcesPointListRtnData.getResultInfo())) {
				if (activity.resourcesPointListRtnData.getResourcesPointList().size()>0) {//资源列表有数据					
					activity.doResourcesListNextOperation();
				}else{
					Toast.makeText(activity, "暂无宽带资源的相关数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Failures here show the result info in the hint view, whereas the other handlers
				// open a dialog built from the result description.
				CommonUtil.showFailedHintView(activity.failedHintView, activity.resourcesPointListRtnData.getResultInfo());
			}
		}
	}
	
}
