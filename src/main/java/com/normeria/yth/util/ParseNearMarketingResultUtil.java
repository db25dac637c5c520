/*
 * Turns JSON response strings into bean objects for filter settings, task lists, one user's detail
 * and the users within a range. Every public method parses the whole string, copies the top-level
 * X_RESULTINFO and DESC values, then reads its records from the DATA object. Results go into the
 * object the caller passes in, not a return value. Any parse error is thrown to the caller. The
 * field reads use the getString, getJSONObject and getJSONArray helpers inherited from
 * ParseReturnDataUtil.
 */
package com.normeria.yth.util;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.normeria.yth.bean.FilterConfigBean;
import com.normeria.yth.bean.FilterConfigListRtnData;
import com.normeria.yth.bean.ResourcesMenuBean;
import com.normeria.yth.bean.ResourcesPopBean;
import com.normeria.yth.bean.TaskBean;
import com.normeria.yth.bean.TaskListRtnData;
import com.normeria.yth.bean.UserBean;
import com.normeria.yth.bean.UserListRtnData;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseNearMarketingResultUtil extends ParseReturnDataUtil {
	/**
	 * 按照菜单项orderNo排序使用
	 */
	static Comparator<ResourcesMenuBean> orderNoComparator = new Comparator<ResourcesMenuBean>() {
		@Override
		public int compare(ResourcesMenuBean lhs, ResourcesMenuBean rhs) {
			// Sorts in ascending orderNo by returning the difference: orders 3 and 5 give -2, so
			// the 3 item comes first.
			int lhsId = lhs.getOrderNo();
			int rhsId = rhs.getOrderNo();
			return lhsId - rhsId;
		}
	};
	
	/**
	 * 从任务信息json中解析任务内容列表Array
	 */
	private static void parseTaskContentList(TaskBean bean, JSONObject taskObject) throws JSONException{
		// Each contentlist element becomes one ResourcesPopBean, kept in array order, and the new
		// list replaces the task's previous content list.
		JSONArray taskContentListArray = getJSONArray(taskObject, "contentlist");
		int len = taskContentListArray.length();
		ArrayList<ResourcesPopBean> popList = new ArrayList<ResourcesPopBean>();
		for(int i=0; i<len; i++){
			ResourcesPopBean popBean = new ResourcesPopBean();
			JSONObject popObject = taskContentListArray.getJSONObject(i);
			popBean.setNum(getString(popObject, "num"));
			popBean.setTitle(getString(popObject, "title"));
			popBean.setType(getString(popObject, "type"));
			popList.add(popBean);
		}
		bean.setTaskContentList(popList);
	}
	
	/**
	 * 解析筛选器配置列表json
	 */
	public static void parseFilterConfigListResultData(String json, FilterConfigListRtnData rtnData) throws Exception {
		// The JSONObject constructor throws JSONException on malformed text, so rtnData is
		// untouched when parsing fails here.
		JSONObject rtnObject = new JSONObject(json);
		rtnData.setResultInfo(getString(rtnObject, "X_RESULTINFO"));
		rtnData.setResultDesc(getString(rtnObject, "DESC"));
		JSONObject dataObject = getJSONObject(rtnObject, "DATA");
		JSONArray filterConfigListArray = getJSONArray(dataObject, "list");
		int len = filterConfigListArray.length();
		ArrayList<FilterConfigBean> filterConfigList = new ArrayList<FilterConfigBean>();
		for(int i=0; i<len; i++){
			FilterConfigBean bean = new FilterConfigBean();
			JSONObject object = filterConfigListArray.getJSONObject(i);
			bean.setId(getString(object, "ID"));
			bean.setOptionName(getString(object, "optionName"));
			String optionType = getString(object, "optionType");
			bean.setOptionType(optionType);
			//若为滑动条，解析最小值和最大值
			if(TextUtils.equals("numSlide", optionType)){
				bean.setMin(getString(object, "min"));
				bean.setMax(getString(object, "max"));
			}
			JSONArray paramsCodeArray = getJSONArray(object, "paramsCode");
			// The paramsCode and keyMap blocks run only when their array is non-null, so an option
			// without them leaves those lists unset on the bean.
			if(paramsCodeArray != null){
				ArrayList<String> paramsCodeList = new ArrayList<String>();
				int paramsCodeLen = paramsCodeArray.length();
				for(int k=0; k<paramsCodeLen; k++){
					// Each element must be a JSON string, because the cast throws
					// ClassCastException for numbers or objects.
					paramsCodeList.add((String)paramsCodeArray.get(k));
				}
				bean.setParamsCodeList(paramsCodeList);
			}
			JSONArray keyMapArray = getJSONArray(object, "keyMap");
			if(keyMapArray != null){
				int keyNum = keyMapArray.length();
				ArrayList<ResourcesMenuBean> keyMapDataList = new ArrayList<ResourcesMenuBean>();
				for(int k=0; k<keyNum; k++){
					JSONObject keyMapObject = keyMapArray.getJSONObject(k);
					ResourcesMenuBean menuBean = new ResourcesMenuBean();
					menuBean.setLayerId(getString(keyMapObject, "VALUE"));
					menuBean.setLayerName(getString(keyMapObject, "NAME"));
					menuBean.setShowType(getString(keyMapObject, "SHOW_TYPE"));
					menuBean.setColor(getString(keyMapObject, "COLOR"));
					menuBean.setBorderColor(getString(keyMapObject, "BORDER_COLOR"));
					menuBean.setBorderStyle(getString(keyMapObject, "BORDER_STYLE"));
					String orderNo = getString(keyMapObject, "ORDER_NO");
					// An empty ORDER_NO skips the setter and keeps the bean's default order. A
					// non-numeric value such as "a1" makes parseInt throw NumberFormatException,
					// which stops the whole parse. "12" becomes 12.
					if(!TextUtils.isEmpty(orderNo)){
						menuBean.setOrderNo(Integer.parseInt(orderNo));
					}
					keyMapDataList.add(menuBean);
				}
				bean.setKeyMapListData(keyMapDataList);
			}
			filterConfigList.add(bean);
		}
		rtnData.setFilterConfigList(filterConfigList);
	}
	
	/**
	 * 解析任务列表json
	 */
	public static void parseTaskListResultData(String json, TaskListRtnData rtnData) throws Exception {
		JSONObject rtnObject = new JSONObject(json);
		rtnData.setResultInfo(getString(rtnObject, "X_RESULTINFO"));
		rtnData.setResultDesc(getString(rtnObject, "DESC"));
		JSONObject dataObject = getJSONObject(rtnObject, "DATA");
		// chooseType belongs to the whole response rather than to any single task, so it is stored
		// once on rtnData.
		rtnData.setChooseType(getString(dataObject, "chooseType"));
		JSONArray taskListArray = getJSONArray(dataObject, "list");
		int len = taskListArray.length();
		ArrayList<TaskBean> taskList = new ArrayList<TaskBean>();
		for(int i=0; i<len; i++){
			TaskBean bean = new TaskBean();
			JSONObject taskObject = taskListArray.getJSONObject(i);
			bean.setTaskId(getString(taskObject, "taskId"));
			bean.setTaskName(getString(taskObject, "taskName"));
			bean.setTaskType(getString(taskObject, "taskType"));
			bean.setStartTime(getString(taskObject, "startTime"));
			bean.setEndTime(getString(taskObject, "endTime"));
			bean.setUserNum(getString(taskObject, "userNum"));
			bean.setImgUrl(getString(taskObject, "imgUrl"));
			bean.setActionUrl(getString(taskObject, "operUrl"));
			bean.setOpenUrl(getString(taskObject, "operUrl"));
			bean.setAreaId(getString(taskObject, "areaId"));
			// Fills the task's content list from its own contentlist array before the bean is
			// added to the list.
			parseTaskContentList(bean, taskObject);
			//默认第一个为选中
			if(i == 0){
				bean.setSelected(true);
			}else{
				bean.setSelected(false);
			}
			taskList.add(bean);
		}
		rtnData.setTaskList(taskList);
	}
	
	/**
	 * 解析用户详情json
	 */
	public static void parseUserDetailResultData(String json, UserBean userBean, LatLng userLatLng) throws Exception {
		// The detail fields sit one level deeper than in the list responses, under DATA.userInfo.
		JSONObject rtnObject = new JSONObject(json);
		userBean.setResultInfo(getString(rtnObject, "X_RESULTINFO"));
		userBean.setResultDesc(getString(rtnObject, "DESC"));
		JSONObject dataObject = getJSONObject(rtnObject, "DATA");
		JSONObject userInfoObject = getJSONObject(dataObject, "userInfo");
		userBean.setSeqUserId(getString(userInfoObject, "seqUserId"));
		userBean.setUserType(getString(userInfoObject, "userType"));
		userBean.setUserName(getString(userInfoObject, "userName"));
		userBean.setPhone(getString(userInfoObject, "phone"));
		userBean.setSex(getString(userInfoObject, "sex"));
		userBean.setAge(getString(userInfoObject, "age"));
		userBean.setTaskId(getString(userInfoObject, "taskId"));
		userBean.setTaskName(getString(userInfoObject, "taskName"));
		userBean.setArpu(getString(userInfoObject, "arpu"));
		userBean.setProductName(getString(userInfoObject, "productName"));
		// The marker position comes from the caller's LatLng, not from the JSON, so the detail
		// stays tied to the marker that was tapped.
		userBean.setUserMarkerLatlng(userLatLng);
	}
	
	/**
	 * 解析范围内用户列表json
	 */
	public static void parseUserListResultData(String json, UserListRtnData rtnData) throws Exception {
		JSONObject rtnObject = new JSONObject(json);
		rtnData.setResultInfo(getString(rtnObject, "X_RESULTINFO"));
		rtnData.setResultDesc(getString(rtnObject, "DESC"));
		JSONObject dataObject = getJSONObject(rtnObject, "DATA");
		JSONArray userListArray = getJSONArray(dataObject, "list");
		int len = userListArray.length();
		ArrayList<UserBean> userList = new ArrayList<UserBean>();
		for(int i=0; i<len; i++){
			UserBean bean = new UserBean();
			JSONObject userObject = userListArray.getJSONObject(i);
			bean.setSeqUserId(getString(userObject, "seqUserId"));
			bean.setUserType(getString(userObject, "userType"));
			bean.setUserName(getString(userObject, "userName"));
			// Coordinates are stored as strings exactly as received and are not converted to
			// numbers here.
			bean.setLat(getString(userObject, "lat"));
			bean.setLon(getString(userObject, "lon"));
			bean.setIconUrl(getString(userObject, "iconUrl"));
			// iconUrl2 supplies the icon for the clicked state, and iconUrl the normal one.
			bean.setClickedIconUrl(getString(userObject, "iconUrl2"));
			userList.add(bean);
		}
		rtnData.setUserList(userList);
	}
}
