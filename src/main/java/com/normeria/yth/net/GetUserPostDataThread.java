/*
 * Sends either a refresh or a patch request for a post identified by requestId on a worker thread
 * and reports the parsed post to a Handler. The two constructors differ only in patchData, which
 * chooses the request in run(). The posted Message carries arg1 1 with the PostDataBean, 2 with
 * the exception, or 0 with no object when the network is off.
 */
package com.normeria.yth.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.normeria.yth.bean.PostDataBean;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseResultUtil;
import com.normeria.yth.util.RequestDataUtil;

public class GetUserPostDataThread extends Thread {
	private Activity activity;
	private Handler handler;
	/**
	 * Created with the thread, so each request fills its own bean.
	 */
	PostDataBean postData = new PostDataBean();
	
	String requestId;
	String patchData;

	public GetUserPostDataThread(Activity activity, Handler handler,String requestId) {
		this.activity = activity;
		this.handler = handler;
		this.requestId = requestId;
	}
	
	public GetUserPostDataThread(Activity activity, Handler handler,String requestId,String patchData) {
		this.activity = activity;
		this.handler = handler;
		this.requestId = requestId;
		this.patchData = patchData;
	}

	public void run() {
		Message msg = new Message();
		if (CommonUtil.isNetworkEnabled(activity))
	    {
			try
			{
				// A null or empty patchData sends the refresh request; any other value sends it as
				// the patch body, so passing "" to the second constructor behaves like the first.
				String result = TextUtils.isEmpty(patchData)?RequestDataUtil.requestRefreshPostData(requestId):RequestDataUtil.requestPatchPostData(requestId,patchData);
				// Unlike the other threads the raw reply is not logged before parsing.
				ParseResultUtil.parsePostResultData(result, postData);
				msg.arg1 = 1;
				msg.obj = postData;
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
