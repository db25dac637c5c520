/*
 * Fetches a task list for a query string on a worker thread and hands the parsed result to a
 * Handler. The constructor creates a new TaskListRtnData, which the parser fills and the message
 * then carries. arg1 is 1 on success with the data, 2 with the exception on failure, and 0 when
 * there is no network.
 */
package com.normeria.yth.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.normeria.yth.bean.TaskListRtnData;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseNearMarketingResultUtil;
import com.normeria.yth.util.RequestNearMarketingDataUtil;

public class GetTaskListDatasThread extends Thread {
	private Activity activity;
	private Handler handler;
	private TaskListRtnData taskListData;
	boolean stopped = false;
	
	String taskQuery = "";

	public GetTaskListDatasThread(Activity activity, Handler handler, String taskQuery) {
		stopped = false;
		this.activity = activity;
		this.handler = handler;
		this.taskQuery = taskQuery;
		
		// Each thread owns its own result object, so two threads never write into the same list.
		taskListData = new TaskListRtnData();
	}
	
	public boolean isStop() {
		return stopped;
	}

	public void run() {
		// Only a stop requested before the thread starts skips the request; nothing is posted in
		// that case.
		if (isStop()) 
		{
			return;
		}
		Message msg = new Message();
		if (CommonUtil.isNetworkEnabled(activity))
	    {
			try
			{
				String result = RequestNearMarketingDataUtil.requestTaskListData(taskQuery);
				Log.i("", "result>>" + result);
			
				ParseNearMarketingResultUtil.parseTaskListResultData(result, taskListData);
				msg.arg1 = 1;
				msg.obj = taskListData;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("", "Exception = " + e.toString());
				msg.arg1 = 2;
				// Any Exception thrown by the request or the parser ends here, so a partly filled
				// taskListData is never sent as a success.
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
