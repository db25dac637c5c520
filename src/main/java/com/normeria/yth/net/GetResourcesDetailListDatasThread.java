/*
 * Worker thread that fetches the list of resource points of one type for an area and a staff
 * member. It parses them into the ResourcesAreaDetailRtnData supplied by the caller and posts one
 * Message to the handler. arg1 is 1 with the data, 2 with the exception, or 0 with no obj when
 * offline. It has no stop flag, so each started thread always sends its message.
 */
package com.normeria.yth.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.normeria.yth.bean.ResourcesAreaDetailRtnData;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseResourcesResultUtil;
import com.normeria.yth.util.RequestResourcesDataUtil;

public class GetResourcesDetailListDatasThread extends Thread {

	private Activity activity;
	private Handler handler;
	/**
	 * The caller passes in this object, the parser fills it in place, and it is returned as
	 * msg.obj.
	 */
	private ResourcesAreaDetailRtnData resourcesAreaDetailRtnData;

	String areaId;
	String pointType;
	String staffId;

	// areaLevel is accepted but not used
	public GetResourcesDetailListDatasThread(Activity activity, Handler handler, String pointType, String staffId, String areaLevel, String areaId, ResourcesAreaDetailRtnData resourcesAreaDetailRtnData) {
		this.activity = activity;
		this.handler = handler;

		this.pointType = pointType;
		this.staffId = staffId;
		this.areaId = areaId;
		this.resourcesAreaDetailRtnData = resourcesAreaDetailRtnData;
	}

	@Override
	public void run() {
		Message msg = new Message();// 消息对象

		// 本地网络是否正常连接
		if (CommonUtil.isNetworkEnabled(activity)) {
			try {
				// The request sends the area id, point type and staff id, in that order.
				String result = RequestResourcesDataUtil.requestResourcesPointDetailListData(areaId, pointType, staffId);
				Log.i("", "result>>" + result);
				// The area id is passed to the parser as well as the request.
				ParseResourcesResultUtil.parseResourcesPointDetailListResultData(result, resourcesAreaDetailRtnData, areaId);
				msg.arg1 = 1;// 更新Activity
				msg.obj = resourcesAreaDetailRtnData;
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
}
