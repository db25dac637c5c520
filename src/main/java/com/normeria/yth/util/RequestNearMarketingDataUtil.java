package com.normeria.yth.util;

import com.ai.ipu.basic.net.http.HttpTool;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

/**
 * The near-user endpoints sit under a different path on requestHost and take a query string
 * beginning with "?", unlike the "?action=" URLs; only the filter config goes through the
 * "?action=" base.
 */
public class RequestNearMarketingDataUtil {
	static final String taskInfoListUrl = ModelContent.requestHost + "/portalSpring/appInterface/queryTaskInfoList"; //智能营销
	static final String nearUserListUrl = ModelContent.requestHost + "/portalSpring/appInterface/getNearUserList"; //智能营销
	static final String filterConfigUrl = RequestDataUtil.baseUrl + "publicManger.getFilterConfig";
	static final String nearUserDetailUrl = ModelContent.requestHost + "/portalSpring/appInterface/getNearUserDetail"; //智能营销

	//查询筛选项配置
	public static String requestFilterConfigData() throws Exception{
		String resultStr = "";
		String requestUrl = filterConfigUrl;
		String requestParamStr="";
		Log.i("", " requestParamStr>>"+requestUrl);
		resultStr = HttpTool.httpRequest(requestUrl, requestParamStr, "POST", CommonUtil.getRequestHeader());
		
		return resultStr;
	}
	
	//周边用户详情
	public static String requestNearUserDetailData(String seqUserId,String userType) throws Exception{
		
		String resultStr = "";
		
		// Parameters are concatenated into the URL unencoded, and the POST body is empty.
		String  requestParamStr = "?seqUserId=" + seqUserId + "&userType="+userType;

		String requestUrl = nearUserDetailUrl + requestParamStr.toString();
		
		Log.i("", " requestParamStr>>"+requestUrl);
		resultStr = HttpTool.httpRequest(requestUrl, "", "POST", CommonUtil.getRequestHeader());
		
		return resultStr;
	}

	//获取筛选条件 周边潜客列表
	public static String requestNearUserListDataByConfigparams(String staffId,String taskId,double lat,double lon,HashMap map) throws Exception{
		
		String resultStr = "";
		String  requestParamStr = "";
		
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("?staffId=" + staffId + "&taskId="+taskId+"&lat="+lat+"&lon="+lon);
		
		// Each map entry becomes an extra query parameter in the map's iteration order, its value
		// URL-encoded; a null map throws here.
		for (String key : (Set<String>) map.keySet()) {
			strBuff.append("&");
			strBuff.append(key);
			strBuff.append("=");
			strBuff.append(URLEncoder.encode(String.valueOf(map.get(key)), "UTF-8"));
		}
		requestParamStr = strBuff.toString();
		
		String requestUrl = nearUserListUrl + requestParamStr.toString();

		Log.i("", "request>>"+requestUrl);
		resultStr = HttpTool.httpRequest(requestUrl, "", "POST", CommonUtil.getRequestHeader());
		
		return resultStr;
	}
	
	//任务列表
	public static String requestTaskListData(String staffId) throws Exception{
		
		String resultStr = "";
		String  requestParamStr = "?staffId=" + staffId;

		String requestUrl = taskInfoListUrl + requestParamStr.toString();
		
		Log.i("", "request>>"+requestUrl);
		resultStr = HttpTool.httpRequest(requestUrl, "", "POST", CommonUtil.getRequestHeader());
		
		return resultStr;
	}

}
