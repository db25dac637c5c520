package com.normeria.yth.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.normeria.yth.bean.VerifyImgRtnData;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseResultUtil;
import com.normeria.yth.util.RequestDataUtil;

/**
 * Fetches the slider captcha images for a staff ID; arg1 1 carries the VerifyImgRtnData, 2 the exception, 0 means no
 * network.
 */
public class GetVerifyImgDataThread extends Thread {
	private Activity activity;
	private Handler handler;
	VerifyImgRtnData imgData = new VerifyImgRtnData();

	String staffId;

	public GetVerifyImgDataThread(Activity activity, Handler handler, String staffId) {
		this.activity = activity;
		this.handler = handler;
		this.staffId = staffId;
	}

	public void run() {
		Message msg = new Message();
		if (CommonUtil.isNetworkEnabled(activity))
	    {
			try
			{
				String result = RequestDataUtil.requestVerifyImgData(staffId);
				ParseResultUtil.parseGetVerifyImgResultData(result, imgData);
				msg.arg1 = 1;
				msg.obj = imgData;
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
