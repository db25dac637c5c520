/*
 * Worker thread that requests one page of point detail records for a task. The request is filtered
 * by task type, point type, org and extra filter parameters, and the parsed
 * TaskPointDetailListRtnData is posted to the handler. arg1 is 1 with the data, 2 with the
 * exception, or 0 with no obj when offline. If setStop is called before run reaches its check, the
 * thread exits without a request or a message.
 */
package com.normeria.yth.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.normeria.yth.bean.TaskPointDetailListRtnData;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseCommonTaskResultUtil;
import com.normeria.yth.util.RequestCommonTaskDataUtil;

import java.util.HashMap;

//*** 获取下级任务列表线程  ***
public class GetChildTaskListDataThread extends Thread {
	private Activity activity;
	private Handler handler;
	boolean stopped = false;
	String staffId = "";
	String taskId = "";
	String orgId = "";
	String pointType = "";
	String taskType = "";
	/**
	 * The page number is forwarded unchanged to the request.
	 */
	int pageIndex;
	HashMap<String, String> filterParams = new HashMap<String, String>();
	private TaskPointDetailListRtnData pointDetailListRtnData;

	public GetChildTaskListDataThread(Activity activity, Handler handler,
									  String staffId, String taskId, String taskType, String pointType,
									  String orgId, int pageIndex, HashMap filterParams) {
		stopped = false;
		this.activity = activity;
		this.handler = handler;
		this.staffId = staffId;
		this.taskId = taskId;
		this.orgId = orgId;
		this.taskType = taskType;
		this.pointType = pointType;
		this.pageIndex = pageIndex;
		// The caller's map replaces the empty default by reference. Entries the caller changes
		// before run are therefore seen by the request.
		this.filterParams = filterParams;
		// Each thread gets a new result object, so two threads never fill the same instance.
		pointDetailListRtnData = new TaskPointDetailListRtnData();
	}

	public boolean isStop() {
		return this.stopped;
	}

	@Override
	public void run() {
		// The flag is read only here. A stop requested after this point lets the request finish,
		// and the message is still sent.
		if (isStop())
			return;
		Message msg = new Message();// 消息对象

		// 本地网络是否正常连接
		if (CommonUtil.isNetworkEnabled(activity)) {
			try {
				String result = RequestCommonTaskDataUtil.requestPointDetailListData(staffId, taskId, taskType, pointType, orgId,
						pageIndex, filterParams);
				Log.i("", "result>>" + result);
				ParseCommonTaskResultUtil.parsePointDetailListResultData(result, pointDetailListRtnData);
				msg.arg1 = 1;// 更新Activity
				msg.obj = pointDetailListRtnData;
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

	public void setStop() {
		stopped = true;
	}
}
