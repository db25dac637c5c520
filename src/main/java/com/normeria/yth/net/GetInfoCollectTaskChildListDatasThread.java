/*
 * Worker thread behind ResourceInfoCollectFunc's child request. It sends the staff id and the
 * selected tasks, parses the reply into a new TaskChildListRtnData and posts it to
 * TaskChildListHandler. arg1 is 1 with the data, 2 with the exception, or 0 with no obj when
 * offline. When ResourceInfoCollectFunc replaces this thread, setStop only takes effect if run has
 * not yet read the flag.
 */
package com.normeria.yth.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.normeria.yth.bean.TaskBean;
import com.normeria.yth.bean.TaskChildListRtnData;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseResultUtil;
import com.normeria.yth.util.RequestDataUtil;

import java.util.ArrayList;

//***获取资源信息采集 下级任务列表 线程***
public class GetInfoCollectTaskChildListDatasThread extends Thread {


	//********************************************************* 变量申明 ******************************************************
	private Activity activity;
	private Handler handler;
	boolean stopped = false;
	String staffId = "";
	ArrayList<TaskBean> taskBeans = new ArrayList<TaskBean>();
	private TaskChildListRtnData taskChildListRtnData;


	//********************************************************* 构造函数 ******************************************************
	public GetInfoCollectTaskChildListDatasThread(Activity activity,
												  Handler handler, String staffId, ArrayList<TaskBean> taskBeans) {
		stopped = false;
		this.activity = activity;
		this.handler = handler;
		this.staffId = staffId;
		// The caller's list replaces the empty default by reference and is not copied.
		this.taskBeans = taskBeans;
		taskChildListRtnData = new TaskChildListRtnData();
	}


	public boolean isStop() {
		return this.stopped;
	}

	//********************************************************* 功能函数 ******************************************************
	@Override
	public void run() {
		// The stop flag is read only once, before the network check.
		if (isStop())
			return;
		Message msg = new Message();// 消息对象

		if (CommonUtil.isNetworkEnabled(activity)) {
			try {
				String result = RequestDataUtil.requestResourcesInfoCollectTaskChildData(staffId, taskBeans);
				Log.i("", "result>>" + result);
				// The parser also receives the staff id, which it can use while filling the
				// result.
				ParseResultUtil.parseResourcesInfoCollectTaskChildListResultData(staffId, result, taskChildListRtnData);
				msg.arg1 = 1;// 更新Activity
				msg.obj = taskChildListRtnData;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("", "Exception = " + e.toString());
				msg.arg1 = 2;// 提示异常
				msg.obj = e;
			}
		} else {
			msg.arg1 = 0;// 提示网络异常
		}

		// TaskChildListHandler reads obj as TaskChildListRtnData only when arg1 is 1.
		handler.sendMessage(msg);
	}

	public void setStop() {
		stopped = true;
	}
}
