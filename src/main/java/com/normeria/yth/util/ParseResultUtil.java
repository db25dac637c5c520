/*
 * Converts JSON response text into the caller's result beans. Each public method parses the
 * string, copies named fields onto the bean passed in through the inherited getString, and returns
 * nothing. With getString, missing keys become empty strings; only text that is not valid JSON
 * throws. For list responses it builds one item bean per element of a JSON array and sets the
 * finished list on the result. Fields are set in order, so a failure partway leaves the bean
 * partly filled. parsePostResultData alone reads the top level through DataMap/IData and hands the
 * "staffs" text to parsePostList.
 */
package com.normeria.yth.util;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.baidu.mapapi.model.LatLng;
import com.normeria.yth.bean.LoginBean;
import com.normeria.yth.bean.PostBean;
import com.normeria.yth.bean.PostDataBean;
import com.normeria.yth.bean.TaskBean;
import com.normeria.yth.bean.TaskChildBean;
import com.normeria.yth.bean.TaskChildListRtnData;
import com.normeria.yth.bean.TaskListRtnData;
import com.normeria.yth.bean.UserTokenRtnData;
import com.normeria.yth.bean.VerifyImgRtnData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseResultUtil extends ParseReturnDataUtil{

	/**
	 * Builds one PostBean per element of the JSON array text. Department eparchy and city names go
	 * into the address fields and the department name into company. A null string still sets an
	 * empty list. Non-null text that is not an array of objects throws JSONException, and the list
	 * is then never set.
	 */
	private static void parsePostList(String postListStr, PostDataBean rtn)throws JSONException {
		ArrayList<PostBean> posts = new ArrayList<PostBean>();
		if(null != postListStr){
			JSONArray postArray = new JSONArray(postListStr);
			int length = postArray.length();
			for(int i = 0; i < length; i++){
				PostBean bean = new PostBean();
				JSONObject jsonObject = postArray.getJSONObject(i);
				bean.setPostsCode(getString(jsonObject, "POSTS_CODE"));
				bean.setPostsName(getString(jsonObject, "POSTS_NAME"));
				bean.setAddress(getString(jsonObject, "DEPART_EPARCHY_NAME"));
				bean.setAddressX(getString(jsonObject, "DEPART_CITY_NAME"));
				bean.setName(getString(jsonObject, "STAFF_NAME"));
				bean.setCompany(getString(jsonObject, "DEPART_NAME"));
				bean.setStaffID(getString(jsonObject, "STAFF_ID"));
				bean.setLoginCode(getString(jsonObject, "LOGIN_CODE"));
				posts.add(bean);
			}
		}
		rtn.setPostList(posts);
	}
	
	/**
	 * An absent key such as ACCESS_TOKEN shows up as "" rather than an exception; only unparsable
	 * text throws here.
	 */
	public static void parseGetUserTokenResultData(String result, UserTokenRtnData rtn) throws Exception {
		JSONObject jsonObj;
		jsonObj = new JSONObject(result);
		rtn.setResultInfo(getString(jsonObj, "X_RESULTINFO"));
		rtn.setVerify(getString(jsonObj, "VERIFY"));
		rtn.setVerifyMsg(getString(jsonObj, "VERIFY_MESSAGE"));
		rtn.setAccessToken(getString(jsonObj, "ACCESS_TOKEN"));
	}

	public static void parseGetVerifyImgResultData(String result, VerifyImgRtnData rtn) throws Exception {
		JSONObject jsonObj;
		jsonObj = new JSONObject(result);
		rtn.setResultCode(getString(jsonObj, "X_RESULTCODE"));
		rtn.setResultInfo(getString(jsonObj, "X_RESULTINFO"));
		rtn.setXRecordNum(getString(jsonObj, "X_RECORDNUM"));
		rtn.setVerify(getString(jsonObj, "VERIFY"));
		rtn.setSmallImage(getString(jsonObj, "smallImage"));
		rtn.setBigImage(getString(jsonObj, "bigImage"));
		rtn.setYHeight(getString(jsonObj, "yHeight"));
		rtn.setHeight(getString(jsonObj, "height"));
	}

	/**
	 * The top level is read through DataMap instead of JSONObject. The token comes from lowercase
	 * "access_token", unlike the "ACCESS_TOKEN" key read by the user-token parse.
	 */
	public static void parsePostResultData(String result, PostDataBean rtn)throws JSONException {
		IData inparam = new DataMap(result);
		rtn.setResultInfo(inparam.getString("X_RESULTINFO"));
		rtn.setVerify(inparam.getString("VERIFY"));
		rtn.setVerifyMsg(inparam.getString("VERIFY_MESSAGE"));
		rtn.setAccessToken(inparam.getString("access_token"));
		// The staffs value is handed on as text and parsed a second time as a JSON array.
		parsePostList(inparam.getString("staffs"), rtn);
	}

	public static void parseResourcesInfoCollectTaskChildListResultData(String staffID, String result,TaskChildListRtnData rtn) throws Exception {
		
		JSONObject jsonObj;
		JSONArray jsonArray;
		JSONObject jsonData;
		
		jsonObj = new JSONObject(result);
		// Result info and description are set before the list is built, so if an entry fails, the
		// bean keeps them but gets no task-child list.
		rtn.setResultInfo(getString(jsonObj, "X_RESULTINFO"));
		rtn.setResultDesc(getString(jsonObj, "DESC"));
		
		// getJSONArray returns an empty array when "data" is absent, giving zero iterations and an
		// empty list.
		jsonArray = getJSONArray(jsonObj, "data");
		int length = jsonArray.length();
		
		ArrayList<TaskChildBean> listTaskChild = new ArrayList<TaskChildBean>();
		for(int i = 0; i < length; i++){
			TaskChildBean taskChild = new TaskChildBean();
			jsonData =  jsonArray.getJSONObject(i);
			// The staff id comes from the caller, not the response, so every child carries the
			// requesting staff's id.
			taskChild.setStaffId(staffID);
			taskChild.setEqptId(getString(jsonData, "eqpt_id"));
			taskChild.setEqptName(getString(jsonData, "eqpt_name"));
			taskChild.setDealState(getString(jsonData, "deal_state"));
			taskChild.setCommunityAddrId(getString(jsonData, "community_addr_id"));
			taskChild.setCommunityName(getString(jsonData, "community_name"));
			taskChild.setEqptKindId(getString(jsonData, "eqpt_kind_id"));
			taskChild.setRegionId(getString(jsonData, "region_id"));
			taskChild.setQrCode(getString(jsonData, "qr_code"));
			taskChild.setInstallAddr(getString(jsonData, "install_addr"));//详细地址
			taskChild.setGatherType(getString(jsonData, "gatherType"));
			taskChild.setGatherTypeDesc(getString(jsonData, "gatherTypeDesc"));
			taskChild.setIconUrl(getString(jsonData, "nodeImg"));
			taskChild.setClickedIconUrl(getString(jsonData, "nodeImg2"));
			taskChild.setActionUrl(getString(jsonData, "actionName"));
			taskChild.setLat(getString(jsonData, "latitude"));
			taskChild.setLon(getString(jsonData, "longitude"));
			// Coordinates are kept as text and also parsed into a LatLng. A missing latitude or
			// longitude gives "", and Double.parseDouble then throws NumberFormatException,
			// abandoning the whole parse.
			taskChild.setMarkerLatlng(new LatLng(Double.parseDouble(taskChild.getLat()), Double.parseDouble(taskChild.getLon())));
			listTaskChild.add(taskChild);
		}
		rtn.setTaskChildList(listTaskChild);
	}

	public static void parseResourcesInfoCollectTaskListResultData(String staffID, String result, TaskListRtnData rtn) throws Exception {
		
		JSONObject jsonObj;
		JSONArray jsonArray;
		JSONObject jsonData;
		
		jsonObj = new JSONObject(result);
		rtn.setResultInfo(getString(jsonObj, "X_RESULTINFO"));
		rtn.setResultDesc(getString(jsonObj, "X_RESULTINFO"));
		
		jsonArray = getJSONArray(jsonObj, "data");
		int length = jsonArray.length();
		
		ArrayList<TaskBean> listTask = new ArrayList<TaskBean>();
		for(int i = 0; i < length; i++){
			TaskBean taskBean = new TaskBean();
			jsonData =  jsonArray.getJSONObject(i);
			taskBean.setStaffId(staffID);
			// Task id and name come from the community address fields, and the gather type pair
			// fills the task type fields.
			taskBean.setTaskId(getString(jsonData, "communityAddrId"));
			taskBean.setTaskName(getString(jsonData, "communityName"));
			taskBean.setTaskType(getString(jsonData, "gatherTypeDesc"));
			taskBean.setTaskTypeId(getString(jsonData, "gatherType"));
			taskBean.setStartTime(getString(jsonData, "beginDate"));
			taskBean.setEndTime(getString(jsonData, "endDate"));
			taskBean.setUserNum(getString(jsonData, "taskNum"));
			taskBean.setImgUrl(getString(jsonData, "gatherImg"));
			taskBean.setActionUrl(getString(jsonData, "actionName"));
			
			// Only the first task in response order starts selected; an empty data array leaves
			// none selected.
			if(i==0){
				taskBean.setSelected(true);
			}else{
				taskBean.setSelected(false);
			}
			
			listTask.add(taskBean);
		}
		rtn.setTaskList(listTask);
	}

	/**
	 * Same lookup rule as the other parsers: unknown keys yield "", and only invalid JSON throws.
	 */
	public static void parseVcdResultData(String result, LoginBean rtn)	throws Exception {
		JSONObject jsonObj;
		jsonObj = new JSONObject(result);
		
		rtn.setResultInfo(ParseReturnDataUtil.getString(jsonObj, "X_RESULTINFO"));
		rtn.setVerCode(ParseReturnDataUtil.getString(jsonObj, "verCode"));
		rtn.setVerify(ParseReturnDataUtil.getString(jsonObj, "VERIFY"));
		rtn.setVerifyMsg(ParseReturnDataUtil.getString(jsonObj, "VERIFY_MESSAGE"));
	}

	public static void parseVerifyUserTokenResultData(String result, UserTokenRtnData rtn) throws Exception {
		JSONObject jsonObj;
		jsonObj = new JSONObject(result);
		
		rtn.setResultInfo(ParseReturnDataUtil.getString(jsonObj, "X_RESULTINFO"));
		rtn.setVerify(ParseReturnDataUtil.getString(jsonObj, "VERIFY"));
		rtn.setVerifyMsg(ParseReturnDataUtil.getString(jsonObj, "VERIFY_MESSAGE"));
		rtn.setTokenStatus(ParseReturnDataUtil.getString(jsonObj, "TOKEN_STATUS"));
	}
	
}
