/*
 * Sends the login, verification-code, token and task-collection requests. Each method builds
 * either a JSON body or "&"-prefixed query parameters on baseUrl, and posts through HttpTool with
 * CommonUtil's request header. It returns the raw response string unparsed. The token-based calls
 * read "LoginToken" from SharedPrefUtil storage "IPU_MOBILE_STORAGE" and send "" when nothing is
 * stored. Subclasses reuse baseUrl to build their own endpoint URLs.
 */
package com.normeria.yth.util;

import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.normeria.yth.bean.TaskBean;

import java.util.ArrayList;

import org.json.JSONObject;

public class RequestDataUtil {
	
	/**
	 * The full class name serves as the log tag.
	 */
	private static final String TAG = RequestDataUtil.class.getName();
	
	/**
	 * Ends in "?action=", so each endpoint appends its action name, and any query parameters must
	 * start with "&".
	 */
	public static final String baseUrl = ModelContent.requestHost + ModelContent.requestPath + ModelContent.requestServlet + "?action=";
	/**
	 * The appinterface.* requests and the filter-config request in RequestNearMarketingDataUtil use
	 * this prefix; it is on the configured request host like baseUrl.
	 */
	public static final String baseUrlHttps = ModelContent.requestHost + ModelContent.requestPath + ModelContent.requestServlet + "?action=";

	//oa 用户名密码登录
	public static String requestPatchPostData(String userName, String password) throws Exception {
		
		String resultStr = "";
		// Credentials travel in the JSON body; the log line records only the staff id.
		String requestUrl = baseUrl + "Login.doLoginJson";
		JSONObject requestParamStr = new JSONObject();
		requestParamStr.put("staffId", userName);
		requestParamStr.put("passWord", password);
		Log.i(TAG, "Login.doLoginJson..."+"staffId>>" + userName);
		resultStr = HttpTool.httpRequest(requestUrl, requestParamStr.toString(), "POST", CommonUtil.getRequestHeader());
		Log.i(TAG, "result>>" + resultStr);
		
		return resultStr;
	}
	
	//oa 用户名省份编码请求验证码
	public static String requestPatchVcdData(String userName, String area) throws Exception {
		
		String resultStr = "";
		String requestUrl = baseUrl + "Login.getVerCodeJsonNew";
		JSONObject requestParamStr = new JSONObject();
		requestParamStr.put("staffId", userName);
		// The area value is sent under the key "left".
		requestParamStr.put("left", area);
		Log.i(TAG, "Login.getVerCodeJsonNew..." + "requestParamStr>>" + requestParamStr.toString());
		
		resultStr = HttpTool.httpRequest(requestUrl, requestParamStr.toString(), "POST", CommonUtil.getRequestHeader());
		Log.i("", " result>>" + resultStr);
		
		return resultStr;
	}
	
	public static String requestRefreshPostData(String loginCode) throws Exception {
		
		String resultStr = "";
		String requestUrl = baseUrl + "Login.doLoginPost";
		// Reads the saved login token, defaulting to "" when none is stored, and sends it with the
		// login code.
		String loginToken = SharedPrefUtil.get("IPU_MOBILE_STORAGE", "LoginToken", "");
		JSONObject requestParamStr = new JSONObject();
		requestParamStr.put("loginCode", loginCode);
		requestParamStr.put("loginToken", loginToken);
		Log.i(TAG, "Login.doLoginPost...loginCode>>" + loginCode);
		resultStr = HttpTool.httpRequest(requestUrl, requestParamStr.toString(), "POST", CommonUtil.getRequestHeader());
		Log.i(TAG, "result>>" + resultStr);
		
		return resultStr;
	}

