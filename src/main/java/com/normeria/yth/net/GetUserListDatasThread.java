/*
 * Fetches users near a coordinate for a user and channel on a worker thread, optionally filtered
 * by a map of configuration parameters. Both constructors create a fresh UserListRtnData; only the
 * second replaces the default empty configParams with the caller's map. run() always calls the
 * config-params request, so the first constructor sends an empty filter map. The parsed list is
 * posted with arg1 1, an exception with arg1 2, and arg1 0 means no network.
 */
package com.normeria.yth.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.normeria.yth.bean.UserListRtnData;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseNearMarketingResultUtil;
import com.normeria.yth.util.RequestNearMarketingDataUtil;

import java.util.HashMap;

public class GetUserListDatasThread extends Thread {
	private Activity activity;
	private Handler handler;
	private UserListRtnData userListData;
	boolean stopped = false;
	
	String userId = "";
	String channelId = "";
	double longitude;
	double latitude;
	
	/**
	 * This empty map is what the request receives whenever the first constructor is used.
	 */
	HashMap<String, String> configParams = new HashMap<String, String>();

	// the trailing filter arguments are not used; configParams stays empty
	public GetUserListDatasThread(Activity activity, Handler handler,
			String userId, String channelId, double longitude,
			double latitude, String areaCode, String industryCode,
			String consumptionLevel, String consumptionBelievers,
			String strategy) {
		stopped = false;
		this.activity = activity;
		this.handler = handler;
		this.userId = userId;
		this.channelId = channelId;
		this.longitude = longitude;
		this.latitude = latitude;
		
		userListData = new UserListRtnData();
	}
	
	public GetUserListDatasThread(Activity activity, Handler handler,
			String userId, String channelId, double longitude,
			double latitude,HashMap configParams) {
		stopped = false;
		this.activity = activity;
		this.handler = handler;
		this.userId = userId;
		this.channelId = channelId;
		this.longitude = longitude;
		this.latitude = latitude;
		// The raw HashMap is stored as is, so its entries must be String to String for the request
		// helper's typed parameter; a null map replaces the empty default.
		this.configParams = configParams;
		
		userListData = new UserListRtnData();
	}

	public boolean isStop() {
		return stopped;
	}

	public void run() {
		// setStop() only matters if called before the thread starts; after that the request runs
		// to the end and a message is posted.
		if (isStop()) 
		{
			return;
		}
		Message msg = new Message();
		
		if (CommonUtil.isNetworkEnabled(activity))
	    {
			try
			{
				// Both constructors lead to this single call; the filter map is the only
				// difference between them.
				String result = RequestNearMarketingDataUtil.requestNearUserListDataByConfigparams(userId, channelId, longitude, latitude, configParams);
				Log.i("", "result>>" + result);
			
				ParseNearMarketingResultUtil.parseUserListResultData(result, userListData);
				msg.arg1 = 1;
				msg.obj = userListData;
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
		handler.sendMessage(msg);
	}

	public void setStop() {
		stopped = true;
	}
}
