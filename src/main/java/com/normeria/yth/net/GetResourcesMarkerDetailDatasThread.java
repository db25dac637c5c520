/*
 * Loads the detail of one resource marker on a worker thread and reports it to a Handler. The
 * marker id selects the request, and the parser writes into the caller's detail object together
 * with the marker's map position. The posted Message carries arg1 1 with the filled object, 2 with
 * the caught exception, or 0 with no object when the network is off.
 */
package com.normeria.yth.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.model.LatLng;
import com.normeria.yth.bean.ResourcesAreaDetailRtnData;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseResourcesResultUtil;
import com.normeria.yth.util.RequestResourcesDataUtil;

/**
 * Unlike the list threads this one has no stop flag, so once started it always reaches
 * handler.sendMessage unless a call throws something other than an Exception.
 */
public class GetResourcesMarkerDetailDatasThread extends Thread {
	private Activity activity;
	private Handler handler;
	private ResourcesAreaDetailRtnData detailData;

	String markerId;
	LatLng position;
	public GetResourcesMarkerDetailDatasThread(Activity activity, Handler handler, String markerId,LatLng position,ResourcesAreaDetailRtnData detailData) {
		this.activity = activity;
		this.handler = handler;
		this.markerId = markerId;
		this.position = position;
		this.detailData = detailData;
	}

	public void run() {
		Message msg = new Message();
		if (CommonUtil.isNetworkEnabled(activity))
	    {
			try
			{
				String result = RequestResourcesDataUtil.requestResourcesMarkerPointDetailData(markerId);
				Log.i("", "result>>" + result);
				// position is passed through to the parser rather than fetched, so the detail
				// object gets the coordinates the caller already had.
				ParseResourcesResultUtil.parseResourcesMarkerPointDetailResultData(result, detailData,position);
				msg.arg1 = 1;
				msg.obj = detailData;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("", "Exception = " + e.toString());
				msg.arg1 = 2;
				msg.obj = e;
			}
		}else{
			msg.arg1 = 0;
		}
		handler.sendMessage(msg);
	}
}
