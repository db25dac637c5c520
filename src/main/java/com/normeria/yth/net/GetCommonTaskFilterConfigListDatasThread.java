/*
 * Worker thread that fetches the filter configuration list through the common-task request util,
 * parses it into a new FilterConfigListRtnData and posts it to the handler. arg1 is 1 with the
 * data, 2 with the exception, or 0 with no obj when offline. GetFilterConfigListDatasThread
 * follows the same steps but calls the near-marketing request util. A stop set before run checks
 * the flag ends the thread silently.
 */
package com.normeria.yth.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.normeria.yth.bean.FilterConfigListRtnData;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseNearMarketingResultUtil;
import com.normeria.yth.util.RequestCommonTaskDataUtil;

public class GetCommonTaskFilterConfigListDatasThread extends Thread {

	private Activity activity;
	private Handler handler;
	boolean stopped = false;
	private FilterConfigListRtnData filterConfigListRtnData;

	public GetCommonTaskFilterConfigListDatasThread(Activity activity, Handler handler) {
		stopped = false;
		this.activity = activity;
		this.handler = handler;
		filterConfigListRtnData = new FilterConfigListRtnData();
	}

	public boolean isStop() {
		return this.stopped;
	}

	@Override
	public void run() {
		// Returning here sends no message, so the handler gets nothing from a thread stopped in
		// time.
		if (isStop())
			return;
		Message msg = new Message();// 消息对象

		// 本地网络是否正常连接
		if (CommonUtil.isNetworkEnabled(activity)) {
			try {
				// The request takes no parameters, so every thread of this kind asks for the same
				// list.
				String result = RequestCommonTaskDataUtil.requestFilterConfigData();
				Log.i("", "result>>" + result);
				ParseNearMarketingResultUtil.parseFilterConfigListResultData(result, filterConfigListRtnData);
				msg.arg1 = 1;// 更新Activity
				msg.obj = filterConfigListRtnData;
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
