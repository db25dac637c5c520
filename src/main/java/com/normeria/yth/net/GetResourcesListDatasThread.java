/*
 * Fetches a list of resource points on a worker thread and reports the outcome to the caller's
 * Handler. The first constructor serves the two resource-map search screens and reuses the result
 * object, menu map and query parameters passed in. The second serves the near-marketing screen: it
 * creates its own result object and carries a search key and menu beans. run() picks the request
 * and parse pair from sourceActivity, fills resultData, and posts one Message whose arg1 is 1 with
 * the data, 2 with the exception, or 0 when the network is off.
 */
package com.normeria.yth.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.normeria.yth.bean.ResourcesMenuBean;
import com.normeria.yth.bean.ResourcesPointListRtnData;
import com.normeria.yth.renew.NewSearchResourceMapWithSearchActivity;
import com.normeria.yth.renew.SearchResourceMapWithSearchActivity;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseResourcesResultUtil;
import com.normeria.yth.util.RequestResourcesDataUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class GetResourcesListDatasThread extends Thread {
	boolean stopped = false;
	Context context;
	Handler handler;
	ResourcesPointListRtnData resultData;
	HashMap<String, HashMap<String, String>> queryParams = new HashMap<String, HashMap<String, String>>();
	
	double longitude;
	double latitude;
	String searchKey;
	String regionCode = "";
	String categoryCode = "";
	
	/**
	 * Selects the branch in run(); only the exact string "NearMarketingActivity" takes the
	 * search-key path, and any other value takes the menu-map path.
	 */
	String sourceActivity = "SearchResourceMapWithSearchActivity";//SearchResourceMapWithSearchActivity,NewSearchResourceMapWithSearchActivity,NearMarketingActivity
	
	HashMap<String, ArrayList<ResourcesMenuBean>> menuMap = new HashMap<String, ArrayList<ResourcesMenuBean>>();//SearchResourceMapWithSearchActivity,NewSearchResourceMapWithSearchActivity

	HashMap<String, ResourcesMenuBean> menuBeans;
	
	//SearchResourceMapWithSearchActivity,NewSearchResourceMapWithSearchActivity
	public GetResourcesListDatasThread(Context context, Handler handler,ResourcesPointListRtnData resultData,HashMap<String, ArrayList<ResourcesMenuBean>> menuMap,HashMap<String, HashMap<String, String>> queryParams,double longitude,double latitude,String regionCode,String categoryCode) {
		// resultData is filled in place by the parser, so the caller's object holds the results
		// even before the message arrives.
		this.context = context;
		this.handler = handler;
		this.resultData = resultData;
		this.menuMap = menuMap;
		this.queryParams = queryParams;
		
		this.longitude = longitude;
		this.latitude = latitude;
		this.regionCode = regionCode;
		this.categoryCode = categoryCode;
		stopped = false;
		
		//SearchResourceMapWithSearchActivity,NewSearchResourceMapWithSearchActivity
		if(context instanceof NewSearchResourceMapWithSearchActivity){
			sourceActivity = "NewSearchResourceMapWithSearchActivity";
		}else if(context instanceof SearchResourceMapWithSearchActivity){
			sourceActivity = "SearchResourceMapWithSearchActivity";
		}
	}
	
	//NearMarketingActivity
	public GetResourcesListDatasThread(Context context, Handler handler,String searchKey,double longitude,double latitude,String regionCode,String categoryCode,HashMap<String, ResourcesMenuBean> menuBeans) {
		// queryParams and menuMap are not set here, so run() sends the empty queryParams map
		// created with the field.
		this.context = context;
		this.handler = handler;
		this.searchKey = searchKey;
		
		this.longitude = longitude;
		this.latitude = latitude;
		this.regionCode = regionCode;
		this.categoryCode = categoryCode;
		
		this.menuBeans = menuBeans;
		
		stopped = false;
		// A fresh result object is created because this constructor receives none from the caller.
		resultData = new ResourcesPointListRtnData();
		sourceActivity = "NearMarketingActivity";
	}
	
	public boolean isStop() {
		return stopped;
	}

	public void run() {
		// The stop flag is read only here, before any work, so setStop() after this point still
		// lets the request finish and the message be sent.
		if (isStop()) 
		{
			return;
		}
		// msg.obj stays null on the offline path, so a handler must read arg1 before it casts obj.
		Message msg = new Message();
		if (CommonUtil.isNetworkEnabled(context))
	    {
			try
			{
				if(TextUtils.equals("NearMarketingActivity", sourceActivity)){
					String result = RequestResourcesDataUtil.requestResourcesPointListData(searchKey,queryParams, longitude, latitude,regionCode, categoryCode);
					Log.i("", "result>>" + result);
					ParseResourcesResultUtil.parseResourcesPointListResultData(sourceActivity,result, resultData,menuBeans);
				}else{
					String result = RequestResourcesDataUtil.requestResourcesPointListData(menuMap, queryParams, longitude, latitude,regionCode, categoryCode);
					Log.i("", "result>>" + result);
					ParseResourcesResultUtil.parseResourcesPointListResultData(sourceActivity,result, resultData);
				}
				msg.arg1 = 1;
				msg.obj = resultData;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("", "Exception = " + e.toString());
				msg.arg1 = 2;
				msg.obj = e;
			}
		}else{
			msg.arg1 = 0;
		}
		// One message is posted for every run that gets past the stop check, whether it succeeded,
		// failed or found no network.
		handler.sendMessage(msg);
	}

	public void setStop() {
		stopped = true;
	}
}
