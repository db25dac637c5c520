/*
 * Worker thread that fetches the detail of one resource point and parses it into the
 * ResourcesAreaDetailRtnData passed in by the caller, tagging it with the area id. It posts a
 * single Message with arg1 set to 1 and the data, 2 and the exception, or 0 with no obj when
 * offline. With no stop flag, each started thread sends its message.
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

public class GetResourcesDetailDatasThread extends Thread {

	private Activity activity;
	private Handler handler;
	private ResourcesAreaDetailRtnData resourcesAreaDetailRtnData;
	
	/**
	 * The area id is not sent in the request. It goes only to the parser together with the reply.
	 */
	String areaId;
	String pointId;

	public GetResourcesDetailDatasThread(Activity activity, Handler handler, String areaId, String pointId, ResourcesAreaDetailRtnData resourcesAreaDetailRtnData) {
		this.activity = activity;
		this.handler = handler;
		
		this.areaId = areaId;
		this.pointId = pointId;
		this.resourcesAreaDetailRtnData = resourcesAreaDetailRtnData;
	}	

	@Override
	public void run() {
		Message msg = new Message();// 消息对象

		// 本地网络是否正常连接
		if (CommonUtil.isNetworkEnabled(activity)) {
			try {
				// Only the point id selects the record on the server.
				String result = RequestResourcesDataUtil.requestResourcesPointDetailData(pointId);
				Log.i("", "result>>" + result);
				// The caller's object is filled in place, so it is updated even before the handler
				// receives it.
				ParseResourcesResultUtil.parseResourcesPointDetailResultData(result, resourcesAreaDetailRtnData, areaId);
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
