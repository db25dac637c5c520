/*
 * Requests the points of one task, filtered by area, category and keyword near a coordinate, on a
 * worker thread. The constructor stores the filters and creates the result object; run() sends
 * them to the request helper, parses the reply into that object and posts one Message. arg1 is 1
 * with the points, 2 with the exception, or 0 when offline; setStop() before start makes run()
 * return without posting.
 */
package com.normeria.yth.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.normeria.yth.bean.TaskPointsListRtnData;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseCommonTaskResultUtil;
import com.normeria.yth.util.RequestCommonTaskDataUtil;

public class GetTaskPointsDataThread extends Thread {
	private Activity activity;
	private Handler handler;
	private TaskPointsListRtnData pointsData;
	boolean stopped = false;
	
	/**
	 * These default to empty strings, but the constructor overwrites them with whatever the caller
	 * passes, including null.
	 */
	String taskId = "";
	String areaId = "";
	String categoryId = "";
	String keyword = "";
	double longitude;
	double latitude;

	public GetTaskPointsDataThread(Activity activity, Handler handler,String taskId, String areaId, String categoryId, String keyword,
			double longitude, double latitude) {
		stopped = false;
		this.activity = activity;
		this.handler = handler;
		this.taskId = taskId;
		this.areaId = areaId;
		this.categoryId = categoryId;
		this.keyword = keyword;
		this.longitude = longitude;
		this.latitude = latitude;
		
		// The result object is created here rather than taken from the caller, so the points reach
		// the caller only through msg.obj.
		pointsData = new TaskPointsListRtnData();
	}
	
	public boolean isStop() {
		return stopped;
	}

	public void run() {
		if (isStop()) 
		{
			return;
		}
		Message msg = new Message();
		
		if (CommonUtil.isNetworkEnabled(activity))
	    {
			try
			{
				// longitude and latitude are sent as given; the code does not check their range.
				String result = RequestCommonTaskDataUtil.requestTaskPointsListData(taskId,areaId,categoryId,keyword, longitude, latitude);
				Log.i("", "result>>" + result);
			
				ParseCommonTaskResultUtil.parseTaskPointsResultData(result, pointsData);
				msg.arg1 = 1;
				msg.obj = pointsData;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("", "Exception = " + e.toString());
				msg.arg1 = 2;
				msg.obj = e;
			}
		}else{
			// A handler that sees arg1 0 gets no object, as obj is left null.
			msg.arg1 = 0;
		}
		handler.sendMessage(msg);
	}

	public void setStop() {
		stopped = true;
	}
}
