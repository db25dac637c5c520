/*
 * Builds query strings on the "?action=" base URL for the public task endpoints. Each request is
 * posted with an empty body and the shared request header, and the raw response text is returned
 * for the caller to parse.
 */
package com.normeria.yth.util;

import android.text.TextUtils;

import com.ai.ipu.basic.net.http.HttpTool;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

/** 公共
 */
public class RequestCommonTaskDataUtil extends RequestDataUtil {
	
	static final String taskListUrl = baseUrl + "publicManger.getTaskList";
    static final String repeatListUrl =baseUrl + "publicManger.getRepeatList";
	static final String repeatDetailUrl = baseUrl + "publicManger.getRepeatDetail";
	static final String filterConfigUrl = baseUrl + "publicManger.getFilterConfig";
	
	//查询筛选项配置
	public static String requestFilterConfigData() throws Exception{
		String resultStr = "";
		String requestUrl = filterConfigUrl;
		String requestParamStr="";
		Log.i("", " requestParamStr>>"+requestUrl);
		// The filter config request carries no parameters, only an empty body.
		resultStr = HttpTool.httpRequest(requestUrl, requestParamStr, "POST", CommonUtil.getRequestHeader());
		
		return resultStr;
	}
	
	//主任务列表查询
	public static String requestMainTaskListData(String staffId,String type) throws Exception{
		
		String resultStr = "";
		StringBuffer strBuff = new StringBuffer();
		// staffId and type are appended unencoded, so they must already be safe inside a query
		// string.
		strBuff.append("&staffId="
				+ staffId + "&type="+type);
		String requestUrl = taskListUrl + strBuff.toString();
		Log.i("", "request>>"+requestUrl);
		resultStr = HttpTool.httpRequest(requestUrl, "", "POST", CommonUtil.getRequestHeader());
		
		return resultStr;
	}
	
	public static String requestPointDetailListData(String staffId, String taskId, String addrId, String type,String taskName,int pageNum,HashMap map) throws Exception{
		
		String resultStr = "";
		StringBuffer strBuff = new StringBuffer();
        // Parameters start with "&" because the base URL already ends in "?action=..."; the task
        // name and filter values are URL-encoded, and page size is fixed at 100.
        strBuff.append("&staffId="
				+ staffId + "&taskId="+taskId+"&taskName="+URLEncoder.encode(taskName, "UTF-8")+"&addr_id="+addrId+"&type="+type+"&pageNum="+pageNum+"&pageSize=100");
		// type "1" appends the filter parameters
		if(TextUtils.equals("1", type)){
			// The raw map is cast to String keys. Keys go in unencoded, and values pass through
			// String.valueOf, so a null value is sent as "null". With type "1", a null map throws
			// NullPointerException.
			for (String key : (Set<String>) map.keySet()) {
				strBuff.append("&");
				strBuff.append(key);
				strBuff.append("=");
				strBuff.append(URLEncoder.encode(String.valueOf(map.get(key)), "UTF-8"));
			}
		}
		
		String requestUrl = repeatDetailUrl + strBuff.toString();
		Log.i("", "request>>"+requestUrl);
		resultStr = HttpTool.httpRequest(requestUrl, "", "POST", CommonUtil.getRequestHeader());
		
		return resultStr;
	}
	
	public static String requestTaskPointsListData(String staffId,String taskId,String areaId, String type,double lat,double lon) throws Exception{
		
		String resultStr = "";
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("&staffId="+ staffId + "&taskId="+taskId+"&type="+type+"&lat="+lat+"&lon="+lon);
		// areaId is sent only for type "2". lat and lon use Double's string form, e.g. 31.2 gives
		// "31.2" while 0.0001 gives "1.0E-4".
		if(TextUtils.equals(type,"2") ){
			strBuff.append("&areaId="+areaId);
		}
		
		String requestUrl = repeatListUrl + strBuff.toString();

		Log.i("", "request>>"+requestUrl);
		resultStr = HttpTool.httpRequest(requestUrl, "", "POST", CommonUtil.getRequestHeader());
		
		return resultStr;
	}

}
