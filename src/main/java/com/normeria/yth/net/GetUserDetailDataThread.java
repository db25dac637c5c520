/*
 * Loads one user's detail by user and corp id on a worker thread and reports it to a Handler. The
 * constructor creates an empty UserBean; run() requests the detail, lets the parser fill the bean
 * together with the map position the caller supplied, and posts it. arg1 is 1 with the bean, 2
 * with the exception, or 0 when there is no network.
 */
package com.normeria.yth.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.model.LatLng;
import com.normeria.yth.bean.UserBean;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseNearMarketingResultUtil;
import com.normeria.yth.util.RequestNearMarketingDataUtil;

public class GetUserDetailDataThread extends Thread {
	private Activity activity;
	private Handler handler;
	private UserBean userData;
	boolean stopped = false;
	
	String userId = "";
	String corpId = "";
	LatLng position;

	public GetUserDetailDataThread(Activity activity, Handler handler,String userId, String corpId,LatLng position) {
		stopped = false;
		this.activity = activity;
		this.handler = handler;
		this.userId = userId;
		this.corpId = corpId;
		this.position = position;
		
		// The bean is new for each thread, so results of two lookups never mix.
		userData = new UserBean();
	}
	
	public boolean isStop() {
		return stopped;
	}

	public void run() {
		// A stop requested before start means no request and no message, so the caller must not
		// wait for a reply in that case.
		if (isStop()) 
		{
			return;
		}
		Message msg = new Message();
		
		if (CommonUtil.isNetworkEnabled(activity))
	    {
			try
			{
				String result = RequestNearMarketingDataUtil.requestNearUserDetailData(userId, corpId);
				Log.i("", "result>>" + result);
			
				// position is not returned by the server call; the parser receives it from the
				// caller alongside the reply text.
				ParseNearMarketingResultUtil.parseUserDetailResultData(result, userData,position);
				msg.arg1 = 1;
				msg.obj = userData;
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
