/*
 * Worker thread that fetches the resources menu configuration for an area and a user. It parses
 * the result into a CfgResourcesMenuRtnData supplied by the caller and posts one Message to the
 * handler. arg1 is 1 with that data in obj, 2 with the thrown exception in obj, or 0 with obj
 * unset when there is no network. It has no stop flag, so once started it always sends its
 * message.
 */
package com.normeria.yth.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.normeria.yth.bean.CfgResourcesMenuRtnData;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseResourcesResultUtil;
import com.normeria.yth.util.RequestResourcesDataUtil;

public class GetCfgResourcesMenuDatasThread extends Thread {

	private Activity activity;
	private Handler handler;
	/**
	 * The parser fills this object in place and it goes back as msg.obj, so the caller receives
	 * the same instance it passed in.
	 */
	private CfgResourcesMenuRtnData cfgResourcesMenuRtnData;
	private String areaCode,userId;

	public GetCfgResourcesMenuDatasThread(Activity activity, Handler handler, CfgResourcesMenuRtnData cfgResourcesMenuRtnData, String areaCode, String userId) {
		this.activity = activity;
		this.handler = handler;
		this.cfgResourcesMenuRtnData = cfgResourcesMenuRtnData;
		this.areaCode = areaCode;
		this.userId = userId;
	}

	@Override
	public void run() {
		Message msg = new Message();// 消息对象

		// 本地网络是否正常连接
		if (CommonUtil.isNetworkEnabled(activity)) {
			try {
				String result = RequestResourcesDataUtil.requestCfgResourcesMenuDataNew(areaCode, userId);
				Log.i("", "result>>" + result);

				ParseResourcesResultUtil.parseCfgResourcesMenuResultDataAuto(result, cfgResourcesMenuRtnData);

				msg.arg1 = 1;// 更新Activity
				msg.obj = cfgResourcesMenuRtnData;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("", "Exception = " + e.toString());
				msg.arg1 = 2;// 提示异常
				msg.obj = e;
			}
		} else {
			// No request is made offline, and obj stays null for code 0.
			msg.arg1 = 0;// 提示网络异常
		}

		// 将消息发送给主线程
		handler.sendMessage(msg);
	}
}
