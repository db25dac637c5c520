/*
 * Worker thread that fetches the main task list for a staff member and an area. It parses the list
 * into a new TaskListRtnData and posts it to the handler. arg1 is 1 with the data, 2 with the
 * exception, or 0 with no obj when offline. A stop requested before run checks the flag makes the
 * thread return without a request or a message.
 */
package com.normeria.yth.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.normeria.yth.bean.TaskListRtnData;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseNearMarketingResultUtil;
import com.normeria.yth.util.RequestCommonTaskDataUtil;

public class GetCommonMainTaskListDatasThread extends Thread {

	private Activity activity;
	private Handler handler;
	boolean stopped = false;
	String staffId = "";
	String areaId = "";
	private TaskListRtnData taskListRtnData;

	public GetCommonMainTaskListDatasThread(Activity activity, Handler handler, String staffId, String areaId) {
		stopped = false;
		this.activity = activity;
		this.handler = handler;
		this.staffId = staffId;
		this.areaId = areaId;
		taskListRtnData = new TaskListRtnData();
	}

	public boolean isStop() {
		return this.stopped;
	}

	@Override
	public void run() {
		// This is the only check of the flag. After it, the thread always sends a message.
		if (isStop())
			return;
		Message msg = new Message();// 消息对象

		// 本地网络是否正常连接
		if (CommonUtil.isNetworkEnabled(activity)) {
			try {
				String result = RequestCommonTaskDataUtil.requestMainTaskListData(staffId, areaId);
				Log.i("", "result>>" + result);
				// The near-marketing parser handles the result, although the request goes through
				// the common-task util.
				ParseNearMarketingResultUtil.parseTaskListResultData(result, taskListRtnData);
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

	public void setStop() {
		stopped = true;
	}
}
