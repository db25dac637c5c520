/*
 * Worker thread behind ResourceInfoCollectFunc's task list request. It asks for the staff member's
 * collection tasks, parses them into a new TaskListRtnData and posts the result to
 * TaskListHandler. That handler branches on the result info and the list size. arg1 is 1 with the
 * data, 2 with the exception, or 0 with no obj when offline. A stop set by a newer request counts
 * only if it lands before run reads the flag.
 */
package com.normeria.yth.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.normeria.yth.bean.TaskListRtnData;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseResultUtil;
import com.normeria.yth.util.RequestDataUtil;

//********************************************************* 功能说明 ******************************************************
//***获取资源信息采集  任务列表 线程***
public class GetInfoCollectTaskListDatasThread extends Thread {


	//********************************************************* 变量申明 ******************************************************
	private Activity activity;
	private Handler handler;
	boolean stopped = false;
	String staffId = "";
	private TaskListRtnData taskListRtnData;


	//********************************************************* 构造函数 ******************************************************
	public GetInfoCollectTaskListDatasThread(Activity activity,
											 Handler handler, String staffId) {
		stopped = false;
		this.activity = activity;
		this.handler = handler;
		this.staffId = staffId;
		// The result object is created per thread. The handler stores it on the activity, so each
		// request leaves its own instance there.
		taskListRtnData = new TaskListRtnData();
	}


	//********************************************************* 功能函数 ******************************************************
	public boolean isStop() {
		return this.stopped;
	}

	//********************************************************* 功能函数 ******************************************************
	@Override
	public void run() {
		// The flag is read only here. After this point the request completes and its message is
		// sent.
		if (isStop())
			return;
		Message msg = new Message();// 消息对象

		// 本地网络是否正常连接
		if (CommonUtil.isNetworkEnabled(activity)) {
			try {
				String result = RequestDataUtil.requestResourcesInfoCollectTaskListData(staffId);
				Log.i("", "result>>" + result);
				// Both the request and the parser take the staff id given at construction.
				ParseResultUtil.parseResourcesInfoCollectTaskListResultData(staffId, result, taskListRtnData);
				msg.arg1 = 1;// 更新Activity
				msg.obj = taskListRtnData;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("", "Exception = " + e.toString());
				msg.arg1 = 2;// 提示异常
				msg.obj = e;
			}
		} else {
			msg.arg1 = 0;// 提示网络异常
		}

		// 将消息发送给主线程
		handler.sendMessage(msg);
	}

	/**
	 * ResourceInfoCollectFunc calls this before it drops its reference and starts a replacement.
	 */
	public void setStop() {
		stopped = true;
	}
}