	//任务点列表
	public static String requestResourcesInfoCollectTaskChildData(String staffID, ArrayList<TaskBean> listTask) throws Exception {
		
		String resultStr = "";
		StringBuffer strBuff = new StringBuffer();
		StringBuffer strBuffTaskID = new StringBuffer();
		StringBuffer strBuffTaskTypeID = new StringBuffer();
		
		// Joins task ids and type ids with ";" in list order, so their positions line up. E.g.
		// tasks (C1, type 2) and (C7, type 5) give communityAddrId=C1;C7 and gatherType=2;5. The
		// separator depends on whether the buffer is still empty, so an empty first id makes the
		// next id follow without ";". An empty list sends both parameters blank.
		for(TaskBean task : listTask){
			strBuffTaskID.append(strBuffTaskID.toString().isEmpty() ? task.getTaskId() : (";"+task.getTaskId()));
			strBuffTaskTypeID.append(strBuffTaskTypeID.toString().isEmpty() ? task.getTaskTypeId() : (";"+task.getTaskTypeId()));
		}
		
		// Values are appended unencoded, and this endpoint takes uppercase STAFF_ID, unlike the
		// publicManger endpoints.
		strBuff.append("&STAFF_ID="	+ staffID + "&communityAddrId="+ strBuffTaskID.toString() + "&gatherType=" + strBuffTaskTypeID.toString());
		String requestUrl = baseUrl + "taskManage.getTaskChild" + strBuff.toString();
		Log.i(TAG, "request>>" + requestUrl);
		resultStr = HttpTool.httpRequest(requestUrl, "", "POST", CommonUtil.getRequestHeader());

		return resultStr;
	}

	//任务列表
	public static String requestResourcesInfoCollectTaskListData(String staffID) throws Exception {
		
		String resultStr = "";
		StringBuffer strBuff = new StringBuffer();
		// The task list needs only the staff id, passed in the query string.
		strBuff.append("&STAFF_ID="	+ staffID);
		String requestUrl = baseUrl + "taskManage.getTaskList" + strBuff.toString();
		Log.i(TAG, "request>>" + requestUrl);
		resultStr = HttpTool.httpRequest(requestUrl, "", "POST", CommonUtil.getRequestHeader());
		
		return resultStr;
	}

	public static String requestUserTokenData(String staffId, String loginCode) throws Exception {

		String resultStr = "";
		String requestUrl = baseUrl + "Login.getLoginTokens";
		// Same stored-token lookup as the refresh login, sent alongside staffId and loginCode.
		String loginToken = SharedPrefUtil.get("IPU_MOBILE_STORAGE", "LoginToken", "");
		JSONObject requestParamStr = new JSONObject();
		requestParamStr.put("staffId", staffId);
		requestParamStr.put("loginCode", loginCode);
		requestParamStr.put("loginToken", loginToken);
		Log.i(TAG, "Login.getLoginTokens..."+"staffId>>" + staffId + ", loginCode>>" + loginCode);
		resultStr = HttpTool.httpRequest(requestUrl, requestParamStr.toString(), "POST", CommonUtil.getRequestHeader());
		Log.i(TAG, "result>>" + resultStr);
		
		return resultStr;
	}

	public static String requestVerifyImgData(String loginCode) throws Exception {
		
		String resultStr = "";
		String requestUrl = baseUrl + "LoginBean.securityCode";
		JSONObject requestParamStr = new JSONObject();
		// The login code is sent under the key STAFF_ID.
		requestParamStr.put("STAFF_ID", loginCode);
		Log.i(TAG, "LoginBean.securityCode..." +"requestParamStr>>" + requestParamStr.toString());
		
		resultStr = HttpTool.httpRequest(requestUrl, requestParamStr.toString(), "POST", CommonUtil.getRequestHeader());
		Log.i("", " resultStr>>" + resultStr);
		
		return resultStr;
	}

	public static String requestVerifyUserTokenData(String accessToken) throws Exception {
		
		String resultStr = "";
		String requestUrl = baseUrl + "Login.verifyLoginToken";
		JSONObject requestParamStr = new JSONObject();
		// The token goes in the body and is left out of the log line.
		requestParamStr.put("ACCESS_TOKEN", accessToken);
		Log.i(TAG, "Login.verifyLoginToken...");
		resultStr = HttpTool.httpRequest(requestUrl, requestParamStr.toString(), "POST", CommonUtil.getRequestHeader());
		Log.i(TAG, "result>>" + resultStr);
		
		return resultStr;
	}

}
